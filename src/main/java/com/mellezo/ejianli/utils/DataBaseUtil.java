/*
 * Persists plain objects into one SQLite database per app, named after the package. Each class
 * gets a table named by its simple name, with a text column for each declared field, and
 * reflection moves values in and out. save creates the table on first use, adds columns for new
 * fields later, then updates or inserts the row matched by the field that getFindKey picks through
 * the DataBaseFindKey annotation. getCache, getCacheList and deleteCache open the same file, match
 * rows on that key or a caller-given column, and turn stored strings back into field values. Each
 * public call opens and closes its own database handle.
 */
package com.mellezo.ejianli.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DataBaseUtil {

	/**
	 * 需求：判断表是否存在，如果不存在则创建这张表，如果存在则要判断 表中的字段是否存在，
	 * 如果有需要新增的就要新增，如果存在就更新表中的内容，无需新增表或者其他任何操作
	 */
	public static void save(Context context, Object obj) {
		// 获得包名使用包来作为一个缓存数据库的一个名字
		String packge_name = context.getPackageName();
		Log.e("tag", packge_name);
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			// The file is "<package>.db" in app-private storage, so every caller in the app shares
			// it; CREATE_IF_NECESSARY creates it on the first call.
			db = context.openOrCreateDatabase(packge_name + ".db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// The table name is the class's simple name, so two classes with the same simple name
			// in different packages share one table.
			String table = obj.getClass().getSimpleName();
			UtilLog.e("tag", "table--sql" + isTableExsit(db, table));
			if (isTableExsit(db, table)) {
				// 存在
				Field[] fieldArr = obj.getClass().getDeclaredFields();
				// 可以遍历到类里面的所有属性如果属性没有在数据中添加就执行增加列操作
				if (fieldArr != null) {
					// Any declared field without a column gets a text column, so a class that
					// gains fields still works against an older table; columns are never removed.
					for (int i = 0; i < fieldArr.length; i++) {
						Field field = fieldArr[i];
						boolean f = checkColumnExist(db, table, field.getName());
						if (!f) {
							String sql = "alter   table   " + table + "   add   " + field.getName() + " text";

							Log.e("tag", "新加列的语句" + sql);
							db.execSQL(sql);
						}
					}
					// 执行更新操作 ：更新需要指定更新表中的字段
					String faildName = getFindKey(obj.getClass());
					Field f = obj.getClass().getDeclaredField(faildName);
					f.setAccessible(true);
					// The key is compared as its toString text; a null key throws here and is
					// handled by the outer catch.
					String v = f.get(obj).toString();
					c = db.rawQuery("select *from " + table + " where(" + faildName + "=?)", new String[]{v});
					// The match count chooses between update and insert; with two matching rows,
					// both are updated.
					int count = c.getCount();

					Log.e("tag", "之前已经存在的数量" + count);

					// fillContentValues covers every declared field, including the columns just
					// added above.
					ContentValues _cv = fillContentValues(obj);
					if (count > 0) {
						db.update(table, //
								_cv, //
								faildName + "=?",// where
								new String[]{//
								v});
					} else {
						db.insert(table, null, _cv);
					}

					if (c != null) {
						c.close();
						c = null;
					}
					if (db != null) {
						db.close();
					}
				}
			} else {
				// 不存在
				// 取出这个对象所有的属性
				String sql = "create table " + table + " (id integer primary key autoincrement, ";
				Field[] fieldArr = obj.getClass().getDeclaredFields();
				ContentValues cv = new ContentValues();
				if (fieldArr != null) {
					UtilLog.e("tag", "fieldArr.length--" + fieldArr.length);
					for (int i = 0; i < fieldArr.length; i++) {
						Field field = fieldArr[i];
						// The last field gets no trailing comma so ")" can close the statement
						// after the loop; a field named "$change" is skipped only when it is not
						// the last one.
						if (i == fieldArr.length - 1) {
							sql += field.getName() + " text";
						} else {
							if("$change".equals(field.getName())){
								continue;
							}
							sql += field.getName() + " text,";
						}
						UtilLog.e("tag", "sql-" + field.getName());
						UtilLog.e("tag", "sql-" + sql);

						// A null field gets its column but no value. If a field cannot be read,
						// the trailing comma is dropped and the loop stops.
						try {
							field.setAccessible(true);
							Object o = field.get(obj);
							if (o != null)
								cv.put(field.getName(), o.toString());
						} catch (Exception e) {
							e.printStackTrace();
							if (sql.endsWith(",")) {
								sql = sql.substring(0, sql.length() - 1);
							}
							break;
						}
					}
				}
				sql += ")";
				Log.e("tag", "创建table的sql" + sql);
				db.execSQL(sql);
				// The first row is inserted at once from values read while the columns were built;
				// null fields are absent from cv, so their columns stay NULL.
				db.insert(table, null, cv);
				db.close();
			}

		} catch (Exception e) {
			// Any failure in save is only logged; the cursor and database are closed here and the
			// caller gets no signal.
			e.printStackTrace();
			UtilLog.e("tag", e.toString());
			// 关闭数据库
			if (c != null) {
				c.close();
			}
			if (db != null)
				db.close();
		}

	}

	/**
	 * Puts one string per declared field via toString; a null field throws inside the try and is
	 * left out, so an update keeps that column's old value.
	 */
	public static ContentValues fillContentValues(Object obj) {
		ContentValues cv = new ContentValues();
		Field[] fieldArr = obj.getClass().getDeclaredFields();
		if (fieldArr != null) {
			for (int i = 0; i < fieldArr.length; i++) {
				Field field = fieldArr[i];
				try {
					field.setAccessible(true);
					Object o = field.get(obj);
					cv.put(field.getName(), o.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return cv;
	}

	/**
	 * 检查表是否存在
	 */
	public static boolean isTableExsit(SQLiteDatabase database, String tableName) {
		Cursor c = null;
		try {
			// Looks up a table entry with the trimmed name in sqlite_master; a query error reports
			// false, which in save leads to a create table attempt.
			String sql = "select count(*) as c from Sqlite_master " + " where type ='table' and name ='"
					+ tableName.trim() + "' ";
			c = database.rawQuery(sql, null);
			while (c.moveToNext()) {
				int count = c.getInt(0);
				if (count > 0) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (c != null)
				c.close();
		}
	}

	// 判断某个字段是否存在
	private static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {

			// LIMIT 0 returns no rows but still carries the table's column names, which
			// getColumnIndex searches; -1 means the column is absent.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1 ? true : false;
		} catch (Exception e) {
			Log.e("tag", "checkColumnExists1..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;

	}

	// 获取根据那个条件增删改查
	private static String getFindKey(Class currentClass) {
		// Scans every declared field; when several carry DataBaseFindKey the last one wins, and
		// with none the result is the empty string.
		Field[] fieldArr = currentClass.getDeclaredFields();
		ContentValues cv = new ContentValues();
		String faildName = "";
		if (fieldArr != null) {
			for (int i = 0; i < fieldArr.length; i++) {
				Field field = fieldArr[i];
				Annotation[] an = field.getAnnotations();// 获得所有的注解
				if (an != null) {
					for (Annotation annotation : an) {
						if (annotation instanceof DataBaseFindKey) {
							faildName = field.getName();
						}
					}
				}

			}
		}
		Log.e("tag", "查找的关键字" + faildName);
		return faildName;
	}

	/**
	 * Returns an instance for the last matching row, since each row creates a fresh instance; null
	 * when nothing matches or the key field cannot be resolved.
	 */
	public static <T> T getCache(Context context, Class<T> operateClass, String faildValue) {
		Object obj = null;
		String packge_name = context.getPackageName();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = context.openOrCreateDatabase(packge_name + ".db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String table = operateClass.getSimpleName();// 类名
			String faildName = getFindKey(operateClass);
			Field f = operateClass.getDeclaredField(faildName);
			String v = faildValue;

			String sql = "select *from " + table + " where(" + faildName + "=?)";
			Log.e("tag", "查询的" + sql);
			c = db.rawQuery(sql, new String[]{String.valueOf(v)});
			while (c.moveToNext()) {
				// 遍历数据
				// 获得这个类的所有属性值
				obj = operateClass.newInstance();

				Field[] fieldArr = operateClass.getDeclaredFields();
				ContentValues cv = new ContentValues();
				if (fieldArr != null) {
					for (int i = 0; i < fieldArr.length; i++) {
						Field field = fieldArr[i];
						// Column 0 is the autoincrement id, so only columns after it are read into
						// fields.
						int index = c.getColumnIndex(field.getName());
						if (index > 0) {
							String value = c.getString(index);
							if (field != null) {
								field.setAccessible(true);
								// An empty or NULL column leaves the field at the value the
								// no-argument constructor gave it.
								if (!TextUtils.isEmpty(value)) {
									// 属性名：String name
									// 属性类型:Class type
									Class type = field.getType();
									if (type == String.class) {
										System.out.println("这里是" + field.getName());
										field.set(obj, value);
									} else if (type.getSimpleName().equalsIgnoreCase("int")) {
										field.set(obj, Integer.parseInt(value));
									} else if (type.getSimpleName().equalsIgnoreCase("short")) {
										field.set(obj, Short.parseShort(value));
									} else if (type.getSimpleName().equalsIgnoreCase("long")) {
										field.set(obj, Long.parseLong(value));
									} else if (type.getSimpleName().equalsIgnoreCase("double")) {
										field.set(obj, Double.parseDouble(value));
									} else if (type.getSimpleName().equalsIgnoreCase("float")) {
										field.set(obj, Float.parseFloat(value));
									} else if (type.getSimpleName().equalsIgnoreCase("boolean")) {
										field.set(obj, Boolean.parseBoolean(value));
									} else if (type.getSimpleName().equalsIgnoreCase("char")) {
										field.set(obj, value.charAt(0));
									} else if (type.getSimpleName().equalsIgnoreCase("byte")) {
										field.set(obj, Byte.parseByte(value));
									}
								}
							}
						}
					}
				}
			}
			if (c != null) {
				c.close();
				c = null;
			}
			if (db != null)
				db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return (T) obj;
	}

	/**
	 * 删除cache数据
	 */
	public static <T> T deleteCache(Context context, Class<T> operateClass, String faildValue) {
		Object obj = null;
		String packge_name = context.getPackageName();
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase(packge_name + ".db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String table = operateClass.getSimpleName();// 类名
			String faildName = getFindKey(operateClass);
			String whereArgs[] = {String.valueOf(faildValue)};
			db.delete(table, faildName + "=?", whereArgs);
			if (db != null)
				db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null)
				db.close();
		}
		return (T) obj;
	}

	/**
	 * 删除cache数据
	 */
	public static <T> T deleteCache(Context context, Class<T> operateClass, String faildValue, String liename) {
		Object obj = null;
		String packge_name = context.getPackageName();
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase(packge_name + ".db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String table = operateClass.getSimpleName();// 类名
			String faildName = getFindKey(operateClass);
			String whereArgs[] = {String.valueOf(faildValue)};
			// Rows are matched on the caller's column liename, not the key; getFindKey here only
			// feeds the log.
			db.delete(table, liename + "=?", whereArgs);
			if (db != null)
				db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null)
				db.close();
		}
		return (T) obj;
	}

	/**
	 * Like getCache but matches on liename; the key field is still resolved, so a class without
	 * DataBaseFindKey fails before the query and returns null.
	 */
	public static <T> T getCache(Context context, Class<T> operateClass, String faildValue, String liename) {
		Object obj = null;
		String packge_name = context.getPackageName();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = context.openOrCreateDatabase(packge_name + ".db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String table = operateClass.getSimpleName();// 类名
			String faildName = getFindKey(operateClass);
			Field f = operateClass.getDeclaredField(faildName);
			String v = faildValue;

			String sql = "select *from " + table + " where(" + liename + "=?)";
			Log.e("tag", "查询的" + sql);
			c = db.rawQuery(sql, new String[]{String.valueOf(v)});
			while (c.moveToNext()) {
				// 遍历数据
				// 获得这个类的所有属性值
				obj = operateClass.newInstance();

				Field[] fieldArr = operateClass.getDeclaredFields();
				ContentValues cv = new ContentValues();
				if (fieldArr != null) {
					for (int i = 0; i < fieldArr.length; i++) {
						Field field = fieldArr[i];
						int index = c.getColumnIndex(field.getName());
						if (index > 0) {
							String value = c.getString(index);
							if (field != null) {
								field.setAccessible(true);
								if (!TextUtils.isEmpty(value)) {
									// 属性名：String name
									// 属性类型:Class type
									Class type = field.getType();
									if (type == String.class) {
										System.out.println("这里是" + field.getName());
										field.set(obj, value);
									} else if (type.getSimpleName().equalsIgnoreCase("int")) {
										field.set(obj, Integer.parseInt(value));
									} else if (type.getSimpleName().equalsIgnoreCase("short")) {
										field.set(obj, Short.parseShort(value));
									} else if (type.getSimpleName().equalsIgnoreCase("long")) {
										field.set(obj, Long.parseLong(value));
									} else if (type.getSimpleName().equalsIgnoreCase("double")) {
										field.set(obj, Double.parseDouble(value));
									} else if (type.getSimpleName().equalsIgnoreCase("float")) {
										field.set(obj, Float.parseFloat(value));
									} else if (type.getSimpleName().equalsIgnoreCase("boolean")) {
										field.set(obj, Boolean.parseBoolean(value));
									} else if (type.getSimpleName().equalsIgnoreCase("char")) {
										field.set(obj, value.charAt(0));
									} else if (type.getSimpleName().equalsIgnoreCase("byte")) {
										field.set(obj, Byte.parseByte(value));
									}
								}
							}
						}
					}
				}
			}
			if (c != null) {
				c.close();
				c = null;
			}
			if (db != null)
				db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return (T) obj;
	}

	/**
	 * Builds one instance per matching row in cursor order; no match gives an empty list, and if a
	 * row fails, the rows already added are still returned.
	 */
	public static <T> List<T> getCacheList(Context context, Class<T> operateClass, String faildValue, String liename) {
		List<T> list = new ArrayList<>();
		String packge_name = context.getPackageName();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = context.openOrCreateDatabase(packge_name + ".db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String table = operateClass.getSimpleName();// 类名
			String faildName = getFindKey(operateClass);
			Field f = operateClass.getDeclaredField(faildName);
			String v = faildValue;

			String sql = "select *from " + table + " where(" + liename + "=?)";
			Log.e("tag", "查询的" + sql);
			c = db.rawQuery(sql, new String[]{String.valueOf(v)});
			while (c.moveToNext()) {
				// 遍历数据
				// 获得这个类的所有属性值
				T obj = operateClass.newInstance();

				Field[] fieldArr = operateClass.getDeclaredFields();
				ContentValues cv = new ContentValues();
				if (fieldArr != null) {
					for (int i = 0; i < fieldArr.length; i++) {
						Field field = fieldArr[i];
						int index = c.getColumnIndex(field.getName());
						if (index > 0) {
							String value = c.getString(index);
							if (field != null) {
								field.setAccessible(true);
								if (!TextUtils.isEmpty(value)) {
									// 属性名：String name
									// 属性类型:Class type
									Class type = field.getType();
									if (type == String.class) {
										System.out.println("这里是" + field.getName());
										field.set(obj, value);
									} else if (type.getSimpleName().equalsIgnoreCase("int")) {
										field.set(obj, Integer.parseInt(value));
									} else if (type.getSimpleName().equalsIgnoreCase("short")) {
										field.set(obj, Short.parseShort(value));
									} else if (type.getSimpleName().equalsIgnoreCase("long")) {
										field.set(obj, Long.parseLong(value));
									} else if (type.getSimpleName().equalsIgnoreCase("double")) {
										field.set(obj, Double.parseDouble(value));
									} else if (type.getSimpleName().equalsIgnoreCase("float")) {
										field.set(obj, Float.parseFloat(value));
									} else if (type.getSimpleName().equalsIgnoreCase("boolean")) {
										field.set(obj, Boolean.parseBoolean(value));
									} else if (type.getSimpleName().equalsIgnoreCase("char")) {
										field.set(obj, value.charAt(0));
									} else if (type.getSimpleName().equalsIgnoreCase("byte")) {
										field.set(obj, Byte.parseByte(value));
									}
								} else if (!field.getType().isPrimitive()) {
									// An empty column value sets an object field to null; a
									// primitive field keeps its default, as in getCache.
									field.set(obj, null);
								}
							}
						}
					}
				}
				list.add(obj);
			}
			if (c != null) {
				c.close();
				c = null;
			}
			if (db != null)
				db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return list;
	}

}
