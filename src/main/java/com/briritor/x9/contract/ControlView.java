package com.briritor.x9.contract;

import com.briritor.x9.presenter.GraphJsBridge;
import com.google.blockly.android.enums.GrapInvokerState;

/**
 * View side of the control screen. Items are named by string and carry an int state or value.
 */
public interface ControlView {
    void setCallback(GraphJsBridge.Callback callback);

    void setInvokerState(GrapInvokerState state);

    void showMessage(String message);

    void enableItem(String item, int state);

    /**
     * Shows calibration progress as current of total, together with min, max and threshold limits.
     */
    void showCalibration(String item, int current, int total, int min, int max, int threshold);

    boolean isReady();

    void showWarning(String message);

    /**
     * Mirrors enableItem and takes the same item name and state.
     */
    void disableItem(String item, int state);

    boolean isRunning();

    void showError(String message);

    void resetItem(String item, int state);

    boolean isPaused();

    void showTip(String message);

    void setItemState(String item, int state);

    boolean isStopped();

    void setItemValue(String item, int value);

    boolean isFinished();

    void updateProgress(String item, int value);

    void updateItemStatus(String item, int value);

    void updateItemMode(String item, int value);

    void updateItemLevel(String item, int value);

    void updateItemResult(String item, int value);
}
