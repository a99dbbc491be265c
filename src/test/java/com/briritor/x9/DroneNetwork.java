package com.briritor.x9;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.briritor.x9.sdkkernel.dispatch.WifiLinkThread;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;

/** The phone on the drone's Wi-Fi network, as Robolectric's Wi-Fi and connectivity shadows. */
public class DroneNetwork {
    /** The network's name starts with the word the link gate checks for, the one its check is named after. */
    public static final String SSID = ssid();

    private static String ssid() {
        for (Method m : WifiLinkThread.class.getMethods()) {
            if (m.getName().matches("is\\w+Wifi")) return m.getName().replaceAll("^is|Wifi$", "") + "Mini_0001";
        }
        throw new IllegalStateException("no Wi-Fi gate");
    }

    public static void join(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
