/*
 * Plays one online video full screen and allows playback over mobile data only after the user
 * confirms a dialog. Network state comes from three places: one-off checks in initView and
 * onResume, a default-network callback registered in onResume and removed in onPause (Android N
 * and later), and EventBus events from TeacherReceiver. Each source updates networkAvailable and
 * networkType, then restarts, resumes or pauses the player according to its PlayState. The player
 * reports back through PlayerListener, and loading changes drive a Handler that shows a progress
 * view at once and a network layout after 10 seconds. initView must have run before onResume,
 * which uses the player and progress views.
 */
package com.briritor.gh2.teacher;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.base.BaseGHTwoActivity;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.widget.VideoOnLinePlayer;
import com.briritor.kernel.utils.NetworkUtils;
import com.briritor.receiver.NetworkStateReceiver;
import com.briritor.widget.DialogManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherPlayActivity extends BaseGHTwoActivity implements PlayerListener {
    VideoOnLinePlayer videoPlayer;
    String videoUrl;
    String videoTitle;
    DialogManager dialogManager;
    //是否允许使用流量
    private boolean allowMobileData;
    /**
     * Last network kind seen. The callback and netNotWork write it on the main thread, and
     * onResume and onPlayRequest read it. It stays none until one of them reports a network.
     */
    private NetworkType networkType = NetworkType.none;
    ConnectivityManager connectivityManager;
    private View progressLayout;

    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // onAvailable runs on a ConnectivityManager thread, so the network kind is read here
            // and only the state changes and player calls are posted to the UI thread.
            boolean isMobile = NetworkUtils.isMobileNetwork(TeacherPlayActivity.this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    networkAvailable = true;
                    if (isMobile) {
                        networkType = NetworkType.mobile;
                        // On mobile without permission, a playing video is paused and the dialog
                        // asks. With permission, an idle or failed player reloads the URL and a
                        // paused one resumes.
                        if (!allowMobileData) {
                            if (PlayState.playing == videoPlayer.getPlayStatus())
                                videoPlayer.pause();
                            showMobileDataDialog(true);
                        } else {
                            if (videoPlayer.getPlayStatus() == PlayState.idle || videoPlayer.getPlayStatus() == PlayState.error)
                                videoPlayer.setVideoPathAutoPlay(videoUrl,true);
                            else if (videoPlayer.getPlayStatus() == PlayState.pause)
                                videoPlayer.play();
                        }

                    } else {
                        networkType = NetworkType.wifi;
                        // Wi-Fi needs no permission, so the network layout is hidden and playback
                        // restarts or resumes the same way as on permitted mobile data.
                        handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
                        if (videoPlayer.getPlayStatus() == PlayState.idle || videoPlayer.getPlayStatus() == PlayState.error)
                            videoPlayer.setVideoPathAutoPlay(videoUrl,true);
                        else if (videoPlayer.getPlayStatus() == PlayState.pause)
                            videoPlayer.play();
                    }

                }
            });
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    networkAvailable = false;
                    // Set inside the posted runnable, so it takes effect in order with queued UI work.
                    networkType=NetworkType.none;
                }
            });

        }
    };

    /**
     * True while some network is connected; set by the callback, netNotWork and the synchronous
     * check in onResume, and read by onPlayRequest and by netNotWork's change test.
     */
    private boolean networkAvailable = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onResume() {
        super.onResume();
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.setTitle(videoTitle, null);
        // The service is fetched on each resume so registerNetworkCallback and onPause have a
        // manager to use; registering makes the system deliver onAvailable for the current default
        // network, if there is one.
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        registerNetworkCallback();
        // Synchronous check, because the callback arrives later; when offline only the progress
        // view is shown, since no onAvailable comes until a network appears.
        networkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (!networkAvailable) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            // networkType still holds its value from before the pause here. playOnResume, set by
            // the player through setAutoResume, decides whether confirming also starts playback.
            if(networkType==NetworkType.mobile&&!allowMobileData){
                showMobileDataDialog(playOnResume);
            }
        }
        hideSystemUi();
    }
    /**
     * Below Android N no callback is registered, so network changes reach this screen only through
     * netNotWork.
     */
    private void registerNetworkCallback() {
        if (connectivityManager == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
    }
    /**
     * SHOW reveals the player's network layout and hides progress; HIDE hides that layout and
     * cancels a pending SHOW; CHECK shows progress unless the layout is up; HIDE_PROGRESS hides
     * progress.
     */
    private final int MSG_SHOW_CONTROLS = 1, MSG_HIDE_CONTROLS = 2, MSG_CHECK_CONTROLS = 3, MSG_HIDE_PROGRESS = 4;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so every case may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_CONTROLS:
                    videoPlayer.netLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    break;
                case MSG_HIDE_CONTROLS:
                    // Removing the delayed SHOW means a load that ends within 10 seconds never
                    // reveals the network layout.
                    handler.removeMessages(MSG_SHOW_CONTROLS);
                    videoPlayer.netLayout.setVisibility(View.GONE);
                    break;
                case MSG_CHECK_CONTROLS:
                    if (videoPlayer.netLayout.getVisibility() == View.GONE)
                        progressLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_PROGRESS:
                    progressLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        // Keeps the screen on and hides the status bar for the whole playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initWidget() {

    }

    @Override
    public void initView() {
        // Both extras come from the launching intent and are null if absent; the URL is handed to
        // the player unchecked on every reload.
        videoUrl = getIntent().getStringExtra("video_url");
        videoTitle = getIntent().getStringExtra("video_title");
        videoPlayer = findViewById(R.id.media_play_v);
        progressLayout=findViewById(R.id.progress_layout);
        // First start: off mobile data the video loads and plays at once; on mobile data the
        // dialog decides, with autoplay on confirm.
        if (!NetworkUtils.isMobileNetwork(this))
            videoPlayer.setVideoPathAutoPlay(videoUrl,true);
        else
            showMobileDataDialog(true);
        // Registers this activity for the player's loading, play request, exit and auto-resume
        // callbacks.
        videoPlayer.setLoadListener(this);


    }

    @Override
    public void initListener() {
        // Subscribes netNotWork to TeacherReceiver's events; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }
    /**
     * Passed as autoPlay to the dialog shown in onResume; false until the player calls
     * setAutoResume.
     */
    boolean playOnResume=false;
    @Override
    protected int getLayoutId() {
        return R.layout.teacher_player_layout;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any delayed SHOW so the handler does not touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        videoPlayer.stopPlayback();
        allowMobileData = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles events posted by TeacherReceiver and ignores other keys. networkType follows every
     * Mobile or Wifi event, but the player is touched only when availability flips. A move from
     * Wi-Fi to mobile while connected therefore changes networkType without pausing or asking.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netNotWork(KeyValuePair<NetworkStateReceiver.NetworkState> event) {
        if (AppConfig.noMobileNetKey.equals(event.getKey())) {
            boolean hasNetwork=false;
            NetworkStateReceiver.NetworkState networkState = event.getValue();
            if(networkState== NetworkStateReceiver.NetworkState.None) {
                hasNetwork=false;
            }else if(networkState== NetworkStateReceiver.NetworkState.Mobile ||networkState== NetworkStateReceiver.NetworkState.Wifi){
                hasNetwork=true;
                if(networkState== NetworkStateReceiver.NetworkState.Mobile)
                    networkType=NetworkType.mobile;
                else if(networkState== NetworkStateReceiver.NetworkState.Wifi)
                    networkType=NetworkType.wifi;
            }
            // Example: going from offline to Mobile with a paused player and no permission gives
            // hasNetwork true and networkAvailable false, so this branch runs and shows the
            // dialog; a second Mobile event finds them equal and does nothing.
            if(networkAvailable!=hasNetwork){
                networkAvailable=hasNetwork;
                if(!hasNetwork){
                    networkType=NetworkType.none;
                }else{
                    // A failed load is retried directly on Wi-Fi but goes through the dialog on
                    // mobile, even when permission was already given.
                    if (videoPlayer.getPlayStatus() == PlayState.error) {
                        if(networkType==NetworkType.mobile)
                            showMobileDataDialog(true);
                        else
                            videoPlayer.setVideoPathAutoPlay(videoUrl,true);
                    }
                    else if (videoPlayer.getPlayStatus() == PlayState.pause || videoPlayer.getPlayStatus() == PlayState.idle) {
                        if (networkType==NetworkType.mobile) {
                            if(allowMobileData)
                                videoPlayer.play();
                            else{
                                if (PlayState.playing == videoPlayer.getPlayStatus())
                                    videoPlayer.pause();
                                showMobileDataDialog(true);
                            }
                        }
                        else {
                            videoPlayer.play();
                        }
                    }
                }

                // Any availability change hides the network layout and cancels a pending SHOW.
                handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
            }

        }

    }

    /**
     * Example: loading starts at 0 s, so CHECK shows the progress view and SHOW is queued for 10
     * s. If loading ends at 4 s, HIDE cancels it; otherwise at 10 s the network layout replaces
     * the progress view. hasMessages keeps repeated starts from queuing more than one SHOW.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (!isLoading) {
            handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        } else {
            handler.sendEmptyMessage(MSG_CHECK_CONTROLS);
            if (!handler.hasMessages(MSG_SHOW_CONTROLS))
                handler.sendEmptyMessageDelayed(MSG_SHOW_CONTROLS, 10 * 1000);

        }
    }
    /**
     * Asks first only when connected, on mobile and without permission; offline or on Wi-Fi the
     * player is told to play directly.
     */
    @Override
    public void onPlayRequest() {
        if(!allowMobileData&&networkAvailable&&networkType==NetworkType.mobile)
            showMobileDataDialog(true);
        else
            videoPlayer.play();
    }

    /**
     * Posted with runOnUiThread so it can be called from any thread. The dialog and its listener
     * are built once, so later calls reuse them and the buttons keep the autoPlay value from the
     * first call.
     */
    private void showMobileDataDialog(final boolean autoPlay) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogManager == null) {
                    dialogManager = new DialogManager(TeacherPlayActivity.this, getString(R.string.mobile_tip),
                            getString(R.string.mobile_msg), getString(R.string.keep_done), getString(R.string.cancel));
                    dialogManager.setVerticalScreen(false);
                    dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                        @Override
                        public void dialogBtnRightOrSingleListener(View view, DialogInterface dialogInterface, int position) {
                            // Confirm grants mobile data for the rest of this activity's life,
                            // then reloads an idle or failed player or resumes a paused one.
                            if (!allowMobileData) {
                                allowMobileData = true;
                            }
                            if (videoPlayer.getPlayStatus() == PlayState.error || videoPlayer.getPlayStatus() == PlayState.idle){
                                videoPlayer.setVideoPathAutoPlay(videoUrl,autoPlay);
                            }
                            else if (videoPlayer.getPlayStatus() == PlayState.pause){
                                videoPlayer.play();
                            }
                            hideSystemUi();

                        }

                        @Override
                        public void dialogBtnLeftListener(View view, DialogInterface dialogInterface, int position) {
                            // Cancel closes the screen, since playback over mobile data was
                            // refused.
                            dialogInterface.dismiss();
                            hideSystemUi();
                            finish();
                        }
                    });
                }
                // Showing is skipped while finishing, and any exception from showing is printed
                // and ignored. Touching outside does not close the dialog, so the user must pick a
                // button.
                if (!isFinishing() && dialogManager != null) {
                    try {
                        dialogManager.showDialog();
                        dialogManager.getDialog().setCanceledOnTouchOutside(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void onExit(){
        finish();
    }
    @Override
    public void setAutoResume(boolean autoResume) {
        // Only records the flag; onResume reads it when deciding the dialog's autoPlay.
        playOnResume=autoResume;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback always stops when the activity leaves the foreground. onResume registers the
        // network callback again, which resumes a paused player, so it is released here.
        videoPlayer.pause();
        // Same guard as registerNetworkCallback, so the unregister only runs where the resume
        // registered the callback.
        if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            connectivityManager.unregisterNetworkCallback(networkCallback);
    }
    /**
     * none means no network has been reported yet or the last one was lost.
     */
    private enum  NetworkType{

        mobile,wifi,none

    }
}
