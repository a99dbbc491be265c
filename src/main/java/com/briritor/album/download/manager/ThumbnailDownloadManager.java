/*
 * Keeps a list of thumbnails and fetches them one by one on a single worker thread, with index
 * marking the current item. Task callbacks arrive on that worker thread and are passed to the
 * callback through a handler, which also counts successes. reset ends the chain and empties the
 * list. Items added with addMedia while the chain runs are fetched when the index reaches them.
 */
package com.briritor.album.download.manager;

import android.os.Handler;
import android.os.Message;

import com.briritor.album.download.interfaces.DownloadListener;
import com.briritor.album.download.task.ThumbnailDownloadTask;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.listener.DownloadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailDownloadManager implements DownloadListener {

    private DownloadCallback callback;

    private List<MediaModel> mediaList;

    /**
     * Position of the item being fetched. Only startNext moves it forward, and reset sets it back
     * to zero.
     */
    private int index;
    private int finishedCount;
    /**
     * Set by start and cleared by reset. While it is false, startNext does nothing, which ends the
     * chain.
     */
    private boolean running;

    private ExecutorService executor;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    callback.onProgress((MediaModel) msg.obj, msg.arg1);
                    break;
                case 1:
                    finishedCount++;
                    callback.onSuccess((MediaModel) msg.obj);
                    break;
                case 2:
                    callback.onFailure((MediaModel) msg.obj);
                    break;
            }
        }
    };

    public ThumbnailDownloadManager(DownloadCallback callback) {
        mediaList = new ArrayList<>();
        executor = Executors.newFixedThreadPool(1);
        this.callback = callback;
    }

    /**
     * Ignores an item that is already in the list by equals, so each item is fetched once per
     * reset.
     */
    public synchronized void addMedia(MediaModel media) {
        if (!mediaList.contains(media)) {
            mediaList.add(media);
        }
    }

    public synchronized void reset() {
        running = false;
        finishedCount = 0;
        index = 0;
        mediaList.clear();
    }

    public synchronized int getSize() {
        return mediaList.size();
    }

    // Thumbnails are fetched one at a time; each finished or failed task starts the next
    public synchronized void start() {
        running = true;
        // Submits the item at the current index; no new task is submitted once the index passes
        // the end of the list.
        if (mediaList.size() > 0
                && index < mediaList.size()) {
            MediaModel model = mediaList.get(index);
            ThumbnailDownloadTask downloadTask = new ThumbnailDownloadTask(model, this);
            executor.submit(downloadTask);
        }
    }

    /**
     * For example, with three items and index 2, this makes index 3, and start then submits
     * nothing, so the chain stops until reset.
     */
    public synchronized void startNext() {
        if (running) {
            index++;
            start();
        }
    }

    @Override
    public void onProgress(Object resp, long transfered, long total) {
        // Whole percent, e.g. 2,048 of 10,240 bytes gives 2048 * 100 / 10240 = 20.
        int progress = (int) (transfered * 100 / total);
        handler.obtainMessage(0, progress , progress, resp).sendToTarget();
    }

    @Override
    public void onFinish(Object resp) {
        handler.obtainMessage(1, resp).sendToTarget();
        startNext();
    }

    @Override
    public void onError(Object resp) {
        handler.obtainMessage(2, resp).sendToTarget();
        startNext();
    }

    /**
     * A stopped thumbnail starts no next task, so the chain waits at that index until start or
     * startNext is called again.
     */
    @Override
    public void onStop(MediaModel resp) {
    }
}
