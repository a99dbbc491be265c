/*
 * Fetches one thumbnail into a temporary file named by the hash of its URL, then renames it to the
 * thumbnail name. copyStream sets the model's finish flag only when the byte total equals the
 * expected thumbnail size, and downloadThumb reports success or error from that flag afterwards. A
 * stop seen mid-stream is reported at once through onStop.
 */
package com.briritor.album.download.task;

import com.briritor.album.download.interfaces.DownloadListener;
import com.briritor.album.entity.MediaModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThumbnailDownloadTask implements Runnable {


    private MediaModel media;
    private DownloadListener listener;

    private int downloadedBytes = 0;
    /**
     * Set only when copyStream handles a stop, so downloadThumb can tell a stop from a failure.
     */
    private boolean stopped = false;

    public ThumbnailDownloadTask(MediaModel media, DownloadListener listener) {
        this.media = media;
        this.listener = listener;
        media.setThumDownloading(true);
    }

    @Override
    public void run() {
        downloadThumb();
    }


    private void downloadThumb() {
        String localThumFileDir = media.getLocalThumFileDir();
        String thumFileUrl = media.getThumFileUrl();
        // Writes the temporary name onto the model, and renameThumbToFinal reads it back from
        // there.
        media.setDownloadName(String.valueOf(thumFileUrl.hashCode()));
        String downloadName = media.getDownloadName();
        File dir = new File(localThumFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(localThumFileDir, downloadName);
        // A thumbnail already present under its final name counts as done and is reported
        // finished without any request.
        if (new File(localThumFileDir, media.getThumName()).exists()) {
            listener.onFinish(media);
        } else {
            try {
                URL url = new URL(thumFileUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                // try-with-resources closes both streams before conn.disconnect runs in the
                // finally block.
                try (InputStream inputStream = conn.getInputStream();
                     OutputStream outputStream = new FileOutputStream(file)) {
                    copyStream(inputStream, outputStream);
                } finally {
                    conn.disconnect();
                }
                // Renames only when copyStream set the finish flag, so a stopped or short download
                // keeps its temporary name.
                if (media.isThumDownloadFinish()) renameThumbToFinal(media);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Success depends only on the finish flag set in copyStream; an exception leaves the
            // flag as it was. A stopped download was already reported through onStop.
            if (media.isThumDownloadFinish()) {
                listener.onFinish(media);
            } else if (!stopped) {
                listener.onError(media);
            }
        }
    }

    public void copyStream(InputStream inputStream, OutputStream out) {
        try {
            byte[] bytes = new byte[4096];
            while (true) {
                int c = inputStream.read(bytes);
                if (c == -1){
                    break;
                }
                out.write(bytes, 0, c);
                downloadedBytes += c;
                media.setThumTotal(downloadedBytes);
                listener.onProgress(media, media.getThumTotal(), media.getThumSize());
                if (media.isThumStop()) {
                    // onStop runs on this worker thread, before the downloading flag is cleared.
                    listener.onStop(media);
                    media.setThumDownloading(false);
                    stopped = true;
                    return;
                }
            }
            // For example, an expected size of 8,192 with 8,192 bytes read marks the thumbnail
            // done. Reading only 6,000 does not set the flag, and downloadThumb then reports an
            // error.
            if (media.getThumSize() == media.getThumTotal()) {
                media.setThumDownloadFinish(true);
                media.setThumDownloading(false);
                media.setDownLoadThum(true);
            } else {
                media.setThumDownloading(false);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            media.setThumDownloading(false);
        }
    }

    public boolean renameThumbToFinal(MediaModel model) {
        String thumName = model.getThumName();
        String localThumFileDir = model.getLocalThumFileDir();
        File file = new File(localThumFileDir, thumName);
        File downloadFile = new File(localThumFileDir, model.getDownloadName());
        boolean ret = downloadFile.renameTo(file);
        // Records the final thumbnail path through setFileLocalPath, whatever renameTo returns.
        model.setFileLocalPath(file.getAbsolutePath());
        return ret;
    }
}
