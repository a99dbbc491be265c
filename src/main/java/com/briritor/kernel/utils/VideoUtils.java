/*
 * Reads a local video's duration from its metadata with MediaMetadataRetriever; the context
 * argument is not used.
 */
package com.briritor.kernel.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Facts about local video files.
 */
public class VideoUtils {

    /** Duration in milliseconds, 0 when unknown. */
    public static int getDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            // A path the retriever cannot open and a duration text that is not a whole number both
            // end here as 0.
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
