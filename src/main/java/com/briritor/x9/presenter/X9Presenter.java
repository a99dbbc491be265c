/*
 * Drives the link to the device: methods build commands with CommandFactory and pass them to
 * sendCmd from BasePresenter, and replies are turned into calls on registered StatusCallback
 * listeners. Four static channel values, shared by every instance and reset by GraphJsBridge when
 * a script fails, are sent every 20 ms by a control timer. A separate timer sends a heartbeat
 * every 500 ms. Both timers start only after KernelState reports the handshake finished, and
 * stopTimers stops them together. Region and control mode decide the order in which the control
 * timer sends the channels. Some requests go out only while ControlState.currentMode equals
 * defaultMode.
 */
package com.briritor.x9.presenter;

import com.briritor.kernel.base.BasePresenter;
import android.content.Context;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.utils.ToastUtil;
import com.briritor.x9.R;
import com.briritor.x9.callback.StatusCallback;
import com.briritor.x9.model.ModeType;
import com.briritor.x9.model.Region;
import com.briritor.x9.state.WifiBand;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.CommandFactory;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.ControlState;
import com.briritor.x9.sdkkernel.config.DeviceInfo;
import com.briritor.x9.sdkkernel.config.EmptyMsg;
import com.briritor.x9.sdkkernel.config.FcFlightStatus;
import com.briritor.x9.sdkkernel.config.FcVersion;
import com.briritor.x9.sdkkernel.config.PowerStatus;
import com.briritor.x9.sdkkernel.config.UavStatus;
import com.briritor.x9.ui.activity.X9SettingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class X9Presenter extends BasePresenter {

    /**
     * add does not check for duplicates, so an instance added twice receives each event twice.
     * Removal compares by identity.
     */
    private List<StatusCallback> listeners=new ArrayList<>();
    /**
     * Static, so all presenters and GraphJsBridge share these four values. The setters below write
     * them through this, which still reaches the static fields.
     */
    public static short channelOne = 512, channelTwo = 512, channelThree = 512, channelFour = 512;
    /**
     * The control timer reads region and mode on every tick, so a change takes effect within one
     * 20 ms period.
     */
    private Region region = Region.USA;
    private ModeType controlMode=ModeType.ENTITY;
    /**
     * Null whenever not running. The start methods test for null to avoid starting a second timer,
     * and stopTimers nulls them so they can be started again.
     */
    private Timer heartbeatTimer,controlTimer;
    short controlFlag = 0x01;
    boolean sendingEnabled = true;
    Context context;

    /**
     * Runs init from BasePresenter. The two-argument constructor below stores only the context and
     * skips init, whatever arg holds.
     */
    public X9Presenter(Context context) {
        this.context = context;
        init();
    }

    public X9Presenter(Context context, int arg) {
        this.context = context;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
    public void setControlMode(ModeType controlMode) {
        this.controlMode = controlMode;
    }

    public void addListener(StatusCallback callback) {
        listeners.add(callback);
    }

    /**
     * Removes every entry that is the same instance as callback, not merely an equal one. The i--
     * after a removal rechecks the index the next entry has shifted into. Example: [A, B, A] with
     * A removes index 0, rechecks index 0 (now B), then removes index 1, leaving [B].
     */
    public void removeListener(StatusCallback callback) {
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                StatusCallback back=listeners.get(i);
                if (back == callback) {
                    listeners.remove(i--);
                }
            }
        }
    }

    public void sendCommand2() {
        sendCmd( new CommandFactory().createCommandByType((byte) 0x02));
    }

    public void sendCommand1() {
        sendCmd( new CommandFactory().createCommandByType((byte) 0x01));
    }

    public void sendCommand4() {
        sendCmd( new CommandFactory().createCommandByType((byte) 0x04));
    }

    public void sendCommand3() {
        sendCmd( new CommandFactory().createCommandByType((byte) 0x03));
    }

    public void sendCommandT() {
        // Sent only while currentMode equals defaultMode; in any other mode the call sends and
        // reports nothing.
        if(ControlState.currentMode==ControlState.defaultMode) {
            sendCmd( new CommandFactory().createGroupFourCmd(X9Command.groupFourCmdT));
        }
    }

    public void sendCommandS() {
        if(ControlState.currentMode==ControlState.defaultMode) {
            sendCmd( new CommandFactory().createGroupFourCmd(X9Command.groupFourCmdS));
        }
    }

    /**
     * Unlike T and S, U is sent whatever the current mode.
     */
    public void sendCommandU() {
        sendCmd( new CommandFactory().createGroupFourCmd(X9Command.groupFourCmdU));
    }

    public void sendValue(byte control, float value) {
        ControlState.valueState=-1;
        sendCmd( new CommandFactory().createValueCmd(control, value));
    }

    public void setChannelPair(short channelOne, short channelTwo) {
        this.channelOne =channelOne;
        this.channelTwo = channelTwo;
    }

    public void setChannelPairTwo(short channelThree, short channelFour) {
        this.channelThree = channelThree;
        this.channelFour = channelFour;
    }

    /**
     * Writes a static field on X9Command, so the setting is shared by all presenter instances.
     */
    public void setSdkFlag(boolean senseAvoidCheck) {
        X9Command.firmwareChecked = senseAvoidCheck;
    }

    /**
     * Same effect as setChannelPairTwo with the arguments swapped: the first argument goes to
     * channelFour.
     */
    public void setChannelPairReversed(short channelFour, short channelThree) {
        this.channelFour = channelFour;
        this.channelThree = channelThree;
    }

    public void sendByteCommand(byte control) {
        sendCmd( new CommandFactory().createControlCmd(control));
    }

    public void setLimitOne(short data) {
        CommandFactory.setLimitOne(data);
    }

    public void setLimitTwo(short data) {
        CommandFactory.setLimitTwo(data);
    }

    public void setWifiConfig(WifiBand band, String ssid, String pwd) {
        // A band other than these two sends nothing.
        if (band == WifiBand.WIFI_5_8G) {
            sendCmd( new CommandFactory().createWifiCmd(CommandFactory.SettingAction.modify, ssid, pwd));
        } else if (band == WifiBand.WIFI_2_4G) {
            sendCmd( new CommandFactory().createWifiCmd(CommandFactory.SettingAction.MODIFY2_4, ssid, pwd));
        }
    }

    public void requestInfo() {
        sendCmd( new CommandFactory().createWifiCmd(CommandFactory.SettingAction.getInfo, null, null));
    }

    public void requestFrequency() {
        sendCmd( new CommandFactory().createWifiCmd(CommandFactory.SettingAction.SETFREQUENCY, null, null));
    }

    public void sendRequestA() {
        if(ControlState.currentMode==ControlState.defaultMode) {
            sendCmd(new CommandFactory(this).createStatusQuery());
        }
    }

    public void sendRequestB() {
        sendCmd(new CommandFactory(this).buildKeyFrame());
    }


    @Override
    public void onDataResult(int set, int cmd, SdkMessage baseData) {
        super.onDataResult(set, cmd, baseData);
        if (set == X9Command.groupOneCmd1) {
            switch (cmd) {
                case 8:
                    ((UavStatus) baseData).getStatus();
                    break;
                case 7:
                    DeviceInfo deviceInfo = (DeviceInfo) baseData;
                    String sn = deviceInfo.getSn();
                    String version = deviceInfo.getVersion();
                    // Only the low byte of the type is compared: 2 selects 5.8G and 1 selects
                    // 2.4G, so 0x0102 counts as 5.8G. Any other low byte leaves
                    // KernelState.linkType as it was.
                    if ((deviceInfo.getType() & 0x00ff) == 2) {
                        KernelState.linkType = WifiBand.WIFI_5_8G;
                    } else if ((deviceInfo.getType() & 0x00ff) == 1) {
                        KernelState.linkType = WifiBand.WIFI_2_4G;
                    }
                    if (listeners != null && listeners.size() > 0) {
                        for (StatusCallback callback : listeners) {
                            if (callback != null) {
                                // The action decides which listener method runs: infoRequestSeq
                                // passes sn and version, and modifyRequestSeq passes true only for
                                // result 0. Other actions notify no one, although linkType above
                                // has already been updated.
                                if (deviceInfo.getAction() == DeviceInfo.infoRequestSeq)
                                    callback.onWifiConfig(sn,version);
                                if (deviceInfo.getAction() == DeviceInfo.modifyRequestSeq) {
                                    callback.onWifiSetResult(deviceInfo.getResult() == 0);
                                }
                            }
                        }
                    }
                    break;
            }
        }
        if (set == X9Command.groupOneCmd4) {
            switch (cmd) {
                case 17:
                    PowerStatus powerStatus = (PowerStatus) baseData;
                    // The flags are stored on X9Command before the listeners run, so a listener
                    // reading defaultFlags sees the new value.
                    X9Command.defaultFlags = powerStatus.getFlags();
                    for (StatusCallback callback : listeners) {
                        if (callback != null) {
                            callback.onHandModelChanged(X9Command.defaultFlags);
                        }
                    }
                    break;
                case 20:
                    FcFlightStatus fcFlightStatus= (FcFlightStatus) baseData;
                    for (StatusCallback callback : listeners) {
                        if (callback != null) {
                            callback.onFlightCounts(fcFlightStatus.getState(),fcFlightStatus.getMode(),fcFlightStatus.getFlags());
                        }
                    }
                    break;
                case 19:
                    FcVersion version= (FcVersion) baseData;
                    for (StatusCallback callback : listeners) {
                        if (callback != null) {
                            callback.onVersionReceived(version.getVersion());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBusEvent(int set, int cmd, BusEvent event) {
        super.onBusEvent(set, cmd, event);
    }

    public void setSendingEnabled(boolean enabled) {
        this.sendingEnabled = enabled;
    }

    public void resetChannels() {
        channelOne = 512;
        channelTwo = 512;
        channelThree = 512;
        channelFour = 512;
    }

    public void startControlTimer() {
        // Does nothing before the handshake finishes or while a control timer exists, so a call
        // made too early has to be repeated once the handshake completes.
        if (KernelState.isHandshakeFinished()) {
            if (controlTimer == null) {
                controlTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (!sendingEnabled) {
                            controlFlag = 0x00;
                        } else {
                            controlFlag = 0x01;
                        }
                        // the flag is always sent as 0
                        controlFlag = 0;
                        // USA, and JAP with ENTITY, send the channels in order one, two, three,
                        // four. JAP with GRAVITY swaps one and three, so channels (600, 512, 400,
                        // 512) go out as (400, 512, 600, 512). Any other region or mode sends
                        // nothing on this tick.
                        if (region == Region.USA) {
                            sendCmd( new CommandFactory().createChannelCmd(channelOne, channelTwo, channelThree, channelFour, controlFlag));
                        } else if (region == Region.JAP) {
                            if (controlMode == ModeType.ENTITY) {
                                sendCmd( new CommandFactory().createChannelCmd(channelOne, channelTwo, channelThree, channelFour, controlFlag));
                            } else if (controlMode == ModeType.GRAVITY) {
                                sendCmd( new CommandFactory().createChannelCmd(channelThree, channelTwo, channelOne, channelFour, controlFlag));
                            }
                        }
                        sendingEnabled = false;
                    }
                };
                // The first run is immediate, then the task repeats with a fixed 20 ms delay
                // between runs.
                controlTimer.schedule(task, 0, 20);
            }
        }
    }

    public void startHeartbeat() {
        // Same start rules as the control timer: nothing before the handshake, and no second timer
        // while one exists.
        if (KernelState.isHandshakeFinished()) {
            if (heartbeatTimer == null) {
                heartbeatTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        sendCmd( new CommandFactory().createHeartbeat());
                    }
                };
                heartbeatTimer.schedule(task, 0, 500);
            }
        }
    }

    public void stopTimers() {
        // A cancelled Timer cannot be scheduled again, so each one is nulled and the next start
        // call builds a new timer.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (controlTimer != null) {
            controlTimer.cancel();
            controlTimer = null;
        }
    }

    public void sendSetting() {
        // Both requests carry KernelState.nonce as it stands at the time of the call.
        sendCmd( new CommandFactory(this).createSettingCmd(KernelState.nonce));
    }

    public void sendRequestById(int id) {
        sendCmd( new CommandFactory(this).createRequestById(id,KernelState.nonce));
    }

    @Override
    public void onPersonalDataCallBack(int set, int cmdId, SdkMessage baseData) {
        if (set == X9Command.groupOneCmd1) {
            switch (cmdId) {
                case 6:
                    KernelState.connected=true;
                    break;
                case 7:
                    DeviceInfo deviceInfo = (DeviceInfo) baseData;
                    // Here type is compared as a whole value, not masked to its low byte as in
                    // onDataResult.
                    if (deviceInfo.getType() == 3) {
                        // Result 0 shows the success toast and any other result shows the failure
                        // toast. Types other than 3 show nothing.
                        if (deviceInfo.getResult() == 0) {
                            ToastUtil.showToast(context, context.getString(R.string.fimi_sdk_setting_success), 0);
                        } else {
                            ToastUtil.showToast(context, context.getString(R.string.fimi_sdk_setting_failed), 0);
                        }
                    }
                    break;
                case 21:
                    EmptyMsg emptyMsg = (EmptyMsg) baseData;
                    if (listeners != null && listeners.size() > 0) {
                        for (StatusCallback callback : listeners) {
                            if (callback != null) {
                                // Only the first listener that is an X9SettingActivity gets the
                                // reset result, true for result 0; the break ends the loop, so no
                                // other listener hears it.
                                if(callback instanceof X9SettingActivity){
                                    callback.onResetResult(emptyMsg.getResult() == 0);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onPersonalSendTimeOut(int set, int cmdId, BusEvent event) {
        super.onPersonalSendTimeOut(set, cmdId, event);
        if (set == X9Command.groupOneCmd1) {
            switch (cmdId) {
                case 21:
                    // A timeout of command 21, whose reply calls onResetResult above, shows the
                    // reset failure toast. Other timeouts are handled only by BasePresenter.
                    ToastUtil.showToast(context,R.string.x9_plane_reset_failed,0);
                    break;
            }
        }
    }
}
