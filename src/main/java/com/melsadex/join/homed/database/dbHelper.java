/*
 * Wraps one writable SQLite database behind a lazily created singleton and offers typed reads and
 * writes for the user, image, search, update and data-view tables. Most writes are upserts: a
 * keyed SELECT decides between insert and update, and the same key values are reused as the
 * update's WHERE arguments. Update and data-view rows store the enum constant's name as their name
 * column, so enum names act as stored keys. Readers copy cursor columns into row objects and
 * return null or an empty list when nothing matches.
 */
package com.melsadex.join.homed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melsadex.join.homed.photo.ImageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class dbHelper {

    /**
     * The constant's name, for example "DataVod", is what gets stored in table_dataview.name, so
     * renaming a constant leaves rows saved under the old name unreachable.
     */
    public enum DataType {
        DataVod, //点播
        DataBackTv, //回看
        DataMusic, //音乐
        DataNews, //资讯

    }

    /**
     * As with DataType, the constant's name is stored in table_update.name and forms half of that
     * table's key.
     */
    public enum UpdateType {
        UpdateVersion,
        UpdateHistory,
        UpdateFavorite,
        UpdateOrder,
        UpdateDownload,
        UpdateApplyRelevance,
        UpdateMessage,

    }

    /**
     * Holds the application context that getInstance passes on, not the caller's own context.
     */
    private static Context appContext;

    /**
     * Opened once in the constructor and used directly by every method; callers can also reach it
     * because it is public.
     */
    public SQLiteDatabase database;
    private DbOpenHelper openHelper;
    private static dbHelper instance;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * getWritableDatabase creates the file db_offline.db, or upgrades it, through DbOpenHelper's
     * onCreate or onUpgrade the first time it is called.
     */
    private dbHelper(Context context) {
        openHelper = new DbOpenHelper(context, "db_offline.db");
        database = openHelper.getWritableDatabase();
        appContext = context;
    }

    /**
     * Only the first call builds the instance; later calls ignore their context argument. The
     * application context is kept so that the singleton does not hold on to an activity.
     */
    public static dbHelper getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new dbHelper(appContext);
        }
        return instance;
    }

    /**
     * Looks up by data type name, user and item, which together form the table's key, and returns
     * null when no row exists.
     */
    public DataViewRow getDataView(DataType dataType, String userId, String id) {
        DataViewRow dataViewRow = null;
        String sql = "select * from table_dataview where "
                + DbContract.DataViewColumns.name + " = ? AND "
                + DbContract.DataViewColumns.userId + " = ? AND "
                + DbContract.DataViewColumns.id + " = ? ";
        Cursor cursor = database.rawQuery(sql,
                new String[]{dataType.toString(), String.valueOf(userId), String.valueOf(id)});
        // Only the first row is read, because the composite key allows at most one match.
        if (cursor != null && cursor.moveToNext()) {
            dataViewRow = new DataViewRow();
            dataViewRow.name = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.DataViewColumns.name));
            dataViewRow.userId = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.DataViewColumns.userId));
            dataViewRow.time = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.DataViewColumns.time));
            dataViewRow.id = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.DataViewColumns.id));
        }
        if (cursor != null) {
            cursor.close();
        }
        return dataViewRow;
    }

    /**
     * Records that the user viewed the item: one row per type, user and item, whose time is
     * replaced on each further view.
     */
    public void insertDataView(DataType dataType, String userId, String id, String time) {
        String sql = "select * from table_dataview where "
                + DbContract.DataViewColumns.name + " = ? AND "
                + DbContract.DataViewColumns.userId + " = ? AND "
                + DbContract.DataViewColumns.id + " = ? ";
        // The same key array serves the lookup and the update's WHERE clause, so both address the
        // same row.
        String[] key = new String[]{dataType.toString(), String.valueOf(userId), String.valueOf(id)};
        Cursor c = database.rawQuery(sql, key);
        ContentValues values = new ContentValues();
        values.put(DbContract.DataViewColumns.name, dataType.toString());
        values.put(DbContract.DataViewColumns.userId, userId);
        values.put(DbContract.DataViewColumns.id, id);
        values.put(DbContract.DataViewColumns.time, time);
        // For example, viewing DataVod item "42" as user "u1" at t1 inserts a row; a second view
        // at t2 takes the update branch and replaces the time with t2.
        if (c.getCount() == 0) {
            database.insert("table_dataview", null, values);
        } else {
            database.update("table_dataview", values, DbContract.DataViewColumns.name + "=? AND "
                    + DbContract.DataViewColumns.userId + "=? AND "
                    + DbContract.DataViewColumns.id + "=?", key);
        }
        c.close();
    }

    /**
     * Returns the single row keyed by update type name and user, or null when none has been saved.
     */
    public UpdateRow getUpdate(UpdateType updateType, String userId) {
        UpdateRow updateRow = null;
        String sql = "select * from table_update where "
                + DbContract.UpdateColumns.name + " = ? AND "
                + DbContract.UpdateColumns.userId + " = ? ";
        Cursor cursor = database.rawQuery(sql,
                new String[]{updateType.toString(), String.valueOf(userId)});
        if (cursor != null && cursor.moveToNext()) {
            updateRow = new UpdateRow();
            updateRow.name = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UpdateColumns.name));
            updateRow.userId = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UpdateColumns.userId));
            updateRow.time = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UpdateColumns.time));
            updateRow.id = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UpdateColumns.id));
            updateRow.showDot = cursor.getInt(cursor.getColumnIndexOrThrow(DbContract.UpdateColumns.showDot));
        }
        if (cursor != null) {
            cursor.close();
        }
        return updateRow;
    }

    /**
     * Empties table_search only; taobao_search and table_search_product are left untouched. It
     * returns false if the statement throws an SQLException.
     */
    public Boolean clearSearch() {
        String deleteAllSql = "DELETE FROM table_search";

        try {
            database.execSQL(deleteAllSql);
        } catch (SQLException e) {
            return false;
        }
        return true;
    }

    /**
     * 清除table表之数据
     *
     * @param tableName 表名
     */
    public Boolean deleteTable(String tableName) {
        // The name is concatenated into the SQL rather than bound, so it must be a real table
        // name; a missing table raises an SQLException and the method returns false.
        String deleteAllSql = "DELETE FROM " + tableName;
        try {
            database.execSQL(deleteAllSql);
        } catch (SQLException e) {
            return false;
        }
        return true;
    }

    /**
     * Deleting an existing keyword and inserting it again gives it a new, higher rowid. For
     * example, the table [a, b, c] becomes [b, c, a] after saving "a", which is the rowid order
     * that getAllSearchData reads.
     */
    public void saveSearch(SearchItem searchItem) {
        String sql = "select * from table_search where "
                + DbContract.SearchColumns.name + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(searchItem.keyword)});
        // The cursor is closed here only when the keyword already existed, because c is reassigned
        // by the second query below.
        if (c.getCount() != 0) {
            String whereClause = DbContract.SearchColumns.name + "=?";
            database.delete("table_search", whereClause, new String[]{String.valueOf(searchItem.keyword)});
            if (c != null) {
                c.close();
            }
        }

        String select = "select * from table_search where "
                + DbContract.SearchColumns.name + " = ?";
        // After the delete, this second lookup normally finds nothing, so the insert branch runs;
        // the update branch is reached only if the row is still present.
        c = database.rawQuery(select, new String[]{String.valueOf(searchItem.keyword)});
        ContentValues values = new ContentValues();
        values.put(DbContract.SearchColumns.name, searchItem.keyword);

        if (c.getCount() == 0) {
            database.insert("table_search", null, values);
        } else {
            database.update("table_search", values, DbContract.SearchColumns.name + "=?",
                    new String[]{
                            searchItem.keyword
                    });
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Stores a search keyword; saveSearch moves a keyword searched again to the end of the table,
     * so the newest search is always the last row.
     */
    public void insertSerachData(SearchData data) {
        saveSearch(new SearchItem(data.getName()));
    }

    /**
     * Counts rows in table_search only, and returns 0 when the cursor yields no row.
     */
    public long getSearchDataCount() {
        Cursor cursor = database.rawQuery("select count(*) from table_search", null);
        long rows = 0;
        if (cursor != null && cursor.moveToFirst()) {
            rows = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return rows;
    }

    /**
     * Up to count stored keywords in insertion order (oldest first), skipping the first offset
     * rows.
     */
    public List<SearchData> getAllSearchData(int count, int offset) {
        List<SearchData> list = new ArrayList<>();
        // count is spliced in as text and offset is clamped at 0. For example, count 10 with
        // offset 20 returns rows 21 to 30 in rowid order. A negative count removes the limit in
        // SQLite.
        Cursor cursor = database.rawQuery("select * from table_search order by rowid limit " + count
                + " offset " + Math.max(0, offset), null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new SearchData(cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.SearchColumns.name))));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Upserts the row keyed by update type name and user, overwriting id, time and showdot. This
     * keeps one current record per type for each user.
     */
    public void saveUpdate(UpdateType updateType, String userId, String id, String time, int dot) {
        System.out.println("=======insert========  ");
        String sql = "select * from table_update where "
                + DbContract.UpdateColumns.name + " = ? AND "
                + DbContract.UpdateColumns.userId + " = ? ";
        Cursor c = database.rawQuery(sql, new String[]{updateType.toString(), String.valueOf(userId)});
        String name = updateType.toString();
        ContentValues values = new ContentValues();
        values.put(DbContract.UpdateColumns.name, name);
        values.put(DbContract.UpdateColumns.userId, userId);
        values.put(DbContract.UpdateColumns.id, id);
        values.put(DbContract.UpdateColumns.time, time);
        values.put(DbContract.UpdateColumns.showDot, dot);

        // An empty result means no row exists for this type and user yet, so a new one is
        // inserted; otherwise the existing row is replaced in place.
        if (c.getCount() == 0) {
            database.insert("table_update", null, values);
        } else {
            database.update("table_update", values, DbContract.UpdateColumns.name + "=? AND "
                            + DbContract.UpdateColumns.userId + "=?",
                    new String[]{
                            updateType.toString(), userId
                    });
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Upserts by userid. All nine columns are written from the row object, so any field left at
     * null or 0 overwrites the stored value.
     */
    public void saveUser(UserRow userRow) {
        System.out.println("=======insert========  ");
        String sql = "select * from table_user where "
                + DbContract.UserImageColumns.userId + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(userRow.userId)});

        ContentValues values = new ContentValues();
        values.put(DbContract.UserImageColumns.userId, userRow.userId);
        values.put(DbContract.UserImageColumns.username, userRow.username);
        values.put(DbContract.UserImageColumns.pwd, userRow.pwd);
        values.put(DbContract.UserImageColumns.homeId, userRow.homeId);
        values.put(DbContract.UserImageColumns.iconUrl, userRow.iconUrl);
        values.put(DbContract.UserImageColumns.lastLogin, userRow.lastLogin);
        values.put(DbContract.UserImageColumns.loginType, userRow.loginType);
        values.put(DbContract.UserImageColumns.state, userRow.state);
        values.put(DbContract.UserImageColumns.length, userRow.length);

        if (c.getCount() == 0) {
            database.insert("table_user", null, values);
        } else {
            database.update("table_user", values,
                    DbContract.UserImageColumns.userId + "=?",
                    new String[]{
                            userRow.userId
                    });
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Upserts by imagePath, the table's primary key; the image id and thumbnail path are replaced
     * on a repeat save.
     */
    public void saveImage(ImageItem item) {
        String sql = "select * from table_image where "
                + DbContract.UserImageColumns.imagePath + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(item.imagePath)});

        ContentValues values = new ContentValues();
        values.put(DbContract.UserImageColumns.imageId, item.imageId);
        values.put(DbContract.UserImageColumns.imagePath, item.imagePath);
        values.put(DbContract.UserImageColumns.thumbnailPath, item.thumbnailPath);

        if (c.getCount() == 0) {
            database.insert("table_image", null, values);
        } else {
            database.update("table_image", values,
                    DbContract.UserImageColumns.imagePath + "=?",
                    new String[]{
                            item.imagePath
                    });
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Returns false when no row has this userid; otherwise it deletes the row and returns true.
     */
    public Boolean deleteUser(String userId) {
        System.out.println("delete ---" + userId);
        Boolean flag;
        String sql = "select * from table_user where "
                + DbContract.UserImageColumns.userId + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (c.getCount() == 0) {
            flag = false;
        } else {
            // 根据用户ID删除用户信息
            String whereClause = DbContract.UserImageColumns.userId + "=?";
            database.delete("table_user", whereClause, new String[]{userId});

            if (c != null) {
                c.close();
            }
            flag = true;
        }
        return flag;
    }

    public List<UserRow> getAllUsers() {
        // where(1=1) matches every row, and without an ORDER BY the list follows SQLite's scan
        // order. An empty table gives an empty list.
        String sql = "select * from " + "table_user" + " where(1=1)";
        Cursor cursor = database.rawQuery(sql, null);
        List<UserRow> users = new ArrayList<>();
        if(cursor != null) {
            while (cursor.moveToNext()) {
                UserRow user = new UserRow();
                user.userId = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.userId));
                user.username = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.username));
                user.lastLogin = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.lastLogin));
                user.homeId = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.homeId));
                user.iconUrl = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.iconUrl));
                user.pwd = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.pwd));
                user.loginType = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.loginType));
                user.state = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.state));
                user.length = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.length));
                users.add(user);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return users;
    }

    /**
     * Returns null when no row has this userid; otherwise it fills every field from the first
     * match.
     */
    public UserRow getUser(String userId) {
        UserRow user=null;
        String sql = "select * from " + "table_user" + " where "
                + DbContract.UserImageColumns.userId + " = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(userId)});
        if(cursor != null) {
            if (cursor.moveToNext()) {
                user = new UserRow();
                user.userId = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.userId));
                user.username = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.username));
                user.lastLogin = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.lastLogin));
                user.homeId = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.homeId));
                user.iconUrl = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.iconUrl));
                user.pwd = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.pwd));
                user.loginType = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.loginType));
                user.state = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.state));
                user.length = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.length));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * Returns every stored image with its id, thumbnail path and image path, or an empty list when
     * the table is empty.
     */
    public List<ImageItem> getAllImages() {
        String sql = "select * from " + "table_image" + " where(1=1)";
        Cursor cursor = database.rawQuery(sql, null);
        List<ImageItem> images = new ArrayList<>();
        if(cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem image = new ImageItem();
                image.imageId = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.imageId));
                image.thumbnailPath = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.thumbnailPath));
                image.imagePath = cursor.getString(cursor
                        .getColumnIndexOrThrow(DbContract.UserImageColumns.imagePath));
                images.add(image);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return images;
    }

    /**
     * count(*) always yields one row, so rows stays 0 only if the cursor is missing or cannot
     * move.
     */
    public long countImages() {
        String sql = "select count(*) from table_image";
        Cursor cursor = database.rawQuery(sql, null);
        long rows = 0;
        if(cursor != null && cursor.moveToFirst()){
           rows = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return rows;
    }

    /**
     * Returns false when imagePath is not stored; otherwise it deletes the matching row and
     * returns true.
     */
    public Boolean deleteImage(String imagePath) {
        Boolean flag;
        String sql = "select * from table_image where "
                + DbContract.UserImageColumns.imagePath + " = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(imagePath)});
        if (c.getCount() == 0) {
            flag = false;
        } else {
            String whereClause = DbContract.UserImageColumns.imagePath + "=?";
            database.delete("table_image", whereClause, new String[]{imagePath});

            if (c != null) {
                c.close();
            }
            flag = true;
        }
        return flag;
    }
}
