/*
 * Opens one SQLite database, version 1, that holds three tables: x9 records, gh2 records, and
 * download resume points keyed by URL. The helper classes read and write these tables. getInstance
 * rebuilds the open helper whenever AppContextHolder returns a different context, and the helpers
 * fetch it on every call.
 */
package com.briritor.kernel.store.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briritor.kernel.base.AppContextHolder;

/**
 * The app's local records: x9 fly/use time, gh2 use time and download resume points. Columns are
 * named after the entities' getters.
 */
public class StoreDatabase extends SQLiteOpenHelper {
    public static final String TABLE_X9 = "DataStaticInfo";
    public static final String TABLE_GH2 = "GH2DataStaticInfo";
    public static final String TABLE_DOWNLOAD = "MediaDownloadInfo";
    private static StoreDatabase instance;
    private final Context context;

    private StoreDatabase(Context context) {
        super(context, "kernel_store.db", null, 1);
        this.context = context;
    }

    /** The database of the current application context. */
    public static synchronized StoreDatabase getInstance() {
        // The context is compared by reference, and a new one yields a new helper over the same
        // database file name.
        if (instance == null || instance.context != AppContextHolder.getContext()) {
            instance = new StoreDatabase(AppContextHolder.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is AUTOINCREMENT, so the helpers can delete handled rows by the ids that insert
        // returned.
        db.execSQL("CREATE TABLE " + TABLE_X9 + " (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceType INTEGER, type INTEGER,"
                + " flyTime TEXT, useTime TEXT, currentTime TEXT, mcuVersion TEXT, sysVersion TEXT, userId TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_GH2 + " (id INTEGER PRIMARY KEY AUTOINCREMENT, productModel TEXT, useTime INTEGER,"
                + " gimbalVersion INTEGER, handleVersion INTEGER, createTime TEXT)");
        // url is the primary key, so each URL holds at most one row, and a replacing insert
        // overwrites it.
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (url TEXT PRIMARY KEY, startPos INTEGER, endPos INTEGER, compeleteZize INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
