/*
 * Single-method callback that passes one boolean value to its onFrontChanged listener.
 */
package com.briritor.x9.callback;

public interface FlagCallback {
    void onFrontChanged(boolean value);
}
