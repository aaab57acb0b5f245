/*
 * The instance is created once by initializeInstance, and getInstance throws until then. Every
 * openDatabase must be paired with one closeDatabase, or the connection stays open. All methods
 * are synchronized, so counting and opening don't interleave across threads.
 */
package com.jaltalor.ding.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 全应用共用一个 ding.db 连接：每次 openDatabase 计数加一，closeDatabase 减到 0 时才真正关闭。
 * initializeInstance 可以调用多次，只有第一次生效。
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private final SQLiteOpenHelper helper;
	/**
	 * The number of openDatabase calls not yet matched by closeDatabase.
	 */
	private int openCounter;

	private DatabaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager(helper);
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("DatabaseManager 未初始化，先调用 initializeInstance");
		}
		return instance;
	}

	/**
	 * 可写的连接；已关闭时由 helper 重新打开。
	 */
	public synchronized SQLiteDatabase openDatabase() {
		openCounter++;
		return helper.getWritableDatabase();
	}

	public synchronized void closeDatabase() {
		openCounter--;
		// Example: two opens and one close leave the count at 1 and the database open; the second
		// close brings it to 0 and closes it.
		if (openCounter == 0) {
			helper.close();
		}
	}
}
