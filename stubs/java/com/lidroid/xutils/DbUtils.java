/*
 * Stand-in for xUtils 2's DbUtils (com.lidroid.xutils), with the calls the app makes. It keeps rows in
 * the SQLite database "xUtils.db": a table per class (its full name with '.' -> '_'), made on the
 * first save, with a column per non-static, non-transient field of a simple type (String, primitives
 * and their boxes) of the class and its superclasses. The key is the field "id" (or "_id"); an int or
 * long key is AUTOINCREMENT, left out on insert. Missing tables read as null and delete nothing.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	/**
	 * Fields of other types, such as Date, byte[], short or char, get no column and are dropped
	 * silently, while xUtils' DbUtils stores them through its column converters.
	 */
	private static final List<Class<?>> SIMPLE_TYPES = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
			long.class, Long.class, boolean.class, Boolean.class, float.class, Float.class,
			double.class, Double.class);

	private static DbUtils instance;
	private final Context context;
	private final SQLiteDatabase db;

	private DbUtils(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
	}

	/** 每个应用一个实例，所有线程共用 */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DbUtils(app);
		}
		return instance;
	}

	public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
		List<T> rows = query(entityType, " LIMIT 1");
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, "");
	}

	/** 插入一行，并把生成的 id 写回对象 */
	public synchronized boolean saveBindingId(Object entity) throws DbException {
		try {
			createTable(entity.getClass());
			long rowId = insert(entity);
			Field id = idField(columns(entity.getClass()));
			if (isAutoId(id)) {
				id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
			}
			return true;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			createTable(entities.get(0).getClass());
			db.beginTransaction();
			try {
				for (Object entity : entities) {
					insert(entity);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		try {
			if (tableExists(entityType)) {
				db.execSQL("DELETE FROM \"" + tableName(entityType) + "\"");
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private <T> List<T> query(Class<T> entityType, String limit) throws DbException {
		try {
			if (!tableExists(entityType)) {
				return null;
			}
			Map<String, Field> columns = columns(entityType);
			List<T> rows = new ArrayList<T>();
			Cursor cursor = db.rawQuery("SELECT * FROM \"" + tableName(entityType) + "\"" + limit, null);
			try {
				while (cursor.moveToNext()) {
					T row = entityType.getDeclaredConstructor().newInstance();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						Field field = columns.get(cursor.getColumnName(i));
						if (field != null && !cursor.isNull(i)) {
							field.set(row, read(cursor, i, field.getType()));
						}
					}
					rows.add(row);
				}
			} finally {
				cursor.close();
			}
			return rows;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private long insert(Object entity) throws IllegalAccessException {
		Map<String, Field> columns = columns(entity.getClass());
		Field id = idField(columns);
		List<String> names = new ArrayList<String>();
		List<String> marks = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (Field field : columns.values()) {
			if (field != id || !isAutoId(id)) {
				names.add("\"" + field.getName() + "\"");
				marks.add("?");
				values.add(field.get(entity));
			}
		}
		SQLiteStatement statement = db.compileStatement("INSERT INTO \"" + tableName(entity.getClass()) + "\" ("
				+ String.join(",", names) + ") VALUES (" + String.join(",", marks) + ")");
		try {
			for (int i = 0; i < values.size(); i++) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
			}
			return statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	private void createTable(Class<?> entityType) {
		Map<String, Field> columns = columns(entityType);
		Field id = idField(columns);
		List<String> definitions = new ArrayList<String>();
		for (Field field : columns.values()) {
			Class<?> type = field.getType();
			String sqlType = type == String.class ? "TEXT" : type == float.class || type == Float.class
					|| type == double.class || type == Double.class ? "REAL" : "INTEGER";
			definitions.add("\"" + field.getName() + "\" " + sqlType
					+ (field != id ? "" : isAutoId(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY"));
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + tableName(entityType) + "\" (" + String.join(", ", definitions) + ")");
	}

	private boolean tableExists(Class<?> entityType) {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName(entityType) });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	private static String tableName(Class<?> entityType) {
		return entityType.getName().replace('.', '_');
	}

	/** 列名 -> 字段，子类在前，同名字段取子类的 */
	private static Map<String, Field> columns(Class<?> entityType) {
		Map<String, Field> columns = new LinkedHashMap<String, Field>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
						&& SIMPLE_TYPES.contains(field.getType()) && !columns.containsKey(field.getName())) {
					field.setAccessible(true);
					columns.put(field.getName(), field);
				}
			}
		}
		return columns;
	}

	private static Field idField(Map<String, Field> columns) {
		return columns.containsKey("id") ? columns.get("id") : columns.get("_id");
	}

	private static boolean isAutoId(Field id) {
		return id != null && Arrays.<Class<?>>asList(int.class, Integer.class, long.class, Long.class).contains(id.getType());
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) == 1;
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getDouble(index);
	}
}
