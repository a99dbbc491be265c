package com.briritor.x9.view;

import com.briritor.x9.media.MediaInfo;

/**
 * Video player of the media detail screen; its listener hears play, pause, load and bar changes.
 */
public class CustomVideoView {

    public interface VideoListener {
        void onClickPlay(MediaInfo mediaInfo);

        void onVideoPause(boolean paused);

        void onVideoLoadSuccess();

        void onVideoLoadFailed();

        void onVideoLoadComplete();

        void onBarsVisibilityChanged(boolean visible);
    }
}
