/*
 * Stand-in for the colour picker library, which is not served here: a view that shows the range of
 * hues from left to right and selects the one under a touch.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private final Paint paint = new Paint();
    // The editor's label starts white, so the picker does too.
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int colorAt(float x) {
        float hue = Math.max(0, Math.min(x / getWidth(), 1)) * 359;
        return Color.HSVToColor(new float[]{hue, 1, 1});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int x = 0; x < getWidth(); x++) {
            paint.setColor(colorAt(x));
            canvas.drawRect(x, 0, x + 1, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        selectedColor = colorAt(event.getX());
        return true;
    }
}
