package com.briritor.gh2.tracker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the native panorama stitcher (its library can't be had): joins the shots side by
 * side, in the given order and scaled to the height of the first, into one bitmap and hands it to
 * the listener before returning.
 */
public class ImagesStitchUtil {

    public interface onStitchResultListener {
        void onSuccess(Bitmap bitmap);

        void onError(String message);
    }

    public static void StitchImages(String[] paths, onStitchResultListener listener) {
        Bitmap[] shots = new Bitmap[paths.length];
        int width = 0;
        for (int i = 0; i < paths.length; i++) {
            try (FileInputStream in = new FileInputStream(paths[i])) {
                shots[i] = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                shots[i] = null;
            }
            if (shots[i] == null) {
                listener.onError("cannot read " + paths[i]);
                return;
            }
            width += shots[i].getWidth() * shots[0].getHeight() / shots[i].getHeight();
        }
        if (width == 0) {
            listener.onError("no images");
            return;
        }
        Bitmap result = Bitmap.createBitmap(width, shots[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int left = 0;
        for (Bitmap shot : shots) {
            int w = shot.getWidth() * result.getHeight() / shot.getHeight();
            canvas.drawBitmap(shot, null, new Rect(left, 0, left + w, result.getHeight()), null);
            left += w;
            shot.recycle();
        }
        listener.onSuccess(result);
    }
}
