/*
 * Builds the SQLite schema of seven tables from DbContract column names and creates those tables
 * when the database file is first opened. Creation and upgrade follow one path: onUpgrade calls
 * onCreate, which drops every table before recreating it. Raising the schema version therefore
 * discards all stored users, searches, images and update records. dbHelper opens this helper and
 * names the same tables with literal strings in its queries.
 */
package com.melsadex.join.homed.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DbOpenHelper extends SQLiteOpenHelper {
    /**
     * dbHelper writes these table names as literals, so a rename here must be repeated in its SQL.
     */
    String userTable = "table_user";
    String searchTable = "table_search";
    String imageTable = "table_image";
    String taobaoSearchTable = "taobao_search";
    String updateTable = "table_update";
    String dataViewTable = "table_dataview";
    String searchProductTable = "table_search_product";

    /**
     * userid is the primary key, so dbHelper.saveUser and getUser find at most one row per user.
     */
    String createUserTableSql = "CREATE TABLE "
            + userTable + " ("
            + DbContract.UserImageColumns.userId + " text primary key, "
            + DbContract.UserImageColumns.username + " text, "
            + DbContract.UserImageColumns.pwd + " text, "
            + DbContract.UserImageColumns.lastLogin + " text, "
            + DbContract.UserImageColumns.homeId + " text, "
            + DbContract.UserImageColumns.loginType + " integer, "
            + DbContract.UserImageColumns.state + " integer, "
            + DbContract.UserImageColumns.length + " integer, "
            + DbContract.UserImageColumns.iconUrl + " text)";

    /**
     * The keyword is the primary key, so a keyword can be stored only once; dbHelper.saveSearch
     * deletes and re-inserts it to reorder it.
     */
    String createSearchTableSql = "CREATE TABLE "
            + searchTable + " ("
            + DbContract.SearchColumns.name + " text primary key)";

    String createTaobaoSearchTableSql = "CREATE TABLE "
            + taobaoSearchTable + " ("
            + DbContract.SearchColumns.name + " text primary key)";

    String createImageTableSql = "CREATE TABLE "
            + imageTable + " ("
            + DbContract.UserImageColumns.imagePath + " text primary key, "
            + DbContract.UserImageColumns.thumbnailPath + " text, "
            + DbContract.UserImageColumns.imageId + " text)";

    /**
     * The composite key (name, userid) allows one row per update type per user, which is the pair
     * that dbHelper.saveUpdate and getUpdate look up.
     */
    String createUpdateTableSql = "CREATE TABLE "
            + updateTable + " ("
            + DbContract.UpdateColumns.name + " text , "
            + DbContract.UpdateColumns.userId + " text, "
            + DbContract.UpdateColumns.id + " text, "
            + DbContract.UpdateColumns.time + " text ,"
            + DbContract.UpdateColumns.showDot + " integer ,"
            + "PRIMARY KEY("
            + DbContract.UpdateColumns.name + ","
            + DbContract.UpdateColumns.userId + "))";

    /**
     * The key (name, userid, id) allows one row per data type, user and item, so a repeated view
     * replaces the time instead of adding a row.
     */
    String createDataViewTableSql = "CREATE TABLE "
            + dataViewTable + " ("
            + DbContract.DataViewColumns.name + " text , "
            + DbContract.DataViewColumns.userId + " text, "
            + DbContract.DataViewColumns.id + " text, "
            + DbContract.DataViewColumns.time + " text ,"
            + "PRIMARY KEY("
            + DbContract.DataViewColumns.name + ","
            + DbContract.DataViewColumns.userId + ","
            + DbContract.DataViewColumns.id + "))";

    String createSearchProductTableSql = "CREATE TABLE "
            + searchProductTable + " ("
            + DbContract.SearchColumns.name + " text primary key)";
    /**
     * Assigned only inside onCreate, so it stays null when an existing database at the current
     * version is opened.
     */
    SQLiteDatabase database;

    public DbOpenHelper(Context context, String name) {
        // The null cursor factory selects the default cursors. Opening a file stored at a lower
        // version makes the framework call onUpgrade, which wipes all tables.
        super(context, name, null, 10);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The drops come first so that onUpgrade can reuse this method on an existing file;
        // without them each CREATE TABLE would fail because the table already exists.
        db.execSQL("DROP TABLE IF EXISTS " + userTable);
        db.execSQL("DROP TABLE IF EXISTS " + searchTable);
        db.execSQL("DROP TABLE IF EXISTS " + imageTable);
        db.execSQL("DROP TABLE IF EXISTS " + updateTable);
        db.execSQL("DROP TABLE IF EXISTS " + dataViewTable);
        db.execSQL("DROP TABLE IF EXISTS " + taobaoSearchTable);
        db.execSQL("DROP TABLE IF EXISTS " + searchProductTable);


        db.execSQL(createUserTableSql);
        db.execSQL(createSearchTableSql);
        db.execSQL(createImageTableSql);
        db.execSQL(createUpdateTableSql);
        db.execSQL(createDataViewTableSql);
        db.execSQL(createTaobaoSearchTableSql);
        db.execSQL(createSearchProductTableSql);

        database = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int arg1, int arg2) {
        // Both version numbers are ignored, so any upgrade, for example from 9 to 10, deletes all
        // rows rather than migrating them.
        onCreate(database);
    }
}
