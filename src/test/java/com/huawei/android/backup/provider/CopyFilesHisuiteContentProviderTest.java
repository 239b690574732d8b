/*
 * Exercises CopyFilesHisuiteContentProvider only through the application's ContentResolver and its
 * content URI. The steps form one sequence: an insert returns the table URI itself, a query for
 * filePath sees that one row, and a delete with a selection argument removes it. Finally, an
 * insert to an unknown sub-path returns null.
 */
package com.huawei.android.backup.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The copy-path table, reached by another app through the authority the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CopyFilesHisuiteContentProviderTest {
    /**
     * Robolectric registers providers declared in the manifest, so this authority reaches the
     * provider without any direct setup.
     */
    private static final Uri COPY_PATH =
            Uri.parse("content://com.huawei.KoBackup.provider.CopyFilesHisuiteContentProvider/copy_path");

    @Test
    public void insertQueryAndDeleteThroughResolver() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("filePath", "/sdcard/Pictures/a.jpg");

        assertEquals(COPY_PATH, resolver.insert(COPY_PATH, values));
        try (Cursor cursor = resolver.query(COPY_PATH, new String[] {"filePath"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("/sdcard/Pictures/a.jpg", cursor.getString(0));
            assertEquals(1, cursor.getCount());
        }
        assertEquals(1, resolver.delete(COPY_PATH, "filePath = ?", new String[] {"/sdcard/Pictures/a.jpg"}));
        // The appended segment gives a URI that the provider does not match, so the insert yields
        // null and adds no row.
        assertNull(resolver.insert(Uri.withAppendedPath(COPY_PATH, "other"), values));
    }
}
