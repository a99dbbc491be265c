/*
 * Camera-mode media grid that adds resume handling, loading and a reset that leaves select mode.
 */
package com.briritor.x9.ui.fragment;

import android.view.View;

import com.briritor.x9.R;

public class CameraFragment extends BaseMediaFragment {
    @Override
    protected void initView(View view) {
    }

    @Override
    int getLayoutId() {
        return R.layout.x9_fragment_camera;
    }

    @Override
    boolean isCameraMode() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void afterInit() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter exists by now, because onCreateView runs before onResume.
        presenter.onFragmentResume();
    }

    public void loadMedia() {
        presenter.loadMedia();
    }

    public void reset() {
        exitSelectMode();
    }

    /**
     * Also closes a delete dialog that is still on screen.
     */
    public void exitSelectMode() {
        bottomBar.setVisibility(View.GONE);
        presenter.setSelectMode(false);
        if (dialogManager != null && dialogManager.getDialog() != null && dialogManager.getDialog().isShowing())
            dialogManager.getDialog().dismiss();
    }
}
