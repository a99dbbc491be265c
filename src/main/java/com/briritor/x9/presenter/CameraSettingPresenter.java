package com.briritor.x9.presenter;

import com.briritor.kernel.base.BasePresenter;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.x9.callback.SettingsCallback;
import com.briritor.x9.sdkkernel.command.CommandFactory;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.ControlState;
import com.briritor.x9.sdkkernel.config.SafetyStatus;
import com.briritor.x9.sdkkernel.config.UavStatus;

/**
 * Camera settings on the drone. Resolution: stream size (g2 c0x0D) and record mode (g2 c7, 0x07
 * 720p, 0x0B 480p). TF card: its state from the heartbeat reply (UavStatus byte 31, card speed, 0 =
 * no card) into ControlState.tfCardState; camera state from the status poll (g2 c0x12); deleting
 * is g1 c12, answered by SafetyStatus or a timeout.
 */
public class CameraSettingPresenter extends BasePresenter {
    private final SettingsCallback view;

    public CameraSettingPresenter(SettingsCallback view) {
        this.view = view;
        init();
        queryTfCardState();
        queryCameraState();
    }

    public void setResolution(int resolution) {
        boolean sd = resolution == 480;
        sendCommand(new CommandFactory().buildPositionExFrame((short) (sd ? 640 : 1280), (short) (sd ? 480 : 720),
                (byte) 30, (byte) 0, (short) 2000));
        sendCommand(new CommandFactory().buildBytesFrame(sd ? (byte) 0x0B : (byte) 0x07, (byte) 0x03, (byte) 0x02,
                (byte) 0x10, (byte) 0x00));
    }

    public void queryTfCardState() {
        sendCommand(new CommandFactory().createHeartbeat());
    }

    public void queryCameraState() {
        sendCommand(new CommandFactory().buildLargeFrame());
    }

    public void deleteTfCard() {
        sendCommand(new CommandFactory(this).buildTimedFrame());
    }

    public void release() {
        destroy();
    }

    @Override
    public void onDataResult(int cmdSet, int cmdId, SdkMessage message) {
        if (cmdSet == X9Command.groupOneCmd1 && cmdId == 8) {
            ControlState.tfCardState = ((UavStatus) message).getPacketData()[31] != 0 ? ControlState.tfCardReady : 1;
            view.updateDeleteEnabled();
        } else if (cmdSet == X9Command.groupOneCmd2 && cmdId == X9Command.CmdH) {
            view.updateDeleteEnabled();
        }
    }

    @Override
    public void onPersonalDataCallBack(int cmdSet, int cmdId, SdkMessage message) {
        if (cmdSet == X9Command.groupOneCmd1 && cmdId == 12) {
            boolean success = ((SafetyStatus) message).isSuccess();
            view.onDeleteResult(success);
            view.onTfCardStateChanged(success);
        }
    }

    @Override
    public void onPersonalSendTimeOut(int cmdSet, int cmdId, BusEvent event) {
        view.onDeviceError(cmdSet, cmdId);
    }
}
