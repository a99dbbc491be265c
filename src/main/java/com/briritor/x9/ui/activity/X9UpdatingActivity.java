/*
 * Shows firmware upgrade progress and results while an OtaUpdateManager, created in initData and
 * started in doTrans, reports through onUpgradeProgress. The public static updating flag is set
 * when the screen is built and cleared on completion, on failure or on destroy. Successful
 * progress from 0 to 99 moves the ring and the percent text; progress 100 or a failure shows the
 * result image, the per-component summary from showUpdateResult and the button, which releases the
 * manager and closes the screen. View sizes are set for the current orientation at start and again
 * on each configuration change.
 */
package com.briritor.x9.ui.activity;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.utils.DensityUtils2;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.DownRoundProgress;
import com.briritor.x9.R;
import com.briritor.x9.callback.FirmwareCallback;
import com.briritor.x9.firmware.FirmwareUtils;
import com.briritor.x9.presenter.OtaUpdateManager;

import java.util.List;

public class X9UpdatingActivity extends X9BaseActivity implements FirmwareCallback {
    /**
     * Public static, so it is shared by all instances and outlives this activity; true from
     * initData until a final result or onDestroy.
     */
    public static boolean updating = false;
    TextView titleView, warningView, progressTextView;
    Button reconnectButton;
    DownRoundProgress progressView;
    OtaUpdateManager updatePresenter;

    private ImageView resultImage;

    /**
     * 固件升级状态布局
     */
    RelativeLayout statusLayout;

    @Override
    public void initData() {
        updating = true;
        updatePresenter = new OtaUpdateManager(this);
        titleView = (TextView) findViewById(R.id.tv_update_titlt);
        progressView = (DownRoundProgress) findViewById(R.id.rpb_update_progress);
        warningView = (TextView) findViewById(R.id.tv_update_warnming);
        progressTextView = (TextView) findViewById(R.id.tv_updating);
        reconnectButton = (Button) findViewById(R.id.btn_reconnect);
        resultImage = (ImageView) findViewById(R.id.img_update_result);
        statusLayout = (RelativeLayout) findViewById(R.id.rl_status_layout);
        FontUtils.applyFont(getAssets(), titleView, warningView, progressTextView);
        // Sizes are applied once here from the starting orientation; onConfigurationChanged
        // reapplies them later.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        } else {
            setLandscapeLayout();
        }
    }

    @Override
    public void doTrans() {
        updatePresenter.start();
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is released and nulled before finish, so the later releasePresenter
                // call in onDestroy does nothing.
                releasePresenter();
                finish();
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x9_activity_updating;
    }

    @Override
    protected void setStatusBarColor() {
        super.setStatusBarColor();
        StatusBarUtils.applyStatusBar(this);
    }

    @Override
    public void onUpgradeProgress(boolean success, int progress, List<UpfirewareDto> updateResult, String error) {
        // A success at progress 100 ends the upgrade; a success with any other value in 0..100
        // only moves the ring, and values outside that range are ignored.
        if (success) {
            if (100 == progress) {
                updating = false;
                reconnectButton.setVisibility(View.VISIBLE);
                reconnectButton.setText(R.string.x9_update_success);
                warningView.setVisibility(View.INVISIBLE);
                showUpdateResult(updateResult);
                if (updatePresenter.getMcuVersion() != null) {
                    String mcuVersion = updatePresenter.getMcuVersion();
                    // The MCU version is saved as a local firmware entry with type 13, model 0,
                    // its parsed version code and the raw string, and is also set as the host MCU
                    // version.
                    HostConstants.saveLocalFirmware(new LocalFwEntity(13, 0, FirmwareUtils.parseVersionCode(mcuVersion), mcuVersion));
                    HostConstants.setMcuVersion(mcuVersion);
                }
                resultImage.setVisibility(View.VISIBLE);
            } else if (progress >= 0 && progress <= 100) {
                progressView.setProgress(progress);
                // The percent is the formatted string's argument, so progress 40 ends in "40%".
                String progressStr = String.format(getString(R.string.x9_updating), progress + "%");
                progressTextView.setText(progressStr);
            }
        } else {
            // Any failure ends the upgrade and shows the button with the reconnect text instead of
            // the success text.
            updating = false;
            reconnectButton.setVisibility(View.VISIBLE);
            reconnectButton.setText(R.string.x9_update_connect);
            resultImage.setVisibility(View.VISIBLE);
            warningView.setVisibility(View.INVISIBLE);
            showUpdateResult(updateResult);
        }
    }

    // 升级结果：0 成功，1 失败
    private void showUpdateResult(List<UpfirewareDto> updateResult) {
        // Collects the names of components whose result is "0" and those whose result is "1" into
        // two lists separated by "、"; other result values appear in neither. Each successful
        // component is also saved as local firmware with its logic version and a null last
        // argument.
        StringBuffer sbSuccess = new StringBuffer();
        StringBuffer sbFaile = new StringBuffer();
        for (UpfirewareDto upfirewareDto : updateResult) {
            if ("0".equalsIgnoreCase(upfirewareDto.getUpdateResult())) {
                sbSuccess.append(upfirewareDto.getSysName() + "、");
                HostConstants.saveLocalFirmware(new LocalFwEntity(upfirewareDto.getType(), upfirewareDto.getModel(), upfirewareDto.getLogicVersion(), null));
            }
            if ("1".equalsIgnoreCase(upfirewareDto.getUpdateResult()))
                sbFaile.append(upfirewareDto.getSysName() + "、");
        }
        if (!TextUtils.isEmpty(sbSuccess.toString())) {
            // The trailing separator is dropped before the suffix is added; for example, results
            // A=0, B=1, C=0 give "A、C" plus x9_update_success1 and "B" plus x9_update_failed.
            sbSuccess.deleteCharAt(sbSuccess.length() - 1);
            sbSuccess.append(getString(R.string.x9_update_success1));
        }
        if (!TextUtils.isEmpty(sbFaile.toString())) {
            sbFaile.deleteCharAt(sbFaile.length() - 1);
            sbFaile.append(getString(R.string.x9_update_failed));
        }
        StringBuilder info = new StringBuilder();
        boolean havaFaile = false;
        // Failures go on the first line and successes after them, so the example shows the B line,
        // a newline, then the A、C line.
        if (!TextUtils.isEmpty(sbFaile.toString())) {
            info.append(sbFaile.toString() + "\n");
            havaFaile = true;
        }
        if (!TextUtils.isEmpty(sbSuccess.toString())) {
            info.append(sbSuccess.toString());
        }
        // Any failed component selects the failure image, even if others succeeded.
        if (havaFaile)
            resultImage.setImageResource(R.drawable.x9_img_updating_fail);
        else
            resultImage.setImageResource(R.drawable.x9_img_updating_success);
        if (havaFaile) {
            progressTextView.setText(info.toString());
        } else
            progressTextView.setText(info.toString());
        // The ring is filled to 100 for both outcomes.
        progressView.setProgress(100);

    }


    protected void setLandscapeLayout() {
        // 配置横屏 layout params
        ViewGroup.LayoutParams layoutParams = statusLayout.getLayoutParams();
        // The ring and the result image are given the same LayoutParams object, so they end up the
        // same size: 120 dp square inside a 130 dp status box, with a 160 by 41 dp button.
        layoutParams.width = DensityUtils2.dip2px(this, 130.0F);
        layoutParams.height = DensityUtils2.dip2px(this, 130.0F);
        statusLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams lineLayoutParams = progressView.getLayoutParams();
        lineLayoutParams.width = DensityUtils2.dip2px(this, 120.0F);
        lineLayoutParams.height = DensityUtils2.dip2px(this, 120.0F);
        progressView.setLayoutParams(lineLayoutParams);
        resultImage.setLayoutParams(lineLayoutParams);

        ViewGroup.LayoutParams btnLayoutParams = reconnectButton.getLayoutParams();
        btnLayoutParams.width = DensityUtils2.dip2px(this, 160.0F);
        btnLayoutParams.height = DensityUtils2.dip2px(this, 41.0F);
        reconnectButton.setLayoutParams(btnLayoutParams);

    }

    protected void setPortraitLayout() {
        // 配置竖屏 layout params
        ViewGroup.LayoutParams layoutParams = statusLayout.getLayoutParams();
        // Portrait uses a 210 dp status box, a 190 dp ring and result image sharing one
        // LayoutParams object, and a 300 by 41 dp button.
        layoutParams.width = DensityUtils2.dip2px(this, 210.0F);
        layoutParams.height = DensityUtils2.dip2px(this, 210.0F);
        statusLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams lineLayoutParams = progressView.getLayoutParams();
        lineLayoutParams.width = DensityUtils2.dip2px(this, 190.0F);
        lineLayoutParams.height = DensityUtils2.dip2px(this, 190.0F);
        progressView.setLayoutParams(lineLayoutParams);
        resultImage.setLayoutParams(lineLayoutParams);

        ViewGroup.LayoutParams btnLayoutParams = reconnectButton.getLayoutParams();
        btnLayoutParams.width = DensityUtils2.dip2px(this, 300.0F);
        btnLayoutParams.height = DensityUtils2.dip2px(this, 41.0F);
        reconnectButton.setLayoutParams(btnLayoutParams);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing updating here covers a screen that goes away before any result arrived.
        updating = false;
        releasePresenter();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * A second call finds updatePresenter null and does nothing, so both the button and onDestroy
     * can call it.
     */
    public void releasePresenter() {
        if (updatePresenter != null) {
            updatePresenter.release();
            updatePresenter = null;
        }
    }

    /**
     * 屏幕横竖屏切换时调用.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the new configuration's orientation rather than the Resources configuration read in
        // initData.
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 配置竖屏 layout params
            setPortraitLayout();
        } else {
            setLandscapeLayout();
        }
    }
}
