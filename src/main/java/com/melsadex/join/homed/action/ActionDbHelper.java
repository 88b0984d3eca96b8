/*
 * Opens the SQLite file that queues report lines, holding one table of auto-numbered rows, each
 * with a non-null text body.
 */
package com.melsadex.join.homed.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActionDbHelper extends SQLiteOpenHelper {

    public ActionDbHelper(Context context) {
        // Schema version 1; raising it makes SQLite call onUpgrade on existing installs.
        super(context, "useraction.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        final String createTableString = "CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL);";
        database.execSQL(createTableString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade drops every queued record before recreating the empty table.
        final String dropTableString = "DROP TABLE IF EXISTS records";
        database.execSQL(dropTableString);
        onCreate(database);
    }

}
