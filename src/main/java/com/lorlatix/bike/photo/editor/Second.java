/*
 * Starts a content pick for any image and, when a result comes back, opens the editor activity on
 * the picked image's URI.
 */
package com.lorlatix.bike.photo.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The start: picks a photo and opens the editor on it. The editor's back comes here too.
 */
public class Second extends AppCompatActivity {

    /**
     * Request code that ties the picker's result back to this activity in onActivityResult.
     */
    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);

        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no returned intent, opens nothing, so the user stays here.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, Thiird.class);
            // The URI travels as a string extra under the key "uri".
            intent.putExtra("uri", data.getData().toString());
            startActivity(intent);
        }
    }
}
