/*
 * Called on each timer tick; PlaybackTimer fires it once per second.
 */
package com.briritor.album.callback;

public interface TickListener {
    void onTick();
}
