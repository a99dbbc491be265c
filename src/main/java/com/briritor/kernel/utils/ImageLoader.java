package com.briritor.kernel.utils;

import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads pictures by URL into drawee views (Fresco), or into plain image views
 * (Universal-Image-Loader).
 */
public class ImageLoader {

    /** Decoded at most width x height; the listener hears how it went. */
    public static void load(SimpleDraweeView view, String url, int width, int height, ControllerListener listener) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(width, height)).build();
        view.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(view.getController()).setControllerListener(listener).build());
    }

    public static void loadImage(SimpleDraweeView view, String url, int width, int height, ControllerListener listener) {
        load(view, url, width, height, listener);
    }

    /** Shows loadingRes until the picture is there, errorRes if it fails. */
    public static void load(SimpleDraweeView view, String url, int loadingRes, int errorRes) {
        view.getHierarchy().setPlaceholderImage(loadingRes);
        view.getHierarchy().setFailureImage(errorRes);
        view.setImageURI(Uri.parse(url));
    }

    public static void loadImage(ImageView view, String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, view, options, listener);
    }
}
