package com.lorlatix.bike.photo.editor;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Something StickerView draws over its content, placed, scaled and turned by its matrix.
 */
public abstract class Sticker {

    /**
     * StickerView edits this matrix in place through getMatrix, so every change shows on the next
     * draw.
     */
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Draws the sticker in its own coordinates, from (0, 0) to (width, height).
     */
    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Maps a point in the view's coordinates through the sticker's own, so turned stickers are hit
     * where they are drawn.
     */
    public boolean contains(float x, float y) {
        // A matrix that cannot be inverted, such as one with zero scale, leaves this identity, so
        // the raw point is tested.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The edges count as inside.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }

    /**
     * The point (x, y) of the sticker's own coordinates, where it stands in the view.
     */
    public float[] mapPoint(float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }
}
