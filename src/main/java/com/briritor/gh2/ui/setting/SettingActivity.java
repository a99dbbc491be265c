/*
 * Shows the app's settings list and acts on its rows, which cover gimbal reset and calibration,
 * camera defaults, video resolution, grid lines and firmware upgrade. initViews builds one
 * ObservableState per SettingItem and hands the list to SettingAdapter, and updateItems fills row
 * texts from PreferenceStore. Values chosen on other screens come back as EventBus KeyValuePair
 * events in onMoonEvent, which stores them and redraws the affected row. Gimbal replies arrive
 * through MessageDispatcher in onDataResult, which finishes a confirmed parameter reset. The open
 * confirmation dialog is re-anchored whenever the orientation is read again.
 */
package com.briritor.gh2.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.SettingAdapter;
import com.briritor.gh2.adapter.SettingAdapter.OnSettingClickListener;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.model.ObservableState;
import com.briritor.gh2.sdkkernel.message.ScenarioMessage;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.ui.main.CaliGimbalActivity;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.gh2.widget.DialogHelper;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.ScreenUtils;
import com.briritor.kernel.percent.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as a MessageDispatcher listener in initView and removed in onDestroy.
 */
public class SettingActivity extends HostActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnSettingClickListener,ResultListener {
    /**
     * 标题
     */
    TextView titleText;
    /**
     * viewList
     */
    ListView settingListView;
    /**
     * 返回按钮
     */
    ImageButton backButton;
    /**
     * 存储检测的升级文件列表
     */
    private List<Object> upgradeList;
    /**
     * 设置项适配器
     */
    private SettingAdapter adapter;
    private PercentRelativeLayout headerView;
    /**
     * Pushes the whole items list back into the adapter whenever any row state notifies its
     * observers; the null check covers notifications that arrive before initViews creates the
     * adapter.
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
     * Holds one state per shown SettingItem. Most lookups index it by enum ordinal, so each row's
     * list position must match its ordinal.
     */
    private List<ObservableState> items = new ArrayList<>();
    /**
     * While true, the scroll listener stops recording the scroll position.
     */
    public boolean scrollLocked = false;
    /**
     * firstVisible and topOffset store the scroll position that initViews restores with
     * setSelectionFromTop when the adapter is reused.
     */
    private int firstVisible = 0;
    private int topOffset = 0;
    /**
     * 当前的横竖屏模式（以此来管理弹框的显示位置）
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * 当前使用的提示框，切换横竖屏时据此重新设置显示位置
     */
    DialogHelper.DialogBuilder dialogBuilder;

    @Override
    public void initListener() {
        // initViews uses backButton, titleText and settingListView, so initView must have bound
        // them before this call.
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_general_setting;

    }

    @Override
    public void initView() {
        backButton=(ImageButton)findViewById(R.id.ibtn_back);
        titleText=(TextView)findViewById(R.id.tv_setting_title);
        settingListView=(ListView)findViewById(R.id.lv_setting);
        // Pairs with removeListener in onDestroy, so gimbal replies reach onDataResult only while
        // this activity exists.
        MessageDispatcher.getInstance().addListener(this);
    }


    @Override
    protected void onDestroy() {
        // Ends the EventBus and dispatcher subscriptions and cancels any packets still pending for
        // this activity, such as the reset and init commands.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().removeListener(this);
        SessionManager.getInstance().cancelPacket(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检测固件升级
        FirmwareManager.getInstance().loadUpgradeList();
        updateFirmwareItem();
        // isPortrait is true in portrait and false otherwise. The dialog code reads it to
        // choose bottom anchoring or centring.
        orientation = ScreenUtils.getOrientation(this);
        // A dialog that is already open is moved to the bottom in portrait and centred in any
        // other orientation.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                if (dialogBuilder != null && dialogBuilder.getDialog().isShowing()) {
                    dialogBuilder.showAt(SettingActivity.this,0,0,Gravity.BOTTOM|Gravity.NO_GRAVITY);
                }
                break;
            default:
                isPortrait = false;
                if (dialogBuilder != null && dialogBuilder.getDialog().isShowing()) {
                    dialogBuilder.showAt(SettingActivity.this,0,0,Gravity.CENTER);
                }
                break;

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Takes the orientation from the new configuration and applies the same dialog placement
        // as onResume.
        orientation = newConfig.orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                if (dialogBuilder != null && dialogBuilder.getDialog().isShowing()) {
                    dialogBuilder.showAt(SettingActivity.this,0,0,Gravity.BOTTOM|Gravity.NO_GRAVITY);
                }
                break;
            default:
                isPortrait = false;
                if (dialogBuilder != null && dialogBuilder.getDialog().isShowing()) {
                    dialogBuilder.showAt(SettingActivity.this,0,0,Gravity.CENTER);
                }
                break;

        }

    }

    /**
     * Runs on the main thread, because every branch touches list rows or the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(KeyValuePair event) {
        // getChildAt takes a position relative to the first visible row. For example, ordinal 5
        // with first visible position 2 refreshes child 2 of the ListView. If the row is off
        // screen, getChildAt returns null.
        if (event.getKey().equals("video_resolution_key")) {
            PreferenceStore.getInstance().put("video_resolution_key", event.getValue().toString());
            items.get(SettingAdapter.SettingItem.ENUM_VIDEO_RESOLUTION.ordinal()).setText(event.getValue().toString());
            if (adapter != null) {
                adapter.updateItemValue(SettingAdapter.SettingItem.ENUM_VIDEO_RESOLUTION.ordinal(), settingListView.getChildAt(SettingAdapter.SettingItem.ENUM_VIDEO_RESOLUTION.ordinal() - settingListView.getFirstVisiblePosition()));
            }
        } else if (event.getKey().equals("grid_line_key")) {
            // The value is unboxed to an int and stored, then read back and used as an index into
            // AppConfig.meshModeNames to get the row text.
            PreferenceStore.getInstance().put("grid_line_key", (int) event.getValue());
            items.get(SettingAdapter.SettingItem.ENUM_GRID_LINE.ordinal()).setText(AppConfig.meshModeNames.get(PreferenceStore.getInstance().getInt("grid_line_key")));
            if (adapter != null) {
                adapter.updateItemValue(SettingAdapter.SettingItem.ENUM_GRID_LINE.ordinal(), settingListView.getChildAt(SettingAdapter.SettingItem.ENUM_GRID_LINE.ordinal() - settingListView.getFirstVisiblePosition()));
            }
        } else if (event.getKey().equals("usage_scenario_key")) {
            // Only the stored value and the row text change here; no row refresh is requested.
            PreferenceStore.getInstance().put("usage_scenario_key", event.getValue().toString());
            items.get(SettingAdapter.SettingItem.ENUM_USAGE_SCENARIO.ordinal()).setText(event.getValue().toString());
        } else if (event.getKey().equals(AppConfig.bleConnectStateKey)) {
            // Unlike the branches above, this one calls adapter without a null check, so it
            // assumes initViews has already run.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSessionRemove(String name) {
        super.onSessionRemove(name);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSessionStart(String name) {
        super.onSessionStart(name);
        adapter.notifyDataSetChanged();
    }

    /**
     * True only when upgradeList exists and holds at least one entry.
     */
    private boolean hasUpgrades() {
        return upgradeList != null && upgradeList.size() > 0;
    }

    private void initViews() {
        headerView = (PercentRelativeLayout) findViewById(R.id.heardView);
        backButton.setOnClickListener(this);
        // When an adapter with rows already exists, it is reattached and refilled, and the saved
        // scroll position is restored instead of building the rows again.
        if (adapter != null && items.size() > 0) {
            settingListView.setAdapter(adapter);
            settingListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            settingListView.setOnItemClickListener(this);
            updateItems();
            settingListView.setSelectionFromTop(firstVisible, topOffset);
            titleText.setText(R.string.setting_title);
        } else {
            titleText.setText(R.string.setting_title);
            adapter = new SettingAdapter(this);
            adapter.setOnSettingClickListener(this);
            settingListView.setAdapter(adapter);
            settingListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            settingListView.setOnItemClickListener(this);
            // 跳过 enabledItems 中列出的设置项
            for (SettingAdapter.SettingItem a : SettingAdapter.SettingItem.values()) {
                // found stays true only for values that do not appear in enabledItems. Each of
                // those values gets a new row that starts out connected and is watched by
                // itemObserver.
                boolean found = true;
                for (SettingAdapter.SettingItem e : SettingAdapter.enabledItems) {
                    if (a == e) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    ObservableState item = new ObservableState();
                    item.addObserver(itemObserver);
                    item.setConnected(true);
                    item.setMode(a);
                    items.add(item);
                }
            }

            updateItems();
            settingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // firstVisible is updated only when scrolling settles, but topOffset is read
                    // on every state change. If the top row is pushed 30 px above the list,
                    // getTop() gives -30, and restoring (firstVisible, -30) puts the list back in
                    // the same place.
                    if (!scrollLocked) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            firstVisible = settingListView.getFirstVisiblePosition();
                        }
                        if (items != null) {
                            View view = settingListView.getChildAt(0);
                            topOffset = (view == null) ? 0 : view.getTop();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }

            });

        }
    }


    private void updateItems() {
        // A stored resolution string wins. Without one, the default text depends on whether
        // resolutionZeroFlagKey holds the exact string "true".
        if (!TextUtils.isEmpty(PreferenceStore.getInstance().getString("video_resolution_key"))){
            items.get(SettingAdapter.SettingItem.ENUM_VIDEO_RESOLUTION.ordinal()).setText(PreferenceStore.getInstance().getString("video_resolution_key"));
        }else {
            if (PreferenceStore.getInstance().getString(KernelConstants.resolutionZeroFlagKey,"").equals("true")) {
                items.get(SettingAdapter.SettingItem.ENUM_VIDEO_RESOLUTION.ordinal()).setText(getResources().getString(R.string.video_resolution_zero));
            }else {
                items.get(SettingAdapter.SettingItem.ENUM_VIDEO_RESOLUTION.ordinal()).setText(getResources().getString(R.string.video_resolution_one));
            }
        }

        // The default of -1 means no grid mode has been stored; zero or more is used as an index
        // into AppConfig.meshModeNames.
        if (PreferenceStore.getInstance().getInt("grid_line_key", -1) >= 0) {
            items.get(SettingAdapter.SettingItem.ENUM_GRID_LINE.ordinal()).setText(AppConfig.meshModeNames.get(PreferenceStore.getInstance().getInt("grid_line_key")));
        } else {
            items.get(SettingAdapter.SettingItem.ENUM_GRID_LINE.ordinal()).setText(getResources().getString(R.string.meshless));
        }

        updateFirmwareItem();

        updateUpgradeItemEnabled();
        // Must run last, after all texts and flags are set, so the adapter receives the finished
        // list.
        adapter.setItems(items);
    }

    //机器固件升级状态，可以点击和不可点击
    private void updateFirmwareItem() {
        // && binds tighter than ||, so the row is enabled when the local list has entries or when
        // FirmwareManager reports upgrades.
        if (upgradeList != null && upgradeList.size() > 0 || FirmwareManager.getInstance().hasUpgrades()) {
            items.get(SettingAdapter.SettingItem.ENUM_FIRMWARE_UPGRADE.ordinal()).setConnected(true);
        } else {
            items.get(SettingAdapter.SettingItem.ENUM_FIRMWARE_UPGRADE.ordinal()).setConnected(false);
        }
    }

    /**
     * Starts true. It is set false when the user confirms a gimbal reset and set true again by the
     * first matching reply in onDataResult, so the follow-up steps run once per confirmation.
     */
    boolean defaultsSent = true;

    /**
     * 发送恢复云台参数的指令
     */
    public void sendResetCommand() {
        sendCommand(new CalibrationResetCommand().createResetPacket());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the adapter position, and the row's mode decides the action; modes with no branch
        // do nothing.
        SettingAdapter.SettingItem mode = items.get(i).getMode();
        //使用说明
        if (mode == SettingAdapter.SettingItem.ENUM_USAGE_SCENARIO) {
            startActivity(new Intent(this,UsageScenarioActivity.class));
            //自定义M按键
        } else if (mode == SettingAdapter.SettingItem.ENUM_M_KEY_CUSTOM) {
            openActivity(MkeyCustomActivity.class);
        }
        // 点击云台转速设置
        else if (mode == SettingAdapter.SettingItem.ENUM_CLOUD_SPEED) {
            openActivity(CloudTurnActivity.class);
        }
        // 视频分辨率
        else if (mode == SettingAdapter.SettingItem.ENUM_VIDEO_RESOLUTION) {
            startActivity(new Intent(this,VideoResolutionSettingActivity.class));


        }
        // 网格线
        else if (mode == SettingAdapter.SettingItem.ENUM_GRID_LINE) {
            startActivity(new Intent(this,GridLineSettingActivity.class));

        }
        // 恢复云台参数
        else if (mode == SettingAdapter.SettingItem.ENUM_RESET_CLOUD_DECK_PARAMETER) {
            // Without a connection the click is ignored and no dialog opens.
            if (!SessionManager.getInstance().isConnected()) {
                return;
            }
            // The new builder replaces any earlier one, so orientation changes and dismissDialog
            // act on this dialog.
            dialogBuilder = new DialogHelper.DialogBuilder(this);
            dialogBuilder.setMessage(getString(R.string.reset_holder_parameters_hint)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(this, R.color.setting_item_font)).setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //发送恢复指令
                    defaultsSent = false;
                    // defaultsSent is cleared before sending, so the gimbal's reply can be
                    // recognised as the answer to this reset.
                    sendResetCommand();
                    dismissDialog();
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dismissDialog();
                }
            }).setCancelable(false).show();
            // show() opens the dialog, and showAt then anchors it to the bottom in portrait or to
            // the centre otherwise.
            if (isPortrait) {
                dialogBuilder.showAt(SettingActivity.this,0,0,Gravity.BOTTOM|Gravity.NO_GRAVITY);
            }else {
                dialogBuilder.showAt(SettingActivity.this,0,0,Gravity.CENTER);
            }
        }
        // 静音拍摄
        else if (mode == SettingAdapter.SettingItem.ENUM_SILENT_FILM) {
            // Each click flips AppConfig.isScanning and sets the row's connected flag to the new
            // value.
            if (AppConfig.isScanning) {
                items.get(SettingAdapter.SettingItem.ENUM_SILENT_FILM.ordinal()).setConnected(false);
                AppConfig.isScanning = false;
            } else {
                items.get(SettingAdapter.SettingItem.ENUM_SILENT_FILM.ordinal()).setConnected(true);
                AppConfig.isScanning = true;
            }
            adapter.notifyDataSetInvalidated();
            //恢复相机参数
        } else if (mode == SettingAdapter.SettingItem.ENUM_RESET_CAMERA_PARAMETERS) {
            dialogBuilder = new DialogHelper.DialogBuilder(this);
            dialogBuilder
                    .setMessage(getString(R.string.reset_camera_parameters_hint))
                    .setGravity(Gravity.CENTER)
                    .setTextColor(ContextCompat.getColor(this, R.color.setting_item_font))
                    .setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // These posts reach this activity's own onMoonEvent, so the default
                            // resolution and grid mode are stored and the rows redrawn by the same
                            // path as choices made elsewhere. camera_init_key has no branch here.
                            if (PreferenceStore.getInstance().getString(KernelConstants.resolutionZeroFlagKey,"").equals("true")){
                                EventBus.getDefault().post(new KeyValuePair<>("video_resolution_key", getString(R.string.video_resolution_zero)));
                            }else {
                                EventBus.getDefault().post(new KeyValuePair<>("video_resolution_key", getString(R.string.video_resolution_one)));
                            }
                            // The grid default is sent as the index of the meshless name in
                            // meshModeNames, which matches the int that onMoonEvent expects for
                            // grid_line_key.
                            EventBus.getDefault().post(new KeyValuePair<>("grid_line_key", AppConfig.meshModeNames.indexOf(getString(R.string.meshless))));
                            EventBus.getDefault().post(new KeyValuePair<>("camera_init_key", getString(R.string.take_default)));
                            AppConfig.isScanning = false;
                            adapter.notifyDataSetInvalidated();
                            ToastUtil.showToast(SettingActivity.this, getResources().getString(R.string.gh2_reset_succeed), Toast.LENGTH_SHORT);
                            dismissDialog();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dismissDialog();
                }
            }).setCancelable(false).show();
            if (isPortrait) {
                dialogBuilder.showAt(SettingActivity.this,0,0,Gravity.BOTTOM|Gravity.NO_GRAVITY);
            }else {
                dialogBuilder.showAt(SettingActivity.this,0,0,Gravity.CENTER);
            }
            //云台校准
        } else if (mode == SettingAdapter.SettingItem.ENUM_CLOUD_DECK_CALIBRATION) {
            // Calibration opens only while a device session is connected.
            if (SessionManager.getInstance().isConnected()) {
                Intent i1 = new Intent(this, CaliGimbalActivity.class);
                startActivity(i1);
            }
        }
        else if(mode==SettingAdapter.SettingItem.ENUM_CLOUD_DECK_HOR_CALIBRATION){
            // While AppConfig.isSyncing is set, a long toast explains why calibration is blocked
            // and nothing else happens.
            if (AppConfig.isSyncing){
                ToastUtil.showToast(this,getResources().getString(R.string.gh2_yuntai_fault_calibrate_disable),Toast.LENGTH_LONG);
                return;
            }
            if (SessionManager.getInstance().isConnected()){
                // Signals with an event and then closes the settings screen.
                EventBus.getDefault().post(new KeyValuePair<>("EnterHorCali","EnterHorCali"));
                finish();
            }
        }
        // 固件升级
        if (mode == SettingAdapter.SettingItem.ENUM_FIRMWARE_UPGRADE) {
            Intent intent2 = new Intent(SettingActivity.this, VersionsInformationActivity.class);
            startActivity(intent2);
        }
    }


    private void updateUpgradeItemEnabled() {
        // Uses adapter.indexOf to find the row. The flag is first set true, then set to whether
        // either the local list or FirmwareManager has upgrades.
        items.get(adapter.indexOf(SettingAdapter.SettingItem.ENUM_FIRMWARE_UPGRADE)).setConnected(true);
        //手机固件升级文件是否存在   机器固件升级是否准备好  有一个存在值为true
        if (hasUpgrades() || FirmwareManager.getInstance().hasUpgrades()) {
            items.get(adapter.indexOf(SettingAdapter.SettingItem.ENUM_FIRMWARE_UPGRADE)).setConnected(true);
        } else {
            items.get(adapter.indexOf(SettingAdapter.SettingItem.ENUM_FIRMWARE_UPGRADE)).setConnected(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is wired to this listener, and it closes the screen.
        if (view.getId() == R.id.ibtn_back) {
            finish();
        }
    }

    @Override
    public void onDataResult(int type, int cmd, SdkMessage value) {
        // Only type 9 with cmd 50 is handled, and the cast to ScenarioMessage relies on that pairing.
        if (type == 9) {
            switch (cmd) {
                case 50:
                    ScenarioMessage gimbalStatus = (ScenarioMessage) value;

                    String s = "情景模式：" + ((int) gimbalStatus.getScenarios()) + ":" + ((int) gimbalStatus.getScenarios()) + "\n" +
                            "跟随设定：" + ((int) gimbalStatus.getFollower()) + ":" + ((int) gimbalStatus.getFollowerBit0()) + "-" + ((int) gimbalStatus.getFollowerBit1()) + "-" + ((int) gimbalStatus.getFollowerBit2()) + "\n" +
                            "航向跟随死区" + ((int) gimbalStatus.getCourseX1()) + "\n" +
                            "航向跟随增益 " + ((int) gimbalStatus.getCourseX2()) + "\n" +
                            "俯仰跟随死区" + ((int) gimbalStatus.getCabrageY1()) + "\n" +
                            "俯仰跟随增益" + ((int) gimbalStatus.getCabrageY2()) + "\n" +
                            "摇杆垂直方向速度" + ((int) gimbalStatus.getVRockerVertical()) + "\n" +
                            "摇杆水平方向速度" + ((int) gimbalStatus.getVRockerHorizontal()) + "\n" +
                            "摇杆动作设定：" + ((int) gimbalStatus.getRockerSetting()) + ":" + ((int) gimbalStatus.getRockerSettingBit0()) + "-" + ((int) gimbalStatus.getRockerSettingBit1()) + "-" + ((int) gimbalStatus.getRockerSettingBit2());
                    //发送过了，就不用再次发送了
                    if (gimbalStatus.getCmdId() == 10 &&!defaultsSent) {
                        defaultsSent = true;
                        PreferenceStore.getInstance().put(AppConfig.mkeyDblClickStateKey, 2);
                        PreferenceStore.getInstance().put(AppConfig.mkeyStateKey, 0);
                        ToastUtil.showToast(this, getResources().getString(R.string.gh2_reset_succeed), Toast.LENGTH_SHORT);
                        sendInitCommand();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDataResult(int type, int cmd, BusEvent value) {

    }
    /**
     * Relies on dialogBuilder being set; it is called only from buttons of the dialog that builder
     * created.
     */
    private void dismissDialog() {
        dialogBuilder.getDialog().dismiss();
    }

    /**
     * 发送默认的初始化指令
     */
    public void sendInitCommand() {
        // Sent after a confirmed gimbal reset has been acknowledged, as the second step of that
        // sequence.
        sendCommand(new CalibrationResetCommand().createInitPacket());
    }
}
