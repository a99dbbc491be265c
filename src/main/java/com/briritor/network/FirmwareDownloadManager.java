/*
 * Fetches the firmware list, then on a worker thread makes sure each listed file is on disk with
 * the right hash. fetch hands the parsed entries to download through UiThread.execute, because
 * save blocks on a synchronous OkHttp call. download checks each entry with matches and calls save
 * only for a file that is missing or differs. It then checks again and finally stores both the
 * verified entries and the full list in HostConstants.
 */
package com.briritor.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briritor.host.ComonStaticURL;
import com.briritor.host.HostConstants;
import com.briritor.host.HostLogBack;
import com.briritor.kernel.net.callback.JsonResponseCallback;
import com.briritor.kernel.net.listener.RequestConfig;
import com.briritor.kernel.net.listener.ResultListener;
import com.briritor.kernel.net.request.RequestFactory;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.kernel.utils.UiThread;
import com.briritor.network.entity.NetModel;
import com.briritor.network.entity.UpfirewareDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Fetches the server's firmware list, downloads each file that is not yet on disk to
 * PathUtils.getFirmwarePath(sysName) and records in HostConstants the entries whose file
 * matches its fileEncode hash; a file that does not match is deleted and not offered.
 */
public class FirmwareDownloadManager {

    public void fetch() {
        // Uses the OkHttpClient held by DataStatisticsManager, so both share one connection pool.
        DataStatisticsManager.client.newCall(RequestFactory.buildSimpleGet(ComonStaticURL.getUrl(ComonStaticURL.FIRMWARE_LIST)))
                .enqueue(new JsonResponseCallback(new RequestConfig(new ResultListener() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONObject reply = JSON.parseObject(data.toString());
                        // A reply whose errCode is not 90000 is logged whole, and nothing is
                        // downloaded or stored.
                        if (!NetModel.SUCCESS.equals(reply.getString("errCode"))) {
                            HostLogBack.getInstance().writeLog("firmware list refused: " + data);
                            return;
                        }
                        final List<UpfirewareDto> list = reply.getJSONArray("data").toJavaList(UpfirewareDto.class);
                        UiThread.execute(new Runnable() {
                            @Override
                            public void run() {
                                download(list);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Object cause) {
                        HostLogBack.getInstance().writeLog("firmware list failed: " + cause);
                    }
                })));
    }

    private void download(List<UpfirewareDto> list) {
        List<UpfirewareDto> finished = new ArrayList<>();
        for (UpfirewareDto dto : list) {
            File file = new File(PathUtils.getFirmwarePath(dto.getSysName()));
            // A file already present with a matching hash is not fetched again.
            if (!matches(dto, file)) {
                save(ComonStaticURL.getUrl(ComonStaticURL.FIRMWARE_FILE + dto.getSysName()), file);
            }
            // Checked again after save, which only logs its errors, so a partial or failed
            // download counts as a mismatch and its file is removed.
            if (matches(dto, file)) {
                finished.add(dto);
            } else {
                HostLogBack.getInstance().writeLog("firmware " + dto.getSysName() + " does not match its hash");
                file.delete();
            }
        }
        HostConstants.setDownFinishedFw(finished);
        // Gets the whole list, including entries whose file was deleted above.
        HostConstants.setFirmwareDetail(list);
    }

    private static boolean matches(UpfirewareDto dto, File file) {
        // An entry without fileEncode never matches, so its file is fetched and deleted on each
        // run; letter case is ignored, so AB12 equals ab12.
        return file.isFile() && dto.getFileEncode() != null && dto.getFileEncode().equalsIgnoreCase(PathUtils.getFileHash(file));
    }

    private static void save(String url, File file) {
        // Creates the firmware folder first; the FileOutputStream below truncates any older file
        // at that path.
        file.getParentFile().mkdirs();
        try (Response response = DataStatisticsManager.client.newCall(RequestFactory.buildSimpleGet(url)).execute();
             InputStream in = response.body().byteStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes at a time until read returns -1 at end of stream; the
            // response status is not checked, so any body is written and left to the hash check.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            HostLogBack.getInstance().writeLog("firmware " + file.getName() + " download failed: " + e);
        }
    }
}
