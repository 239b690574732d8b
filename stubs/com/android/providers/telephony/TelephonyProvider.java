/*
 * Stand-in for the phone's telephony provider, which the host (Robolectric) lacks: SMS, MMS with
 * their addresses and parts, and message threads, in one SQLite database. Register it for the
 * authorities "sms;mms;mms-sms" (Robolectric.buildContentProvider(...).create(info)).
 *   content://sms[/inbox|sent|draft|outbox][/ID]        table sms (type 1..4 by box)
 *   content://mms[/inbox|sent|drafts|outbox][/ID]       table pdu (msg_box 1..4 by box)
 *   content://mms/ID/addr, content://mms/ID/part        tables addr, part of one message
 *   content://mms/part/ID                               a part; its file through openFile
 *   content://mms-sms/threadID?recipient=A              the thread id of a recipient
 *   content://mms-sms/canonical-addresses               the recipients of all threads
 * A thread (table threads) lists its recipients' canonical address ids in recipient_ids, apart by
 * spaces, as the platform's does.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * Resolves each sms, mms or mms-sms uri to a Target (a table, a filter and values pinned on
 * insert), then runs the query, insert, delete or update on one in-memory SQLite database. A
 * thread id comes from finding or adding each recipient in canonical_addresses, then finding or
 * adding their space-joined ids in threads. An sms insert that has an address and no thread_id
 * gets its thread that way. Each inserted part gets a file path under the app's files dir, which
 * openFile opens by querying that part's _data.
 */
public class TelephonyProvider extends ContentProvider {
    private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox");
    private static final List<String> MMS_BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                        + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                        + " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                        + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                        + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER,"
                        + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT,"
                        + " sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT,"
                        + " creator TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER,"
                        + " rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER,"
                        + " retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER,"
                        + " resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, network_type INTEGER)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, contact_id INTEGER,"
                        + " address TEXT, type INTEGER, charset INTEGER)");
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER DEFAULT 0,"
                        + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
                        + " ctt_t TEXT, _data TEXT, text TEXT)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0,"
                        + " recipient_ids TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Where a uri points: a table, a filter on it, and the column that takes the box number. */
    private static final class Target {
        String table;
        String where;
        String[] args;
        ContentValues fixed = new ContentValues();
    }

    private Target resolve(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        Target target = new Target();
        switch (uri.getAuthority()) {
            case "sms":
                target.table = "sms";
                if (SMS_BOXES.indexOf(first) > 0) {
                    target.where = "type=" + SMS_BOXES.indexOf(first);
                    target.fixed.put("type", SMS_BOXES.indexOf(first));
                } else if (!first.isEmpty()) {
                    whereId(target, first);
                }
                return target;
            case "mms":
                if ("part".equals(first)) {
                    target.table = "part";
                    if (path.size() > 1) {
                        whereId(target, path.get(1));
                    }
                } else if (path.size() == 2 && ("addr".equals(path.get(1)) || "part".equals(path.get(1)))) {
                    target.table = path.get(1);
                    String column = "part".equals(target.table) ? "mid" : "msg_id";
                    target.where = column + "=?";
                    target.args = new String[] {first};
                    target.fixed.put(column, Long.parseLong(first));
                } else {
                    target.table = "pdu";
                    if (MMS_BOXES.indexOf(first) > 0) {
                        target.where = "msg_box=" + MMS_BOXES.indexOf(first);
                        target.fixed.put("msg_box", MMS_BOXES.indexOf(first));
                    } else if (!first.isEmpty()) {
                        whereId(target, first);
                    }
                }
                return target;
            // Every mms-sms uri other than threadID reads canonical_addresses here, conversations
            // included, whereas the platform's provider serves threads and conversations by path.
            default:
                target.table = "canonical_addresses";
                return target;
        }
    }

    private static void whereId(Target target, String id) {
        target.where = "_id=?";
        target.args = new String[] {id};
    }

    private static String and(String first, String second) {
        if (first == null) {
            return second;
        }
        return second == null ? first : "(" + first + ") AND (" + second + ")";
    }

    private static String[] concat(String[] first, String[] second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        String[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("mms-sms".equals(uri.getAuthority()) && "threadID".equals(uri.getLastPathSegment())) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            cursor.addRow(new Object[] {threadId(uri.getQueryParameters("recipient"))});
            return cursor;
        }
        Target target = resolve(uri);
        return helper.getReadableDatabase().query(target.table, projection, and(target.where, selection),
                concat(target.args, selectionArgs), null, null, sortOrder);
    }

    /** Returns the thread of a set of recipients, making it when it is new. */
    private long threadId(List<String> recipients) {
        SQLiteDatabase db = helper.getWritableDatabase();
        StringBuilder ids = new StringBuilder();
        for (String recipient : recipients) {
            ids.append(ids.length() == 0 ? "" : " ")
                    .append(rowId(db, "canonical_addresses", "address", recipient));
        }
        return rowId(db, "threads", "recipient_ids", ids.toString());
    }

    /** Returns the id of the row whose column holds the value, adding the row when there is none. */
    private static long rowId(SQLiteDatabase db, String table, String column, String value) {
        try (Cursor cursor = db.query(table, new String[] {"_id"}, column + "=?", new String[] {value}, null,
                null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.insert(table, null, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = resolve(uri);
        ContentValues row = new ContentValues(values);
        row.putAll(target.fixed);
        if ("sms".equals(target.table) && !row.containsKey("thread_id") && row.getAsString("address") != null) {
            row.put("thread_id", threadId(Arrays.asList(row.getAsString("address"))));
        }
        // No thread row is updated here, whereas the platform's provider keeps a thread's date,
        // message count and snippet current as messages are added.
        long id = helper.getWritableDatabase().insert(target.table, null, row);
        if (id == -1) {
            return null;
        }
        if ("part".equals(target.table)) {
            ContentValues data = new ContentValues();
            data.put("_data", new File(getContext().getFilesDir(), "mms_part_" + id).getPath());
            helper.getWritableDatabase().update("part", data, "_id=" + id, null);
            return ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
        }
        return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority()), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = resolve(uri);
        return helper.getWritableDatabase().delete(target.table, and(target.where, selection),
                concat(target.args, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = resolve(uri);
        return helper.getWritableDatabase().update(target.table, values, and(target.where, selection),
                concat(target.args, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // The platform's providers return a mime type for these uris; this stub always returns
        // null.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[] {"_data"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
