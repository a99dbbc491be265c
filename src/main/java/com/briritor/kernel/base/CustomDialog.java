/*
 * Base dialog fragment that keeps the attaching context and builds its content in onCreateView. It
 * inflates getLayoutId, then runs initViews, initListeners and initData in that order.
 */
package com.briritor.kernel.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base dialog fragment: inflates getLayoutId, then initViews, initListeners and initData.
 */
public abstract class CustomDialog extends DialogFragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view in the dialog
        // window itself.
        View contentView = inflater.inflate(getLayoutId(), container, false);
        // Views are set up before the listeners and data that refer to them.
        initViews(contentView);
        initListeners();
        initData();
        return contentView;
    }

    public abstract int getLayoutId();

    protected abstract void initViews(View contentView);

    protected abstract void initListeners();

    protected abstract void initData();
}
