/*
 * Creates the SQLite database download.db with one records table, keyed by a unique content_id and
 * indexed by url. Any version upgrade drops the table and rebuilds it empty, so stored rows are
 * lost.
 */
package com.melsadex.join.homed.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDbHelper extends SQLiteOpenHelper {

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "content_id TEXT NOT NULL unique, type INTEGER, url TEXT NOT NULL, "
                + "status INTEGER, file TEXT NOT NULL, file_size INTEGER, content_json TEXT);");
        db.execSQL("CREATE INDEX url_index ON records" + String.format("(%s)", "url"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS records");
        onCreate(db);
    }

    public DownloadDbHelper(Context context) {
        super(context, "download.db", null, 1);
    }

}
