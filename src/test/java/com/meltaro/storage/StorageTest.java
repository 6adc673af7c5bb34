/*
 * Checks the favorites database wrapper and the preferences wrapper against Robolectric's context:
 * the table exists after creation, rows persist across connections, failing statements report
 * through errorMsg, and a value written through one Preferences is read through another.
 */
package com.meltaro.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.meltaro.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * isTableExists takes the table name wrapped in single quotes.
     */
    private static final String FAVORITES = "'" + DBConnection.TABLE_FAVORITES + "'";

    @Test
    public void favoritesDatabaseIsCreatedAndKeepsItsRows() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        DBConnection db = new DBConnection(activity);
        db.createDataBase();
        assertTrue(db.isTableExists(FAVORITES, false));
        assertTrue(db.executeUpdate("insert into tblFavorites (ImageResourceID) values ('7')"));
        assertEquals(1, db.countRecords(DBConnection.TABLE_FAVORITES));
        Cursor cursor = db.executeQuery("select ImageResourceID from tblFavorites");
        assertTrue(cursor.moveToFirst());
        assertEquals("7", cursor.getString(0));
        cursor.close();
        db.close();

        // A second connection on the application context must see the row the first one wrote, so
        // both reach the same database.
        DBConnection again = new DBConnection(RuntimeEnvironment.getApplication());
        again.createDataBase();
        again.open();
        assertEquals(1, again.countRecords(DBConnection.TABLE_FAVORITES, "ImageResourceID = '7'"));
        assertTrue(again.isTableExists(FAVORITES, true));
        again.close();
    }

    @Test
    public void badStatementsGiveTheirError() throws Exception {
        DBConnection db = new DBConnection(RuntimeEnvironment.getApplication());
        db.createDataBase();
        // Failures return false, null or -1 and leave the database's error text in errorMsg.
        assertFalse(db.executeUpdate("insert into tblMissing values (1)"));
        assertTrue(db.errorMsg.contains("tblMissing"));
        assertNull(db.executeQuery("select * from tblMissing"));
        assertTrue(db.errorMsg.contains("tblMissing"));
        assertEquals(-1, db.countRecords("tblMissing"));
        assertTrue(db.executeUpdate("delete from tblFavorites"));
        // A successful statement resets errorMsg to empty.
        assertEquals("", db.errorMsg);
        assertFalse(db.isTableExists("'tblMissing'", false));
        db.close();
    }

    @Test
    public void preferencesAreSharedAndFallBackToTheDefault() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        new Preferences(activity).putValue("song", "second song");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("second song", new Preferences(context).getValue("song", "none"));
        // A missing key returns the given default.
        assertEquals("none", new Preferences(context).getValue("volume", "none"));
    }
}
