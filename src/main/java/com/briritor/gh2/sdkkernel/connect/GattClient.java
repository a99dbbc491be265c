/*
 * Holds one GATT connection to a device and bridges it to a BleTransport. connect closes any
 * earlier link on this client, opens a new one and reports progress 0, 1 or 2; the GATT callback
 * later reports 3 when linked and 4 when the link drops. A successful link starts a transport.
 * After service discovery, notifications are enabled on the notify characteristic and the write
 * characteristic is stored, and only then does the transport begin sending. Notified data goes to
 * transport.receive, and the transport's outgoing data comes back through dataListener to
 * sendData.
 */
package com.briritor.gh2.sdkkernel.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.sdkkernel.SdkLogger;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.kernel.callback.bluetooth.DataReceiveListener;
import com.briritor.kernel.callback.bluetooth.ProgressListener;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.transport.BleTransport;
import com.briritor.kernel.protocol.packet.PacketHexFormatter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GattClient {
    /**
     * Bound to the main looper in connect; the GATT callbacks post their work to it.
     */
    Handler handler;
    /**
     * Stays null until service discovery finds it, and sendData drops data until then.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGatt gatt;
    private ProgressListener listener;

    public GattClient(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The transport hands outgoing packets here, and sendData writes them straight to the link.
     */
    private DataReceiveListener dataListener = new DataReceiveListener() {
        @Override
        public void onDataReceived(int type, int asyn, byte[] data, int timeOut) {
            sendData(type, asyn, data, timeOut);
        }
    };

    /**
     * @param context  上下文
     * @param ghDevice 扫描到的状态设备
     */
    public boolean connect(Context context, BluetoothDevice ghDevice) {
        handler = new Handler(context.getMainLooper());
        // Reusing a client first stops its transport and closes the old link, so each client holds
        // at most one link.
        if (gatt != null) {
            if (transport != null) {
                transport.stop();
            }
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        gatt = ghDevice.connectGatt(context, false, gattCallback);

        if (gatt != null) {
            // Progress 0 means only that the attempt began; 3 follows from
            // onConnectionStateChange. 1 and 2 make the proxy close this client and scan again.
            if (gatt.connect()) {
                // Cleared again by the scanner's check 9.5 seconds after an accepted connect.
                AppConfig.isReset = true;
                log("Connect succeed.");
                listener.onProgress(0);
                return true;
            } else {
                listener.onProgress(1);
                log("Connect fail.");
                return false;
            }
        } else {
            listener.onProgress(2);
            log("Connect mBluetoothGatt null.");
            return false;
        }

    }

    public void disconnect() {

        // The transport is stopped before the link closes. gatt then becomes null, so later calls
        // here and in sendData return early.
        if (gatt != null) {
            try {
                if (transport != null) {
                    transport.stop();
                }
                gatt.disconnect();
                log("destroy ......STATE_CONNECTED..............close...");
                gatt.close();
                gatt = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Calls the hidden refresh method by reflection to clear the cached services. getMethod throws
     * rather than returning null when the method is absent, so any failure ends in the catch and
     * returns false.
     */
    public boolean refreshGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            try {
                Method localMethod = gatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    return (Boolean) localMethod.invoke(gatt);
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return false;
    }

    private void log(String s) {
        SdkLogger.getInstance().debug(s);
    }

    /**
     * Finds the two characteristics the link uses by UUID. The notify one gets notifications
     * turned on locally and by writing the enable value to its descriptor, since the peripheral
     * only sends them after that write. The write one is kept for sendData, and with several
     * matches the last one wins.
     */
    public void registerServices(List<BluetoothGattService> services) {
        Map<UUID, Map<UUID, BluetoothGattCharacteristic>> services2CharacteristicsMap =
                new HashMap<UUID, Map<UUID, BluetoothGattCharacteristic>>();

        for (BluetoothGattService s : services) {
            UUID uuid2 = s.getUuid();

            Map<UUID, BluetoothGattCharacteristic> characteristics = services2CharacteristicsMap.get(uuid2);
            if (characteristics == null) {
                log("Service: " + uuid2);
                characteristics = new HashMap<UUID, BluetoothGattCharacteristic>();
                services2CharacteristicsMap.put(s.getUuid(), characteristics);
            }

            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                UUID uuid = c.getUuid();
                int charaProp = c.getProperties();
                characteristics.put(c.getUuid(), c);

                if (c.getUuid().toString().equalsIgnoreCase("49535343-1e4d-4bd9-ba61-23c647249616")) {
                    log("UUID_NOTIFY: uuid = " + uuid + " charaProp=" + charaProp);
                    gatt.setCharacteristicNotification(c, true);
                    BluetoothGattDescriptor cccd = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(cccd);
                } else if (c.getUuid().toString().equalsIgnoreCase("49535343-8841-43f4-a8d4-ecbe34729bb3")) {
                    log("UUID_WRITE: uuid = " + uuid + " charaProp=" + charaProp);
                    writeCharacteristic = c;
                }
            }
        }

    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            log("newState: " + newState + "status:" + status + "gatt:" + gatt.getDevice().getAddress());

            // On a successful connect the transport starts with a calibration reset as its first
            // message. Discovery and stopping the scan are posted to the main thread; sending
            // starts once discovery has found the write characteristic.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                // A fresh transport per link; the previous one was stopped on disconnect.
                transport = new BleTransport(dataListener, new CommandDispatcher());
                transport.setStartMessage(new CalibrationResetCommand().create((byte) 0, (byte) 1));
                transport.setDevice(gatt.getDevice());

                transport.start();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(3);
                        log("onConnectionStateChange ......STATE_CONNECTED.................");
                        gatt.discoverServices();
                        BleManagerProxy.getInstance().onBluetoothOff();
                    }
                }, 0);
            }
            // A drop clears ready and stops the transport before progress 4 lets the proxy close
            // this client and rescan. A connected event with a failing status is only logged.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                log("onConnectionStateChange ...............STATE_DISCONNECTED........");
                SessionManager.getInstance().ready = false;
                if (transport != null) {
                    transport.stop();
                }
                listener.onProgress(4);
            } else {
                log("onConnectionStateChange .......else............" + newState);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // ready turns true only after sending has started on the stored write characteristic;
            // the scanner's 9.5-second check reads it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                registerServices(GattClient.this.gatt.getServices());
                transport.startSending();
                SessionManager.getInstance().ready = true;
                log("onServicesDiscovered GATT_SUCCESS ");
            } else {
                // On failure the cache is cleared and discovery is retried after 3 seconds; each
                // failure schedules another retry.
                refreshGatt(gatt);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.discoverServices();
                    }
                }, 3000);
                log("onServicesDiscovered status -GATT_SUCCESS");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            log("onCharacteristicRead ");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] by = characteristic.getValue();
            // Notifications come from the characteristic enabled in registerServices and are
            // passed to the transport as raw bytes.
            transport.receive(by);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }
    };
    private BleTransport transport;

    /**
     * Runs on the transport's calling thread. The write is queued without waiting for a response,
     * then the thread sleeps waitTime milliseconds, which spaces out consecutive writes; 0 sends
     * them back to back. The second argument only decides whether the packet is logged in hex.
     */
    public void sendData(int type, int msgId, byte[] data, final int waitTime) {
        if (gatt == null)
            return;
        if (data.length <= 0)
            return;
        if (writeCharacteristic == null)
            return;
        if (msgId == 0xc1) {
            log("send c1:" + PacketHexFormatter.toHex(data));
        }

        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);//写入无需响应
        writeCharacteristic.setValue(data);

        gatt.writeCharacteristic(writeCharacteristic);//写入数据
        try {
            Thread.sleep(waitTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
