/*
 * Firmware page. It shows the current Fc, MCU and system versions, lists upgradable AP and MCU
 * firmware taken from FirmwareUtils, and opens UpdateDetailActivity from the update button.
 * initView builds the views with the button disabled, and initData fills the new-version text and
 * wires the button. onStart repeats both text updates, so values that changed while the page was
 * hidden are shown.
 */
package com.briritor.x9.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.host.HostConstants;
import com.briritor.kernel.base.BaseFragment;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x9.R;
import com.briritor.x9.firmware.FirmwareUtils;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.ui.activity.IndexSettingActivity;
import com.briritor.x9.ui.activity.UpdateDetailActivity;

import java.util.List;

public class UpdateFragment extends BaseFragment {

    TextView                       curVersionView;
    TextView                       newVersionView;
    TextView                       appVersionView;
    Button                         updateButton;
    @Override
    protected void initData() {
        refreshNewVersionInfo();
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The host must be IndexSettingActivity for the fade transition call below.
                Intent intent = new Intent(activity, UpdateDetailActivity.class);
                activity.startActivity(intent);
                ((IndexSettingActivity)activity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    protected void afterInit() {

    }

    @Override
    public void onStart() {
        super.onStart();
        refreshNewVersionInfo();
        // Same format as in initView, in the order Fc, MCU, system.
        curVersionView.setText(String.format(getString(R.string.x9_update_cur_version), getFcVersion(), getMcuVersion(), getSysVersion()));
    }


    public void refreshNewVersionInfo() {
        // Any upgradable entry enables the button, even if none matches the two types below; then
        // only the prefix text is shown.
        List<UpfirewareDto> fwList = FirmwareUtils.getUpgradableFirmware();
        if (fwList.size() > 0) {
            StringBuffer rampString = new StringBuffer();
            rampString.append(activity.getString(R.string.x9_update_new_version));
            for (UpfirewareDto dto : fwList) {
                // AP firmware
                if (dto.getType() == 0 && dto.getModel() == 4) {
                    // A separator is added only when the text does not already end with the colon
                    // string. If the prefix ends with it, AP then MCU reads: prefix, AP entry,
                    // comma, MCU entry.
                    if (!rampString.toString().trim().endsWith(activity.getString(R.string.x9_update_new_version_colon).trim())) {
                        rampString.append(activity.getString(R.string.x9_update_new_version_comma));
                    }
                    // The version number is passed as a string argument to the resource's format.
                    rampString.append(activity.getString(R.string.x9_update_new_version_AP, "" + dto.getLogicVersion()));
                // MCU firmware
                } else if (dto.getType() == 13 && dto.getModel() == 0) {
                    if (!rampString.toString().trim().endsWith(activity.getString(R.string.x9_update_new_version_colon).trim())) {
                        rampString.append(activity.getString(R.string.x9_update_new_version_comma));
                    }
                    rampString.append(activity.getString(R.string.x9_update_new_version_mcu, "" + dto.getLogicVersion()));
                }
            }
            newVersionView.setText(rampString.toString());
            setUpdateAvailable(true);
        } else {
            setUpdateAvailable(false);
        }
    }

    @Override
    protected void initView(View view) {
        appVersionView = (TextView) view.findViewById(R.id.tv_app_version);
        appVersionView.setText(R.string.app_version);
        curVersionView = (TextView) view.findViewById(R.id.tv_cur_version);
        curVersionView.setText(String.format(getString(R.string.x9_update_cur_version), getFcVersion(), getMcuVersion(), getSysVersion()));
        newVersionView = (TextView) view.findViewById(R.id.tv_new_version);
        updateButton = (Button) view.findViewById(R.id.btn_update);
        FontUtils.applyFont(getContext().getAssets(), curVersionView, newVersionView, updateButton,appVersionView);
        // Starts in the no-update state until initData refreshes it.
        setUpdateAvailable(false);

    }

    /**
     * Factory builds show the parsed version string. Other builds show the numeric version code,
     * or the update-mode text when parsing gives a negative code.
     */
    public String getSysVersion() {
        String result = "";
        if(KernelConfig.isFactory()) {
            result = FirmwareUtils.parseVersionString(HostConstants.getSysVersion());
        }else {
            int versionCode = FirmwareUtils.parseVersionCode(HostConstants.getSysVersion());
            if (versionCode < 0) {
                result = getString(R.string.x9_update_mode);
            } else {
                result = String.valueOf(versionCode);
            }
        }
        return result;
    }

    /**
     * Same rule as getSysVersion, for the Fc version.
     */
    public String getFcVersion() {
        String result = "";
        if(KernelConfig.isFactory()){
            result = FirmwareUtils.parseVersionString(HostConstants.getFcVersion());
        }else {
            int versionCode = FirmwareUtils.parseVersionCode(HostConstants.getFcVersion());
            if (versionCode < 0) {
                result = getString(R.string.x9_update_mode);
            } else {
                result = String.valueOf(versionCode);
            }
        }
        return result;
    }

    /**
     * Same rule, for the MCU version.
     */
    public String getMcuVersion() {
        String result = "";
        if(KernelConfig.isFactory()) {
            result = FirmwareUtils.parseVersionString(HostConstants.getMcuVersion());
        }else {
            int versionCode = FirmwareUtils.parseVersionCode(HostConstants.getMcuVersion());
            if (versionCode < 0) {
                result = getString(R.string.x9_update_mode);
            } else {
                result = String.valueOf(versionCode);
            }
        }
        return result;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.x9_fragment_update;
    }

    /**
     * Keeps the new-version text and the button in step: both shown and enabled, or hidden and
     * disabled.
     */
    @SuppressLint("ResourceAsColor")
    private void setUpdateAvailable(boolean setAvaiabled) {
        if (setAvaiabled) {
            newVersionView.setVisibility(View.VISIBLE);
            updateButton.setEnabled(true);
        } else {
            newVersionView.setVisibility(View.GONE);
            updateButton.setEnabled(false);
        }
    }


}
