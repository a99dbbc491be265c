/*
 * Status callback for two Wi-Fi config strings, the hand model, three flight counts, the Wi-Fi set
 * result, a version string and the reset result.
 */
package com.briritor.x9.callback;

public interface StatusCallback {
    void onWifiConfig(String first, String second);

    void onHandModelChanged(int value);

    void onFlightCounts(int first, int second, int third);

    void onWifiSetResult(boolean state);

    void onVersionReceived(String message);

    void onResetResult(boolean status);
}
