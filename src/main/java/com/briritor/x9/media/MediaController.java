/*
 * Drives a video player's on-screen controls through the PlaybackControl interface: buttons toggle
 * play and pause, the seek bar seeks, and touches on the root view show or hide the control panel.
 * A Handler carries two message kinds: what 1 hides the panel, and what 2 refreshes the time
 * labels and seek bar, then reposts itself every second while the user is not dragging.
 * showControls schedules an auto-hide after 3000 ms, and only does so when autoHide is true. The
 * seek bar works in percent (0 to 100) of duration and is converted to and from milliseconds.
 */
package com.briritor.x9.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.x9.R;
import com.briritor.x9.media.player.PlaybackControl;

/**
 * 多媒体控制器。
 */
public class MediaController {

    private View rootView;
    private View controlsView;
    private TextView photoNameView;
    private TextView currentTimeView;
    private TextView totalTimeView;

    private SeekBar seekBar;

    private ImageView playButton;
    private ImageView miniPlayButton;
    private ImageView returnButton;
    /**
     * True while the user drags the seek bar; updateProgress then skips polling and rescheduling,
     * so the bar is not overwritten mid-drag.
     */
    private boolean tracking;

    /**
     * Media length in milliseconds, refreshed from the controller on each progress update and used
     * to map seek bar percent to time.
     */
    private long duration;

    private final int progressIntervalMs = 1000;

    /**
     * 播放器控制接口对象。
     */
    private PlaybackControl controller;

    /**
     * When false, showControls does nothing, so the panel is neither shown nor given a hide timer.
     */
    private boolean autoHide;
    private boolean controlsVisible;

    private Context context;
    /**
     * No-arg Handler, bound to the looper of the thread that constructs this object. Message 1
     * hides the panel. Message 2 runs updateProgress, which posts message 2 again, forming the
     * one-second refresh loop.
     */
    private Handler messageHandler = new Handler() {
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

    /**
     * rootView must contain the media_contoller panel and player_btn. The panel starts invisible,
     * and duration is read before initViews so the total-time label can be filled.
     */
    public MediaController(Context context, View rootView, PlaybackControl controller) {
        this.rootView = rootView;
        this.controller = controller;
        controlsView = rootView.findViewById(R.id.media_contoller);
        controlsView.setVisibility(View.INVISIBLE);

        controlsVisible = false;
        tracking = false;
        autoHide = true;
        this.context = context;
        duration = controller.getDuration();

        // initViews must run before initListeners, which attaches listeners to the views it looks
        // up.
        initViews();
        initListeners();
    }

    /**
     * 初始化页面元素。
     */
    private void initViews() {
        seekBar = (SeekBar) controlsView.findViewById(R.id.play_sb);
        totalTimeView = (TextView) controlsView.findViewById(R.id.total_time_tv);
        currentTimeView = (TextView) controlsView.findViewById(R.id.time_current_tv);

        miniPlayButton = (ImageView) controlsView.findViewById(R.id.mini_player_btn);
        // Looked up from rootView rather than from the control panel.
        playButton = (ImageView) rootView.findViewById(R.id.player_btn);

        currentTimeView.setText("" + formatTime(0));
        totalTimeView.setText("" + formatTime(duration));
        photoNameView = (TextView) controlsView.findViewById(R.id.tv_photo_name);
        returnButton = (ImageView)controlsView.findViewById(R.id.ibtn_return);

    }

    /**
     * Sets the photo name label to dateStr and the total-time label to name. The next
     * updateProgress replaces that label again whenever its text differs from the formatted
     * duration.
     */
    public void setTitles(String dateStr, String name)
    {
        photoNameView.setText(dateStr);
        totalTimeView.setText(name);
    }

    /**
     * 初始化页面元素事件监听器。
     */
    private void initListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps percent to milliseconds: a duration of 120000 and progress 25 give 30000,
                // shown as 00:30. This runs for both user drags and programmatic setProgress
                // calls.
                String progressStr = formatTime((long) (duration * progress * 1.0f / 100));
                currentTimeView.setText(progressStr);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Runs before tracking is set, so the bar syncs to the current position once. The
                // message 2 it posts is cancelled by the next line. Removing message 1 after
                // showControls cancels the 3000 ms auto-hide, which keeps the panel up during the
                // drag.
                updateProgress();
                tracking = true;
                messageHandler.removeMessages(2);
                showControls();
                messageHandler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                // Seeks to the chosen percent of duration in ms, then restarts the one-second
                // refresh loop and shows the panel, which reschedules the auto-hide.
                controller.seekTo((int) (duration * seekBar.getProgress() * 1.0f / 100));

                messageHandler.removeMessages(2);
                tracking = false;
                messageHandler.sendEmptyMessageDelayed(2, progressIntervalMs);
                showControls();

            }
        });

        // 根据触摸事件，标记控制面板的显示与否。
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN toggles the panel. ACTION_UP on a visible panel shows it again to
                // restart the 3000 ms hide timer. ACTION_MOVE cancels the pending hide. Returning
                // true consumes each event, so the rest of the gesture keeps arriving here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (controlsVisible) {
                            hideControls();
                        } else {
                            showControls();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (controlsVisible) {
                            showControls();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        messageHandler.removeMessages(1);
                        break;
                }
                return true;
            }
        });

        // 关联播放或暂停按钮的事件。
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        miniPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only calls controller.stop(); no button, label or seek bar is updated here.
                controller.stop();
            }
        });
    }

    /**
     * 根据播放器进度更新控制面板。
     */
    private long updateProgress() {
        // Returns 0 while tracking. Otherwise it polls position and duration, rewrites the total
        // label only when its text differs, and sets the bar to 100*position/duration; for
        // example, 45000 of 180000 ms gives 25. A duration of 0 or less skips the bar, so there is
        // no division by zero. Each call posts message 2 again, keeping the loop alive.
        long position = 0;
        if (!tracking) {
            position = controller.getCurrentPosition();
            duration = controller.getDuration();
            if (!formatTime(duration).equals(totalTimeView.getText().toString())) {
                totalTimeView.setText(""+formatTime(duration));
            }
            if (seekBar != null && duration > 0) {
                long pos = 100 * position / duration;
                seekBar.setProgress((int) pos);
            }

            String positionStr = formatTime(position);

            currentTimeView.setText(positionStr);
            messageHandler.sendEmptyMessageDelayed(2, progressIntervalMs);
        }

        return position;
    }

    /**
     * 根据当前播放器的状态进行切换。
     */
    public void togglePlayback() {
        // Chooses based on the controller's live state, not on a local flag.
        if (controller.isPlaying()) {
            onPause();
        } else {
            onPlay();
        }
    }

    /**
     * 启动视频播放。
     */
    public void onPlay() {

        // Hides the big play button and shows the stop image on the mini button. Clearing message
        // 2 before posting it leaves a single pending refresh.
        playButton.setVisibility(View.GONE);
        miniPlayButton.setImageResource(R.drawable.album_btn_media_stop_selector);
        controller.start();
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessageDelayed(2, progressIntervalMs);
    }

    /**
     * 暂停视频播放。
     */
    public void onPause() {
        miniPlayButton.setImageResource(R.drawable.album_btn_media_play_selector);
        playButton.setVisibility(View.VISIBLE);
        controller.pause();
        // Stops the refresh loop and cancels the pending auto-hide, so a visible panel stays up
        // while paused.
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(1);
    }


    /**
     * 时长毫秒值转换为默认格式。
     *
     * @param milliseconds 时长毫秒
     * @return 格式化后的时长毫秒
     */
    private String formatTime(long milliseconds) {
        // Truncates to whole seconds; the hour field appears only from 3600 s. For example,
        // 3725000 ms gives 01:02:05 and 65000 ms gives 01:05.
        int seconds = (int) (milliseconds / 1000);
        int secondsDisplay = seconds % 60;
        int minutesDisplay = (seconds / 60) % 60;
        int hoursDisplay = seconds / 3600;

        return hoursDisplay > 0 ? String.format("%02d:%02d:%02d", hoursDisplay, minutesDisplay, secondsDisplay) : String.format("%02d:%02d", minutesDisplay, secondsDisplay);
    }

    /**
     * 隐藏控制面板。
     */
    public void hideControls() {
        // Guarded by controlsVisible, so a second call does nothing; it also clears any pending
        // hide message.
        if (controlsVisible) {
            controlsVisible = false;
            messageHandler.removeMessages(1);
            controlsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 延迟后隐藏控制面板。
     *
     * @param delay 延迟时间（毫秒）
     */
    public void scheduleHide(int delay) {
        // Removing first leaves only one pending hide, so each call restarts the countdown.
        messageHandler.removeMessages(1);
        messageHandler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * 显示控制面板。
     */
    public void showControls() {
        // Each call restarts the 3000 ms hide timer, which is why the touch and seek handlers call
        // it to keep the panel up longer.
        if (autoHide) {
            controlsVisible = true;
            controlsView.setVisibility(View.VISIBLE);
            scheduleHide(3000);
        }
    }
    /**
     * 设置自动隐藏。
     *
     * @param autoHide 是否自动隐藏
     */
    public void setAutoHide(boolean autoHide) {
        // Enabling shows the panel but, unlike showControls, schedules no hide. Disabling leaves
        // the current visibility and any pending hide message as they are.
        this.autoHide = autoHide;
        if (autoHide) {
            controlsVisible = true;
            controlsView.setVisibility(View.VISIBLE);
        }
    }

    public void resetPlayer() {

        // Returns the UI to its not-started look: time 00:00, play images, bar at 0 and the
        // refresh loop stopped. The panel is made visible without touching controlsVisible or
        // scheduling a hide.
        currentTimeView.setText(""+formatTime(0));
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.album_btn_media_play_selector);
        seekBar.setProgress(0);
        playButton.setVisibility(View.VISIBLE);
        messageHandler.removeMessages(2);
        controlsView.setVisibility(View.VISIBLE);
    }

    public void onResume()
    {
        // Restarts the one-second refresh loop and shows the panel, which starts the auto-hide
        // countdown.
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessageDelayed(2, progressIntervalMs);
        showControls();
    }

    public void onStop()
    {
        // Restores the play images, stops the refresh loop and shows the big button. It does not
        // call controller.stop() or reset the bar or time label.
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.album_btn_media_play_selector);
        messageHandler.removeMessages(2);
        playButton.setVisibility(View.VISIBLE);
    }

}
