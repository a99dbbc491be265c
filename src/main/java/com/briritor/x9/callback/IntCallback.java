/*
 * Single-method callback that hands an integer result to its listener when a state changes.
 */
package com.briritor.x9.callback;

public interface IntCallback {
    void onStateChanged(int result);
}
