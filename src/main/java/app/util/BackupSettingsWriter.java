/*
 * Copies backup settings into the system secure settings table. The chosen storage type is written
 * first. The timer type and last backup time are then copied from the config_info preferences, but
 * only when those preferences can be opened.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import app.log.BackupLog;

import backup.prefs.BackupPrefs;

import com.huawei.android.backup.base.HwBackupBaseApplication;

public class BackupSettingsWriter {
    public static void saveBackupType(Context context, int autoBackupType) {
        BackupLog.logInfo("AutoBackupNoticeDialogUtils", "autoBackupType = ", Integer.valueOf(autoBackupType));
        Context applicationContext = HwBackupBaseApplication.getInstance().getApplicationContext();
        ContentResolver contentResolver = applicationContext.getContentResolver();
        // The result is only logged; the later writes go ahead whether or not this write
        // succeeded.
        boolean isPutSuccess = Settings.Secure.putInt(contentResolver, "cur_backupstoragetype", autoBackupType);
        BackupLog.logInfo("AutoBackupNoticeDialogUtils", "KoBackup isPutSuccess: ", Boolean.valueOf(isPutSuccess));
        BackupPrefs prefs = getConfigPreferences(context);
        // If the preferences cannot be opened, only the storage type has been written.
        if (prefs == null) {
            return;
        }
        Settings.Secure.putInt(contentResolver, "autobackup_time_type", prefs.getInt(
            "autobackup_time_type", 0));
        long longValue = prefs.getLong("last_backup_time", -604800000L);
        // The long value is stored as a decimal string.
        Settings.Secure.putString(contentResolver, "last_backup_time", String.valueOf(longValue));
    }

    /**
     * 获取config_info配置文件
     *
     * @param context 上下文
     * @return 配置对象，获取失败时为null
     */
    public static BackupPrefs getConfigPreferences(Context context) {
        BackupPrefs prefs = null;
        try {
            // An IllegalStateException from opening the preferences is logged and turned into a
            // null result.
            prefs = new BackupPrefs(context.getApplicationContext(), "config_info");
        } catch (IllegalStateException e) {
            BackupLog.logError("AutoBackupNoticeDialogUtils", "get sp error");
        }
        return prefs;
    }
}
