/*
 * Writes, reads and deletes rows of the x9 table, one DataStaticInfo per row. Callers add records,
 * read one type back with queryX9FlyTime or queryX9UseTime, and pass the list to deleteList once
 * the records are handled. Deletion matches ids only, so it needs objects that came from query or
 * addRecord. Each call opens the database through StoreDatabase.getInstance, and the public
 * methods synchronize on the one shared instance.
 */
package com.briritor.kernel.store.sqlite.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briritor.kernel.store.sqlite.StoreDatabase;
import com.briritor.kernel.store.sqlite.entity.DataStaticInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the x9 fly-time (type 1) and use-time (type 0) records until they are uploaded.
 */
public class DataStasicInfoHelper {
    private static final DataStasicInfoHelper instance = new DataStasicInfoHelper();

    public static DataStasicInfoHelper getInstance() {
        return instance;
    }

    public synchronized void addRecord(DataStaticInfo info) {
        ContentValues values = new ContentValues();
        values.put("deviceType", info.getDeviceType());
        values.put("type", info.getType());
        values.put("flyTime", info.getFlyTime());
        values.put("useTime", info.getUseTime());
        values.put("currentTime", info.getCurrentTime());
        values.put("mcuVersion", info.getMcuVersion());
        values.put("sysVersion", info.getSysVersion());
        values.put("userId", info.getUserId());
        // Writes the new row id back into info, so the same object can later be passed to
        // deleteList.
        info.setId(db().insert(StoreDatabase.TABLE_X9, null, values));
    }

    public List<DataStaticInfo> queryX9FlyTime() {
        return query(1);
    }

    public List<DataStaticInfo> queryX9UseTime() {
        return query(0);
    }

    private synchronized List<DataStaticInfo> query(int type) {
        List<DataStaticInfo> list = new ArrayList<>();
        // type is bound as a string, which SQLite converts for the INTEGER column, and the type
        // column itself is not selected.
        Cursor cursor = db().rawQuery("SELECT id, deviceType, flyTime, useTime, currentTime, mcuVersion, sysVersion, userId FROM "
                + StoreDatabase.TABLE_X9 + " WHERE type = ?", new String[]{String.valueOf(type)});
        try {
            while (cursor.moveToNext()) {
                DataStaticInfo info = new DataStaticInfo();
                info.setId(cursor.getLong(0));
                info.setDeviceType((byte) cursor.getInt(1));
                info.setType((byte) type);
                info.setFlyTime(cursor.getString(2));
                info.setUseTime(cursor.getString(3));
                info.setCurrentTime(cursor.getString(4));
                info.setMcuVersion(cursor.getString(5));
                info.setSysVersion(cursor.getString(6));
                info.setUserId(cursor.getString(7));
                list.add(info);
            }
        } finally {
            // Closed in finally, so an exception while reading rows still frees the cursor.
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteList(List<DataStaticInfo> list) {
        for (DataStaticInfo info : list) {
            // Issues one delete per item; an empty list does nothing, and an id that no longer
            // exists deletes nothing.
            db().delete(StoreDatabase.TABLE_X9, "id = ?", new String[]{String.valueOf(info.getId())});
        }
    }

    private SQLiteDatabase db() {
        return StoreDatabase.getInstance().getWritableDatabase();
    }
}
