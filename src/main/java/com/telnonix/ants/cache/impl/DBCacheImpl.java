/*
 * Persists CacheEntity values in a SQLite table keyed by string, opening a database through
 * DataBaseHelper for each call and closing it before returning. get reads the value and time
 * columns of the first matching row, and put replaces any row for the key by deleting and then
 * inserting.
 */
package com.telnonix.ants.cache.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnonix.BurroDebug;
import com.telnonix.ants.cache.Cache;
import com.telnonix.ants.cache.CacheEntity;
import com.telnonix.ants.cache.disk.DataBaseHelper;

import java.util.Set;

/**
 * Stores CacheEntity rows in table "telnonix_cache_db" with columns key, value (text) and time
 * (invalid time). Only get, put and remove touch the table.
 */
public class DBCacheImpl implements Cache<String, Object> {

    private DataBaseHelper dataBaseHelper;

    public DBCacheImpl(Context context) {
        this(new DataBaseHelper(context, "telnonix_cache_db"));
    }

    public DBCacheImpl(DataBaseHelper weInDataBaseHelper) {
        this.dataBaseHelper = weInDataBaseHelper;
        if (BurroDebug.cacheEable()) {
            BurroDebug.cachef(
                    "[Init]:DBCacheImpl数据库缓存%s",
                    "telnonix_cache_db"
                    );
        }
    }

    /**
     * Returns null when no row matches; the cursor and database are closed in finally even if
     * reading a column throws.
     */
    @Override
    public synchronized Object get(String key) {
        CacheEntity entity = null;
        SQLiteDatabase mDb = dataBaseHelper.getReadableDatabase();
        Cursor cursor = mDb.query("telnonix_cache_db", new String[]{
                "value",
                "time",
                },
                "key=?",
                new String[]{key},
                null,
                null,
                null);
        try {
            if (null != cursor && cursor.moveToFirst()) {
                entity = new CacheEntity();
                entity.setData(cursor.getString(0));
                entity.setInvalidTime(cursor.getLong(1));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            mDb.close();
        }
        return entity;
    }

    @Override
    public synchronized boolean put(String key, Object data) {
        // A null value stores nothing and reports failure.
        if (null == data) {
            return false;
        }
        // Values must be a CacheEntity whose data is a String; anything else fails its cast with
        // ClassCastException.
        CacheEntity entity = (CacheEntity) data;
        SQLiteDatabase mDb = dataBaseHelper.getWritableDatabase();
        // Deleting any existing row first means a put replaces the previous entry for the key
        // instead of adding a second row.
        mDb.delete("telnonix_cache_db", "key=?", new String[]{key}); // 首先删除

        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key); // 设置一个值
        contentValues.put("value", (String) entity.getData());
        contentValues.put("time", entity.getInvalidTime());
        // insert returns -1 on failure; the database is closed on both paths.
        if (mDb.insert("telnonix_cache_db", null, contentValues) == -1) {
            mDb.close();
            return false;
        }
        mDb.close();

        return true;
    }

    @Override
    public synchronized CacheEntity remove(String key) {
        SQLiteDatabase mDb = dataBaseHelper.getWritableDatabase();
        try {
            mDb.delete("telnonix_cache_db", "key=?", new String[]{key});
        } finally {
            mDb.close();
        }
        // Always returns null, even when a row was deleted.
        return null;
    }

    @Override
    public Set<String> keys() {
        return null;
    }

    @Override
    public synchronized void clear() {

    }

    @Override
    public synchronized long cacheSize() {
        return 0;
    }

}
