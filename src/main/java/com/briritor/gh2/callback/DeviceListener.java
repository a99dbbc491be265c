package com.briritor.gh2.callback;

/**
 * The gimbal link's events as a screen receives them from BaseGHTwoActivity.setDeviceListener: the
 * session starting, becoming ready, ending or failing.
 */
public interface DeviceListener {
    void onConnectStart(String address);

    void onConnected();

    void onDeviceReady();

    void onDisconnected(String address);

    void onConnectError(String event);

    void onBleDisabled();
}
