/*
 * Stand-in for the phone's media provider, which the host (Robolectric) lacks: the files on the
 * storage with their path, mime type, size and dates, in one SQLite database. Register it for the
 * authority "media" (Robolectric.buildContentProvider(...).create(info)).
 *   content://media/external/file[/ID]             all files and folders
 *   content://media/external/images/media[/ID]     the images among them (media_type 1)
 *   content://media/external/audio/media[/ID]      audio (media_type 2)
 *   content://media/external/video/media[/ID]      video (media_type 3)
 * An insert names a file by its path (_data); what it leaves out is read from the file, as the
 * platform's scanner does: name, size, dates, mime type by the name's extension (none for a
 * folder), the media type by the mime type, and the bucket, which is the file's folder.
 */
package com.android.providers.media;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.providers.SqliteTableProvider;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MediaProvider extends SqliteTableProvider {
    /** The path segment of each media type's uri, by media_type. */
    private static final List<String> TYPES = Arrays.asList("file", "images", "audio", "video");

    /** The mime types' first part, by media_type. */
    private static final List<String> KINDS = Arrays.asList("", "image", "audio", "video");

    public MediaProvider() {
        super(Collections.singletonList("files"),
            "CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, media_type INTEGER DEFAULT 0, _size INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
    }

    @Override
    protected String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() > 1 && path.get(0).startsWith("external") && TYPES.contains(path.get(1))
            ? "files" : null;
    }

    @Override
    protected String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        int type = TYPES.indexOf(path.get(1));
        String where = selection;
        if (type > 0) {
            where = "media_type=" + type + (selection == null ? "" : " AND (" + selection + ")");
        }
        String last = uri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(last)) {
            where = "_id=" + last + (where == null ? "" : " AND (" + where + ")");
        }
        return where;
    }

    @Override
    protected ContentValues prepare(SQLiteDatabase db, String table, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = row.getAsString("_data");
        if (data == null) {
            return row;
        }
        File file = new File(data);
        File folder = file.getParentFile();
        String mime = file.isDirectory() ? null : URLConnection.guessContentTypeFromName(file.getName());
        fill(row, "_display_name", file.getName());
        fill(row, "title", file.getName().replaceFirst("\\.[^.]*$", ""));
        fill(row, "mime_type", mime);
        fill(row, "_size", file.length());
        fill(row, "date_added", System.currentTimeMillis() / 1000);
        fill(row, "date_modified", file.lastModified() / 1000);
        fill(row, "bucket_id", folder == null ? null : folder.getPath().toLowerCase().hashCode());
        fill(row, "bucket_display_name", folder == null ? null : folder.getName());
        mime = row.getAsString("mime_type");
        fill(row, "media_type", mime == null ? 0 : Math.max(0, KINDS.indexOf(mime.split("/")[0])));
        return row;
    }

    private static void fill(ContentValues row, String column, Object value) {
        if (!row.containsKey(column)) {
            row.put(column, value == null ? null : value.toString());
        }
    }
}
