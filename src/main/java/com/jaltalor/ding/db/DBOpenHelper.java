/*
 * Single shared SQLiteOpenHelper for the app's local database file. Creation and every version
 * upgrade run the same path: drop all known tables, including extra names, then create each
 * current table with a string primary key and columns that are mostly varchar(20). Because
 * onUpgrade reruns onCreate, stored rows are discarded whenever the version number rises.
 * newInstance has to be called first, since the constructor reads the static context that it sets.
 */
package com.jaltalor.ding.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.utils.Logger;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static String TAG = "DBOpenHelper";
	/**
	 * Each newInstance call sets this, and the no-argument constructor reads it, so it has to be
	 * set before the first construction.
	 */
	private static Context context;
	private static DBOpenHelper dBOpenHelper = null;
	/**
	 * The schema version passed to SQLiteOpenHelper. Raising it makes the next open call
	 * onUpgrade, which wipes every table and builds them again.
	 */
	private static int version = 6;

	/**
	 * Passes whatever context newInstance last stored; if newInstance has not run yet, the
	 * superclass receives a null context.
	 */
	public DBOpenHelper() {
		super(context, Constant.DBNAME, null, version);
	}

	/**
	 * Double-checked creation means only the first call builds the helper. Later calls overwrite
	 * the static context but return the same instance, which stays built on the first context. For
	 * example, a call with an activity followed by a call with the application context keeps the
	 * helper made from the activity.
	 */
	public static DBOpenHelper newInstance(Context context) {
		DBOpenHelper.context = context;
		if (dBOpenHelper == null) {
			synchronized (DBOpenHelper.class) {
				if (dBOpenHelper == null) {
					dBOpenHelper = new DBOpenHelper();
				}
			}
		}
		return dBOpenHelper;
	}

	/**
	 * 新建数据库
	 * */
	public void onCreate(SQLiteDatabase db) {
		// The drops run first so that creatTaskDetailTable, whose statement has no if not exists,
		// does not fail when the table already exists during an upgrade.
		deleteTables(db);
		creatGroupNameTable(db, Constant.GROUP_NAME);
		creatGroupMemberTable(db, Constant.GROUP_MEMBER);
		creatTaskTable(db, Constant.TASK);
		creatTaskDetailTable(db, Constant.TASK_ALL_DETAIL);
		creatFriendTable(db, Constant.MYCONTACT);
		creatNewFriendAuthTable(db, Constant.NEW_FRIEND_AUTH);
		creatHisMsgTable(db, Constant.HIS_MSG_INFO);
		creatLocalRemindTable(db, Constant.LOCAL_REMIND);
		creatNoNetworkTable(db, Constant.NO_NETWORK);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("  ", "oldVersion && newVersion===" + oldVersion + "  "
				+ newVersion);
		// oldVersion and newVersion are ignored, so an upgrade from any version ends with the same
		// empty schema.
		onCreate(db);
	}

	/**
	 * Every column besides id is declared varchar(20). SQLite does not enforce that length, so
	 * longer text is still stored in full.
	 */
	public void creatTaskTable(SQLiteDatabase db, String taskTable) {
		String sql = "create table if not exists  "
				+ taskTable
				+ "(id String primary key, createtime varchar(20), updatetime varchar(20), begintime varchar(20), endtime varchar(20), classify varchar(20), complete_type varchar(20), "
				+ "completeness varchar(20), isnotify varchar(20), level varchar(20), visted varchar(20), content varchar(20), status varchar(20), tstatus varchar(20), title varchar(20), "
				+ "timage varchar(20), canCancle varchar(20), canComplete varchar(20), canGiveup varchar(20), canRefuse varchar(20), compeletsize varchar(20), giveupsize varchar(20), "
				+ "refusesize varchar(20), notifyTime varchar(20), tid varchar(20), ttid varchar(20), tuid varchar(20), tuname varchar(20), uid varchar(20), uname varchar(20),"
				+ " mtype varchar(20), isRed varchar(20), " + "send_status varchar(20), " + "send_id varchar(20), "
				+ "s1 varchar(20), " + "s2 varchar(20), " + "s3 varchar(20), " + "isNetwrok varchar(20), "
				+ "isHandle varchar(20), " + "s4  varchar(20)" + ");";
		db.execSQL(sql);
		Logger.d(TAG, "数据库创建成功==================");
	}

	/**
	 * Each row pairs an id with a whole JSON document in a text column. The statement has no if
	 * not exists, so the table has to be dropped first, as deleteTables does.
	 */
	public static void creatTaskDetailTable(SQLiteDatabase db, String table_name) {
		String sql = "create table " + table_name + "(id String primary key, jsonString text);";
		db.execSQL(sql);
	}

	public void creatGroupNameTable(SQLiteDatabase db, String tableName) {

		String sql = "create table if not exists " + tableName
				+ "(id String primary key, groupName varchar(20),ring varchar(20),uid varchar(20),remark varchar(20),usersize varchar(20));";
		db.execSQL(sql);
	}

	public void creatGroupMemberTable(SQLiteDatabase db, String tableName) {
		String sql = "create table if not exists " + tableName
				+ "(id String primary key, name varchar(20), loginName varchar(20), gid varchar(20), uid varchar(20), remark varchar(20), tel varchar(20),image varchar(20));";
		db.execSQL(sql);
	}

	public void creatFriendTable(SQLiteDatabase db, String tableName) {
		String sql = "create table if not exists  " + tableName
				+ "(fid String primary key, createtime varchar(20), id varchar(20), inviterid varchar(20), loginName varchar(20), name varchar(20), "
				+ "remark varchar(20), tel varchar(20), image varchar(20), uid varchar(20));";
		db.execSQL(sql);
		Logger.d(TAG, "创建好友数据表创建成功==================");
	}

	// 通知朋友验证表
	public void creatNewFriendAuthTable(SQLiteDatabase db, String tableName) {
		String sql = "create table if not exists  " + tableName
				+ "(id String primary key, fid varchar(20), image varchar(20), inviterid varchar(20), issq varchar(20), "
				+ "loginName varchar(20), name varchar(20), remark varchar(20), sq_image varchar(20), sq_loginName varchar(20), sq_name varchar(20), "
				+ "sq_tel varchar(20), status varchar(20), tel varchar(20), uid varchar(20), updatetime varchar(20), createtime varchar(20));";
		db.execSQL(sql);
		Logger.d(TAG, "创建通朋友验证表成功==================");
	}

	// 通知信息表 暂时不用
	public void creatMessageTable(SQLiteDatabase db, String tableName) {
		String sql = "create table if not exists  " + tableName
				+ "(id String primary key, title varchar(20), message varchar(20), tid varchar(20), isRead varchar(20));";
		db.execSQL(sql);
		Logger.d(TAG, "创建通知信息表成功==================");
	}

	// 通知用户表 暂时不用
	public void creatUserTable(SQLiteDatabase db, String tableName) {
		String sql = "create table if not exists  " + tableName
				+ "(uid String primary key, image varchar(20), isfriend varchar(20), loginName varchar(20), name varchar(20), tel varchar(20));";
		db.execSQL(sql);
		Logger.d(TAG, "创建所有好友数据表创建成功==================");
	}

	public void creatHisMsgTable(SQLiteDatabase db, String tableName) {
		String sql = "create table if not exists  " + tableName
				+ "(id String primary key, msgtime varchar(20), content varchar(20), uid varchar(20), "
				+ "msgType varchar(20), msg_id varchar(20), ring varchar(20), sendno varchar(20), tid varchar(20),"
				+ " title varchar(20));";
		db.execSQL(sql);
		Logger.d(TAG, "创建消息提醒数据表创建成功==================");
	}

	public void creatLocalRemindTable(SQLiteDatabase db, String tableName) {
		String sql = "create table if not exists  " + tableName
				+ "(id String primary key, content varchar(100), begintime varchar(20), "
				+ "notifyCron varchar(20), ring varchar(20), title varchar(20));";
		db.execSQL(sql);
	}

	public void creatNoNetworkTable(SQLiteDatabase db, String tableName) {
		String sql = "create table if not exists  " + tableName
				+ "(id String primary key, status varchar(20), remark varchar(20));";
		db.execSQL(sql);
	}

	/**
	 * When db is null, it uses the database from DatabaseManager. Because of DROP TABLE IF EXISTS,
	 * dropping a table that does not exist does nothing.
	 */
	public void DeleteTable(SQLiteDatabase db, String tableName) {
		if (db == null) {
			db = DatabaseManager.getInstance().openDatabase();
		}
		db.execSQL(" DROP TABLE IF EXISTS " + tableName);
	}

	/**
	 * Drops the nine tables that onCreate creates, then six more names that onCreate does not
	 * create, so a database that holds those tables loses them on the next create or upgrade.
	 */
	public void deleteTables(SQLiteDatabase db) {
		DeleteTable(db, Constant.GROUP_NAME);
		DeleteTable(db, Constant.GROUP_MEMBER);
		DeleteTable(db, Constant.TASK);
		DeleteTable(db, Constant.MYCONTACT);
		DeleteTable(db, Constant.TASK_ALL_DETAIL);
		DeleteTable(db, Constant.NEW_FRIEND_AUTH);
		DeleteTable(db, Constant.HIS_MSG_INFO);
		DeleteTable(db, Constant.LOCAL_REMIND);
		DeleteTable(db, Constant.NO_NETWORK);

		DeleteTable(db, Constant.TASKLIST_WORKING);
		DeleteTable(db, Constant.TASK_DETAIL);
		DeleteTable(db, Constant.ALLCONTACT);
		DeleteTable(db, Constant.TASKLIST_ALL_HISTORY);
		DeleteTable(db, Constant.MESSAGEINFO);
		DeleteTable(db, Constant.TASKLIST_HIS_DETAIL);
	}

}
