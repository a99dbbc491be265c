package com.briritor.stubs.gimbal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.briritor.gh2.sdkkernel.connect.BleScanner;
import com.briritor.kernel.protocol.frame.FrameParser;
import com.briritor.kernel.protocol.packet.CommandPacket;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A stand-in for the gh2 gimbal, for tests and the start under Robolectric: a BLE peripheral behind
 * Robolectric's Bluetooth shadows. It advertises every second with the name the app's scan looks
 * for, accepts the GATT connection with the notify and write characteristics, reads the app's
 * frames (kernel CommandPacket layout, payloads as CalibrationResetCommand's comment lays them out)
 * from the write characteristic and answers through notifications of at most 20 bytes once the app
 * has enabled them: versions (193), status and faults (52), an attitude (55) that moves as the
 * motion commands ask, settings (50), time-lapse state and progress (51), key presses (1) when told
 * to, and the upgrade replies (199, 201-204). A reply carries the request's seq + 1.
 */
public class GimbalStandIn {
    public static final String ADDRESS = "C0:FF:EE:00:00:02";
    public static final String NAME = "GH2 gimbal";
    static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    static final UUID NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    static final UUID WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Every frame the gimbal read from the app, in order. */
    public final List<CommandPacket> frames = new ArrayList<CommandPacket>();
    /** False: connections are taken but never reported connected (a gimbal that hangs). */
    public boolean answersConnect = true;
    public int gimbalVersion = 120, handleVersion = 110;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final ScanResult advert;
    private final BluetoothAdapter adapter;
    private final FrameParser parser = new FrameParser();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;
    private int connections;

    // attitude in raw units (32768 = 180 degrees), moving from `from` to `to` from moveStart on
    private final int[] from = new int[3], to = new int[3];
    private long moveStart, moveMs;
    private final byte[] settings = {3, 3, 5, 10, 5, 10, 50, 50, 0};
    private float calibrationAngle;
    private int mkey = 1, mkeyDouble = 2;
    private long calibrationStart = -1;
    private short faultCode;
    private byte status = 1;
    private int reportMs;
    private final TreeMap<Integer, int[]> keyframes = new TreeMap<Integer, int[]>();
    private long runStart = -1, runMs;
    private int step;
    private final int[] upgradeBytes = new int[16];

    private GimbalStandIn(Application context) {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        advert = new ScanResult(device, ScanRecord.parseFromBytes(advertisement(context)), -52, 0);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert);
    }

    /** Switches the phone's Bluetooth on and puts the gimbal in range, advertising. */
    public static GimbalStandIn install(Application context) {
        GimbalStandIn gimbal = new GimbalStandIn(context);
        gimbal.main.post(gimbal::advertise);
        return gimbal;
    }

    /** Flags, then the complete local name: the keyword the app's scanner matches. */
    private static byte[] advertisement(Context context) {
        try {
            Field keyword = BleScanner.class.getDeclaredField("deviceKeyword");
            keyword.setAccessible(true);
            byte[] name = ((String) keyword.get(new BleScanner(context, null))).getBytes("US-ASCII");
            byte[] adv = new byte[5 + name.length];
            adv[0] = 2;
            adv[1] = 0x01;
            adv[2] = 0x06;
            adv[3] = (byte) (name.length + 1);
            adv[4] = 0x09;
            System.arraycopy(name, 0, adv, 5, name.length);
            return adv;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void advertise() {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
            }
        }
        main.postDelayed(this::advertise, 1000);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** GATT connections the app opened so far. */
    public int getConnections() {
        return connections;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    private void accept(BluetoothGatt newGatt) {
        connections++;
        gatt = newGatt;
        notifying = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
    }

    /** Between the GATT shadow and the app: state changes arrive later, on the main thread, as from the stack. */
    private class Link extends BluetoothGattCallback {
        /**
         * Callbacks that Link does not override, such as onMtuChanged or onCharacteristicRead,
         * fall to BluetoothGattCallback's empty bodies and never reach the app, unlike the Android
         * stack, which delivers them.
         */
        final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int st, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && !answersConnect) return;
            main.post(() -> app.onConnectionStateChange(g, st, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int st) {
            main.post(() -> app.onServicesDiscovered(g, st));
        }

        /**
         * The app's own onDescriptorWrite is never called here, unlike Android, which reports each
         * descriptor write to the app's callback. The write only sets notifying, which is true
         * only for the CCCD holding ENABLE_NOTIFICATION_VALUE, so any other value turns
         * notifications off.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int st) {
            notifying = d.getUuid().equals(CCCD)
                    && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
            final byte[] data = c.getValue().clone();
            main.post(() -> read(data));
            app.onCharacteristicWrite(g, c, st);
        }
    }

    private void read(byte[] data) {
        for (byte b : data) {
            CommandPacket p = parser.parseByte(b & 0xFF);
            if (p != null) {
                frames.add(p);
                answer(p);
            }
        }
    }

    /** Sends one frame as notifications of 20 bytes at most. */
    private void send(int seq, byte[] payload) {
        if (!notifying || !isConnected()) return;
        CommandPacket p = new CommandPacket();
        p.getHeader().setValue(seq);
        p.payload.putBytes(payload);
        byte[] frame = p.getFrame();
        for (int i = 0; i < frame.length; i += 20) {
            notify.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    private static ByteBuffer payload(int msgId, int cmdId, int type, int size) {
        ByteBuffer b = ByteBuffer.allocate(6 + size).order(ByteOrder.LITTLE_ENDIAN);
        return b.put((byte) 9).put((byte) msgId).put((byte) 0).put((byte) 0).put((byte) cmdId).put((byte) type);
    }

    private void answer(CommandPacket p) {
        ByteBuffer in = ByteBuffer.wrap(p.payload.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        int seq = p.getSequence() + 1;
        int msgId = p.getMsgId();
        if (msgId >= 0xC0) {
            upgrade(p, in, seq);
            return;
        }
        int cmdId = in.get(4) & 0xFF, type = in.get(5);
        in.position(6);
        switch (msgId) {
            case 50:
                setting(cmdId, type, in, seq);
                break;
            case 51:
                timeLapse(cmdId, type, in, seq);
                break;
            case 52:
                if (cmdId == 1) {
                    reportMs = in.getShort() & 0xFFFF;
                    main.removeCallbacks(report);
                    main.postDelayed(report, reportMs);
                }
                sendStatus(seq);
                break;
            case 53:
                int[] at = attitude();
                moveTo(at[0] + in.getShort() * 8, at[1] + in.getShort() * 8, at[2], 100);
                break;
            case 54:
                int yaw = in.getShort(), pitch = in.getShort(), roll = in.getShort();
                int[] now = attitude();
                if (cmdId == 0xFE) {
                    int dist = Math.max(Math.abs(yaw - now[0]), Math.abs(pitch - now[1]));
                    moveTo(yaw, pitch, roll, dist * 1000L / (2000 * Math.max(1, type)));
                } else {
                    moveTo(now[0], now[1], now[2], 0);
                }
                break;
            case 55:
                sendAttitude(seq);
                break;
        }
    }

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            sendStatus(0);
            if (reportMs > 0 && isConnected()) main.postDelayed(this, reportMs);
        }
    };

    private void sendStatus(int seq) {
        send(seq, payload(52, 0, 0, 3).putShort(faultCode).put(status).array());
    }

    /** A fault (code bits, 0 = none) and the status byte (bit0 on, bits1-3 mode, bit5 warning, bits6-7 motor level), pushed at once. */
    public void setFault(int code, int statusByte) {
        faultCode = (short) code;
        status = (byte) statusByte;
        main.post(() -> sendStatus(0));
    }

    /** A key press: the 4 key bytes (b1 hi record / lo shutter, b2 hi zoom / lo M-key clicks). */
    public void pressKey(int b1, int b2) {
        main.post(() -> send(0, payload(1, 0, 0, 4).put((byte) b1).put((byte) b2).put((byte) 0).put((byte) 0).array()));
    }

    private void moveTo(int yaw, int pitch, int roll, long ms) {
        int[] now = attitude();
        System.arraycopy(now, 0, from, 0, 3);
        to[0] = yaw;
        to[1] = pitch;
        to[2] = roll;
        moveStart = SystemClock.uptimeMillis();
        moveMs = Math.max(ms, 1);
    }

    /** Yaw, pitch, roll now. */
    public int[] attitude() {
        double f = Math.min(1, (SystemClock.uptimeMillis() - moveStart) / (double) Math.max(moveMs, 1));
        if (runStart >= 0 && keyframes.size() > 1) {
            int[] seg = segment();
            int[] a = keyframes.get(seg[0]), b = keyframes.get(seg[0] + 1);
            double g = 1 - seg[1] / (double) segmentMs();
            return new int[]{lerp(a[0], b[0], g), lerp(a[1], b[1], g), lerp(a[2], b[2], g)};
        }
        return new int[]{lerp(from[0], to[0], f), lerp(from[1], to[1], f), lerp(from[2], to[2], f)};
    }

    private static int lerp(int a, int b, double f) {
        return (int) Math.round(a + (b - a) * f);
    }

    private void sendAttitude(int seq) {
        int[] a = attitude();
        send(seq, payload(55, 0, 0, 6).putShort((short) a[1]).putShort((short) a[0]).putShort((short) a[2]).array());
    }

    private void setting(int cmdId, int type, ByteBuffer in, int seq) {
        boolean write = type == 2;
        if (write && in.hasRemaining()) {
            if (cmdId >= 1 && cmdId <= 9) settings[cmdId - 1] = in.get();
            else if (cmdId == 10) System.arraycopy(new byte[]{3, 3, 5, 10, 5, 10, 50, 50, 0}, 0, settings, 0, 9);
            else if (cmdId == 12) calibrationAngle = in.getFloat();
            else if (cmdId == 15) mkey = in.get();
            else if (cmdId == 16) mkeyDouble = in.get();
        }
        if (cmdId == 13) {
            if (write) calibrationStart = -1;
            else if (calibrationStart < 0) calibrationStart = SystemClock.uptimeMillis();
        }
        int reply = cmdId == 7 || cmdId == 8 ? 0 : cmdId;
        ByteBuffer out = payload(50, reply, type, 9);
        if (reply == 0) out.put(settings);
        else if (reply <= 9) out.put(settings[reply - 1]);
        else if (reply == 10 || reply == 14) out.put((byte) 0);
        else if (reply == 12) out.putFloat(calibrationAngle);
        else if (reply == 13) out.put((byte) (calibrationStart < 0 ? 0
                : Math.min(100, (SystemClock.uptimeMillis() - calibrationStart) / 50))).put((byte) 0).putShort((short) GimbalMaintenanceStandIn.of(this).calibrationState());
        else if (reply == 15) out.put((byte) mkey);
        else if (reply == 16) out.put((byte) mkeyDouble);
        send(seq, Arrays.copyOf(out.array(), out.position()));
    }

    private long segmentMs() {
        return runMs / Math.max(1, keyframes.size() - 1);
    }

    /** Index of the keyframe the run left last, and the ms left to the next one. */
    private int[] segment() {
        long t = Math.min(SystemClock.uptimeMillis() - runStart, runMs);
        int i = (int) Math.min(t / Math.max(1, segmentMs()), keyframes.size() - 2);
        return new int[]{keyframes.firstKey() + i, (int) (segmentMs() * (i + 1) - t)};
    }

    private void timeLapse(int slot, int mode, ByteBuffer in, int seq) {
        int yaw = in.getShort(), pitch = in.getShort(), roll = in.getShort(), time = in.getShort();
        int kind = 5, code = 0, progress = 0;
        if (slot >= 1 && slot <= 20) {
            keyframes.put(slot, new int[]{yaw, pitch, roll, mode});
            code = slot - 1;
        } else if (slot == 0) {
            keyframes.clear();
        } else if (slot > 100 && slot <= 120) {
            keyframes.remove(slot - 100);
        } else if (slot == 0xFD || slot == 0xFE) {
            if (slot == 0xFD) {
                runMs = time * 1000L;
                runStart = SystemClock.uptimeMillis();
                step = 0;
            }
            code = keyframes.size() < 2 ? -1 : -2;
        } else if (slot == 0xFF) {
            runStart = -1;
        } else if (slot == 0xFC && runStart >= 0 && keyframes.size() > 1) {
            int[] seg = segment();
            int now = seg[0] - keyframes.firstKey() + 2;
            kind = 4;
            if (step != 0 && now > step) {
                code = step++;
            } else {
                code = step = now;
                progress = seg[1] / 100;
            }
        }
        ByteBuffer out = payload(51, 0, 0, 14).put((byte) 0).put((byte) kind).put((byte) 100).put((byte) 100)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) progress)
                .put((byte) code).put((byte) mode);
        send(seq, out.array());
    }

    private void upgrade(CommandPacket p, ByteBuffer in, int seq) {
        int msgId = p.getMsgId(), type = targetOf(p);
        in.position(3);
        GimbalMaintenanceStandIn.of(this).upgrade(this, p, in);
        ByteBuffer out = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).put((byte) 9);
        switch (msgId) {
            case 0xC1:
                version(seq, type);
                if (p.getFrame()[3] == 0) version(0, 8);
                return;
            case 0xC7:
                out.put((byte) 199).put((byte) type).put(in.get()).put((byte) 0);
                break;
            case 0xC9:
                short code = in.getShort();
                upgradeBytes[type] += in.remaining();
                out.put((byte) 201).put((byte) type).putShort(code).put((byte) 0);
                break;
            case 0xCA:
                out.put((byte) 202).put((byte) type).put((byte) 0);
                break;
            case 0xCB:
                out.put((byte) 203).put((byte) type).put((byte) 1).put((byte) 0);
                break;
            case 0xCC:
                out.put((byte) 204).put((byte) type).put(in.get()).put((byte) 0);
                break;
            default:
                return;
        }
        send(seq, Arrays.copyOf(out.array(), out.position()));
    }

    /** The frame header's cmdId, the firmware type, names the module: 3 gimbal, 8 handle, 0 (the version query) the gimbal. */
    static int targetOf(CommandPacket p) {
        byte[] frame = p.getFrame();
        return frame[3] == 0 ? 3 : frame[3];
    }

    /** [9][193][type][model][s16 sub-version][s16 version][start address][block size][checksum]. */
    private void version(int seq, int type) {
        ByteBuffer out = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put((byte) 9).put((byte) 193)
                .put((byte) type).put((byte) 1).putShort((short) 0)
                .putShort((short) (type == 8 ? handleVersion : gimbalVersion))
                .putInt(0x08004000).putInt(GimbalMaintenanceStandIn.of(this).blockSize).putInt(0);
        send(seq, out.array());
    }

    /** Bytes of firmware the app sent for a module (3 gimbal, 8 handle). */
    public int getUpgradeBytes(int type) {
        return upgradeBytes[type];
    }
}
