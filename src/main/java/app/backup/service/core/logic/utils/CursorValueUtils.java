package app.backup.service.core.logic.utils;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Map;

/**
 * Reads cursor rows into ContentValues by a column type map (1 text, 2 int, 3 long, 4 blob,
 * 5 double), and hashes record keys.
 */
public class CursorValueUtils {
    private CursorValueUtils() {
    }

    /**
     * Returns the row's columns that the map names and the cursor holds; null values are kept as
     * null. Returns null for a null cursor or map.
     */
    public static ContentValues toContentValues(Cursor cursor, Map<String, Integer> columnTypes) {
        if (cursor == null || columnTypes == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            Integer type = columnTypes.get(name);
            if (type == null) {
                continue;
            }
            if (cursor.isNull(i)) {
                values.putNull(name);
                continue;
            }
            switch (type) {
                case 2:
                    values.put(name, cursor.getInt(i));
                    break;
                case 3:
                    values.put(name, cursor.getLong(i));
                    break;
                case 4:
                    values.put(name, cursor.getBlob(i));
                    break;
                case 5:
                    values.put(name, cursor.getDouble(i));
                    break;
                default:
                    values.put(name, cursor.getString(i));
                    break;
            }
        }
        return values;
    }

    public static int hashRecord(String key) {
        return key == null ? 0 : key.hashCode();
    }
}
