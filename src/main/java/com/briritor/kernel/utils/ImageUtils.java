package com.briritor.kernel.utils;

import android.net.Uri;

import java.io.File;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads a picture by URL or path into a drawee view, reporting to the listener.
 */
public class ImageUtils {

    public static void loadImage(SimpleDraweeView view, String url, ControllerListener listener) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(url));
        }
        view.setController(Fresco.newDraweeControllerBuilder().setUri(uri)
                .setOldController(view.getController()).setControllerListener(listener).build());
    }
}
