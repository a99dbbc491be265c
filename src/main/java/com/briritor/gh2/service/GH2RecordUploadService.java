/*
 * Sends the locally stored usage records to the server and deletes them once the server accepts
 * them. onCreate builds the DataStatisticsManager, and each start command queues uploadUseRecords
 * through UiThread.execute. That method reads all stored records, maps each one to a
 * DataStatistics entry and submits the whole list in a single request. The records are deleted
 * only when the response's error code is "90000", so any other outcome leaves them for the next
 * start.
 */
package com.briritor.gh2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.briritor.kernel.net.listener.RequestConfig;
import com.briritor.kernel.net.listener.ResultListener;
import com.briritor.kernel.store.sqlite.entity.GH2DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.GH2DataStasicInfoHelper;
import com.briritor.kernel.utils.UiThread;
import com.briritor.network.DataStatisticsManager;
import com.briritor.network.entity.DataStatistics;
import com.briritor.network.entity.NetModel;

import java.util.ArrayList;
import java.util.List;

public class GH2RecordUploadService extends Service {
    private DataStatisticsManager statisticsManager;
    @Override
    public void onCreate() {
        super.onCreate();
        statisticsManager=new DataStatisticsManager(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UiThread.execute(new Runnable() {
            @Override
            public void run() {
                uploadUseRecords();
            }
        });

        // Returns the base class's restart mode. The upload itself has only been queued at this
        // point.
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadUseRecords() {
        try {
            final List<GH2DataStaticInfo> useTimes= GH2DataStasicInfoHelper.getInstance().queryGH2UseTime();
            // With no stored records, nothing is sent.
            if(useTimes!=null&&useTimes.size()!=0){
                List<DataStatistics> statisticsList=new ArrayList<>();
                for(int i=0;i<useTimes.size();i++){
                    DataStatistics info=new DataStatistics();
                    // Every entry uses the fixed product model "1". Numeric fields are turned into
                    // strings by concatenation.
                    info.setProductModel("1");
                    info.setUseTime(""+useTimes.get(i).getUseTime());
                    info.setCreateTime(useTimes.get(i).getCreateTime());
                    info.setGimbalVersion(""+useTimes.get(i).getGimbalVersion());
                    info.setHandleVersion(""+useTimes.get(i).getHandleVersion());
                    statisticsList.add(info);
                }
                statisticsManager.submitGh2UseRecord(statisticsList, new RequestConfig(new ResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        NetModel netModel= JSON.parseObject(result.toString(),NetModel.class);
                        if(netModel.getErrCode().equals("90000")){
                            // Deletes the same list that was queried before sending.
                            GH2DataStasicInfoHelper.getInstance().deleteList(useTimes);
                        }
                    }

                    // A failed request leaves the stored records in place.
                    @Override
                    public void onFailure(Object result) {

                    }
                }));
            }
        } catch (Exception e) {
            // An exception during the query, the mapping or the submit call is only printed, and
            // the records stay stored.
            e.printStackTrace();
        }
    }
}
