/*
 * Measures how long a session runs and stores the time as usage records. start notes the start
 * time and runs a one-second timer that saves the time elapsed since start on every 30th tick.
 * stop cancels the timer and saves the final elapsed time. Each save builds a record holding whole
 * seconds and the two versions from HostConstants, and adds it through the database helper.
 */
package com.briritor.gh2.presenter.control;

import android.content.Context;
import android.util.Log;

import com.briritor.host.HostConstants;
import com.briritor.kernel.base.BasePresenter;
import com.briritor.kernel.store.sqlite.entity.GH2DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.GH2DataStasicInfoHelper;
import com.briritor.kernel.utils.DateUtils;
import com.briritor.kernel.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UseTimeRecorder extends BasePresenter{
    Context context;
    /**
     * -1 means not started; stop returns without saving while it is negative, so a second stop
     * saves nothing.
     */
    private double startMillis = -1l;
    private long useTime = 0l;
    private Timer timer = new Timer();
    private int count;
    private long startTime;

    public UseTimeRecorder(Context context) {
        this.context = context;
    }

    public void start() {

        count = 0;
        startMillis = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        scheduleTick();
    }

    private void scheduleTick() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override public void run() {
                Log.i("record", "run: " + count);
                count++;
                // Every 30th tick, about every 30 s, the time since start is saved; the value is
                // cumulative, so each save adds a record with a larger total.
                if (count >= 30) {
                    count = 0;
                    useTime = (long)(System.currentTimeMillis() - startMillis);
                    saveUseTime(useTime);
                }
            }
        }, 1000, 1000);
    }


    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (startMillis < 0) {
            return;
        }
        useTime = (long)(System.currentTimeMillis() - startMillis);
        // Reset here so the early return guards any later stop call.
        startMillis = -1;

        saveUseTime(useTime);
        startTime = -1;
    }


    private void saveUseTime(long useTime) {
        if (useTime < 1000) {
            return;
        }
        // 10*60*3*1000 is 1,800,000 ms, thirty minutes; longer durations are dropped, as are those
        // under one second.
        if (useTime > 10 * 60 * 3 * 1000) {
            return;
        }
        GH2DataStaticInfo info = new GH2DataStaticInfo();
        info.setProductModel("1");
        // Stored in whole seconds, e.g. 95,400 ms becomes 95.
        info.setUseTime(useTime/1000);
        info.setGimbalVersion(getCloudVersion());
        info.setHandleVersion(getHandVersion());
        info.setCreateTime(DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm:ss"));
        GH2DataStasicInfoHelper.getInstance().addRecord(info);

        LogUtils.info("record", "saveUseTime: " + useTime);
    }

    public int getCloudVersion() {
        return HostConstants.getCloudVersion();
    }

    public int getHandVersion(){
        return HostConstants.getHandVersion();
    }

}
