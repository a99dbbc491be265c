package com.briritor.kernel.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads a picture by URL or path into a drawee view, reporting to the listener.
 */
public class ImageUtils {

    public static void loadImage(SimpleDraweeView view, String url, ControllerListener listener) {
        view.setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url))
                .setOldController(view.getController()).setControllerListener(listener).build());
    }
}
