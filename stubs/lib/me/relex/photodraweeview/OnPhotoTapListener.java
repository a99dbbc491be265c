package me.relex.photodraweeview;

import android.view.View;

/**
 * Stand-in for the PhotoDraweeView library's tap callback (not served by Maven Central): x and y
 * are the tap position as fractions (0..1) of the view's size.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
