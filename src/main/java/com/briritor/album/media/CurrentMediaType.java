package com.briritor.album.media;

public class CurrentMediaType {


    /**
     * Process-wide mutable default. isPhoto stays false until PHOTO is assigned.
     */
    public static MediaType2 current = MediaType2.VIDEO;

    public enum MediaType2 {
        PHOTO,
        VIDEO
    }

    public static boolean isPhoto(){
        return current== MediaType2.PHOTO;
    }
}
