/*
 * Runs full-size media downloads on a three-thread pool, normally through one shared instance.
 * download and downloadAll submit tasks and keep their models in a downloading list. The tasks
 * call back into this class on worker threads, and those calls become handler messages, so the
 * callback hears of progress, success, failure and stop on the handler's thread. stopAll detaches
 * the callback and flags every tracked model to stop.
 */
package com.briritor.album.download.manager;

import android.os.Handler;
import android.os.Message;

import com.briritor.album.download.interfaces.DownloadListener;
import com.briritor.album.download.task.OriginalDownloadTask;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.listener.CountListener;
import com.briritor.album.listener.DownloadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OriginalDownloadManager<T extends MediaModel> implements DownloadListener {

    /**
     * Created when the class loads, and getInstance returns this object. The public constructor
     * still lets other code make separate managers.
     */
    private static OriginalDownloadManager instance = new OriginalDownloadManager<>();

    private DownloadCallback callback;
    private CountListener countListener;

    private List<MediaModel> mediaList;
    /**
     * Holds the models passed to submitTask. Only stopAll empties it, so finished models stay in
     * it until then.
     */
    private List<MediaModel> downloadingList;
    /**
     * Synchronized because onFinish adds to it from worker threads.
     */
    private List<MediaModel> completedList;


    // Last percent posted for each running task; a task without an entry posts its first percent.
    private final Map<Object, Integer> lastProgressMap = new ConcurrentHashMap<>();

    private ExecutorService executor;

    // Forwards task events to the callback on the main thread
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback == null) {
                return;
            }
            // The codes match the senders below: 0 is progress with the percent in arg1, 1 is
            // success, 2 is failure and 3 is stop.
            switch (msg.what) {
                case 0:
                    callback.onProgress((MediaModel) msg.obj, msg.arg1);
                    break;
                case 1:
                    callback.onSuccess((MediaModel) msg.obj);
                    break;
                case 2:
                    callback.onFailure((MediaModel) msg.obj);
                    break;
                case 3:
                    callback.onStop((MediaModel) msg.obj);
                    break;
            }
        }
    };

    public static OriginalDownloadManager getInstance() {
        return instance;
    }

    public OriginalDownloadManager() {
        mediaList = new ArrayList<MediaModel>();
        downloadingList = new ArrayList<MediaModel>();
        completedList = Collections.synchronizedList(new ArrayList<MediaModel>());
        executor = Executors.newFixedThreadPool(3);
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Copies the caller's list, so later changes to that list don't reach mediaList. A null list
     * throws.
     */
    public void setMediaList(List<MediaModel> list) {
        this.mediaList.clear();
        this.mediaList.addAll(list);
    }

    /**
     * Clears the failure and stop flags first, so a model that failed or was stopped can be
     * started again.
     */
    public void download(MediaModel model) {
        model.setDownloadFail(false);
        model.setDownloading(true);
        model.setStop(false);
        submitTask(model);
    }

    public void downloadAll(List<MediaModel> list) {
        setMediaList(list);
        for (int i = 0; i < mediaList.size(); i++) {
            MediaModel model = mediaList.get(i);
            // Skips models that already have their original file or are downloading now. The task
            // constructor sets the downloading flag at once, so calling this twice queues nothing
            // new for items already submitted.
            if (!model.isDownLoadOriginalFile() && !model.isDownloading()) {
                submitTask(model);
            }
        }
    }

    private void submitTask(MediaModel model) {

        if (!downloadingList.contains(model)) {
            downloadingList.add(model);
        }
        OriginalDownloadTask downloadTask = new OriginalDownloadTask(model, this);
        Future future = executor.submit(downloadTask);
        model.setTaskFutrue(future);
        // Reports the current list sizes; nothing happens without a count listener.
        notifyCount(this.downloadingList.size(), this.completedList.size());
    }

    public void stopAll() {
        // Dropping the callback first means messages still queued from running tasks reach no one,
        // because handleMessage returns early on null.
        callback = null;
        for (MediaModel mediaModel : downloadingList) {
            mediaModel.setDownloadFail(false);
            // Each task sees this flag after its next block and returns. Clearing the list
            // afterwards does not cancel the Futures already submitted.
            mediaModel.setStop(true);
        }
        downloadingList.clear();
    }

    public boolean isDownloading() {
        for (MediaModel mediaModel : downloadingList) {
            if (mediaModel.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onProgress(Object resp, long transfered, long total) {
        // Whole percent, e.g. 5,000 of 20,000 bytes gives 5000 * 100 / 20000 = 25. Only changes
        // are posted, to limit main-thread messages.
        int progress = (int) (transfered * 100 / total);
        // put returns the previous percent, or null for a task's first report.
        Integer last = lastProgressMap.put(resp, progress);
        // The null check comes first, so the unboxing in the comparison never sees null.
        if (last == null || last != progress) {
            handler.obtainMessage(0, progress, progress, resp).sendToTarget();
        }
    }

    @Override
    public void onFinish(Object resp) {
        // Forget this task's last percent so a later run posts its first percent.
        lastProgressMap.remove(resp);
        completedList.add((MediaModel) resp);
        handler.obtainMessage(1, resp).sendToTarget();
    }

    @Override
    public void onError(Object resp) {
        lastProgressMap.remove(resp);
        handler.obtainMessage(2, resp).sendToTarget();
    }

    @Override
    public void onStop(MediaModel resp) {
        lastProgressMap.remove(resp);
        handler.obtainMessage(3, resp).sendToTarget();
    }

    public void notifyCount(int downLoadCount, int completeCount) {
        if (countListener != null) {
            countListener.onCount(downLoadCount, completeCount);
        }
    }


}
