package com.briritor.album.listener;

import com.briritor.album.entity.MediaModel;

/**
 * Download events of one media, delivered on the main thread; progress is in percent.
 */
public interface DownloadCallback {
    void onProgress(MediaModel media, int progress);

    void onSuccess(MediaModel media);

    void onFailure(MediaModel media);

    void onStop(MediaModel media);
}
