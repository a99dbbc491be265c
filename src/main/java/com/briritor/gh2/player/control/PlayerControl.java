/*
 * Player operations that MediaControllerView drives: duration, position, seek, start, pause and
 * close.
 */
package com.briritor.gh2.player.control;

public interface PlayerControl {
    long getDuration();

    boolean isPlaying();

    long getCurrentPosition();

    void seekTo(int pos);

    void start();

    void pause();

    void close();
}
