package com.huawei.android.backup.service.logic;

import android.content.ContentValues;

import app.backup.control.BackupItemInfo;
import app.backup.control.ProgressRecord;
import backup.info.AppDataAttrs;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.Set;

/**
 * Base of every backup module; here the readers of a backup's info rows.
 */
public abstract class BackupObject {
    public static final Set<String> BACKUP_MEDIA_SET = BackupConstant.BackupObject.BACKUP_MEDIA_SET;

    public static final String TABLE_HEADER_INFO = "HeaderInfo";

    public static final String TABLE_ENCRYPT_INFO = "BackupFileEncryptInfo";

    public static final String TABLE_PHONE_INFO = "BackupFilePhoneInfo";

    public static final String TABLE_VERSION_INFO = "BackupFileVersionInfo";

    public static boolean isMediaModule(String module) {
        return module != null && BACKUP_MEDIA_SET.contains(module);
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
     * The encryption row, carried in AppDataAttrs: sort order is the encrypt type, path the
     * password check string, digest the prompt, label the per-backup key and owner its salt.
     * Null when the backup has no such row.
     */
    public static AppDataAttrs readEncryptInfo(StoreHandler storeHandler) {
        ContentValues values = firstRow(storeHandler, TABLE_ENCRYPT_INFO);
        if (values == null) {
            return null;
        }
        AppDataAttrs attrs = new AppDataAttrs();
        attrs.setSortOrder((int) longOf(values, "encrypt_type"));
        attrs.setPath(values.getAsString("passwdCheckString"));
        attrs.digest = values.getAsString("key_word_prompt");
        attrs.setLabel(values.getAsString("perbackupkey"));
        attrs.setOwner(values.getAsString("perbackupkey_salt"));
        return attrs;
    }

    public static int readSoftVersion(StoreHandler storeHandler) {
        ContentValues values = firstRow(storeHandler, TABLE_VERSION_INFO);
        return values == null ? 0 : (int) longOf(values, "softVersion");
    }

    /**
     * Fills info from the phone row: package name is the model, data path the Android version,
     * cache path the build number, version code the SDK, backup path the device, file name the
     * serial hash, and app name, label, signature and module the bopd fields.
     */
    public static boolean readXmlPhoneInfo(StoreHandler storeHandler, BackupItemInfo info) {
        ContentValues values = firstRow(storeHandler, TABLE_PHONE_INFO);
        if (values == null || info == null) {
            return false;
        }
        info.setPackageName(values.getAsString("productModel"));
        info.setDataPath(values.getAsString("versionRelease"));
        info.setCachePath(values.getAsString("displayId"));
        info.setVersionCode((int) longOf(values, "versionSdk"));
        info.setBackupPath(values.getAsString("productDeviceId"));
        info.setFileName(values.getAsString("snHash"));
        info.setAppName(values.getAsString("bopdReason"));
        info.setLabel(values.getAsString("bopdRunningMode"));
        info.setSignature(values.getAsString("bopdInfo"));
        info.setModule(values.getAsString("bopdUuid"));
        return true;
    }

    public static boolean cmccReadXmlPhoneInfo(StoreHandler storeHandler, BackupItemInfo info) {
        return readXmlPhoneInfo(storeHandler, info);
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
}
