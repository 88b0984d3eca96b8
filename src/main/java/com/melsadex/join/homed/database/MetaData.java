/*
 * Holds the database file name, schema version and the column name strings that the table
 * definitions are built from. Each nested class groups the columns of one table or a family of
 * tables, and SQLiteHelper reads the user, search, update and data view groups.
 */
package com.melsadex.join.homed.database;

public class MetaData {
    public static final String DATABASE_NAME = "db_offline.db";
    /**
     * When passed to SQLiteHelper, raising this number triggers onUpgrade, which drops and
     * recreates every table and loses stored rows.
     */
    public static final int DATABASE_VERSION = 10;

    /*离线数据 表*/
    public static class OfflineMataData {
    	/**
    	 * Column names prefixed with offline_; no table built in SQLiteHelper reads them.
    	 */
    	public static String ID = "offline_id";
    	public static String NAME = "offline_name";
    	public static String FILENAME = "offline_filename";
    	public static String STATE = "offline_state";
    	public static String TYPE = "offline_type";
    	public static String DATE = "offline_date";
    	public static String TIME = "offline_time";
    	public static String SIZE = "offline_size";
    	public static String URL = "offline_url";
    	public static String JOSNSTRING = "offline_json";
    	public static String COMPLETE = "offline_complete";
    }
    
    /* 用户表*/
    public static class UserMataData {
        /**
         * Shared by two tables: table_user uses the login columns and table_image uses IMAGEPATH,
         * THUMBNAILPATH and IMAGEID.
         */
        public static String USERNAME = "username";
        public static String USERID = "userid";
        public static String PASSWORD = "pwd";
        public static String LASTLOGIN = "lastlogin";
        public static String HOMEID = "homeID";
        public static String ICONURL = "iconURL";
        public static String LOGINTYPE = "logintype";
        public static String LOGINSTATE = "state";
        public static String LENGTH = "length";
        public static String IMAGEID = "imageid";
        public static String THUMBNAILPATH = "thumbnailPath";
        public static String IMAGEPATH = "imagePath";
        public static String BITMAP = "bitmap";
        public static String ISSELECTED = "isSelected";
    }
    
    public static class DataViewMataData {
        /**
         * Columns of table_dataview, where name, userid and id together form the primary key.
         */
        public static String NAME = "name";
        public static String USERID = "userid";
        public static String ID = "id";
        public static String TIME = "time";
    }
    
    /* 搜索记录 表*/
    public static class SearchMataData {
        /**
         * The only column of the three search tables, where it is also the primary key.
         */
        public static String NAME = "name";
    }
    
    /* 更新 表*/
    public static class UpdateMataData {
        /**
         * Columns of table_update, keyed by name and userid together; showdot is stored as an
         * integer.
         */
        public static String NAME = "name";
        public static String USERID = "userid";
        public static String ID = "id";
        public static String TIME = "time";
        public static String SHOWDOT = "showdot";
    }
    
    
}
