/*
 * Runs app data backup and restore through the package manager's backup session interface. The
 * public methods check their inputs, and where they need to, check that the package is installed.
 * They build a text command naming source and target paths and hand it to executeBackupCommand,
 * which opens a session bound to the callback and starts one task in it. The callback receives the
 * session id and, on success, the task id; a session whose task fails to start is finished at
 * once. A static initializer also looks up finishBackupSession by reflection so callers can ask
 * whether it exists.
 */
package app.backup.install;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import app.backup.file2.BackupFileHelper;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.backup.service.logic.installedapps.pms.PMSBackupSessionCallback;

import java.io.File;
import java.lang.reflect.Method;

/**
 * PMS工具类
 */
final public class PmsUtil {
    private static final String TAG = "PmsUtil";
    // 通过反射获取的PackageManagerEx.finishBackupSession方法
    public static Method finishBackupSessionMethod = null;

    static {
        // Reflection failures are only logged, so a missing class or method leaves
        // finishBackupSessionMethod null, which isFinishBackupSessionAvailable reports as false.
        try {
            Class<?> packageManagerExClass = Class.forName("com.huawei.android.app.PackageManagerEx");
            finishBackupSessionMethod = packageManagerExClass.getMethod("finishBackupSession", int.class);
        } catch (ClassNotFoundException e) {
            BackupLog.logError(TAG, "PMSCheckUtil PackageManagerEx not exist", e.getMessage());
        } catch (NoSuchMethodException e) {
            BackupLog.logError(TAG, "PMSCheckUtil PackageManagerEx finishBackupSession not exist", e.getMessage());
        } catch (SecurityException e) {
            BackupLog.logError(TAG, "PMSCheckUtil PackageManagerEx SecurityException");
        }
    }

    /**
     * PackageManagerEx的finishBackupSession方法是否可用
     *
     * @return true:可用，false:不可用
     */
    public static boolean isFinishBackupSessionAvailable() {
        if (finishBackupSessionMethod == null) {
            BackupLog.logInfo(TAG, "finishBackupSessionMethod is null");
            return false;
        }
        return true;
    }

    /**
     * PMS打包界面应用数据
     *
     * @param context 上下文
     * @param packageName 应用包名
     * @param output 输出路径
     * @param callback pms回调
     * @param userId 用户id
     * @return true:成功，false:失败
     */
    public static boolean backupAppTar(Context context, String packageName, String output, PMSBackupSessionCallback callback, int userId) {
        if (context == null || callback == null) {
            BackupLog.logInfo(TAG, packageName, "context or PMSBackupSessionCallback is null!");
            return false;
        }
        if (!isPackageInstalled(context, packageName)) {
            BackupLog.logInfo(TAG, packageName, " is not installed!");
            return false;
        }
        // Packs the app's data directory under the given user into the output, e.g. user 0 and
        // com.example give "backup tar /data/user/0/com.example <output>".
        String appDataDir = "/data/user/" + userId + File.separator + packageName;
        String command = "backup tar " + appDataDir + " " + output;
        BackupLog.logInfo(TAG, "command:", command, ";packageName:", packageName);
        return executeBackupCommand(callback, command);
    }

    /**
     * 由PMS将已打包的数据恢复至指定路径
     *
     * @param context 上下文
     * @param packageName 应用包名
     * @param appSubDir 打包数据路径
     * @param callback pms回调
     * @param userId 用户id
     * @return true:成功，false:失败
     */
    public static boolean restoreAppData(Context context, String packageName, String appSubDir, PMSBackupSessionCallback callback, int userId) {
        if (context == null || callback == null) {
            BackupLog.logInfo(TAG, packageName, "context or PMSBackupSessionCallback is null!");
            return false;
        }
        if (!isPackageInstalled(context, packageName)) {
            BackupLog.logInfo(TAG, packageName, " is not installed!");
            return false;
        }
        // The target is /data/data/<package> for the calling user and /data/user/<id>/<package>
        // for any other user. A user id above the caller's switches to restoring the tar file
        // appSubDir/_tempEncrypt/<package>.tar; with caller 0 and user 10 the command is "restore
        // tar <appSubDir>/_tempEncrypt/com.example.tar /data/user/10/com.example". A lower id uses
        // "restore dir" into the other user's path.
        String installPath = "/data/data" + File.separator + packageName;
        if (userId != UserHandle.myUserId()) {
            // 恢复到指定用户位置
            installPath = "/data/user/" + userId + File.separator + packageName;
        }
        // 默认按目录恢复
        String command = "restore dir " + appSubDir + " " + installPath;
        if (userId > UserHandle.myUserId()) {
            // 目标用户id大于当前用户id时，按tar包恢复
            String decryptedDirName = "_tempEncrypt";
            String tarFileName = decryptedDirName + File.separator + packageName + ".tar";
            command = "restore tar " + appSubDir + File.separator + tarFileName + " " + installPath;
        }
        BackupLog.logInfo(TAG, "command:", command, ";packageName:", packageName);
        return executeBackupCommand(callback, command);
    }

    /**
     * 应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            BackupLog.logInfo(TAG, packageName, "context is null!");
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // Installed means the package manager returns info for the name; only
            // NameNotFoundException is caught and turned into false.
            pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logInfo(TAG, packageName, " is not installed!");
        }

        return false;
    }

    /**
     * 备份应用数据
     *
     * @param context 上下文
     * @param packageName 应用包名
     * @param pathOnSdcard 输出路径
     * @param callback pms回调
     * @return true:成功，false:失败
     */
    public static boolean backupAppDir(Context context, String packageName, String pathOnSdcard, PMSBackupSessionCallback callback) {
        // 默认0 为主用户备份
        return backupAppDirForUser(context, packageName, pathOnSdcard, callback, 0);
    }

    public static boolean backupAppDirForUser(Context context, String packageName, String pathOnSdcard, PMSBackupSessionCallback callback, int userId) {
        if (context == null || callback == null) {
            BackupLog.logInfo(TAG, packageName, "context or PMSBackupSessionCallback is null!");
            return false;
        }

        // 删除并重建输出目录
        if (!BackupFileHelper.recreateDir(SdCardFileUtils.getSdCardFile(pathOnSdcard))) {
            // A failed recreate is only logged and the command still runs.
            BackupLog.logWarn(TAG, packageName, "FileHelper deleteAndCreateNewDir fail!");
        }

        if (!isPackageInstalled(context, packageName)) {
            BackupLog.logInfo(TAG, packageName, " is not installed!");
            return false;
        }

        // Unlike backupAppTar, the data directory is copied as a tree with "backup dir" into
        // pathOnSdcard.
        String appDataDir = "/data/user/" + userId + File.separator + packageName;
        String command = "backup dir " + appDataDir + " " + pathOnSdcard;
        BackupLog.logInfo(TAG, "command:", command, ";packageName:", packageName);
        return executeBackupCommand(callback, command);
    }

    /**
     * 备份文件
     *
     * @param context 上下文
     * @param packageName 应用包名
     * @param pathOnSdcard 输出路径
     * @param callback pms回调
     * @return true:成功，false:失败
     */
    public static boolean backupFile(Context context, String packageName, String pathOnSdcard, PMSBackupSessionCallback callback) {
        if (context == null || callback == null) {
            BackupLog.logInfo(TAG, "context or PMSBackupSessionCallback is null!");
            return false;
        }
        // 删除并重建输出目录
        if (!BackupFileHelper.recreateDir(SdCardFileUtils.getSdCardFile(pathOnSdcard))) {
            BackupLog.logWarn(TAG, "FileHelper deleteAndCreateNewDir fail!");
        }

        // No install check here: the package name goes straight into the command "backup file
        // <packageName> <pathOnSdcard>".
        String command = "backup file " + packageName + " " + pathOnSdcard;
        return executeBackupCommand(callback, command);
    }

    public static boolean executeBackupCommand(PMSBackupSessionCallback callback, String command) {
        int backupSessionId = PackageManagerEx.startBackupSession(callback);
        // Backup Session start failed
        if (-2 == backupSessionId
                || -1 == backupSessionId) {
            BackupLog.logInfo(TAG, "executeTask： PackageManagerEx startBackupSession fail");
            return false;
        }

        // The callback gets the session id before the task is started.
        callback.setSessionId(backupSessionId);
        int taskId = PackageManagerEx.executeBackupTask(backupSessionId, command);
        BackupLog.logInfo(TAG, "executeTask:pms backup sessionId = ", backupSessionId, ";command:", command);
        // Task ids -1, -2 and -3 are treated as a failed start, and the session is then finished
        // here. On success the session stays open and this method returns true with the task id
        // kept in the callback.
        boolean skipFlag = -2 == taskId || -1 == taskId
                || -3 == taskId;
        // Task start failed, still need to finish backup session
        if (skipFlag) {
            BackupLog.logInfo(TAG, "executeTask:PackageManagerEx startBackupSession fail, taskId:", taskId);
            PackageManagerEx.finishBackupSession(backupSessionId);
            return false;
        } else {
            // Success, use task id in the callback
            callback.setTaskId(taskId);
            BackupLog.logInfo(TAG, "executeTask:backup taskId = ", taskId);
            return true;
        }
    }
}
