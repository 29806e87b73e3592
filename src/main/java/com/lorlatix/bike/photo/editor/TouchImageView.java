/*
 * Lets the image view's matrix follow the fingers. A ScaleGestureDetector scales it about the
 * pinch focus, and a single finger pans it once past the touch slop. An up with no pan and no
 * second finger calls performClick. Every event ends by setting the matrix on the view.
 */
package com.lorlatix.bike.photo.editor;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * The photo: a pinch zooms it about the fingers, a drag pans it, and a tap still goes to the click
 * listener.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * The matrix the view shows after the first touch; scales and pans are added onto it.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float lastX, lastY;
    private boolean moved;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each call multiplies by the span change since the last call; for example, a
                // spread growing from 240 to 300 scales by 1.25 about the focus.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch takes over from the fitted scale type, starting from where it drew the photo.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes the gesture a pinch, so its up never counts as a tap.
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                // Only a single finger pans, so the fingers of a pinch do not drag the photo too.
                if (event.getPointerCount() == 1 && (moved || Math.hypot(dx, dy) > touchSlop)) {
                    moved = true;
                    // Panning goes step by step: lastX and lastY move on after each step, so dx,
                    // dy is the move since the previous event.
                    matrix.postTranslate(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Setting the matrix after every event shows each change at once.
        setImageMatrix(matrix);
        return true;
    }
}
