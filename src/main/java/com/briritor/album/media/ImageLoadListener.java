/*
 * Adapts the drawee ControllerListener callbacks into typed hooks: final and intermediate image
 * events are forwarded with their info cast to ImageInfo, while every other callback does nothing.
 * Subclasses override onFinalImage or onIntermediateImage to react.
 */
package com.briritor.album.media;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

public class ImageLoadListener implements ControllerListener {
    @Override
    public void onSubmit(String id, Object callerContext) {

    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        // The cast throws ClassCastException if the pipeline passes info that is not an ImageInfo.
        onFinalImage(id, (ImageInfo) imageInfo, animatable);
    }

    @Override
    public void onIntermediateImageSet(String id, Object imageInfo) {
        onIntermediateImage(id, (ImageInfo) imageInfo);
    }

    @Override
    public void onIntermediateImageFailed(String id, Throwable throwable) {

    }

    @Override
    public void onFailure(String id, Throwable throwable) {
    }

    @Override
    public void onRelease(String id) {

    }

    public void onIntermediateImage(String id, ImageInfo imageInfo){

    }

    public void onFinalImage(String id, ImageInfo imageInfo, Animatable animatable){

    }
}
