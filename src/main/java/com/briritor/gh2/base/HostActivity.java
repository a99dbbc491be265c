package com.briritor.gh2.base;

import com.briritor.kernel.base.BasePresenter;

/**
 * Base activity holding a presenter that is released when the activity is destroyed.
 */

public abstract class HostActivity<T extends BasePresenter> extends BaseGHTwoActivity{
    public T presenter;
    @Override
    protected void initWidget() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter may stay null; when set, it is destroyed only after the base teardown
        // finishes.
        if(presenter!=null){
            presenter.destroy();
        }
    }
}
