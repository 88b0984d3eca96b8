/*
 * Checks under Robolectric that dbHelper replaces a user row when a user is saved again with the
 * same id, deletes it by id, and keeps one search-history row per keyword until cleared. Each test
 * works on the instance that getInstance returns for the test application.
 */
package com.melsadex.join.homed.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void usersAreSavedUpdatedAndDeleted() {
        dbHelper db = dbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.saveUser(new UserRow("alice", "1001", "pw1", "2026-01-01", "h1", "icon", 3));
        // This uses the same id "1001" with a new password. The count of 2 and the pwd "pw2" below
        // show that the save replaced the first row rather than adding one.
        db.saveUser(new UserRow("alice", "1001", "pw2", "2026-01-02", "h1", "icon", 3));
        // bob's icon is null, so a row with an empty icon must still save.
        db.saveUser(new UserRow("bob", "1002", "pw3", "2026-01-03", "h2", null, 3));

        List<UserRow> users = db.getAllUsers();
        assertEquals(2, users.size());
        assertEquals("pw2", db.getUser("1001").pwd);

        db.deleteUser("1001");
        assertNull(db.getUser("1001"));
        assertEquals(1, db.getAllUsers().size());
    }

    @Test
    public void searchHistoryKeepsOneRowPerKeyword() {
        dbHelper db = dbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.saveSearch(new SearchItem("news"));
        db.saveSearch(new SearchItem("movie"));
        // "news" is saved a second time, and the count of 2 below shows the repeat added no row.
        db.saveSearch(new SearchItem("news"));

        // The test reads table_search directly through the helper's database field, so the count
        // is checked on the stored rows.
        Cursor c = db.database.rawQuery("select * from table_search", null);
        assertEquals(2, c.getCount());
        c.close();

        db.clearSearch();
        c = db.database.rawQuery("select * from table_search", null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
