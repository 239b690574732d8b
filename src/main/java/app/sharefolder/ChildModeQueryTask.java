/*
 * Queries a child-mode status content provider and, if any row has a nonzero "value" column, posts
 * empty message 0 to the given handler. As a Runnable it runs on whatever thread the caller picks,
 * and the handler delivers the result on its own looper. Query failures are logged and leave the
 * result false.
 */
package app.sharefolder;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import app.log.BackupLog;

public final class ChildModeQueryTask implements Runnable {
    public final Context context;
    public final Handler handler;

    public ChildModeQueryTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        Uri uri = Uri.parse("content://com.huawei.parentcontrol/childmode_status");
        Cursor csr = null;
        boolean isChildMode = false;
        try {
            csr = context.getContentResolver().query(uri, null, null, null, null);
            // Every row is scanned and one nonzero value is enough; a null cursor or zero rows
            // leave the result false.
            if (csr != null && csr.moveToFirst()) {
                do {
                    if (csr.getInt(csr.getColumnIndex("value")) != 0) {
                        isChildMode = true;
                    }
                } while (csr.moveToNext());
            }
        } catch (RuntimeException e) {
            BackupLog.logError("UiBaseUtils", "isStudentModel:query value fail");
        } catch (Exception e) {
            BackupLog.logError("UiBaseUtils", "isStudentModel:query value fail");
        } finally {
            // Closed in finally so the cursor is released even when the query or a column read
            // throws.
            if (csr != null) {
                csr.close();
            }
        }
        // Notify the handler only when child mode is active.
        if (isChildMode) {
            handler.sendEmptyMessage(0);
        }
    }
}
