package com.melsadex.join.homed.mobile.yixing.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a content Uri of a picked picture into the file path the media provider stores for it.
 */
public final class MediaPathResolver {

    /**
     * Only the static lookup is meant to be used, so no instances are made.
     */
    private MediaPathResolver() {
    }

    /**
     * Looks up the "_data" column of the first row that uri, selection and selectionArgs select;
     * null when the provider has no such row or column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        // MediaStore.MediaColumns.DATA is the "_data" column. Only that one column is asked for,
        // so the result has one column or none.
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection,
                    selectionArgs, null);
            // An empty result leaves moveToFirst false, so null is returned.
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the provider left the column out.
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } finally {
            // The cursor is closed in finally, so the early return with the value still releases
            // it.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
