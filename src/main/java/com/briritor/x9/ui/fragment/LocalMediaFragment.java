/*
 * Local-mode media grid with its own layout; loadMedia does nothing if called before the view is
 * built.
 */
package com.briritor.x9.ui.fragment;

import android.view.View;

import com.briritor.x9.R;

public class LocalMediaFragment extends BaseMediaFragment {
    @Override
    int getLayoutId() {
        return R.layout.x9_fragment_local_media;
    }

    @Override
    boolean isCameraMode() {
        return false;
    }

    @Override
    protected void initView(View view) {

    }

    /**
     * Returns 0 like the base class; the layout comes from getLayoutId.
     */
    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void afterInit() {

    }

    public void loadMedia() {
        if (presenter != null)
            presenter.loadMedia();
    }
}
