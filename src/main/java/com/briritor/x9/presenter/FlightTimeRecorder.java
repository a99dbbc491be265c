/*
 * Measures how long the app is in use and how long each flight lasts, and saves both as statistics
 * rows through the shared helper. startUseTimer starts a one-second timer, and every 30 ticks the
 * task saves the use time so far. While startFlight has marked a flight, the same task also saves
 * the flight time. stopUseTimer cancels the timer, saves the final use time and ends any flight
 * through stopFlight. The timer task and the synchronized methods lock the same object, which
 * guards the shared counters and start times.
 */
package com.briritor.x9.presenter;

import com.briritor.kernel.base.BasePresenter;
import android.content.Context;
import android.util.Log;

import com.briritor.host.HostConstants;
import com.briritor.kernel.store.sqlite.entity.DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.DataStasicInfoHelper;
import com.briritor.kernel.utils.DateUtils;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.x9.firmware.FirmwareUtils;
import com.briritor.x9.sdkkernel.KernelConfig;

import java.util.Timer;
import java.util.TimerTask;

public class FlightTimeRecorder extends BasePresenter {
    private boolean flightRecording = false;
    /**
     * -1 means no flight has started; stopFlight saves nothing unless the value is above zero.
     */
    private double flightStartMillis = -1;
    private long flightDuration = 0;

    /**
     * -1 means no use session; stopUseTimer returns before saving on a negative value, so a second
     * stop writes no record.
     */
    private double useStartMillis = -1;
    private long useDuration = 0;
    /**
     * Wall-clock start times used only as each record's timestamp; both are set back to -1 after a
     * stop.
     */
    private long useStartTime;
    private long flightStartTime;
    private Timer timer = new Timer();
    Context context;
    /**
     * Tick counters; with a one-second delay and period, each reaches 30 about every 30 seconds
     * and then restarts at 0.
     */
    private int flightSecondCount, useSecondCount;

    public FlightTimeRecorder(Context context) {
        this.context = context;
    }

    public synchronized void startUseTimer() {
        useSecondCount = 0;
        useStartMillis = System.currentTimeMillis();
        useStartTime = System.currentTimeMillis();
        scheduleTimer();
    }

    /**
     * A cancelled Timer rejects new tasks, and stopUseTimer cancels the timer and nulls it, so a
     * new one is made here on the next start.
     */
    private void scheduleTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i("record", "run: " + useSecondCount);
                synchronized (FlightTimeRecorder.this) {
                    useSecondCount++;
                    if (useSecondCount >= 30) {
                        useSecondCount = 0;
                        // Saves the total since the session start, not the last 30 seconds: ticks
                        // at 30 s and 60 s add two records of about 30 and 60 seconds.
                        useDuration = (long) (System.currentTimeMillis() - useStartMillis);
                        saveUseTime(useDuration);
                    }
                    if (flightRecording) {
                        flightSecondCount++;
                        if (flightSecondCount >= 30) {
                            flightSecondCount = 0;
                            flightDuration = (long) (System.currentTimeMillis() - flightStartMillis);
                            saveFlightTime(flightDuration);
                        }
                    }
                }

            }
        }, 1000, 1000);
    }

    /**
     * The timer is cancelled first, so no later tick saves after the final record; the flight is
     * closed within the same locked call.
     */
    public synchronized void stopUseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (useStartMillis < 0) {
            return;
        }
        useDuration = (long) (System.currentTimeMillis() - useStartMillis);
        useStartMillis = -1;

        saveUseTime(useDuration);
        useStartTime = -1;
        stopFlight();
    }

    public synchronized void startFlight() {
        // Calls made during a flight keep the first start time and counter.
        if (!flightRecording) {
            flightStartTime = System.currentTimeMillis();
            flightSecondCount = 0;
            flightStartMillis = System.currentTimeMillis();
            flightRecording = true;
        }
    }

    public synchronized void stopFlight() {
        if (flightStartMillis <= 0) {
            return;
        }
        flightDuration = (long) (System.currentTimeMillis() - flightStartMillis);
        saveFlightTime(flightDuration);
        flightStartTime = -1;
        flightStartMillis = -1;
        flightRecording = false;
    }

    private void saveFlightTime(long duration) {

        // Durations below 1 s or above 30 min are dropped: 900 ms and 2,000,000 ms save nothing,
        // while 125,400 ms stores "125" seconds.
        if (duration < 1000 || duration > 30 * 60 * 1000) {
            return;
        }
        DataStaticInfo info = new DataStaticInfo();
        info.setDeviceType((byte) 0);
        // Type 1 marks a flight row with fly time; saveUseTime writes type 0 with use time
        // instead.
        info.setType((byte) 1);
        info.setFlyTime(duration / 1000 + "");
        info.setCurrentTime(DateUtils.format(flightStartTime, "yyyy-MM-dd HH:mm:ss"));
        info.setMcuVersion(getMcuVersion());
        info.setSysVersion(getSysVersion());
        DataStasicInfoHelper.getInstance().addRecord(info);
        LogUtils.log("record", "savFlightTime: " + duration);
    }

    private void saveUseTime(long duration) {

        if (duration < 1000 || duration > 30 * 60 * 1000) {
            return;
        }
        DataStaticInfo info = new DataStaticInfo();
        info.setDeviceType((byte) 0);
        info.setType((byte) 0);
        info.setUseTime(duration / 1000 + "");
        info.setMcuVersion(getMcuVersion());
        info.setSysVersion(getSysVersion());
        info.setCurrentTime(DateUtils.format(useStartTime, "yyyy-MM-dd HH:mm:ss"));
        DataStasicInfoHelper.getInstance().addRecord(info);
        LogUtils.log("record", "saveUseTime: " + duration);
    }



    public String getSysVersion() {
        String vs = null;
        if (KernelConfig.isFactory()) {// 工厂模式，取完整的版本字符串
            vs = FirmwareUtils.parseVersionString(HostConstants.getSysVersion());
        } else {// 用户模式，转为int版本号
            int code = FirmwareUtils.parseVersionCode(HostConstants.getSysVersion());
            // A negative parsed code is reported as "0" rather than as a negative number.
            vs = code < 0 ? "0" : code + "";
        }
        return vs;
    }

    public String getMcuVersion() {
        String vs = null;
        if (KernelConfig.isFactory()) {// 工厂模式，取完整的版本字符串
            vs = FirmwareUtils.parseVersionString(HostConstants.getMcuVersion());
        } else {// 用户模式，转为int版本号
            int code = FirmwareUtils.parseVersionCode(HostConstants.getMcuVersion());
            vs = code < 0 ? "0" : code + "";
        }
        return vs;
    }
}
