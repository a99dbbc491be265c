package com.briritor.album.library;

import com.briritor.album.callback.StateChangeListener;
import com.briritor.album.entity.MediaModel;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera's media as the album shows it: the list with day rows, the media by day and the
 * flat list, with the counters the lists keep (time: videos, size: photos).
 */
public interface DeviceMediaLibrary<T extends MediaModel> {
    void addListener(StateChangeListener listener);

    void clear();

    void refresh();

    CopyOnWriteArrayList<T> getPhotos();

    CopyOnWriteArrayList<T> getVideos();

    LinkedHashMap<String, CopyOnWriteArrayList<T>> getAlbums();

    long getTime();

    void setTime(long time);

    long getSize();

    void setSize(long size);

    boolean isLoaded();

    void setLoaded(boolean loaded);
}
