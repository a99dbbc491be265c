/*
 * Reads the file in 8 KB chunks into an MD5 digest and hex-encodes the 16-byte result with
 * ByteUtils, giving 32 characters.
 */
package com.briritor.kernel.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file as lower-case hex; null when the file can't be read.
 */
public class Md5Utils {

    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // The loop stops when read returns -1 at end of file.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return ByteUtils.toHexString(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing file, a read error or an absent MD5 provider all give null.
            return null;
        }
    }
}
