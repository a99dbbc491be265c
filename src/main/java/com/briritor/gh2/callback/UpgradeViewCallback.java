package com.briritor.gh2.callback;

import android.graphics.Bitmap;

import com.briritor.gh2.sdkkernel.message.FaultCodeResponse;

/**
 * Callbacks an upgrade view receives: position, progress, images, fault results, messages, state
 * flags and lifecycle events.
 */
public interface UpgradeViewCallback {
   void updatePosition(float centerX, float centerY);

   void setProgress(int progress);

   void showImage(Bitmap imageInfo, boolean isDelay);

   void handleResult(FaultCodeResponse handedResult);

   void showMessage(String message, boolean strong);

   void setVisible(boolean visible);

   void setMode(int mode);

   void setEnabled(boolean enabled);

   void setSelected(boolean selected);

   void reset();

   void onShow();

   void onHide();

   void onPause();

   void onResume();

   void onStop();

   void onDestroy();
}
