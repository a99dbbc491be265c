package com.briritor.gh2.base;

import android.content.Context;

import com.briritor.kernel.base.BasePresenter;
import com.briritor.kernel.utils.ContextWrapperUtils;

/**
 * Base fragment activity holding a presenter that is released when the activity is destroyed.
 */

public abstract class HostFragmentActivity<T extends BasePresenter> extends BaseGHTwoFragmentActivity {
    public T presenter;
    @Override
    protected void attachBaseContext(Context newBase) {

        // BaseGHTwoFragmentActivity does not wrap its context, so subclasses get the wrapping
        // here, before super.
        newBase = ContextWrapperUtils.wrap(newBase);
        super.attachBaseContext(newBase);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null presenter is skipped; otherwise it is destroyed after the base teardown.
        if(presenter!=null){
            presenter.destroy();
        }
    }

    /**
     * A media file was deleted; screens showing media override this.
     */
    public void onMediaDeleted(String path) {
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
