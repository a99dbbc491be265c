/*
 * Saves, reads, updates and deletes download resume points, at most one row per URL.
 * addMediaDownloadInfo inserts or replaces, queryMediaDownloadInfo reads a point back or returns
 * null, and deleteMediaDownloadInfo or deleteByUrl clears it. toValues maps an info to the columns
 * of the same name.
 */
package com.briritor.kernel.store.sqlite.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briritor.kernel.store.sqlite.StoreDatabase;
import com.briritor.kernel.store.sqlite.entity.MediaDownloadInfo;

/**
 * Keeps one resume point per download URL.
 */
public class MediaDownloadInfoHelper {
    private static final MediaDownloadInfoHelper instance = new MediaDownloadInfoHelper();

    public static MediaDownloadInfoHelper getIntance() {
        return instance;
    }

    public synchronized void addMediaDownloadInfo(MediaDownloadInfo info) {
        // CONFLICT_REPLACE makes a second save for the same url overwrite the earlier row instead
        // of failing on the primary key.
        db().insertWithOnConflict(StoreDatabase.TABLE_DOWNLOAD, null, toValues(info), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized MediaDownloadInfo queryMediaDownloadInfo(String url) {
        Cursor cursor = db().rawQuery("SELECT startPos, endPos, compeleteZize FROM " + StoreDatabase.TABLE_DOWNLOAD
                + " WHERE url = ?", new String[]{url});
        try {
            // No row for url gives null, and the finally block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            MediaDownloadInfo info = new MediaDownloadInfo();
            // The url comes from the argument, since the query does not select it.
            info.setUrl(url);
            info.setStartPos(cursor.getLong(0));
            info.setEndPos(cursor.getLong(1));
            info.setCompeleteZize(cursor.getLong(2));
            return info;
        } finally {
            cursor.close();
        }
    }

    public synchronized void updateMediaDownloadInfo(String url, MediaDownloadInfo info) {
        // Rewrites every column, url included, from info on the row whose url equals the argument;
        // nothing is written when no row matches.
        db().update(StoreDatabase.TABLE_DOWNLOAD, toValues(info), "url = ?", new String[]{url});
    }

    public synchronized void deleteMediaDownloadInfo(String url) {
        db().delete(StoreDatabase.TABLE_DOWNLOAD, "url = ?", new String[]{url});
    }

    public void deleteByUrl(String url) {
        deleteMediaDownloadInfo(url);
    }

    private ContentValues toValues(MediaDownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("startPos", info.getStartPos());
        values.put("endPos", info.getEndPos());
        values.put("compeleteZize", info.getCompeleteZize());
        return values;
    }

    private SQLiteDatabase db() {
        return StoreDatabase.getInstance().getWritableDatabase();
    }
}
