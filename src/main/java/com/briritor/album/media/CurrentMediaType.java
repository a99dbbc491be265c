/*
 * Keeps one app-wide media type, video by default, in a mutable static field.
 */
package com.briritor.album.media;

public class CurrentMediaType {


    public static MediaType current = MediaType.VIDEO;

    public enum MediaType {
        PHOTO,
        VIDEO
    }

    public static boolean isPhoto(){
        return current== MediaType.PHOTO;
    }
}
