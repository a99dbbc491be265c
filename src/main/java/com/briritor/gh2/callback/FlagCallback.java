/*
 * Callback telling a listener that a boolean flag changed to a new value.
 */
package com.briritor.gh2.callback;

public interface FlagCallback {
    void onFlagChanged(boolean b);
}
