/*
 * View contract for a graph screen that takes a GraphJsBridge callback and an invoker state. It
 * shows messages, warnings, errors and dialogs, and changes per-item state, value and progress,
 * each keyed by an item string. It reports ready, connected, busy, enabled and visible flags, and
 * shows calibration with current, total, min, max and threshold values.
 */
package com.briritor.x9.contract;

import com.briritor.x9.presenter.GraphJsBridge;
import com.google.blockly.android.enums.GrapInvokerState;

public interface ControlView {
    void setCallback(GraphJsBridge.GraphCallback callback);

    void setInvokerState(GrapInvokerState state);

    void showMessage(String message);

    void enableItem(String item, int state);

    void showCalibration(String item, int current, int total, int min, int max, int threshold);

    boolean isReady();

    void showWarning(String message);

    void disableItem(String item, int state);

    boolean isConnected();

    void showError(String message);

    void resetItem(String item, int state);

    boolean isBusy();

    void hideMessage(String message);

    void setItemState(String item, int state);

    boolean isEnabled();

    void setItemValue(String item, int value);

    boolean isVisible();

    void updateProgress(String item, int value);

    void showProgress(String item, int value);

    void showDialog(String item, int value);

    void hideDialog(String item, int value);

    void setItemProgress(String item, int value);
}
