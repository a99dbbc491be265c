package com.briritor.player;

import android.media.MediaPlayer;

/**
 * The app's one playing {@link MediaPlayer}, as handed to listeners, and the target of the
 * quality reports until {@link #native_profileEnd()}.
 */
public class FimiMediaPlayer implements IMediaPlayer {
    private static final FimiMediaPlayer instance = new FimiMediaPlayer();
    private MediaPlayer player;

    public static FimiMediaPlayer getIntance() {
        return instance;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    /**
     * Ends the quality reports of the current player.
     */
    public void native_profileEnd() {
        player = null;
    }
}
