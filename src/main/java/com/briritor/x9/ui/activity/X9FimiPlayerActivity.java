/*
 * Plays one media item full screen. initData asks for location and storage permissions on Android
 * M and above and reads the MediaInfo passed in the intent. It then hands the video view, the root
 * layout and the item to VideoPlayerPresenter, which is set up and started in that order. Back
 * presses go to the presenter, and the activity closes only when the presenter calls
 * onPlayerClose.
 */
package com.briritor.x9.ui.activity;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.briritor.kernel.permission.PermissionManager;
import com.briritor.player.widget.FimiVideoView;
import com.briritor.x9.R;
import com.briritor.x9.media.MediaInfo;
import com.briritor.x9.media.VideoPlayerPresenter;

public class X9FimiPlayerActivity extends X9BaseActivity implements VideoPlayerPresenter.PlayerCallback {


    private VideoPlayerPresenter videoPresenter;

    @Override
    public void initData() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.requestFind_LocationPermissions();
            PermissionManager.requestCoarseLocationPermissions();
            PermissionManager.requestStoragePermissions();
        }
        // The extra key must match the one used by the code that starts this screen; a missing
        // extra passes null to the presenter.
        MediaInfo mediaInfo = (MediaInfo) getIntent().getSerializableExtra("FmMediaPlayer_FmMediaInfo");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View rootView = findViewById(R.id.media_layout);
        FimiVideoView videoView = (FimiVideoView) findViewById(R.id.fimi_video);
        videoPresenter = new VideoPlayerPresenter(videoView, mediaInfo, this);
        videoPresenter.initView(this, rootView);
        videoPresenter.initPlayer();
        videoPresenter.startPlay(true);
    }


    @Override
    public void doTrans() {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_fimi_player;
    }

    @Override
    public void onBackPressed() {
        // Without a presenter, a back press does nothing.
        if (videoPresenter != null){
            videoPresenter.handleBack();
        }
    }

    @Override
    public void onPlayerClose() {
        finish();
    }
}
