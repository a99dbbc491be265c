/*
 * Owns the single BLE scanner and the current GATT client, and connects automatically when the
 * scanner offers a device. init must run first: it builds the scanner and registers this proxy as
 * its DeviceFilter, so the scanner calls accept with the device found at the remembered address.
 * Failure and disconnect states from the GattClient close that client and restart the scan. A
 * broadcast receiver starts or stops scanning as the phone's Bluetooth turns on or off.
 */
package com.briritor.gh2.sdkkernel.connect;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.briritor.gh2.event2.Tickable;
import com.briritor.gh2.sdkkernel.SdkLogger;
import com.briritor.kernel.callback.bluetooth.DeviceFilter;
import com.briritor.kernel.callback.bluetooth.ProgressListener;
import com.briritor.kernel.callback.bluetooth.ScanListener;

public class BleManagerProxy implements DeviceFilter {

    private GattClient gatt;
    private BleScanner scanner;//扫描变量
    private GhBluetoothReceiver receiver;
    /**
     * Passed to startActivityForResult by requestEnable, so the activity can match the
     * enable-Bluetooth result by this code.
     */
    public final int requestCode = 1313;//请求码
    private ProgressListener callback;//连接回调
    private Context context;
    private static BleManagerProxy instance = new BleManagerProxy();

    public BleManagerProxy() {

    }

    public static BleManagerProxy getInstance() {
        return instance;
    }

    private final int defaultState = 0;
    /**
     * -1 means idle and is the only value for which accept connects. Otherwise it holds the last
     * state from stateListener other than 1, 2 or 4, e.g. 0 once a connect starts and 3 once
     * linked.
     */
    private int connectionState = -1;//连接变量

    public synchronized void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }



    /**
     * States 1 and 2 (the connect attempt failed) and 4 (the link dropped) reset the state to -1,
     * close the client and rescan while keeping the target address, so the same device can be
     * found again. Every state is then forwarded to the caller's listener, if there is one.
     */
    private ProgressListener stateListener = new ProgressListener() {
        @Override
        public void onProgress(int state) {
            if (state != 1 && state != 2 && state != 4) {
                setConnectionState(state);
            } else {
                setConnectionState(-1);
                disconnect(false);
            }
            if (callback != null) {
                callback.onProgress(state);
            }
        }
    };

    /**
     * 设置扫描连接设备
     */
    public void init(Context context, Tickable callback) {
        // context is kept for the connects started by accept, and the scanner gets this proxy as
        // its connect callback.
        this.context = context;
        scanner = new BleScanner(context, callback);
        scanner.setConnectCallback(this);
    }

    public void connect(Context context, BluetoothDevice device, ProgressListener stateListener) {
        // The internal listener goes to GattClient so failures are handled here first. The
        // caller's listener may be null when connecting from accept, and it only gets the
        // forwarded states. A previous client is closed first, so only one connection is held.
        closeGatt();
        gatt = new GattClient(this.stateListener);
        this.callback = stateListener;
        gatt.connect(context, device);
    }

    /**
     * 释放数据
     */
    public void release() {
        // Afterwards startScan, onBluetoothOn, onBluetoothOff, setScanListener and accept do
        // nothing, and isBluetoothEnabled returns false until init runs again.
        if (scanner != null) {
            scanner.stopScan();
            scanner = null;
        }
        closeGatt();
        setConnectionState(-1);
    }

    public void closeGatt() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * true clears the target address so the next scan will not reconnect to that device; false
     * keeps it for automatic reconnection.
     */
    public void disconnect(boolean forgetLastDevice) {
        closeGatt();
        startScan(forgetLastDevice);
    }

    public void startScan(boolean forgetLastDevice) {
        if (scanner != null) {
            // Only the keep-address branch resets connectionState to -1; the forget branch leaves
            // it unchanged.
            if (forgetLastDevice) {
                setTargetAddress(null);
            } else {
                setConnectionState(-1);
            }
            scanner.startScan();
        }

    }

    /**
     * 判断蓝牙是否开启
     */
    public boolean isBluetoothEnabled() {
        return scanner != null ? scanner.isBluetoothOn() : false;
    }

    /**
     * 请求开启蓝牙
     * 弹出提示框到用户按确定开启蓝牙
     */
    public void requestEnable(Activity activity) {
        final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
        // The user's answer arrives in the activity's onActivityResult under requestCode 1313;
        // once Bluetooth turns on, a registered receiver also starts the scan.
        activity.startActivityForResult(intent, requestCode);
    }

    public void onBluetoothOn() {
        if (scanner != null) {
            scanner.startScan();
        }
    }

    public void onBluetoothOff() {
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    /**
     * 设置扫描到的绑定设备
     */
    public void setTargetAddress(String targetAddress) {
        // A found device whose address equals this string is offered to accept; null equals no
        // address, so nothing is reconnected.
        scanner.setTargetAddress(targetAddress);
    }

    public void setScanListener(ScanListener scanListener) {
        if (scanner != null) {
            scanner.setScanListener(scanListener);
        }
    }

    /**
     * 回调扫描到的设备
     */
    @Override
    public boolean accept(boolean autoConnect, BluetoothDevice device) {
        // Returns true only when a connection was started, which makes the scanner queue its
        // 9.5-second readiness check.
        boolean accepted = false;
        if (scanner != null && connectionState == -1) {
            connect(context, device, null);
            accepted = true;
        }
        return accepted;
    }


    public void registerReceiver(Context context) {
        receiver = new GhBluetoothReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, intentFilter);
    }

    public void unregisterReceiver(Context context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught and printed so teardown goes on.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听蓝牙模块状态
     */
    public class GhBluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra gives ERROR and lands in the default branch; only STATE_ON and
                // STATE_OFF change scanning.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        SdkLogger.getInstance().info("STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        SdkLogger.getInstance().info("STATE_ON 手机蓝牙开启");
                        onBluetoothOn();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        SdkLogger.getInstance().info("STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        onBluetoothOff();
                        SdkLogger.getInstance().info("STATE_OFF 手机蓝牙关闭");
                        break;
                    default:
                        SdkLogger.getInstance().info("手机蓝牙正在state=" + blueState);
                        break;
                }
            }
        }
    }
}
