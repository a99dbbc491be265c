/*
 * Streams a firmware image to the device in 8192-byte chunks, paced by the device's OtaUpdate
 * replies. startUpgrade reads and splits the image, sets the presenter index to 1 and announces
 * the image length in a step-1 name frame. onDataResult then acts on replies for proc
 * groupOneCmd1, subid 9, but only while the index is 1. Flag 1 opens the data connection and sends
 * the first chunk. Flag 2 reports progress and sends each next chunk, and after the last one a
 * step-3 frame. Flag 3 finishes with step 4. chunkIndex, chunks, firmwareBytes and uploader carry
 * state between these callbacks.
 */
package com.briritor.x9.presenter;

import com.briritor.host.HostLogBack;
import com.briritor.kernel.protocol.packet.PacketHexFormatter;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.upgrade.FirmwareChunk;
import com.briritor.kernel.utils.ChecksumUtils;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.kernel.utils.UiThread;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x9.sdkkernel.command.CommandFactory;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.OtaUpdate;
import com.briritor.x9.sdkkernel.connect.ConnectionConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FirmwareUpgrader   extends IndexedPresenter {

    /**
     * The whole image; its length is the denominator for progress and the end test for the last
     * chunk.
     */
    byte[] firmwareBytes = null;
    /**
     * Slices of at most 8192 bytes, indexed by chunkIndex.
     */
    List<FirmwareChunk> chunks;
    UpfirewareDto upgradePackage;
    /**
     * Index of the chunk in flight; only the flag-2 handler advances it.
     */
    int chunkIndex = 0;
    OtaUpdateManager.ProgressListener listener;
    /**
     * Created when flag 1 arrives and reused by every flag-2 reply to send later chunks.
     */
    ConnectionConfig uploader;


    public FirmwareUpgrader(OtaUpdateManager.ProgressListener listener){
        init();
        this.listener = listener;

    }



    /**
     * Precondition: the file for getSysName() must be readable in full. chunkIndex starts again at
     * 0 for each image.
     */
    public void startUpgrade(UpfirewareDto upgrade) {
        chunkIndex = 0;
        upgradePackage = upgrade;
        firmwareBytes = FirmwareFileUtils.readBytes(PathUtils.getFilePath(upgrade.getSysName()));
        chunks = FirmwareFileUtils.split(firmwareBytes, 8192);
        // Index 1 gates onDataResult; replies arriving under any other index are ignored there.
        setIndex(1);
        // Step 1 sends the byte count with no name, before any chunk data goes out.
        sendCommand(new CommandFactory().buildNameFrame(1, firmwareBytes.length, null));


    }

    @Override
    public void onDataResult(int proc, int subid, SdkMessage message) {
        super.onDataResult(proc, subid, message);
        // Only OTA replies (subid 9) are handled, and only during an upgrade started by
        // startUpgrade.
        if (proc == X9Command.groupOneCmd1 && getIndex() == 1 && subid == 9) {
            OtaUpdate ota = (OtaUpdate) message;
            // Status 0 follows the flag-driven path; any other status goes to the retry or failure
            // branch further down.
            if (ota.getStatus() == 0) {
                if (ota.getFlag() == 1) {
                    UiThread.execute(new Runnable() {
                        public void run() {
                            uploader = new ConnectionConfig();
                            if (uploader.getConnection().isConnected()) {
                                HostLogBack.getInstance().writeLog(PacketHexFormatter.toHexString(chunks.get(0).data));

                                // chunkIndex is 0 here after startUpgrade, so this sends the first
                                // slice.
                                uploader.getConnection().send(chunks.get(chunkIndex).data);
                            }
                        }
                    });
                }

                if (ota.getFlag() == 2) {
                    UiThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            int nextEnd = chunkIndex +1 ;
                            // Progress comes from the device's acknowledged length. For example,
                            // pkgLen 16384 of a 40000-byte image gives 40.96, which is shown as
                            // 40.
                            double progress = ota.getPkgLen() * 100.0 / firmwareBytes.length;
                            int displayProgress = new Double(progress).intValue();
                            // The value is held at 99 so that 100 is reported only when flag 3
                            // arrives.
                            if(displayProgress == 100){
                                displayProgress -= 1;
                            }
                            listener.onProgress(true,displayProgress);

                            // With chunkIndex 1, nextEnd is 2, so the code advances once pkgLen
                            // reaches 16384. The second test lets the shorter last chunk complete
                            // at the image length.
                            if (ota.getPkgLen() >= nextEnd * 8192 || ota.getPkgLen() >= firmwareBytes.length) {
                                chunkIndex ++ ;
                                if (chunkIndex < chunks.size()) {
                                    uploader.getConnection().send(chunks.get(chunkIndex).data);
                                } else {
                                    try {
                                        String checkSum = ChecksumUtils.getFileChecksum(new File(PathUtils.getFilePath(upgradePackage.getSysName()))).toLowerCase();
                                        // If forceOta is "1", the frame carries the text
                                        // "force-ota" with its length 9. Otherwise it carries
                                        // length 0 and the lowercase checksum of the file on disk.
                                        if("1".equals(upgradePackage.getForceOta())){
                                            sendCommand(new CommandFactory().buildNameFrame(3, "force-ota".length(), "force-ota"));
                                        }else{
                                            sendCommand(new CommandFactory().buildNameFrame(3, 0, checkSum));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }}
                    });
                }

                if (ota.getFlag() == 3) {
                    listener.onProgress(true,100);
                    // Setting the index to -1 makes the gate above reject any later reply, which
                    // ends the upgrade.
                    setIndex(-1);
                    sendCommand(new CommandFactory().buildNameFrame(4, "ota-sys".length(), "ota-sys"));

                }
            } else {
                // A nonzero status on flag 3 waits ten seconds and then resends the same step-3
                // frame that the last chunk triggered.
                if(ota.getFlag() == 3){
                    UiThread.execute(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                    Thread.sleep(10000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if("1".equals(upgradePackage.getForceOta())){
                                        sendCommand(new CommandFactory().buildNameFrame(3, "force-ota".length(), "force-ota"));
                                    }else{
                                        String checkSum = ChecksumUtils.getFileChecksum(new File(PathUtils.getFilePath(upgradePackage.getSysName()))).toLowerCase();
                                        sendCommand(new CommandFactory().buildNameFrame(3, 0, checkSum));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                        }
                    });
                }else{
                    // Any other nonzero status reports failure with progress -1.
                    listener.onProgress(false,-1);
                }
            }
        }
    }
}
