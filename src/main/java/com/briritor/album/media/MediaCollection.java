/*
 * Scans phone folders into three independent sets, each with its own rows list, day map and flat
 * list. The set is chosen by whichever of deleteAlbum, addMedia or removeMedia started the scan,
 * and files are filtered by a PHOTO/VIDEO bit mask. Files are listed and sorted on the shared work
 * looper, then handed to the main thread, where the chosen set is rebuilt from scratch and its
 * counters updated. clear, reload and refresh each empty one set without notifying anyone.
 */
package com.briritor.album.media;

import android.os.Handler;
import android.os.Looper;

import com.briritor.album.callback.StateChangeListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.handler.AlbumHandlerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's media, read from folders on the album's work thread. A scan fills one set of three
 * views of the same media, newest first: the list with a category row ahead of each day's media,
 * the map from day ("yyyy.MM.dd") to that day's category row and media, and the flat media list.
 * deleteAlbum reads photos and videos (getAllMedia / getLocalAlbumMap / getVideoMedia), addMedia
 * photos (getPhotoList / getAlbumMap / getVideoList) and removeMedia videos (getLocalPhotos /
 * getAlbumGroups / getLocalVideos). time counts videos and size photos. When a scan ends the
 * listeners hear onStateChanged(videosOnly, hasMedia) on the main thread.
 */
public class MediaCollection<T extends MediaModel> {
    /**
     * These are bit flags, so PHOTO | VIDEO is 3 and asks for both. kindOf returns 0 for any other
     * file, and 0 matches no mask.
     */
    private static final int PHOTO = 1, VIDEO = 2;
    private final CopyOnWriteArrayList<T> allMedia = new CopyOnWriteArrayList<>(), videoMedia = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<T> photoList = new CopyOnWriteArrayList<>(), videoList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<T> localPhotos = new CopyOnWriteArrayList<>(), localVideos = new CopyOnWriteArrayList<>();
    private final LinkedHashMap<String, CopyOnWriteArrayList<T>> localAlbumMap = new LinkedHashMap<>(),
            albumMap = new LinkedHashMap<>(), albumGroups = new LinkedHashMap<>();
    private final List<StateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long time, size;
    /**
     * This becomes true only when a scan of both kinds publishes.
     */
    private boolean loaded;
    /**
     * Bumped by release; a scan started before it drops its result.
     */
    private volatile int generation;

    public void deleteAlbum(String path) {
        scan(PHOTO | VIDEO, allMedia, localAlbumMap, videoMedia, path, null);
    }

    public void addMedia(String album, String path) {
        scan(PHOTO, photoList, albumMap, videoList, album, path);
    }

    public void removeMedia(String album, String path) {
        scan(VIDEO, localPhotos, albumGroups, localVideos, album, path);
    }

    public void addListener(StateChangeListener listener) {
        listeners.add(listener);
    }

    private void scan(final int kinds, final CopyOnWriteArrayList<T> rows, final LinkedHashMap<String, CopyOnWriteArrayList<T>> days,
                      final CopyOnWriteArrayList<T> flat, final String... dirs) {
        // The value is captured on the calling thread before the work is posted, and publishing
        // later compares it with generation. Example: a scan starts at 0 and release then raises
        // it to 1, so 0 != 1 and the result is dropped.
        final int started = generation;
        AlbumHandlerFactory.getInstance().getWorkHandler(null).post(new Runnable() {
            @Override
            public void run() {
                final List<T> found = new ArrayList<>();
                for (String dir : dirs) {
                    // A null directory, or one that listFiles cannot read and so returns null for,
                    // is skipped instead of failing the scan.
                    File[] files = dir == null ? null : new File(dir).listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        int kind = kindOf(files[i].getName());
                        // Example with addMedia's mask 1: a.MP4 lowercases to a video, 2 & 1 is 0,
                        // so it is left out; b.jpg gives 1 & 1, so it is kept. Subdirectories
                        // never pass isFile.
                        if (files[i].isFile() && (kind & kinds) != 0) {
                            found.add(toModel(files[i], kind == VIDEO));
                        }
                    }
                }
                // Sorting happens here on the work thread, so publish only has to walk the order
                // it is given.
                Collections.sort(found, MediaDateComparator.newDateComparator());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread, so publish and every listener run there
                        // too.
                        if (started == generation) {
                            publish(kinds, found, rows, days, flat);
                        }
                    }
                });
            }
        });
    }

    private void publish(int kinds, List<T> found, CopyOnWriteArrayList<T> rows,
                         LinkedHashMap<String, CopyOnWriteArrayList<T>> days, CopyOnWriteArrayList<T> flat) {
        // Clearing first makes each publish replace the set rather than add to it.
        rows.clear();
        days.clear();
        flat.clear();
        int videos = 0;
        for (T media : found) {
            // The formatDate set by toModel has no space, so split returns it whole. The split
            // also copes with a date followed by a time after a space.
            String day = media.getFormatDate().split(" ")[0];
            CopyOnWriteArrayList<T> group = days.get(day);
            // A new day gets its category row in the day map, and in the rows list just ahead of
            // its first media. Example: a and b on day A and c on day B give rows [A, a, b, B, c],
            // days {A: [A, a, b], B: [B, c]} and flat [a, b, c].
            if (group == null) {
                // The cast is unchecked, so category rows are plain MediaModel whatever T is.
                T category = (T) new MediaModel();
                category.setCategory(true);
                category.setFormatDate(media.getFormatDate());
                group = new CopyOnWriteArrayList<>();
                group.add(category);
                days.put(day, group);
                rows.add(category);
            }
            group.add(media);
            rows.add(media);
            flat.add(media);
            videos += media.isVideo() ? 1 : 0;
        }
        // Each scan sets only the counters for the kinds it read, and all three sets share these
        // fields. Example: 5 files with 2 videos under mask 3 give time 2 and size 3, while a
        // removeMedia scan changes only time.
        if ((kinds & VIDEO) != 0) time = videos;
        if ((kinds & PHOTO) != 0) size = found.size() - videos;
        if (kinds == (PHOTO | VIDEO)) loaded = true;
        for (StateChangeListener l : listeners) {
            l.onStateChanged(kinds == VIDEO, !found.isEmpty());
        }
    }

    private static int kindOf(String name) {
        String n = name.toLowerCase(Locale.US);
        // Extensions are checked on the lowercased name, so .JPG and .jpg both count as photos.
        if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")) return PHOTO;
        return n.endsWith(".mp4") || n.endsWith(".3gp") ? VIDEO : 0;
    }

    private T toModel(File file, boolean video) {
        T media = (T) new MediaModel();
        media.setName(file.getName());
        media.setFileLocalPath(file.getAbsolutePath());
        // MediaModel equality keys on this URI of the absolute path, so rescans of the same file
        // produce equal entries.
        media.setFileUrl("file://" + file.getAbsolutePath());
        media.setLocalFileDir(file.getParent());
        media.setFileSize(file.length());
        media.setCreateDate(file.lastModified());
        // the day alone, as the map keys it: the adapter finds an item's day by its formatDate
        media.setFormatDate(new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(file.lastModified()));
        media.setVideo(video);
        if (video) {
            // dynamic_mode is tested first, so a name carrying both markers becomes
            // dynamic_delay_record.
            media.setVideoType(file.getName().contains("dynamic_mode") ? MediaModel.recordType.dynamic_delay_record
                    : file.getName().contains("delay_mode") ? MediaModel.recordType.delay_record : MediaModel.recordType.normal_record);
        }
        return media;
    }

    /**
     * Empties the deleteAlbum set.
     */
    public void clear() {
        // This also resets the counters and the loaded flag, which reload and refresh leave alone.
        allMedia.clear();
        localAlbumMap.clear();
        videoMedia.clear();
        time = size = 0;
        loaded = false;
    }

    /**
     * Empties the photo set.
     */
    public void reload() {
        photoList.clear();
        albumMap.clear();
        videoList.clear();
    }

    /**
     * Empties the video set.
     */
    public void refresh() {
        localPhotos.clear();
        albumGroups.clear();
        localVideos.clear();
    }

    /**
     * Drops the results of scans still running.
     */
    public void release() {
        // A scan started after this call captures the new value and publishes normally.
        generation++;
    }

    public CopyOnWriteArrayList<T> getAllMedia() { return allMedia; }
    public CopyOnWriteArrayList<T> getVideoMedia() { return videoMedia; }
    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getLocalAlbumMap() { return localAlbumMap; }
    public CopyOnWriteArrayList<T> getPhotoList() { return photoList; }
    public CopyOnWriteArrayList<T> getVideoList() { return videoList; }
    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getAlbumMap() { return albumMap; }
    public CopyOnWriteArrayList<T> getLocalPhotos() { return localPhotos; }
    public CopyOnWriteArrayList<T> getLocalVideos() { return localVideos; }
    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getAlbumGroups() { return albumGroups; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
}
