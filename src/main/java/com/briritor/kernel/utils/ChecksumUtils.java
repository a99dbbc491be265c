package com.briritor.kernel.utils;

import java.io.File;

/**
 * The checksum sent with a firmware file: its MD5 (see Md5Utils).
 */
public class ChecksumUtils {

    public static String getFileChecksum(File file) {
        return Md5Utils.getFileMd5(file);
    }
}
