/*
 * Drives an MCU firmware upgrade as a request-and-reply exchange with the device. start reads the
 * firmware file into memory, splits it into 8192-byte chunks and sends a name frame carrying the
 * total length. OTA_UPDATE replies then steer the transfer: flag 1 sends the first chunk, each
 * flag 2 reports how many bytes have arrived and triggers the next chunk or, after the last one, a
 * name frame with the file md5, and flag 3 ends the transfer. Progress 0 to 50 comes from the
 * transfer and 50 to 99 from the device's own flashing progress. 100 is reported only when the MCU
 * version read back matches the downloaded one, and any failure is reported as -1.
 */
package com.briritor.x9.presenter;

import android.util.Log;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.upgrade.FirmwareChunk;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.kernel.utils.Md5Utils;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.kernel.utils.UiThread;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x9.firmware.FirmwareUtils;
import com.briritor.x9.sdkkernel.command.CommandFactory;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.FcUpdateMcu;
import com.briritor.x9.sdkkernel.config.McuVersion;
import com.briritor.x9.sdkkernel.config.OtaUpdate;
import com.briritor.x9.sdkkernel.connect.ConnectionConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * MCU 固件升级器。
 * 将固件按 8192 字节分块发送，传输结束后发送 md5，并在升级完成后核对 MCU 版本。
 */
public class OtaMcuUpdater extends IndexedPresenter {

    /**
     * Set only when the version read back after flashing matches the downloaded one, and null
     * until then.
     */
    private String verifiedVersion = null;
    UpfirewareDto firmware;
    ConnectionConfig transfer;
    /**
     * Index of the chunk sent last. It advances only when a flag 2 reply shows that the device
     * holds every byte up to the end of that chunk.
     */
    int chunkIndex = 0;
    List<FirmwareChunk> chunks;
    OtaUpdateManager.ProgressListener callback;
    byte[] firmwareBytes;
    private boolean finished = false;
    private final int maxRetries = 20;

    public OtaMcuUpdater(OtaUpdateManager.ProgressListener callback) {
        init();
        this.callback = callback;
    }

    /**
     * 开始 MCU 固件升级。
     */
    public void start(UpfirewareDto fw) {
        chunkIndex = 0;
        this.firmware = fw;

        // The whole file is held in memory, and both the chunk list and the length in the first
        // name frame come from this array.
        firmwareBytes = FirmwareFileUtils.readBytes(PathUtils.getFilePath(firmware.getSysName()));
        chunks = FirmwareFileUtils.split(firmwareBytes, 8192);

        // Index 0 opens the gate in onDataResult for OTA_UPDATE replies, and it is set before the
        // name frame goes out so that the reply to it is handled.
        setIndex(0);

        X9Command nameFrame = new CommandFactory().buildNameFrame(1, firmwareBytes.length, null);
        sendCommand(nameFrame);
    }

    @Override
    public void onDataResult(int groupId, int msgId, SdkMessage msg) {
        super.onDataResult(groupId, msgId, msg);

        // OTA_UPDATE replies are handled only while the index is 0, which is between start and the
        // flag 3 reply that sets it to -1.
        if (groupId == X9Command.groupOneCmd1 && getIndex() == 0) {
            if (msgId == 9 /* OTA_UPDATE */) {
                final OtaUpdate update = (OtaUpdate) msg;
                LogUtils.log("devtrace", " mcu x9OtaUpdate:" + update.toString()
                        + ";cfg_val:" + update.getCfgVal()
                        + ";groupId:" + update.getGroupId()
                        + "msgId:" + update.getMsgId() + ";flag:" + update.getFlag());

                // A nonzero cfg value is an error for every flag. It is passed on as progress -1,
                // which the manager treats as failure of this firmware.
                if (update.getCfgVal() == 0) {// 成功

                    if (update.getFlag() == 1) {//主动开始传输

                        UiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                // The connection config is created here, so the flag 2 sends
                                // depend on a flag 1 reply having run first.
                                transfer = new ConnectionConfig();
                                if (transfer.getConnection().isConnected()) {
                                    transfer.getConnection().send(chunks.get(0).data);
                                }
                            }
                        });
                    }
                    if (update.getFlag() == 2) {// 开始传输 - 被动请求数据

                        UiThread.post(new Runnable() {
                            @Override
                            public void run() {
                                int n = chunkIndex + 1;
                                int pkg = update.getPkgLen();
                                // The transfer fills the first half of the bar as pkg * 50 /
                                // length in integer division, so 16384 of 32768 bytes gives 25.
                                callback.onProgress(true, pkg * 50 /  firmwareBytes.length);
                                // pkg is the byte count the device reports, and chunk n ends at n
                                // * 8192. The second test covers a short last chunk. With 20000
                                // bytes the chunks are 8192, 8192 and 3616. After the third, 3 *
                                // 8192 = 24576 is not reached, but pkg 20000 equals the length, so
                                // the index moves past the list and the md5 frame is sent.
                                if (pkg >= n * 8192 || pkg >= firmwareBytes.length) {
                                    chunkIndex++;
                                    if (chunkIndex < chunks.size()) {
                                        transfer.getConnection().send(chunks.get(chunkIndex).data);
                                    } else {
                                        try {
                                            // The md5 is computed again from the file on disk and
                                            // lowercased. A failure is only logged, so no progress
                                            // is reported from here.
                                            String md5 = Md5Utils.getFileMd5(new File(
                                                    PathUtils.getFilePath(firmware.getSysName()))).toLowerCase();
                                            LogUtils.log("devtrace", "md5:" + md5);
                                            X9Command nameFrame2 = new CommandFactory().buildNameFrame(3, 0, md5);
                                            sendCommand(nameFrame2);
                                        } catch (Exception e) {
                                            LogUtils.log("devtrace", e.toString());
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    }
                    if (update.getFlag() == 3) {// 升级结束

                        // Closing the index gate stops further OTA_UPDATE replies from being
                        // handled once the transfer is over.
                        setIndex(-1);
                        LogUtils.log("devtrace", "OTA_END_TRANS ota-mcu");
                        X9Command nameFrame3 = new CommandFactory().buildNameFrame(4, 0, "ota-mcu");
                        sendCommand(nameFrame3);
                    }

                } else { // 出错
                    callback.onProgress(false, -1);
                    LogUtils.log("devtrace", "flag:" + update.getFlag() + ";errCode:" + update.getCfgVal());
                }
            }

        }

        if (groupId == X9Command.groupOneCmd4) {
            if (msgId == 15) {
                FcUpdateMcu fcUpdateMcu = (FcUpdateMcu) msg;

                // Device flashing progress is mapped onto the second half, so 60 becomes 60 / 2 +
                // 50 = 80. At 100 nothing is forwarded and index frame 20 is sent instead, so the
                // bar reaches 100 only through the version check below.
                byte progress = fcUpdateMcu.getProgress();
                if (progress != 100) {
                    callback.onProgress(true, fcUpdateMcu.getProgress() / 2 + 50);
                } else {
                    X9Command indexFrame = new CommandFactory().buildIndexFrame(20);
                    sendCommand(indexFrame);
                }
                Log.i("istep", "mcu process " + progress);
            }

            if (msgId == 16) {
                McuVersion mcuVersion = (McuVersion) msg;
                // Both versions are reduced to integer codes before comparing. A mismatch is
                // reported as failure even though flashing reached 100.
                int dstMcuVersion = FirmwareUtils.getDownloadedLogicVersion();
                int realMcuVersion = FirmwareUtils.parseVersionCode(mcuVersion.getMcuVersion());
                if (realMcuVersion == dstMcuVersion) {
                    callback.onProgress(true, 100);
                    verifiedVersion = mcuVersion.getMcuVersion();
                } else {
                    callback.onProgress(false, -1);
                }
                Log.i("istep", "mcu process " + dstMcuVersion + " " + realMcuVersion + " " + mcuVersion.toString());
            }
        }
    }

    public void onBusEvent(int groupId, int msgId, BusEvent busEvent) {
        // A bus event for the version message is reported as failure, so the manager ends this
        // firmware's step without a version reply.
        if (groupId == X9Command.groupOneCmd4 && msgId == 16) {
            callback.onProgress(false, -1);
            Log.i("istep", "mcu verison onSendTimeOut ");
        }
    }

    public String getVerifiedVersion() {
        return verifiedVersion;
    }

}
