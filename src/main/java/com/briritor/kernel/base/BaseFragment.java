/*
 * Base fragment that stores its context and host activity when attached. It inflates its layout
 * and runs initView, initData and afterInit in that fixed order, all inside onCreateView.
 */
package com.briritor.kernel.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: inflates getLayoutResId, then initView, initData and afterInit, in that order.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected Activity activity;
    private View contentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Captured once at attach time; it is not refreshed afterwards.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(getLayoutResId(), container, false);
        // initView runs first, so initData and afterInit can use the views it sets up.
        initView(contentView);
        initData();
        afterInit();
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public abstract int getLayoutResId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void afterInit();
}
