package com.briritor.x9.callback;

/**
 * Implementers must supply all six methods, even unused ones.
 */
public interface StatusCallback {
    void onTextChanged(String first, String second);

    void onValueChanged(int value);

    void onValuesChanged(int first, int second, int third);

    void onFlagChanged(boolean state);

    void onMessage(String message);

    void onStatusChanged(boolean status);
}
