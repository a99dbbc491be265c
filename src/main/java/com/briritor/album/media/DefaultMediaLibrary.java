/*
 * Keeps the camera's media in memory as live lists and a day map that callers fill and read
 * directly, along with the video and photo counters and a loaded flag. clear empties everything,
 * resets the counters and the flag, and then notifies through refresh.
 */
package com.briritor.album.media;

import com.briritor.album.callback.StateChangeListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.library.DeviceMediaLibrary;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory camera library, filled by the camera tab as the camera's file list arrives. Its
 * listeners hear onStateChanged(true, loaded) on clear and refresh.
 */
public class DefaultMediaLibrary<T extends MediaModel> implements DeviceMediaLibrary<T> {
    private final CopyOnWriteArrayList<T> photos = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<T> videos = new CopyOnWriteArrayList<>();
    private final LinkedHashMap<String, CopyOnWriteArrayList<T>> albums = new LinkedHashMap<>();
    /**
     * A copy-on-write list, so a listener added during a notification does not break the loop.
     */
    private final List<StateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private long time, size;
    private boolean loaded;

    @Override
    public void addListener(StateChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void clear() {
        photos.clear();
        videos.clear();
        albums.clear();
        time = size = 0;
        loaded = false;
        // This runs after the reset, so listeners see the emptied lists with loaded false.
        refresh();
    }

    @Override
    public void refresh() {
        for (StateChangeListener l : listeners) {
            l.onStateChanged(true, loaded);
        }
    }

    @Override
    public CopyOnWriteArrayList<T> getPhotos() {
        // Returns the live list, not a copy, so callers add and remove through it.
        return photos;
    }

    @Override
    public CopyOnWriteArrayList<T> getVideos() {
        return videos;
    }

    @Override
    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getAlbums() {
        return albums;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
