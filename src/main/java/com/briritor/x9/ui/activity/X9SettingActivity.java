/*
 * Builds the settings menu for the X9 device and routes each row tap either to another screen or
 * to a device request sent through X9Presenter. initList fills the SettingState rows once.
 * onResume then sets the firmware row, fills row texts and asks the presenter for current
 * settings; the replies come back through the listener callbacks, and refreshItems writes them
 * into the rows. The presenter is created in doTrans, registered as listener in onResume,
 * unregistered in onStop and destroyed in onDestroy. A device reset is confirmed in a dialog and
 * tracked by the resetting flag until onResetResult, a frequency reply or, when no handshake has
 * finished, a 1.5 second timed message ends it.
 */
package com.briritor.x9.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.host.HostConstants;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.ToastUtils;
import com.briritor.widget.DialogManager;
import com.briritor.widget.NetworkLoadManage;
import com.briritor.x9.R;
import com.briritor.x9.adapter.SettingAdapter;
import com.briritor.x9.firmware.FirmwareUtils;
import com.briritor.x9.model.Constants;
import com.briritor.x9.model.SettingState;
import com.briritor.x9.presenter.X9Presenter;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.ControlState;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class X9SettingActivity extends X9BaseActivity implements AdapterView.OnItemClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private ListView listView;
    private List<SettingState> items;
    private SettingAdapter adapter;

    private X9Presenter presenter;

    private DialogManager dialogManager;
    private String wifiName;
    private String deviceName;
    private String wifiPassword;

    /**
     * Each SettingState built in initList registers this observer, so any notification from a row
     * pushes the whole items list back into the adapter.
     */
    private Observer itemObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (adapter != null) {
                adapter.setItems(items);
            }
        }
    };

    /**
     * Set by the reset dialog's confirm button; the timed resetWhat message and onFrequencyChanged
     * act only while it is still true, and every ending path clears it.
     */
    boolean resetting = false;
    /**
     * Message code for the reset timeout posted in showResetDialog and handled by handler.
     */
    private final int resetWhat = 0x01;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initViews must run first, because initList attaches the adapter to the listView found
        // there.
        initViews();
        initList();

    }

    private void initViews() {
        backButton =  findViewById(R.id.ibtn_return);
        titleView = findViewById(R.id.tv_item_title);
        listView =  findViewById(R.id.listview);
        FontUtils.applyFont(getAssets(), titleView);
    }

    private void initList() {
        adapter = new SettingAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The header takes list position 0, which is why onItemClick subtracts one to reach items.
        View header = View.inflate(this, R.layout.setting_list_header, null);
        listView.addHeaderView(header);
        ViewStub footer = new ViewStub(this);
        listView.addFooterView(footer);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        items = new ArrayList<>();
        // Adds one row for each MenuItem value not listed in SettingAdapter.menuItems, keeping
        // enum order; the inner loop is a linear membership test.
        for (SettingAdapter.MenuItem menuItem : SettingAdapter.MenuItem.values()) {
            boolean needAdd = true;
            for (SettingAdapter.MenuItem checkMenuItem : SettingAdapter.menuItems) {
                if (menuItem == checkMenuItem) {
                    needAdd = false;
                    break;
                }
            }
            if (needAdd) {
                SettingState settingState = new SettingState();
                settingState.addObserver(itemObserver);
                // Every row starts enabled; onResume may later disable the firmware row.
                settingState.setEnabled(true);
                settingState.setMenuItem(menuItem);
                items.add(settingState);
            }
        }
        adapter.setItems(items);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // presenter stays null until doTrans creates it, so the listener is added only once it
        // exists.
        if (presenter != null) {
            presenter.addListener(this);
        }
        // adapter.indexOf(FIRMWARE_UPDATE) is used as an index into items, which relies on the
        // adapter holding the rows in the same order as items, as passed by setItems in initList.
        // Any upgradable firmware enables the row with the new-firmware text.
        if (FirmwareUtils.getUpgradableFirmware().size() > 0) {
            items.get(adapter.indexOf(SettingAdapter.MenuItem.FIRMWARE_UPDATE)).setEnabled(true);
            items.get(adapter.indexOf(SettingAdapter.MenuItem.FIRMWARE_UPDATE)).setText(mContext.getResources().getString(R.string.x9_setting_new_firmware_upgrade));
        } else {
            // With nothing to upgrade the row is disabled; a host system version that parses below
            // 0 blanks its text, otherwise it shows the latest-version text.
            items.get(adapter.indexOf(SettingAdapter.MenuItem.FIRMWARE_UPDATE)).setEnabled(false);
            if (FirmwareUtils.parseVersionCode(HostConstants.getSysVersion()) < 0) {
                if (FirmwareUtils.parseVersionCode(HostConstants.getSysVersion()) < 0) {
                    if (FirmwareUtils.parseVersionCode(HostConstants.getSysVersion()) < 0) {
                        items.get(adapter.indexOf(SettingAdapter.MenuItem.FIRMWARE_UPDATE)).setText("");
                    } else {
                        items.get(adapter.indexOf(SettingAdapter.MenuItem.FIRMWARE_UPDATE)).setText(mContext.getResources().getString(R.string.x9_setting_last_version));
                    }
                } else {
                    items.get(adapter.indexOf(SettingAdapter.MenuItem.FIRMWARE_UPDATE)).setText(mContext.getResources().getString(R.string.x9_setting_last_version));
                }
            } else {
                items.get(adapter.indexOf(SettingAdapter.MenuItem.FIRMWARE_UPDATE)).setText(mContext.getResources().getString(R.string.x9_setting_last_version));
            }
        }
        // Row texts are filled from cached values first, then requestSettings asks the device for
        // fresh ones, which arrive through the callbacks below.
        refreshItems();
        requestSettings();

    }

    @Override
    public void doTrans() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!X9SettingActivity.this.isFinishing())
                    finish();
            }
        });
        presenter = new X9Presenter(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.removeListener(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x9_activity_setting;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {// 第一个是头布局
            // Position 1 maps to items index 0; for example, tapping position 3 opens the row at
            // items index 2.
            SettingAdapter.MenuItem menuItem = items.get(position - 1).getMenuItem();
            if (menuItem == SettingAdapter.MenuItem.GALLERY) {
                // lacksPermission returns true, and may show a settings dialog, when storage
                // access is missing, so the gallery opens only once permission is granted.
                if (!lacksPermission(PermissionManager.PERMISSIONS_EXTERNAL_STORAGE,
                        R.string.fimi_sdk_open_read_write_permission_hint, this)) {
                    readyGo(X9MediaActivity.class);
                }
            } else if (menuItem == SettingAdapter.MenuItem.CALIBRATION) {
                startCalibration();
            } else if (menuItem == SettingAdapter.MenuItem.CAMERASETTING) {
                readyGo(X9CameraSettingActivity.class);
            } else if (menuItem == SettingAdapter.MenuItem.CALIBRATIONSIXDIRECTIONS) {
                readyGo(X9CalibrationSixDirectionsActivity.class);
            } else if (menuItem == SettingAdapter.MenuItem.WIFIFREQUENCY) {
                // Only sends the request; the result comes back through onFrequencyChanged, which
                // redraws the list.
                presenter.requestFrequency();
            } else if (menuItem == SettingAdapter.MenuItem.BEGINNER_GUIDE) {
                PreferenceStore.getDefault().put(KernelConstants.beginnerGuideKey, true);
                readyGo(X9BeginnerGuideActivity.class);
            } else if (menuItem == SettingAdapter.MenuItem.FAQ) {
                readyGo(X9FaqWebActivity.class);
            } else if (menuItem == SettingAdapter.MenuItem.RESET_PLANE) {
                // The tap does nothing unless ControlState.activeMode equals idleMode and a
                // handshake has finished.
                if (ControlState.activeMode == ControlState.idleMode && KernelState.isHandshakeFinished())
                    showResetDialog();
            } else {
                // All other rows open IndexSettingActivity with the MenuItem and the cached Wi-Fi
                // name and password. These are still null if onWifiConfig has not run yet.
                Intent intent = new Intent(this, IndexSettingActivity.class);
                intent.putExtra("setting_index", menuItem);
                intent.putExtra(Constants.ssidName, wifiName);
                intent.putExtra(Constants.passwordKey, wifiPassword);
                startActivity(intent);
            }
        }
    }

    /**
     * Replies to presenter.requestInfo reach this activity through the listener callbacks
     * registered in onResume.
     */
    private void requestSettings() {
        presenter.requestInfo();
    }

    @Override
    public void onWifiConfig(String pwd, String ssid) {
        wifiName = ssid;
        wifiPassword = pwd;
        PreferenceStore.getInstance(Constants.shareName).put(Constants.ssidName, ssid);
        PreferenceStore.getInstance(Constants.shareName).put(Constants.passwordKey, pwd);
        refreshItems();
    }


    @Override
    public void onWifiSetResult(boolean curRemoteIsController) {

    }

    @Override
    public void onVersionReceived(String name) {
        deviceName = name;
    }

    /**
     * Writes display text for rows whose value lives in X9Command statics or in the cached Wi-Fi
     * name; rows without a case, including FIRMWARE_UPDATE set in onResume, keep their text, and
     * the adapter is redrawn even when items is empty.
     */
    private void refreshItems() {
        if (items != null && items.size() > 0) {
            for (SettingState item : items) {
                SettingAdapter.MenuItem mitem = item.getMenuItem();
                switch (mitem) {
                    case WIFI_MANAGE:
                        item.setText(wifiName);
                        break;
                    case FIRMWARE_UPDATE:
                        break;
                    case GALLERY:

                        break;
                    case SWITCH_REMOTE_MODE:
                        // defaultFlags 0 and 2 select the amercan_hand and japan_hand strings; any
                        // other value leaves the previous text.
                        if (X9Command.defaultFlags == 0)
                            item.setText(getString(R.string.amercan_hand));
                        else if (X9Command.defaultFlags == 2)
                            item.setText(getString(R.string.japan_hand));
                        break;
                    case REMOTE_SENSING_SENSITIVITY:
                        // storedValue 1, 2 and 3 map to the high, middle and low sensitivity
                        // strings; onResetResult writes 2, so after a reset this row reads middle.
                        if (X9Command.storedValue == 1)
                            item.setText(getString(R.string.sensitity_hight));
                        else if (X9Command.storedValue == 2)
                            item.setText(getString(R.string.sensitity_middle));
                        else if (X9Command.storedValue == 3)
                            item.setText(getString(R.string.sensitity_low));
                        break;
                    case HEIGHT_LIMIT:
                        // frameLength is shown in tenths: a value of 305 gives 30.5, inserted as
                        // text into R.string.cur_hight.
                        float data2 = (float) X9Command.frameLength / 10f;
                        item.setText(String.format(getString(R.string.cur_hight), String.valueOf(data2)));
                        break;
                    case CUSTOM_OPERATION:
                        break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when PermissionManager reports any of the permissions missing on API 23 or
     * later; with a nonzero msgId it also shows a dialog whose right button opens system settings
     * and whose left button handler does nothing. Below API 23 it returns false.
     */
    public boolean lacksPermission(String[] permissions, int msgId, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionManager.lacksPermissions(permissions)) {
                if (msgId != 0) {
                    DialogManager permissionDialog = new DialogManager(mContext, null, mContext.getString(msgId),
                            mContext.getString(R.string.fimi_sdk_go_setting), mContext.getString(R.string.x9_setting_dialog_fine));
                    permissionDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                        @Override
                        public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                            Intent localIntent = new Intent("android.settings.SETTINGS");
                            // The settings screen is started for a result with request code 0 from
                            // the activity passed in.
                            activity.startActivityForResult(localIntent, 0);
                        }

                        @Override
                        public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
                        }
                    });
                    permissionDialog.showDialog();
                }
                return true;
            }
            return false;
        } else {
            return false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    public void startCalibration() {//如果已连接上飞机则直接校正 未连接进入预校正页面
        int calibrationStatue = ControlState.calibrationProgress;
        // Opens calibration directly only with a finished handshake and progress within 0..100;
        // for example, a progress of -1 or 101, or no handshake, opens X9CalibrationReadyActivity
        // instead.
        if (KernelState.isHandshakeFinished() && calibrationStatue >= 0 && calibrationStatue <= 100){
            readyGo(X9CalibrationActivity.class);
        } else {
            readyGo(X9CalibrationReadyActivity.class);
        }
    }

    @Override
    public void onResetResult(boolean isValueValid) {
        super.onResetResult(isValueValid);
        if (isValueValid) {
            X9Command.storedValue = 2;
            // The value is sent with setLimitTwo and also stored under Constants.sensitivity, so
            // refreshItems and later sessions see the same level.
            presenter.setLimitTwo(X9Command.storedValue);
            PreferenceStore.getInstance(Constants.shareName).put(Constants.sensitivity, X9Command.storedValue);
            // The same 25 is sent through setLimitOne and stored under Constants.height.
            presenter.setLimitOne((short)25);
            PreferenceStore.getInstance(Constants.shareName).put(Constants.height, 25);
            PreferenceStore.getDefault().put(Constants.cameraVideoVisible,true);
            PreferenceStore.getDefault().put(Constants.cameraResolution, 720);
            PreferenceStore.getInstance(Constants.shareName).remove(Constants.ssidName);
            PreferenceStore.getInstance(Constants.shareName).remove(Constants.passwordKey);
            PreferenceStore.getInstance(Constants.shareName).put(Constants.graphicReset, true);
            ToastUtils.showToast(this, R.string.x9_plane_reset_success, Toast.LENGTH_SHORT);
            NetworkLoadManage.dismiss();
            resetting = false;
            finish();
        } else {
            ToastUtils.showToast(this, R.string.x9_plane_reset_failed, Toast.LENGTH_SHORT);
            NetworkLoadManage.dismiss();
            resetting = false;
        }
    }


    private void showResetDialog() {
        // The confirm dialog is created once and reused on later taps.
        if (dialogManager == null) {
            dialogManager = new DialogManager(mContext, mContext.getString(R.string.x9_plane_reset_title),
                    mContext.getString(R.string.x9_plane_reset_tip),
                    mContext.getString(R.string.ensure), mContext.getString(R.string.cancel));
            dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                @Override
                public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {

                    // resetting is set before the loader appears, so the timeout and frequency
                    // paths can tell that a reset is pending.
                    resetting = true;
                    NetworkLoadManage.show(X9SettingActivity.this);
                    // The handshake is checked again because the dialog can be confirmed after the
                    // check in onItemClick; with a handshake, outCancel(false) is applied and
                    // sendRequestA is sent, otherwise no request goes out and resetWhat reports
                    // failure after 1500 ms.
                    if (KernelState.isHandshakeFinished()) {
                        NetworkLoadManage.outCancel(false);
                        presenter.sendRequestA();
                    } else {
                        handler.sendEmptyMessageDelayed(resetWhat, 1500);
                    }
                }

                @Override
                public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {
                    dialogManager.getDialog().dismiss();
                }

            });
        }
        if (dialogManager != null)
            dialogManager.showDialog();
    }

    /**
     * Handles only resetWhat and reports a failure only if nothing has cleared resetting during
     * the 1500 ms delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case resetWhat:
                    if (resetting) {
                        NetworkLoadManage.dismiss();
                        ToastUtils.showToast(X9SettingActivity.this, R.string.x9_plane_reset_failed, Toast.LENGTH_SHORT);
                        resetting = false;
                    }
                    break;
            }
        }
    };

    @Override
    public void onSettingChanged() {
        super.onSettingChanged();
        // Setting changes only redraw the list; row texts are rewritten by refreshItems, not here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFrequencyChanged(String frequency) {
        super.onFrequencyChanged(frequency);
        adapter.notifyDataSetChanged();

        // A frequency callback that arrives while a reset is pending ends that reset as failed.
        if (resetting) {
            NetworkLoadManage.dismiss();
            ToastUtils.showToast(this, R.string.x9_plane_reset_failed, Toast.LENGTH_SHORT);
            resetting = false;
        }
    }
}
