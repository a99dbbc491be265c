/*
 * Wraps VideoView so its prepared, info and error events reach IMediaPlayer listeners, and
 * publishes the prepared MediaPlayer through the FimiMediaPlayer singleton. While a player is
 * published, a Runnable posted on this view reposts itself every 1000 ms to report the picture
 * height and the frames shown. Each stop path, surface destruction included, removes that Runnable
 * and clears the published player, keeping the two in step.
 */
package com.briritor.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.briritor.player.FimiMediaPlayer;
import com.briritor.player.IMediaPlayer;

/**
 * Plays a file path or stream URL over android.media.MediaPlayer and reports prepared, first
 * frame, errors and, once a second, the picture quality.
 */
public class FimiVideoView extends VideoView {
    public static final int Video_Decode_Type_Soft = 1;

    /**
     * Kept for the callers; MediaPlayer picks its decoder itself.
     */
    private int decodeType;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.MediaQualityListener qualityListener;
    private long lastFrames;

    /**
     * Each tick sends the difference from the previous frame count, e.g. 1530 after 1500 gives 30;
     * below API 26 the count stays 0, so fps is always 0. An early return on a null player or
     * listener ends the loop until the next prepare.
     */
    private final Runnable qualityTick = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mp = FimiMediaPlayer.getIntance().getPlayer();
            if (mp == null || qualityListener == null) {
                return;
            }
            long frames = Build.VERSION.SDK_INT >= 26 ? mp.getMetrics().getLong(MediaPlayer.MetricsConstants.FRAMES) : 0;
            qualityListener.showMediaQuality(mp.getVideoHeight(), (int) (frames - lastFrames));
            lastFrames = frames;
            postDelayed(this, 1000);
        }
    };

    public FimiVideoView(Context context) {
        this(context, null);
    }

    public FimiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clears the tick and the shared player when the surface goes away.
                removeCallbacks(qualityTick);
                FimiMediaPlayer.getIntance().setPlayer(null);
            }
        });
        // Goes to VideoView's MediaPlayer listener, not to this class's overload; setting a
        // MediaPlayer prepared listener on this view from outside would replace it and stop both
        // publishing and quality reports.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                FimiMediaPlayer.getIntance().setPlayer(mp);
                // Reset so the first tick of a new player is not measured against the previous
                // player's count.
                lastFrames = 0;
                if (preparedListener != null) preparedListener.onPrepared(FimiMediaPlayer.getIntance());
                // Removed first so that a second prepare does not start a second loop.
                removeCallbacks(qualityTick);
                postDelayed(qualityTick, 1000);
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && preparedListener != null) {
                    preparedListener.onStartStream();
                }
                // false marks the info as not handled.
                return false;
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Without a listener this returns false, leaving the error to VideoView's own
                // handling.
                return errorListener != null && errorListener.onError(FimiMediaPlayer.getIntance(), what, extra);
            }
        });
    }

    public void setDecodeType(int decodeType) {
        this.decodeType = decodeType;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setmMediaQualityListener(IMediaPlayer.MediaQualityListener listener) {
        qualityListener = listener;
    }

    @Override
    public void stopPlayback() {
        removeCallbacks(qualityTick);
        FimiMediaPlayer.getIntance().setPlayer(null);
        super.stopPlayback();
    }

    public void stopPlay() {
        stopPlayback();
    }

    public void stopBackgroundPlay() {
        stopPlayback();
    }

    /**
     * Stops and frees the player; clearTargetState also forgets the path, so start() plays nothing.
     */
    public void release(boolean clearTargetState) {
        // Calls this class's stopPlayback, so the tick stops and the shared player is cleared as
        // well.
        stopPlayback();
        if (clearTargetState) {
            setVideoURI(null);
        }
    }

    /**
     * The app went to the background: hold the picture where it is.
     */
    public void enterBackground() {
        pause();
    }
}
