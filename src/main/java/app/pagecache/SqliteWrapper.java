/*
 * Wraps ContentResolver insert and query so that SQLite errors are logged first and then split by
 * kind: a full-disk error shows a short toast and makes the call return null, while any other
 * SQLiteException is rethrown to the caller.
 */
package app.pagecache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public final class SqliteWrapper {

	public static void handleSqliteException(Context context,
			SQLiteException e) {
		if (isDiskFull(e)) {
			// framework string resource 0x010400e3
			Toast.makeText(context, 17039587, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Rethrowing keeps every SQLite error except a full disk visible to callers of insert
			// and query.
			throw e;
		}
	}

	public static boolean isDiskFull(SQLiteException e) {
		return e instanceof SQLiteFullException;
	}

	// Wrap the insert method
	public static Uri insert(Context context, ContentResolver resolver,
			Uri url, ContentValues values) {
		try {
			return resolver.insert(url, values);
		} catch (SQLiteException sqliteException) {
			Log.e("SqliteWrapper",
					"Catch a SQLiteException when insert: "
							+ sqliteException.getMessage());
			handleSqliteException(context, sqliteException);
			// Reached only after the disk-full toast, so null tells the caller the row was not
			// stored.
			return null;
		}
	}

	// Wrap the query method
	public static Cursor query(Context context, ContentResolver resolver,
			Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		try {
			return resolver.query(uri, projection, selection, selectionArgs,
					sortOrder);
		} catch (SQLiteException sqliteException) {
			Log.e("SqliteWrapper",
					"Catch a SQLiteException when query: "
							+ sqliteException.getMessage());
			handleSqliteException(context, sqliteException);
			return null;
		} 
	}
}
