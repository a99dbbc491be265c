/*
 * Host callbacks for a video player's loading, play, exit and auto-resume events, with its play
 * states.
 */
package com.briritor.gh2.teacher;

public interface PlayerListener {
    void onLoadingChanged(boolean isLoading);

    void onPlayRequest();

    void onExit();

    void setAutoResume(boolean autoPlay);

    enum PlayState{
        idle,playing,pause,error
    }
}
