/*
 * Holds one table_update row that dbHelper.getUpdate fills for a given type and user.
 */
package com.melsadex.join.homed.database;

public final class UpdateRow {
    String name;
    String userId;
    public String id;//数据ID编号
    String time;//操作时间
    public int showDot;//是否显示小红点
}
