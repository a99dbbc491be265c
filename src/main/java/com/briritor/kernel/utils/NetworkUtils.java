/*
 * Answers connectivity questions from the active network info. Every check goes through
 * getActiveInfo, so a missing manager or no active network counts as offline. The no-argument form
 * uses the context from AppContextHolder, and checkNetwork adds a toast when offline.
 */
package com.briritor.kernel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.briritor.app.R;
import com.briritor.kernel.base.AppContextHolder;

/**
 * Network state queries.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(AppContextHolder.getContext());
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Only a connected cellular network counts; Wi-Fi or no network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Tells the user when there is no network; returns whether there is one. */
    public static boolean checkNetwork(Context context) {
        boolean available = isNetworkAvailable(context);
        if (!available) {
            // Toast.makeText needs a Looper on the calling thread, so call this from the main
            // thread.
            Toast.makeText(context, R.string.kernel_no_network, Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
