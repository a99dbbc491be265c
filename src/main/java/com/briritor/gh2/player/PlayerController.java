package com.briritor.gh2.player;

import android.content.Context;
import android.view.View;

import com.briritor.gh2.player.control.PlayerControl;
import com.briritor.player.IMediaPlayer;
import com.briritor.player.widget.FimiVideoView;

/**
 * Plays one MediaInfo in a video view and is the PlayerControl of the MediaControllerView laid over
 * it. Closing, from the overlay or with back, stops playback and reports onExit.
 */
public class PlayerController implements PlayerControl {

    public interface EventListener {
        void onExit();
    }

    private final FimiVideoView videoView;
    private final MediaInfo info;
    private final EventListener listener;
    private MediaControllerView controllerView;

    public PlayerController(FimiVideoView videoView, MediaInfo info, EventListener listener) {
        this.videoView = videoView;
        this.info = info;
        this.listener = listener;
    }

    /**
     * Builds the controls from the views under root (media_contoller and player_btn).
     */
    public void attach(Context context, View root) {
        controllerView = new MediaControllerView(context, root, this);
    }

    public void prepare() {
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                controllerView.setTitleAndDuration(info.getTitle(), "");
                controllerView.resumeProgress();
            }

            @Override
            public void onStartStream() {
            }
        });
        videoView.setVideoPath(info.getFilePath());
    }

    /**
     * Starts playback; showControls shows the overlay at once.
     */
    public void play(boolean showControls) {
        controllerView.showPauseState();
        if (showControls) {
            controllerView.showControls();
        }
    }

    public void handleBack() {
        close();
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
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
    public void seekTo(int pos) {
        videoView.seekTo(pos);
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
    public void close() {
        videoView.stopPlayback();
        listener.onExit();
    }
}
