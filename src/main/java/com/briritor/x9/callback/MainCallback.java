package com.briritor.x9.callback;

import com.briritor.kernel.bus.BusEvent;
import com.briritor.x9.ui.activity.X9MainActivity;

/**
 * 主界面回调
 */
public interface MainCallback {
    void onCodeReceived(int code);

    void onValuesReceived(int first, int second, int third);

    void onBusEvent(int first, int second, BusEvent event);

    /**
     * State here is the type nested in X9MainActivity, not ControlState.
     */
    void onStateChanged(X9MainActivity.State state);

    void onFlagChanged(boolean flag);
}
