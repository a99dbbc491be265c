/*
 * Keeps one app-wide media source, camera by default, in a mutable static field.
 */
package com.briritor.album.media;

public class CurrentMediaSource {

    public static MediaSource current = MediaSource.CAMERA;

    public enum MediaSource {
        CAMERA,
        LOCAL_MEDIA_LIB
    }

    public static boolean isCamera(){
        return current== MediaSource.CAMERA;
    }
}
