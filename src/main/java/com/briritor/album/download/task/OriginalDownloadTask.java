/*
 * Downloads one full-size media file and can resume it. download looks up a stored record for the
 * file URL. If both the record and the temporary file exist, it resumes from the saved byte count;
 * otherwise it starts a new record. downloadToFile asks for the rest of the file with a Range
 * header, writes at that offset and saves progress to the record after each block. On completion
 * the record is deleted, the file is renamed and the listener is told; a stop or failure goes to
 * onStop or onError instead.
 */
package com.briritor.album.download.task;

import com.briritor.album.download.interfaces.DownloadListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.store.sqlite.entity.MediaDownloadInfo;
import com.briritor.kernel.store.sqlite.helper.MediaDownloadInfoHelper;
import com.briritor.kernel.utils.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class OriginalDownloadTask implements Runnable {
    private MediaModel media;
    private DownloadListener listener;
    private MediaDownloadInfo downloadInfo;
    private long downloadedBytes = 0;

    public OriginalDownloadTask(MediaModel media, DownloadListener listener) {
        this.media = media;
        this.listener = listener;
        // The flags are set when the task is built, before it is queued, so the model counts as
        // downloading while it waits for a thread.
        media.setStop(false);
        media.setDownloadFail(false);
        media.setDownloading(true);
    }

    @Override
    public void run() {
        download();
    }


    private void download() {
        String localFileDir = media.getLocalFileDir();
        String url = media.getFileUrl();
        // The temporary name is the decimal hash of the URL, so a later run for the same URL finds
        // the same partial file.
        media.setDownloadName(String.valueOf(url.hashCode()));
        String downloadName = media.getDownloadName();
        File dir = new File(localFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(localFileDir, downloadName);
        downloadInfo = MediaDownloadInfoHelper.getIntance().queryMediaDownloadInfo(media.getFileUrl());
        if (downloadInfo != null) {
            // For example, a record with 40,000 bytes complete and the file still on disk resumes
            // at offset 40,000.
            if (file.exists()) {
                downloadInfo.setEndPos(media.getFileSize());
                downloadInfo.setStartPos(downloadInfo.getCompeleteZize());
            } else {
                //文件不存在 删除掉缓存里的数据
                MediaDownloadInfoHelper.getIntance().deleteByUrl(media.getFileUrl());
                downloadInfo = new MediaDownloadInfo();
                downloadInfo.setUrl(media.getFileUrl());
                MediaDownloadInfoHelper.getIntance().addMediaDownloadInfo(downloadInfo);
            }
        } else {
            // With no stored record, one is created and stored for this URL, so progress can be
            // saved from the first block on.
            downloadInfo = new MediaDownloadInfo();
            downloadInfo.setUrl(media.getFileUrl());
            MediaDownloadInfoHelper.getIntance().addMediaDownloadInfo(downloadInfo);
        }
        // The count starts at the resume offset, so the value saved after each block is the total
        // on disk, not just this run's bytes.
        downloadedBytes = downloadInfo.getStartPos();
        downloadInfo.setEndPos(media.getFileSize());
        downloadToFile(file);
        // Finish is checked before stop, so a download that completed just as a stop was asked for
        // still reports success.
        if (media.isDownloadFinish()) {
            MediaDownloadInfoHelper.getIntance().deleteMediaDownloadInfo(media.getFileUrl());
            renameToFinal(media);
            listener.onFinish(media);
        } else if (media.isStop()) {
            listener.onStop(media);
        } else {
            if (media.isDownloadFail()){
                LogUtils.log("download","MediaOriginalDownloadTask====startDownload: ");
                listener.onError(media);
            }
        }
    }

    public void downloadToFile(File originalFile) {
        // A model stopped before its thread picked it up is not fetched at all, and download then
        // reports onStop.
        if (media.isStop()){
          return;
        }
        HttpURLConnection httpConnection = null;
        InputStream inputStream = null;
        RandomAccessFile accessFile = null;
        try {
            URL url = new URL(media.getFileUrl());
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(3000);
            httpConnection.setReadTimeout(30000);
            httpConnection.setRequestMethod("GET");
            // Resume from the stored position
            httpConnection.setRequestProperty("Range", "bytes=" + downloadInfo.getStartPos() + "-");
            // Mode rwd writes file content to storage synchronously on every write.
            accessFile = new RandomAccessFile(originalFile, "rwd");
            accessFile.seek(downloadInfo.getStartPos());
            inputStream = httpConnection.getInputStream();
            // For example, asking for bytes=40000- and getting a full 200 reply instead of 206
            // means the body starts at byte 0.
            if (downloadInfo.getStartPos() > 0 && httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // The server sent the whole body, so write it from the beginning.
                downloadedBytes = 0;
                accessFile.setLength(0);
                accessFile.seek(0);
            }
            byte[] bytes = new byte[1024 * 10];
            int c = 0;
            while ((c = inputStream.read(bytes)) != -1) {
                accessFile.write(bytes, 0, c);
                downloadedBytes += c;
                downloadInfo.setCompeleteZize(downloadedBytes);
                media.setTotal(downloadedBytes);
                media.setDownloading(true);
                media.setDownloadFail(false);
                listener.onProgress(media, media.getTotal(), media.getFileSize());
                // The record is saved after every 10 KB block, so a later run resumes from the
                // last saved count.
                MediaDownloadInfoHelper.getIntance().updateMediaDownloadInfo(media.getFileUrl(), downloadInfo);
                if (media.isStop()) {
                    media.setDownloading(false);
                    media.setDownloadFinish(false);
                    return;
                }
            }
            // Completion means the byte total equals the model's file size. For example, resuming
            // at 40,000 and reading 60,000 more matches a size of 100,000; any other total counts
            // as a failure.
            if (downloadedBytes == media.getFileSize()) {
                media.setDownloadFinish(true);
                media.setDownloading(false);
                media.setDownLoadOriginalFile(true);
            } else {
                media.setDownloadFinish(false);
                media.setDownloadFail(true);
                media.setDownloading(false);
            }
        } catch (Exception e) {
            media.setDownloadFinish(false);
            media.setDownloadFail(true);
            media.setDownloading(false);
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (accessFile != null) accessFile.close();
                if (httpConnection != null) httpConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean renameToFinal(MediaModel model) {
        // Sets the model's local path to the final name whatever renameTo returns; the return
        // value tells whether the rename happened.
        String name = model.getName();
        String localFileDir = model.getLocalFileDir();
        File file = new File(localFileDir, name);
        File downloadFile = new File(localFileDir, model.getDownloadName());
        boolean ret = downloadFile.renameTo(file);
        model.setFileLocalPath(file.getAbsolutePath());
        return ret;
    }
}
