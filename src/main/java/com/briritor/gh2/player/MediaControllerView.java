/*
 * Drives a video overlay's seek bar, time labels, play buttons and title on top of a
 * PlayerControl. One Handler carries two delayed messages: 1 hides the overlay, and 2 refreshes
 * progress. Message 2 reposts itself every second while the user is not dragging the seek bar.
 * showControls arms a three-second hide, and touches, drags and play or pause calls cancel or
 * re-arm these messages. Seek bar progress is a percentage of the duration, and the duration is
 * re-read from the player on each tick.
 */
package com.briritor.gh2.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.player.control.PlayerControl;

public class MediaControllerView {
    private View rootView;

    private View mediaContainer;

    private PlayerControl playerControl;

    /**
     * The time in milliseconds between progress ticks.
     */
    private final int updateInterval = 1000;

    /**
     * Tracks whether mediaContainer is shown; hideControls acts only when this is true.
     */
    private boolean controlsVisible;
    /**
     * While this is true, updateProgress neither reads the player nor reposts itself, so the loop
     * stops during a drag.
     */
    private boolean userSeeking;
    /**
     * When this is false, showControls does nothing, but hideControls still works.
     */
    private boolean controllerEnabled;

    /**
     * Milliseconds, as formatTime reads it. It is cached at construction and refreshed on every
     * progress tick.
     */
    private long duration;
    private SeekBar seekBar;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private ImageView playButton;
    private ImageView miniPlayButton;
    private Context context;

    private TextView titleText;
    private ImageView returnButton;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideControls();
                    break;
                case 2:
                    updateProgress();
                    break;
            }
        }
    };

    public MediaControllerView(Context context, View rootView, PlayerControl playerControl) {
        this.rootView = rootView;
        this.playerControl = playerControl;
        this.mediaContainer = rootView.findViewById(R.id.media_contoller);
        mediaContainer.setVisibility(View.INVISIBLE);
        this.controlsVisible = false;
        this.userSeeking = false;
        this.controllerEnabled = true;
        this.context = context;
        duration = playerControl.getDuration();
        initViews();
        bindListeners();
    }

    private void initViews() {

        seekBar = (SeekBar) mediaContainer.findViewById(R.id.play_sb);

        totalTimeText = (TextView) mediaContainer.findViewById(R.id.total_time_tv);
        currentTimeText = (TextView) mediaContainer.findViewById(R.id.time_current_tv);
        miniPlayButton = (ImageView) mediaContainer.findViewById(R.id.mini_player_btn);
        playButton = (ImageView) rootView.findViewById(R.id.player_btn);

        currentTimeText.setText("" + formatTime(0));
        totalTimeText.setText("" + formatTime(duration));

        titleText = (TextView) mediaContainer.findViewById(R.id.tv_photo_name);
        returnButton = (ImageView) mediaContainer.findViewById(R.id.ibtn_return);
    }

    /**
     * The given duration text is replaced on the next tick if it differs from formatTime of the
     * player's duration.
     */
    public void setTitleAndDuration(String title, String duration) {
        titleText.setText(title);
        totalTimeText.setText(duration);
    }

    private void bindListeners() {
        // 拖动进度条，缩略预览时间
        // 拖动块结束，然后才开始真正的改变进度
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Previews the time under the thumb. For example, progress 25 of a 200000 ms clip
                // shows 00:50. The player itself moves only when the drag ends.
                String prefix = formatTime((long) (duration * progress * 1.0f / 100));
                currentTimeText.setText(prefix);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Reads the latest position before userSeeking blocks updates, and the tick this
                // posts is removed just below.
                updateProgress();

                userSeeking = true;
                uiHandler.removeMessages(2);
                showControls();

                // Cancels the hide that showControls just armed, so the overlay stays up for the
                // whole drag.
                uiHandler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                // Turns the percentage back into milliseconds, narrowed to int for seekTo.
                playerControl.seekTo((int) (duration * seekBar.getProgress() * 1.0f / 100));

                uiHandler.removeMessages(2);
                userSeeking = false;
                // Restarts the progress loop one second after the seek.
                uiHandler.sendEmptyMessageDelayed(2, updateInterval);
                showControls();
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A tap toggles the overlay.
                        if (controlsVisible) {
                            hideControls();
                        } else {
                            showControls();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger re-arms the three-second hide while the overlay is
                        // shown.
                        if (controlsVisible) {
                            showControls();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving a finger postpones hiding until the finger lifts.
                        uiHandler.removeMessages(1);
                        break;
                }
                // Consuming every event keeps the gesture's MOVE and UP events coming to this
                // listener.
                return true;
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        miniPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerControl.close();
            }
        });
    }

    /**
     * 获取进度条显示的时间
     *
     * @return
     */
    private long updateProgress() {
        // Returns 0 while the user is dragging.
        long position = 0;
        if (!userSeeking) {
            position = playerControl.getCurrentPosition();
            duration = playerControl.getDuration();
            // Rewrites the total label only when its formatted text has changed.
            if (!formatTime(duration).equals(totalTimeText.getText().toString())) {
                totalTimeText.setText(formatTime(duration));
            }
            // Skips the division while the duration is not positive. For example, position 30000
            // of 120000 ms gives 25.
            if (seekBar != null && duration > 0) {
                long pos = 100 * position / duration;
                seekBar.setProgress((int) pos);
            }
            String prefix = formatTime(position);
            currentTimeText.setText(prefix);
            uiHandler.sendEmptyMessageDelayed(2, updateInterval);
        }
        return position;
    }

    public void togglePlayPause() {
        // While the player is playing, showPlayState pauses it; otherwise showPauseState starts
        // playback.
        if (playerControl.isPlaying()) {
            showPlayState();
        } else {
            showPauseState();
        }
    }

    public void showPauseState() {
        playButton.setVisibility(View.GONE);
        miniPlayButton.setImageResource(R.drawable.btn_video_progress_pause);
        // Starts playback and restarts the progress loop after one interval.
        playerControl.start();
        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessageDelayed(2, updateInterval);
    }

    public void showPlayState() {
        miniPlayButton.setImageResource(R.drawable.btn_video_progress_play);
        playButton.setVisibility(View.VISIBLE);
        playerControl.pause();
        uiHandler.removeMessages(2);
        // Also cancels a pending hide so the overlay stays up while paused.
        uiHandler.removeMessages(1);
    }

    private String formatTime(long ms) {
        // Truncates to whole seconds and shows hours only from one hour up. For example, 3725000
        // ms gives 01:02:05 and 65000 ms gives 01:05.
        int totalSeconds = (int) (ms / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    public void hideControls() {
        if (controlsVisible) {
            controlsVisible = false;
            uiHandler.removeMessages(1);
            mediaContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void scheduleHide(int time) {
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, time);
    }

    public void showControls() {
        if (controllerEnabled) {
            controlsVisible = true;
            mediaContainer.setVisibility(View.VISIBLE);
            // Each call re-arms the hide, so the overlay disappears three seconds after the last
            // show.
            scheduleHide(3000);
        }
    }

    public void setControllerEnabled(boolean flag) {
        this.controllerEnabled = flag;
        // Enabling shows the overlay at once without arming the hide timer, and disabling leaves
        // it as it is.
        if (flag) {
            controlsVisible = true;
            mediaContainer.setVisibility(View.VISIBLE);
        }
    }

    public void resetPlayer() {
        currentTimeText.setText("" + formatTime(0));
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.btn_video_progress_play);
        seekBar.setProgress(0);
        playButton.setVisibility(View.VISIBLE);
        // Stops the progress loop, so the zeroed bar and label are not overwritten.
        uiHandler.removeMessages(2);
        mediaContainer.setVisibility(View.VISIBLE);
    }

    public void resumeProgress() {
        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessageDelayed(2, 1000);
        showControls();

    }

    public void showStoppedState() {
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.btn_video_progress_play);
        uiHandler.removeMessages(2);
        playButton.setVisibility(View.VISIBLE);
    }
}
