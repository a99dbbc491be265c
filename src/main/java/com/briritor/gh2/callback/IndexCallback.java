/*
 * Callback reporting a new index together with whether it is ready.
 */
package com.briritor.gh2.callback;

public interface IndexCallback {
    void onIndexChanged(int index, boolean ready);
}
