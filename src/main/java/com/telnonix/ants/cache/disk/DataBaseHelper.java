/*
 * Creates the disk cache's single SQLite table, with a text primary key, a text value and an
 * integer expiry time.
 */
package com.telnonix.ants.cache.disk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据缓存数据库
 * 
 * <pre>
 * 表 telnonix_cache_db：key、value(文本)、time(失效时间)
 * </pre>
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	private static final String TABLE = "telnonix_cache_db";

	public DataBaseHelper(Context context, String name) {
		// The null argument keeps the platform's default cursor factory.
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (key TEXT PRIMARY KEY, value TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every cached row and recreates the table empty instead of migrating
		// it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
