/*
 * Writes, reads and deletes rows of the gh2 table, one GH2DataStaticInfo per row. queryGH2UseTime
 * returns every row, and deleteList then removes the handled ones by id. Each public method
 * synchronizes on the single shared instance and opens the database anew through
 * StoreDatabase.getInstance.
 */
package com.briritor.kernel.store.sqlite.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briritor.kernel.store.sqlite.StoreDatabase;
import com.briritor.kernel.store.sqlite.entity.GH2DataStaticInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the gh2 use-time records until they are uploaded.
 */
public class GH2DataStasicInfoHelper {
    private static final GH2DataStasicInfoHelper instance = new GH2DataStasicInfoHelper();

    public static GH2DataStasicInfoHelper getInstance() {
        return instance;
    }

    public synchronized void addRecord(GH2DataStaticInfo info) {
        ContentValues values = new ContentValues();
        values.put("productModel", info.getProductModel());
        values.put("useTime", info.getUseTime());
        values.put("gimbalVersion", info.getGimbalVersion());
        values.put("handleVersion", info.getHandleVersion());
        values.put("createTime", info.getCreateTime());
        // Stores the new row id in info, -1 if the insert failed, so deleteList can match it
        // later.
        info.setId(db().insert(StoreDatabase.TABLE_GH2, null, values));
    }

    public synchronized List<GH2DataStaticInfo> queryGH2UseTime() {
        List<GH2DataStaticInfo> list = new ArrayList<>();
        // Has no WHERE clause, so the whole table comes back, in no order the query guarantees.
        Cursor cursor = db().rawQuery("SELECT id, productModel, useTime, gimbalVersion, handleVersion, createTime FROM "
                + StoreDatabase.TABLE_GH2, null);
        try {
            while (cursor.moveToNext()) {
                GH2DataStaticInfo info = new GH2DataStaticInfo();
                info.setId(cursor.getLong(0));
                info.setProductModel(cursor.getString(1));
                info.setUseTime(cursor.getLong(2));
                info.setGimbalVersion(cursor.getInt(3));
                info.setHandleVersion(cursor.getInt(4));
                info.setCreateTime(cursor.getString(5));
                list.add(info);
            }
        } finally {
            // Closed in finally, so the cursor is freed even if a read throws.
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteList(List<GH2DataStaticInfo> list) {
        for (GH2DataStaticInfo info : list) {
            // Deletes by id only; rows added after the query are untouched, and an empty list does
            // nothing.
            db().delete(StoreDatabase.TABLE_GH2, "id = ?", new String[]{String.valueOf(info.getId())});
        }
    }

    private SQLiteDatabase db() {
        return StoreDatabase.getInstance().getWritableDatabase();
    }
}
