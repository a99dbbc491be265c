/*
 * Embeds a video screen that plays a local file into a SurfaceView through MediaPlayer, with play
 * and pause buttons, a seek bar and top and bottom control bars that hide themselves. init must
 * run before the surface exists, because it records the path, reads the rotation metadata, sizes
 * the views and registers the SurfaceHolder callback. surfaceCreated then builds a fresh
 * MediaPlayer and prepare loads the path and starts playback when ready; surfaceDestroyed releases
 * the player, and completion finishes the activity. A Timer polls the position every 50 ms off the
 * main thread and shares currentPosition, seeking, hideCounter and controlsLocked with it. The
 * Timer only posts messages to handler, which does the view updates.
 */
package com.briritor.gh2.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.gh2.R;
import com.briritor.kernel.utils.ScreenUtils2;
import com.briritor.player.FermiPlayerUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer extends RelativeLayout implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    RelativeLayout bottomLayout;
    ImageView playBtn;
    ImageView bottomPlayBtn;
    TextView startTime;
    TextView endTime;
    SeekBar seekBar;
    /**
     * Duration per seek-bar unit, set once preparation finishes.
     */
    double progressScale = 1;
    MediaPlayer mediaPlayer;
    /**
     * Playback position in milliseconds, written by the timer thread and by seek handling.
     */
    int currentPosition;
    /**
     * Stays 0 until onPrepared, so seek arithmetic before then yields position 0.
     */
    int duration = 0;
    /**
     * Holds the display height after initView and the display width after init or
     * getFitLayoutParams.
     */
    int screenSize;

    WindowManager windowManager;
    Timer timer;
    ProgressTask progressTask;
    private SimpleDraweeView videoBg;
    private Activity activity;
    private String videoPath;
    private int orientation = 1;
    /**
     * Rotation in degrees from the file's metadata; 0 when absent or unreadable.
     */
    private int rotation = 0;
    /**
     * True while the user drags the seek bar, and cleared on seek completion so timer ticks stop
     * overwriting the dragged position.
     */
    private boolean seeking = false;
    public PlayState state = PlayState.idle;
    private RelativeLayout topLayout;
    private ImageView backBtn;
    private TextView titleView;

    public enum PlayState {
        idle, playing, pause, error
    }

    /**
     * progressEnabled gates timer progress posts; controlsLocked freezes the auto-hide count after
     * the user hides the bars by tapping. hideCounter counts 50 ms ticks from -1, so the bars hide
     * on the 31st tick, about 1.55 s.
     */
    boolean progressEnabled = true;
    boolean controlsLocked = false;
    int hideCounter = -1;
    private final int MSG_PROGRESS = 0;
    private final int MSG_HIDE_CONTROLS = 1;
    private final int MSG_SHOW_PLAY = 2;
    private final int MSG_PREPARED = 3;
    private final int MSG_SHOW_PAUSE = 4;
    private final int MSG_PAUSED = 5;
    private final int MSG_PLAYING = 6;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the timer's
     * messages are handled on the UI thread. orientation here is the Configuration value, where 1
     * is portrait and 2 is landscape.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int orientation = getCurScreenDirec();
            switch (msg.what) {
                case MSG_PROGRESS:
                    int scale = 10000;
                    // The 10000 scale matches the seek bar's max, and subtracting 50 ms lets the
                    // bar fill just before the end. With duration 10050 and position 5000,
                    // progress is 5000 / 1.0 = 5000.
                    long r = Math.round(currentPosition / ((duration - 50) / ((double) scale)));
                    seekBar.setProgress((int) r);
                    startTime.setText(FermiPlayerUtils.getTimelineString(currentPosition, "HH:mm:ss"));
                    break;
                case MSG_HIDE_CONTROLS:
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.GONE);
                        topLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SHOW_PLAY:
                    if (orientation == 2) {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play);
                        playBtn.setImageResource(R.drawable.media_big_play_btn_selector);
                    } else {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play_small);
                        playBtn.setImageResource(R.drawable.media_samll_play_btn_selector);
                    }
                    playBtn.setVisibility(View.VISIBLE);
                    break;
                case MSG_PREPARED:
                    // Once prepared, the end label shows the duration, the controls start hidden
                    // and the surface becomes visible.
                    endTime.setText(FermiPlayerUtils.getTimelineString(duration, "HH:mm:ss"));
                    bottomLayout.setVisibility(View.GONE);
                    playBtn.setVisibility(View.GONE);
                    surfaceView.setVisibility(View.VISIBLE);
                    break;
                case MSG_SHOW_PAUSE:
                    surfaceView.setBackground(null);
                    playBtn.setVisibility(View.GONE);
                    if (orientation == 2) {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_pause);
                    } else {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_pause_small);
                    }

                    surfaceView.setBackground(null);
                    break;
                case MSG_PAUSED:
                    // Paused state brings back the centered play button, using the small icon set
                    // in portrait and the large set otherwise.
                    playBtn.setVisibility(View.VISIBLE);
                    if (orientation == 1) {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play_small);
                        playBtn.setImageResource(R.drawable.media_samll_play_btn_selector);
                    } else {
                        playBtn.setImageResource(R.drawable.media_big_play_btn_selector);
                        bottomPlayBtn.setImageResource(R.drawable.media_bottom_play_btn_selector);
                    }
                    break;
                case MSG_PLAYING:
                    // The preview image is hidden only once playback actually starts, so it covers
                    // the surface until then.
                    videoBg.setVisibility(View.GONE);
                    playBtn.setVisibility(View.GONE);
                    if (orientation == 1) {
                        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_pause_small);
                    } else {
                        bottomPlayBtn.setImageResource(R.drawable.media_bottom_pause_btn_selector);
                    }
                    surfaceView.setBackground(null);
                    break;
            }
        }
    };

    public VideoPlayer(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * Call this before the view is attached, because it registers the surface callback and so
     * decides whether playback ever starts. A null path leaves rotation at 0 and skips the title.
     */
    public void init(Activity act, String path) {
        this.activity = act;
        this.videoPath = path;
        this.rotation = getVideoRotation(path);
        this.orientation = ScreenUtils2.getScreenOrientation(activity);
        FrameLayout.LayoutParams params = null;
        // With width 1080 this gives a 16:9 height of 607. adjustLayout replaces these params
        // immediately after.
        if (orientation == 1 && rotation == 0) {
            screenSize = windowManager.getDefaultDisplay().getWidth();
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenSize * 9 / 16);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceView.setLayoutParams(params);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        adjustLayout(orientation);
        if (videoPath != null) {
            // The title is the last path segment; a path with no slash gives lastIndexOf -1 and so
            // the whole string.
            titleView.setText(videoPath.substring(videoPath.lastIndexOf("/") + 1));
        }
    }

    Context context;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void initView(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The inflated layout is added with full width and content height, and is centered
        // vertically in this view.
        screenSize = windowManager.getDefaultDisplay().getHeight();
        View videoView = LinearLayout.inflate(context, R.layout.play_local_video_layout, null);
        videoBg = videoView.findViewById(R.id.video_bg_sdv);
        topLayout = videoView.findViewById(R.id.top_layout);
        backBtn = videoView.findViewById(R.id.back_iv);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        titleView = videoView.findViewById(R.id.titleTv);
        surfaceView = videoView.findViewById(R.id.surface_view);
        // The listener consumes every event so ACTION_UP arrives. A tap toggles the bottom bar,
        // hiding it locks auto-hide and showing it unlocks; the top bar toggles on its own, and
        // the hide countdown restarts.
        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (bottomLayout.getVisibility() != View.VISIBLE) {
                            controlsLocked = false;
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            controlsLocked = true;
                            bottomLayout.setVisibility(View.GONE);
                        }
                        if (topLayout.getVisibility() != View.VISIBLE) {
                            topLayout.setVisibility(View.VISIBLE);
                        } else {
                            topLayout.setVisibility(View.GONE);
                        }
                        hideCounter = -1;
                        break;
                }
                return true;
            }
        });
        bottomLayout = videoView.findViewById(R.id.bottom_layout);
        bottomPlayBtn = videoView.findViewById(R.id.bottom_play_btn);
        bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play_small);
        bottomPlayBtn.setOnClickListener(this);
        startTime = videoView.findViewById(R.id.start_time);
        seekBar = videoView.findViewById(R.id.seekbar_media);
        seekBar.setProgress(0);
        // A max of 10000 is the shared scale for the progress math in the handler and the seek
        // listeners.
        seekBar.setMax(10000);
        seekBar.setOnSeekBarChangeListener(this);
        endTime = videoView.findViewById(R.id.end_time);
        playBtn = videoView.findViewById(R.id.play_btn);
        playBtn.setImageResource(R.drawable.media_samll_play_btn_selector);
        playBtn.setOnClickListener(this);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        videoView.setLayoutParams(params);
        addView(videoView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_btn) {
            togglePlayback();
        } else if (id == R.id.bottom_play_btn) {
            togglePlayback();
        }
    }

    /**
     * An unrotated video fills the fit box in orientation 1 and the full box otherwise; a rotated
     * video uses the reverse. Both the bars start hidden, and the surface and the preview share
     * the same params.
     */
    public void adjustLayout(int orientation) {
        topLayout.setVisibility(GONE);
        bottomLayout.setVisibility(GONE);
        FrameLayout.LayoutParams params = null;
        if (rotation == 0) {
            if (orientation == 1) {
                params = getFitLayoutParams();
            } else {
                params = getFullLayoutParams();
            }
        } else {
            if (orientation == 1) {
                params = getFullLayoutParams();
            } else {
                params = getFitLayoutParams();
            }
        }
        surfaceView.setLayoutParams(params);
        videoBg.setLayoutParams(params);
    }

    /**
     * Fixes one side to the screen and derives the other at 16:9. For example, a height of 1080
     * gives a width of 1920 for an unrotated video, while a rotated one derives the height from
     * the width. It also switches the buttons to the large icon set for the current play state.
     */
    @NonNull
    private FrameLayout.LayoutParams getFullLayoutParams() {
        FrameLayout.LayoutParams params = null;
        if (rotation == 0) {//全屏
            int height = windowManager.getDefaultDisplay().getHeight();
            params = new FrameLayout.LayoutParams((int) (height * (double) (16f / 9f)), ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            double width = windowManager.getDefaultDisplay().getWidth();
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width * (16f / 9f)));
        }
        params.gravity = Gravity.CENTER;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                bottomPlayBtn.setImageResource(R.drawable.media_bottom_pause_btn_selector);
            } else {
                bottomPlayBtn.setImageResource(R.drawable.media_bottom_play_btn_selector);
                playBtn.setImageResource(R.drawable.media_big_play_btn_selector);
            }
        }
        return params;
    }

    /**
     * For an unrotated video, the height is width / height × width: a 1080×1920 display gives 607,
     * a 16:9 box. A rotated video instead gets width height² / width with full height, and the
     * buttons switch to the small icon set.
     */
    @NonNull
    private FrameLayout.LayoutParams getFitLayoutParams() {
        FrameLayout.LayoutParams params;
        double height = windowManager.getDefaultDisplay().getHeight();
        double width = windowManager.getDefaultDisplay().getWidth();
        if (rotation == 0) {// 适应
            screenSize = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = (int) (width / height * screenSize);
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        } else {
            params = new FrameLayout.LayoutParams((int) (height * (height / width)), ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.gravity = Gravity.CENTER;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_pause_small);
            } else {
                playBtn.setImageResource(R.drawable.media_samll_play_btn_selector);
                bottomPlayBtn.setImageResource(R.drawable.btn_video_progress_play_small);
            }
        }
        return params;
    }

    /**
     * The error state matches neither branch, so taps are ignored after a failure.
     */
    private void togglePlayback() {
        if (state == PlayState.playing) {
            pause();
        } else if (state == PlayState.pause || state == PlayState.idle) {
            play();
        }
    }

    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        // Starting the timer only when none exists keeps one polling task per playback.
        if (timer == null) {
            startProgressTimer();
        }
        state = PlayState.playing;
        handler.sendEmptyMessage(MSG_PLAYING);
    }

    /**
     * The timer keeps running while paused; its task skips progress updates whenever the player is
     * not playing.
     */
    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
        state = PlayState.pause;
        handler.sendEmptyMessage(MSG_PAUSED);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from the handler arrive with fromUser false, so they
        // clear seeking. A user drag stops polling and previews the target time: 2500 of 10000 on
        // a 60000 ms video shows 15000 ms.
        seeking = fromUser;
        if (fromUser) {
            stopProgressTimer();
            hideCounter = -1;
            startTime.setText(FermiPlayerUtils.getTimelineString((int) (duration * (progress / 10000f)), "HH:mm:ss"));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seeking) {
            // The position is recorded even without a player; the timer restarts from
            // onSeekComplete, not here.
            currentPosition = (int) (duration * (seekBar.getProgress() / 10000f));
            if (mediaPlayer != null) {

                stopProgressTimer();

                mediaPlayer.seekTo(currentPosition);

            }
        }
    }

    /**
     * Expects mediaPlayer to exist, as created in surfaceCreated. A null or empty path loads
     * nothing, but the timer is still started at the end.
     */
    private void prepare(String path) {
        try {
            if (path == null || "".equals(path)) {
            } else {
                // Passing null makes setPreviewBitmap fall back to a thumbnail extracted from
                // videoPath.
                setPreviewBitmap(null);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                playBtn.setVisibility(View.GONE);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        duration = mediaPlayer.getDuration();
                        progressScale = duration / 10000.0;
                        handler.sendEmptyMessage(MSG_PREPARED);
                        // This starts playback whatever state an earlier player left behind.
                        play();
                        // Seeking to the seek bar's current fraction keeps a position dragged
                        // before preparation, or kept from an earlier surface, across player
                        // rebuilds.
                        int progress = (int) (duration * (seekBar.getProgress() / 10000f));
                        mediaPlayer.seekTo(progress);
                    }
                });
                // Reaching the end resets the position, shows the play button and closes the host
                // activity.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        currentPosition = 0;
                        handler.sendEmptyMessage(MSG_SHOW_PLAY);
                        stopProgressTimer();
                        state = PlayState.idle;
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        release();
                        state = PlayState.error;
                        // Returning false means MediaPlayer also invokes the completion listener,
                        // which goes on to set state to idle.
                        return false;
                    }
                });
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        startProgressTimer();
                        seeking = false;

                    }
                });
            }
            // Also runs after the async prepare is started, so polling begins one second later
            // whether or not the player is ready.
            startProgressTimer();
        } catch (IOException e) {
            e.printStackTrace();
            release();
            state = PlayState.error;
        }
    }

    private int getVideoRotation(String videoPath) {
        int rotation = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            videoPath = videoPath.replace("file://", "");
            mmr.setDataSource(videoPath);
            String degree = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            rotation = Integer.parseInt(degree);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rotation;
    }

    /**
     * Runs on the Timer's own thread, so it only posts message codes and leaves the views to the
     * handler.
     */
    class ProgressTask extends TimerTask {

        @Override
        public void run() {
            if (!controlsLocked) {
                hideCounter++;
            }
            if (hideCounter == 30) {
                hideCounter = -1;
                handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
            }
            // Copying the field lets the null check and the calls use one reference even if
            // release clears the field mid-tick.
            MediaPlayer player = mediaPlayer;
            try {
                if (progressEnabled && player != null && player.isPlaying() && !seeking) {
                    currentPosition = player.getCurrentPosition();
                    handler.sendEmptyMessage(MSG_PROGRESS);
                }
            } catch (IllegalStateException e) {
                // The player was released on the main thread during this tick.
            }
        }

    }

    /**
     * Cancels any earlier task and timer first, because a cancelled Timer cannot be rescheduled.
     * The new one waits 1 s, then ticks every 50 ms.
     */
    void startProgressTimer() {
        progressEnabled = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        progressTask = new ProgressTask();
        timer = new Timer();
        timer.schedule(progressTask, 1000, 50);
    }

    /**
     * The timer stops first so no tick polls the player while it is released. state is left for
     * callers to set.
     */
    public void release() {
        stopProgressTimer();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // A player that failed to load or reported an error cannot stop.
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentPosition = 0;
        seeking = false;
    }

    private void stopProgressTimer() {
        // Clearing the flag also stops a tick that is already running from posting progress.
        progressEnabled = false;
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    int getCurScreenDirec() {
        return getResources().getConfiguration().orientation;
    }


    /**
     * Without a bitmap, a thumbnail is made from videoPath, but only for a non-null path that
     * "".endsWith rejects, which means a non-empty one.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        if (videoBg != null && bitmap != null) {
            videoBg.setBackground(new BitmapDrawable(bitmap));
        } else {
            if (videoPath != null && !"".endsWith(videoPath)) {
                videoBg.setBackground(new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(videoPath, 1)));
            }
        }
    }

    /**
     * Each new surface gets a new player, so returning to this screen after surfaceDestroyed
     * prepares the file again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer = new MediaPlayer();
        prepare(videoPath);
    }

    /**
     * The player is attached to the surface here, after prepare has already begun asynchronously.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }
}
