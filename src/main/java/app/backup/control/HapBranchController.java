/*
 * Runs the device-side backup, restore-listing and verification flows for backup records kept
 * under a base folder, and builds the Bundles that report their contents. backup() writes modules
 * into a temporary ".tempFiles" folder through a shared info store, packages the result, copies
 * info.xml to a media folder and a check folder, then waits before reporting. Restore listing and
 * the quick scan read module and contact-account rows from info.xml and derive per-module sizes,
 * either from files on disk or from an online size Bundle when the base path ends in
 * "/__online_temp__". The static pathWatcher thread is shared by every instance.
 */
package app.backup.control;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.backup.contact.ContactBackupInfo;
import app.backup.control.BackupCommandHandler.BackupCommand;
import app.backup.control.BackupCommandHandler.BackupProgressCallback;
import app.backup.crypto.EncryptManager;
import app.backup.crypto.Sha256Util;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import app.backup.file2.BackupRetryPolicy;
import app.backup.media2.MediaBackupHandler;
import app.backup.media2.MediaBranchFactory;
import app.backup.media2.WeChatMediaBranch;
import app.backup.storage.IoUtils;
import app.backup.storage.MediaScanUtils;
import app.backup.storage.StorageVolumeUtil;
import app.cache.task.PathCleanupThread;
import app.log.BackupLog;
import app.log.BackupPreferenceReader;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;
import backup.attachment.MediaProviderNotifier;
import backup.info.EncryptInfo;
import backup.service.BackupServiceContext;

import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 手机的控制分支
 */
public class HapBranchController extends ControlBranch {
    private static final String TAG = "ControlBranchHap";

    /**
     * Byte thresholds for sleepByDataSize, computed in long arithmetic because the final factor is
     * 1024L; for example, 10 * 1024 * 1024 stays within int range and the last multiplication
     * widens the result, giving 10 GiB.
     */
    private static final long G10 = 10 * 1024 * 1024 * 1024L;
    private static final long G50 = 50 * 1024 * 1024 * 1024L;
    private static final long G100 = 100 * 1024 * 1024 * 1024L;
    private static final long G200 = 200 * 1024 * 1024 * 1024L;
    /**
     * Shared by all instances: updatePathWatcher starts a new cleanup thread only when this is
     * null or the previous thread has finished, so only one runs at a time.
     */
    public static PathCleanupThread pathWatcher;

    /**
     * Blocks the calling thread for a time that grows with the selected data size, from 10 s up to
     * 30 s; for example, 30 GiB is above G10 and at most G50, so it sleeps 15000 ms. An interrupt
     * is logged and ends the wait early.
     */
    public final void sleepByDataSize(long dataSize) {
        int sleepTime;

        if (dataSize <= G10) {
            sleepTime = 10000;
        } else if (dataSize <= G50) {
            sleepTime = 15000;
        } else if (dataSize <= G100) {
            sleepTime = 20000;
        } else if (dataSize <= G200) {
            sleepTime = 25000;
        } else {
            sleepTime = 30000;
        }
        BackupLog.logInfo(TAG, "dataSize = ", dataSize, ", sleepTime = ", sleepTime);
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            BackupLog.logError(TAG, "thread, interrupt.");
        }
    }

    /**
     * 备份
     *
     * @param cmd {@link BackupCommand}
     */
    @Override
    public void backup(BackupCommand cmd) {
        // The working folder is named ".tempFiles" plus the record name, so collectMediaFiles
        // skips it and collectTempBackupFiles finds it.
        String backupTempDir = ".tempFiles" + cmd.name;
        BackupFileHelper.setAccountName(cmd.name);
        // Recreating the folder discards any leftover partial run under the same name before new
        // module output is written.
        File backupFilesDir = SdCardFileUtils.getSdCardFile(cmd.basePath, backupTempDir);
        // 初始化备份目录
        BackupFileHelper.recreateDir(backupFilesDir);
        // Modules that keep their own files (calendar, messages) write them below this folder.
        BackupFiles.setCurrentBackupPath(backupFilesDir.getPath());
        BackupFileHelper.cleanBackupTemp();

        // One info store is opened for the whole run; each module adds its row to it, and
        // buildBackupResult closes it.
        StoreHandler handler = BackupFileHelper.openBackupWithCheck(cmd.basePath, backupTempDir,
            "info", "storHandlerForInfo", cmd.callback);

        // When the store check fails, the method returns without sending a result of its own.
        if (!checkBackupFile(handler, cmd)) {
            return;
        }
        // The location is checked before any module runs, and again after packaging, because the
        // destination can become invalid during a long backup; both checks report the same code,
        // 44.
        if (ArrayUtils.isInvalidLocation(cmd.name, cmd.basePath)) {
            handler.close();
            BackupCommandHandler.sendResult(cmd.callback, 44, 0, 0, null);
            return;
        }

        // These static maps in MediaBackupHandler are shared, so they are cleared here so that no
        // sizes or types from an earlier run are carried over.
        MediaBackupHandler.fileSizes.clear();
        MediaBackupHandler.fileTypes.clear();
        int count = 0;
        // Module counts are summed into successSum; the first negative result sets the count to -1
        // and stops the loop, but packaging and reporting still go ahead.
        for (String mainType : cmd.modules) {
            int result = backupOneModule(cmd, cmd.basePath, backupTempDir, mainType, handler);
            if (result < 0) {
                count = -1;
                break;
            } else {
                count += result;
                // Cancellation is checked after each successful module; the temp folder is then
                // deleted and no result is sent.
                if (BackupCommandHandler.isCancelled()) {
                    handler.close();
                    // 取消备份删除临时目录
                    BackupFileHelper.deleteRecursive(backupFilesDir);
                    return;
                }
            }
        }
        MediaBackupHandler.removeCachedFile(cmd.name);

        // This closes the store, so every later step in this method works only with files on disk.
        Bundle result = buildBackupResult(cmd, backupFilesDir, handler, count);

        if (ArrayUtils.isInvalidLocation(cmd.name, cmd.basePath)) {
            BackupCommandHandler.sendResult(cmd.callback, 44, 0, 0, null);
            return;
        }

        // Order matters here: the check copy and its hashes are made from info.xml in the packaged
        // record, which exists only after buildBackupResult.
        copyInfoToCheck(cmd);
        updatePathWatcher(cmd);
        sleepByDataSize(BackupPreferenceReader.getLong(cmd.params, "key_backup_select_datasize", 0L));
        BackupCommandHandler.sendResult(cmd.callback, 4, result);
    }

    /**
     * Tries the newer packaging step first, and falls back to the parent class's version only when
     * makeBackupFileNew returns false; an IOException from the fallback is logged and not passed
     * on.
     */
    public final void makeBackupFiles(BackupCommand cmd, File backupFilesDir, int count) {
        if (!makeBackupFileNew(cmd, backupFilesDir, count)) {
            try {
                super.makeBackupFiles(cmd, backupFilesDir, count);
            } catch (IOException e) {
                BackupLog.logError(TAG, "makeBackupFiles error.");
            }
        }
    }

    @Override
    public void processArchiveInfo(final BackupCommand cmd) {
        if (cmd == null) {
            return;
        }
        File dirFile = SdCardFileUtils.getSdCardFile(cmd.basePath, cmd.name);
        HashMap infos = null;
        if (null != cmd.params) {
            infos = (HashMap) cmd.params.getSerializable("PackageArchiveInfoMap");
        } else {
            BackupLog.logError(TAG, "cmd.executeParameter is null.");
        }

        getRestoreApkInfo(cmd, dirFile.getPath(), ".db", infos);
    }

    @Override
    public void getRestoreModulesAndTotal(BackupCommand cmd) {
        StoreHandler handler = null;
        Bundle ret = null;

        try {
            BackupLog.logInfo(TAG, "[TIME] getRestoreModulesAndTotal start.");
            handler = BackupFileHelper.openBackupObject(cmd.basePath, cmd.name, null,
                "info", "storHandlerForInfo", null);
            if (null == handler) {
                return;
            }
            // 处理info.xml文件
            BackupFileModuleInfo[] mInfos = BackupObject.readModuleInfoAll(handler);
            ContactBackupInfo[] cInfos = ContactBackupInfo.loadInfos(handler);
            if (0 == mInfos.length) {
                return;
            }

            // Contact account rows are loaded from the same store before it is closed in finally,
            // since buildRestoreBundle takes them as an array.
            ret = buildRestoreBundle(cmd, mInfos, cInfos);
        } finally {
            BackupLog.logInfo(TAG, "[TIME] getRestoreModulesAndTotal end.");
            if (null != handler) {
                handler.close();
            }
            BackupCommandHandler.sendResult(cmd.callback, 33, cmd.name, ret);
        }
    }

    /**
     * Sorts every module row into one of four groups. Modules in the system set, or that keep
     * their own file, get a size Bundle. Media modules are skipped. The "wechat_record" module
     * gets its own stats. All other modules are treated as apps. Contacts are handled last, using
     * account rows. The result is keyed by module name, plus "app", "contact" and an empty "temp"
     * entry.
     */
    public final Bundle buildRestoreBundle(BackupCommand cmd, BackupFileModuleInfo[] mInfos,
        ContactBackupInfo[] cInfos) {
        Bundle resultBundle = new Bundle();
        if (cmd == null) {
            return resultBundle;
        }

        ArrayList<String> fullTypeList = listBackupFiles(cmd);

        Set<String> systemAPPSet = ArrayUtils.getBuiltinApps();
        Set<String> ignoreAPPSet = ArrayUtils.getExcludedApps();

        // An online record stores no files locally, so sizes come from the "OnlineFileSize" Bundle
        // keyed by file name; when that key is missing, driectSize stays null and online sizes
        // fall back to 0.
        boolean isOnline = cmd.basePath.endsWith("/__online_temp__");
        Bundle driectSize = null;
        if (isOnline && cmd.params != null && cmd.params.containsKey("OnlineFileSize")) {
            driectSize = cmd.params.getBundle("OnlineFileSize");
        }
        File srcFile = SdCardFileUtils.getSdCardFile(cmd.basePath, cmd.name);

        ArrayList<String> appList = new ArrayList<>();
        BackupFileModuleInfo contactInfo = null;
        BackupFileModuleInfo contactNetInfo = null;
        for (BackupFileModuleInfo moduleInfo : mInfos) {
            // contact and contact_net are remembered here for the contact step below; contact_net
            // gets no entry of its own, while contact first gets a module-size entry, which may be
            // replaced later by the per-account "contact" Bundle.
            if (BackupConstant.BackupObject.BACKUP_SYSTEM_SET.contains(moduleInfo.getName())
                    || getModuleFile(moduleInfo.getName()) != null) {
                contactInfo = moduleInfo.getName()
                    .equals("contact") ? moduleInfo : contactInfo;
                contactNetInfo = moduleInfo.getName()
                    .equals("contact_net") ? moduleInfo : contactNetInfo;
                if (moduleInfo.getName()
                    .equals("contact_net")) {
                    continue;
                }
                // A null result means the module has no data on disk or online, so it is left out
                // of the listing.
                Bundle moduleBundle = buildModuleBundle(moduleInfo, fullTypeList, isOnline, driectSize, srcFile);
                if (moduleBundle != null) {
                    resultBundle.putBundle(moduleInfo.getName(), moduleBundle);
                }
            } else if (BackupConstant.BackupObject.BACKUP_MEDIA_SET.contains(moduleInfo.getName())) {
                // 多媒体模块不处理
            } else if ("wechat_record".equals(moduleInfo.getName())) {
                addWechatToResult(cmd, resultBundle, moduleInfo.getName());
            } else {
                // 添加到app目录缺省的配置中
                addModuleToList(systemAPPSet, ignoreAPPSet, appList, moduleInfo);

                // Every non-media, non-system module gets a device-attribute Bundle, even one that
                // addModuleToList keeps out of the app package list.
                Bundle appBundle = buildModuleInfoBundle(moduleInfo);
                resultBundle.putBundle(moduleInfo.getName(), appBundle);
            }
        }
        // APP
        addAppPackageList(resultBundle, appList, srcFile.getPath());
        // A record with no account rows holds the phone's own contacts, counted by the module.
        if (contactInfo != null && ArrayUtils.isEmpty(cInfos)) {
            // The placeholder account uses the module's record total as its count, and "Phone"
            // plus the phone account type as its key, which matches the key that
            // addContactNetSizes uses for its phone entry.
            cInfos = new ContactBackupInfo[] {new ContactBackupInfo("Phone", contactInfo.getRecordTotal(), 0,
                new ContactBackupInfo.AccountInfo("com.android.huawei.phone", null, null, null))};
        }
        if (contactInfo != null && !ArrayUtils.isEmpty(cInfos)) {
            Bundle contactBundle = buildContactBundle(cmd, cInfos, contactInfo, contactNetInfo, new ContactSource(driectSize, srcFile));
            // An empty contact Bundle means no contact file size was found, so any "contact" entry
            // from the module loop is kept instead of being replaced.
            if (contactBundle.size() > 0) {
                resultBundle.putBundle("contact", contactBundle);
            }
        }
        addTempBundle(resultBundle);
        return resultBundle;
    }

    /**
     * The file below a record's folder that a module keeping its data in its own file writes
     * (contacts, messages, calendar), or null for a module that keeps it in its store.
     */
    public static String getModuleFile(String module) {
        // Matching is exact and case-sensitive; the suffixes come from BackupFiles, so sizing
        // reads the same file names that those modules write.
        if ("contact".equals(module)) {
            return BackupFiles.contactFileSuffix;
        } else if ("sms".equals(module)) {
            return BackupFiles.smsFileSuffix;
        } else if ("calendar".equals(module)) {
            return BackupFiles.calendarFileSuffix;
        }
        return null;
    }

    /**
     * Copies the device attributes recorded with an app module, so a restore can compare them with
     * the current device; the four values are taken from the row unchanged.
     */
    public final Bundle buildModuleInfoBundle(BackupFileModuleInfo moduleInfo) {
        Bundle appBundle = new Bundle();
        appBundle.putBoolean("isBundleApp", moduleInfo.isBundleApp);
        appBundle.putInt("deviceDensityDpi", moduleInfo.deviceDensityDpi);
        appBundle.putString("deviceCpuArchType", moduleInfo.deviceCpuArchType);
        appBundle.putString("deviceAllLanguage", moduleInfo.deviceAllLanguages);
        return appBundle;
    }

    /**
     * Adds a module to the app package list only if it is neither built in nor excluded and its
     * type is 0; modules of other types are skipped silently.
     */
    public final void addModuleToList(Set<String> systemAPPSet, Set<String> ignoreAPPSet,
        ArrayList<String> appList, BackupFileModuleInfo moduleInfo) {
        boolean systemCheck = systemAPPSet.contains(moduleInfo.getName()) || ignoreAPPSet.contains(
            moduleInfo.getName());
        if (!systemCheck && moduleInfo.type == 0) {
            appList.add(moduleInfo.getName());
        }
    }

    /**
     * Gets stats for the record module from a factory branch. When the branch is the dedicated
     * media branch class, empty stats are used; otherwise a newly created branch is asked for
     * module info at the record path, and the miss is logged.
     */
    public final void addWechatToResult(BackupCommand cmd, Bundle resultBundle, String moduleName) {
        int orgLocType = BackupFileHelper.getLocationType(cmd.basePath);
        MediaBackupHandler branch = MediaBranchFactory.createBranch(moduleName);
        Bundle moduleBundle = null;
        String backupFiles = cmd.basePath + File.separator + cmd.name;
        if (branch instanceof WeChatMediaBranch) {
            moduleBundle = ((WeChatMediaBranch) branch).getEmptyStats();
        } else {
            branch = MediaBranchFactory.createBranch(moduleName);
            moduleBundle = branch.getModuleInfo(cmd.context, orgLocType, false, backupFiles);
            BackupLog.logError(TAG, "addWechatToResult cannot find wechat info.");
        }
        resultBundle.putBundle(moduleName, moduleBundle);
    }

    // 构建module信息 备份的时候只有 modulemainInfo名称，size, 的数量 ，其他信息没有
    public final Bundle buildModuleBundle(BackupFileModuleInfo moduleInfo, ArrayList<String> fullTypeList,
        boolean isOnline, Bundle driectSize, File srcFile) {
        long fileSize = 0L;
        // The key "<module>.db" is used both for online size lookup and as the local file name
        // when the module keeps no file of its own.
        String key = moduleInfo.getName() + ".db";
        if (isOnline) {
            if (driectSize != null) {
                fileSize = driectSize.getLong(key, 0);
            }
        } else {
            // The local size comes from "<module>.db" in the backup folder, or from the file that
            // the module keeps its data in.
            String ownFile = getModuleFile(moduleInfo.getName());
            // For example, a module with no file of its own named "calllog" is sized from
            // "calllog.db" in the record folder, and "sms" is sized from
            // BackupFiles.smsFileSuffix; a missing file leaves the size at 0.
            File moduleFile = SdCardFileUtils.getSdCardFile(srcFile, ownFile != null ? ownFile : key);
            if (moduleFile.exists()) {
                fileSize = moduleFile.length();
            }
        }
        // Recordings are kept in separate folders for internal and SD card storage; their total
        // sizes are added to the module size, for online records too.
        if ("soundrecorder".equals(moduleInfo.getName())) {
            fileSize += BackupFileHelper.getTotalSize(SdCardFileUtils.getSdCardFile(srcFile, "soundrecorder"));
            fileSize += BackupFileHelper.getTotalSize(SdCardFileUtils.getSdCardFile(srcFile, "soundrecorder_SDCARD"));
        }
        if ("callRecorder".equals(moduleInfo.getName())) {
            fileSize += BackupFileHelper.getTotalSize(SdCardFileUtils.getSdCardFile(srcFile, "callRecorder"));
            fileSize += BackupFileHelper.getTotalSize(SdCardFileUtils.getSdCardFile(srcFile, "callRecorder_SDCARD"));
        }
        // Sizes of 0 or less return null, so a module whose file is missing or empty is not
        // listed; is_module_supported is true only if the type appears in listBackupFiles.
        if (fileSize > 0L) {
            Bundle bundle = new Bundle();
            bundle.putInt("ModuleCount", moduleInfo.getRecordTotal());
            bundle.putBoolean("is_module_supported", fullTypeList.contains(moduleInfo.getName()));
            bundle.putLong("ModuleSize", fileSize);
            return bundle;
        }
        return null;
    }

    /**
     * Builds per-account contact entries; the device account set built here goes into each entry
     * through buildContactAccountBundle. The contact_net path is used when shouldUseContactNet
     * allows it, otherwise the single contact file is split across accounts.
     */
    public final Bundle buildContactBundle(BackupCommand cmd, ContactBackupInfo[] cInfos,
        BackupFileModuleInfo contactInfo, BackupFileModuleInfo contactNetInfo, ContactSource source) {
        Bundle contactBundle = new Bundle();
        HashSet<String> accoutSet = getAccountSet(cmd.context);
        if (shouldUseContactNet(contactInfo, contactNetInfo)) {
            addContactNetSizes(cInfos, contactInfo, contactBundle, accoutSet, source);
        } else {
            addContactSizes(cInfos, source.file, contactBundle, accoutSet, source.bundle);
        }
        return contactBundle;
    }

    /**
     * Returns true when a contact_net row exists, or when the contact row's SDK support is below
     * ICE_CREAM_SANDWICH (API 14); for example, SDK support 10 with no contact_net row gives true,
     * and 23 gives false.
     */
    public final boolean shouldUseContactNet(BackupFileModuleInfo contactInfo, BackupFileModuleInfo contactNetInfo) {
        if (contactNetInfo != null) {
            return true;
        }
        return contactInfo != null && contactInfo.getSdkSupport() < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public final void addContactSizes(ContactBackupInfo[] cInfos, File srcFile, Bundle contactBundle,
        HashSet<String> accoutSet, Bundle driectSize) {
        // For an online record the size comes from the "contact.db" key in the size Bundle; for a
        // local record it comes from the contact module's own file.
        long contactFilesize = 0;
        if (driectSize != null) {
            contactFilesize = driectSize.getLong("contact.db", 0);
        } else {
            File contactFile = SdCardFileUtils.getSdCardFile(srcFile.getPath(), getModuleFile("contact"));
            if (contactFile.exists()) {
                contactFilesize = contactFile.length();
            }
        }
        if (!ArrayUtils.isEmpty(cInfos) && contactFilesize > 0) {
            // The size is split evenly across account rows using integer division; for example,
            // 9000 bytes across 3 accounts gives 3000 each, and 10 bytes across 3 gives 3,
            // dropping the remainder.
            contactFilesize = contactFilesize / cInfos.length;
            for (ContactBackupInfo info : cInfos) {
                Bundle item = buildContactAccountBundle(accoutSet, contactFilesize, info);
                // Entries are keyed by account name followed by account type, which is the same
                // format getAccountSet uses, so the two can be matched.
                contactBundle.putBundle(info.getAccountName() + info.getAccountType(), item);
            }
        }
    }

    public final void addContactNetSizes(ContactBackupInfo[] cInfos, BackupFileModuleInfo contactInfo,
        Bundle contactBundle, HashSet<String> accoutSet, ContactSource source) {
        Bundle driectSize = source.bundle;
        long contactNetFilesize = 0;
        long contactModuleFileSize = 0;
        if (driectSize != null) {
            contactNetFilesize = driectSize.getLong("contact_net.db", 0);
            contactModuleFileSize = driectSize.getLong("contactModule.db", 0);
        } else {
            String contactNetKey = "contact_net" + ".db";
            File contactNetFile = SdCardFileUtils.getSdCardFile(source.file.getPath(), contactNetKey);
            String contactModuleKey = "contactModule" + ".db";
            File contactModuleFile =
                SdCardFileUtils.getSdCardFile(source.file.getPath(), contactModuleKey);
            if (contactNetFile.exists()) {
                contactNetFilesize = contactNetFile.length();
            }
            if (contactModuleFile.exists()) {
                contactModuleFileSize = contactModuleFile.length();
            }
        }
        // As in addContactSizes, contact_net.db's size is divided evenly over all rows, including
        // null rows, which are then skipped and produce no entry.
        if (cInfos != null && cInfos.length > 0 && contactNetFilesize > 0) {
            contactNetFilesize = contactNetFilesize / cInfos.length;
            for (ContactBackupInfo info : cInfos) {
                if (info != null) {
                    Bundle item = buildContactAccountBundle(accoutSet, contactNetFilesize, info);
                    contactBundle.putBundle(info.getAccountName() + info.getAccountType(), item);
                }
            }
        }
        // 手机本地联系人占位
        if (contactInfo != null && contactModuleFileSize > 0) {
            ContactBackupInfo phoneInfo =
                new ContactBackupInfo("Phone", contactInfo.getRecordTotal(), 0,
                    new ContactBackupInfo.AccountInfo("com.android.huawei.phone", null, null, null));
            Bundle phoneBundle = buildContactAccountBundle(null, contactModuleFileSize, phoneInfo);
            contactBundle.putBundle("Phone" + "com.android.huawei.phone", phoneBundle);
        }
    }

    /**
     * Adds the "app" entry only when at least one app module was collected; ModuleSize is a fixed
     * 1 instead of a measured size, and backup_app_dir points at the record folder.
     */
    public final void addAppPackageList(Bundle resultBundle, ArrayList<String> appList, String srcFilePath) {
        if (appList.size() > 0) {
            Bundle appBundle = new Bundle();
            appBundle.putInt("ModuleCount", appList.size());
            appBundle.putLong("ModuleSize", 1);
            appBundle.putStringArrayList("AppPackageList", appList);
            appBundle.putString("backup_app_dir", srcFilePath);
            appBundle.putInt("APPDataFlag", BackupServiceContext.getSupportState());
            resultBundle.putBundle("app", appBundle);
        }
    }

    /**
     * Returns account name plus type for every account on the device, or null when there is no
     * AccountManager or there are no accounts, so callers must handle null.
     */
    public final HashSet<String> getAccountSet(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        HashSet<String> accountSet = null;
        if (accountManager == null) {
            return null;
        }
        Account[] accounts = accountManager.getAccounts();
        if (accounts.length > 0) {
            accountSet = new HashSet<>(accounts.length);
            for (Account account : accounts) {
                if (account != null) {
                    accountSet.add(account.name + account.type);
                }
            }
        }
        return accountSet;
    }

    /**
     * Adds an empty Bundle under "temp" and returns the same Bundle that was passed in.
     */
    public final Bundle addTempBundle(Bundle resultBundle) {
        Bundle tempBundle = new Bundle();
        tempBundle.putBundle("temp", new Bundle());
        resultBundle.putAll(tempBundle);
        return resultBundle;
    }

    /**
     * 校验备份文件完整性
     *
     * @param cmd {@link BackupCommand}
     */
    @Override
    public void verifyBackupFiles(BackupCommand cmd) {
        StoreHandler handler = BackupFileHelper.openBackupObject(cmd.basePath, cmd.name, null, "info",
            "storHandlerForInfo", cmd.callback);
        if (handler == null || !checkEnvironment(cmd.context, handler)) {
            BackupCommandHandler.sendResult(cmd.callback, 43);
            return;
        }

        HashMap<String, BackupFileModuleInfo> modulesMap = readModuleInfoMap(handler);
        // The current backup path has to point at the record before message totals are counted,
        // since both the count and the modules read files below it.
        BackupFiles.setCurrentBackupPath(cmd.basePath + File.separator + cmd.name);
        // Messages read their total from the backup state that counting them sets.
        new CmccBackupHandler().countSmsTotal(true, true, BackupFiles.getCurrentBackupPath());
        for (String type : cmd.modules) {
            boolean succeed = backupModule(cmd, handler, modulesMap, type);
            if (!succeed) {
                handler.close();
                return;
            }
        }
        handler.close();
        if (!BackupCommandHandler.isCancelled()) {
            BackupCommandHandler.sendResult(cmd.callback, 5);
        }
    }

    /**
     * 将备份路径下的info.xml拷贝到对应的media文件夹，并创建.nomedia文件
     *
     * @param cmd - BackupCommand，
     */
    public final void copyInfoFileToMedia(BackupCommand cmd) {
        // Builds the media copy's path by replacing "/AutoBackup/backupFiles1", or otherwise
        // "/backupFiles1", with "/media"; for example, ".../AutoBackup/backupFiles1/r1" becomes
        // ".../media/r1". String.replace changes every occurrence of the segment, not only the
        // first.
        String srcFilePath = cmd.basePath + File.separator + cmd.name;
        String destFilePath;
        if (srcFilePath.contains("/AutoBackup/backupFiles1")) {
            destFilePath = srcFilePath.replace("/AutoBackup/backupFiles1", "/media");
        } else {
            destFilePath = srcFilePath.replace("/backupFiles1", "/media");
        }
        File infoFile = SdCardFileUtils.getSdCardFile(srcFilePath, "info.xml");
        File infoFileDest = SdCardFileUtils.getSdCardFile(destFilePath, "info.xml");
        if (infoFile.exists()) {
            BackupLog.logInfo(TAG, "copyInfoFile result =", BackupFileManager.copyFile(infoFile, infoFileDest));
            try {
                // A .nomedia file is created next to the copied info.xml so media scanners skip
                // that folder; a failure is only logged.
                File noMediaFile = SdCardFileUtils.getSdCardFile(destFilePath, ".nomedia");
                if (!noMediaFile.exists() && !noMediaFile.createNewFile()) {
                    BackupLog.logError(TAG, "create noMedia file fail! ");
                }
            } catch (IOException e) {
                BackupLog.logError(TAG, "create noMedia IOException");
            }
        } else {
            BackupLog.logError(TAG, "infoFile dont exist.");
        }
    }

    /**
     * Copies info.xml into a "check" folder placed right after the backup-root segment, so the
     * rest of the path is reproduced under it, and then records SHA-256 hashes of the original and
     * the copy. Paths without that segment, or with nothing after it, are left alone.
     */
    public final void copyInfoToCheck(BackupCommand cmd) {
        String srcFilePath = cmd.basePath + File.separator + cmd.name;
        if (!srcFilePath.contains("/Huawei/Backup")) {
            return;
        }
        String[] dataStrList = srcFilePath.split("/Huawei/Backup");
        if (dataStrList.length <= 1) {
            return;
        }
        String destFilePath = dataStrList[0] + "/Huawei/Backup" + File.separator + "check" + dataStrList[1];
        File infoFile = SdCardFileUtils.getSdCardFile(srcFilePath, "info.xml");
        File checkFile = SdCardFileUtils.getSdCardFile(destFilePath);
        if (!checkFile.exists()) {
            // If the check folder cannot be created, the method returns without copying or writing
            // any hashes.
            boolean isCreateSuccess = checkFile.mkdirs();
            BackupLog.logError(TAG, "copyInfoToCheck, isCreateSuccess = ", isCreateSuccess);
            if (!isCreateSuccess) {
                return;
            }
        }
        File checkInfoFile = SdCardFileUtils.getSdCardFile(checkFile, "info.xml");
        BackupLog.logInfo(TAG, "copyInfoToCheck result =", BackupFileManager.copyFile(infoFile, checkInfoFile));
        String oldSha256 = Sha256Util.fileSha256(infoFile);
        String newSha256 = Sha256Util.fileSha256(checkInfoFile);
        saveCheckShaToFile(oldSha256, newSha256, checkFile, srcFilePath);
    }

    public final void updatePathWatcher(BackupCommand cmd) {
        // Starts the cleanup thread only when none is running. Its root is the part of basePath
        // before "/Huawei", and a base path without that segment is logged and skipped.
        if (pathWatcher == null || !pathWatcher.isAlive()) {
            int index = cmd.basePath.indexOf("/Huawei");
            if (index == -1) {
                BackupLog.logError(TAG, "SeparatorPath not searched the path of backup");
                return;
            }
            String separatorPath = cmd.basePath.substring(0, index);
            pathWatcher = new PathCleanupThread(separatorPath);
            BackupRetryPolicy.getInstance()
                .execute(pathWatcher);
        } else {
            BackupLog.logInfo(TAG, "modifySpritPathThread is not null or is not Alive. Will not run again.");
        }
    }

    /**
     * Collects packaged records below sdPath that have an info.xml of more than 300 bytes. Any
     * record whose info.xml is 300 bytes or smaller is treated as incomplete and deleted. Temp
     * folders, and folders with no info.xml, are left as they are.
     */
    public static void collectMediaFiles(final String sdPath, final ArrayList<BackupFileManager.FileEntry> backupList) {
        File dir = SdCardFileUtils.getSdCardFile(sdPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] backupDirs = dir.listFiles(BackupFileHelper.FILE_FILTER);
        if (backupDirs == null) {
            return;
        }
        for (File backupDir : backupDirs) {
            if (backupDir.getName()
                .contains(".tempFiles")) {
                continue;
            }
            // 检查备份文件的完整性
            File infoFile = SdCardFileUtils.getSdCardFile(backupDir, "info.xml");
            if (infoFile.exists()) {
                // 媒体备份，如果只有一个xml文件则当作不完整的备份文件，不在处理
                if (infoFile.length() > 300 && backupList != null) {
                    backupList.add(new BackupFileManager.FileEntry(backupDir.getPath()));
                } else {
                    BackupLog.logError(TAG, "delete xml media file.");
                    BackupFileHelper.deleteRecursive(backupDir);
                }
            }
        }
    }

    /**
     * Writes one line to checkInfo.txt: "path=hash" when both hashes match, or "path=old__new"
     * when they differ. A null stream ends the method quietly, and any exception is logged and not
     * passed on.
     */
    public final void saveCheckShaToFile(String oldSha256, String newSha256, File saveDir, String curPath) {
        File infoFile = SdCardFileUtils.getSdCardFile(saveDir, "checkInfo" + ".txt");
        FileOutputStream fos = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            fos = SdCardFileUtils.getSdCardFileOutputStream(infoFile);
            if (fos == null) {
                return;
            }
            outputStreamWriter = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            if (oldSha256.equals(newSha256)) {
                outputStreamWriter.write(curPath + "=" + oldSha256);
            } else {
                outputStreamWriter.write(curPath + "=" + oldSha256 + "__" + newSha256);
            }

            outputStreamWriter.write(System.getProperty("line.separator"));
            outputStreamWriter.flush();
        } catch (IOException e) {
            BackupLog.logError(TAG, "saveCheckShaToFile io error");
        } catch (Exception exception) {
            BackupLog.logError(TAG, "saveCheckShaToFile Exception");
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(outputStreamWriter);
        }
    }

    /**
     * Wraps getBackupFileModulesInfoFast for a path string; it returns null under the same
     * conditions.
     */
    public static Bundle getBackupFileInfoFromPath(String filePath) {
        File backupDir = SdCardFileUtils.getSdCardFile(filePath);
        return getBackupFileModulesInfoFast(backupDir);
    }

    /**
     * Adds the path of every entry below sdPath whose name contains ".tempFiles", that is,
     * unfinished backup working folders; a null result list means nothing is collected.
     */
    public static void collectTempBackupFiles(final String sdPath, ArrayList<String> result) {
        File backupDir = SdCardFileUtils.getSdCardFile(sdPath);
        if (!backupDir.exists() || !backupDir.isDirectory()) {
            return;
        }
        File[] backupDirs = backupDir.listFiles(BackupFileHelper.FILE_FILTER);
        if (backupDirs == null || backupDirs.length < 1) {
            BackupLog.logError(TAG, "getTempBackupFiles: backupDirs is empty.");
            return;
        }
        for (File dir : backupDirs) {
            if (dir.getName()
                .contains(".tempFiles") && result != null) {
                result.add(dir.getPath());
            }
        }
    }

    /**
     * 构造返回
     *
     * @param cmd BackupCommand
     * @param backupFilesDir 存储文件路径
     * @param handler StoreHandler
     * @param count 数量
     * @return bundle结果
     */
    public final Bundle buildBackupResult(BackupCommand cmd, File backupFilesDir, StoreHandler handler, int count) {
        Bundle result = new Bundle();
        result.putInt("successSum", count);
        handler.close();
        makeBackupFiles(cmd, backupFilesDir, count);
        // 将info拷贝到媒体文件夹
        copyInfoFileToMedia(cmd);
        if (!SdCardFileUtils.getSdCardFile(cmd.basePath, cmd.name)
            .exists()) {
            BackupLog.logError(TAG, "SRC" + " to " + "DEST" + " failed. DEST file is not exist.");
        }
        return result;
    }

    @Override
    public void addFileInfoToMediaProvider(BackupCommand cmd) {
        if (cmd.basePath.endsWith("/__online_temp__")) {
            return;
        }
        File file = SdCardFileUtils.getSdCardFile(cmd.basePath);
        String hwFolderPath = file.getParent();
        BackupLog.logInfo(TAG, "addFileInfoToMediaProvider hwFolderPath = ", hwFolderPath);

        int index;
        int destType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (BackupObject.EXECUTE_PARAMETER.containsKey("key_media_backup_location")) {
                destType = BackupObject.EXECUTE_PARAMETER.getInt("key_media_backup_location");
            }
            BackupLog.logInfo(TAG, "addFileInfoToMediaProvider destType = ", destType);
            String rootPath = StorageVolumeUtil.getStoragePathByType(HwBackupServiceBaseApplication.getInstance(), destType);
            BackupLog.logInfo(TAG, "addFileInfoToMediaProvider rootPath = ", rootPath);
            if (!BackupFileHelper.isEncryptMediaEnabled()) {
                // When encrypted media is off, the backup directory is matched with a "__" and
                // per-user suffix appended, so only this user's folder is re-rooted; an index of 0
                // or less leaves the path unchanged.
                index = hwFolderPath.indexOf(BackupConstant.BackupPath.getHuaweiBackupDirP() + "__"
                    + BackupFileHelper.getUserSuffix());
            } else {
                index = hwFolderPath.indexOf(BackupConstant.BackupPath.getHuaweiBackupDirP());
            }
            BackupLog.logInfo(TAG, "addFileInfoToMediaProvider index = ", index);
            if (index > 0) {
                hwFolderPath = rootPath + hwFolderPath.substring(index, hwFolderPath.length());
            }
        }

        BackupLog.logInfo(TAG, "rootPath=", hwFolderPath);

        // Scanning starts above any "/AutoBackup" segment, so scheduled-backup folders are covered
        // by the same scan.
        if (hwFolderPath.contains("/AutoBackup")) {
            hwFolderPath = hwFolderPath.split("/AutoBackup")[0];
        }
        BackupLog.logInfo(TAG, "rootPath after split rootPath=", hwFolderPath);
        MediaScanUtils.scanMedia(cmd.context, hwFolderPath, false, false);
    }

    /**
     * listFiles returns null for a missing path or one that is not a directory, so both cases, as
     * well as a folder with no entries passing BackupFileFilter, lead to deleting the record.
     */
    public static void deleteEmptyBackupDir(String path, String name) {
        File file = SdCardFileUtils.getSdCardFile(path, name);
        // 目录为空或不存在时删除备份文件
        File[] directoryList = file.listFiles(new BackupFileFilter());
        if (directoryList == null || directoryList.length <= 0) {
            deleteHapBackupFiles(path, name);
        }
    }

    /**
     * Maps the header record's fields onto header keys as the store returns them: total size
     * becomes the create time, status the header version, error code the mini version, finished
     * the auto flag, running the bopd flag, start time the data size and message the random value.
     * Returns null when no header is read.
     */
    public static Bundle readBackupHeaderBundle(StoreHandler storeHandler, String backFileName,
        String backFileLocation) {
        Bundle bundle = null;
        ProgressRecord progressRecord = BackupObject.readHeaderInfo(storeHandler);
        if (progressRecord != null) {
            long backupFileCreateTime = progressRecord.getTotalSize();
            int headerVersion = progressRecord.getStatus();
            int headerMiniVersion = progressRecord.getErrorCode();
            boolean auto = progressRecord.isFinished();
            boolean run = progressRecord.isRunning();
            long dataSize = progressRecord.getStartTime();
            String random = progressRecord.getMessage();
            bundle = new Bundle();
            bundle.putLong("backupFileCreateTime", backupFileCreateTime);
            bundle.putInt("backupFileHeaderVersion", headerVersion);
            bundle.putInt("backupFileHeaderMiniVersion", headerMiniVersion);
            bundle.putString("backFileName", backFileName);
            bundle.putString("backFileLocation", backFileLocation);
            bundle.putBoolean("backupFileAuto", auto);
            bundle.putBoolean("key_backup_isbackup_bopd", run);
            bundle.putLong("backupFileDataSize", dataSize);
            bundle.putString("autoBackupRandom", random);
        }
        return bundle;
    }

    /**
     * 删除备份文件及备份目录
     *
     * @param path 备份位置
     * @param name 备份文件名
     * @return 删除备份是否成功
     */
    public static boolean deleteHapBackupFiles(String path, String name) {
        BackupLog.logInfo(TAG, "Time check, deleteHapBackupFiles start. location = ", path,
            ", fileName = ", name);
        String parentPath = SdCardFileUtils.getSdCardFile(path)
            .getParent();
        String zipName = name + ".zip";
        boolean isDelFile = BackupFileHelper.deleteRecursive(
            SdCardFileUtils.getSdCardFile(parentPath, name + ".zip"));

        if (!isDelFile) { // 快备时，删除目标备份文件（目录）
            isDelFile = BackupFileHelper.deleteRecursive(
                SdCardFileUtils.getSdCardFile(parentPath + "/quick", zipName));
        }
        if (!isDelFile) { // 定时备份时，删除目标备份文件（目录）
            isDelFile = BackupFileHelper.deleteRecursive(
                SdCardFileUtils.getSdCardFile(parentPath + "/timer", zipName));
        }
        boolean isDelDir = BackupFileHelper.deleteRecursive(SdCardFileUtils.getSdCardFile(path, name));

        BackupLog.logInfo(TAG, "Time check, deleteHapBackupFiles end.");
        return isDelDir || isDelFile;
    }

    /**
     * Holds the online size Bundle and the local record folder together, so contact sizing can
     * pass both through one argument and use whichever applies.
     */
    private static class ContactSource {
        public Bundle bundle;
        public File file;

        public ContactSource(Bundle driectSize, File srcFile) {
            this.bundle = driectSize;
            this.file = srcFile;
        }
    }

    /**
     * Returns phone details from info.xml, or null when reading fails. An empty model is replaced
     * with a fixed default before being upper-cased with the default locale, so the model key is
     * never empty.
     */
    public static Bundle readPhoneInfoBundle(StoreHandler storeHandler) {
        PhoneInfo phoneInfo = new PhoneInfo();
        boolean readResult = BackupObject.readXmlPhoneInfo(storeHandler, phoneInfo);
        Bundle bundle = null;
        if (readResult) {
            bundle = new Bundle();
            if (TextUtils.isEmpty(phoneInfo.getProductModel())) {
                phoneInfo.setProductModel("HUAWEI");
            }
            bundle.putString("backupFilePhoneInfoModelNumber",
                phoneInfo.getProductModel()
                    .toUpperCase(Locale.getDefault()));
            bundle.putString("backupFilePhoneInfoAndroidVersion", phoneInfo.getAndroidVersion());
            bundle.putString("backupFilePhoneInfoBuildNumber", phoneInfo.getBuildNumber());
            bundle.putInt("backupFilePhoneInfoSDKVersion", phoneInfo.getSdkVersion());
            bundle.putString("backupFilePhoneInfoDeviceNumber", phoneInfo.getDeviceId());
            bundle.putString("backupFilePhoneInfoSnHash", phoneInfo.getSnHash());
            bundle.putString("backupFilePhoneInfoBopdReason", phoneInfo.getBopdReason());
            bundle.putString("backupFilePhoneInfoBopdRunningMode", phoneInfo.getBopdRunningMode());
            bundle.putString("backupFilePhoneInfoBopdInfo", phoneInfo.getBopdInfo());
            bundle.putString("backupFilePhoneInfoBopdUuid", phoneInfo.getBopdUuid());
        }
        return bundle;
    }

    /**
     * 获取备份文件各个模块信息
     *
     * @param backupDirFile - File, 备份文件夹
     * @return Bundle, 从备份文件从获取到的info.xml中的各模块的信息
     */
    public static Bundle getBackupFileModulesInfoFast(File backupDirFile) {
        StoreHandler storeHandler = null;
        Bundle infoBundle = null;
        try {
            storeHandler = BackupFileHelper.openExistingBackup(backupDirFile.getPath(), "info",
                "storHandlerForInfo");
            if (storeHandler != null) {
                // 处理info.xml文件
                BackupFileModuleInfo[] mInfos = BackupObject.readModuleInfoAll(storeHandler);
                ContactBackupInfo[] cInfos = ContactBackupInfo.loadInfos(storeHandler);
                if (mInfos.length > 0) {
                    infoBundle = new Bundle();
                    Bundle moduleBundle = buildModuleSummary(mInfos, cInfos);
                    if (moduleBundle.size() > 0) {
                        infoBundle.putBundle("BackupFileModuleInfo", moduleBundle);
                    } else {
                        BackupLog.logInfo(TAG, "deleteHapEmptyFiles backupDirFile.getParent() = ", backupDirFile.getParent(),
                            ", backupDirFile.getName() = ", backupDirFile.getName(), ", size = ", moduleBundle.size());
                        deleteEmptyBackupDir(backupDirFile.getParent(), backupDirFile.getName());
                    }
                    Bundle encryptBundle =
                        readEncryptBundle(storeHandler, backupDirFile.getName(), backupDirFile.getParent());
                    Bundle headerBundle =
                        readBackupHeaderBundle(storeHandler, backupDirFile.getName(), backupDirFile.getParent());
                    Bundle phoneBundle = readPhoneInfoBundle(storeHandler);
                    if (encryptBundle != null) {
                        infoBundle.putBundle("BackupFileEncryptInfo", encryptBundle);
                    }
                    if (headerBundle != null) {
                        infoBundle.putBundle("BackupFileHeaderInfo", headerBundle);
                    }
                    if (phoneBundle != null) {
                        infoBundle.putBundle("BackupFilePhoneInfo", phoneBundle);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "getBackupFileModulesInfoFast error, IllegalArgumentException.");
        } catch (Exception e) {
            BackupLog.logError(TAG, "getBackupFileModulesInfoFast error.");
        } finally {
            if (storeHandler != null) {
                storeHandler.close();
            }
        }

        return infoBundle;
    }

    /**
     * Summarises counts as strings keyed by module. Account counts are summed first; then a
     * "contact" row with SDK support below API 14 adds its total, while a newer one replaces the
     * sum. For example, accounts with 3 and 5 contacts and a row of 10 at SDK 10 give "18", and at
     * SDK 23 give "10".
     */
    public static Bundle buildModuleSummary(BackupFileModuleInfo[] mInfos, ContactBackupInfo[] cInfos) {
        Bundle appBundle = new Bundle();
        Set<String> systemAPPSet = ArrayUtils.getBuiltinApps();
        Set<String> ignoreAPPSet = ArrayUtils.getExcludedApps();
        int contactTotal = 0;
        if (cInfos != null && cInfos.length > 0) {
            for (ContactBackupInfo info : cInfos) {
                contactTotal += info.getCount();
            }
        }
        int appCount = 0;
        for (BackupFileModuleInfo moduleInfo : mInfos) {
            if (ignoreAPPSet != null && ignoreAPPSet.contains(moduleInfo.getName())) {
                continue;
            }
            if ("contact".equals(moduleInfo.getName())) {
                if (moduleInfo.getSdkSupport() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // 老数据手机本地联系人占位
                    contactTotal += moduleInfo.getRecordTotal();
                } else {
                    contactTotal = moduleInfo.getRecordTotal();
                }
            } else if (BackupConstant.MODULE_NAME_MAP.keySet()
                .contains(moduleInfo.getName())) {
                // Known module names keep their record total; excluded names were skipped above,
                // and built-in or non-zero-type modules count toward nothing.
                appBundle.putString(moduleInfo.getName(), String.valueOf(moduleInfo.getRecordTotal()));
            } else if (systemAPPSet.contains(moduleInfo.getName()) || moduleInfo.type != 0) {
                BackupLog.logInfo(TAG, "it can not happen.");
            } else {
                appCount++;
            }
        }

        if (contactTotal > 0) {
            appBundle.putString("contact", String.valueOf(contactTotal));
        }
        // "app" is added whenever the summary has any entry, so it can be "0" next to other
        // modules; a record with nothing at all yields an empty Bundle, which the caller treats as
        // empty.
        if (appBundle.size() != 0 || appCount != 0) {
            appBundle.putString("app", String.valueOf(appCount));
        }
        return appBundle;
    }

    /**
     * Returns the encryption attributes and the soft version for a record, or null when it holds
     * no encryption info; key_is_encrypt is derived from the encrypt type by EncryptManager.
     */
    public static Bundle readEncryptBundle(StoreHandler storeHandler, String backupDirName, String location) {
        Bundle bundle = null;
        EncryptInfo attrs = BackupObject.readEncryptInfo(storeHandler);
        if (attrs != null) {
            bundle = new Bundle();
            int softVersion = BackupObject.readSoftVersion(storeHandler);
            bundle.putBoolean("key_is_encrypt", EncryptManager.isEncryptEnabled(attrs.getEncryptType()));
            bundle.putInt("key_encryptType", attrs.getEncryptType());
            bundle.putInt("key_softVersion", softVersion);
            bundle.putString("key_passwdCheckString", attrs.getPasswordCheck());
            bundle.putString("key_word_prompt", attrs.getWordPrompt());
            bundle.putString("backFileName", backupDirName);
            bundle.putString("backFileLocation", location);
            bundle.putString("key_perbackupkey", attrs.getPerBackupKey());
            bundle.putString("key_perbackupkey_salt", attrs.getPerBackupKeySalt());
        }
        return bundle;
    }

    @Override
    public void notifyMediaFiles(Context context, String path, String name, StoreHandler handler) {
        // A null store or an empty file list means there is nothing to notify, so no notifier is
        // created.
        if (handler == null) {
            return;
        }
        ArrayList<String> fileList = handler.getFileList();
        if (fileList != null && !fileList.isEmpty()) {
            new MediaProviderNotifier(null).notifyFiles(context, name, fileList, path, handler);
        }
    }

    @Override
    public void processModule(BackupCommand cmd, String moduleName) {
    }

    @Override
    public BackupObject createBackupObject(String module, Handler.Callback callback) {
        return newRestoreObject(module, callback);
    }

    /**
     * The full list of module types this branch backs up and restores, which a record's modules are
     * checked against.
     */
    @Override
    public ArrayList<String> listBackupFiles(BackupCommand cmd) {
        return new ArrayList<>(Arrays.asList(getBackupModuleNames()));
    }

    /**
     * Backs the module up into its data store, then writes its row into info.xml.
     */
    @Override
    public int executeBackup(Context context, StoreHandler dataHandler, StoreHandler infoHandler, BackupObject module,
        BackupProgressCallback callback) {
        // The info row is written only when the module reports a positive result and an info store
        // is given, so failed or empty modules leave no row in info.xml.
        int result = module.onBackupPro(context, dataHandler, callback, null);
        if (result > 0 && infoHandler != null) {
            // When the encrypt mode is 3 and the row has no message value yet, the current key and
            // IV are concatenated and stored in the row before it is inserted.
            if (EncryptManager.getEncryptMode() == 3 && module.backupFileModuleInfo.getEncMsgV3() == null) {
                module.backupFileModuleInfo.setEncMsgV3(EncryptManager.getEncryptKey() + EncryptManager.getEncryptIv());
            }
            infoHandler.insertRecord(BackupObject.TABLE_MODULE_INFO, module.backupFileModuleInfo.toContentValues());
        }
        return result;
    }

}
