/*
 * Plays one video, taken from the video_url intent extra, in a full-screen VideoPlayer and ties
 * the player to the activity lifecycle. The screen is kept on; onPause pauses, onResume resumes
 * playback only if the player is paused, onDestroy releases the player, and orientation changes go
 * to adjustLayout.
 */
package com.briritor.gh2.ui.media;

import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.briritor.gh2.R;
import com.briritor.gh2.base.BaseGHTwoActivity;
import com.briritor.gh2.widget.VideoPlayer;

public class PreviewActivity extends BaseGHTwoActivity {
    VideoPlayer videoPlayer;
    String videoUrl;

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        videoPlayer.setVisibility(View.VISIBLE);
        // Only the pause state is resumed here, so a player in any other state is left as it is.
        if (videoPlayer.state == VideoPlayer.PlayState.pause)
            videoPlayer.play();
    }

    @Override
    protected void initData() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initWidget() {
    }

    @Override
    public void initView() {
        videoUrl = getIntent().getStringExtra("video_url");
        videoPlayer = (VideoPlayer) findViewById(R.id.media_play_v);
        // The player is set up once with the URL; if the extra is missing, the null URL is passed
        // as it is.
        videoPlayer.init(this, videoUrl);
    }

    @Override
    public void initListener() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_player_layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the new orientation value is passed, and the player lays itself out for it.
        videoPlayer.adjustLayout(newConfig.orientation);
    }
}
