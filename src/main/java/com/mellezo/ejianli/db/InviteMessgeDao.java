/*
 * Stores friend invitations in the new_friends_msgs table of the local database and reads them
 * back. Each method opens the database from its own helper, does one insert, update, query or
 * delete, and closes it again, so no connection is held between calls. Status is stored as the
 * ordinal of InviteMesageStatus and turned back by indexing values(), so the order of the enum's
 * constants must not change once rows exist.
 */
package com.mellezo.ejianli.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellezo.ejianli.bean.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the local friend invitation table through DHYTDBHelper.
 */
public class InviteMessgeDao {

    public static final String TABLE_NAME = "new_friends_msgs";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_FROM = "username";
    public static final String COLUMN_NAME_TIME = "time";
    public static final String COLUMN_NAME_REASON = "reason";
    public static final String COLUMN_NAME_STATUS = "status";

    private DHYTDBHelper dbHelper;

    public InviteMessgeDao(Context context) {
        dbHelper = new DHYTDBHelper(context);
    }

    /**
     * 保存好友邀请
     */
    public void saveMessage(InviteMessage message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_FROM, message.getFrom());
        values.put(COLUMN_NAME_TIME, message.getTime());
        values.put(COLUMN_NAME_REASON, message.getReason());
        values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
        // On failure insert returns -1, and that value is then set as the message's id.
        long id = db.insert(TABLE_NAME, null, values);
        message.setId((int) id);
        db.close();
    }

    /**
     * 更新邀请的处理状态
     */
    public void updateMessage(int id, InviteMessage.InviteMesageStatus status) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_STATUS, status.ordinal());
        // Changes only the status column of the row with this id; if no row matches, nothing
        // changes.
        db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * 获取所有好友邀请，最新的在前
     */
    public List<InviteMessage> getMessagesList() {
        List<InviteMessage> msgs = new ArrayList<InviteMessage>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Null columns selects every column, and ordering by time desc puts the newest invitation
        // first.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME_TIME + " desc");
        while (cursor.moveToNext()) {
            InviteMessage msg = new InviteMessage();
            // Columns are looked up by name, so their order in the table does not matter here.
            msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
            msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
            msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
            msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
            msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
            msgs.add(msg);
        }
        cursor.close();
        db.close();
        return msgs;
    }

    /**
     * 删除某人的好友邀请
     */
    public void deleteMessage(String from) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every invitation from this username, not just one of them.
        db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[]{from});
        db.close();
    }
}
