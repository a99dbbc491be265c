/*
 * Supplies Handlers from one process-wide instance. It offers a shared main-thread handler, new
 * main-thread handlers bound to a callback, and new handlers on a single background looper that is
 * started on first use. Every create* method returns a new main-thread handler, so their callbacks
 * run on the UI thread.
 */
package com.briritor.album.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Hands out the album's handlers: the create* and UI handlers run on the main thread, the work
 * handlers on one shared background thread.
 */
public class AlbumHandlerFactory {
    private static final AlbumHandlerFactory instance = new AlbumHandlerFactory();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * This stays null until the first getWorkHandler call starts the background thread.
     */
    private Looper workLooper;

    public static AlbumHandlerFactory getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return uiHandler;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public Handler getUiHandler(Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback);
    }

    /**
     * It is synchronized so that two racing first calls cannot start two threads. All work
     * handlers share this one looper, so the tasks posted to them run one at a time, in post
     * order.
     */
    public synchronized Handler getWorkHandler(Handler.Callback callback) {
        if (workLooper == null) {
            HandlerThread thread = new HandlerThread("album-work");
            thread.start();
            workLooper = thread.getLooper();
        }
        return new Handler(workLooper, callback);
    }

    public Handler createHandler(Handler.Callback callback) {
        return getUiHandler(callback);
    }

    public Handler createScrollHandler(Handler.Callback callback) {
        return getUiHandler(callback);
    }

    public Handler createRefreshHandler(Handler.Callback callback) {
        return getUiHandler(callback);
    }

    public Handler createDispatchHandler(Handler.Callback callback) {
        return getUiHandler(callback);
    }

    public Handler createUpdateHandler(Handler.Callback callback) {
        return getUiHandler(callback);
    }

    public Handler createAddHandler(Handler.Callback callback) {
        return getUiHandler(callback);
    }

    public Handler createNotifyHandler(Handler.Callback callback) {
        return getUiHandler(callback);
    }
}
