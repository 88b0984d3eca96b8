/*
 * Creates and versions the SQLite file behind the download manager: a single records table holding
 * one row per content id, with its URL, local file path, type, status, size and serialized
 * details.
 */
package com.melsadex.join.homed.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "download.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "records";
    private static final String _ID = "id";

    public static final String CONTENT_ID = "content_id";
    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String STATUS = "status";
    public static final String FILE = "file";
    public static final String FILE_SIZE = "file_size";
    public static final String CONTENT_JSON = "content_json";

    public DownloadDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // content_id is unique, so a second insert for the same content fails; content_id, url and
        // file may not be null, and the url column also gets its own index.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + _ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CONTENT_ID + " TEXT NOT NULL unique, "
                + TYPE + " INTEGER, "
                + URL + " TEXT NOT NULL, "
                + STATUS + " INTEGER, "
                + FILE + " TEXT NOT NULL, "
                + FILE_SIZE + " INTEGER, "
                + CONTENT_JSON + " TEXT);");
        db.execSQL("CREATE INDEX url_index ON " + TABLE_NAME +
                String.format("(%s)", URL));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // An upgrade throws away every stored download record and rebuilds the empty schema from
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
