/*
 * Queues plain file downloads on a shared pool of five threads. Each call wraps the info and
 * listener in one task, so up to five downloads run at once and later ones wait.
 */
package com.briritor.album.download;

import com.briritor.album.download.entity.DownloadInfo;
import com.briritor.album.download.interfaces.DownloadListener;
import com.briritor.album.download.task.FileDownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadExecutor {
    ExecutorService executor;

    public DownloadExecutor() {
        executor = Executors.newFixedThreadPool(5);
    }

    public void download(DownloadInfo info, DownloadListener listener) {
        FileDownloadTask task = new FileDownloadTask(info, listener);
        executor.submit(task);
    }

}
