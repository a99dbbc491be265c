/*
 * Shows the installed firmware versions of the base and the gimbal, plus any newer versions
 * offered, and opens Gh2UpdateDetailActivity when the update button is pressed. onPlayRequest
 * reads both from FirmwareManager on every resume and session start and fills in the texts. It
 * then calls setUpdateEnabled, which also requires a connected session, so an upgrade list alone
 * never enables the button. The button size follows screen orientation; it is set in initView and
 * again on configuration change.
 */
package com.briritor.gh2.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.ui.upgrade.Gh2UpdateDetailActivity;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.upgrade.model.LocalFirmwareInfo;
import com.briritor.kernel.upgrade.model.FirmwareItem;
import com.briritor.kernel.utils.DensityUtils2;
import com.briritor.kernel.utils.FontUtils;

import java.util.List;
import java.util.Map;

/**
 * 版本更新
 */
public class VersionsInformationActivity extends HostActivity {

    ImageButton backButton;//返回按钮
    TextView titleText;//title
    TextView currentVersionText;//当前版本
    TextView appVersionText;//app版本号
    TextView newVersionText;//新版本详情
    Button updateButton;//升级按钮
    Map<Integer, LocalFirmwareInfo> firmwareMap;//获取固件版本
    /**
     * These hold the last cloud and hand versions seen in the upgrade list. A later list without
     * that entry leaves the old value in place.
     */
    long cloudVersionCode;//记录云台版本号
    long handVersionCode;//记录手柄版本号

    @Override
    public void initListener() {

        //跳转至升级页面
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VersionsInformationActivity.this, Gh2UpdateDetailActivity.class);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        onPlayRequest();
    }

    void onPlayRequest() {
        // In this map, key 3 is the gimbal and key 8 is the base (handle).
        firmwareMap = FirmwareManager.getInstance().getLocalFirmwareMap();//获取OTA固件版本
        // The base version is passed to the format string before the gimbal version. Either one
        // shows N/A when it cannot be read.
        currentVersionText.setText(String.format(getString(R.string.gh2_update_cur_version), getBaseVersion(), getGimbalVersion()));
        List<FirmwareItem> list = FirmwareManager.getInstance().loadUpgradeList();
        // Any non-empty list enables the button, even when no entry matches the two types below;
        // such entries add nothing to the text.
        if (list.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getString(R.string.gh2_update_new_version));
            for (FirmwareItem item : list) {
                if (item.getModuleType() == 8 && item.getDeviceType() == 1) {
                    // Only module type 8 entries are shown: device type 1 as cloud deck, device
                    // type 2 as hand shank. A separator string is added before each entry unless
                    // the text so far ends with the colon string.
                    if (!buffer.toString().endsWith(getString(R.string.gh2_update_colon))) buffer.append(getString(R.string.gh2_update_stop));
                    cloudVersionCode = item.getVersionCode();
                    buffer.append(getString(R.string.cloud_deck, String.valueOf(cloudVersionCode)));
                } else if (item.getModuleType() == 8 && item.getDeviceType() == 2) {
                    if (!buffer.toString().endsWith(getString(R.string.gh2_update_colon))) buffer.append(getString(R.string.gh2_update_stop));
                    handVersionCode = item.getVersionCode();
                    buffer.append(getString(R.string.hand_shank, String.valueOf(handVersionCode)));
                }
            }
            newVersionText.setText(buffer.toString());
            setUpdateEnabled(true);
        } else {
            setUpdateEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_versions_information;
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        appVersionText = (TextView) findViewById(R.id.tv_app_version);
        appVersionText.setText(R.string.app_version);
        currentVersionText = (TextView) findViewById(R.id.tv_cur_version);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        titleText = (TextView) findViewById(R.id.tv_setting_title);
        titleText.setText(getResources().getString(R.string.firmware_upgrade));
        newVersionText = (TextView) findViewById(R.id.tv_new_version);
        updateButton = (Button) findViewById(R.id.btn_update);
        FontUtils.applyFont(getAssets(), currentVersionText, newVersionText, updateButton, appVersionText);
        // The button starts disabled until onPlayRequest finds an upgrade list while a session is
        // connected.
        setUpdateEnabled(false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitLayout();
        } else {
            applyLandscapeLayout();
        }
    }

    /**
     * 获取云台版本号
     *
     * @return 版本号，获取失败时为N/A
     */
    public String getGimbalVersion() {
        String ghwVerson = "N/A";
        // A null or empty map gives "N/A". A missing key 3 throws inside the try block, and the
        // catch also leaves "N/A".
        if (null != firmwareMap && firmwareMap.size() > 0) {
            try {
                int ghwOta = firmwareMap.get(3).getVersion();
                ghwVerson = String.valueOf(ghwOta);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ghwVerson;
    }


    /**
     * 获取基座版本号
     *
     * @return 版本号，获取失败时为N/A
     */
    public String getBaseVersion() {
        String ghwVerson = "N/A";
        if (null != firmwareMap && firmwareMap.size() > 0) {
            try {
                // Same rule as getGimbalVersion, using key 8.
                int ghwOta = firmwareMap.get(8).getVersion();
                ghwVerson = String.valueOf(ghwOta);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ghwVerson;
    }

    @Override
    public void onSessionStart(String address) {
        super.onSessionStart(address);
        onPlayRequest();
    }

    @Override
    public void onSessionRemove(String address) {
        super.onSessionRemove(address);
        // Losing the session disables the button and hides the new-version text; the stored
        // version values are not cleared.
        setUpdateEnabled(false);

    }

    /**
     * 更新按钮状态
     *
     * @param enabled 是否可用
     */
    @SuppressLint({"ResourceAsColor", "ResourceType"})
    private void setUpdateEnabled(boolean enabled) {
        // The disabled state applies when the caller passes false or when no session is connected.
        // The new-version text is hidden and the button is greyed and disabled.
        if (!enabled || !SessionManager.getInstance().isConnected()) {
            newVersionText.setVisibility(View.GONE);
            currentVersionText.setTextColor(getResources().getColor(R.color.gh2_update_new_version));
            updateButton.setBackgroundResource(R.drawable.gh2_shape_btn_cali_gimbal);
            updateButton.setTextColor(getResources().getColor(R.color.black_50));
            updateButton.setEnabled(false);
        } else {
            newVersionText.setVisibility(View.VISIBLE);
            newVersionText.setTextColor(getResources().getColor(R.color.gh2_update_new_version));
            currentVersionText.setTextColor(getResources().getColor(R.color.gh2_update_cur_version));
            updateButton.setBackgroundResource(R.drawable.gh2_selector_version_info__btn);
            updateButton.setTextColor(getResources().getColorStateList(R.drawable.gh2_bottom_btn_text_selector));
            updateButton.setEnabled(true);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the same width rule as initView for the new orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitLayout();
        } else {
            applyLandscapeLayout();
        }
    }

    private void applyPortraitLayout() {
        ViewGroup.LayoutParams params = updateButton.getLayoutParams();
        // In portrait the button is 300 dp wide and in landscape about 174.5 dp; both keep a 44.36
        // dp height, converted to pixels.
        params.width = DensityUtils2.dpToPx(this, 300f);
        params.height = DensityUtils2.dpToPx(this, 44.36f);
        updateButton.setLayoutParams(params);
    }

    private void applyLandscapeLayout() {
        ViewGroup.LayoutParams params = updateButton.getLayoutParams();
        params.width = DensityUtils2.dpToPx(this, 174.54546f);
        params.height = DensityUtils2.dpToPx(this, 44.36f);
        updateButton.setLayoutParams(params);
    }
}
