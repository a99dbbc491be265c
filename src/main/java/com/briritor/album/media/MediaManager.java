/*
 * Offers one shared entry point to two media stores: an in-memory collection created with the
 * manager, and a device library that must be supplied through setLibrary. Apart from getInstance
 * and setLibrary, each method only passes its call on to those stores and returns whatever they
 * return. Reads of photos, videos and album maps, clears, reloads, refreshes, timing, size and
 * loaded flags are all handled there. Listeners can be registered on the collection alone or on
 * both stores. Calls that reach the library before setLibrary fail with a NullPointerException,
 * because the field is still null.
 */
package com.briritor.album.media;

import com.briritor.album.callback.StateChangeListener;
import com.briritor.album.library.DeviceMediaLibrary;
import com.briritor.album.entity.MediaModel;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 封装媒体服务
 */
public class MediaManager<T extends MediaModel> {
    /**
     * Built in the constructor, so collection calls work as soon as the instance exists.
     */
    private MediaCollection collection;
    /**
     * Null until setLibrary is called; each call replaces it wholesale.
     */
    private DeviceMediaLibrary library;

    /**
     * Raw type, so getInstance returns an unparameterized manager and T is fixed only by the
     * caller's unchecked assignment.
     */
    private static volatile MediaManager instance;

    private MediaManager(){
        collection = new MediaCollection();
    }

    public void setLibrary(DeviceMediaLibrary library) {
        this.library = library;
    }

    public static MediaManager getInstance() {
        if (instance==null){
            // The second null check under the lock keeps two threads from each building a manager.
            synchronized (MediaManager.class){
                if (instance==null)
                    instance=new MediaManager();
            }
        }
        return instance;
    }

    public void deleteAlbum(String albumName){
        collection.deleteAlbum(albumName);
    }

    public void addMedia(String albumName,String path){
        collection.addMedia(albumName,path);
    }

    public void removeMedia(String albumName,String path){
        collection.removeMedia(albumName,path);
    }

    /**
     * Registers the same listener with both stores, so the library must be set first.
     */
    public void addMediaUpdate(StateChangeListener listener){
        collection.addListener(listener);
        library.addListener(listener);
    }
    /**
     * Registers with the collection only, so it can be used before any library is supplied.
     */
    public  void addToCollection( StateChangeListener listener){
        collection.addListener(listener);
    }

    public CopyOnWriteArrayList<T> getAllMedia() {
        return collection.getAllMedia();
    }

    public CopyOnWriteArrayList<T> getVideoMedia() {
        return collection.getVideoMedia();
    }


    public LinkedHashMap<String,CopyOnWriteArrayList<T>> getAlbumMap(){
        return collection.getAlbumMap();
    }

    public CopyOnWriteArrayList<T> getPhotoList() {
        return collection.getPhotoList();
    }

    public CopyOnWriteArrayList<T> getVideoList() {
        return collection.getVideoList();
    }

    public LinkedHashMap<String,CopyOnWriteArrayList<T>> getAlbumGroups(){
        return collection.getAlbumGroups();
    }

    public CopyOnWriteArrayList<T> getLocalPhotos(){
        return collection.getLocalPhotos();
    }

    public CopyOnWriteArrayList<T> getLocalVideos(){
        return collection.getLocalVideos();
    }

    public LinkedHashMap<String,CopyOnWriteArrayList<T>> getLocalAlbumMap(){
        return collection.getLocalAlbumMap();
    }


    public void clearLibrary(){
        library.clear();
    }

    public CopyOnWriteArrayList<T> getLibraryPhotos() {
        return library.getPhotos();
    }

    public CopyOnWriteArrayList<T> getLibraryVideos() {
        return library.getVideos();
    }


    public void clearCollection(){
        collection.clear();
    }

    public void reloadCollection(){
        collection.reload();
    }

    public void refreshCollection(){
        collection.refresh();
    }

    public void refreshLibrary(){
        library.refresh();
    }

    public void releaseCollection(){
        collection.release();
    }

    public LinkedHashMap<String,CopyOnWriteArrayList<T>> getLibraryAlbums() {
        return library.getAlbums();
    }

    /**
     * Time and size are stored separately for the collection and the library, and the manager
     * keeps no copy.
     */
    public void setCollectionTime(long time){
        collection.setTime(time);
    }

    public void setCollectionSize(long size){
        collection.setSize(size);
    }

    public long getCollectionTime(){
        return collection.getTime();
    }

    public long getCollectionSize(){
        return collection.getSize();
    }

    public void setLibraryTime(long time){
        library.setTime(time);
    }

    public void setLibrarySize(long size){
        library.setSize(size);
    }

    public long getLibraryTime(){
        return library.getTime();
    }

    public long getLibrarySize(){
        return library.getSize();
    }

    public boolean isLibraryLoaded(){
        return library.isLoaded();
    }

    public boolean isCollectionLoaded(){
        return collection.isLoaded();
    }

    /**
     * The caller sets the loaded flags here, and they are read back through isCollectionLoaded and
     * isLibraryLoaded.
     */
    public void setCollectionLoaded(boolean load){
        collection.setLoaded(load);
    }

    public void setLibraryLoaded(boolean load){
        library.setLoaded(load);
    }
}
