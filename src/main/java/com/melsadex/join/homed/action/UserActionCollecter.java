/*
 * Stores user action strings as rows of a records table and reads them back in batches. One shared
 * instance is built on the first getInstance call. It opens a writable database in its constructor
 * and holds it until closeDB, which also drops the shared instance so the next getInstance opens a
 * new one. addAction reports the row count after each insert, getActions reads up to a given
 * number of stored strings, and clear empties the table.
 */
package com.melsadex.join.homed.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

// 事件数据采集

public class UserActionCollecter {

	/**
	 * Shared instance, set by getInstance and reset to null by closeDB.
	 */
	private static UserActionCollecter mUserActionCollection;

	private UserActionDB sqliteHelper;
	private SQLiteDatabase database;
	private Context ctx;

	public UserActionCollecter(Context context) {
		sqliteHelper = new UserActionDB(context);
		database = sqliteHelper.getWritableDatabase();
		ctx = context;
	}

	/**
	 * Builds the collector only when none exists; later calls return it whatever context they
	 * pass, so the first caller's context is the one kept.
	 */
	public static UserActionCollecter getInstance(Context context) {
		if (mUserActionCollection == null)
			mUserActionCollection = new UserActionCollecter(context);
		return mUserActionCollection;
	}

	// 关闭数据库
	public void closeDB() {
        if (database != null)
            database.close();
        // Clearing the field makes the next getInstance build a new collector with a freshly
        // opened database.
        mUserActionCollection = null;
	}
	
	// 清除数据库中的数据
	public boolean clear() {
		boolean result = false;
		String sql = "DELETE FROM records";
		try {
			database.execSQL(sql);
			result = true;
		} catch (SQLException e) {

		}
		// False only when the delete raised SQLException, which is swallowed here.
		return result;
	}

	// 插入事件到数据库
	public int addAction(String action) { // 成功返回当前数据库中记录数，否则-1
		int size = -1; 
		
		ContentValues values = new ContentValues();
		values.put("content", action);
		long result = database.insertOrThrow("records", null,
				values);
		if (result != -1) { 
			// 插入成功，获取数据库中记录个数
			String sql = "select * from records";  
			// The count comes from selecting every row, e.g. the third insert into an empty table
			// returns 3.
			Cursor cursor = database.rawQuery(sql, null);
			if (null != cursor) {
				size = cursor.getCount();  
				cursor.close();
			}
		}
		return size;
	}

	// 取出指定count条事件
	public List<String> getActions(int count) {
		List<String> array = new ArrayList<String>();

		// The count is put straight into the SQL; in SQLite a limit of 0 yields an empty list, a
		// negative one yields every row, and without ORDER BY the rows come in no guaranteed
		// order.
		String sql = "select * from records limit "
				+ count;
		Cursor cursor = database.rawQuery(sql, null);
		String content = null;
		while (cursor != null && cursor.moveToNext()) {// 逐条遍历，将其装入列表中
			content = cursor.getString(cursor
					.getColumnIndexOrThrow("content"));
			array.add(content);
		}
		if (cursor != null)
			cursor.close();

		return array;
	}
}
