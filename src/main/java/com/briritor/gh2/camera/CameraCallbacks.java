/*
 * Camera callback types; PictureCallback receives the captured Bitmap together with its Camera.
 */
package com.briritor.gh2.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

public interface CameraCallbacks {

    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap, Camera camera);
    }

}
