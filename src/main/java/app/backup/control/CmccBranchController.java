/*
 * Controller branch for a backup layout that keeps system modules under dataPath/dirName as
 * per-type folders of .vmsg, .vcs and .vcf files, and app packages in an "App" folder beside
 * dataPath. onRestoreBegin backs each requested module up into the folder that matches its kind
 * and then calls makeBackupFiles. onRestoreCleanup runs each module's onRestore against a
 * StoreHandler that getStorage picks by the same rule. The static helpers read a finished backup
 * back into nested Bundles keyed by module name: entry counts come from counting tag lines in each
 * file, sizes from file lengths, and the app count from the package files in "App". Progress and
 * results are reported through BackupCommandHandler.sendStatus.
 */
package app.backup.control;

import android.content.pm.PackageInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.backup.contact.ContactBackupInfo;
import app.backup.control.BackupCommandHandler.BackupCommand;
import app.backup.control.BackupCommandHandler.BackupProgressCallback;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import app.backup.install.BackupInstallAppCarrierPms;
import app.backup.install.InstallAppBackupImp;
import app.backup.install.PmsUtil;
import app.backup.storage.IoUtils;
import app.backup.storage.MediaScanUtils;
import app.log.BackupLog;
import app.log.NumberParseUtils;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;
import backup.service.BackupServiceContext;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CmccBranchController extends ControlBranch {
    @Override
    public void onBackupModule(BackupCommand command, String module) {
        // Nothing to do.
    }

    /**
     * Adds the info of the backed up apk files to the bundle.
     */
    public final void addAppModuleInfo(String restorePath, Bundle bundle) {
        // The "App" folder is a sibling of restorePath, so restorePath must have a parent folder.
        File sdcardLocalPath = SdCardFileUtils.getSdCardFile(restorePath);
        File appBackupPath = SdCardFileUtils.getSdCardFile(sdcardLocalPath.getParentFile(), "App");
        String[] appFiles = appBackupPath.list(BackupFileHelper.createApkFilter());
        Set<String> excludedFiles = ArrayUtils.getExcludedNames();
        if (appFiles == null) {
            return;
        }
        int arrayLen = appFiles.length;
        ArrayList<String> appList = new ArrayList<String>(arrayLen);
        for (int k = 0; k < arrayLen; k++) {
            // This drops the last four characters, so "x.apk" becomes "x"; the remaining name is
            // what the exclusion set is checked against.
            String fileName = appFiles[k].substring(0, appFiles[k].length() - 4);
            if (!excludedFiles.contains(fileName)) {
                appList.add(fileName);
            }
        }
        int appCount = appList.size();
        // If no package is left after the exclusions, no "app" entry is added and the bundle is
        // left unchanged.
        if (appCount > 0) {
            Bundle bundleAppList = new Bundle();
            bundleAppList.putInt("ModuleCount", appCount);
            // The module size is a fixed 1 rather than the real size of the package files.
            bundleAppList.putLong("ModuleSize", 1);
            bundleAppList.putStringArrayList("AppPackageList", appList);
            bundleAppList.putString("backup_app_dir", appBackupPath.getPath());
            bundleAppList.putInt("APPDataFlag", BackupServiceContext.getSupportState());
            bundle.putBundle("app", bundleAppList);
        }

    }


    /**
     * put sms file size to bundle
     */
    public final void putSmsFileSize(Bundle smsSize, String backupFilePath, String fileName) {
        if (smsSize == null) {
            return;
        }
        File backupFiles = SdCardFileUtils.getSdCardFile(backupFilePath, fileName);
        // The total is the sum of the lengths of every file the filter accepts in
        // backupFilePath/fileName.
        File[] smsArray = backupFiles.listFiles(BackupFiles.newPduSuffixFilter());
        long fileSize = 0L;
        String containerName = "sms";
        if (smsArray != null) {
            int fileArrayLen = smsArray.length;
            for (int i = 0; i < fileArrayLen; i++) {
                fileSize += smsArray[i].length();
            }
            // add the sms size already stored in the bundle
            if (smsSize.containsKey("sms")) {
                // Any value already under "sms" is added on top of this total, so calling once for
                // the "Mms" folder after the ".vmsg" size is stored gives their combined size.
                fileSize += smsSize.getLong("sms", 0L);
            }
        } else {
            containerName = null;
        }
        smsSize.putLong(containerName, fileSize);
    }

    @Override
    public void onRestoreBegin(BackupCommand command) {
        // The temporary folder is recreated empty for each run, and it is deleted again if the run
        // is cancelled.
        File backupTemp = SdCardFileUtils.getSdCardFile(command.dataPath, ".tempFiles");
        BackupFileHelper.recreateDir(backupTemp);
        // Messages and the calendar write their files below the current data folder.
        BackupFiles.setCurrentBackupPath(SdCardFileUtils.getSdCardFile(command.dataPath, command.dirName).getPath());

        int allModuleCount = 0;
        // The free space check runs before each module, and failing it returns at once:
        // makeBackupFiles is not called and no final status is sent.
        for (String module : command.modules) {
            // if memory insufficient, exit directly
            if (!BackupFileHelper.checkSpaceForSize(command.dataPath, command.callback,
                    10485760L)) {
                return;
            }

            String backupPath = null;
            String backupDir = null;
            // System modules go to dataPath/dirName. All other modules go to the "App" folder in
            // the parent of dataPath, which is the grandparent of the temporary folder. getStorage
            // uses the same split.
            if (BackupConstant.SYSTEM_MODULE_MAP.containsKey(module)) {
                backupPath = command.dataPath;
                backupDir = command.dirName;
            } else {
                backupPath = backupTemp.getParentFile().getParent();
                backupDir = "App";
            }
            // The counts returned for each module are summed and handed to makeBackupFiles as the
            // total.
            allModuleCount += backupOneModule(command, backupPath, backupDir, module, null);
            if (BackupCommandHandler.isCancelled()) {

                BackupFileHelper.deleteRecursive(backupTemp);
                return;
            }
        }
        try {
            // A failure here is only logged, so the final status below is sent even when the
            // backup files could not be made.
            makeBackupFiles(command, backupTemp, allModuleCount);
        } catch (IOException e) {
            BackupLog.logInfo("ControlBranchCmcc", "makeBackupFiles error.");
        }
        BackupCommandHandler.sendStatus(command.callback, 4);
    }

    /**
     * put entity file size to bundle except mms
     */
    public final void putEntityFileSize(Bundle bundle, String backupFilePath, String fileName) {
        File backupFiles = SdCardFileUtils.getSdCardFile(backupFilePath, fileName);
        String[] fileArray = backupFiles.list();
        long fileSize = 0L;
        String moduleName = null;
        if (bundle == null || fileArray == null) {
            return;
        }
        int arrayLen = fileArray.length;
        // The loop stops at the first file with a known extension, so only that one file's size is
        // stored. With ["a.txt", "b.vcf"], a.txt is logged and skipped, and then b.vcf's length is
        // stored under "contact".
        for (int i = 0; i < arrayLen; i++) {
            if (fileArray[i].endsWith(".vmsg")) {
                fileSize = SdCardFileUtils.getSdCardFile(backupFiles, fileArray[i]).length();
                if (bundle.containsKey("sms")) {
                    // As with putSmsFileSize, a size already stored under "sms" is added, so the
                    // "Sms" and "Mms" folder sizes add up to one total.
                    fileSize += bundle.getLong("sms", 0L);
                }
                moduleName = "sms";
                break;
            }
            fileSize = SdCardFileUtils.getSdCardFile(backupFiles, fileArray[i]).length();
            if (fileArray[i].endsWith(".vcs")) {
                moduleName = "calendar";
                break;
            }
            if (fileArray[i].endsWith(".vcf")) {
                moduleName = "contact";
                break;
            }
            BackupLog.logInfo("ControlBranchCmcc", "unknown file.");
        }
        bundle.putLong(moduleName, fileSize);

    }

    /**
     * build the file info from a backup file
     */
    public static Bundle buildBackupFileInfo(String path) {
        Bundle backupfileInfo = new Bundle();
        Bundle backUpFileModule = new Bundle();
        File resultPath = SdCardFileUtils.getSdCardFile(path);
        // The result has two parts: a header Bundle with the time and the name, and a module
        // Bundle with string counts per system module plus "app".
        addBackupFileHeader(resultPath, backupfileInfo);
        addSystemModuleInfo(resultPath, backUpFileModule);
        // putAppCount takes the parent of its argument again, so the "App" folder read here sits
        // two levels above path.
        putAppCount(resultPath.getParent(), backUpFileModule);
        backupfileInfo.putBundle("BackupFileModuleInfo", backUpFileModule);
        return backupfileInfo;
    }

    public static void collectBackupDirs(String parent, ArrayList<FileEntry> list) {
        if (parent == null || list == null) {
            return;
        }
        File deviceRoot = SdCardFileUtils.getSdCardFile(parent);
        // A missing root leaves the list unchanged. Otherwise ensureAppMarker runs before listing,
        // and every entry the filter accepts is appended in listing order.
        if (deviceRoot.exists()) {
            BackupFiles.ensureAppMarker(deviceRoot.getPath());
            File[] results = deviceRoot.listFiles(BackupFileHelper.fileFilter);
            if (results != null && results.length > 0) {
                for (File file : results) {
                    FileEntry appEntry = new FileEntry(file.getPath());

                    list.add(appEntry);
                }
            }
        }
    }

    @Override
    public StoreHandler createStorageHandler(String localPath, String dataType, String filePath,
                                             Handler.Callback callback) {
        // The handler is looked up by a fixed key. It is opened on localPath/dataType only when
        // both it and dataType are non-null; otherwise it is returned unopened, or null.
        StoreHandler storeHandler = BackupFileHelper.getBackupObject(
                "storHandlerForVFile", null);
        if (storeHandler != null && dataType != null) {
            storeHandler.open(SdCardFileUtils.getSdCardFile(localPath, dataType).getPath());
        }
        return storeHandler;
    }

    public final StoreHandler getStorage(BackupCommand command, String module) {
        String backupPath = null;
        String backupDir = null;
        // Routes a module to the same folder that onRestoreBegin backs it up into: system modules
        // to dataPath/dirName, and others to "App" beside dataPath.
        if (BackupConstant.SYSTEM_MODULE_MAP.containsKey(module)) {
            backupPath = command.dataPath;
            backupDir = command.dirName;
        } else {
            backupPath = SdCardFileUtils.getSdCardFile(command.dataPath).getParent();
            backupDir = "App";
        }
        return createStorageHandler(backupPath, backupDir, null, command.callback);
    }

    public final void addModuleInfos(BackupCommand command, Bundle backupfileInfo,
                                     ArrayList<String> moduleList) {
        File backUpPath = SdCardFileUtils.getSdCardFile(command.dataPath, command.dirName);
        if (!backUpPath.exists()) {
            return;
        }
        // Each data type folder is processed twice: once for its entry count and once for its byte
        // size. The two results are kept in separate Bundles under the same module key.
        String[] moduleFiles = backUpPath.list(BackupFiles.newDataTypeFilter());
        // empty dataType dir, return
        if (moduleFiles == null || moduleFiles.length <= 0) {
            return;
        }
        Bundle moduleCount = new Bundle();
        Bundle moduleSize = new Bundle();
        String itemPath = backUpPath.getPath();
        int fileCount = moduleFiles.length;
        for (int i = 0; i < fileCount; i++) {
            putModuleCount(moduleCount, itemPath, moduleFiles[i]);
            putModuleSize(moduleSize, itemPath, moduleFiles[i]);
        }
        // Only contact, sms and calendar are copied into the result. A module missing from either
        // Bundle is skipped by the called method.
        addContactModuleInfo(moduleCount, moduleSize, backupfileInfo);
        addModuleSizes(moduleCount, moduleSize, backupfileInfo, "sms", moduleList);
        addModuleSizes(moduleCount, moduleSize, backupfileInfo, "calendar", moduleList);
    }

    public static void addBackupFileHeader(File filePath, Bundle backupfileInfo) {
        Bundle backupfileHeader = new Bundle();
        backupfileHeader.putLong("backupFileCreateTime",
                getBackupFileTime(filePath));
        backupfileHeader.putString("backFileName", filePath.getName());
        backupfileInfo.putBundle("BackupFileHeaderInfo", backupfileHeader);
    }

    public static void addSystemModuleInfo(File backUpPath, Bundle backUpFileModule) {
        try {
            // Any exception raised while listing or counting is logged and swallowed, so
            // backUpFileModule may be only partly filled.
            if (!backUpPath.exists()) {
                return;
            }

            String[] moduleFiles = backUpPath.list(BackupFiles.newDataTypeFilter());
            if (moduleFiles != null && moduleFiles.length > 0) {
                int len = moduleFiles.length;
                for (int i = 0; i < len; i++) {
                    putModuleCount(backUpFileModule, backUpPath.getPath(), moduleFiles[i]);
                }
            }
        } catch (IllegalArgumentException ex) {
            BackupLog.logError("ControlBranchCmcc", "addSystemDataModuleInfo Error, IllegalArgumentException.");
        } catch (Exception e) {
            BackupLog.logError("ControlBranchCmcc", "addSystemDataModuleInfo Error.");
        }
    }

    public static void putAppCount(String backupFilePath, Bundle backUpFileModule) {
        File appDataPath = SdCardFileUtils.getSdCardFile(SdCardFileUtils.getSdCardFile(backupFilePath).getParent(),
                "App");
        if (!appDataPath.exists()) {
            return;
        }

        String[] moduleFiles = appDataPath.list(BackupFiles.newApkFilter());
        Set<String> excludedFiles = ArrayUtils.getExcludedNames();
        // The count is stored as a string. It is written whenever at least one package file is
        // listed, so the value is "0" if every package is excluded.
        if (moduleFiles != null && moduleFiles.length > 0) {
            int len = moduleFiles.length;
            int appSize = 0;
            for (int i = 0; i < len; i++) {
                String packageName = moduleFiles[i];
                packageName = packageName.substring(0, packageName.length() - 4);
                if (!excludedFiles.contains(packageName)) {
                    appSize++;
                }
            }
            backUpFileModule.putString("app", String.valueOf(appSize));
        }
    }

    public final void addModuleSizes(Bundle moduleCount, Bundle moduleSize, Bundle backupfileInfo,
                                     String moduleName, ArrayList<String> moduleList) {
        // Both the count and the size must be present for moduleName, otherwise nothing is added.
        if (moduleCount == null || !moduleCount.containsKey(moduleName)) {
            return;
        }
        if (moduleSize == null || !moduleSize.containsKey(moduleName)) {
            return;
        }
        long totalModuleSize = moduleSize.getLong(moduleName, 0L);
        String prefix = "addModuleInfo:";
        // Counts are stored as strings by putModuleCount, so they are parsed back to an int here.
        int moduleCountValue = NumberParseUtils.parseInteger(moduleCount.getString(moduleName), prefix);
        // The module is marked as supported only when it appears in moduleList, the list that
        // listBackupFiles returns.
        boolean isSupported = moduleList.contains(moduleName);
        Bundle module = new Bundle();
        module.putInt("ModuleCount", moduleCountValue);
        module.putBoolean("is_module_supported", isSupported);
        module.putLong("ModuleSize", totalModuleSize);
        backupfileInfo.putBundle(moduleName, module);
    }

    /**
     * Returns the number of lines that contain tag, not the number of times it occurs, so a line
     * holding the tag twice counts once. Returns -1 when the file is missing or reading fails.
     */
    public static int getTagCountInFile(File file, String tag) {
        int count = 0;
        FileInputStream input = null;
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        try {
            if (!file.exists()) {
                return -1;
            }
            input = SdCardFileUtils.getSdCardFileInputStream(file);
            // Each file is decoded as UTF-8 before it is searched line by line.
            inputStreamReader = new InputStreamReader(input, "UTF-8");
            reader = new BufferedReader(inputStreamReader);

            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf(tag) != -1) {
                    count++;
                }
            }
        } catch (IOException e) {
            count = -1;
            BackupLog.logError("ControlBranchCmcc", "getTagCountInFile error.");
        } finally {
            // Close the reader, the stream reader and the stream in this order.
            IoUtils.close(reader);
            IoUtils.close(inputStreamReader);
            IoUtils.close(input);
        }
        return count;
    }

    public static int getEntitySize(String strPath, String dataType) {
        File backUpPath = SdCardFileUtils.getSdCardFile(strPath, dataType);
        // Entries in the "Mms" folder are counted as files rather than by scanning for a tag.
        if ("Mms".equals(dataType)) {
            return BackupFiles.countPduFiles(backUpPath);
        }

        String[] fileArray = backUpPath.list();
        if (fileArray == null) {
            BackupLog.logError("ControlBranchCmcc", "fileArray is null.");
            return -1;
        }
        String contType = "";
        // The count starts at -1 and stays there unless at least one known file is read. This way,
        // "nothing counted" is kept apart from a real zero.
        int count = -1;
        int arrayLen = fileArray.length;
        for (int i = 0; i < arrayLen; i++) {
            try {
                if (fileArray[i].endsWith(".vcs")) {
                    contType = "BEGIN:VEVENT";
                } else if (fileArray[i].endsWith(".vcf")) {
                    contType = "BEGIN:VCARD";
                } else if (fileArray[i].endsWith(".vmsg")) {
                    contType = "BEGIN:VMSG";
                } else {
                    BackupLog.logInfo("ControlBranchCmcc", "It can not happen.");
                    continue;
                }
                File backupFiles = SdCardFileUtils.getSdCardFile(backUpPath, fileArray[i]);
                // The counts of all files are added up; a file that cannot be read is skipped.
                int fileCount = getTagCountInFile(backupFiles, contType);
                if (fileCount >= 0) {
                    // Math.max turns the starting -1 into 0 before the first addition. With two
                    // .vcf files holding 3 and 2 cards, the count goes -1 → 3 → 5.
                    count = Math.max(count, 0) + fileCount;
                }
            } catch (IllegalArgumentException ex) {
                BackupLog.logError("ControlBranchCmcc", "getEntitySize error, IllegalArgumentException.");
            } catch (Exception e) {
                BackupLog.logError("ControlBranchCmcc", "getEntitySize error.");
            }
        }
        return count;
    }

    public final void addContactModuleInfo(Bundle moduleCount, Bundle moduleSize, Bundle backupfileInfo) {
        if (moduleCount == null || !moduleCount.containsKey("contact")) {
            return;
        }
        Bundle module = new Bundle();
        // Bundle.getLong returns 0 when no contact size was stored.
        long fileSize = moduleSize.getLong("contact");
        String prefix = "addContactModuleInfo:";
        int count = NumberParseUtils.parseInteger(moduleCount
                .getString("contact"), prefix);
        // All contacts are reported as one phone account. The nested key is the account name
        // joined to the account type.
        ContactBackupInfo contactBkInfo = new ContactBackupInfo("Phone", count, 0,
                new ContactBackupInfo.AccountInfo("com.android.huawei.phone", null, null, null));
        module.putBundle("Phonecom.android.huawei.phone",
                buildContactAccountBundle(null, fileSize, contactBkInfo));
        backupfileInfo.putBundle("contact", module);
    }

    public static void putModuleCount(Bundle backUpFileModule, String filePath, String fileName) {
        if (backUpFileModule == null) {
            return;
        }
        int count = getEntitySize(filePath, fileName);
        // Counts of zero or less, including -1 for an unreadable folder, are never stored. This
        // leaves the module absent, and addModuleSizes then skips it.
        if (count > 0) {
            if ("Calendar".equals(fileName)) {
                backUpFileModule.putString("calendar", String.valueOf(count));
            } else if ("Sms".equals(fileName)
                    || "Mms".equals(fileName)) {
                // The "Sms" and "Mms" folders are merged under one "sms" key. If "Sms" gives 10
                // and "Mms" gives 4, the stored value becomes "14" whichever comes first.
                String msgCount = backUpFileModule.getString("sms");
                String prefix = "getModuleCountFromBackupFile:";
                if (msgCount != null) {
                    int addCount = NumberParseUtils.parseInteger(msgCount, prefix);
                    int sumCount = count + addCount;
                    backUpFileModule.putString("sms", String.valueOf(sumCount));
                } else {
                    backUpFileModule.putString("sms", String.valueOf(count));
                }
            } else if ("Contact".equals(fileName)) {
                backUpFileModule.putString("contact", String.valueOf(count));
            } else {
                BackupLog.logInfo("ControlBranchCmcc", "It can not happen.");
            }
        }
    }

    @Override
    public void onBackupBegin(BackupCommand command) {
        String dataPath = SdCardFileUtils.getSdCardFile(command.dataPath).getParent();
        // The media scan is run on the parent of dataPath, the folder that also holds "App".
        MediaScanUtils.scanMedia(command.context, dataPath, false, false);
    }

    @Override
    public BackupObject createBackupObject(String module, Handler.Callback callback) {
        String installName = null;
        // The app installing class is chosen by checking whether
        // PmsUtil.isFinishBackupSessionAvailable reports true; either way, its name is passed with
        // the system module map to build the object.
        if (PmsUtil.isFinishBackupSessionAvailable()) {
            installName = BackupInstallAppCarrierPms.class.getName();
        } else {
            installName = InstallAppBackupImp.class.getName();
        }
        return newBackupObject(module, BackupConstant.SYSTEM_MODULE_MAP, installName);
    }

    @Override
    public String[] getBackupModuleNames() {
        // The array is sized from the key set and filled in that set's iteration order.
        String[] res = new String[BackupConstant.SYSTEM_MODULE_MAP.keySet().size()];
        BackupConstant.SYSTEM_MODULE_MAP.keySet().toArray(res);
        return res;
    }

    public static boolean isModuleEmpty(String backupPath, String module) {
        // The module folder is always deleted. When backupPath then has no subfolders left, the
        // "App" folder beside it is deleted too. The result is that of the last deletion done.
        File removeDirFile = SdCardFileUtils.getSdCardFile(backupPath, module);
        boolean ret = BackupFileHelper.deleteRecursive(removeDirFile);
        File sdcardLocalPath = SdCardFileUtils.getSdCardFile(backupPath);
        File[] subDirs = BackupFiles.listSubdirectories(sdcardLocalPath);
        if (subDirs == null || subDirs.length == 0) {
            File appDataDirFile = SdCardFileUtils.getSdCardFile(sdcardLocalPath.getParent(), "App");
            ret = BackupFileHelper.deleteRecursive(appDataDirFile);
        }
        return ret;
    }

    @Override
    public ArrayList<String> listBackupFiles(BackupCommand command) {
        return getSupportedModules(command);
    }

    public final void putModuleSize(Bundle moduleSize, String backupFilePath, String fileName) {
        // Only the "Mms" folder is sized by summing every matching file. Every other folder is
        // sized from its first known file.
        if ("Mms".equals(fileName)) {
            putSmsFileSize(moduleSize, backupFilePath, fileName);
        } else {
            putEntityFileSize(moduleSize, backupFilePath, fileName);
        }
    }

    @Override
    public int executeBackup(Context context, StoreHandler dataHandler, StoreHandler infoHandler,
                             BackupObject module, BackupProgressCallback callback) {
        // With no module, 0 is returned and nothing runs. infoHandler is not passed on to the
        // module.
        if (module == null) {
            return 0;
        }
        return module.onBackupPro(context, dataHandler, callback, null);
    }

    public static long getBackupFileTime(File backupFile) {
        long backupFileTime = BackupFileHelper.parseBackupTime(backupFile);
        // -1 from the parser means no time could be read from the backup.
        if (backupFileTime == -1) {
            backupFileTime = backupFile.lastModified();
        }
        return backupFileTime;
    }

    @Override
    public void onBackupFinish(BackupCommand command) {
        Bundle backupfileInfo = new Bundle();
        ArrayList<String> fileList = listBackupFiles(command);
        // Module infos must come first, since they use the supported list for is_module_supported.
        // The app info is then added to the same Bundle.
        addModuleInfos(command, backupfileInfo, fileList);
        addAppModuleInfo(command.dataPath, backupfileInfo);
        BackupCommandHandler.sendStatus(command.callback, 33,
                command.dirName, backupfileInfo);
    }

    @Override
    public void onRestoreFinish(BackupCommand command) {
        String appPath = null;
        String zipPath = null;
        HashMap<String, PackageInfo> packageArchiveInfoMap = null;
        zipPath = ".tar";
        File sdcardData = SdCardFileUtils.getSdCardFile(command.dataPath);
        // The "App" folder beside dataPath is where onRestoreBegin puts non-system modules.
        appPath = SdCardFileUtils.getSdCardFile(sdcardData.getParentFile(),
                "App").getPath();
        getRestoreApkInfo(command, appPath, zipPath, packageArchiveInfoMap);
    }

    @Override
    public void onRestoreCleanup(BackupCommand command) {
        // Messages read their files below the current data folder, and their total from the
        // backup state that counting them sets.
        String dataDir = SdCardFileUtils.getSdCardFile(command.dataPath, command.dirName).getPath();
        BackupFiles.setCurrentBackupPath(dataDir);
        // Counting the messages here must come after the current data folder is set and before any
        // module runs.
        new CmccBackupHandler().countSmsTotal(true, true, dataDir);
        for (String module : command.modules) {
            // check cancelled flag here
            if (!BackupFileHelper.checkLocationSpace(1, command.callback)) {
                return;
            }
            BackupCommandHandler.sendStatus(command.callback, 29,
                    module);
            BackupObject backupModule = createBackupObject(module, command.callback);
            // A module with no backup object is reported finished and skipped.
            if (backupModule == null) {
                BackupCommandHandler.sendStatus(command.callback, 3,
                        module);
                continue;
            }
            StoreHandler storage = getStorage(command, module);
            if (storage == null) {
                BackupLog.logError("ControlBranchCmcc", "Storage insufficient! Module : ",
                        module);
                BackupCommandHandler
                        .sendStatus(command.callback, 13, module);
            } else {
                // A result of 17 and a cancellation each send status 13 before the module's final
                // status 3. Cancellation then stops the loop, so the closing status after the loop
                // is not sent.
                int ret = backupModule.onRestore(command.context, storage, new BackupProgressCallback(
                        command.callback, module), null);
                if (ret == 17) {
                    BackupLog.logError("ControlBranchCmcc", "Storage insufficient! Module : ", module);
                    BackupCommandHandler.sendStatus(command.callback,
                            13, module);
                }
                if (BackupCommandHandler.isCancelled()) {
                    BackupCommandHandler.sendStatus(command.callback,
                            13, module);
                }
                BackupCommandHandler.sendStatus(command.callback, 3, module);
                if (BackupCommandHandler.isCancelled()) {
                    return;
                }
            }
        }
        BackupCommandHandler.sendStatus(command.callback, 5);
    }
}
