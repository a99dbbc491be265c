/*
 * Runs the upgradable firmware entries in order, at most two, and hands each one to the MCU or the
 * SoC upgrader according to its type and model. Both upgraders and a 4-second watchdog timer post
 * progress values as messages, so all bookkeeping runs in the handler on one thread. A negative
 * value marks the current entry failed and 100 marks it succeeded. Either one then moves on to the
 * second entry or posts the finish message, which reports the per-entry results with 100 or -1 and
 * stops the watchdog. release drops pending messages and destroys both upgraders.
 */
package com.briritor.x9.presenter;

import android.os.Handler;
import android.os.Message;

import com.briritor.kernel.utils.LogUtils;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x9.callback.FirmwareCallback;
import com.briritor.x9.firmware.FirmwareUtils;
import com.briritor.x9.sdkkernel.PacketLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  统一管理固件的升级流程
 */
public class OtaUpdateManager {
    Handler handler;
    private static int MSG_PROGRESS = 1;
    private static int MSG_FINISH = 2;
    OtaMcuUpdater mcuUpdater;
    FirmwareUpgrader socUpdater;
    FirmwareCallback uiCallback;
    /**
     * Read once when the manager is built, so the count at that moment is used for every run.
     */
    int totalCount= FirmwareUtils.getUpgradableCount();
    /**
     * Counts watchdog ticks since the last progress message. Every progress message resets it, and
     * so does the start of each firmware.
     */
    int timeoutTicks=0;
    int currentIndex=0;
    private Timer timeoutTimer;
    List<UpfirewareDto> updatedList =new ArrayList<>();
    boolean allSucceeded =true;
    private String currentName ="";
    public OtaUpdateManager(FirmwareCallback callback) {
        // Created without an explicit looper, so it binds to the looper of the thread that
        // constructs the manager.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_PROGRESS) {
                    UpfirewareDto fw=null;
                    timeoutTicks =0;
                    int progress = msg.arg1;
                    LogUtils.log("devtrace", "progress=" + progress);
                    // Overall percent across entries. With two entries, the second one at 40 gives
                    // (100 + 40) * 100 / 200 = 70.
                    int totalProgress= (currentIndex*100+progress)*100/(totalCount*100);
                    // Progress 0 matches no branch and only resets the watchdog.
                    if (progress < 0) {

                        // The failed entry is recorded with result 1 only while the index is still
                        // in range.
                        if(currentIndex<totalCount){
                            fw = FirmwareUtils.getUpgradableFirmware().get(currentIndex);
                            fw.setUpdateResult("1");//升级失败
                            updatedList.add(fw);
                        }
                        if (progress == -2) {
                            if(fw!=null){
                                PacketLogger.getInstance().logApp(fw.getSysName()+"超时~~~");
                            }

                            LogUtils.log("devtrace", "超时");
                        }
                        else if (progress == -1) {
                            if(fw!=null) {
                                PacketLogger.getInstance().logApp(fw.getSysName()+"错误 cfg 5");
                            }
                        }
                        allSucceeded =false;
                        if(hasNextFirmware()){
                            startNext();
                        }
                        else {
                            // 错误
                            postMessage(MSG_FINISH,0);
                        }
                    } else if (progress > 0 && progress < 100) {
                        timeoutTicks=0;
                        uiCallback.onUpgradeProgress(true,totalProgress,null,currentName);
                    } else if (progress == 100) {
                        // Success is recorded with result 0 before moving on.
                        fw = FirmwareUtils.getUpgradableFirmware().get(currentIndex);
                        fw.setUpdateResult("0");//升级成功
                        updatedList.add(fw);
                        if(hasNextFirmware()){
                            startNext();
                        }
                        else {
                            LogUtils.log("devtrace","升级成功");
                            postMessage(MSG_FINISH,0);
                        }
                    }
                } else if (msg.what == MSG_FINISH) {
                    // A single failure anywhere in the run turns the final report into -1, and the
                    // per-entry results are still passed along.
                    if (!allSucceeded) {
                        uiCallback.onUpgradeProgress(false,-1,updatedList,currentName);
                    } else {
                        uiCallback.onUpgradeProgress(true,100,updatedList,currentName);
                    }
                    stopTimeoutTimer();
                }

                super.handleMessage(msg);
            }
        };
        socUpdater = new FirmwareUpgrader(new ProgressListener() {
            @Override
            public void onProgress(boolean succ, int progress) {
                postMessage(MSG_PROGRESS, progress);
            }
        });

        mcuUpdater = new OtaMcuUpdater(new ProgressListener() {
            @Override
            public void onProgress(boolean succ, int progress) {
                postMessage(MSG_PROGRESS, progress);
            }
        });
        timeoutTimer=new Timer();
        this.uiCallback = callback;
    }

    /**
     * Advances currentIndex on every call as a side effect. It returns true only for the step from
     * the first to the second of exactly two entries. With a single entry the index becomes 1 and
     * the run finishes.
     */
    private boolean hasNextFirmware() {
        currentIndex++;
        if(totalCount==2&&currentIndex<2){
            return true;
        }
        return false;
    }

    /**
     * 开始下一个固件升级
     */
    public synchronized void startNext(){
        timeoutTicks=0;
        // Always the second firmware, through the upgrader of its type as in start().
        UpfirewareDto dto = FirmwareUtils.getUpgradableFirmware().get(1);
        currentName=dto.getSysName();
        if (dto.getType() == 13 && dto.getModel() == 0) {
            mcuUpdater.start(dto);
        } else {
            socUpdater.startUpgrade(dto);
        }
    }

    public interface ProgressListener {
        public void onProgress(boolean succ, int progress);
    }

    public void start() {
        currentIndex=0;
        allSucceeded =true;
        timeoutTicks=0;
        startTimeoutTimer();
        updatedList =new ArrayList<>();
        UpfirewareDto fw1 = FirmwareUtils.getUpgradableFirmware().get(0);
        currentName=fw1.getSysName();

        // Only these two type and model pairs start an upgrader. Any other first entry starts
        // nothing, and the watchdog later reports -2 for it.
        if (fw1.getType() == 13 && fw1.getModel() == 0) {
            mcuUpdater.start(fw1);
        }

        if (fw1.getType() == 0 && fw1.getModel() == 4) {
            socUpdater.startUpgrade(fw1);
        }
    }

    public String getMcuVersion() {
        return mcuUpdater.getVerifiedVersion();
    }
    public void startTimeoutTimer(){
        // A cancelled Timer cannot schedule tasks again, so stopTimeoutTimer drops it and a new
        // one is built here.
        if(timeoutTimer==null){
            timeoutTimer=new Timer();
        }
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeoutTicks++;
                // Ticks start at time zero and come every 4000 ms. The fifth tick without
                // progress, about 16 seconds after a reset, posts -2.
                if (timeoutTicks > 4) {
                    postMessage(MSG_PROGRESS, -2);
                }
            }
        },0,4000);
    }
    private void postMessage(int what,int arg1){
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    public  void stopTimeoutTimer() {
        LogUtils.log("devtrace","recover");
        if(timeoutTimer!=null){
            timeoutTimer.purge();
            timeoutTimer.cancel();
            timeoutTimer=null;
        }
    }
    public void release(){
        stopTimeoutTimer();
        // Clearing the queue keeps already posted progress or finish messages from reaching the UI
        // callback after release.
        handler.removeCallbacksAndMessages(null);
        if(mcuUpdater!=null){
            mcuUpdater.destroy();
            mcuUpdater =null;
        }
        if(socUpdater!=null){
            socUpdater.destroy();
            socUpdater=null;;
        }
    }
}
