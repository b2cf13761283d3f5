/*
 * Exercises the app's two content providers through the application's ContentResolver: inserts,
 * selective queries, updates, deletes and bulk inserts on their URIs, with Robolectric's record of
 * change notifications. Further cases check that a failed delete, update or insert reaches the
 * caller as an exception and notifies nothing, and that an unknown path is refused.
 */
package com.melvenix.android.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Values holding only _id, so rows are told apart by id alone.
     */
    private static ContentValues row(long id) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        return values;
    }

    private List<Long> ids(Uri uri, String selection, String... args) {
        List<Long> ids = new ArrayList<>();
        // Only _id is read, sorted ascending; try-with-resources closes the cursor.
        try (Cursor cursor = resolver.query(uri, new String[]{"_id"}, selection, args, "_id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    /** insert two, query with a selection, update one, delete one, bulkInsert with a duplicate. */
    private void exercise(Uri uri) {
        assertEquals(ContentUris.withAppendedId(uri, 1), resolver.insert(uri, row(1)));
        resolver.insert(uri, row(2));
        // Trace: rows 1 and 2 exist, so _id > 1 yields 2; the update moves 2 to 5 and the delete
        // removes 1, leaving 5.
        assertEquals(listOf(2L), ids(uri, "_id > ?", "1"));
        assertEquals(1, resolver.update(uri, row(5), "_id = ?", new String[]{"2"}));
        assertEquals(1, resolver.delete(uri, "_id = ?", new String[]{"1"}));
        // bulkInsert of 5 and 6 returns 2 and leaves 5 and 6, so the duplicate 5 is counted and
        // raises no error.
        assertEquals(2, resolver.bulkInsert(uri, new ContentValues[]{row(5), row(6)}));
        assertEquals(listOf(5L, 6L), ids(uri, null));

        List<ShadowContentResolver.NotifiedUri> notified = shadowOf(resolver).getNotifiedUris();
        // Five notifications: two inserts, one update, one delete and one for the whole
        // bulkInsert; the queries add none.
        assertEquals(5, notified.size());
        for (ShadowContentResolver.NotifiedUri n : notified) {
            assertEquals(uri, n.uri);
        }
    }

    private static List<Long> listOf(Long... ids) {
        List<Long> list = new ArrayList<>();
        for (Long id : ids) {
            list.add(id);
        }
        return list;
    }

    @Test
    public void melvenixProviderStoresRows() {
        exercise(MelvenixProvider.TODO_URI);
    }

    @Test
    public void xtProviderStoresRows() {
        exercise(XTMelvenixProvider.XT_MSG_CACHE_URI);
    }

    @Test
    public void todoNoticeUrisStoreRows() {
        // Each notice URI, checked on its own, ends up holding row 3.
        for (Uri uri : new Uri[]{XTMelvenixProvider.XT_TODO_NOTICE_NEW_URI, XTMelvenixProvider.XT_TODO_NOTICE_TAG_URI}) {
            resolver.insert(uri, row(3));
            assertEquals(listOf(3L), ids(uri, null));
        }
    }

    /** A delete on a column the table lacks, or an update onto a taken _id, reaches the caller unannounced. */
    @Test
    public void failedDeleteAndUpdateReachTheCaller() {
        for (Uri uri : new Uri[]{MelvenixProvider.TODO_URI, XTMelvenixProvider.XT_MSG_CACHE_URI}) {
            resolver.insert(uri, row(7));
            resolver.insert(uri, row(8));
            try {
                // missing is not a column, so the delete throws; the update below would move 7
                // onto the taken 8 and throws too.
                resolver.delete(uri, "missing = ?", new String[]{"7"});
                fail(uri.toString());
            } catch (SQLiteException expected) {
            }
            try {
                resolver.update(uri, row(7), "_id = ?", new String[]{"8"});
                fail(uri.toString());
            } catch (SQLiteException expected) {
            }
            assertEquals(listOf(7L, 8L), ids(uri, "_id >= ?", "7"));
        }
        // Only the four successful inserts notified; the failed deletes and updates added none.
        assertEquals(4, shadowOf(resolver).getNotifiedUris().size());
        // Rows 7 and 8 are removed again from both providers.
        resolver.delete(MelvenixProvider.TODO_URI, "_id >= 7", null);
        resolver.delete(XTMelvenixProvider.XT_MSG_CACHE_URI, "_id >= 7", null);
    }

    @Test
    public void unknownUriAndFailedInsertAreRefused() {
        // One unknown path under each provider's authority; the query is refused with
        // IllegalArgumentException.
        for (Uri uri : new Uri[]{Uri.parse("content://com.tellhow.yzj/nothing"), Uri.parse("content://com.tellhow.yzj.xt/nothing")}) {
            try {
                resolver.query(uri, null, null, null, null);
                fail(uri.toString());
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().startsWith("Unknown URI"));
            }
        }
        resolver.insert(MelvenixProvider.APPCENTER_URI, row(1));
        try {
            // A second insert of _id 1 fails and surfaces as SQLException; only the first insert
            // notified.
            resolver.insert(MelvenixProvider.APPCENTER_URI, row(1));
            fail();
        } catch (SQLException expected) {
            assertTrue(expected.getMessage().startsWith("Failed to insert row"));
        }
        assertEquals(1, shadowOf(resolver).getNotifiedUris().size());
    }
}
