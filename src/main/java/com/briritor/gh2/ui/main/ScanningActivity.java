/*
 * Lists nearby Bluetooth devices from the BLE scan, connects to the one the user taps, and
 * finishes once a connection is reported or a timeout fires. Scan results arrive through the scan
 * listener and are pushed into the adapter on the UI thread. One Handler sequences the delayed
 * connect, a 10-second connect timeout and a 5-second empty-list refresh. State shared with the
 * rest of the app sits in static AppConfig fields: isReset marks a connect in progress and blocks
 * dismissal, statusCode counts retried searches, and errorCode with connectedDevice count repeated
 * timeouts on one device. Connect results and screen orientation arrive as EventBus events.
 */
package com.briritor.gh2.ui.main;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.gh2.adapter.DeviceListAdapter;
import com.briritor.gh2.base.ActivityStack;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.sdkkernel.SdkLogger;
import com.briritor.gh2.sdkkernel.connect.BleManagerProxy;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.kernel.connect.BleDevice;
import com.briritor.kernel.callback.SessionListener;
import com.briritor.kernel.callback.bluetooth.ProgressListener;
import com.briritor.kernel.callback.bluetooth.ScanListener;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanningActivity extends Activity implements SessionListener, ProgressListener {

    ListView deviceListView;
    ImageView scanningIcon;
    ProgressBar scanningProgress;
    RelativeLayout scanLayout;
    TableLayout currentDeviceTable;
    View currentDeviceLine;
    TextView currentDeviceName;
    TextView connectTitle;
    TextView foundHint;
    TextView warnText;
    LinearLayout newSearchLayout;
    PercentRelativeLayout scanningLayout;
    RelativeLayout rootLayout;
    private DeviceListAdapter deviceAdapter = null;
    /**
     * Degrees from the intent or an orientation event; 90 and 270 leave the layout unrotated, any
     * other value rotates it by -90.
     */
    int orientation;
    /**
     * Set when a row is tapped, after which incoming scan results are ignored; it is cleared only
     * by the connect timeout.
     */
    boolean connecting = false;
    BluetoothDevice selectedDevice = null;
    /**
     * Passed to the custom toasts so they follow the rotated layout.
     */
    boolean needsRotation;

    /**
     * With at least one device listed, shows the list and resets statusCode to 0. With none and no
     * session connected, shows the retry layout and a hint picked by statusCode: 0 gives the first
     * hint, 1 the second, and 2 or more the third. For example, two taps on new search that both
     * find nothing leave statusCode at 2, giving the third hint. With no devices but a connected
     * session, the view is left as is.
     */
    private void refreshDeviceView() {
        if (deviceAdapter != null && deviceAdapter.getCount() > 0) {
            newSearchLayout.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
            deviceListView.setVisibility(View.VISIBLE);
            deviceAdapter.notifyDataSetChanged();
            AppConfig.statusCode = 0;
        } else {
            if (!SessionManager.getInstance().isConnected()) {
                newSearchLayout.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.VISIBLE);
                scanningIcon.setVisibility(View.GONE);
                scanningProgress.setVisibility(View.GONE);
                // The hint changes with the number of retried searches
                if (AppConfig.statusCode == 0) {
                    foundHint.setText(R.string.not_found_ble_device);
                } else if (AppConfig.statusCode == 1) {
                    foundHint.setText(R.string.not_found_ble_device_one);
                } else {
                    foundHint.setText(R.string.not_found_ble_device_two);
                }
            }
        }
    }

    private ScanListener bleScanCallback = new ScanListener() {
        @Override
        public void onDevicesFound(final List<BluetoothDevice> devices) {

            // Results are dropped while a connect is pending, and also before the adapter exists,
            // which happens for the first 500 ms and after onDestroy.
            if (connecting || AppConfig.isReset) return;
            if (deviceAdapter == null) return;
            LogUtils.debug("JaneRoe", "+++++++++++++++++++++onBleScanResults");
            // Adapter and view updates must run on the UI thread, so the work is posted there.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // When a session is connected, its address is passed so the adapter
                            // can treat that device specially; otherwise the flag is false with an
                            // empty address.
                            BleDevice device = SessionManager.getInstance().getDeviceInfo();
                            if (device != null && device.isConnected()) {
                                deviceAdapter.updateDevices(devices, true, device.getAddress());
                            } else {
                                deviceAdapter.updateDevices(devices, false, "");
                            }
                            refreshDeviceView();

                        }
                    });

        }
    };
    final int MSG_CONNECT = 0;
    final int MSG_TIMEOUT = 1;
    final int MSG_REFRESH = 2;
    /**
     * Created with the activity on the main thread, so every message and posted runnable runs
     * there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CONNECT) {
                // Connects to the tapped device and arms a 10-second timeout; the connect-state
                // event removes that timeout if the connection succeeds first.
                BleManagerProxy.getInstance().connect(ScanningActivity.this, selectedDevice, ScanningActivity.this);
                Message message = Message.obtain();
                message.what = MSG_TIMEOUT;
                handler.sendMessageDelayed(message, 10 * 1000);
            } else if (msg.what == MSG_TIMEOUT) {
                // Count consecutive timeouts on the same device
                if (AppConfig.connectedDevice != null && selectedDevice.getAddress().equals(AppConfig.connectedDevice.getAddress())) {
                    AppConfig.errorCode++;
                } else {
                    AppConfig.errorCode = 0;
                    AppConfig.connectedDevice = selectedDevice;
                }
                // On timeout the selection highlight is cleared, the pending link is dropped, the
                // flags are reset and the screen closes.
                deviceAdapter.selectItem(-1);
                BleManagerProxy.getInstance().disconnect(true);
                // errorCode reaches 2 on the third consecutive timeout for the same device (0,
                // then 1, then 2), and from then on the longer hint is shown; timing out on a
                // different device restarts the count at 0.
                if (AppConfig.errorCode >= 2) {
                    ToastUtil.showCustomToast(ScanningActivity.this, getString(R.string.gh2_ble_timeout_hint_one), Toast.LENGTH_SHORT, ScanningActivity.this.needsRotation);
                } else {
                    ToastUtil.showCustomToast(ScanningActivity.this, getString(R.string.gh2_ble_timeout_hint), Toast.LENGTH_SHORT, ScanningActivity.this.needsRotation);
                }
                connecting = false;
                AppConfig.isReset = false;
                finish();
            } else if (msg.what == MSG_REFRESH) {
                refreshDeviceView();
            }
        }
    };

    public void setImmersiveMode() {
        // API 12 to 18 get hide-navigation and fullscreen only, because IMMERSIVE_STICKY exists
        // only from API 19; API 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);
        setImmersiveMode();
        // Both registrations here are undone in onDestroy.
        ActivityStack.push(this, getClass());
        SessionManager.getInstance().addSessionListener(this);
        setupScan();
    }

    private void bindViews() {
        deviceListView = (ListView) findViewById(R.id.lv_ble_device);
        scanningIcon = (ImageView) findViewById(R.id.iv_scanning);
        scanningProgress = (ProgressBar) findViewById(R.id.pb_small_scanning);
        scanLayout = (RelativeLayout) findViewById(R.id.rl_ble_scanning);
        currentDeviceTable = (TableLayout) findViewById(R.id.tl_current_device);
        currentDeviceLine = findViewById(R.id.v_current_device_line);
        currentDeviceName = (TextView) findViewById(R.id.tv_current_device_name);
        connectTitle = (TextView) findViewById(R.id.tv_connect_bluetooth_title);
        connectTitle = (TextView) findViewById(R.id.tv_connect_bluetooth_title);
        foundHint = (TextView) findViewById(R.id.tv_found_hint);
        warnText = (TextView) findViewById(R.id.tv_warn);
        newSearchLayout = (LinearLayout) findViewById(R.id.ll_new_search);
        scanningLayout = (PercentRelativeLayout) findViewById(R.id.prl_scanning);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_scanning);
        // Hides the scanning indicator when a session is already connected.
        if (SessionManager.getInstance().isConnected()) {
            scanLayout.setVisibility(View.GONE);
        } else {
            scanLayout.setVisibility(View.VISIBLE);
        }
        // EventBus registration happens here, once per onCreate through setupScan, and is undone
        // in onDestroy.
        EventBus.getDefault().register(this);


    }

    public void setupScan() {
        AppConfig.isReset = false;
        AppConfig.isEnabled = false;
        // Without the extra, orientation is 0, so the layout is rotated.
        orientation = getIntent().getIntExtra(AppConfig.screenOrientationKey, 0);
        bindViews();
        if (orientation == 90 || orientation == 270) {
            rootLayout.setRotation(0);
            needsRotation = false;
        } else {
            rootLayout.setRotation(-90);
            needsRotation = true;
        }

        FontUtils.setFont(getAssets(), connectTitle, currentDeviceName, foundHint, warnText);

        // The adapter is created 500 ms later; until then the scan callback returns early at its
        // null check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceAdapter = new DeviceListAdapter(ScanningActivity.this);
                deviceListView.setAdapter(deviceAdapter);
            }
        }, 500);

        BleManagerProxy.getInstance().setScanListener(bleScanCallback);

        // After 5 seconds, a refresh shows the retry layout if no device has turned up.
        Message message = Message.obtain();
        message.what = MSG_REFRESH;
        handler.sendMessageDelayed(message, 5 * 1000);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is removed on the first tap so a second tap cannot start another
                // connection; it is not reattached, because the screen finishes after a connect or
                // a timeout.
                deviceListView.setOnItemClickListener(null);
                selectedDevice = deviceAdapter.getDevice(position);
                if (selectedDevice != null) {
                    connecting = true;
                    deviceAdapter.selectItem(position);
                    // Any current session is dropped before the chosen device is connected;
                    // isReset then blocks back and outside taps until the attempt ends, and the
                    // connect itself runs one second later through MSG_CONNECT.
                    if (SessionManager.getInstance().isConnected()) {
                        SessionManager.getInstance().disconnect();
                    }
                    AppConfig.isReset = true;
                    Message message = Message.obtain();
                    message.what = MSG_CONNECT;
                    handler.sendMessageDelayed(message, 1 * 1000);
                }
            }
        });
        scanningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the scanning area closes the screen unless a connect is pending.
                if (!AppConfig.isReset) {
                    finish();
                }
            }
        });
        newSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each retry raises statusCode, which picks the next not-found hint if this search
                // also finds nothing; any non-empty result resets it to 0.
                AppConfig.statusCode = AppConfig.statusCode + 1;
                newSearchLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.VISIBLE);
                scanningIcon.setVisibility(View.VISIBLE);
                scanningProgress.setVisibility(View.VISIBLE);
                foundHint.setText(R.string.searching_ble_device);
                restartBleScan();
            }
        });

    }

    void restartBleScan() {
        if (bleScanCallback != null) {
            // Resets the BLE manager through its bluetooth-off path, reattaches this screen's
            // listener, and then starts a fresh scan.
            BleManagerProxy.getInstance().onBluetoothOff();
            BleManagerProxy.getInstance().setScanListener(bleScanCallback);
            BleManagerProxy.getInstance().startScan(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suppresses the transition animation when the screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the adapter nulled, late scan callbacks return at their null check.
        deviceAdapter = null;
        // Pending messages and posted callbacks are dropped so none runs after destroy.
        handler.removeCallbacksAndMessages(null);
        BleManagerProxy.getInstance().setScanListener(null);
        // Re-enables isEnabled, which setupScan cleared when the screen opened.
        AppConfig.isEnabled = true;
        EventBus.getDefault().unregister(this);
        SessionManager.getInstance().removeSessionListener(this);
        ActivityStack.remove(this);
    }

    @Override
    public void onSessionReady() {

    }

    @Override
    public void onSessionStart(String macAddress) {

    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * EventBus delivers on the main thread. An orientation event reapplies the same rotation rule
     * as setupScan. A connect-state event cancels the pending timeout and shows the connected
     * device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(KeyValuePair keyValuePair) {
        if (keyValuePair.getKey().equals(AppConfig.screenOrientationKey)) {
            orientation = (Integer) keyValuePair.getValue();
            if (orientation == 90 || orientation == 270) {
                rootLayout.setRotation(0);
                needsRotation = false;
            } else {
                rootLayout.setRotation(-90);
                needsRotation = true;
            }
        } else if (keyValuePair.getKey().equals(AppConfig.bleConnectStateKey)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.removeMessages(MSG_TIMEOUT);
                    onDeviceConnected("");
                }
            });
        }
    }

    /**
     * An empty address is replaced by the session device's address, and an empty name falls back
     * to the address. The connected device is then shown, removed from the list, and the screen
     * finishes 200 ms later, so the name is visible briefly.
     */
    private void onDeviceConnected(String address) {
        SdkLogger.getInstance().log("onConnected  " + address);
        scanLayout.setVisibility(View.GONE);
        currentDeviceTable.setVisibility(View.VISIBLE);
        currentDeviceLine.setVisibility(View.VISIBLE);
        newSearchLayout.setVisibility(View.GONE);
        deviceAdapter.selectItem(-1);
        String name = "";
        BleDevice device = SessionManager.getInstance().getDeviceInfo();
        if (device != null) {
            name = device.getName();
            if (address.equals("")) {
                address = device.getAddress();
            }
        }
        if (name.equals("")) {
            name = address;
        }
        currentDeviceName.setText(name);
        deviceAdapter.removeDevice(address);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);

    }

    @Override
    public void onSessionRemove(String macAddress) {
        currentDeviceTable.setVisibility(View.GONE);
        currentDeviceLine.setVisibility(View.GONE);
    }

    @Override
    public void onSessionError(String s) {

    }

    @Override
    public void onSessionClosed() {

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a connect is pending.
        if (!AppConfig.isReset) finish();
    }
}
