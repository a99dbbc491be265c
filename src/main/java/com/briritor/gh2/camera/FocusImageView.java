/*
 * Draws a focus indicator that moves to a touch point and can switch to a lock image. It shows a
 * focusing image there with an entry animation. The view starts hidden. showFocusAt places and
 * reveals it and clears the lock, showLocked marks it locked, and hideFocus hides it and clears
 * the lock, so isLocked reflects whichever of these ran last. Image resource ids come from XML
 * attributes or the setters, and -1 means unset.
 */
package com.briritor.gh2.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;

@SuppressLint("AppCompatCustomView")
public class FocusImageView extends ImageView {


    /**
     * -1 means no resource. The focusing, success and fail ids must all be set before showFocusAt,
     * or it throws.
     */
    private int focusingImageId = -1;
    private int successImageId = -1;
    private int failImageId = -1;
    private int lockImageId = -1;
    private boolean locked = false;
    private Animation focusAnimation;
    private Handler mainHandler;

    public FocusImageView(Context context) {
        super(context);
        // The view is created hidden, and the animation is loaded once and reused by every
        // showFocusAt call.
        focusAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.focusview_show);
        setVisibility(View.GONE);
        mainHandler = new Handler();
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        focusAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.focusview_show);
        mainHandler = new Handler();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FocusImageView);
        focusingImageId = array.getResourceId(R.styleable.FocusImageView_focus_focusing_id, -1);
        successImageId = array.getResourceId(R.styleable.FocusImageView_focus_success_id, -1);
        failImageId = array.getResourceId(R.styleable.FocusImageView_focus_fail_id, -1);
        lockImageId = array.getResourceId(R.styleable.FocusImageView_focus_lock, -1);
        array.recycle();
        // Only the focusing, success and fail images are required when inflating from XML.
        if (focusingImageId == -1 || successImageId == -1 || failImageId == -1) {
            throw new RuntimeException("Animation is null");
        }
    }

    /**
     * 开始聚焦动画
     *
     * @param point 聚焦点
     */
    public void showFocusAt(Point point) {

        if (focusingImageId == -1 || successImageId == -1 || failImageId == -1) {
            throw new RuntimeException("focus image is null");
        }
        // Cancels a running animation so that a quick second tap restarts it from the beginning.
        clearAnimation();
        // The cast requires the parent to be a RelativeLayout, because the view is placed through
        // its margins.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Centres the view on the point, using 197 while the view has not been laid out and its
        // size is still 0. For example, y 400 gives a topMargin of 400 - 98 = 302.
        params.topMargin = point.y - (getHeight() == 0 ? 197 : getHeight()) / 2;
        params.leftMargin = point.x - (getWidth() == 0 ? 197 : getWidth()) / 2;
        setLayoutParams(params);
        setVisibility(VISIBLE);
        setImageResource(focusingImageId);
        startAnimation(focusAnimation);
        locked = false;

    }

    /**
     * 显示对焦锁定状态
     */
    public void showLocked() {
        setImageResource(lockImageId);
        setVisibility(View.VISIBLE);
        locked = true;
    }

    /**
     * 隐藏对焦图片
     */
    public void hideFocus() {
        setVisibility(View.GONE);
        setImageResource(focusingImageId);
        locked = false;
    }

    public void onFocusSucceeded() {

    }

    public void onFocusFailed() {

    }

    /**
     * 设置对焦图片
     *
     * @param resId
     */
    public void setFocusImg(int resId) {
        focusingImageId = resId;
    }

    /**
     * 设置对焦成功的图片
     */
    public void setFocusSucceedImg(int resId) {
        successImageId = resId;
    }

    /**
     *  是否已锁定
     */
    public boolean isLocked() {
        return locked;
    }
}
