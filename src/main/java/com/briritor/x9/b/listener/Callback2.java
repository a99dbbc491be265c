/*
 * Callback reporting a success flag with a message, and a selected index.
 */
package com.briritor.x9.b.listener;

public interface Callback2 {

    void onResult(boolean result, String resultMsg);

    void onSelected(int selected);
}
