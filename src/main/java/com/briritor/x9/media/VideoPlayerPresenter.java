package com.briritor.x9.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.briritor.player.IMediaPlayer;
import com.briritor.player.widget.FimiVideoView;
import com.briritor.x9.media.player.PlaybackControl;

/**
 * Plays one MediaInfo (path: a file URL or the drone's HTTP URL) in the player screen's video
 * view, with the MediaController panel over it; back or the panel's return closes the screen.
 */
public class VideoPlayerPresenter implements PlaybackControl {

    public interface PlayerCallback {
        void onPlayerClose();
    }

    private final FimiVideoView videoView;
    private final MediaInfo mediaInfo;
    private final PlayerCallback callback;
    private MediaController controller;

    public VideoPlayerPresenter(FimiVideoView videoView, MediaInfo mediaInfo, PlayerCallback callback) {
        this.videoView = videoView;
        this.mediaInfo = mediaInfo;
        this.callback = callback;
    }

    public void initView(Context context, View rootView) {
        controller = new MediaController(context, rootView, this);
        controller.setTitles(mediaInfo.getTitle(), mediaInfo.getDuration());
    }

    public void initPlayer() {
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                controller.onResume();
            }

            @Override
            public void onStartStream() {
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                controller.onStop();
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                controller.resetPlayer();
            }
        });
    }

    public void startPlay(boolean autoStart) {
        videoView.setVideoPath(mediaInfo.getPath());
        if (autoStart) {
            controller.onPlay();
        }
    }

    public void handleBack() {
        stop();
    }

    @Override
    public void seekTo(int progress) {
        videoView.seekTo(progress);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
        controller.onStop();
        callback.onPlayerClose();
    }
}
