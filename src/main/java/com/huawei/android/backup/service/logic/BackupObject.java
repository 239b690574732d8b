package com.huawei.android.backup.service.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.backup.control.PhoneInfo;
import app.backup.control.ProgressRecord;
import app.backup.crypto.Sha256Util;
import app.backup.file2.Md5Utils;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import backup.info.EncryptInfo;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.model.BackupFileModuleInfo;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of every backup module. The engine creates one object per module, hands it a store for
 * its records and a callback for its progress, and reads back what it backed up through
 * backupFileModuleInfo, which ends up as a row of the backup's info.xml.
 */
public abstract class BackupObject {
    /**
     * Parameters of the running command, shared by all modules.
     */
    public static Bundle EXECUTE_PARAMETER = new Bundle();

    public static final Set<String> BACKUP_MEDIA_SET = BackupConstant.BackupObject.BACKUP_MEDIA_SET;

    public static final Set<String> BACKUP_SYSTEM_SET = BackupConstant.BackupObject.BACKUP_SYSTEM_SET;

    /**
     * Message sent when a module's backup file is missing.
     */
    public static final int MSG_BACKUP_FILE_IS_NOT_EXEIST = 1067;

    public static final String TABLE_MODULE_INFO = "BackupFileModuleInfo";

    public static final String TABLE_HEADER_INFO = "HeaderInfo";

    public static final String TABLE_ENCRYPT_INFO = "BackupFileEncryptInfo";

    public static final String TABLE_PHONE_INFO = "BackupFilePhoneInfo";

    public static final String TABLE_VERSION_INFO = "BackupFileVersionInfo";

    private static final String TAG = "BackupObject";

    private static volatile boolean abort = false;

    private static long backupDate = 0L;

    private static final List<String> FOLLOWING_RESTORE_MODULES =
        Collections.synchronizedList(new ArrayList<String>());

    public BackupFileModuleInfo backupFileModuleInfo;

    protected String moduleName;

    protected String backupToStorageRootPath;

    protected Bundle backupFilesBundle = new Bundle();

    /**
     * Progress of a module that restores several provider tables: rows done and rows in all.
     */
    protected int subkeyCurCount;

    protected int subkeyTotalNum;

    public BackupObject() {
        backupFileModuleInfo = buildBackupFileModuleInfo(getClass());
    }

    /**
     * Writes the module's records into the store. Returns 1 when something was saved, 2 on
     * failure.
     */
    public abstract int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback,
        Object obj);

    /**
     * Brings the module's records back from the store. Returns 4 on success, 5 on failure.
     */
    public abstract int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback,
        Object obj);

    /**
     * Moves the module's records from one backup session to a new one; modules that keep no
     * session state leave this as it is.
     */
    public void toNewSession(Context context, String module, String session) {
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
        return buildBackupFileModuleInfo();
    }

    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize, int count) {
        return null;
    }

    public Bundle onBackupModulesDataItemTotal(Context context, boolean isOldPhone) {
        return null;
    }

    public int getBackupData(String key, Bundle info) {
        return 0;
    }

    public boolean createSecurityV3Info(String securityInfo) {
        return true;
    }

    public boolean validateSecurityV3Info(String locationPath) {
        return true;
    }

    public void setModuleName(String name) {
        moduleName = name;
        if (backupFileModuleInfo != null) {
            backupFileModuleInfo.setName(name);
        }
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setBackupToStorageRootPath(String path) {
        backupToStorageRootPath = path;
    }

    /**
     * The root of the storage that the backup is written to, as the branch set it; media modules
     * copy their files below it.
     */
    public String getBackupToStorageRootPath() {
        return backupToStorageRootPath;
    }

    /**
     * Runs the module's backup. Returns 1 when the module saved its records and 0 otherwise, so
     * the engine can count the modules that succeeded.
     */
    public int onBackupPro(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        backupFileModuleInfo.setName(moduleName);
        backupFileModuleInfo.type = getModuleType();
        backupFileModuleInfo.setSdkSupport(BackupConstant.LocalPhoneInfo.VERSION_SDK);
        int result;
        try {
            result = onBackup(context, storeHandler, callback, obj);
        } catch (RuntimeException e) {
            // The client marks the module failed (12); the exception then ends the command.
            sendMsg(12, 0, 0, callback, obj);
            throw e;
        }
        BackupLog.logInfo(TAG, "onBackup ", moduleName, " result = ", result);
        if (backupFileModuleInfo.getName() == null) {
            backupFileModuleInfo.setName(moduleName);
        }
        return result == 1 ? 1 : 0;
    }

    /**
     * Runs the module's restore from its data store.
     */
    public int onRestorePro(Context context, StoreHandler storeHandler, StoreHandler infoHandler,
        Handler.Callback callback, Object obj) {
        return onRestore(context, storeHandler, callback, obj);
    }

    /**
     * Called once the module's store is written; the files bundle is read after it.
     */
    public void notifyBackupComplete() {
        backupFilesBundle.putString("ModuleName", moduleName);
        backupFilesBundle.putInt("ModuleCount", backupFileModuleInfo.getRecordTotal());
    }

    public Bundle getBackupFilesBundle() {
        return backupFilesBundle;
    }

    /**
     * Sends one progress message: what is the kind, arg1 the position and arg2 the total.
     */
    public void sendMsg(int what, int arg1, int arg2, Handler.Callback callback, Object obj) {
        if (callback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        callback.handleMessage(msg);
    }

    /**
     * Turns a store result into a module message: 0 and 1 stand, a full store stays 17, and
     * anything else is a failure, 2.
     */
    public int storeHandlerMsgToObjectMsg(int storeMsg) {
        switch (storeMsg) {
            case 0:
            case 1:
            case 17:
                return storeMsg;
            default:
                return 2;
        }
    }

    /**
     * Deletes every row under each uri, so that a restore leaves only the backed-up rows.
     */
    protected void clearUserData(ContentResolver resolver, Uri[] uris) {
        if (resolver == null || uris == null) {
            return;
        }
        for (Uri uri : uris) {
            try {
                resolver.delete(uri, null, null);
            } catch (RuntimeException e) {
                BackupLog.logError(TAG, "clearUserData failed.");
            }
        }
    }

    public static boolean isAbort() {
        return abort;
    }

    public static void setAbort() {
        abort = true;
    }

    public static void clearAbort() {
        abort = false;
    }

    /**
     * Clears the state a former run left: the abort flag and the pending restore modules.
     */
    public static void prepare() {
        clearAbort();
        FOLLOWING_RESTORE_MODULES.clear();
    }

    public static boolean isMediaModule(String module) {
        return module != null && BACKUP_MEDIA_SET.contains(module);
    }

    public static void setBackupDate(long date) {
        backupDate = date;
    }

    public static int getBackupApplicationMode() {
        return EXECUTE_PARAMETER.getInt("key_backup_app_mode", 3);
    }

    public static void setFollowingRestoreModules(String[] modules) {
        FOLLOWING_RESTORE_MODULES.clear();
        if (modules != null) {
            FOLLOWING_RESTORE_MODULES.addAll(Arrays.asList(modules));
        }
    }

    public static void removeFromFollowingRestoreModules(String module) {
        FOLLOWING_RESTORE_MODULES.remove(module);
    }

    /**
     * Writes the header row of info.xml: creation time, version and the auto and bopd flags.
     * Returns 1 when it was written.
     */
    public static int writeHeaderInfo(StoreHandler storeHandler) {
        if (storeHandler == null) {
            return 2;
        }
        ContentValues values = new ContentValues();
        values.put("backupFileCreateTime", backupDate == 0L ? System.currentTimeMillis() : backupDate);
        values.put("version", 3);
        values.put("miniVersion", 1);
        values.put("auto", EXECUTE_PARAMETER.getBoolean("key_media_backup_isautobackup", false));
        values.put("bopd", EXECUTE_PARAMETER.getBoolean("key_backup_isbackup_bopd", false));
        values.put("dataSize", EXECUTE_PARAMETER.getLong("key_backup_select_datasize", 0L));
        values.put("random", EXECUTE_PARAMETER.getString("autoBackupRandom", ""));
        return storeHandler.insertRecord(TABLE_HEADER_INFO, values);
    }

    /**
     * The header row, carried in a ProgressRecord: total size is the creation time, status and
     * error code are the version and mini version, finished and running the auto and bopd flags,
     * start time the data size and message the random value.
     */
    public static ProgressRecord readHeaderInfo(StoreHandler storeHandler) {
        ContentValues values = firstRow(storeHandler, TABLE_HEADER_INFO);
        if (values == null) {
            return null;
        }
        ProgressRecord record = new ProgressRecord();
        record.setTotalSize(longOf(values, "backupFileCreateTime"));
        record.setStatus((int) longOf(values, "version"));
        record.setErrorCode((int) longOf(values, "miniVersion"));
        record.setFinished(Boolean.TRUE.equals(values.getAsBoolean("auto")));
        record.setRunning(Boolean.TRUE.equals(values.getAsBoolean("bopd")));
        record.setStartTime(longOf(values, "dataSize"));
        record.setMessage(values.getAsString("random"));
        return record;
    }

    /**
     * Every module row of info.xml; an empty array when there is none.
     */
    public static BackupFileModuleInfo[] readModuleInfoAll(StoreHandler storeHandler) {
        if (storeHandler == null) {
            return new BackupFileModuleInfo[0];
        }
        ContentValues[] rows = storeHandler.queryAll(TABLE_MODULE_INFO);
        if (rows == null) {
            return new BackupFileModuleInfo[0];
        }
        BackupFileModuleInfo[] infos = new BackupFileModuleInfo[rows.length];
        for (int i = 0; i < rows.length; i++) {
            infos[i] = BackupFileModuleInfo.fromContentValues(rows[i]);
        }
        return infos;
    }

    /**
     * The encryption row, carried in EncryptInfo. Null when the backup has no such row.
     */
    public static EncryptInfo readEncryptInfo(StoreHandler storeHandler) {
        ContentValues values = firstRow(storeHandler, TABLE_ENCRYPT_INFO);
        if (values == null) {
            return null;
        }
        EncryptInfo attrs = new EncryptInfo();
        attrs.setEncryptType((int) longOf(values, "encrypt_type"));
        attrs.setPasswordCheck(values.getAsString("passwdCheckString"));
        attrs.wordPrompt = values.getAsString("key_word_prompt");
        attrs.setPerBackupKey(values.getAsString("perbackupkey"));
        attrs.setPerBackupKeySalt(values.getAsString("perbackupkey_salt"));
        return attrs;
    }

    public static int readSoftVersion(StoreHandler storeHandler) {
        ContentValues values = firstRow(storeHandler, TABLE_VERSION_INFO);
        return values == null ? 0 : (int) longOf(values, "softVersion");
    }

    /**
     * Fills info from the phone row.
     */
    public static boolean readXmlPhoneInfo(StoreHandler storeHandler, PhoneInfo info) {
        ContentValues values = firstRow(storeHandler, TABLE_PHONE_INFO);
        if (values == null || info == null) {
            return false;
        }
        info.setProductModel(values.getAsString("productModel"));
        info.setAndroidVersion(values.getAsString("versionRelease"));
        info.setBuildNumber(values.getAsString("displayId"));
        info.setSdkVersion((int) longOf(values, "versionSdk"));
        info.setDeviceId(values.getAsString("productDeviceId"));
        info.setSnHash(values.getAsString("snHash"));
        info.setBopdReason(values.getAsString("BOPD_reason"));
        info.setBopdRunningMode(values.getAsString("BOPD_running_mode"));
        info.setBopdInfo(values.getAsString("BOPD_info"));
        info.setBopdUuid(values.getAsString("BOPD_backup_devices_uuid"));
        return true;
    }

    public static boolean cmccReadXmlPhoneInfo(StoreHandler storeHandler, PhoneInfo info) {
        return readXmlPhoneInfo(storeHandler, info);
    }

    /**
     * True when the hash of the given columns of values is in the set, that is when the record
     * is already on the device.
     */
    public static boolean containsKeys(ContentValues values, String[] keys, HashSet<Integer> hashSet) {
        if (values == null || keys == null || hashSet == null) {
            return false;
        }
        return hashSet.contains(hashOf(values, keys));
    }

    /**
     * Hashes the given columns of every row under uri, so that restored records already on the
     * device can be skipped.
     */
    public static HashSet<Integer> buildCurrHashSet(Context context, Uri uri, HashMap<String, Integer> columnTypes,
        String selection, String[] keys) {
        HashSet<Integer> hashSet = new HashSet<>();
        if (context == null || uri == null || keys == null) {
            return hashSet;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, keys, selection, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < keys.length; i++) {
                    values.put(keys[i], cursor.getString(i));
                }
                hashSet.add(hashOf(values, keys));
            }
        } catch (RuntimeException e) {
            BackupLog.logError(TAG, "buildCurrHashSet query failed.");
        }
        return hashSet;
    }

    private static int hashOf(ContentValues values, String[] keys) {
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            builder.append(values.getAsString(key)).append(';');
        }
        return builder.toString().hashCode();
    }

    private static ContentValues firstRow(StoreHandler storeHandler, String table) {
        if (storeHandler == null) {
            return null;
        }
        ContentValues[] rows = storeHandler.queryAll(table);
        return rows == null || rows.length == 0 ? null : rows[0];
    }

    private static long longOf(ContentValues values, String key) {
        Long value = values.getAsLong(key);
        return value == null ? 0L : value;
    }

    /**
     * Counts of one module's messages.
     */
    public static class ObjectCallbackData {
        private int successMessageNum;

        public ObjectCallbackData(int successMessageNum) {
            this.successMessageNum = successMessageNum;
        }

        public int getSuccessMessageNum() {
            return successMessageNum;
        }
    }

    /**
     * One provider table of a module: where its rows live, the table they are stored in, the
     * column types and the sort order. restoreValues holds the rows read back for a restore.
     */
    public static class SubkeyInfo {
        public Uri uri;
        public String table;
        public HashMap<String, Integer> tags;
        public String orderBy;
        public ContentValues[] restoreValues;
        public String selection;

        public SubkeyInfo(Uri uri, String table, HashMap<String, Integer> tags, String orderBy) {
            this.uri = uri;
            this.table = table;
            this.tags = tags;
            this.orderBy = orderBy;
        }

        public void doEachRestore(Context context, StoreHandler storeHandler, Handler.Callback callBack, Object obj) {
        }

        /**
         * The number of rows under uri that match selection, or -1 when they cannot be counted.
         */
        public int getEachModuleNumber(Context context) {
            if (context == null || uri == null) {
                return -1;
            }
            try (Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null)) {
                return cursor == null ? -1 : cursor.getCount();
            } catch (RuntimeException e) {
                BackupLog.logError(TAG, "getEachModuleNumber query failed.");
                return -1;
            }
        }
    }

    /**
     * Module info of a media module.
     */
    public static class BackupMediaModuleInfo extends BackupFileModuleInfo {
        public BackupMediaModuleInfo() {
            type = 2;
        }

        public BackupMediaModuleInfo(Class<? extends BackupObject> moduleClass) {
            this();
        }
    }

    /**
     * Module info of a system data module.
     */
    public static class BackupSystemDataModuleInfo extends BackupFileModuleInfo {
        public BackupSystemDataModuleInfo() {
            type = 1;
        }

        public BackupSystemDataModuleInfo(Class<? extends BackupObject> moduleClass) {
            this();
        }
    }

    /**
     * Check values of backed-up files: an MD5 of the file, sealed with a key by SHA-256.
     */
    public static class CheckInfoCalculator {
        public static final String CALC_TYPE_MD5 = "md5";

        public static final String CALC_TYPE_SHA256 = "sha256";

        public static String getDefaultCalcType() {
            return CALC_TYPE_SHA256;
        }

        /**
         * Backups of soft version 0 were checked with MD5 alone.
         */
        public static String getCalcType(int softVersion, String defaultType) {
            if (softVersion <= 0) {
                return CALC_TYPE_MD5;
            }
            return defaultType == null ? getDefaultCalcType() : defaultType;
        }

        public static String calcMd5(String path) {
            return path == null ? null : Md5Utils.md5OfFile(SdCardFileUtils.getSdCardFile(path));
        }

        public static String encrypt(String checkInfo, String key, String calcType) {
            if (checkInfo == null || !CALC_TYPE_SHA256.equals(calcType)) {
                return checkInfo;
            }
            return Sha256Util.sha256(checkInfo + key);
        }
    }
}
