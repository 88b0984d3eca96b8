/*
 * One table_dataview row, returned by dbHelper.getDataView when a stored match exists.
 */
package com.melsadex.join.homed.database;

public final class DataViewRow {
    String name;
    String userId;
    String id;
    String time;
}
