/*
 * Shows a full-screen video player for a MediaInfo passed in the launching intent. On Android M
 * and later it first requests location and storage permissions, then builds a PlayerController
 * around the layout's FimiVideoView and calls attach, prepare and play in that order. The
 * controller reports back through EventListener: onExit finishes the activity, and the back key
 * goes to the controller instead of closing the activity.
 */
package com.briritor.gh2.ui.media;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.briritor.gh2.R;
import com.briritor.gh2.base.HostFragmentActivity;
import com.briritor.gh2.player.MediaInfo;
import com.briritor.gh2.player.PlayerController;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.player.widget.FimiVideoView;

public class Gh2FimiPlayerActivity extends HostFragmentActivity implements PlayerController.EventListener {

    private PlayerController controller;

    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.requestFind_LocationPermissions();
            PermissionManager.requestCoarseLocationPermissions();
            PermissionManager.requestStoragePermissions();
        }
        // The extra key must match the one the launching code used; if the extra is absent, info
        // is null and is passed to the controller as it is.
        MediaInfo info = (MediaInfo) getIntent().getSerializableExtra("FmMediaPlayer_FmMediaInfo");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = findViewById(R.id.media_layout);
        FimiVideoView fimiVideoView = (FimiVideoView) findViewById(R.id.fimi_video);
        // The activity is both the host and the event listener, so the controller can call onExit
        // on it.
        controller = new PlayerController(fimiVideoView, info, this);
        controller.attach(this, view);
        controller.prepare();
        controller.play(true);
    }


    @Override
    public void initWidget() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gh2_fimi_player;
    }

    @Override
    public void onExit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish on back is skipped; closing is left to the
        // controller, which can reach onExit, and if the controller was never built, back does
        // nothing.
        if (controller!=null)
            controller.handleBack();
    }

}
