/*
 * Single-method callback that delivers the exitIrShootMode notification to a listener.
 */
package com.briritor.x9.callback;

public interface ActionCallback {
    void exitIrShootMode();
}
