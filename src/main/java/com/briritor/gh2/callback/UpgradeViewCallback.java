package com.briritor.gh2.callback;

import android.graphics.Bitmap;

import com.briritor.gh2.sdkkernel.message.FaultCodeResponse;

/**
 * What the camera screen is told by its presenter: the gimbal's keys, status, faults, motor and
 * lock warnings, calibration angle and command replies, the latest thumbnail and permission needs.
 */
public interface UpgradeViewCallback {
   void onCalibrationAngle(float degrees, float progressValue);

   void onPermissionDenied(int code);

   void onThumbnail(Bitmap bitmap, boolean isVideo);

   void onDeviceStatus(FaultCodeResponse response);

   void onFaultMessage(String message, boolean showFlag);

   void onGimbalLock(boolean locked);

   void onMotorStatus(int code);

   void onZoomKey(boolean up);

   void onDelayInterrupted(boolean ifWarn);

   void onCommandReplied();

   void onRecordKey();

   void onCameraError();

   void onShutterKey();

   void onVersionReceived();

   void onSwitchCameraKey();

   void onGimbalErrorDuringDelay();
}
