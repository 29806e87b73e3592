/*
 * Drives the app under Robolectric with native graphics, from its launcher activity through a
 * photo pick to the editor. It then works each tool by clicking its views, pressing dialog buttons
 * and dispatching hand-built touch events. Each test opens a fresh editor through openEditor and
 * reads the editor's fields straight from the Thiird instance. touch stamps each event 20 later
 * than the one before, and drag sends the down, one move and the up of a one-finger gesture. The
 * checks cover sticker and photo matrices, the label's text, size, font and colour, the saved file
 * and the share intent.
 */
package com.lorlatix.bike.photo.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Event time for touch; JUnit makes a new instance for each test, so time starts at 0 and the
     * first event gets 20.
     */
    private long time;

    /** Starts the app as its launcher does, picks a 64 x 48 red photo and opens the editor on it. */
    @SuppressWarnings("unchecked")
    private Thiird openEditor() throws Exception {
        // A 64 x 48 solid red JPEG in the cache folder serves as the photo the picker returns.
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        // The start activity is looked up from the launcher intent, so the test follows whichever
        // activity the manifest launches rather than a named class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the pick button's click
        // listener is in place.
        Activity second = Robolectric.buildActivity(start, launch).setup().get();
        second.findViewById(R.id.pick).performClick();
        // The pick button must have started a content pick for images; the result is returned to
        // this intent.
        Intent pick = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Returning the file URI as a successful result runs the start activity's
        // onActivityResult, which starts the intent read on the next line.
        shadowOf(second).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // visible attaches the editor's window, so its views are laid out and have the sizes the
        // tests read.
        return Robolectric.buildActivity(Thiird.class, shadowOf(second).getNextStartedActivity()).setup().visible().get();
    }

    /** A touch of one or more fingers, given as x, y pairs. */
    private MotionEvent touch(int action, float... xy) {
        // Each finger takes an x, y pair; an odd last value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids run 0, 1, ... in argument order, matching each finger's index in the event.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        time += 20;
        // All events share down time 0, with no meta or button state, precision 1, and device,
        // edge flags, source and flags all 0. For pointer down and up, callers pack the pointer
        // index into the action.
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        // A gesture with a single move; when the start and end points are equal it is a tap, since
        // no move passes the touch slop.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, fromY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
    }

    private void idle() {
        // Runs main looper work due within 100 ms, such as messages that dialogs and views post
        // after a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private AlertDialog open(View tool) {
        tool.performClick();
        // The tool must open an AlertDialog; the latest dialog shown is taken as the one it
        // opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the dialog's button handling and dismissal finish before the test reads the editor.
        idle();
    }

    private static void assertColour(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) within 12 each and ignores
        // alpha, which leaves room for JPEG loss. For example, 0xE52222 against 0xE02525 passes
        // with differences of 5, 3 and 3.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals((expected >> shift) & 255, (actual >> shift) & 255, 12);
        }
    }

    @Test
    public void opensThePickedPhotoFullWidth() throws Exception {
        Thiird editor = openEditor();
        // The intrinsic width of 64 shows that the picked file was the one loaded into the photo
        // view.
        assertEquals(64, editor.main.getDrawable().getIntrinsicWidth());
        assertEquals(320, editor.main.getWidth());
        assertEquals(380, editor.main.getHeight());
    }

    @Test
    public void pickingNothingOpensNoEditor() {
        Activity second = Robolectric.buildActivity(Second.class).setup().get();
        second.findViewById(R.id.pick).performClick();
        // A cancelled result with null data must leave no editor start behind the picker intent.
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void stickerPanelAddsTheTappedSticker() throws Exception {
        Thiird editor = openEditor();
        // The sticker tool toggles the panel: one click shows it and the next hides it.
        editor.sticker.performClick();
        assertEquals(View.VISIBLE, editor.stickerLayout.getVisibility());
        editor.sticker.performClick();
        assertEquals(View.GONE, editor.stickerLayout.getVisibility());

        editor.sticker.performClick();
        // The panel lists 18 stickers, and the thumbnail at position 17 must come from the bike_19
        // drawable.
        assertEquals(18, editor.stickerGrid.getAdapter().getCount());
        View thumbnail = editor.stickerGrid.getAdapter().getView(17, null, editor.stickerGrid);
        assertEquals(R.drawable.bike_19, shadowOf(((android.widget.ImageView) thumbnail).getDrawable()).getCreatedFromResId());
        // A click on a thumbnail adds that sticker and closes the panel.
        editor.stickerGrid.performItemClick(thumbnail, 17, 17);
        assertEquals(View.GONE, editor.stickerLayout.getVisibility());
        // (48, 48) is the centre of a 96-pixel sticker. In a 320 x 380 view, addSticker translates
        // it by ((320 - 96) / 2, (380 - 96) / 2) = (112, 142), so the centre lands at (160, 190).
        assertArrayEquals(new float[]{160, 190}, editor.stickerView.getCurrentSticker().mapPoint(48, 48), 0.01f);

        editor.sticker.performClick();
        // The panel's back button hides it as well.
        editor.stickerBack.performClick();
        assertEquals(View.GONE, editor.stickerLayout.getVisibility());
    }

    @Test
    public void stickerIsDraggedZoomedAndTurned() throws Exception {
        Thiird editor = openEditor();
        StickerView view = editor.stickerView;
        // Position 0 is clicked without a thumbnail view, and this still adds the first sticker.
        editor.stickerGrid.performItemClick(null, 0, 0);
        Sticker sticker = view.getCurrentSticker();
        final List<String> calls = new ArrayList<>();
        final StickerView.OnStickerOperationListener app = view.getOnStickerOperationListener();
        // A proxy records the name of each listener call and then passes the call on to the app's
        // own listener, so the app still reacts while the test checks the order of calls.
        view.setOnStickerOperationListener((StickerView.OnStickerOperationListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{StickerView.OnStickerOperationListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        calls.add(method.getName());
                        return method.invoke(app, args);
                    }
                }));

        // The move to (200, 200) is taken as a drag, so the sticker moves by (40, 10).
        drag(view, 160, 190, 200, 200);
        assertArrayEquals(new float[]{200, 200}, sticker.mapPoint(48, 48), 0.01f);

        // The handle at the corner (248, 248) goes to twice its distance from the centre, a quarter turn on.
        drag(view, 248, 248, 104, 296);
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        // For scale 2 turned 90 degrees, MSCALE_X is 2 cos 90 = 0 and MSKEW_Y is 2 sin 90 = 2,
        // while the centre stays at (200, 200).
        assertEquals(0, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(2, values[Matrix.MSKEW_Y], 0.01f);
        assertArrayEquals(new float[]{200, 200}, sticker.mapPoint(48, 48), 0.01f);
        // One call per gesture: the first drag reports a finished drag, and the handle grab a
        // finished zoom.
        assertEquals("[onStickerDragFinished, onStickerZoomFinished]", calls.toString());

        // A tap on the photo goes on to its click listener, which hides the handle: grabbing its place drags the sticker instead.
        drag(view, 10, 10, 10, 10);
        // The turned handle sits at (104, 296), and (110, 290) lies within its 30-pixel radius.
        // With controls hidden, though, the touch hits the sticker and moves it by (30, 0).
        drag(view, 110, 290, 140, 290);
        assertArrayEquals(new float[]{230, 200}, sticker.mapPoint(48, 48), 0.01f);

        // A tap on the sticker shows it again.
        drag(view, 230, 200, 230, 200);
        // A tap with no move counts as a click, not as a finished drag.
        assertEquals("onStickerClicked", calls.get(calls.size() - 1));
        // The handle is now at (134, 296). Pulling it to (182, 248) halves its offset from the
        // centre (230, 200), from (-96, 96) to (-48, 48), at the same angle: scale 0.5 and no
        // turn.
        drag(view, 134, 296, 182, 248);
        assertArrayEquals(new float[]{230, 200}, sticker.mapPoint(48, 48), 0.01f);
        // The corner (96, 96) follows the finger exactly, and the centre has not moved.
        assertArrayEquals(new float[]{182, 248}, sticker.mapPoint(96, 96), 0.01f);
    }

    @Test
    public void photoIsPinchedDraggedAndTapped() throws Exception {
        Thiird editor = openEditor();
        float[] start = new float[9];
        float[] values = new float[9];
        // The fitted matrix before any touch, which the view copies on its first touch.
        editor.main.getImageMatrix().getValues(start);

        TouchImageView photo = editor.main;
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 190));
        // The second finger goes down with its index 1 packed into the action.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 190, 260, 190));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 190, 280, 190));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 190, 310, 190));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 190, 310, 190));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 190));
        photo.getImageMatrix().getValues(values);
        // The spread goes 200, 240, 300, and the test expects the scale to have grown by 300 / 240
        // over the fitted one.
        assertEquals(start[Matrix.MSCALE_X] * 300 / 240, values[Matrix.MSCALE_X], 0.01f);

        float x = values[Matrix.MTRANS_X];
        // This test adds no sticker, so the sticker view does not take the touch, and the photo
        // beneath it pans by the drag's 50 in x.
        drag(editor.stickerView, 100, 100, 150, 130);
        photo.getImageMatrix().getValues(values);
        assertEquals(x + 50, values[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void textToolSetsTheLabel() throws Exception {
        Thiird editor = openEditor();
        // Opening the text tool shows the label and both seek bars along with the dialog.
        AlertDialog dialog = open(editor.text);
        assertEquals(View.VISIBLE, editor.textView.getVisibility());
        assertEquals(View.VISIBLE, editor.seekBarsize.getVisibility());
        assertEquals(View.VISIBLE, editor.seekBarrotation.getVisibility());
        ((EditText) dialog.findViewById(R.id.name)).setText(" Ride on ");
        // The label gets the typed text trimmed, at a size of 30.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ride on", editor.textView.getText().toString());
        assertEquals(30, editor.textView.getTextSize(), 0.01f);

        // Moving the seek bars changes the label at once: progress 250 gives a size of 200, and
        // progress 90 a 90-degree turn.
        editor.seekBarsize.setProgress(250);
        assertEquals(200, editor.textView.getTextSize(), 0.01f);
        editor.seekBarrotation.setProgress(90);
        assertEquals(90, editor.textView.getRotation(), 0.01f);

        dialog = open(editor.text);
        ((EditText) dialog.findViewById(R.id.name)).setText("Other");
        // Cancel leaves the earlier text in place.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Ride on", editor.textView.getText().toString());
        // The dialog opens with an empty field again, so OK now clears the label.
        press(open(editor.text), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", editor.textView.getText().toString());

        float x = editor.textView.getX();
        float y = editor.textView.getY();
        // Dragging the label moves it by the finger's offset, here (30, -20), once the looper has
        // run.
        editor.textView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        editor.textView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 80));
        idle();
        assertEquals(x + 30, editor.textView.getX(), 0.01f);
        assertEquals(y - 20, editor.textView.getY(), 0.01f);
    }

    @Test
    public void fontListSetsTheLabelsTypeface() throws Exception {
        Thiird editor = openEditor();
        editor.font.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The font dialog is titled "CHOOSE FONT" and hides the size bar.
        assertEquals("CHOOSE FONT", shadowOf(dialog).getTitle());
        assertEquals(View.GONE, editor.seekBarsize.getVisibility());
        ListView list = (ListView) dialog.findViewById(R.id.showfont);
        // There are 22 rows, and the last reads "Bike" in font_22.ttf, the font for position 21.
        assertEquals(22, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(21, null, list);
        assertEquals("Bike", row.getText().toString());
        Typeface last = Typeface.createFromAsset(editor.getAssets(), "fonts/font_22.ttf");
        assertEquals(last, row.getTypeface());

        // Choosing a row sets its font on the label and closes the dialog.
        list.performItemClick(row, 21, 21);
        assertEquals(last, editor.textView.getTypeface());
        // The last two fonts must differ, or the typeface checks could not tell rows apart.
        assertNotEquals(Typeface.createFromAsset(editor.getAssets(), "fonts/font_21.ttf"), last);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void colourPickerSetsTheLabelsColour() throws Exception {
        Thiird editor = openEditor();
        int start = editor.textView.getCurrentTextColor();
        // OK without a touch keeps the label's colour, so the picker starts at the label's colour.
        press(open(editor.color), DialogInterface.BUTTON_POSITIVE);
        assertEquals(start, editor.textView.getCurrentTextColor());

        AlertDialog dialog = open(editor.color);
        ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
        // A touch a third of the way across selects a colour, but Cancel drops it.
        picker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, picker.getWidth() / 3f, 10));
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(start, editor.textView.getCurrentTextColor());

        dialog = open(editor.color);
        picker = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
        picker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, picker.getWidth() / 3f, 10));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // With OK, the label takes exactly the picker's selection, which differs from the starting
        // colour.
        assertEquals(picker.getSelectedColor(), editor.textView.getCurrentTextColor());
        assertNotEquals(start, editor.textView.getCurrentTextColor());
    }

    @Test
    public void saveWritesTheFrameWithoutControls() throws Exception {
        Thiird editor = openEditor();
        // One sticker is added and left current, with controls shown, before saving.
        editor.stickerGrid.performItemClick(null, 0, 0);
        editor.save.performClick();

        // Saving writes exactly one file into the app's folder under external storage and toasts
        // the folder's path.
        File folder = new File(Environment.getExternalStorageDirectory(), "Bike Photo Editor");
        assertEquals("File saved to " + folder, ShadowToast.getTextOfLatestToast());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap frame = BitmapFactory.decodeFile(saved[0].getPath());
        // The file has the frame view's size.
        assertEquals(editor.frame.getWidth(), frame.getWidth());
        assertEquals(editor.frame.getHeight(), frame.getHeight());
        // The first sticker shows at its centre, and the photo where its handle would be.
        assertColour(0xE52222, frame.getPixel(160, 190));
        assertColour(Color.RED, frame.getPixel(208, 238));
    }

    @Test
    public void shareSendsTheFrameAsJpeg() throws Exception {
        Thiird editor = openEditor();
        // Share starts a chooser around an image/jpeg send. Its stream is a file in the app's temp
        // folder under external storage, as wide as the frame, and its text starts with "Create
        // your own".
        editor.share.performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Bike Photo Editor_temp_files"), file.getParentFile());
        assertEquals(editor.frame.getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Create your own"));
    }

    @Test
    public void backReturnsToTheStart() throws Exception {
        Thiird editor = openEditor();
        // Back must start the start activity again and finish the editor.
        editor.onBackPressed();
        assertEquals(Second.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }
}
