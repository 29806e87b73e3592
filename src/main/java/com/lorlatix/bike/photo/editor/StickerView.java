/*
 * Keeps an ordered list of stickers and draws them after the child views, each through its own
 * matrix, so they lie over the content. A down on the current sticker's handle or on any sticker
 * is intercepted. A handle grab passes its down, moves and up to zoomIcon. A sticker grab makes
 * that sticker current, and the sticker follows the finger once it passes the touch slop. Both
 * kinds of grab rebuild the matrix on each move from a copy taken at the down, and on up the
 * listener hears of a click or a finished drag.
 */
package com.lorlatix.bike.photo.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Draws its stickers over its content. A touch on a sticker makes it current and a drag moves it;
 * the current one shows a border and a zoom handle at its bottom right corner while the controls
 * are shown. Touches that miss the stickers go on to the content.
 */
public class StickerView extends FrameLayout {

    /**
     * Used both as the handle's hit radius and as the drawn circle's radius, in view pixels, so it
     * keeps its size however the sticker is scaled.
     */
    private static final float HANDLE_RADIUS = 30;

    /**
     * Order is drawing order: later stickers are drawn on top and are found first by findSticker.
     */
    private final ArrayList<Sticker> stickers = new ArrayList<>();
    private final StickerIconEvent zoomIcon = new ZoomIconEvent();
    /**
     * The current sticker's matrix at the down; each move sets the matrix back to it and then
     * applies the whole offset since the down, so nothing builds up between moves.
     */
    private final Matrix downMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private Sticker currentSticker;
    private boolean showControls = true;
    /**
     * zooming is chosen at the down and holds for the whole gesture; moved turns true once a drag
     * passes the touch slop and stays true until the next down.
     */
    private boolean zooming, moved;
    private float downX, downY;
    private OnStickerOperationListener onStickerOperationListener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    /**
     * Puts the sticker in the middle of the view and makes it current.
     */
    public void addSticker(Sticker sticker) {
        // Replaces any earlier matrix. Example: a 96 x 96 sticker in a 320 x 380 view gets the
        // translation (112, 142), which puts its centre at (160, 190).
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void showControls(boolean show) {
        showControls = show;
        invalidate();
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
    }

    /**
     * Scales and turns the current sticker about its centre, from where it was when the handle was
     * grabbed, so that the handle follows the finger.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // Scaling and turning about the centre leave the centre fixed, so taking it from the
        // current matrix gives the same point on every move.
        float[] centre = currentSticker.mapPoint(currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f);
        // Relies on downX, downY and downMatrix from the last down. Scale is the finger's distance
        // from the centre over the down point's distance, and the angle is the change in
        // direction. With the centre at (200, 200), the down at (248, 248) and the finger at (104,
        // 296), 135.8 / 67.9 gives a scale of 2, and 135 - 45 gives 90 degrees.
        float scale = (float) (Math.hypot(event.getX() - centre[0], event.getY() - centre[1])
                / Math.hypot(downX - centre[0], downY - centre[1]));
        float degrees = (float) Math.toDegrees(Math.atan2(event.getY() - centre[1], event.getX() - centre[0])
                - Math.atan2(downY - centre[1], downX - centre[0]));
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, centre[0], centre[1]);
        matrix.postRotate(degrees, centre[0], centre[1]);
        invalidate();
    }

    private boolean onZoomHandle(float x, float y) {
        if (!showControls || currentSticker == null) {
            return false;
        }
        // The handle is the sticker's (width, height) corner mapped into the view, so it follows
        // turns and scaling.
        float[] handle = currentSticker.mapPoint(currentSticker.getWidth(), currentSticker.getHeight());
        return Math.hypot(x - handle[0], y - handle[1]) <= HANDLE_RADIUS;
    }

    private Sticker findSticker(float x, float y) {
        // Searches from the top down, so where stickers overlap, the one drawn last is taken.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the down is intercepted, and only when it lands on the handle or on a sticker; the
        // rest of that gesture then comes to onTouchEvent, and every other touch goes on to the
        // children.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (onZoomHandle(event.getX(), event.getY()) || findSticker(event.getX(), event.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The handle wins over any sticker beneath it, and a handle grab keeps the current
                // sticker.
                zooming = onZoomHandle(event.getX(), event.getY());
                if (!zooming) {
                    Sticker touched = findSticker(event.getX(), event.getY());
                    if (touched == null) {
                        // Returning false on a down that hits nothing declines the gesture, so no
                        // later events of it come here.
                        return false;
                    }
                    currentSticker = touched;
                }
                downX = event.getX();
                downY = event.getY();
                downMatrix.set(currentSticker.getMatrix());
                moved = false;
                if (zooming) {
                    zoomIcon.onActionDown(this, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming) {
                    zoomIcon.onActionMove(this, event);
                } else if (moved || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                    currentSticker.getMatrix().set(downMatrix);
                    // Example: a down at (160, 190) and a move to (200, 200) translate the sticker
                    // by (40, 10) from the down's matrix.
                    currentSticker.getMatrix().postTranslate(event.getX() - downX, event.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (zooming) {
                    zoomIcon.onActionUp(this, event);
                } else if (onStickerOperationListener != null) {
                    // A sticker grab reports a finished drag if it moved and a click otherwise;
                    // handle grabs leave their up to zoomIcon.
                    if (moved) {
                        onStickerOperationListener.onStickerDragFinished(currentSticker);
                    } else {
                        onStickerOperationListener.onStickerClicked(currentSticker);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            // save and restore around each concat keep one sticker's matrix from carrying over to
            // the next.
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
        if (showControls && currentSticker != null) {
            float[] corners = new float[8];
            // Corners in the order (0, 0), (w, 0), (w, h), (0, h), mapped to view coordinates.
            currentSticker.getMatrix().mapPoints(corners, new float[]{0, 0, currentSticker.getWidth(), 0,
                    currentSticker.getWidth(), currentSticker.getHeight(), 0, currentSticker.getHeight()});
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last edge from the fourth corner back to the first, which
                // closes the border.
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], paint);
            }
            // corners[4] and corners[5] are the mapped (w, h) corner, the same point onZoomHandle
            // tests.
            canvas.drawCircle(corners[4], corners[5], HANDLE_RADIUS, paint);
        }
    }

    public interface OnStickerOperationListener {
        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
