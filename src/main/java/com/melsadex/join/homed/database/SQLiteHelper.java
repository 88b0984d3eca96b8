/*
 * Creates the app's seven SQLite tables from the column names in MetaData. The file name, cursor
 * factory and version come from the caller. onCreate drops each table if it exists and then
 * creates all of them, and onUpgrade just calls onCreate. Any upgrade therefore wipes every stored
 * row instead of migrating it.
 */
package com.melsadex.join.homed.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsadex.join.homed.database.MetaData.DataViewMataData;
import com.melsadex.join.homed.database.MetaData.SearchMataData;
import com.melsadex.join.homed.database.MetaData.UpdateMataData;
import com.melsadex.join.homed.database.MetaData.UserMataData;

public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * Set only in onCreate, so it stays null when the database already existed at the current
     * version and onCreate never ran.
     */
    SQLiteDatabase db;

    String USER_TABLE_NAME = "table_user";
    String SEARCH_TABLE_NAME = "table_search";
    String IMAGE_TABLE_ITEM = "table_image";
    String SEARCH_TAOBAO_ITEM = "taobao_search";
    String UPDATE_TABLE_ITEM = "table_update";
    String DATAVIEW_TABLE_NAME = "table_dataview";
    String SEARCH_PRODUCT_TABLE_NAME = "table_search_product";
    
    /**
     * userid is the primary key, so a second row with the same user id conflicts.
     */
    String CREATE_USER_TABLE = "CREATE TABLE " + USER_TABLE_NAME + " ("
            + UserMataData.USERID + " text primary key, "
            + UserMataData.USERNAME + " text, " + UserMataData.PASSWORD
            + " text, " + UserMataData.LASTLOGIN + " text, "
            + UserMataData.HOMEID + " text, " + UserMataData.LOGINTYPE
            + " integer, " + UserMataData.LOGINSTATE + " integer, "
            + UserMataData.LENGTH + " integer, " + UserMataData.ICONURL + " text)";

    /**
     * A single primary-key column, so a repeated search term can exist only once; the taobao and
     * product tables below follow the same rule.
     */
    String CREATE_SEARCH_TABLE = "CREATE TABLE " + SEARCH_TABLE_NAME + " ("
            + SearchMataData.NAME + " text primary key)";

    String CREATE_TAOBAO_ITEM = "CREATE TABLE " + SEARCH_TAOBAO_ITEM + " ("
    		+ SearchMataData.NAME + " text primary key)";
    
    /**
     * Keyed by image path, giving one row per path.
     */
    String CREATE_IMAGE_TABLE = "CREATE TABLE " + IMAGE_TABLE_ITEM + " ("
            + UserMataData.IMAGEPATH + " text primary key, "
            + UserMataData.THUMBNAILPATH + " text, "
            + UserMataData.IMAGEID + " text)";
    /**
     * The composite key lets the same name appear once for each user id.
     */
    String CREATE_UPDATE_TABLE = "CREATE TABLE " + UPDATE_TABLE_ITEM + " ("
            + UpdateMataData.NAME + " text , "+ UpdateMataData.USERID + " text, "
            + UpdateMataData.ID + " text, "+ UpdateMataData.TIME + " text ,"
            + UpdateMataData.SHOWDOT + " integer ,"
            +"PRIMARY KEY("+UpdateMataData.NAME+","+UpdateMataData.USERID+"))";    
    /**
     * A row is unique only by name, userid and id together.
     */
    String CREATE_DATAVIEW_TABLE = "CREATE TABLE " + DATAVIEW_TABLE_NAME + " ("
            + DataViewMataData.NAME + " text , "+ DataViewMataData.USERID + " text, "
            + DataViewMataData.ID + " text, "+ DataViewMataData.TIME + " text ,"
            +"PRIMARY KEY("+DataViewMataData.NAME+","+DataViewMataData.USERID+","+DataViewMataData.ID+"))";    

    String CREATE_SEARCH_PRODUCT_TABLE = "CREATE TABLE " + SEARCH_PRODUCT_TABLE_NAME + " ("
            + SearchMataData.NAME + " text primary key)";

    public SQLiteHelper(Context context, String name, CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onCreate run from onUpgrade on a database that still has these
        // tables; CREATE TABLE would fail on an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE_ITEM);
        db.execSQL("DROP TABLE IF EXISTS " + UPDATE_TABLE_ITEM);
        db.execSQL("DROP TABLE IF EXISTS " + DATAVIEW_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_TAOBAO_ITEM);
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_PRODUCT_TABLE_NAME);
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_SEARCH_TABLE);
        db.execSQL(CREATE_IMAGE_TABLE);
        db.execSQL(CREATE_UPDATE_TABLE);
        db.execSQL(CREATE_DATAVIEW_TABLE);
        db.execSQL(CREATE_TAOBAO_ITEM);
        db.execSQL(CREATE_SEARCH_PRODUCT_TABLE);
        this.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuilds every table from scratch, so any data from the old version is discarded.
        onCreate(db);
    }
}
