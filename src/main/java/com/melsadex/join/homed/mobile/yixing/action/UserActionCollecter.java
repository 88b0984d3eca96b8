/*
 * Keeps user action strings as rows of a local SQLite table named records and hands them back in
 * batches. One shared instance comes from getInstance and opens a writable database through
 * ActionDbHelper. addAction appends a row and returns how many rows are now stored. getActions
 * reads up to a given number of rows, with their ids. removeActions then deletes just those ids.
 * closeDB closes the database and drops the shared instance, so the next getInstance opens a fresh
 * one.
 */
package com.melsadex.join.homed.mobile.yixing.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melsadex.join.homed.action.ActionDbHelper;

import java.util.ArrayList;
import java.util.List;

public class UserActionCollecter {
	
	private ActionDbHelper sqliteHelper;
	private SQLiteDatabase database;
	private Context ctx;
	private static UserActionCollecter mUserActionCollection;
	
	public UserActionCollecter(Context ctx) {
		sqliteHelper = new ActionDbHelper(ctx);
		// Opened once per object and used by every method below; after closeDB, getInstance builds
		// a new object and so reopens it.
		database = sqliteHelper.getWritableDatabase();
		this.ctx = ctx;
	}
	
	public static UserActionCollecter getInstance(Context ctx) {
		if (mUserActionCollection == null) {
			mUserActionCollection = new UserActionCollecter(ctx);
		}
		return mUserActionCollection;
	}
	
	public void closeDB() {
		if (database != null) {
			database.close();	
		}
		mUserActionCollection = null;
	}
	
	/**
	 * Returns true only when the DELETE runs without an SQLException; that exception is swallowed
	 * and reported as false.
	 */
	public boolean clear() {
		boolean result = false;
		String sql = "DELETE FROM records";
		try {
			database.execSQL(sql);
			result = true;
		} catch (SQLException e) {
			
		}
		return result;
	}
	
	public int addAction(String actionString) {
		int result = -1;
		ContentValues values = new ContentValues();
		values.put("content", actionString);
		// The result is the row count after the insert, taken with a full query: 9 stored rows
		// plus one insert gives 10, which callers compare with their batch size; -1 means no count
		// was taken.
		if (database.insertOrThrow("records", null, values) != -1) {
			String sql = "select * from records";
			Cursor c = database.rawQuery(sql, null);
			if (c != null) {
				result = c.getCount();
				c.close();
			}
		}
		return result;
	}
	
	public List<String> getActions(int count) {
		return getActions(count, null);
	}
	
	/**
	 * As getActions(count), and also puts each returned row's id into ids when ids is not null.
	 */
	public List<String> getActions(int count, List<Long> ids) {
		List<String> result = new ArrayList<String>();
		// count goes straight into the LIMIT clause, and with no ORDER BY the rows come back in
		// the table's default order.
		String sql = "select * from records limit " + count;
		Cursor c = database.rawQuery(sql, null);
		while (c != null && c.moveToNext()) {
			result.add(c.getString(c.getColumnIndexOrThrow("content")));
			if (ids != null) {
				ids.add(c.getLong(c.getColumnIndexOrThrow("id")));
			}
		}
		if (c != null) {
			c.close();
		}
		return result;
	}
	
	/**
	 * Deletes only the rows with these ids, so rows stored after they were read are kept.
	 */
	public void removeActions(List<Long> ids) {
		for (Long id : ids) {
			// Each id is deleted with its own statement; an id no longer present deletes nothing.
			database.delete("records", "id = ?", new String[]{String.valueOf(id)});
		}
	}
	
}
