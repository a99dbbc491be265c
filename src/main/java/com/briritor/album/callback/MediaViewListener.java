/*
 * Callbacks a media presenter uses to drive its view; BaseMediaAdapter sends refresh, empty and
 * selection-count updates through it.
 */
package com.briritor.album.callback;

public interface MediaViewListener {
    void onRefresh();

    void onProgress(int size, long totalSize);

    void setLoading(boolean loading);

    void onEmpty();

    void setMenuVisible(boolean visible);

    void onDataChanged();

    void onFinish();

    void onBack();
}
