package com.briritor.x9.callback;

import com.briritor.x9.presenter.SignalStatusPresenter;
import com.briritor.x9.sdkkernel.error.FlightError;

import java.util.List;

/**
 * 值相关回调
 */
public interface ListCallback {
    void onValuesChanged(int first, int second);

    /**
     * Status is the type nested in SignalStatusPresenter.
     */
    void onStatusChanged(SignalStatusPresenter.Status status);

    /**
     * Errors arrive as a list together with a separate long holding flags.
     */
    void onChanged(List<FlightError> errors, long flags);

    void onFailed(String error);

    void onResult(boolean success);

    void onLevelChanged(int level);

    void onValueChanged(int value);

    void onStateChanged(boolean state);

    void onFlagChanged(boolean flag);

    void onRefresh();
}
