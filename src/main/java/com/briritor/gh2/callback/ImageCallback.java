/*
 * Callback handing a listener a bitmap once an image is ready.
 */
package com.briritor.gh2.callback;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onImageReady(Bitmap bitmap);
}
