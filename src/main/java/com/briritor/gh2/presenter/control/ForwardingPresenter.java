/*
 * Passes media events on to a ShootCallback: an item change becomes a zoom change with the same
 * two ints, and a media change asks it to stop recording. With a null presenter, every event is
 * dropped.
 */
package com.briritor.gh2.presenter.control;

import com.briritor.gh2.presenter.MediaCallback;

public  class ForwardingPresenter implements MediaCallback {

    ShootCallback presenter;

    public ForwardingPresenter(ShootCallback presenter) {
        this.presenter = presenter;
    }

    @Override public void onItemChanged(int index, int number) {
        if (null != presenter) {
            presenter.onZoomChanged(index, number);
        }
    }

    /**
     * A media change is passed on as requestStopRecord.
     */
    @Override public void onMediaChanged() {
        if (null != presenter) {
            presenter.requestStopRecord();
        }
    }
}
