package com.lorlatix.bike.photo.editor;

import android.view.MotionEvent;

/**
 * What a handle drawn on the current sticker does while the finger that grabbed it is down.
 */
public interface StickerIconEvent {
    /**
     * StickerView calls these only for a touch that began on the zoom handle.
     */
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
