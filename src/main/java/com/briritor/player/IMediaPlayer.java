package com.briritor.player;

/**
 * A media player as its listeners see it, with the events the video view reports.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);

        /**
         * The first video frame is on screen.
         */
        void onStartStream();
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface MediaQualityListener {
        /**
         * Once a second while playing: the picture height in pixels and the frames shown in that second.
         */
        void showMediaQuality(int size, int fps);
    }
}
