/*
 * Receives WiFi connect, disconnect, authentication-error and scan-result events from the
 * broadcast receiver.
 */
package com.briritor.x9.broadcast;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

public interface WifiListener {
    void onConnected(WifiInfo wifiInfo);
    void onSupplicantError();
    void onDisconnected();
    void onScanResults(List<ScanResult> list);

}
