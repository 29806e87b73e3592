/*
 * Lets the user decorate a photo, passed in as a "uri" intent extra, with drawable stickers and
 * one text label, then save or share the result. onCreate binds the views, shows the image at full
 * screen width, fills the sticker grid and attaches the listeners. From then on the buttons drive
 * the screen by changing shared views: the sticker view, the text label, and the label's size and
 * rotation bars. The text button makes the label visible and draggable and asks for its words; the
 * font and color buttons restyle that same label through dialogs. Save and share both draw the
 * whole frame to a bitmap through the drawing cache and write it as a JPEG on external storage;
 * save registers it with the media scanner, and share hands it to a chooser.
 */
package com.lorlatix.bike.photo.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class Thiird extends AppCompatActivity {


    /**
     * The grid adapter's count is this array's length, and a grid position is used directly as an
     * index here, so grid cells and added stickers line up.
     */
    Integer[] objectThumbIDs = {
            R.drawable.bike_1, R.drawable.bike_2,
            R.drawable.bike_3, R.drawable.bike_4,
            R.drawable.bike_5, R.drawable.bike_6,
            R.drawable.bike_7, R.drawable.bike_8,R.drawable.bike_9,
            R.drawable.bike_10, R.drawable.bike_12,
            R.drawable.bike_13, R.drawable.bike_14,
            R.drawable.bike_15, R.drawable.bike_16,
            R.drawable.bike_17, R.drawable.bike_18,
            R.drawable.bike_19,
    };

    /**
     * Indexed by list position in the font dialog, which builds one row per entry.
     */
    private String[] Fonts = {"fonts/font_1.ttf", "fonts/font_2.ttf",
            "fonts/font_3.ttf", "fonts/font_4.ttf",
            "fonts/font_5.ttf", "fonts/font_6.ttf",
            "fonts/font_7.ttf", "fonts/font_8.ttf",
            "fonts/font_9.ttf", "fonts/font_10.ttf",
            "fonts/font_11.ttf", "fonts/font_12.ttf",
            "fonts/font_13.ttf","fonts/font_14.ttf",
            "fonts/font_15.ttf", "fonts/font_16.ttf",
            "fonts/font_17.ttf","fonts/font_18.ttf",
            "fonts/font_19.ttf", "fonts/font_20.ttf",
            "fonts/font_21.ttf","fonts/font_22.ttf"};

    ImageView color, font, sticker, text, save, share;
    TextView textView;
    RelativeLayout frame, seekbarLayout,
            stickerLayout;
    GridView stickerGrid;
    TouchImageView main;
    ImageButton stickerBack;




    /**
     * Offset between the text view's position and the finger's raw screen point, set on
     * ACTION_DOWN and read on every ACTION_MOVE.
     */
    private float dX;
    private float dY;
    /**
     * Gates the text drag: while false, the touch listener still consumes events but does not move
     * the view.
     */
    private boolean isTextmode = true;
    SeekBar seekBarsize, seekBarrotation;


    StickerView stickerView;

    /**
     * Image location passed in by the launching screen as the "uri" string extra.
     */
    Uri uri;

    /**
     * Ad helper tied to this activity; it is shown after a successful save and on each sticker
     * pick.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thiird);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must run before the code below, since the image, grid and listener setup all dereference
        // the fields it fills.
        findViewsById();


        uri = Uri.parse(getIntent().getStringExtra("uri"));
        main.setImageURI(uri);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a 1080 px wide screen gives an image height of (int)(1080 * 1.1875) = 1282 px.
        int width = displayMetrics.widthPixels;

        // full width, height proportional to the screen width
        main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (width * 1.1875)));


        stickerGrid.setAdapter(new ObjectAdapter(this));

        onClickListeners();



    }

    @Override
    public void onBackPressed() {
        // Back opens Second as a new activity and finishes this one, so the edits on this screen
        // are discarded.
        Intent intent = new Intent(this, Second.class);
        startActivity(intent);
        finish();
    }

    private void onClickListeners() {

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the sticker handles first so they are not captured in the saved picture.
                stickerView.showControls(false);

                frame.setDrawingCacheEnabled(true);

                // Copies the frame's cached rendering, which holds the base image, stickers and
                // text label, before the cache is disabled and released.
                Bitmap bitmap = Bitmap.createBitmap(frame.getDrawingCache());
                frame.setDrawingCacheEnabled(false);


                int min = 0, max = 1000000;
                Random r = new Random();
                // nextInt(1000000) gives 0 to 999999; for example, 42 yields the file "Bike Photo
                // Editor42.jpg".
                String RandomName = String.valueOf(r.nextInt(max - min) + min);



                String Path = Environment.getExternalStorageDirectory().toString();
                OutputStream fOutputStream = null;
                File dirFile = new File(Path + "/Bike Photo Editor");
                // The result of mkdirs is not checked, so a folder that cannot be created shows up
                // as an IOException when the stream below opens.
                dirFile.mkdirs();



                String Name = "Bike Photo Editor";

                File file = new File(dirFile, Name + RandomName + ".jpg");
                // A name that matches an earlier save replaces the old file.
                if (file.exists())
                {
                    file.delete();
                }
                try {
                    fOutputStream = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG setting; a false return is turned into an
                    // IOException so that the failure toast is shown.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream))
                        throw new IOException("JPEG not written to " + file);
                    fOutputStream.flush();
                    fOutputStream.close();
                    // Asks the media scanner to index the new file as image/jpeg so gallery apps
                    // can list it; no completion callback is used.
                    MediaScannerConnection.scanFile(Thiird.this, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);

                    Toast.makeText(Thiird.this, "File saved to " + dirFile.getPath(), Toast.LENGTH_LONG).show();


                    startAppAd.showAd();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(Thiird.this, "File not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    try {
                        // Also runs when compress throws before the explicit close; closing an
                        // already closed FileOutputStream has no effect.
                        if (fOutputStream != null) fOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captured the same way as save, but written to a separate temp folder with a
                // "temp_file" prefix and sent to a share chooser instead of the media scanner.
                stickerView.showControls(false);
                frame.setDrawingCacheEnabled(true);

                Bitmap bitmap = Bitmap.createBitmap(frame.getDrawingCache());
                frame.setDrawingCacheEnabled(false);

                int min = 0, max = 1000000;
                Random r = new Random();
                String RandomName = String.valueOf(r.nextInt(max - min) + min);


                String outputDir = Environment.getExternalStorageDirectory()
                        .toString();
                String outputName = "temp_file" + RandomName + ".jpg";

                OutputStream fOutputStream = null;
                File dirFile = new File(outputDir
                        + "/Bike Photo Editor_temp_files");
                dirFile.mkdirs();
                File file = new File(dirFile, outputName);
                if (file.exists())
                    file.delete();

                try {
                    fOutputStream = new FileOutputStream(file);
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            fOutputStream))
                        throw new IOException("JPEG not written to " + file);

                    fOutputStream.flush();
                    fOutputStream.close();

                    // The share target receives a file URI for the written JPEG, plus a text
                    // extra.
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, "Create your own Bike Photo Editor at - https://link.example/share");
                    startActivity(Intent.createChooser(intent, "Share Image"));

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(Thiird.this, "Image not shared: " + e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    try {
                        if (fOutputStream != null) fOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        stickerBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the sticker grid and turns the main buttons back on through
                // clickable(true).
                stickerLayout.setVisibility(View.GONE);
                clickable(true);
            }
        });

        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the base image hides the sticker handles.
                stickerView.showControls(false);

            }
        });

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(Sticker sticker) {
                // Only clicks are acted on; the other sticker events are received and ignored.
                stickerView.showControls(true);

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {

            }

        });
        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the sticker grid open or closed.
                if (stickerLayout.getVisibility() == View.GONE) {
                    stickerLayout.setVisibility(View.VISIBLE);
                } else
                    stickerLayout.setVisibility(View.GONE);
            }
        });

        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {
                // An ad is shown on every sticker pick, before the sticker is added.
                startAppAd.showAd();


                Drawable drawable = getResources().getDrawable(objectThumbIDs[i]);
                // Each pick adds a new sticker, so picking the same cell twice gives two stickers.
                stickerView.addSticker(new DrawableSticker(drawable));

                stickerLayout.setVisibility(View.GONE);

            }


        });



        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Opening the text tool shows the size and rotation bars, which the font and color
                // tools hide again.
                seekBarsize.setVisibility(View.VISIBLE);
                seekBarrotation.setVisibility(View.VISIBLE);

                textView.setVisibility(View.VISIBLE);

                // Each tap on the text button replaces the previous touch listener with a new one.
                textView.setOnTouchListener(new View.OnTouchListener() {
                    @Override

                    public boolean onTouch(View view, MotionEvent event) {
                        if (isTextmode) {


                            // ACTION_MASK strips the pointer index bits, so the pointer-specific
                            // action codes match these cases.
                            switch (event.getAction() & (MotionEvent.ACTION_MASK)) {
                                case MotionEvent.ACTION_DOWN:
                                    // offset between view position and finger, so the view does not jump
                                    dX = view.getX() - event.getRawX();
                                    dY = view.getY() - event.getRawY();
                                    break;

                                case MotionEvent.ACTION_MOVE:
                                    // Example: with the view at x 100 and the finger down at raw x
                                    // 250, dX is -150; moving the finger to 300 puts the view at x
                                    // 150, so it keeps its grip point. A zero duration makes the
                                    // move immediate.
                                    view.animate()
                                            .x(event.getRawX() + dX)
                                            .y(event.getRawY() + dY)
                                            .setDuration(0)
                                            .start();
                            }
                        }
                        // Returning true consumes ACTION_DOWN, which the view needs in order to
                        // keep receiving the MOVE events that follow.
                        return true;
                    }
                });



                textView.bringToFront();
                textView.invalidate();




                // The dialog collects the label text; its OK handler applies the text and wires up
                // the size and rotation bars again.
                final AlertDialog.Builder alert = new AlertDialog.Builder(Thiird.this);
                LayoutInflater inflater = (LayoutInflater) Thiird.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialoglayout = inflater.inflate(R.layout.edit_name, null);
                final EditText name = (EditText) dialoglayout.findViewById(R.id.name);




                alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Surrounding spaces are trimmed; an empty result still replaces the
                        // label, leaving it blank.
                        String value = name.getText().toString().trim();

                            if (textView != null) {


                                textView.setText(value);

                                textView.bringToFront();

                                seekBarsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                    // Starts at 30 to match the progress set below and holds the
                                    // last reported size.
                                    int progressValue = 30;

                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                        progressValue = progress;
                                        // With one argument, setTextSize takes scaled pixels, so
                                        // progress 30 means 30 sp.
                                        textView.setTextSize(progressValue);


                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                        seekBarsize.setProgress(progressValue);

                                    }
                                });

                                // The listener is attached before the progress is set, so moving
                                // to 30 reaches it and resizes the label; if the progress already
                                // equals 30, no change callback fires.
                                seekBarsize.setMax(200);
                                seekBarsize.setProgress(30);


                                seekBarrotation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    // Progress is used directly as degrees.
                                    float angle = 0;

                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                        angle = progress;
                                        // setRotation turns the label clockwise around its pivot,
                                        // so 90 stands it on its side.
                                        textView.setRotation(angle);


                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                        seekBarrotation.setProgress((int) angle);

                                    }

                                });

                                // Range 0 to 360; unlike the size bar, the rotation progress is
                                // not reset here, so an earlier angle stays.
                                seekBarrotation.setMax(360);





                                textView.bringToFront();
                                textView.invalidate();
                            }
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                alert.setView(dialoglayout);
                alert.show();
            }

        });


        font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Hides the text bars that the text button opened.
                seekBarsize.setVisibility(View.GONE);
                seekBarrotation.setVisibility(View.GONE);

                final Dialog fontDialog = new Dialog(Thiird.this);
                fontDialog.setContentView(R.layout.fontlist);
                fontDialog.setTitle("CHOOSE FONT");
                Window window = fontDialog.getWindow();
                // Places the font list at the right edge of the screen.
                window.setGravity(Gravity.RIGHT);

                ListView fontList = (ListView) fontDialog.findViewById(R.id.showfont);


                ArrayList<Model> text = new ArrayList<>();


                // One row model per font file, each labelled "Bike", so a row position is the
                // Fonts index used in the click handler.
                for (int i = 0; i < Fonts.length; i++) {

                    Model model = new Model();
                    model.setName("Bike");

                    text.add(model);

                }

                fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (textView != null) {

                            // Loads the chosen font file from the app's assets each time a row is
                            // tapped.
                            Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), Fonts[position]);
                            textView.setTypeface(face);
                            textView.invalidate();

                        }
                        fontDialog.dismiss();


                    }


                });

                // Both the listener and the adapter are in place before the dialog is shown.
                fontList.setAdapter(new MyAdapter(Thiird.this, text, getApplicationContext()));
                fontDialog.show();
            }
        });
        color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                seekBarsize.setVisibility(View.GONE);
                seekBarrotation.setVisibility(View.GONE);


                final AlertDialog.Builder builder = new AlertDialog.Builder(Thiird.this);
                LayoutInflater inflater = (LayoutInflater) Thiird.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.colorpicker, null);


                final ColorPickerView colorPickerView = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);


                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // getSelectedColor returns the picked ARGB colour, which is applied only
                        // to the text label.
                        textView.setTextColor(colorPickerView.getSelectedColor());
                            textView.invalidate();
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.setView(dialogLayout);
                builder.show();

            }
        });


    }


    /**
     * The ids come from activity_thiird, which onCreate sets as the content view before calling
     * this.
     */
    private void findViewsById() {
        textView = (TextView) findViewById(R.id.showText);
        seekBarsize = (SeekBar) findViewById(R.id.seekbarsize);
        color = (ImageView) findViewById(R.id.color);
        font = (ImageView) findViewById(R.id.font);
        seekBarrotation = (SeekBar) findViewById(R.id.seekbarrotation);
        seekbarLayout = (RelativeLayout) findViewById(R.id.seekbar);

        stickerGrid = (GridView) findViewById(R.id.easterGridView);
        sticker = (ImageView) findViewById(R.id.sticker);
        text = (ImageView) findViewById(R.id.text);
        save = (ImageView) findViewById(R.id.save);
        share = (ImageView) findViewById(R.id.share);
        stickerLayout = (RelativeLayout) findViewById(R.id.easterLayout);
        main = (TouchImageView) findViewById(R.id.editorMainImage);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        frame = (RelativeLayout) findViewById(R.id.editorFrame);
        stickerBack = (ImageButton) findViewById(R.id.easterBackButton);
    }


    /**
     * Toggles only the sticker, text, save and share buttons.
     */
    public void clickable(Boolean enabled) {

        sticker.setClickable(enabled);
        text.setClickable(enabled);
        save.setClickable(enabled);
        share.setClickable(enabled);
    }


    /**
     * Grid cell image view whose height always follows its width.
     */
    public class SquareImageView extends AppCompatImageView {

        public SquareImageView(Context context) {
            super(context);
        }

        public SquareImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // For example, a cell measured 250 px wide is given 250 × 250.
            int width = getDefaultSize(getSuggestedMinimumWidth(),
                    widthMeasureSpec);
            setMeasuredDimension(width, width);
        }

        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }


    /**
     * Sticker grid adapter; each item and its id are simply the position.
     */
    public class ObjectAdapter extends BaseAdapter {
        private Context context;

        public ObjectAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            return objectThumbIDs.length;

        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled cell is reused and only its image is swapped; a new cell gets a fixed 250
            // × 250 px size, centre crop and padding.
            if (convertView == null) {
                imageView = new SquareImageView(context);
                imageView
                        .setLayoutParams(new GridView.LayoutParams(250, 250));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(10, 10, 5, 5);
            } else {
                imageView = (ImageView) convertView;
            }

            imageView.setImageResource(objectThumbIDs[position]);
            return imageView;
        }

    }
}
