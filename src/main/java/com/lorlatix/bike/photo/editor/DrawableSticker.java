/*
 * Wraps a drawable as a sticker whose size is the drawable's intrinsic size, drawn in the
 * sticker's own coordinates.
 */
package com.lorlatix.bike.photo.editor;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker that shows a drawable at its own size.
 */
public class DrawableSticker extends Sticker {

    private Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // Bounds from (0, 0) to the intrinsic size make draw fill exactly the rectangle that
        // contains tests; getWidth works here because drawable is already set.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }
}
