/*
 * Finds "backup/Data" directories below the first configured location by querying the media
 * provider's file table, not the file system. Matching paths go into the caller's list, except the
 * excluded one. Any exception is logged and swallowed, and the cursor is closed on every path.
 */
package app.backup.control;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.log.BackupLog;
import app.backup.file2.BackupFileHelper;

import java.util.ArrayList;

public class MediaBackupDirQuery {
	public static final Uri mediaFilesUri = Uri.parse("content://media/external/file");

	public static final String[] dataColumn = new String[] { "_data" };

	public static void queryBackupDirs(Context context, String excludedPath, ArrayList<String> destDirs) {
		String parentPath = BackupFileHelper.getLocations()[0];

		// In SQL LIKE, % matches any run of characters, including '/', so both
		// "<root>/x/backup/Data" and "<root>/a/b/backup/Data" match.
		String[] paths = new String[] { parentPath + "/%/backup/Data" };

		Cursor cursor = null;
		try {
			if (context != null) {
				// A null context leaves the cursor null, so the list stays unchanged. "mime_type
				// is null" limits the rows to entries stored without a MIME type.
				cursor = context.getContentResolver().query(mediaFilesUri, dataColumn,
						"mime_type is null and _data like ?", paths, null);
			}

			if ((cursor != null) && (cursor.moveToFirst()) && (destDirs != null)) {
				int index = cursor.getColumnIndexOrThrow("_data");
				do {
					String curPath = cursor.getString(index);
					// A null excludedPath keeps every row.
					if ((excludedPath == null) || (!excludedPath.equals(curPath))) {
						destDirs.add(curPath);
					}
				} while (cursor.moveToNext());
			}
		} catch (IllegalArgumentException e) {
			BackupLog.logError("CmccMediaProviderQuireUtil", "getInternalCmccBackupDataDirs error, IllegalArgumentException");
		} catch (Exception e) {
			BackupLog.logError("CmccMediaProviderQuireUtil", "getInternalCmccBackupDataDirs error.");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
