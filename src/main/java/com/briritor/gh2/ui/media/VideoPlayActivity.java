/*
 * Plays the single video whose URL arrives in the "video_url" extra. It uses a CustomVideoView
 * that is created in code and added to the layout container. While the screen is resumed, a
 * Handler loop asks the view to update its progress once a second. The loop is cleared in onStop,
 * the view is released and removed in onDestroy, and a playback error or finish closes the screen.
 */
package com.briritor.gh2.ui.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.briritor.gh2.R;
import com.briritor.gh2.widget.CustomVideoView;
import com.briritor.kernel.utils.LogUtils;

/**
 * 视频播放
 */
public class VideoPlayActivity extends Activity implements CustomVideoView.VideoPlaybackListener {

    private CustomVideoView videoView;
    private RelativeLayout container;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.info("VideoPlayActivity","onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Must run before setupVideoView, which passes videoUrl to the view as its data source.
        readIntent();
        setupVideoView();
    }

    private void readIntent() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("video_url");
    }

    /**
     * 播放视频
     */
    private void setupVideoView() {
        container = (RelativeLayout) findViewById(R.id.activity_video_play);
        videoView = new CustomVideoView(this, container);
        videoView.setDataSource(videoUrl);
        videoView.setListener(this);
        container.addView(videoView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.info("VideoPlayActivity","onResume");
        // Pending messages of type 1 are removed first so that onResume starts only one polling
        // chain.
        progressHandler.removeMessages(1);
        progressHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.info("VideoPlayActivity","onStop");
        // Clears all callbacks and messages, which ends the self-rescheduling loop until the next
        // onResume.
        progressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.info("VideoPlayActivity","onDestory");
        // The player is released before its view is removed from the container.
        videoView.release();
        container.removeView(videoView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the screen, and the key event is still passed to the superclass.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (videoView != null) {
                    videoView.updateProgress();
                }
                // Each message of type 1 schedules the next one 1000 ms later, so the loop runs
                // until its messages are cleared.
                progressHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onPlayError() {
        finish();
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayFinished() {
        finish();
    }
}
