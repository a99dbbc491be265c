/*
 * Names media files after the current time, lists a folder's files by suffix, deletes files or
 * whole folder trees, and joins two mp4 recordings. Merging parses both segments and groups their
 * tracks by handler, so audio joins audio and video joins video. It then appends each group and
 * writes the joined movie to a temporary file next to the target. Last it deletes the segments and
 * renames the temporary file into place.
 */
package com.briritor.kernel.utils;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Media file names, listing and deleting, and joining recorded video segments (mp4parser).
 */
public class FileNameUtils {

    /** A name from the current time, e.g. "20240131153012345.mp4". */
    public static String createFileName(String suffix) {
        // Locale.US keeps the digits ASCII; two names made in the same millisecond are equal.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + suffix;
    }

    /** The folder's files ending in suffix, newest first; empty when there are none. */
    public static List<File> listFiles(String dir, String suffix) {
        // This is null when dir is not a readable folder, and the list then stays empty.
        File[] files = new File(dir).listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    list.add(file);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a gives descending modification time.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return list;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        // This is null for a plain file, which ends the recursion. Children go first because a
        // folder must be empty before it can be deleted. Only this final delete decides the
        // result.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Joins two mp4 segments, first then second, track by track into target; the segments are
     * deleted afterwards. target may be the path of either segment.
     */
    public static boolean mergeVideos(String target, String first, String second) {
        try {
            // The temporary file lets target equal a segment path, because both segments stay open
            // while the result is written.
            File temp = new File(target + ".merge");
            try (FileDataSourceImpl firstSource = new FileDataSourceImpl(first);
                 FileDataSourceImpl secondSource = new FileDataSourceImpl(second)) {
                // LinkedHashMap keeps the handlers in the order they first appear, so the output
                // track order follows the first segment.
                Map<String, List<Track>> tracks = new LinkedHashMap<>();
                for (Movie movie : Arrays.asList(MovieCreator.build(firstSource), MovieCreator.build(secondSource))) {
                    for (Track track : movie.getTracks()) {
                        if (!tracks.containsKey(track.getHandler())) {
                            tracks.put(track.getHandler(), new ArrayList<Track>());
                        }
                        tracks.get(track.getHandler()).add(track);
                    }
                }
                Movie result = new Movie();
                for (List<Track> list : tracks.values()) {
                    // Each AppendTrack plays its tracks in list order, the first segment's and
                    // then the second's. A handler found in only one segment gives a single-track
                    // group.
                    result.addTrack(new AppendTrack(list.toArray(new Track[0])));
                }
                Container container = new DefaultMp4Builder().build(result);
                try (FileOutputStream out = new FileOutputStream(temp)) {
                    container.writeContainer(out.getChannel());
                }
            }
            new File(first).delete();
            new File(second).delete();
            // If the rename fails this returns false, and the joined video stays at target plus
            // ".merge".
            return temp.renameTo(new File(target));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Any failure before the deletes returns false and leaves both segments in place.
            return false;
        }
    }
}
