package com.briritor.kernel.utils;

import android.content.Context;

import com.briritor.kernel.base.AppContextHolder;

import java.io.File;

/**
 * Where the app keeps its files, under the app's external files folder (internal when there is
 * none): firmware/ for downloaded firmware, X9/ for the drone album, GH2/ for the gimbal's media with
 * Photo/ (photos and video thumbnails) and Video/ in it.
 */
public class PathUtils {

    private static File root(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private static String folder(Context context, String name) {
        File dir = new File(root(context), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Type 1 the gh2 media folder, 2 its photos, 3 its videos. */
    public static String getDirectory(Context context, int type) {
        switch (type) {
            case 2:
                return folder(context, "GH2/Photo");
            case 3:
                return folder(context, "GH2/Video");
            default:
                return folder(context, "GH2");
        }
    }

    public static String getPath(Context context, int type) {
        return getDirectory(context, type);
    }

    public static String getPathByType(Context context, int type) {
        return getDirectory(context, type);
    }

    public static String getDefaultPath() {
        return getDirectory(AppContextHolder.getContext(), 1);
    }

    public static String getLocalMediaPath() {
        return folder(AppContextHolder.getContext(), "X9");
    }

    public static String getFirmwarePath(String sysName) {
        return new File(folder(AppContextHolder.getContext(), "firmware"), sysName).getAbsolutePath();
    }

    public static String getFilePath(String sysName) {
        return getFirmwarePath(sysName);
    }

    /** The file's MD5, lower-case hex, as the server lists it. */
    public static String getFileHash(File file) {
        return Md5Utils.getFileMd5(file);
    }
}
