package app.backup.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import backup.service.cloud.request.CloudThread;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the service's commands one after another on a worker thread. Each command picks its
 * control branch from ControlBranchFactory; results and progress go to the command's callback as
 * messages (what, arg1, arg2, obj and a data bundle).
 */
public final class BackupCommandHandler {
    private static final String TAG = "BackupCommandHandler";

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private static final AtomicInteger PENDING = new AtomicInteger();

    private static volatile boolean cancelled = false;

    private static volatile boolean aborting = false;

    private static volatile boolean awaitingClient = false;

    private BackupCommandHandler() {
    }

    /**
     * One request to the engine: where the backup lies (root path and the backup folder's name
     * below it), which modules, the caller's extras and the callback for the results. Older
     * callers spell the same fields differently, so each name is kept and holds the same value.
     */
    public static class BackupCommand {
        public Context context;
        public Handler.Callback callback;
        public String rootPath;
        public String basePath;
        public String path;
        public String backupPath;
        public String backupDir;
        public String dataPath;
        public String subPath;
        public String name;
        public String dirName;
        public String backupName;
        public String backupFileName;
        public String dataDirName;
        public String moduleName;
        public String[] modules;
        public String[] moduleNames;
        public Bundle extras;
        public Bundle params;
        public Bundle executeParameter;

        public BackupCommand(Context context, String rootPath, String subPath, String[] modules,
            Handler.Callback callback) {
            this.context = context;
            this.callback = callback;
            this.rootPath = rootPath;
            this.basePath = rootPath;
            this.path = rootPath;
            this.backupPath = rootPath;
            this.backupDir = rootPath;
            this.dataPath = rootPath;
            this.subPath = subPath;
            this.name = subPath;
            this.dirName = subPath;
            this.backupName = subPath;
            this.backupFileName = subPath;
            this.dataDirName = subPath;
            this.modules = modules == null ? new String[0] : modules;
            this.moduleNames = this.modules;
            this.moduleName = this.modules.length > 0 ? this.modules[0] : null;
        }

        public void setExtras(Bundle extras) {
            this.extras = extras;
            this.params = extras;
            this.executeParameter = extras;
        }
    }

    /**
     * Forwards a module's progress to the command callback with the module name as obj. The
     * modules report each record with their own codes (0 saved and 2 failed in a backup, 3
     * restored and 5 failed in a restore); the screens read 1 as restore progress, whose step
     * "restore_successnum" advances the row, and 12 and 13 as a record that failed to be read or
     * restored. 0 and the other codes pass unchanged.
     */
    public static class BackupProgressCallback implements Handler.Callback {
        private final Handler.Callback callback;
        private final String module;
        private int restored;

        public BackupProgressCallback(Handler.Callback callback, String module) {
            this.callback = callback;
            this.module = module;
        }

        public String getModule() {
            return module;
        }

        @Override
        public boolean handleMessage(Message msg) {
            Object obj = msg.obj instanceof Bundle || msg.obj == null ? module : msg.obj;
            Bundle data = msg.obj instanceof Bundle ? (Bundle) msg.obj : msg.peekData();
            int what = msg.what;
            int arg1 = msg.arg1;
            if (what == 3) {
                // arg1 becomes the records restored so far, which the row's count must reach.
                what = 1;
                arg1 = ++restored;
                data = data == null ? new Bundle() : new Bundle(data);
                data.putInt("restore_successnum", 1);
            } else if (what == 5) {
                what = 13;
                arg1 = restored;
            } else if (what == 2) {
                what = 12;
            }
            send(callback, what, arg1, msg.arg2, obj, data);
            return true;
        }
    }

    private static void send(Handler.Callback callback, int what, int arg1, int arg2, Object obj, Bundle data) {
        if (callback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        if (data != null) {
            msg.setData(data);
        }
        callback.handleMessage(msg);
    }

    public static void sendMsg(Handler.Callback callback, int what, String module) {
        send(callback, what, 0, 0, module, null);
    }

    public static void sendMsg(Handler.Callback callback, int what, String module, Bundle data) {
        send(callback, what, 0, 0, module, data);
    }

    public static void sendMsg(Handler.Callback callback, int what, Bundle data) {
        send(callback, what, 0, 0, null, data);
    }

    public static void sendMessage(Handler.Callback callback, int what) {
        send(callback, what, 0, 0, null, null);
    }

    public static void sendMessage(Handler.Callback callback, int what, String obj) {
        send(callback, what, 0, 0, obj, null);
    }

    public static void sendMessage(Handler.Callback callback, int what, String obj, Bundle data) {
        send(callback, what, 0, 0, obj, data);
    }

    public static void sendMessage(Handler.Callback callback, int what, int arg1, int arg2, Object obj) {
        send(callback, what, arg1, arg2, obj, null);
    }

    public static void sendEmptyMessage(Handler.Callback callback, int what) {
        send(callback, what, 0, 0, null, null);
    }

    public static void sendResult(Handler.Callback callback, int what) {
        send(callback, what, 0, 0, null, null);
    }

    public static void sendResult(Handler.Callback callback, int what, Bundle data) {
        send(callback, what, 0, 0, null, data);
    }

    public static void sendResult(Handler.Callback callback, int what, String obj) {
        send(callback, what, 0, 0, obj, null);
    }

    public static void sendResult(Handler.Callback callback, int what, String obj, Bundle data) {
        send(callback, what, 0, 0, obj, data);
    }

    public static void sendResult(Handler.Callback callback, int what, int arg1, int arg2, Object obj) {
        send(callback, what, arg1, arg2, obj, null);
    }

    public static void sendStatus(Handler.Callback callback, int what) {
        send(callback, what, 0, 0, null, null);
    }

    public static void sendStatus(Handler.Callback callback, int what, String obj) {
        send(callback, what, 0, 0, obj, null);
    }

    public static void sendStatus(Handler.Callback callback, int what, String obj, Bundle data) {
        send(callback, what, 0, 0, obj, data);
    }

    /**
     * Whether the service is at work: a command is pending, or a cloud request, such as the
     * download that a cloud record's restore starts with, is under way or waits for the client's
     * answer whether to try again.
     */
    public static boolean isRunning() {
        return PENDING.get() > 0 || CloudThread.getCurrentRequest() != null || awaitingClient;
    }

    public static void setAwaitingClient(boolean awaiting) {
        awaitingClient = awaiting;
    }

    public static boolean isAborting() {
        return aborting;
    }

    public static boolean isCancelled() {
        return cancelled;
    }

    public static boolean isCanceled() {
        return cancelled;
    }

    public static boolean isAborted() {
        return cancelled;
    }

    public static boolean isStopRequested() {
        return cancelled;
    }

    /**
     * Stops the running command: modules see the abort flag, stores stop their bulk work and the
     * branch stops after the current module. The callback gets 1055, the abort that the screens
     * end a run on, once the worker is free; the abort's flags are cleared then, so that later
     * commands run.
     */
    public static void abort(final Handler.Callback callback) {
        cancelled = true;
        aborting = true;
        BackupObject.setAbort();
        StoreHandler.setCancelled();
        submit(new Runnable() {
            @Override
            public void run() {
                aborting = false;
                clearAbort();
                sendResult(callback, 1055);
            }
        });
    }

    private static void submit(final Runnable task) {
        submit(task, null);
    }

    /**
     * Runs the task on the worker; when it throws, the run ends and onFailure hears it with 1055,
     * the abort that the screens end a run on.
     */
    private static void submit(final Runnable task, final Handler.Callback onFailure) {
        PENDING.incrementAndGet();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    BackupLog.logError(TAG, "command failed: ", e.getClass().getSimpleName());
                    sendResult(onFailure, 1055);
                } finally {
                    PENDING.decrementAndGet();
                }
            }
        });
    }

    /**
     * Clears a former run's abort when a command is queued, so that an abort coming before the
     * worker starts the command still stops it, and once an abort has ended the run.
     */
    private static void clearAbort() {
        cancelled = false;
        BackupObject.prepare();
        StoreHandler.clearCancelled();
    }

    private static void prepare(BackupCommand cmd) {
        BackupObject.EXECUTE_PARAMETER = cmd.extras == null ? new Bundle() : cmd.extras;
        BackupFileHelper.initStorage(cmd.context);
    }

    /**
     * Backs up cmd.modules into rootPath/subPath.
     */
    public static void backupModules(final BackupCommand cmd) {
        clearAbort();
        submit(new Runnable() {
            @Override
            public void run() {
                prepare(cmd);
                ControlBranch branch = ControlBranchFactory.createHandler(cmd);
                branch.applyEncryptSettings(cmd);
                branch.backup(cmd);
            }
        }, cmd.callback);
    }

    /**
     * Restores cmd.modules from rootPath/subPath.
     */
    public static void restoreModules(final BackupCommand cmd) {
        clearAbort();
        submit(new Runnable() {
            @Override
            public void run() {
                prepare(cmd);
                BackupObject.setFollowingRestoreModules(cmd.modules);
                ControlBranch branch = ControlBranchFactory.createHandler(cmd);
                if (cmd.extras != null && cmd.extras.containsKey("key_encrypt")) {
                    branch.notifyEncryptType(cmd);
                }
                branch.verifyBackupFiles(cmd);
            }
        }, cmd.callback);
    }

    /**
     * Backs one module of cmd up into root/cmd.moduleName and writes its row into info; the
     * module's record count, or below 0 on failure.
     */
    public static int backupModule(BackupCommand cmd, String root, String module, StoreHandler info) {
        return new HapBranchController().backupOneModule(cmd, root, cmd.moduleName, module, info);
    }

    /**
     * Backs one module up into the carrier layout's current data folder.
     */
    public static int backupModule(Context context, String module, Handler.Callback callback) {
        File data = SdCardFileUtils.getSdCardFile(BackupFiles.getCurrentBackupPath());
        BackupCommand cmd = new BackupCommand(context, data.getParent(), data.getName(), new String[]{module},
            callback);
        return new CmccBranchController().backupOneModule(cmd, cmd.rootPath, cmd.subPath, module, null);
    }

    /**
     * Lists the backup folders below each path: result 1071 carries their paths.
     */
    public static boolean getAllBackupFileList(Context context, final String[] paths, Bundle extras,
        final Handler.Callback callback) {
        submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> folders = new ArrayList<>();
                ControlBranch.collectBackupFileNames(paths, folders);
                Bundle result = new Bundle();
                result.putStringArrayList("AllBackupFileList", folders);
                sendResult(callback, 1071, result);
            }
        });
        return true;
    }

    /**
     * Sends 1072 with the summary of each given backup folder, keyed by its path.
     */
    public static void getBackupFileSummary(Context context, final String[] paths, Bundle extras,
        final Handler.Callback callback) {
        submit(new Runnable() {
            @Override
            public void run() {
                Bundle result = new Bundle();
                ControlBranch.putBackupInfoBundles(paths, result);
                sendResult(callback, 1072, result);
            }
        });
    }

    /**
     * Sends 33 with the modules and counts of one backup, as the restore screen lists them.
     */
    public static void getRestoreModulesInfo(Context context, String path, String subPath, Bundle extras,
        Handler.Callback callback) {
        final BackupCommand cmd = new BackupCommand(context, path, subPath, null, callback);
        cmd.setExtras(extras);
        submit(new Runnable() {
            @Override
            public void run() {
                ControlBranchFactory.createHandler(cmd).getRestoreModulesAndTotal(cmd);
            }
        }, cmd.callback);
    }

    public static boolean getRestoreModulesAndTotal(Context context, String path, String subPath,
        Handler.Callback callback) {
        getRestoreModulesInfo(context, path, subPath, new Bundle(), callback);
        return true;
    }

    public static boolean getRestoreModulesInfoFast(Context context, String path, String subPath,
        final Handler.Callback callback) {
        final File dir = SdCardFileUtils.getSdCardFile(path, subPath);
        submit(new Runnable() {
            @Override
            public void run() {
                sendResult(callback, 33, dir.getName(), HapBranchController.getBackupFileModulesInfoFast(dir));
            }
        });
        return true;
    }

    public static void getRestoreAppInfo(final BackupCommand cmd) {
        submit(new Runnable() {
            @Override
            public void run() {
                ControlBranchFactory.createHandler(cmd).processArchiveInfo(cmd);
            }
        });
    }

    public static boolean getRestoreApksInfo(Context context, String path, String subPath, String[] packages,
        Handler.Callback callback) {
        BackupCommand cmd = new BackupCommand(context, path, subPath, packages, callback);
        cmd.setExtras(new Bundle());
        getRestoreAppInfo(cmd);
        return true;
    }

    /**
     * Deletes the given backup folders below paths[0]: 16 names each one that went, 18 ends the
     * run.
     */
    public static void deleteBackupFiles(final String[] paths, final String[] files, final Handler.Callback callback) {
        submit(new Runnable() {
            @Override
            public void run() {
                for (String file : files) {
                    if (HapBranchController.deleteHapBackupFiles(paths[0], file)) {
                        sendResult(callback, 16, file);
                    }
                }
                sendResult(callback, 18);
            }
        });
    }

    public static void getTempBackupFiles(Context context, final String[] paths, Bundle extras,
        final Handler.Callback callback) {
        submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> temps = new ArrayList<>();
                ControlBranch.appendModuleNames(paths, temps);
                Bundle result = new Bundle();
                result.putStringArrayList("TempBackupFileList", temps);
                sendResult(callback, 1075, result);
            }
        });
    }

    /**
     * The encryption mode kept in a backup's info.xml; 0 when it has none.
     */
    public static int readEncryptFlag(String backupDir, String backupName) {
        StoreHandler info = BackupFileHelper.openExistingBackup(backupDir + File.separator + backupName, "info",
            "storHandlerForInfo");
        try {
            return BackupFileHelper.getEncryptType(info);
        } finally {
            if (info != null) {
                info.close();
            }
        }
    }

    /**
     * The soft version kept in a backup's info.xml.
     */
    public static int readEncryptInfo(String backupDir, String backupName) {
        StoreHandler info = BackupFileHelper.openExistingBackup(backupDir + File.separator + backupName, "info",
            "storHandlerForInfo");
        try {
            return BackupFileHelper.getSoftVersion(info);
        } finally {
            if (info != null) {
                info.close();
            }
        }
    }

    public static boolean setParameter(Map map) {
        if (map == null) {
            return false;
        }
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof String) {
                BackupObject.EXECUTE_PARAMETER.putString(String.valueOf(key), (String) value);
            } else if (value instanceof Integer) {
                BackupObject.EXECUTE_PARAMETER.putInt(String.valueOf(key), (Integer) value);
            } else if (value instanceof Boolean) {
                BackupObject.EXECUTE_PARAMETER.putBoolean(String.valueOf(key), (Boolean) value);
            }
        }
        return true;
    }

    public static HashMap<String, PackageInfo> getInstalledPackages(Context context) {
        HashMap<String, PackageInfo> packages = new HashMap<>();
        if (context == null) {
            return packages;
        }
        List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : installed) {
            packages.put(info.packageName, info);
        }
        return packages;
    }

    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * The record count of each module of a backup, keyed by module.
     */
    public static Bundle getModuleInfoBundle(BackupCommand cmd, boolean detailed, BackupFileModuleInfo[] infos) {
        Bundle bundle = new Bundle();
        for (BackupFileModuleInfo info : infos) {
            bundle.putInt(info.getName(), info.getRecordTotal());
        }
        return bundle;
    }

    public static boolean checkBackupStorageState(Context context, String path, String subPath, String[] modules,
        Handler.Callback callback) {
        return BackupFileHelper.checkSpaceForDir(path, callback);
    }

    public static boolean checkRestoreStorageState(Context context, String path, String subPath, String[] modules,
        Handler.Callback callback) {
        return SdCardFileUtils.getSdCardFile(path, subPath).exists();
    }

    public static boolean updateBackupFiles(String backupDir, Handler.Callback callback) {
        return SdCardFileUtils.getSdCardFile(backupDir).exists();
    }

    public static boolean getBackupModuleNumber(Context context, String backupDir, boolean isEncrypt,
        Handler.Callback callback) {
        return getRestoreModulesInfoFast(context, SdCardFileUtils.getSdCardFile(backupDir).getParent(),
            SdCardFileUtils.getSdCardFile(backupDir).getName(), callback);
    }

    /**
     * Counts the items of each module that the backup grid lists. 1061 carries, for each kind of
     * module (mediamodule, systemmodule, appmodule), the modules' counts keyed by name.
     */
    public static void getBackupModuleInfo(final Context context, final String[] names, Bundle extras,
        final Handler.Callback callback) {
        submit(new Runnable() {
            @Override
            public void run() {
                Map<String, Bundle> kinds = new LinkedHashMap<>();
                HapBranchController branch = new HapBranchController();
                for (String name : names) {
                    String kind = BackupObject.BACKUP_MEDIA_SET.contains(name) ? "mediamodule"
                        : BackupConstant.MODULE_CLASS_MAP.containsKey(name) ? "systemmodule" : "appmodule";
                    if (!kinds.containsKey(kind)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("getbackupmoduleinfo", kind);
                        kinds.put(kind, bundle);
                    }
                    BackupObject module = branch.newTwinAppBackupObject(name);
                    Bundle info = module == null ? null : module.onBackupModulesDataItemTotal(context, 0L, 0);
                    if (info == null && module != null) {
                        // The carrier modules count in the other form, under their own name.
                        info = module.onBackupModulesDataItemTotal(context, false);
                        if (info != null && !info.containsKey("ModuleCount")) {
                            info.putInt("ModuleCount", info.getInt(name));
                        }
                    }
                    if ("app".equals(name)) {
                        info = installedApps(context);
                    }
                    if ("contact".equals(name) && info != null) {
                        // The grid reads the contacts one bundle per account: the phone's own
                        // account (contact type 0) holds those the module backs up.
                        info.putInt("ContactType", 0);
                        Bundle accounts = new Bundle();
                        accounts.putBundle("phone", info);
                        info = accounts;
                    }
                    if (info != null) {
                        kinds.get(kind).putBundle(name, info);
                    }
                }
                for (Bundle bundle : kinds.values()) {
                    sendResult(callback, 1061, bundle);
                }
            }
        });
    }

    /**
     * The "app" entry of the backup grid: the installed apps that are not the system's or this
     * one, by package name.
     */
    private static Bundle installedApps(Context context) {
        ArrayList<String> apps = new ArrayList<>();
        for (PackageInfo pkg : context.getPackageManager().getInstalledPackages(0)) {
            if (pkg.applicationInfo != null && !pkg.packageName.equals(context.getPackageName())
                && (pkg.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(pkg.packageName);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("ModuleCount", apps.size());
        bundle.putStringArrayList("AppPackageList", apps);
        bundle.putInt("APPDataFlag", backup.service.BackupServiceContext.getSupportState());
        return bundle;
    }

    public static void getHisuiteBackupModuleInfo(Context context, String[] paths, Bundle extras,
        Handler.Callback callback) {
        getBackupFileSummary(context, paths, extras, callback);
    }

    public static void getAllCmccBackupFiles(Context context, String[] paths, Handler.Callback callback) {
        getAllBackupFileList(context, paths, new Bundle(), callback);
    }

    /**
     * Sends 34 with the time and size of each backup file of an older backup below path; the
     * service's ResultMessageHandler puts the path on it.
     */
    public static boolean getRestoreOldApkFilesSize(Context context, final String path, final Handler.Callback callback) {
        submit(new Runnable() {
            @Override
            public void run() {
                sendResult(callback, 34, BackupFileHelper.getFileInfoBundle(path));
            }
        });
        return true;
    }

    /**
     * Sizes the apps the backup grid lists: 1068 for each installed one, named by its package,
     * with the size of its APK and of its data; 1069 ends the run.
     */
    public static void getAppsSize(final Context context, final String[] packages, final Handler.Callback callback) {
        submit(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                for (String pkg : packages) {
                    try {
                        android.content.pm.ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                        Bundle size = new Bundle();
                        size.putLong("apkSize", info.sourceDir == null ? 0L : new File(info.sourceDir).length());
                        size.putLong("dataSize", info.dataDir == null ? 0L
                            : BackupFileHelper.getTotalSize(new File(info.dataDir)));
                        sendResult(callback, 1068, pkg, size);
                    } catch (PackageManager.NameNotFoundException e) {
                        BackupLog.logError(TAG, "getAppsSize: not installed.");
                    }
                }
                sendResult(callback, 1069);
            }
        });
    }

    public static void getNewDeviceInfo(Context context, Bundle extras, Handler.Callback callback) {
        sendResult(callback, 1063, new Bundle(extras));
    }

    public static void checkAppRiskInfo(Context context, Bundle extras, Handler.Callback callback) {
        BackupCommand cmd = new BackupCommand(context, null, null, null, callback);
        cmd.setExtras(extras);
        sendResult(callback, 1064, ControlBranch.getHapRiskAppInfo(cmd));
    }

    public static void updateBackupPath(Context context, String oldPath, String newPath) {
        File from = SdCardFileUtils.getSdCardFile(oldPath);
        if (from.exists() && !from.renameTo(SdCardFileUtils.getSdCardFile(newPath))) {
            BackupLog.logError(TAG, "updateBackupPath failed.");
        }
    }

    public static boolean deleteBackupFile(String path, String name) {
        return HapBranchController.deleteHapBackupFiles(path, name);
    }

    public static boolean cleanupBackupDir(String path, String name) {
        return BackupFileHelper.deleteRecursive(SdCardFileUtils.getSdCardFile(path, name));
    }

    /**
     * Where a backed-up app's files lie: parent/dir/packageName.
     */
    public static String buildAppInfoPath(String parent, String dir, String packageName, Context context) {
        return parent + File.separator + dir + File.separator + packageName;
    }
}
