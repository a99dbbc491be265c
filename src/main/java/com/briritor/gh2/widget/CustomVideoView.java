/*
 * Wraps one CustomVideoPlayView and turns its prepared, completion and error callbacks, plus taps
 * on this layout, into VideoPlaybackListener events. Playback starts by itself once
 * setDataSource's file is prepared. The view never reports progress on its own: the caller polls
 * updateProgress(). The listener is optional; each event first checks it for null, so events
 * before setListener are lost.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Local video player for VideoPlayActivity: a CustomVideoPlayView filling the container, started
 * as soon as the file is prepared; a tap pauses or resumes. Start, pause, progress (on
 * updateProgress), end and errors go to the VideoPlaybackListener.
 */
public class CustomVideoView extends RelativeLayout {

    public interface VideoPlaybackListener {
        void onProgress(int percent);

        void onPlayError();

        void onPlayStart();

        void onPlayPause();

        void onPlayFinished();
    }

    private final CustomVideoPlayView videoView;
    private VideoPlaybackListener listener;

    public CustomVideoView(Context context, ViewGroup container) {
        super(context);
        // Fills the container it is placed in.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView = new CustomVideoPlayView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starting here means a call to setDataSource alone is enough to begin playback
                // once preparing finishes.
                videoView.start();
                if (listener != null) listener.onPlayStart();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) listener.onPlayFinished();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) listener.onPlayError();
                // Returning true marks the error as handled; under MediaPlayer's contract the
                // completion callback then does not follow, so failures report onPlayError only.
                return true;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles: playing pauses, anything else starts and reports onPlayStart
                // again.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    if (listener != null) listener.onPlayPause();
                } else {
                    videoView.start();
                    if (listener != null) listener.onPlayStart();
                }
            }
        });
    }

    public void setDataSource(String path) {
        videoView.setVideoPath(path);
    }

    public void setListener(VideoPlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the played share in percent while the length is known.
     */
    public void updateProgress() {
        // The duration is not positive before the file is prepared, so no progress is sent then
        // and there is no division by zero.
        int duration = videoView.getDuration();
        if (listener != null && duration > 0) {
            // 100L makes the product a long, so long positions cannot overflow int; for example
            // 30000 ms of 120000 ms gives 3000000 / 120000 = 25.
            listener.onProgress((int) (100L * videoView.getCurrentPosition() / duration));
        }
    }

    public void release() {
        videoView.stopPlayback();
    }
}
