/*
 * Deletes a file or folder tree by path; a null path returns false.
 */
package com.briritor.kernel.utils;

import java.io.File;

/**
 * File operations by path.
 */
public class FileUtils {

    public static boolean deleteFile(String path) {
        return path != null && FileNameUtils.deleteFile(new File(path));
    }
}
