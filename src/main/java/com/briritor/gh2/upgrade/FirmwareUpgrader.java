/*
 * Upgrades each firmware item in turn by talking to the gimbal over the session. Each send method
 * records the state it is in, and onDataResult routes the matching reply to a handler that sends
 * the next command. An index-0 item runs C1, CC with sign 1, C7, one C9 per chunk from the
 * StepTracker, CA, CB and CC with sign 2, and is then marked upgraded. An index-1 item first sends
 * a restart C7 and waits, under a 90-second timer, for its ack or a new session, then runs C1 and
 * the same chain. A failure records its cause on the item and moves to the next one; when the list
 * is done, the listeners are removed and the overall status goes to the ProgressCallback.
 * setCallback must come before start, because the first step reports through the callback at once.
 */
package com.briritor.gh2.upgrade;

import android.content.Context;

import com.briritor.gh2.sdkkernel.SdkLogger;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.sdkkernel.protocol.command.BaseCommand;
import com.briritor.gh2.sdkkernel.protocol.command.LevelCommand;
import com.briritor.gh2.sdkkernel.protocol.command.PayloadCommand;
import com.briritor.kernel.protocol.packet.PacketHexFormatter;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.callback.SessionListener;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.upgrade.FirmwareChunk;
import com.briritor.kernel.upgrade.StepTracker;
import com.briritor.kernel.upgrade.model.FirmwareItem;
import com.briritor.kernel.upgrade.model.ProgressCallback;
import com.briritor.kernel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpgrader implements SessionListener, ResultListener {
    public static boolean running;
    private ProgressCallback callback;
    private List<FirmwareItem> upgradeList = new ArrayList<>();
    /**
     * Position in upgradeList of the item being worked on; only nextStep advances it.
     */
    private int currentIndex;
    /**
     * The state is UNINIT both before the first command and while a restart is pending;
     * onSessionRemove and the BusEvent result ignore events in that state.
     */
    private UpgradeState state = UpgradeState.UNINIT;
    // Upgrade command ids 0xC1, 0xC7, 0xC9, 0xCA, 0xCB and 0xCC
    public int[] expectedCodes = {
            193, 199, 201, 202, 203, 204
    };
    /**
     * A new tracker is created for each item; it tracks which chunk of the item's file is next and
     * how much has been acked.
     */
    private StepTracker stepTracker;
    private FirmwareItem currentItem;
    private Context context;
    /**
     * The timer is set only while a restart is pending and is null after cancelRestartTimer.
     */
    private Timer restartTimer;

    /**
     * Names the command last sent; the C7 reply handler uses it to tell a restart ack from the ack
     * that starts the transfer.
     */
    public enum UpgradeState {
        UNINIT,
        IDLE,
        C1,
        CC,
        C7,
        C9,
        CA,
        CB,
        RESTART,
        WAIT_C7_END,
    }
    private long startTime;


    public FirmwareUpgrader(List<FirmwareItem> upgradeList, Context context) {
        this.upgradeList = upgradeList;
        this.context = context;
    }

    /**
     * Any BusEvent result for an upgrade command while a step is active fails the current item;
     * during a restart it is ignored.
     */
    @Override
    public void onDataResult(int cmdSet, int cmdId, BusEvent command) {
        if (isExpectedCode(cmdSet, cmdId) && state != UpgradeState.UNINIT) {
            onUpgradeFailed("upgrade onSendTimeOut " + cmdSet + " " + Integer.toHexString(cmdId));
        }
    }

    /**
     * Counts the upgraded items: none gives 0, some gives 1, all gives 2. For example, 1 of 3
     * gives 1, and an empty list gives 0.
     */
    public int getUpgradeStatus() {
        int upgraded = 0;
        for (FirmwareItem item : upgradeList) {
            if (item.isUpgraded()) {
                upgraded++;
            }
        }
        if (upgraded == 0) {
            return 0;// not yet
        }
        if (upgraded > 0 && upgraded < upgradeList.size()) {
            return 1;//in progress
        }
        return 2;// 完成
    }

    /**
     * Listeners are registered before the first command goes out, so its reply is not missed.
     */
    public void start() {
        MessageDispatcher.getInstance().addListener(this);
        SessionManager.getInstance().addSessionListener(this);
        loadCurrentItem();
        dispatchCurrentStep();
    }

    /**
     * With an empty list currentItem stays null, so dispatchCurrentStep sends nothing and no
     * result is ever reported.
     */
    public void loadCurrentItem() {
        if (upgradeList.size() > 0) {
            currentItem = upgradeList.get(currentIndex);
            stepTracker = new StepTracker();
            // The tracker gets the file, plus the start address, block size and checksum from the
            // item's local firmware record.
            stepTracker.init(currentItem.getFilePath(), currentItem.getLocalFirmware().getStartAddress(), currentItem.getLocalFirmware().getBlockSize(), currentItem.getLocalFirmware().getChecksum());
        }
    }

    /**
     * Reports the index as a started step. Index 0 begins with C1 and index 1 with a restart;
     * an item of any other index (a module this gimbal has not) fails and the next one starts.
     */
    public void dispatchCurrentStep() {
        if (currentItem != null) {
            int typeIndex = currentItem.getIndex();
            callback.onStepDone(typeIndex);
            switch (typeIndex) {
                case 0:
                    sendC1();
                    break;
                case 1:
                    sendRestart();
                    break;
                default:
                    onUpgradeFailed("unknown module index " + typeIndex);
                    break;
            }
        }
    }

    public void unregisterListeners() {
        MessageDispatcher.getInstance().removeListener(this);
        SessionManager.getInstance().removeSessionListener(this);
    }

    /**
     * State and currentIndex are left as they are.
     */
    public void stop() {
        unregisterListeners();
        cancelRestartTimer();
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * State goes to UNINIT before sending, so the C7 ack is taken as the restart's and not as the
     * start of a transfer. This C7 differs from the one in sendC7 only in its fourth argument.
     */
    public void sendRestart() {
        state = UpgradeState.UNINIT;
        BusEvent command = new CalibrationResetCommand().createC7(currentItem.getType(), currentItem.getModel(), currentItem.getLocalFirmware().getType(), 90, 1);
        sendCommand(command);
        startRestartTimer();
    }

    /**
     * If neither the C7 ack nor a new session arrives within 90000 ms, the run ends here without
     * nextStep, so later items are not tried. This task runs on the timer's own thread.
     */
    private void startRestartTimer() {
        restartTimer = new Timer();
        restartTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                unregisterListeners();
                callback.onStepList(getUpgradeStatus(), upgradeList);
                SdkLogger.getInstance().log("重启超时--->结束升级");
            }
        }, 90000);
    }

    public void cancelRestartTimer() {
        if (restartTimer != null) {
            restartTimer.cancel();
            restartTimer = null;
        }
    }

    public void sendC1() {
        state = UpgradeState.C1;
        BusEvent command = new CalibrationResetCommand().createC1(currentItem.getType(), currentItem.getModel(), currentItem.getLocalFirmware().getType());
        sendCommand(command);
    }

    /**
     * Same as sendC1 but with a delay of 50 set on the command; onSessionReady uses it when a new
     * session arrives during a restart.
     */
    public void sendC1Delayed() {
        state = UpgradeState.C1;
        BusEvent command = new CalibrationResetCommand().createC1(currentItem.getType(), currentItem.getModel(), currentItem.getLocalFirmware().getType());
        command.setDelay(50);
        sendCommand(command);
    }

    /**
     * Sign 1 follows C1 and sign 2 follows CB; onCcResponse tells the two replies apart by their
     * level.
     */
    public void sendCc(byte unlocker_sign) {
        state = UpgradeState.CC;
        BusEvent command = new CalibrationResetCommand().createCc(currentItem.getType(), currentItem.getModel(), currentItem.getLocalFirmware().getType(), unlocker_sign);
        sendCommand(command);
    }

    public void sendC7() {
        state = UpgradeState.C7;
        BusEvent command = new CalibrationResetCommand().createC7(currentItem.getType(), currentItem.getModel(), currentItem.getLocalFirmware().getType(), 0, 1);
        sendCommand(command);
    }

    /**
     * State is set to C9 first and then overwritten with CA once the tracker is finished. The
     * elapsed time is whole seconds since the C7 ack: a start of 10000 ms and a current time of
     * 75500 ms logs 65.
     */
    public void sendC9() {
        state = UpgradeState.C9;
        if (stepTracker.isFinished()) {
            sendCa();
            //计算时长
            long currentTime;
            long endTime;
            currentTime = System.currentTimeMillis();
            endTime = (currentTime - startTime) / 1000;
            SdkLogger.getInstance().log("C9 消耗时间 " + endTime);
        } else {
            FirmwareChunk chunk = stepTracker.nextChunk();
            // Each chunk is sent with the tracker's current offset; the offset moves only when
            // onC9Response sees an ack.
            BusEvent command = new CalibrationResetCommand().createC9(currentItem.getType(), currentItem.getModel(), currentItem.getLocalFirmware().getType(),
                    stepTracker.getCurrentOffset(), chunk.data, chunk.length);
            sendCommand(command);
        }
    }

    public void sendCa() {
        state = UpgradeState.CA;
        BusEvent command = new CalibrationResetCommand().createCa(currentItem.getType(), currentItem.getModel(), currentItem.getLocalFirmware().getType());
        // The hex form is built only for the log line.
        String hex = PacketHexFormatter.toHex(command.toBytes());
        SdkLogger.getInstance().log("sendCa " + hex);
        sendCommand(command);
    }

    public void sendCb() {
        state = UpgradeState.CB;
        BusEvent command = new CalibrationResetCommand().createCb(currentItem.getType(), currentItem.getModel(), currentItem.getLocalFirmware().getType());
        sendCommand(command);
    }

    public void sendCommand(BusEvent command) {
        SessionManager.getInstance().sendCommand(command);
        PacketHexFormatter.toHex(command.toBytes());
    }

    /**
     * Failed items also pass through here, so one failure does not stop the items after it.
     */
    public void nextStep() {
        currentIndex++;
        if (currentIndex < upgradeList.size()) {
            loadCurrentItem();
            dispatchCurrentStep();
        } else {
            unregisterListeners();
            callback.onStepList(getUpgradeStatus(), upgradeList);
            SdkLogger.getInstance().log("校验结果 -- 升级完毕 耗时s=");
        }
    }

    /**
     * The C1 reply is not inspected; any reply leads to CC with sign 1.
     */
    public void onC1Response(SdkMessage command) {
        sendCc((byte) 1);
        SdkLogger.getInstance().log("onC1Response");
    }

    /**
     * An acked level 1 opens the transfer with C7, and an acked level 2 ends the item as upgraded.
     * Any other acked level sends nothing, and the item waits.
     */
    public void onCcResponse(SdkMessage command) {
        LevelCommand cc = (LevelCommand) command;
        SdkLogger.getInstance().log("onCcResponse");
        if (cc.getAck()) {
            if (cc.getLevel() == 1) {
                sendC7();
            } else if (cc.getLevel() == 2) {
                SdkLogger.getInstance().log(FirmwareUpgrader.class + " sendCc  释放链路成功");
                upgradeList.get(currentIndex).setUpgraded(true);
                nextStep();
            }
        } else {
            onUpgradeFailed("CC has error code");
        }
    }

    public void onC7Response(SdkMessage command) {
        BaseCommand c7 = (BaseCommand) command;
        if (c7.getAck()) {
            // In state UNINIT this acks the restart C7, so the timer is cancelled and the item
            // starts over with C1. In state C7 the ack starts the transfer, and in any other state
            // it is ignored.
            if (state == UpgradeState.UNINIT) {
                SdkLogger.getInstance().log(FirmwareUpgrader.class + " onC7Response UNINIT");
                cancelRestartTimer();
                sendC1();
            } else if (state == UpgradeState.C7) {
                SdkLogger.getInstance().log(FirmwareUpgrader.class + " onC7Response 升级逻辑");
                //记录起始时间
                startTime = System.currentTimeMillis();
                sendC9();
            }
        } else {
            onUpgradeFailed("CC has error code");
        }
    }

    /**
     * moveToNext runs before the progress call, so the sent size includes the acked chunk; the
     * next chunk follows, or CA once the tracker is finished.
     */
    public void onC9Response(SdkMessage command) {
        PayloadCommand c9 = (PayloadCommand) command;
        if (c9.getAck()) {
            stepTracker.moveToNext();
            callback.onProgress(stepTracker.getTotalSize(), stepTracker.getSentSize());
            sendC9();
        } else {
            onUpgradeFailed("C9 has error code");
        }
    }

    public void onCaResponse(SdkMessage command) {
        SdkLogger.getInstance().log("onCaResponse");
        BaseCommand ca = (BaseCommand) command;
        if (ca.getAck()) {
            SdkLogger.getInstance().log("onCaResponse" + ca.getAck());
            sendCb();
        } else {
            onUpgradeFailed("CA has error code");
        }
    }

    public void onCbResponse(SdkMessage command) {
        SdkLogger.getInstance().log("onCbResponse");
        BaseCommand ca = (BaseCommand) command;
        if (ca.getAck()) {
            sendCc((byte) 2);
        } else {
            onUpgradeFailed("CB has error code");
        }
    }

    /**
     * The cause goes to the callback and onto the current item before moving on; state is not
     * reset here.
     */
    public void onUpgradeFailed(String cause) {
        LogUtils.error("Samkeller", cause + "升级失败信息");
        callback.onFailed(cause);
        upgradeList.get(currentIndex).setErrorMessage(cause);
        nextStep();
    }

    /**
     * Returns true only for command set 0x09 with an id in expectedCodes; for example, (9, 201) is
     * true and (8, 201) is false.
     */
    private boolean isExpectedCode(int cmdSet, int cmdId) {
        if (cmdSet == 0x09) {
            for (int i : expectedCodes) {
                if (cmdId == i)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onDataResult(int cmdSet, int cmdId, SdkMessage command) {
        if (isExpectedCode(cmdSet, cmdId)) {
            switch (cmdId) {
                case 193:
                    onC1Response(command);
                    break;
                case 204:
                    onCcResponse(command);
                    break;
                case 199:
                    onC7Response(command);
                    break;
                case 201:
                    onC9Response(command);
                    break;
                case 202:
                    onCaResponse(command);
                    break;
                case 203:
                    onCbResponse(command);
                    break;
            }
        }
    }

    @Override
    public void onSessionStart(String sessionId) {

    }

    @Override
    public void onSessionRemove(String sessionId) {
        // A lost session during a step stops the run and reports it as interrupted; during a
        // restart it is ignored and the timer keeps running.
        if (state != UpgradeState.UNINIT) {
            stop();
            callback.onResult("升级中断-失败", upgradeList);
            SdkLogger.getInstance().log("升级中断-失败");
        }
    }

    @Override
    public void onSessionError(String sessionId) {
    }

    @Override
    public void onSessionReady() {
        // During a restart a new session cancels the timer and sends C1 with a delay. C1 moves
        // state away from UNINIT, so only the first of this event and the C7 ack starts the item.
        if (state == UpgradeState.UNINIT) {
            cancelRestartTimer();
            SdkLogger.getInstance().log("C7 继续重启");
            sendC1Delayed();
        }
    }

    @Override
    public void onSessionClosed() {

    }
}
