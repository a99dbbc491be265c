package com.briritor.kernel.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread (execute, post), each task on a free worker, or on it (runOnUiThread).
 */
public class UiThread {
    private static final ExecutorService worker = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        worker.execute(task);
    }

    public static void post(Runnable task) {
        execute(task);
    }

    public static void runOnUiThread(Runnable task) {
        mainHandler.post(task);
    }
}
