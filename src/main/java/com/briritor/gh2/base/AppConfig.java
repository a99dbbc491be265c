/*
 * Holds process-wide mutable state in static fields, read and written directly by other classes
 * with no locking. The fields cover connection, scan and capture flags, the connected device and
 * scan results, timing and retry settings, string keys that name posted events, and the localized
 * mesh mode names.
 */
package com.briritor.gh2.base;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.briritor.gh2.R;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    public static boolean isSyncing = false;
    public static boolean isPaused = false;
    public static boolean isBound = false;
    public static byte pollInterval = 9;
    public static int timeoutSeconds = 14;
    public static String mkeyStateKey = "mkey_state_key";
    public static String mkeyDblClickStateKey = "mkey_dblclick_state_key";
    public static BluetoothDevice connectedDevice;
    public static boolean isConnecting;
    public static boolean isScanning;
    public static List<String> meshModeNames = new ArrayList<>();
    public static boolean isReset = false;
    public static boolean isEnabled = true;
    public static boolean isFocusLocked = false;
    public static boolean panoramaShooting;
    public static int statusCode;
    public static int errorCode;
    public static String bleConnectStateKey = "ble_connect_state_key";
    public static String screenClickKey = "screen_OnClick_key";
    public static String screenClickDownKey = "screen_OnClick_Down_key";
    public static String delayRecordFinishKey  = "delay_record_finish_key";
    public static String recordStatusKey  = "record_status_key";
    public static String focusLongPressKey  = "focus_longPress_key";
    public static String cancelFocusKey  = "cancel_focus_key";
    public static String noMobileNetKey = "no_mobile_net";
    public static ArrayList<BluetoothDevice> scannedDevices = new ArrayList<>();
   /**
    * BaseGHTwoActivity posts a KeyValuePair on the EventBus under this key, with the new
    * orientation in degrees as its value, when the device turns to 0 degrees.
    */
   public static String screenOrientationKey= "screen_orientation_key";
    public static int retryLimit =3;
    /**
     * Appends four names in fixed order, so index 0 is meshless, 1 squares and diagonal, 2 grid
     * and 3 central point; nothing here clears the list, so a second call adds all four again.
     */
    public static void initModeNames(Context context) {
        meshModeNames.add(context.getResources().getString(R.string.meshless));
        meshModeNames.add(context.getResources().getString(R.string.squares_and_diagonal));
        meshModeNames.add(context.getResources().getString(R.string.grid));
        meshModeNames.add(context.getResources().getString(R.string.central_point));
    }
}
