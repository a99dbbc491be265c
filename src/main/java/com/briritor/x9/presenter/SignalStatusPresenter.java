/*
 * Turns flight telemetry from the SDK into status updates for one ListCallback and reads the Wi-Fi
 * RSSI as a signal level. Only messages that arrive after the kernel handshake are handled. Flight
 * info messages drive mode changes and voltage and current on every message, plus a
 * once-per-second batch of battery, signal, flag, take-off and error updates. A status message
 * forwards its load description. The listener must be set before data arrives, since it is used
 * without a null check.
 */
package com.briritor.x9.presenter;

import com.briritor.kernel.base.BasePresenter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.x9.callback.ListCallback;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.ControlState;
import com.briritor.x9.sdkkernel.config.FlightInfo;
import com.briritor.x9.sdkkernel.config.UavStatus;
import com.briritor.x9.sdkkernel.error.FlightError;
import com.briritor.x9.sdkkernel.error.FlightErrorManager;
import com.briritor.x9.sdkkernel.state.DeviceState;

import java.util.List;

public class SignalStatusPresenter extends BasePresenter {

    Context context;


    ListCallback statusListener;
    /**
     * Start time of the one-second throttle, so the first full update waits until a second after
     * construction.
     */
    long lastUpdateTime = System.currentTimeMillis();

    /**
     * Holds the last flight mode reported to the listener despite its name; starts at 0.
     */
    private int signalLevel;



    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setStatusListener(ListCallback listener) {
        this.statusListener = listener;
    }

    public enum SignalLevel {Not, Strong, Middle, Week}

    int lastRssiCount = 0;

    public SignalStatusPresenter(Context context) {
        signalLevel = 0;
        this.context = context;
        registerListener();
    }


    @Override
    public void onDataResult(int groupId, int msgId, SdkMessage msg) {

        super.onDataResult(groupId, msgId, msg);
        if (KernelState.isHandshakeFinished()) {
            if (groupId == X9Command.groupOneCmd4 && msgId == 2) {
                FlightInfo flightInfo = (FlightInfo) msg;
                int level = DeviceState.getInstance().getMode();
                // Notifies the listener only when the mode differs from the stored one.
                if (level != signalLevel) {
                    signalLevel = level;
                    statusListener.onFlyModeChanged(level);
                }

                statusListener.onRemoteValues(flightInfo.getVoltage(), flightInfo.getCurrent());

                // Messages within 1000 ms of the last full update stop here, after the voltage and
                // current callback.
                if (System.currentTimeMillis() - lastUpdateTime < 1000)
                    return;

                lastUpdateTime = System.currentTimeMillis();

                // The getPressure value, truncated to int, is what goes to setBatteryPercent.
                lastRssiCount = (int) flightInfo.getPressure();
                statusListener.setBatteryPercent(lastRssiCount);
                statusListener.onSignalLevel(readSignalLevel());
                statusListener.onFlipStateChanged(X9Command.forceUpdate);
                statusListener.onHeadlessChanged(X9Command.debugMode);
                // 检查飞行自检项
                statusListener.setTakeoffEnabled(DeviceState.getInstance().checkAll(context));

                // 检查是否有飞行错误报错
                List<FlightError> errors = getSdkList(level == ControlState.groundMode);
                // The builder's flag is true when the current mode is ground mode; a null list
                // triggers onRefresh instead of a warning list.
                if (errors != null) {
                    statusListener.onWarningList(errors, FlightErrorManager.errorFlags);
                } else {
                    statusListener.onRefresh();
                }
            }
            if (groupId == X9Command.groupOneCmd1) {
                switch (msgId) {
                    case 8:
                        UavStatus s = (UavStatus) msg;
                        statusListener.onSdkInfo(s.getLoadDescription());
                        break;
                }
            }
        }
    }

    public List<FlightError> getSdkList(boolean isFlight) {
        return FlightErrorManager.getInstance(context).buildErrors(context, isFlight);
    }

    private SignalLevel readSignalLevel() {
        WifiManager wifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // RSSI is in dBm and negative, so the absolute value grows as the signal weakens: -65 dBm
        // gives 65, which is Middle.
        int singh = Math.abs(wifiInfo.getRssi());

        // Bands: 100 and above is Not, 70 to 99 Week, 50 to 69 Middle, below 50 Strong.
        if (singh >= 100) {
            return SignalLevel.Not;
        } else if (singh >= 70 && singh < 100) {
            return SignalLevel.Week;
        } else if (singh >= 50 && singh < 70) {
            return SignalLevel.Middle;
        } else {
            return SignalLevel.Strong;
        }

    }
}
