// Stands in for xUtils 2's DbUtils: stores objects in SQLite, a table per class and a column per field.
package com.lidroid.xutils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
    }

    /** Inserts the object as a row; a field named id is the key, so a row with the same id is replaced. */
    public void saveOrUpdate(Object entity) throws DbException {
        String table = "\"" + entity.getClass().getName().replace('.', '_') + "\"";
        StringBuilder definitions = new StringBuilder();
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        try {
            for (Field field : entity.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                String separator = values.isEmpty() ? "" : ", ";
                String column = "\"" + field.getName() + "\"";
                // Any id value, 0 included, is stored as given and replaces the row with that key,
                // whereas xUtils gives an int or long id of 0 a new autoincremented key.
                definitions.append(separator).append(column).append(field.getName().equals("id") ? " PRIMARY KEY" : "");
                columns.append(separator).append(column);
                marks.append(separator).append("?");
                values.add(field.get(entity));
            }
            database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + definitions + ")");
            database.execSQL("INSERT OR REPLACE INTO " + table + " (" + columns + ") VALUES (" + marks + ")",
                    values.toArray());
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }
}
