/*
 * Keeps one process-wide writable handle to the report queue, used to add rows while reporting the
 * queue size, or to empty it. The poster reads and deletes rows through the same handle.
 */
package com.melsadex.join.homed.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class ActionStore {
    private static ActionStore instance;
    private ActionDbHelper helper;
    /**
     * Package-private so the poster can query and delete rows directly.
     */
    SQLiteDatabase database;
    private Context context;

    private ActionStore(Context context) {
        helper = new ActionDbHelper(context);
        database = helper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Not synchronized; the context from the first call is kept and later ones are ignored.
     */
    public static ActionStore getInstance(Context context) {
        if (instance == null)
            instance = new ActionStore(context);
        return instance;
    }

    /**
     * Returns the row count after the insert, which the report methods compare with 10 to trigger
     * an immediate upload.
     */
    public int addRecord(String commands) {
        ContentValues values = new ContentValues();
        values.put("content", commands);
        long innerCount = database.insertOrThrow("records", null, values);
        if (innerCount != -1) {
            Cursor cursor = database.rawQuery("select * from records", null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        }

        return -1;
    }

    /**
     * Returns false instead of throwing when the delete fails.
     */
    public boolean clearRecords() {
        try {
            database.execSQL("DELETE FROM records");
            return true;
        } catch (SQLException exception) {
            return false;
        }
    }
}
