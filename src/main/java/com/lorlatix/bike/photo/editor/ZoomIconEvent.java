/*
 * While the finger moves on a sticker's zoom icon, zooms and rotates the current sticker through
 * its StickerView; on release it reports the finished zoom to that view's listener, if one is set.
 */
package com.lorlatix.bike.photo.editor;

import android.view.MotionEvent;

public class ZoomIconEvent implements StickerIconEvent {
  @Override
  public void onActionDown(StickerView stickerView, MotionEvent event) {

  }

  @Override
  public void onActionMove(StickerView stickerView, MotionEvent event) {
    stickerView.zoomAndRotateCurrentSticker(event);
  }

  @Override
  public void onActionUp(StickerView stickerView, MotionEvent event) {
    if (stickerView.getOnStickerOperationListener() != null) {
      stickerView.getOnStickerOperationListener().onStickerZoomFinished(stickerView.getCurrentSticker());
    }
  }
}
