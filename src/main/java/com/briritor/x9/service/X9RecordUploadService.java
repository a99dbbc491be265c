/*
 * Uploads locally stored flight-time and use-time records each time the service gets a start
 * command. Each start hands one Runnable to UiThread.execute, which runs both uploads in turn.
 * Each upload reads its rows through DataStasicInfoHelper, maps them to DataStatistics and submits
 * them with DataStatisticsManager. Rows are deleted only when the reply carries error code 90000,
 * so rows not accepted stay stored for a later start.
 */
package com.briritor.x9.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.briritor.kernel.net.listener.RequestConfig;
import com.briritor.kernel.net.listener.ResultListener;
import com.briritor.kernel.store.sqlite.entity.DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.DataStasicInfoHelper;
import com.briritor.kernel.utils.UiThread;
import com.briritor.network.DataStatisticsManager;
import com.briritor.network.entity.DataStatistics;
import com.briritor.network.entity.NetModel;

import java.util.ArrayList;
import java.util.List;

public class X9RecordUploadService extends Service {
    private DataStatisticsManager statisticsManager;
    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and reused by every start command.
        statisticsManager=new DataStatisticsManager(this);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients cannot bind; the service is driven by start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both uploads are started one after the other inside the same Runnable.
        UiThread.execute(new Runnable() {
            @Override
            public void run() {
                uploadFlyTime();
                uploadUseTime();
            }
        });

        // Returning the superclass result leaves restart behaviour at the platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadFlyTime() {
        List<DataStaticInfo> list = DataStasicInfoHelper.getInstance().queryX9FlyTime();
        // Nothing is sent when the query returns null or no rows.
        if (list != null&&list.size()!=0) {
            List<DataStatistics> statisticsList=new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                DataStatistics statistics=new DataStatistics();
                // Every record from this service is tagged with product model "1".
                statistics.setProductModel("1");
                statistics.setFlyTime(list.get(i).getFlyTime());
                statistics.setCreateTime(list.get(i).getCurrentTime());
                statistics.setMcuVersion(list.get(i).getMcuVersion());
                statistics.setSysVersion(list.get(i).getSysVersion());
                // Rows without a user id are sent with "0".
                statistics.setUserId(list.get(i).getUserId()==null?0+"":list.get(i).getUserId());
                statisticsList.add(statistics);
            }
            statisticsManager.submitX9flyTime(statisticsList, new RequestConfig(new ResultListener() {
                @Override
                public void onSuccess(Object objTag) {
                    // The reply is parsed from objTag's string form as a NetModel.
                    NetModel netModel = JSON.parseObject(objTag.toString(), NetModel.class);
                    // Only code 90000 counts as accepted; then exactly the queried rows are
                    // deleted, so rows stored after the query wait for the next upload.
                    if (netModel.getErrCode().equals("90000")) {
                        DataStasicInfoHelper.getInstance().deleteList(list);
                    }
                }
                // Failure deletes nothing, so the same rows are sent again on the next start
                // command.
                @Override
                public void onFailure(Object objTag) {
                }
            }));
        }
    }

    /**
     * Same flow as uploadFlyTime, but copies use time and submits through submitX9UseRecord.
     */
    private void uploadUseTime() {
        List<DataStaticInfo> list = DataStasicInfoHelper.getInstance().queryX9UseTime();
        if (list!= null&&list.size()!=0) {
            List<DataStatistics> statisticsList=new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                DataStatistics statistics=new DataStatistics();
                statistics.setProductModel("1");
                statistics.setUseTime(list.get(i).getUseTime());
                statistics.setCreateTime(list.get(i).getCurrentTime());
                statistics.setMcuVersion(list.get(i).getMcuVersion());
                statistics.setSysVersion(list.get(i).getSysVersion());
                statistics.setUserId(list.get(i).getUserId()==null?0+"":list.get(i).getUserId());
                statisticsList.add(statistics);
            }
            statisticsManager.submitX9UseRecord(statisticsList, new RequestConfig(new ResultListener() {
                @Override
                public void onSuccess(Object objTag) {
                    NetModel netModel = JSON.parseObject(objTag.toString(), NetModel.class);
                    // Same acceptance rule: any other code leaves the rows in place.
                    if (netModel.getErrCode().equals("90000")) {
                        DataStasicInfoHelper.getInstance().deleteList(list);
                    }
                }
                @Override
                public void onFailure(Object objTag) {
                }
            }));
        }
    }
}
