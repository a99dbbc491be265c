/*
 * Single-method callback that passes a boolean press-state change to its listener.
 */
package com.briritor.x9.callback;

public interface BoolCallback {
    void onPressChanged(boolean success);
}
