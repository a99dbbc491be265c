/*
 * Process-wide logger that writes each line to logcat and also appends it, with a timestamp, to
 * host_log.txt in the app's files directory.
 */
package com.briritor.host;

import android.util.Log;

import com.briritor.kernel.base.AppContextHolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The host's shared log: each line goes to logcat and, time-stamped, to host_log.txt in the
 * app's files folder.
 */
public class HostLogBack {
    private static final String TAG = "HostLogBack";
    private static final HostLogBack instance = new HostLogBack();

    public static HostLogBack getInstance() {
        return instance;
    }

    /**
     * synchronized on the single instance, so lines written from different threads are not
     * interleaved in the file.
     */
    public synchronized void writeLog(String text) {
        Log.i(TAG, text);
        // Needs AppContextHolder.init to have run; before that the context is null.
        File file = new File(AppContextHolder.getContext().getFilesDir(), "host_log.txt");
        // Opened in append mode and closed after each line, so earlier lines are kept.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n");
        } catch (IOException e) {
            // A write failure is only logged; the caller is not told.
            Log.e(TAG, "writeLog", e);
        }
    }
}
