/*
 * Shows the firmware update details and decides when the start button may be used. initData
 * records the system, FC and MCU version texts and the handshake state, fills the list with
 * upgradable firmware, registers a local broadcast receiver for version changes and places the
 * header below the status bar. onUpdateCheckResult either shows a blocking reason with a matching
 * image or marks the update ready, and a ready result counts only while versionsMatch is true; the
 * handshake, the receiver and onSessionRemove set that flag. Start then opens X9UpdatingActivity
 * when firmware is listed, or an exit dialog when the list is empty.
 */
package com.briritor.x9.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.host.HostConstants;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.utils.DensityUtils2;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.adapter.UpdateDetailAdapter;
import com.briritor.x9.callback.ResultCallback;
import com.briritor.x9.firmware.FirmwareUtils;
import com.briritor.x9.model.Constants;
import com.briritor.x9.presenter.UpdatePresenter;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.KernelState;

public class UpdateDetailActivity extends X9BaseActivity implements ResultCallback {

    TextView titleView;
    TextView firmwareDetailView;
    ListView contentListView;
    Button startUpdateButton;
    TextView warningView;
    TextView reasonView;

    UpdatePresenter updatePresenter;
    ImageView firmwareImageView;

    UpdateDetailAdapter updateAdapter;
    ImageView returnImageView;
    private String sysVersion, fcVersion, mcuVersion;
    /**
     * updateReady is the only gate on the start click and is set only by a lock=true result while
     * versionsMatch is true.
     */
    private boolean updateReady, versionsMatch, canStart = true;
    /**
     * Created on first use and reused for every later call.
     */
    private DialogManager exitDialog;
    private View headerView ;

    @Override
    public void initData() {
        // Snapshots taken when the screen opens; onUpdateCheckResult later compares the live
        // version texts against them.
        versionsMatch = KernelState.isHandshakeFinished();
        mcuVersion = getMcuVersionText();
        fcVersion = getFcVersionText();
        sysVersion = getSysVersionText();
        headerView = findViewById(R.id.rl_header);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentListView = (ListView) findViewById(R.id.listview_update_content);
        firmwareDetailView = (TextView) findViewById(R.id.tv_update_firmware_detail);
        firmwareDetailView.setText (String.format (getString (R.string.x9_update_firmware_detail),
                FirmwareUtils.getTotalSizeText()));
        firmwareImageView = (ImageView) findViewById(R.id.img_update_firmware);
        warningView = (TextView) findViewById(R.id.tv_update_warnming);
        returnImageView = (ImageView) findViewById(R.id.iv_return);
        startUpdateButton = (Button) findViewById(R.id.btn_start_update);
        reasonView = (TextView) findViewById(R.id.tv_reason);
        // The list comes from FirmwareUtils and is refreshed by the receiver; its size decides
        // what the start button opens.
        updateAdapter = new UpdateDetailAdapter(FirmwareUtils.getUpgradableFirmware(), this);
        contentListView.setAdapter(updateAdapter);

        FontUtils.applyFont(getAssets(), titleView, firmwareDetailView, warningView, reasonView);
        updatePresenter = new UpdatePresenter(UpdateDetailActivity.this);
        getResources().getConfiguration();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.updateDetailVersionAction);
        changeReceiver = new FirmwareChangeReceiver();
        // Registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(UpdateDetailActivity.this).registerReceiver(changeReceiver, intentFilter);

        PercentRelativeLayout.LayoutParams headerParams = (PercentRelativeLayout.LayoutParams) headerView.getLayoutParams();
        // The status bar share of the header's top margin is capped at 60 px: statusBarHeight 80
        // gives marginStatus+60, while 40 gives marginStatus+40; both fields are inherited and not
        // set here.
        if (statusBarHeight > 60){
            int diff = statusBarHeight -60;
            headerParams.setMargins(0, marginStatus+60, 0, 0);
            headerView.setLayoutParams(headerParams);
        }else {
            headerParams.setMargins(0,statusBarHeight+marginStatus,0,0);
            headerView.setLayoutParams(headerParams);
        }
    }

    public void showExitDialog() {
        // Built with an empty title and the two message and button string resources; its right or
        // single button finishes the activity, and the left one does nothing.
        if (exitDialog == null) {
            exitDialog = new DialogManager(mContext, "", mContext.getString(R.string.x9_update_tip_all_new), mContext.getString(R.string.x9_update_tip_all_new_return));
            exitDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                @Override
                public void dialogBtnRightOrSingleListener(View view, DialogInterface dialogInterface, int id) {
                    finish();
                }

                @Override
                public void dialogBtnLeftListener(View view, DialogInterface dialogInterface, int id) {

                }
            });
        }
        if (exitDialog != null) {
            exitDialog.showDialog();
        }
    }

    @Override
    public void doTrans() {
        returnImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a ready check result arrives; with an empty list the
                // dialog is shown instead of starting the update.
                if (updateReady) {
                    if (updateAdapter.getCount() > 0) {
                        readyGoThenKill(X9UpdatingActivity.class);
                    } else {
                        showExitDialog();
                    }
                }
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x9_activity_update_detail;
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtils.setStatusBarStyle(this);
    }

    private FirmwareChangeReceiver changeReceiver;

    @Override
    public void onComplete() {
    }

    @Override
    public void onUpdateCheckResult(boolean lock, int index) {
        // A false lock disables start and shows the reason. Four known reason ids also get a
        // matching image, while any other id keeps the current image, and index must be a string
        // resource id because it is passed to setText.
        if (!lock) {
            updateReady = false;
            startUpdateButton.setEnabled(false);
            if (index == R.string.x9_update_err_insky) {
                firmwareImageView.setImageResource(R.drawable.fimisdk_update_err_insky);
            } else if (index == R.string.x9_update_err_fc_high_temperature) {
                firmwareImageView.setImageResource(R.drawable.fimisdk_update_err_imu_high_temp);
            } else if (index == R.string.x9_update_err_lowpower) {
                firmwareImageView.setImageResource(R.drawable.fimisdk_update_err_lowpower);
            } else if (index == R.string.x9_update_err_connect) {
                firmwareImageView.setImageResource(R.drawable.fimisdk_update_err_connect);
            }
            reasonView.setText(index);
        } else if (versionsMatch) {
            // True only if all three live texts still equal the snapshots; for example, an FC text
            // that changed from "120" to "121" makes it false.
            canStart = (getSysVersionText().equals(sysVersion) &&
                    getMcuVersionText().equals(mcuVersion) &&
                    getFcVersionText().equals(fcVersion));
            updateReady = true;
            reasonView.setText(R.string.x9_update_ready);
            startUpdateButton.setEnabled(true);
            firmwareImageView.setImageResource(R.drawable.fimisdk_update_wait);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles orientation changes itself; otherwise
        // the activity is recreated and initData runs again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            handlePortraitScreen();
        } else {
            handleLandscapeScreen();
        }
    }

    /**
     * Portrait sizes: a 200 dp square image and a 300 by 41 dp button; landscape uses 120 dp and
     * 160 by 41 dp.
     */
    protected void handlePortraitScreen() {
        Log.d("moweiru", "handlePortraitScreen");

        ViewGroup.LayoutParams fireWareImgLp = firmwareImageView.getLayoutParams();
        fireWareImgLp.width = DensityUtils2.dp2px(this, 200);
        fireWareImgLp.height = DensityUtils2.dp2px(this, 200);
        firmwareImageView.setLayoutParams(fireWareImgLp);

        // update button
        ViewGroup.LayoutParams updateBtnLp = startUpdateButton.getLayoutParams();
        updateBtnLp.width = DensityUtils2.dp2px(this, 300);
        updateBtnLp.height = DensityUtils2.dp2px(this, 41);
        startUpdateButton.setLayoutParams(updateBtnLp);
    }

    protected void handleLandscapeScreen() {
        Log.d("moweiru", "handleLandscapeScreen");

        ViewGroup.LayoutParams fireWareImgLp = firmwareImageView.getLayoutParams();
        fireWareImgLp.width = DensityUtils2.dp2px(this, 120);
        fireWareImgLp.height = DensityUtils2.dp2px(this, 120);
        firmwareImageView.setLayoutParams(fireWareImgLp);

        // update button
        ViewGroup.LayoutParams updateBtnLp = startUpdateButton.getLayoutParams();
        updateBtnLp.width = DensityUtils2.dp2px(this, 160);
        updateBtnLp.height = DensityUtils2.dp2px(this, 41);
        startUpdateButton.setLayoutParams(updateBtnLp);
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter and removes the receiver registered in initData.
        super.onDestroy();
        if (updatePresenter != null) {
            updatePresenter.stop();
        }
        if (changeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(changeReceiver);
        }
    }

    @Override
    public void onSessionRemove(String firmwareVersion) {
        // After the session is removed, lock=true results are ignored until a broadcast sets
        // versionsMatch back to true; a start button that is already enabled stays enabled.
        versionsMatch = false;
        canStart = false;
    }

    /**
     * Factory builds show the parsed version string; other builds show the numeric code, and a
     * negative code such as -1 shows the x9_update_mode text instead. getFcVersionText and
     * getMcuVersionText follow the same rule.
     */
    public String getSysVersionText() {
        String t;
        if (KernelConfig.isFactory()) {
            t = FirmwareUtils.parseVersionString(HostConstants.getSysVersion());
        } else {
            int sysVersion = FirmwareUtils.parseVersionCode(HostConstants.getSysVersion());
            t = sysVersion < 0 ? getString(R.string.x9_update_mode) : String.valueOf(sysVersion);
        }
        return t;
    }

    public String getFcVersionText() {
        String t;
        if (KernelConfig.isFactory()) {
            t = FirmwareUtils.parseVersionString(HostConstants.getFcVersion());
        } else {
            int fc = FirmwareUtils.parseVersionCode(HostConstants.getFcVersion());
            t = fc < 0 ? getString(R.string.x9_update_mode) : String.valueOf(fc);
        }
        return t;
    }

    public String getMcuVersionText() {
        String t;
        if (KernelConfig.isFactory()) {
            t = FirmwareUtils.parseVersionString(HostConstants.getMcuVersion());
        } else {
            int mcu = FirmwareUtils.parseVersionCode(HostConstants.getMcuVersion());
            t = mcu < 0 ? getString(R.string.x9_update_mode) : String.valueOf(mcu);
        }
        return t;
    }


    private class FirmwareChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.updateDetailVersionAction.equals(intent.getAction())) {
                // A broadcast without the extra counts as true.
                boolean flag = intent.getBooleanExtra(Constants.updateDetailFlags, true);
                updateAdapter.setUpdates(FirmwareUtils.getUpgradableFirmware());
                // A true flag lets the next lock=true check result enable the start button.
                versionsMatch = flag;
            }
        }
    }

}
