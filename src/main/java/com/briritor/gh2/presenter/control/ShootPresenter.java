/*
 * Passes orientation changes and stop events to the gimbal as CalibrationResetCommand packets and
 * shows rocker values from category 9 scenario reports on a RockerView. It registers with
 * MessageDispatcher when constructed, so replies arrive from then on.
 */
package com.briritor.gh2.presenter.control;

import com.briritor.gh2.presenter.OrientationListener;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.sdkkernel.message.ScenarioMessage;
import com.briritor.gh2.ui.RockerView;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.message.SdkMessage;

public class ShootPresenter implements OrientationListener, ResultListener {

    private RockerView view;

    public ShootPresenter(RockerView view) {
        this.view = view;
        MessageDispatcher.getInstance().addListener(this);
    }

    @Override
    public void setOrientation(Orientation orientation, byte flag) {
        // The enum's ordinal is what gets sent, so reordering the Orientation constants changes
        // the packet.
        SessionManager.getInstance().send(new CalibrationResetCommand().orientation(orientation.ordinal(), flag));
    }

    @Override
    public void onStop() {
        SessionManager.getInstance().send(new CalibrationResetCommand().stateRequest());
    }

    @Override
    public void onDataResult(int categary, int what, SdkMessage msg) {
        if (categary == 9) {
            // Switches on the message's own type rather than the what argument.
            switch (msg.getMsgType()) {
                case 50:
                    ScenarioMessage message = (ScenarioMessage) msg;
                    // Only the full report (cmdId 0) carries the rocker speeds, and view may be null.
                    if (message.getCmdId() == 0) {
                        if (view != null) {
                            view.showRocker(message.getVRockerHorizontal(), message.getVRockerVertical());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * BusEvent results are ignored.
     */
    @Override
    public void onDataResult(int categary, int what, BusEvent busEvent) {

    }
}
