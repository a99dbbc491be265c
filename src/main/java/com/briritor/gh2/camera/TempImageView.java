/*
 * Plays an animation over the view's current picture. When it ends, the view hands that picture's
 * Bitmap and a stored flag to a CameraContainer.BitmapCallback. The caller can pass an animation
 * in; if it passes null, the view loads one from the animat_id XML attribute. setListener and
 * setPassFlag must be called before the animation ends for their values to be delivered.
 */
package com.briritor.gh2.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.briritor.sdk.R;

public class TempImageView extends AppCompatImageView implements Animation.AnimationListener {

    /**
     * Stays -1 when the attribute is absent or the one-argument constructor was used, and then
     * startAnimation(null) starts nothing, so no callback fires.
     */
    private int animationResId = -1;

    private CameraContainer.BitmapCallback listener;
    private boolean passFlag;

    public TempImageView(Context context) {
        super(context);
    }

    public TempImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TempImageView);
        animationResId = array.getResourceId(R.styleable.TempImageView_animat_id, -1);
        array.recycle();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = null;
        // If there is no drawable or it is not a BitmapDrawable, the bitmap is null, and it is
        // still passed to the listener.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (listener != null) {
            listener.onBitmap(bitmap, passFlag);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void startAnimation(Animation animation) {
        if (animation != null) {
            // Registering this view as the listener makes onAnimationEnd fire for either source of
            // animation.
            animation.setAnimationListener(this);
            super.startAnimation(animation);
        } else if (animationResId != -1) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), animationResId);
            anim.setAnimationListener(this);
            super.startAnimation(anim);
        }
    }


    /**
     * The flag is returned unchanged beside the bitmap in onAnimationEnd.
     */
    public void setPassFlag(boolean flag) {
        passFlag = flag;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setListener(CameraContainer.BitmapCallback listener) {
        this.listener = listener;
    }
}
