package com.briritor.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.net.callback.JsonResponseCallback;
import com.briritor.kernel.net.listener.RequestConfig;
import com.briritor.kernel.net.request.RequestFactory;
import com.briritor.kernel.net.request.RequestParams;
import com.briritor.network.entity.DataStatistics;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Sends usage records to the statistics server: the list as JSON in the form field "data".
 * The reply (a NetModel, errCode "90000" = stored) reaches the config's listener.
 */
public class DataStatisticsManager {
    static final OkHttpClient client = new OkHttpClient();

    /** The context is not needed: the server address comes from the settings. */
    public DataStatisticsManager(Context context) {
    }

    public void submitX9flyTime(List<DataStatistics> list, RequestConfig config) {
        submit(ComonStaticURL.X9_FLY_TIME, list, config);
    }

    public void submitX9UseRecord(List<DataStatistics> list, RequestConfig config) {
        submit(ComonStaticURL.X9_USE_RECORD, list, config);
    }

    public void submitGh2UseRecord(List<DataStatistics> list, RequestConfig config) {
        submit(ComonStaticURL.GH2_USE_RECORD, list, config);
    }

    private void submit(String path, List<DataStatistics> list, RequestConfig config) {
        RequestParams params = new RequestParams();
        params.values.put("data", JSON.toJSONString(list));
        client.newCall(RequestFactory.buildPost(ComonStaticURL.getUrl(path), params))
                .enqueue(new JsonResponseCallback(config));
    }
}
