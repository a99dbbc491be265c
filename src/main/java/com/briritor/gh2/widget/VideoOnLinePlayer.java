/*
 * Plays a video from a path or URL with a MediaPlayer drawn on a SurfaceView, with top and bottom
 * control bars, a big play button and a seek bar that also shows buffering. The surface lifecycle
 * drives the player: setVideoPath registers the surface callback, surfaceCreated builds a player
 * and prepares it asynchronously, surfaceChanged attaches the display, and surfaceDestroyed
 * releases it. Play buttons do not start playback themselves; they ask the PlayerListener via
 * onPlayRequest, and play() starts only once prepared. A Timer thread samples the position every
 * 50 ms and posts messages to the Handler, which makes all view changes; the seek bar uses a
 * 0–10000 scale.
 */
package com.briritor.gh2.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.gh2.R;
import com.briritor.gh2.teacher.PlayerListener;
import com.briritor.kernel.utils.NetworkUtils;
import com.briritor.player.FermiPlayerUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义播放器
 *
 */
public class VideoOnLinePlayer extends RelativeLayout implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Network notice layer: while it is visible, touches on the surface are ignored, and its
     * button hides it once a network is available.
     */
    public View netLayout;

    /**
     * Preview image shown behind the video until MSG_SHOW_PLAYING hides it.
     */
    private SimpleDraweeView videoBgView;


    private Button netButton;
    private RelativeLayout topLayout;
    private ImageView backButton;
    private TextView titleView;

    ImageView playButton;
    TextView startTimeView;
    TextView endTimeView;
    SeekBar seekBar;
    RelativeLayout bottomLayout;
    ImageView bottomPlayButton;

    /**
     * Created in surfaceCreated, then released and set to null in stopPlayback, so every use
     * checks for null first.
     */
    MediaPlayer mediaPlayer;
    String videoPath;

    /**
     * Milliseconds per seek-bar unit, set in onPrepared; a 120000 ms video gives 12.0.
     */
    double durationScale = 1;
    /**
     * Length in ms from getDuration, 0 until the player is prepared.
     */
    int duration = 0;

    /**
     * Written by the timer thread, by a finished seek drag and by completion (reset to 0); play()
     * seeks here first when it is above 0, which resumes after a pause.
     */
    int currentPosition;    //当前播放位置
    /**
     * True while the user drags the thumb, so progress ticks don't pull it back to the playing
     * position.
     */
    private boolean seeking = false;

    private PlayerListener.PlayState playStatus =PlayerListener.PlayState.idle;

    WindowManager windowManager;
    int screenHeight;
    /**
     * Used as a double so the 16:9 width calculation in buildVideoLayoutParams keeps its fraction
     * until the final cast.
     */
    double screenHeightDouble;

    private boolean autoPlay = false;
    /**
     * Set in onPrepared and cleared in stopPlayback; play() and seek drags do nothing while it is
     * false.
     */
    private boolean prepared = false;
    // A play request made while the player prepares; onPrepared starts playback for it.
    private boolean playPending = false;
    Timer progressTimer;
    PlaybackProgressTask progressTask;

    /**
     * Message codes for the Handler; timer and player callbacks send these instead of touching
     * views from their own threads.
     */
    private final int MSG_UPDATE_PROGRESS = 0;
    private final int MSG_HIDE_CONTROLS = 1;
    private final int MSG_SHOW_PLAY_BUTTON = 2;
    private final int MSG_SHOW_DURATION = 3;
    private final int MSG_SHOW_PLAYING = 4;
    private final int MSG_SHOW_PAUSED = 5;
    private final int MSG_TOGGLE_CONTROLS=7;

    private PlayerListener loadListener;

    private final int CONTROLS_HIDE_DELAY_MS = 3000;

    /**
     * Last buffering percentage, 0–100, compared with the thumb position to decide whether to
     * report loading.
     */
    private int bufferPercent;

    /**
     * The no-argument Handler uses the Looper of the thread that constructs the view, so all cases
     * below run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Configuration orientation: 1 is portrait and 2 is landscape; landscape gets the
            // larger icons.
            int futFirst = getCurScreenDirec();
            switch (msg.what) {
                //更新播放进度
                case MSG_UPDATE_PROGRESS:
                    if (seeking) {
                        break;
                    }
                    // Maps ms to the 0–10000 scale against duration minus 50 ms, so the bar is
                    // full just before the end: duration 100050 and position 50000 give a divisor
                    // of 10000 and progress 5000.
                    long progress = Math.round(currentPosition / ((duration - 50) / 10000.0));
                    seekBar.setProgress((int) progress);
                    startTimeView.setText(FermiPlayerUtils.getTimelineString(currentPosition, "HH:mm:ss"));
                    break;
                case MSG_HIDE_CONTROLS:
                    bottomLayout.setVisibility(GONE);
                    topLayout.setVisibility(GONE);
                    break;
                // Sent on completion, so the play button returns for a replay.
                case MSG_SHOW_PLAY_BUTTON:
                    if (futFirst == 2) {
                        bottomPlayButton.setImageResource(R.drawable.btn_video_progress_play);
                        playButton.setImageResource(R.drawable.media_big_play_btn_selector);
                    } else {
                        bottomPlayButton.setImageResource(R.drawable.btn_video_progress_play_small);
                        playButton.setImageResource(R.drawable.media_samll_play_btn_selector);
                    }
                    playButton.setVisibility(View.VISIBLE);
                    break;
                // Sent from onPrepared once the duration is known, which also makes the surface
                // visible.
                case MSG_SHOW_DURATION:
                    endTimeView.setText(FermiPlayerUtils.getTimelineString(duration, "HH:mm:ss"));
                    surfaceView.setVisibility(View.VISIBLE);
                    break;
                // Hides the big play button and the preview so the video is seen, and switches the
                // bottom icon to pause.
                case MSG_SHOW_PLAYING:
                    surfaceView.setBackground(null);
                    playButton.setVisibility(GONE);
                    videoBgView.setVisibility(GONE);
                    if (futFirst == 2) {
                        bottomPlayButton.setImageResource(R.drawable.btn_video_progress_pause);
                    } else {
                        bottomPlayButton.setImageResource(R.drawable.btn_video_progress_pause_small);
                    }
                    surfaceView.setBackground(null);
                    break;
                case MSG_SHOW_PAUSED:
                    playButton.setVisibility(VISIBLE);
                    // Portrait gets the small icons; any other orientation value falls to the
                    // large ones.
                    if (futFirst == 1) {
                        bottomPlayButton.setImageResource(R.drawable.btn_video_progress_play_small);
                        playButton.setImageResource(R.drawable.media_samll_play_btn_selector);
                    } else {
                        playButton.setImageResource(R.drawable.media_big_play_btn_selector);
                        bottomPlayButton.setImageResource(R.drawable.media_bottom_play_btn_selector);
                    }
                    break;
                // Each bar flips on its own, so if only one was visible the two swap rather than
                // both showing.
                case MSG_TOGGLE_CONTROLS:
                    if (bottomLayout.getVisibility()!=VISIBLE){
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else {
                        bottomLayout.setVisibility(GONE);
                    }
                    if (topLayout.getVisibility()!=VISIBLE){
                        topLayout.setVisibility(View.VISIBLE);
                    }else {
                        topLayout.setVisibility(GONE);
                    }
                    break;
            }
        }
    };


    Context context;

    public VideoOnLinePlayer(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public VideoOnLinePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }


    public PlayerListener.PlayState getPlayStatus() {
        return playStatus;
    }

    /**
     * Registers this view as the surface callback, so the player is made only when the surface
     * exists; refreshLayout reads the video's rotation from the path right away.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceHolder = surfaceView.getHolder();
        surfaceView.setLayoutParams(params);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        refreshLayout();
    }

    /**
     * autoPlay is set before setVideoPath because onPrepared reads it once preparation finishes.
     */
    public void setVideoPathAutoPlay(String path, boolean auto) {
        autoPlay = auto;
        setVideoPath(path);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void initView(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenHeightDouble = windowManager.getDefaultDisplay().getHeight();
        View view = LinearLayout.inflate(context, R.layout.play_video_layout, null);
        videoBgView = (SimpleDraweeView) view.findViewById(R.id.video_bg_sdv);

        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        backButton = (ImageView) view.findViewById(R.id.back_iv);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadListener != null) {
                    loadListener.onExit();
                }
            }
        });

        titleView = (TextView) view.findViewById(R.id.titleTv);

        surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
        // Touch down toggles the bars and touch up schedules hiding them after 3 s; returning true
        // consumes the event so the up event arrives at all.
        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (netLayout.getVisibility()!=View.VISIBLE){
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            handler.sendEmptyMessage(MSG_TOGGLE_CONTROLS);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Drops any earlier hide so only the latest touch sets the 3 s
                            // countdown.
                            if (handler.hasMessages(MSG_HIDE_CONTROLS)) {
                                handler.removeMessages(MSG_HIDE_CONTROLS);
                            }
                            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY_MS);
                            break;
                    }
                }
               return true;
            }
        });

        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        bottomPlayButton = (ImageView) view.findViewById(R.id.bottom_play_btn);
        bottomPlayButton.setImageResource(R.drawable.btn_video_progress_play_small);
        bottomPlayButton.setOnClickListener(this);

        startTimeView = (TextView) view.findViewById(R.id.start_time);

        seekBar = (SeekBar) view.findViewById(R.id.seekbar_media);
        seekBar.setProgress(0);
        seekBar.setMax(10000);
        seekBar.setOnSeekBarChangeListener(this);

        endTimeView = (TextView) view.findViewById(R.id.end_time);

        playButton = (ImageView) view.findViewById(R.id.play_btn);
        playButton.setImageResource(R.drawable.media_samll_play_btn_selector);
        playButton.setOnClickListener(this);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        view.setLayoutParams(params);
        addView(view);


        netLayout = findViewById(R.id.net_layout);
        netButton = (Button) findViewById(R.id.net_btn);
        netButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes only with a network present; the top bar is shown briefly either way.
                if (NetworkUtils.isNetworkAvailable(context)){
                    netLayout.setVisibility(View.GONE);
                    togglePlayPause();
                }
                showControlsTemporarily();
            }
        });


    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored after an error until surfaceCreated resets the state to idle.
        if (playStatus == PlayerListener.PlayState.error) {
            return;
        }
        switch (view.getId()) {
            case R.id.bottom_play_btn:
            case R.id.play_btn:
                togglePlayPause();
                break;
        }
    }

    /**
     * Playing pauses and tells the listener not to auto-resume; idle or paused asks the listener
     * to play via onPlayRequest; other states, such as error, do nothing.
     */
    private void togglePlayPause() {
        if (PlayerListener.PlayState.playing == playStatus) {
            pause();
            if (loadListener != null) {
                loadListener.setAutoResume(false);
            }
        } else if (playStatus == PlayerListener.PlayState.idle || playStatus == PlayerListener.PlayState.pause) {
            if (loadListener != null) {
                loadListener.onPlayRequest();
            }
        }
    }


    /**
     * Resizes the surface and preview to the video's orientation and schedules the bars to hide
     * after 3 s.
     */
    public void refreshLayout() {
        FrameLayout.LayoutParams params = buildVideoLayoutParams();
        surfaceView.setLayoutParams(params);
        videoBgView.setLayoutParams(params);
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY_MS);
    }

    /**
     * Rotation 0 gives a 16:9 box as tall as the screen, e.g. height 1080 gives width 1920; any
     * other rotation fills the width and sets height to 16/9 of it, e.g. width 1080 gives 1920.
     * Also syncs the play icons with the player.
     */
    private FrameLayout.LayoutParams buildVideoLayoutParams() {
        FrameLayout.LayoutParams params;
        // 9f makes this a float division, about 1.778, not the integer 1.
        double radio = 16 / 9f;
        int rotation = readVideoRotation(videoPath);
        if (rotation == 0) {
            params = new FrameLayout.LayoutParams((int) (radio * screenHeightDouble), ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            double screenWidth = windowManager.getDefaultDisplay().getWidth();
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (radio * screenWidth));
        }
        params.gravity = Gravity.CENTER;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                bottomPlayButton.setImageResource(R.drawable.media_bottom_pause_btn_selector);
            } else {
                bottomPlayButton.setImageResource(R.drawable.media_bottom_play_btn_selector);
                playButton.setImageResource(R.drawable.media_big_play_btn_selector);
            }
        }
        return params;
    }

    /**
     * Reads the rotation tag synchronously, which for a URL means a fetch; any failure, including
     * a missing tag that makes parseInt throw NumberFormatException, leaves 0, and the retriever
     * is released in every case.
     */
    private int readVideoRotation(String videoPath) {
        int rotation = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);
            rotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rotation;
    }

    /**
     * No effect until surfaceCreated has made a player; a call while preparing starts playback
     * once prepared. A saved position is restored before starting; completion resets it to 0 so a
     * replay begins at the start.
     */
    public void play() {
        // A call while preparing is remembered so onPrepared can act on it; with no player at all
        // the call is simply dropped.
        playPending = mediaPlayer != null && !prepared;
        if (mediaPlayer != null && prepared) {

            // The timer is started only when absent; seekTo below also ends in onSeekComplete,
            // which restarts it.
            if (progressTimer == null) {
                startProgressTimer();
            }
            if (currentPosition > 0) {
                mediaPlayer.seekTo(currentPosition);
            }
            mediaPlayer.start();
            handler.sendEmptyMessage(MSG_SHOW_PLAYING);
            playStatus = PlayerListener.PlayState.playing;
            if (loadListener != null) {
                loadListener.setAutoResume(true);
            }
        }
    }

    /**
     * Clears a pending play request and marks the state paused even if the player was not running;
     * cancelling the timer keeps currentPosition at the last sample for play() to return to.
     */
    public void pause() {
        playPending = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.sendEmptyMessage(MSG_SHOW_PAUSED);
            }
            playStatus = PlayerListener.PlayState.pause;
            cancelProgressTimer();
        }
    }


    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean fromUser) {
        if (fromUser) {
            startTimeView.setText(FermiPlayerUtils.getTimelineString((int) (duration * (arg1 / 10000f)), "HH:mm:ss"));
            handler.removeMessages(MSG_HIDE_CONTROLS);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY_MS);
        }
        // At 99 % or more buffered, loading is always reported off.
        if (bufferPercent >= 99) {
            if (loadListener != null) {
                loadListener.onLoadingChanged(false);
                if (playStatus == PlayerListener.PlayState.pause) {
                    playButton.setVisibility(VISIBLE);
                }
            }
        } else {
            // progress/100 is the thumb in percent; loading is reported when it is within 5 points
            // of the buffered mark, e.g. buffer 40 and progress 3600 give 36 >= 35, so loading.
            if (arg0.getProgress() / 100 >= bufferPercent - 5) {
                if (loadListener != null) {
                    loadListener.onLoadingChanged(true);
                    playButton.setVisibility(GONE);
                }
            } else {
                if (loadListener != null) {
                    loadListener.onLoadingChanged(false);
                    if (playStatus == PlayerListener.PlayState.pause) {
                        playButton.setVisibility(VISIBLE);
                    }
                }
            }

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Before preparation the drag is not applied here, but the bar keeps its progress and
        // onPrepared seeks to it; the timer is stopped until onSeekComplete so a stale position
        // isn't posted during the seek.
        if (seeking && prepared) {
            currentPosition = (int) (duration * (seekBar.getProgress() / 10000f));
            if (mediaPlayer != null) {
                cancelProgressTimer();
                mediaPlayer.seekTo(currentPosition);
            }
        }
        seeking = false;
    }

    /**
     * With a null or empty path nothing is set up and the player stays unprepared; otherwise the
     * preview is first filled with a thumbnail taken from the path.
     */
    private void prepareMediaPlayer() {
        try {
            if (videoPath != null && !"".equals(videoPath)) {
                setPreviewBitmap(null);
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        bufferPercent = percent;
                        Log.i("vop", "percent : " + percent + " progress : " + seekBar.getProgress() / 100);
                        // Scales 0–100 percent onto the 0–10000 bar, e.g. 40 becomes 4000.
                        seekBar.setSecondaryProgress(percent * 10000 / 100);

                    }
                });
                playButton.setVisibility(GONE);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Stores the duration and acts on autoPlay or a pending request through
                    // togglePlayPause, which in the idle state asks the listener to play rather
                    // than starting here.
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        duration = mediaPlayer.getDuration();
                        durationScale = duration / 10000.0;
                        handler.sendEmptyMessage(MSG_SHOW_DURATION);
                        if (autoPlay || playPending) {
                            togglePlayPause();
                        }

                        if (loadListener != null) {
                            // Applies any position dragged on the bar before preparation; with
                            // progress 0 this seeks to the start.
                            int seekTime = (int) (duration * (seekBar.getProgress() / 10000f));
                            mediaPlayer.seekTo(seekTime);
                        }
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // Position goes back to 0 and the state to idle, so the next toggle asks for
                    // playback again from the start.
                    public void onCompletion(MediaPlayer mp) {
                        currentPosition = 0;
                        handler.sendEmptyMessage(MSG_SHOW_PLAY_BUTTON);
                        cancelProgressTimer();
                        playStatus = PlayerListener.PlayState.idle;
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Releases the player and marks the error state, which makes onClick
                        // ignore the buttons.
                        stopPlayback();
                        playStatus = PlayerListener.PlayState.error;
                        return false;
                    }
                });
                // Each finished seek restarts the progress timer, after the cancels in play paths
                // and seek drags.
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        startProgressTimer();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelled Timer cannot be reused, so both are replaced; the first tick comes after 1 s,
     * then every 50 ms.
     */
    void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        progressTask = new PlaybackProgressTask();
        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 1000, 50);
    }

    /**
     * Locks on this, the same monitor PlaybackProgressTask uses, so the task never reads a
     * released player; stop can throw IllegalStateException on a player that never started and is
     * caught so release still runs.
     */
    public void stopPlayback() {
        cancelProgressTimer();
        synchronized (this) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // Cleared so a later play() waits for a fresh preparation.
        prepared = false;
        playPending = false;
        handler.sendEmptyMessage(MSG_SHOW_PAUSED);

    }

    private void cancelProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    int getCurScreenDirec() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * A non-null bitmap is used as is; with null, a thumbnail is made from videoPath when it is
     * non-empty, since "".endsWith(x) is true only for an empty x.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        if (videoBgView != null && bitmap != null) {
            videoBgView.setBackground(new BitmapDrawable(bitmap));
        } else if (videoPath != null && !"".endsWith(videoPath)) {
            videoBgView.setBackground(new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND)));
        }
    }

    public SimpleDraweeView getVideoBg() {
        return videoBgView;
    }

    /**
     * Only leftTitle is shown; null keeps the current text.
     */
    public void setTitle(String leftTitle, String rightTitle) {
        if (leftTitle != null) {
            titleView.setText(leftTitle);
        }
    }


    public void setLoadListener(PlayerListener loadListener) {
        this.loadListener = loadListener;
    }


    /**
     * Shows only the top bar and schedules both bars to hide after 3 s.
     */
    private void showControlsTemporarily() {
        if (topLayout.getVisibility() != VISIBLE) {
            topLayout.setVisibility(VISIBLE);
        }
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY_MS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer = new MediaPlayer();
        playStatus = PlayerListener.PlayState.idle;
        prepareMediaPlayer();
        Log.i("vop", "-----------surfaceCreated---------------");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }

        Log.i("vop", "-----------surfaceChanged---------------");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPlayback();
        Log.i("vop", "-----------surfaceDestroyed---------------");
    }

    /**
     * Runs on the Timer's thread and reads the player only while holding the view's lock, then
     * hands the sampled position to the Handler for drawing.
     */
    class PlaybackProgressTask extends TimerTask {
        @Override
        public void run() {
            synchronized (VideoOnLinePlayer.this) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                }
            }
        }
    }

}
