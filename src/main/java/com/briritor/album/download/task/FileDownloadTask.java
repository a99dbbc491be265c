/*
 * Runs on a pool thread chosen by its caller. The constructor flags the info as downloading at
 * once, so it shows as busy while queued. copyStream copies 4 KB blocks, updating the byte count
 * and reporting progress after each one, and sets the finish flag only when the stream ends with
 * no stop and no exception. download then picks onFinish or onError from that flag alone, after
 * the streams and the connection are closed.
 */
package com.briritor.album.download.task;

import com.briritor.album.download.entity.DownloadInfo;
import com.briritor.album.download.interfaces.DownloadListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into localDir under a hash-based temporary name, renames it to the final name
 * once complete, then reports finish or error.
 */
public class FileDownloadTask implements Runnable {
    private DownloadListener listener;
    private DownloadInfo info;

    private int downloadedBytes = 0;

    public FileDownloadTask(DownloadInfo info, DownloadListener listener) {
        this.info = info;
        this.listener = listener;
        info.setDownloading(true);
    }

    @Override
    public void run() {
        download();
    }


    private void download() {
        File dir = new File(info.getLocalDir());
        if (!dir.exists()) {
            // If the folder can't be made, opening the output stream fails and the task ends in
            // onError.
            dir.mkdirs();
        }
        File file = new File(info.getLocalDir(), info.getDownloadName());
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(info.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            inputStream = conn.getInputStream();
            // FileOutputStream truncates any earlier partial file, so every run starts again from
            // byte zero.
            outputStream = new FileOutputStream(file);
            copyStream(inputStream, outputStream);
            // Closed before the rename so all bytes are written; setting it to null keeps the
            // finally block from closing it a second time.
            outputStream.close();
            outputStream = null;
            if (info.isDownloadFinish()) {
                renameToFinal(info);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Decided outside the try, so each run ends in exactly one listener call, whether or not
        // an exception was thrown.
        if (info.isDownloadFinish()) {
            listener.onFinish(info);
        } else {
            listener.onError(info);
        }
    }

    public void copyStream(InputStream inputStream, OutputStream out) {
        try {
            byte[] bytes = new byte[4096];
            while (true) {
                int c = inputStream.read(bytes);
                if (c == -1)
                    break;
                out.write(bytes, 0, c);
                downloadedBytes += c;
                info.setCompleteSize(downloadedBytes);
                listener.onProgress(info, info.getCompleteSize(),
                        info.getFileSize());

                // Checked only after the block is written and reported. A stop leaves the finish
                // flag unset, so download reports it as an error.
                if (info.isStop()) {
                    info.setDownloading(false);
                    return;
                }
            }
            info.setDownloadFinish(true);
            info.setDownloading(false);
        } catch (Exception e) {
            e.printStackTrace();
            info.setDownloading(false);
        }
    }

    private void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean renameToFinal(DownloadInfo info) {
        // The final name comes from info.getName(); the temporary name is the URL hash the file
        // was written under.
        File file = new File(info.getLocalDir(), info.getName());
        File downloadFile = new File(info.getLocalDir(), info.getDownloadName());
        return downloadFile.renameTo(file);
    }
}
