/*
 * Receives a download's progress in bytes and its final outcome: finished, failed or stopped.
 */
package com.briritor.album.download.interfaces;

import com.briritor.album.entity.MediaModel;

public interface DownloadListener {

    void onProgress(Object resp, long transfered, long total);

    void onFinish(Object resp);

    void onError(Object resp);

    void onStop(MediaModel resp);
}
