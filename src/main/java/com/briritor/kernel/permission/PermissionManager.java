/*
 * Checks runtime permissions against the application context from AppContextHolder and asks for
 * missing ones through ActivityCompat. checkRequiredPermission takes the screen to ask from, while
 * the request helpers use the top activity from BaseActivityManager. Every request uses the same
 * request code.
 */
package com.briritor.kernel.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.briritor.kernel.base.AppContextHolder;
import com.briritor.kernel.base.BaseActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks against the app, and requests from the given screen or, without
 * one, from the screen in front.
 */
public class PermissionManager {
    public static final String[] PERMISSIONS_EXTERNAL_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS_COARSE_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] PERMISSIONS_FINE_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] PERMISSIONS_RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    /**
     * Shared by every request made here, so results arrive under one code whatever was asked for.
     */
    private static final int REQUEST_CODE = 0x50;

    public static boolean lacksPermissions(String[] permissions) {
        Context context = AppContextHolder.getContext();
        // Returns true as soon as one permission is not granted; an empty array gives false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasLocaltionPermissions() {
        // Only fine location is checked.
        return !lacksPermissions(PERMISSIONS_FINE_LOCATION);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either GPS or network location is on; false when no LocationManager is
        // returned.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Asks for the location and storage permissions that are still missing. */
    public static void checkRequiredPermission(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String[] group : new String[][]{PERMISSIONS_FINE_LOCATION, PERMISSIONS_COARSE_LOCATION, PERMISSIONS_EXTERNAL_STORAGE}) {
            // A group that lacks any of its permissions is asked for whole, for example both
            // storage permissions when only one is missing.
            if (lacksPermissions(group)) {
                for (String permission : group) {
                    missing.add(permission);
                }
            }
        }
        // One request covers all the missing groups, and none is made when nothing is missing.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public static void requestFind_LocationPermissions() {
        request(PERMISSIONS_FINE_LOCATION);
    }

    public static void requestCoarseLocationPermissions() {
        request(PERMISSIONS_COARSE_LOCATION);
    }

    public static void requestStoragePermissions() {
        request(PERMISSIONS_EXTERNAL_STORAGE);
    }

    private static void request(String[] permissions) {
        Activity activity = BaseActivityManager.getInstance().getTopActivity();
        // Without a top activity, or with all permissions already granted, nothing is requested
        // and nothing is reported.
        if (activity != null && lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }
}
