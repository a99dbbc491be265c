/*
 * Runs the BLE scan and groups its results into rounds. Scan callbacks add matching devices to a
 * set, and a handler processes that set 2 seconds after a scan starts and then every 5 seconds. In
 * a round, a device at the remembered target address is offered to the DeviceFilter for automatic
 * connection, and the other devices are sorted by address and passed to the ScanListener. After an
 * accepted connect, a second message checks 9.5 seconds later whether the session became ready; if
 * not, it has BleManagerProxy forget the target and scan again.
 */
package com.briritor.gh2.sdkkernel.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.event2.Tickable;
import com.briritor.gh2.sdkkernel.SdkLogger;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.callback.bluetooth.DeviceFilter;
import com.briritor.kernel.callback.bluetooth.ScanListener;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.ByteStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BleScanner {

    /**
     * Text searched for in each advertisement record, unless name filtering is on.
     */
    private final String deviceKeyword = "FIMI BLE DEVICE";//广播类型

    private BluetoothAdapter adapter;
    private BluetoothLeScanner leScanner;
    private ScanSettings scanSettings;

    private String targetAddress;

    private boolean scanning;

    private ScanListener scanListener;
    private DeviceFilter connectCallback;
    private Tickable uiCallback;

    List<ScanFilter> filters = new ArrayList<ScanFilter>();
    /**
     * Devices last reported to the scan listener; rebuilt each round from that round's finds.
     */
    ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private ScanHandler scanHandler;


    /**
     * Built with Handler's no-argument constructor, so it runs on the looper of the thread that
     * created the scanner. Message 0 is a scan round and message 1 is the post-connect check.
     */
    private class ScanHandler extends Handler {
        private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
        private DeviceComparator comparator = new DeviceComparator();

        private void addDevice(BluetoothDevice device) {
            // BluetoothDevice equality is by address, so a device that advertises many times is
            // kept once per round.
            if (!foundDevices.contains(device)) {
                foundDevices.add(device);
            }
        }

        void scheduleScan() {
            if (!hasMessages(0)) {
                sendEmptyMessageDelayed(0, 2000);//首次扫描间隔2秒
            }
        }

        void cancelScan() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // With the adapter off the message is dropped without being queued again, so rounds
            // stop.
            if (!adapter.isEnabled())
                return;
            if (msg.what == 0) {
                if (connectCallback != null) {
                    // Devices are checked in discovery order and the loop stops at the target, so
                    // devices found after it in this round are not added; e.g. finds A, T, B with
                    // T as the target add only A.
                    for (BluetoothDevice device : foundDevices) {
                        if (device.getAddress().equals(targetAddress) && AppConfig.isEnabled) {//如果扫到设备是上一次连上设备，进行自动连接
                            // The check is queued only when the proxy actually started a
                            // connection and reconnect handling is not skipped.
                            if (connectCallback.accept(true, device) && !KernelConstants.skipReconnect) {
                                sendEmptyMessageDelayed(1, 9500);
                            }
                            break;
                        } else {
                            if (!devices.contains(device)) {
                                devices.add(device);
                            }
                        }
                    }
                }
                if (scanListener != null) {//找到H2扫描到的全部设备
                    int i = 0;
                    // Drops devices not seen this round; e.g. a list A, B becomes B when this
                    // round finds only B.
                    while (i < devices.size()) {
                        BluetoothDevice device = devices.get(i);
                        if (!foundDevices.contains(device)) {
                            devices.remove(device);
                        } else {
                            i++;
                        }
                    }
                    // Finds are cleared only in this branch, so without a listener they carry over
                    // to the next round.
                    foundDevices.clear();
                    Collections.sort(devices, comparator);
                    scanListener.onDevicesFound(devices);

                    if (devices.isEmpty()) {
                        failCount++;
                    } else {
                        failCount = 0;
                    }
                }
                sendEmptyMessageDelayed(0, 5000);// 线程的再次扫描间隔是5秒

            } else if (msg.what == 1) {//蓝牙连接处理
                // ready is set once service discovery succeeds, so if it is still false after 9.5
                // seconds, disconnect(true) closes the link, forgets the target and scans again.
                if (!SessionManager.getInstance().ready && !KernelConstants.skipReconnect) {
                    //如果连接不上，进行系统复位
                    BleManagerProxy.getInstance().disconnect(true);
                }
                if (AppConfig.isFocusLocked) {
                    uiCallback.tick();
                }
                // Clears the flag that GattClient.connect set when the attempt started.
                AppConfig.isReset = false;
            }
        }
    }

    int failCount = 0;

    public BleScanner(Context ctx, Tickable uiCallback) {
        init(ctx, uiCallback);
    }

    private boolean init(Context ctx, Tickable uiCallback) {
        this.uiCallback = uiCallback;

        final BluetoothManager bluetoothManager =
                (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();

        boolean adapterEnabled = adapter != null;

        scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        scanHandler = new ScanHandler();

        return adapterEnabled;
    }

    public boolean isBluetoothOn() {
        return adapter != null && adapter.isEnabled();
    }

    public void startScan() {
        if (adapter == null)
            return;

        if (!adapter.isEnabled())
            return;

        if (leScanner == null) {
            leScanner = adapter.getBluetoothLeScanner();
        }

        if (!scanning) {
            SdkLogger.getInstance().debug("startLeScan");
            scanHandler.scheduleScan();
            startNativeScan();
            scanning = true;
        }

    }

    public void stopScan() {
        if (scanning) {
            // Only round messages are removed; a post-connect check that is already queued still
            // runs.
            scanHandler.cancelScan();
            stopNativeScan();
            SdkLogger.getInstance().debug("stopLeScan.....");
            scanning = false;
        }

    }

    private void startNativeScan() {
        // Before API 21 the older adapter scan is used; otherwise the LE scanner fetched in
        // startScan.
        if (Build.VERSION.SDK_INT < 21) {
            boolean leScan = adapter.startLeScan(leScanCallback);
            SdkLogger.getInstance().debug("startLeScan....." + leScan);
        } else {
            leScanner.startScan(filters, scanSettings, scanCallback);
        }
    }

    private void stopNativeScan() {

        try {
            if (Build.VERSION.SDK_INT < 21) {
                adapter.stopLeScan(leScanCallback);
            } else {
                leScanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
            SdkLogger.getInstance().debug("stopScan..Exception...".concat(e.toString()));
        }
    }


    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
                    onDeviceFound(device, scanRecord);
                }
            };

    private ScanCallback scanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    onDeviceFound(result.getDevice(), result.getScanRecord().getBytes());
                }

                // Batch results arrive only when a report delay is set, which scanSettings does
                // not do.
                @Override
                public void onBatchScanResults(List<ScanResult> results) {

                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }
            };

    public void onDeviceFound(final BluetoothDevice device, final byte[] scanRecord) {
        // The record bytes are turned into a string and searched for deviceKeyword. With name
        // filtering on, that result is replaced by whether the name starts with the prefix, e.g. a
        // device with no name is rejected.
        boolean isGohoScan = ByteStringUtils.bytesToString(scanRecord, 0, scanRecord.length).contains(deviceKeyword);
        if (KernelConstants.filterByName()) {
            isGohoScan = !(device.getName() == null || !device.getName().startsWith("MiGH_"));
        }
        if (isGohoScan) {
            scanHandler.addDevice(device);
        }
    }

    public void setTargetAddress(String targetAddress) {
        this.targetAddress = targetAddress;
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setConnectCallback(DeviceFilter connectCallback) {
        this.connectCallback = connectCallback;
    }


}
