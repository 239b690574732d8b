/*
 * Keeps a backup's tables in memory as a map from table name to row list. open clears the map and
 * loads the existing XML file, if there is one. insert, bulkInsert and renameTable change the map
 * and mark it changed, and the query methods filter and project rows straight from memory. Nothing
 * reaches disk until close, which rewrites the whole file only when something changed since open.
 * insert refuses rows until an open has set filePath, so open must come first. Each value is
 * written with a one-letter type tag, so integers, longs and booleans read back with their own
 * type.
 */
package c.c.c.b.backup.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The store of a backup's info.xml: tables of rows kept in memory and written out as XML when
 * the store is closed. Values keep their type (text, integer, long, boolean).
 *
 * <pre>
 * &lt;info&gt;&lt;table name="HeaderInfo"&gt;&lt;row&gt;&lt;value name="version" type="i"&gt;3&lt;/value&gt;...
 * </pre>
 */
public class StoreHandlerInfo extends StoreHandler {
    private static final String TAG = "StoreHandlerInfo";

    /**
     * LinkedHashMap keeps tables in insertion order, so the file lists them in the order they were
     * loaded or first created.
     */
    private final Map<String, List<ContentValues>> tables = new LinkedHashMap<>();

    /**
     * Set by each successful insert and by renameTable, and cleared by open and close; close
     * writes only while it is set.
     */
    private boolean changed = false;

    public StoreHandlerInfo() {
        suffix = ".xml";
    }

    @Override
    public synchronized boolean open(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The suffix test ignores case: "dir/info" becomes "dir/info.xml", while "dir/INFO.XML" is
        // kept as given.
        String fullName = path.toLowerCase(locale).endsWith(suffix) ? path : path + suffix;
        // Clearing first keeps the tables of a previously opened file from mixing into this one.
        tables.clear();
        changed = false;
        File file = SdCardFileUtils.getSdCardFile(fullName);
        // A missing file is not an error and opens as an empty store; a file that fails to parse
        // returns false before filePath is set.
        if (file.exists() && !read(file)) {
            return false;
        }
        filePath = fullName;
        return true;
    }

    @Override
    public boolean openPath(String path) {
        // True only when the file already exists on disk, so a fresh path opens yet reports false.
        return open(path) && SdCardFileUtils.getSdCardFile(filePath).exists();
    }

    @Override
    public synchronized void close() {
        // Nothing is written when no change happened or no open succeeded.
        if (changed && filePath != null) {
            write(SdCardFileUtils.getSdCardFile(filePath));
        }
        changed = false;
    }

    @Override
    public synchronized ContentValues[] queryRecords(String tableName, String[] columnNames, String selection,
        String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = tables.get(tableName);
        if (rows == null) {
            // An unknown table gives an empty array rather than null; matching rows come back in
            // insertion order.
            return new ContentValues[0];
        }
        List<ContentValues> result = new ArrayList<>();
        for (ContentValues row : rows) {
            if (matches(row, selection, selectionArgs)) {
                result.add(project(row, columnNames));
            }
        }
        return result.toArray(new ContentValues[0]);
    }

    /**
     * Only "column = ?" selections joined by "and" are understood.
     */
    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (TextUtils.isEmpty(selection)) {
            return true;
        }
        // Example: "name = ? AND type = ?" with args {"a", "7"} gives the columns name and type. A
        // row matches only if getAsString yields "a" and "7", so an Integer 7 matches the text
        // "7".
        String[] parts = selection.split("(?i)\\s+and\\s+");
        for (int i = 0; i < parts.length; i++) {
            String column = parts[i].split("=")[0].trim();
            // A clause with no matching argument makes every row fail.
            String expected = args != null && i < args.length ? args[i] : null;
            if (expected == null || !expected.equals(row.getAsString(column))) {
                return false;
            }
        }
        return true;
    }

    private static ContentValues project(ContentValues row, String[] columnNames) {
        if (columnNames == null) {
            // A null column list returns a copy of the whole row.
            return new ContentValues(row);
        }
        ContentValues values = new ContentValues();
        for (String column : columnNames) {
            // Requested columns that the row lacks are left out instead of being put as null.
            if (row.containsKey(column)) {
                putValue(values, column, row.get(column));
            }
        }
        return values;
    }

    @Override
    public synchronized int bulkInsert(String tableName, ContentValues[] valuesArr, Handler.Callback callback,
        Object msg) {
        if (valuesArr == null) {
            return 2;
        }
        int done = 0;
        for (ContentValues values : valuesArr) {
            // A cancel stops the loop but keeps the rows already inserted.
            if (isCancelled()) {
                break;
            }
            insert(tableName, values);
            done++;
            // Progress goes to the callback after each row, as done out of the array length.
            notifyCallback(0, done, valuesArr.length, callback, msg);
        }
        // Returns 1 only when the loop ran over every row; a cancel after 3 of 5 rows returns 2.
        return done == valuesArr.length ? 1 : 2;
    }

    @Override
    public synchronized int insert(String tableName, ContentValues values) {
        // Rows are refused until open has set filePath.
        if (filePath == null || values == null) {
            return 2;
        }
        List<ContentValues> rows = tables.get(tableName);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(tableName, rows);
        }
        // Copying means later changes to the caller's ContentValues do not reach the stored row.
        rows.add(new ContentValues(values));
        changed = true;
        return 1;
    }

    /**
     * Transactions do nothing: all changes stay in memory until close writes them.
     */
    @Override
    public void beginTransaction() {
    }

    @Override
    public void endTransaction() {
    }

    @Override
    public synchronized Cursor query(String tableName, String[] columnNames, String selection,
        String[] selectionArgs, String sortOrder) {
        ContentValues[] rows = queryRecords(tableName, columnNames, selection, selectionArgs, sortOrder);
        // Without requested columns, the cursor takes every key seen in the table's rows, in
        // first-seen order; a row that lacks a column gets a null cell.
        Set<String> columns = columnNames != null ? new LinkedHashSet<>(java.util.Arrays.asList(columnNames))
            : getColumnNames(tableName);
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            List<Object> cells = new ArrayList<>();
            for (String column : columns) {
                cells.add(row.get(column));
            }
            cursor.addRow(cells);
        }
        return cursor;
    }

    @Override
    public synchronized boolean tableExists(String tableName) {
        return tables.containsKey(tableName);
    }

    @Override
    public synchronized boolean renameTable(String oldTableName, String newTableName) {
        List<ContentValues> rows = tables.remove(oldTableName);
        if (rows == null) {
            return false;
        }
        // A table already under the new name is replaced.
        tables.put(newTableName, rows);
        changed = true;
        return true;
    }

    @Override
    public synchronized Set<String> getColumnNames(String tableName) {
        Set<String> names = new LinkedHashSet<>();
        List<ContentValues> rows = tables.get(tableName);
        if (rows != null) {
            for (ContentValues row : rows) {
                names.addAll(row.keySet());
            }
        }
        return names;
    }

    private boolean read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, StandardCharsets.UTF_8.name());
            List<ContentValues> rows = null;
            ContentValues row = null;
            // Only start tags matter. A table tag starts a new row list, replacing an earlier
            // table of that name; row tags before any table and value tags before any row are
            // ignored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("table".equals(tag)) {
                    rows = new ArrayList<>();
                    tables.put(parser.getAttributeValue(null, "name"), rows);
                } else if ("row".equals(tag) && rows != null) {
                    row = new ContentValues();
                    rows.add(row);
                } else if ("value".equals(tag) && row != null) {
                    String name = parser.getAttributeValue(null, "name");
                    String type = parser.getAttributeValue(null, "type");
                    // nextText reads the element's text, which parse turns into the type named by
                    // the attribute; for example, type "l" with text "5" gives Long 5.
                    putValue(row, name, parse(type, parser.nextText()));
                }
            }
            return true;
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            BackupLog.logError(TAG, "read info file failed.");
            return false;
        }
    }

    private void write(File file) {
        File parent = file.getParentFile();
        // A failed mkdirs is only logged; opening the file stream would then fail and be logged as
        // well.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            BackupLog.logError(TAG, "create info dir failed.");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, StandardCharsets.UTF_8.name());
            serializer.startDocument(StandardCharsets.UTF_8.name(), true);
            serializer.startTag(null, "info");
            for (Map.Entry<String, List<ContentValues>> table : tables.entrySet()) {
                serializer.startTag(null, "table").attribute(null, "name", table.getKey());
                for (ContentValues row : table.getValue()) {
                    serializer.startTag(null, "row");
                    for (String key : row.keySet()) {
                        Object value = row.get(key);
                        // Null values are not written, so they read back as absent keys rather
                        // than as null.
                        if (value == null) {
                            continue;
                        }
                        serializer.startTag(null, "value").attribute(null, "name", key)
                            .attribute(null, "type", typeOf(value)).text(String.valueOf(value))
                            .endTag(null, "value");
                    }
                    serializer.endTag(null, "row");
                }
                serializer.endTag(null, "table");
            }
            serializer.endTag(null, "info");
            serializer.endDocument();
        } catch (IOException | RuntimeException e) {
            BackupLog.logError(TAG, "write info file failed.");
        }
    }

    private static String typeOf(Object value) {
        if (value instanceof Integer) {
            return "i";
        } else if (value instanceof Long) {
            return "l";
        } else if (value instanceof Boolean) {
            return "b";
        }
        // Any other type, such as Double or byte[], is written as "s" through String.valueOf and
        // reads back as text.
        return "s";
    }

    private static Object parse(String type, String text) {
        if ("i".equals(type)) {
            return Integer.valueOf(text);
        } else if ("l".equals(type)) {
            return Long.valueOf(text);
        } else if ("b".equals(type)) {
            return Boolean.valueOf(text);
        }
        // A missing or unknown type returns the text unchanged; for "b", any text other than
        // "true" in any case gives false.
        return text;
    }

    private static void putValue(ContentValues values, String key, Object value) {
        // ContentValues has a put overload for each type, so each branch casts to keep the value's
        // type instead of turning it into text.
        if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, String.valueOf(value));
        }
    }
}
