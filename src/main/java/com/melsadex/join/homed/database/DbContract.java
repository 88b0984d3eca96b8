/*
 * Column names shared by the CREATE statements in DbOpenHelper and the queries in dbHelper,
 * grouped by the tables that use them. The values are spliced into SQL text, so changing one
 * renames a column for both the schema and every query.
 */
package com.melsadex.join.homed.database;

/**
 * Database description
 */
public final class DbContract {
    /**
     * The single column of table_search, taobao_search and table_search_product.
     */
    public static final class SearchColumns {
        public static String name = "name";
    }

    /**
     * Serves two tables: the names from username to length build table_user, and imagePath,
     * thumbnailPath and imageid build table_image.
     */
    public static final class UserImageColumns {
        public static String username = "username";
        public static String userId = "userid";
        public static String pwd = "pwd";
        public static String lastLogin = "lastlogin";
        public static String homeId = "homeID";
        public static String iconUrl = "iconURL";
        public static String loginType = "logintype";
        public static String state = "state";
        public static String length = "length";

        public static String imageId = "imageid";
        public static String thumbnailPath = "thumbnailPath";
        public static String imagePath = "imagePath";
        public static String bitmap = "bitmap";
        public static String isSelected = "isSelected";
    }

    /**
     * The same four names as DataViewColumns, plus showdot, which exists only in table_update.
     */
    public static final class UpdateColumns {
        public static String name = "name";
        public static String userId = "userid";
        public static String id = "id";
        public static String time = "time";
        public static String showDot = "showdot";
    }

    public static final class DataViewColumns {
        public static String name = "name";
        public static String userId = "userid";
        public static String id = "id";
        public static String time = "time";
    }
}
