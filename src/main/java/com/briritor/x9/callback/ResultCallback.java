/*
 * Delivers an update-check outcome as a success flag plus a code, and a separate completion
 * signal.
 */
package com.briritor.x9.callback;

public interface ResultCallback {
    void onUpdateCheckResult(boolean success, int code);

    void onComplete();
}
