/*
 * Keeps user records (username, avatar URL, nickname) in a SQLite table named user, opened through
 * DHYTDBHelper. add replaces the whole table with a contact list, addUser writes one row, and
 * getUser looks one up by username, returning null when none matches. getUser and addUser close
 * the database they open; add leaves it open.
 */
package com.mellezo.ejianli.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.easeui.domain.EaseUser;

import java.util.List;

public class UserDao {

    public static final String TABLE_NAME = "user";
    private DHYTDBHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = new DHYTDBHelper(context);
    }

    /**
     * 保存好友list
     *
     * @param contactList
     */
    public void add(List<EaseUser> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Every existing row is deleted first, so after add the table holds only the given
            // list; an empty list leaves it empty.
            db.delete(TABLE_NAME, null, null);
            for (EaseUser user : contactList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("username", user.getUsername());
                contentValues.put("headurl", user.getAvatar());
                // A null nickname is not put, so that column takes the table's default for the
                // row.
                if (user.getNick() != null) {
                    contentValues.put("nickname", user.getNick());
                }
                // replace inserts the row, or deletes a conflicting row and inserts this one when
                // a unique constraint on the table is hit.
                db.replace(TABLE_NAME, null, contentValues);
            }

        }
    }

    /**
     * 通过username获取用户信息
     *
     * @param username
     */
    public EaseUser getUser(String username) {
        EaseUser user = new EaseUser(username);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "_id desc");
        cursor.close();
        // String.valueOf turns a null username into the text null, so a null lookup matches only a
        // row stored with that literal name.
        Cursor cursor2 = db.rawQuery("select * from " + TABLE_NAME + " where username = ?", new String[]{String.valueOf(username)});
        // No match returns null, not the EaseUser built above.
        if (cursor2.getCount() == 0) {
            cursor2.close();
            db.close();
            return null;
        }
        while (cursor2.moveToNext()) {
            // Columns are read by position 1 to 3, so the table must keep username, headurl and
            // nickname right after its first column; if several rows match, the last one read
            // wins.
            String usernamedb = cursor2.getString(1);//用户id
            String headurl = cursor2.getString(2);//用户头像
            String nickname = cursor2.getString(3);//用户昵称
            user.setAvatar(headurl);
            user.setUsername(usernamedb);
            user.setNick(nickname);
        }
        cursor2.close();
        db.close();
        return user;
    }

    /**
     * 添加用户数据
     *
     * @param username
     * @param headurl
     * @param nickname
     */
    public void addUser(String username, String headurl, String nickname) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("username", username);
        contentValues.put("headurl", headurl);
        contentValues.put("nickname", nickname);
        db.replace(TABLE_NAME, null, contentValues);
        db.close();
    }
}
