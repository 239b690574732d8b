package com.huawei.android.backup.service.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.backup.service.core.logic.utils.CursorValueUtils;
import app.log.BackupLog;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Base of every backup module. The control branch makes one per module through the module map,
 * names it, and calls onBackup or onRestore with the module's store. Progress goes to the
 * callback as messages: 0 one record backed up, 2 failed, 3 one record restored, 5 failed.
 */
public abstract class BackupObject {
    /** Options of the running command, keyed by module name or option name. */
    public static final Bundle EXECUTE_PARAMETER = new Bundle();

    private static final String TAG = "BackupObject";

    private static volatile boolean abort = false;

    protected BackupFileModuleInfo backupFileModuleInfo;

    protected String backupToStorageRootPath;

    public static boolean isAbort() {
        return abort;
    }

    public static void setAbort() {
        abort = true;
    }

    public static void clearAbort() {
        abort = false;
    }

    public abstract int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback,
            Object callbackTag);

    public abstract int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback,
            Object callbackTag);

    /**
     * Returns the module's item count ("ModuleCount") and size, or null when it has none.
     */
    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize, int photoTotal) {
        return null;
    }

    public Bundle onBackupModulesDataItemTotal(Context context, boolean isOldPhone) {
        return null;
    }

    public boolean isSupported(Context context) {
        return true;
    }

    protected int getModuleType() {
        return 0;
    }

    protected BackupFileModuleInfo buildBackupFileModuleInfo() {
        return new BackupFileModuleInfo();
    }

    protected BackupFileModuleInfo buildBackupFileModuleInfo(Class<? extends BackupObject> moduleClass) {
        return new BackupFileModuleInfo();
    }

    /**
     * Names the module and makes its module info.
     */
    public void setModuleName(String moduleName) {
        backupFileModuleInfo = buildBackupFileModuleInfo(getClass());
        backupFileModuleInfo.setName(moduleName);
        backupFileModuleInfo.type = getModuleType();
    }

    public BackupFileModuleInfo getBackupFileModuleInfo() {
        return backupFileModuleInfo;
    }

    public void setBackupToStorageRootPath(String rootPath) {
        this.backupToStorageRootPath = rootPath;
    }

    /**
     * Sends one progress message: what is the status, arg1 the position and arg2 the total.
     */
    public void sendMsg(int what, int position, int total, Handler.Callback callback, Object callbackTag) {
        if (callback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = position;
        msg.arg2 = total;
        msg.obj = callbackTag;
        callback.handleMessage(msg);
    }

    /**
     * Maps a store result to a module result. The store reports 0 for one record written, 1 for
     * the whole write done and 2 for a failure; the module codes are the same numbers.
     */
    public static int storeHandlerMsgToObjectMsg(int storeMsg) {
        return storeMsg;
    }

    /**
     * The key of a record joins the given columns in order, each followed by ';'. A "date"
     * column counts in whole seconds.
     */
    public static int hashKeys(ContentValues values, String[] keys) {
        StringBuilder buffer = new StringBuilder();
        for (String key : keys) {
            if ("date".equals(key) && values.getAsLong(key) != null) {
                buffer.append(values.getAsLong(key) / 1000).append(';');
            } else {
                buffer.append(values.getAsString(key)).append(';');
            }
        }
        return CursorValueUtils.hashRecord(buffer.toString());
    }

    /**
     * Tells whether a record with the same key columns is already in the set.
     */
    public static boolean containsKeys(ContentValues values, String[] keys, HashSet<Integer> keySet) {
        if (values == null || keys == null || keySet == null) {
            return false;
        }
        return keySet.contains(hashKeys(values, keys));
    }

    /**
     * Reads the key of every record under the uri, for containsKeys to skip records that are
     * already there.
     */
    public static HashSet<Integer> buildCurrHashSet(Context context, Uri uri, HashMap<String, Integer> columnTypes,
            String selection, String[] keys) {
        HashSet<Integer> keySet = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, keys, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (isAbort()) {
                        break;
                    }
                    ContentValues values = CursorValueUtils.toContentValues(cursor, columnTypes);
                    if (values != null) {
                        keySet.add(hashKeys(values, keys));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            BackupLog.logError(TAG, "buildCurrHashSet fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keySet;
    }

    /**
     * One provider table that a module backs up: its uri, the store table, its column types and
     * a selection. restoreValues holds the rows read back from the store.
     */
    public static class SubkeyInfo {
        public Uri uri;
        public String table;
        public HashMap<String, Integer> columnTypes;
        public String selection;
        public String name;
        public ContentValues[] restoreValues;

        public SubkeyInfo(Uri uri, String table, HashMap<String, Integer> columnTypes, String name) {
            this.uri = uri;
            this.table = table;
            this.columnTypes = columnTypes;
            this.name = name;
        }

        /**
         * Returns the number of rows under the uri that the selection picks, or 0 when the
         * provider has none.
         */
        public int getEachModuleNumber(Context context) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[] {"_id"}, selection, null, null);
                return cursor == null ? 0 : cursor.getCount();
            } catch (Exception e) {
                BackupLog.logError(TAG, "getEachModuleNumber fail");
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public void doEachRestore(Context context, StoreHandler storeHandler, Handler.Callback callback,
                Object callbackTag) {
        }
    }

    /** Module info of system data modules. */
    public static class BackupSystemDataModuleInfo extends BackupFileModuleInfo {
        public BackupSystemDataModuleInfo() {
        }

        public BackupSystemDataModuleInfo(Class<? extends BackupObject> moduleClass) {
        }
    }

    /** Module info of media modules. */
    public static class BackupMediaModuleInfo extends BackupFileModuleInfo {
        public BackupMediaModuleInfo() {
        }

        public BackupMediaModuleInfo(Class<? extends BackupObject> moduleClass) {
        }
    }
}
