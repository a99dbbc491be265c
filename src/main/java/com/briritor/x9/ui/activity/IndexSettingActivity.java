/*
 * Hosts one remote-controller setting page, chosen by the "setting_index" menu item in the
 * launching intent. initData creates the fragment for that item, and doTrans shows it in
 * content_layout, sets the title, wires the shared save button and creates the presenters that
 * send commands, so doTrans needs initData to have run first. The Wi-Fi and hand-mode pages report
 * back through the callback interfaces this class implements, which toggle the save button.
 * Presenter results reach this activity only between onResume and onStop, while it is registered
 * as a listener.
 */
package com.briritor.x9.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.adapter.SettingAdapter;
import com.briritor.x9.callback.ResultCallback;
import com.briritor.x9.model.Constants;
import com.briritor.x9.presenter.UpdatePresenter;
import com.briritor.x9.presenter.X9Presenter;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.ControlState;
import com.briritor.x9.ui.fragment.HandModeFragment;
import com.briritor.x9.ui.fragment.HeightSettingFragment;
import com.briritor.x9.ui.fragment.SensitivityFragment;
import com.briritor.x9.ui.fragment.UpdateFragment;
import com.briritor.x9.ui.fragment.WifiSettingFragment;

/**
 * 遥控器设置
 */
public class IndexSettingActivity extends X9BaseActivity implements ResultCallback, HandModeFragment.OnModeSelectedListener, WifiSettingFragment.WifiStateCallback {

    /**
     * Set in initData; doTrans uses it for every page transaction.
     */
    private FragmentManager fragmentManager;
    /**
     * Decides which fragment exists and what save does; null, GALLERY or CUSTOM_OPERATION leaves
     * every page fragment null and the content area empty.
     */
    SettingAdapter.MenuItem settingIndex;
    /**
     * Only the fragment for the selected item is ever created and the others stay null, so code
     * touching one must check the item or test for null.
     */
    WifiSettingFragment wifiManageFragment;
    SensitivityFragment sensitivityFragment;
    HandModeFragment remoteModeFragment;
    HeightSettingFragment heightLimitFragment;
    UpdateFragment firmwareUpdateFragment;
    private ImageButton backButton;
    private TextView titleView;
    private TextView saveButton;
    /**
     * Wi-Fi name and password taken from the intent extras in onCreate and passed to the Wi-Fi
     * fragment when it already exists.
     */
    private String extraKeyOne;
    private String extraKeyTwo;
    /**
     * Created at the end of doTrans; it sends the Wi-Fi config, the hand-mode byte and both limit
     * values, and reports results to this activity.
     */
    private X9Presenter wifiSettingPresenter;
    private UpdatePresenter updatePresenter;
    /**
     * Last hand-mode byte from onModeSelected; it stays 0x00 until a mode is picked, but save
     * stays disabled until onModeSelected enables it.
     */
    private byte remoteState = (byte) 0x00;
    private ProgressBar loadingBar;

    @Override
    public void initData() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fragmentManager = getSupportFragmentManager();
        // doTrans reads the same extra again and gets the same item, so both methods take the same
        // branch.
        settingIndex = (SettingAdapter.MenuItem) getIntent().getSerializableExtra("setting_index");
        if (settingIndex == SettingAdapter.MenuItem.GALLERY) {

        } else if (settingIndex == SettingAdapter.MenuItem.WIFI_MANAGE) {
            wifiManageFragment = new WifiSettingFragment();
        } else if (settingIndex == SettingAdapter.MenuItem.FIRMWARE_UPDATE) {
            firmwareUpdateFragment = new UpdateFragment();
        } else if (settingIndex == SettingAdapter.MenuItem.REMOTE_SENSING_SENSITIVITY) {
            sensitivityFragment = new SensitivityFragment();
        } else if (settingIndex == SettingAdapter.MenuItem.SWITCH_REMOTE_MODE) {
            remoteModeFragment = new HandModeFragment();
        } else if (settingIndex == SettingAdapter.MenuItem.HEIGHT_LIMIT) {
            heightLimitFragment = new HeightSettingFragment();
        } else if (settingIndex == SettingAdapter.MenuItem.CUSTOM_OPERATION) {

        }
    }

    /**
     * Must run before anything touches saveButton or titleView, which is why doTrans calls it
     * first.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_return);
        titleView = (TextView) findViewById(R.id.tv_title);
        saveButton = (TextView) findViewById(R.id.tv_setting_save);
        loadingBar = (ProgressBar) findViewById(R.id.modify_loading);

        FontUtils.applyFont(getAssets(), titleView, saveButton);
    }

    @Override
    public void doTrans() {
        initViews();
        // Save starts hidden and disabled; only the Wi-Fi and hand-mode branches make it visible,
        // and only their callbacks enable it.
        saveButton.setVisibility(View.GONE);
        saveButton.setEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips finish() when the activity is already finishing, so a repeated tap does
                // nothing.
                if (!IndexSettingActivity.this.isFinishing()) {
                    finish();
                }
            }
        });
        settingIndex = (SettingAdapter.MenuItem) getIntent().getSerializableExtra("setting_index");
        if (settingIndex == SettingAdapter.MenuItem.GALLERY) {

        } else if (settingIndex == SettingAdapter.MenuItem.WIFI_MANAGE) {
            titleView.setText(getResources().getString(R.string.wifi_set_title));
            // commitAllowingStateLoss still commits after instance state has been saved, at the
            // cost of the change not being part of that saved state.
            fragmentManager.beginTransaction().replace(R.id.content_layout, wifiManageFragment).commitAllowingStateLoss();
            // Lets the Wi-Fi fragment call back into this activity, for example onValidityChanged
            // to toggle save.
            wifiManageFragment.setCallback(IndexSettingActivity.this);
            saveButton.setVisibility(View.VISIBLE);
        } else if (settingIndex == SettingAdapter.MenuItem.FIRMWARE_UPDATE) {
            titleView.setText(getResources().getString(R.string.x9_setting_update));
            fragmentManager.beginTransaction().replace(R.id.content_layout, firmwareUpdateFragment).commitAllowingStateLoss();

        } else if (settingIndex == SettingAdapter.MenuItem.REMOTE_SENSING_SENSITIVITY) {
            titleView.setText(getResources().getString(R.string.sensitity_set_title));
            fragmentManager.beginTransaction().replace(R.id.content_layout, sensitivityFragment).commitAllowingStateLoss();

        } else if (settingIndex == SettingAdapter.MenuItem.SWITCH_REMOTE_MODE) {
            titleView.setText(getResources().getString(R.string.hand_mode_set_title));
            fragmentManager.beginTransaction().replace(R.id.content_layout, remoteModeFragment).commitAllowingStateLoss();
            saveButton.setVisibility(View.VISIBLE);
            // The fragment reports each choice through onModeSelected, which stores the byte and
            // decides whether save is enabled.
            remoteModeFragment.setModeListener(IndexSettingActivity.this);
        } else if (settingIndex == SettingAdapter.MenuItem.HEIGHT_LIMIT) {
            titleView.setText(getResources().getString(R.string.hight_set_title));
            fragmentManager.beginTransaction().replace(R.id.content_layout, heightLimitFragment).commitAllowingStateLoss();
        } else if (settingIndex == SettingAdapter.MenuItem.CUSTOM_OPERATION) {
        }
        // Every other item ends with finish(). The Wi-Fi item shows the loading bar and stays open
        // for the result (onWifiSetResult).
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingIndex == SettingAdapter.MenuItem.WIFI_MANAGE) {
                    // sendConfig gets the presenter that is assigned at the end of doTrans; a
                    // click can only come after doTrans returns, so the field is set by then.
                    wifiManageFragment.sendConfig(wifiSettingPresenter);
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    return;
                } else if (settingIndex == SettingAdapter.MenuItem.SWITCH_REMOTE_MODE) {
                    // Sends the byte stored by the last onModeSelected before the screen closes.
                    wifiSettingPresenter.sendByteCommand(remoteState);
                }
                finish();
            }
        });
        // Created after the save listener is attached; the listener reads the field at click time,
        // not at creation.
        wifiSettingPresenter = new X9Presenter(IndexSettingActivity.this);
        updatePresenter = new UpdatePresenter(IndexSettingActivity.this);
        // Only the Wi-Fi page gets the presenter as its config sender, since the other fragments'
        // references are null.
        if (wifiManageFragment != null){
            wifiManageFragment.setConfigSender(wifiSettingPresenter);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x9_index_setting_layout;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //主动去获取一遍wifi名称和密码;
        extraKeyOne = getIntent().getStringExtra(Constants.ssidName);
        extraKeyTwo = getIntent().getStringExtra(Constants.passwordKey);
        // The fragment is non-null here only if initData has already run during super.onCreate;
        // otherwise the name and password are not passed on.
        if (wifiManageFragment != null){
            wifiManageFragment.setSsid(extraKeyOne);
            wifiManageFragment.setPassword(extraKeyTwo);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null check because the presenter only exists after doTrans; the listener is removed
        // again in onStop.
        if (wifiSettingPresenter != null) {
            wifiSettingPresenter.addListener(IndexSettingActivity.this);
        }
    }

    protected void onStop() {
        super.onStop();
        if (wifiSettingPresenter != null) {
            wifiSettingPresenter.removeListener(IndexSettingActivity.this);
        }
    }

    @Override
    public void onValidityChanged(boolean isShow) {
        // The Wi-Fi fragment reports whether its input is valid, and save follows that state.
        if (isShow) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }

    @Override
    public void onResetResult(boolean isEnable) {

    }

    @Override
    public void onModeSelected(byte arg1) {
        remoteState = arg1;
        // Before the handshake finishes the byte is stored but save keeps its state; afterwards
        // save is enabled only if the byte differs from X9Command.defaultFlags and
        // ControlState.currentState still equals initialState, so picking the default byte
        // disables it.
        if (KernelState.isHandshakeFinished()){
            if (X9Command.defaultFlags != remoteState && ControlState.currentState == ControlState.initialState){
                saveButton.setEnabled(true);
            }else {
                saveButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onWifiConfig(String ssid, String password) {

    }

    @Override
    public void onWifiSetResult(boolean isSuccess) {
        // Both outcomes show a toast and hide the loading bar shown by save; the activity stays
        // open either way, so the user can edit and save again.
        if (isSuccess) {
            Toast.makeText(IndexSettingActivity.this, getResources().getString(R.string.wifi_set_successful), Toast.LENGTH_SHORT).show();
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(IndexSettingActivity.this, getResources().getString(R.string.wifi_set_failed), Toast.LENGTH_SHORT).show();
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onVersionReceived(String firmwareVersion) {

    }


    @Override
    public void onComplete() {

    }


    @Override
    public void onUpdateCheckResult(boolean lock, int index) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both presenters created in doTrans and then the Wi-Fi fragment, if one was
        // created.
        wifiSettingPresenter.destroy();
        updatePresenter.destroy();
        releaseWifiManage();
    }

    /**
     * Forwards a short limit value to the presenter, so it needs doTrans to have run;
     * sendShortParam2 does the same through setLimitTwo.
     */
    public void sendShortParam(short var) {
        wifiSettingPresenter.setLimitOne(var);
    }

    public void sendShortParam2(short var) {
        wifiSettingPresenter.setLimitTwo(var);
    }


    public void releaseWifiManage(){
        if (wifiManageFragment != null){
            wifiManageFragment.release();
        }
    }

}
