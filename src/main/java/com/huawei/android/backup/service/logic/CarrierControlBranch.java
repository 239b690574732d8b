/*
 * Counts and reports the contents of a backup folder and runs the backup, cancel, restore-scan and
 * module-creation steps, reporting results through BackupAbortFlag.sendMsg on the task callback.
 * Entity counts come from getEntitySize, which counts tag lines in .vcs, .vcf and .vmsg files via
 * getTagCountInFile, or counts MMS files when a valid mms_backup.xml exists. putModuleCount and
 * getEntityAllSize turn those counts into flat strings for sendModuleInfo, while setModuleBundle
 * and getSmsAndMmsNum build per-type lists for sendModuleInfoForPath, which also adds per-app
 * entries from the App folder in the backup path's parent. SMS and MMS always share the "sms" key,
 * and FileHelper2.setSmsCount is updated as a side effect of counting.
 */
package com.huawei.android.backup.service.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.common.config.StreamCloser;
import com.huawei.android.backup.service.logic.installedapps.DefaultInstalledAppsBackup;
import com.huawei.android.backup.service.logic.installedapps.PmsInstalledAppsBackup;
import com.huawei.android.backup.service.logic.installedapps.PmsUtil;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.backup.service.utils.FileHelper;
import com.huawei.android.backup.service.utils.FileHelper2;
import com.huawei.archive.tar.LogUtil;
import com.huawei.archive.tar.SdCardFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Set;

/**
 * <p><功能描述>
 *     运营商分支的备份恢复类
 */
public class CarrierControlBranch extends BackupOperationBase
{
    /**
     * 统计某类数据的条目数，失败时返回-1
     */
    private static int getEntitySize(String type, String path)
    {
        // -1 means nothing could be counted; the result becomes 0 or more only once some file
        // yields a count.
        int tagNum = -1;
        String typePathName;
        // Joins path and type with exactly one separator, e.g. "/a/b/" or "/a/b" with "Sms" both
        // give "/a/b/Sms".
        if (path.endsWith(File.separator))
        {
            typePathName = path + type;
        }
        else
        {
            typePathName = path + File.separator + type;
        }
        File typePath = SdCardFileUtils.getFile(typePathName);
        String tag = "";
        // MMS is counted by files, not tags: the result is the number of names the MMS file filter
        // accepts, and -1 unless mms_backup.xml passes FileHelper.isValidFile and the directory
        // can be listed.
        if ("Mms".equals(type))
        {
            // get mms file count
            File backupMmsBackupXmlFile = SdCardFileUtils.getFile(typePath, "mms_backup.xml");
            String[] vmsgfileList = typePath.list(FileHelper2.getMmsFileFilter());
            tagNum = vmsgfileList != null && FileHelper.isValidFile(backupMmsBackupXmlFile)
                    ? vmsgfileList.length : -1;
            return tagNum;
        }
        String[] strs = typePath.list();
        // A missing or unlistable directory lists as null, so the result stays -1.
        if (strs == null)
        {
            return tagNum;
        }
        // The counts of all listed files are added up. Files with other extensions are skipped.
        for (String temp : strs)
        {
            // Exceptions are caught per file so one bad file does not stop the remaining files
            // from being counted.
            try
            {
                if (temp.endsWith(".vcs"))
                {
                    tag = "BEGIN:VEVENT";
                }
                else if (temp.endsWith(".vcf"))
                {
                    tag = "BEGIN:VCARD";
                }
                else if (temp.endsWith(".vmsg"))
                {
                    tag = "BEGIN:VMSG";
                }
                else
                {
                    LogUtil.info("CarrierControlBranchCarrier", "this file does not need to do.");
                    continue;
                }
                File file = SdCardFileUtils.getFile(typePathName + File.separator + temp);
                int fileCount = getTagCountInFile(file, tag);
                if (fileCount >= 0)
                {
                    // Math.max lifts the -1 start to 0 on the first readable file, so counts 3
                    // then 2 give 3 then 5; files returning -1 are left out, and a directory
                    // holding only zero-tag files gives 0.
                    tagNum = Math.max(tagNum, 0) + fileCount;
                }
            }
            catch (EmptyStackException ex)
            {
                LogUtil.error("CarrierControlBranchCarrier", "getEntitySize error, EmptyStackException");
            }
            catch (Exception exc)
            {
                LogUtil.error("CarrierControlBranchCarrier", "getEntitySize error.");
            }
        }
        return tagNum;
    }

    /**
     * Counts lines containing subString, not occurrences, so a line holding the tag twice counts
     * once; returns -1 when the file does not exist or reading fails.
     */
    private static int getTagCountInFile(File file, String subString)
    {
        int tagCount = 0;
        FileInputStream fis = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try
        {
            if (file.exists())
            {
                fis = SdCardFileUtils.openInputStream(file);
                inputStreamReader = new InputStreamReader(fis, "UTF-8");
                reader = new BufferedReader(inputStreamReader);
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                    if (line.indexOf(subString) != -1)
                    {
                        tagCount++;
                    }
                }
                // Returning here still runs the finally block, so the streams are closed on
                // success, on an IOException and on the missing-file path alike.
                return tagCount;
            }
        }
        catch (IOException ex)
        {
            LogUtil.error("CarrierControlBranchCarrier", "getTagCountInFile error.");
            return -1;
        }
        finally
        {
            // Closes from the outermost wrapper inward; when the file is missing, all three
            // references passed here are still null.
            StreamCloser.close(reader);
            StreamCloser.close(inputStreamReader);
            StreamCloser.close(fis);
        }
        // Reached only when the file does not exist.
        return -1;
    }

    /**
     * Adds one module's count to the flat summary bundle, skipping counts of 0 or -1; Sms and Mms
     * both add onto any existing "sms" value, so Sms 4 and Mms 2 leave "6" in either order.
     */
    private static void putModuleCount(Bundle bundle, String path, String type)
    {
        int fileCount = getEntitySize(type, path);
        if (fileCount > 0)
        {
            if ("Calendar".equals(type))
            {
                bundle.putString("calendar", String.valueOf(fileCount));
            }
            else if ("Sms".equals(type))
            {
                // setSmsCount receives only the Sms directory's own count, before any MMS total
                // already in the bundle is added.
                FileHelper2.setSmsCount(fileCount);
                String countNum = bundle.getString("sms");
                if (countNum != null)
                {
                    try
                    {
                        // A non-numeric existing value is logged and dropped, so this module's
                        // count alone replaces it.
                        fileCount += Integer.valueOf(countNum).intValue();
                    }
                    catch (NumberFormatException ex)
                    {
                        LogUtil.error("CarrierControlBranchCarrier", "number format error");
                    }
                }
                bundle.putString("sms", String.valueOf(fileCount));
            }
            else if ("Mms".equals(type))
            {
                String countNum = bundle.getString("sms");
                if (countNum != null)
                {
                    try
                    {
                        fileCount += Integer.valueOf(countNum).intValue();
                    }
                    catch (NumberFormatException exc)
                    {
                        LogUtil.error("CarrierControlBranchCarrier", "number format error");
                    }
                }
                bundle.putString("sms", String.valueOf(fileCount));
            }
            else if ("Contact".equals(type))
            {
                bundle.putString("contact", String.valueOf(fileCount));
            }
            else
            {
                LogUtil.info("CarrierControlBranchCarrier", "it can not happen.");
            }
        }
    }

    /**
     * Feeds every module directory accepted by the module filter into putModuleCount; a missing
     * directory leaves the bundle untouched, and an exception ends the loop after logging, keeping
     * counts already added.
     */
    private static void getEntityAllSize(File file, Bundle bundle)
    {
        try
        {
            if (file.exists())
            {
                String[] childDirFiles = file.list(FileHelper2.getModuleDirFilter());
                if (childDirFiles != null && childDirFiles.length > 0)
                {
                    for (String dt : childDirFiles)
                    {
                        putModuleCount(bundle, file.getPath(), dt);
                    }
                }
            }
        }
        catch (EmptyStackException ex)
        {
            LogUtil.error("CarrierControlBranchCarrier", "add system data module error, EmptyStackException");
        }
        catch (Exception exc)
        {
            LogUtil.error("CarrierControlBranchCarrier", "add system data module error.");
        }
    }

    /**
     * 设定模块数和集合
     *
     * @param taskPar 任务信息
     * @param bundle 数据
     * @return 返回数据
     */
    private Bundle setModuleBundle(BackupAbortFlag.BackupTaskParams taskPar, Bundle bundle)
    {
        // Module directories live under backupPath/dataDirName.
        String packageName = taskPar.backupPath + File.separator + taskPar.dataDirName;
        File file = SdCardFileUtils.getFile(packageName);
        String[] childDirFiles = file.list(FileHelper2.getModuleDirFilter());
        boolean hasSms = false;
        boolean hasMms = false;
        if (childDirFiles != null && childDirFiles.length > 0)
        {
            for (String dirName : childDirFiles)
            {
                String type = "";
                // Directories with a count of 0 or -1 add nothing, not even to the SMS and MMS
                // flags.
                int num = getEntitySize(dirName, packageName);
                if (num > 0)
                {
                    if ("Calendar".equals(dirName))
                    {
                        type = "calendar";
                    }
                    else if ("Sms".equals(dirName))
                    {
                        // Sms and Mms are only flagged here and combined after the loop, so both
                        // end up in a single "sms" entry.
                        FileHelper2.setSmsCount(num);
                        hasSms = true;
                        continue;
                    }
                    else if ("Mms".equals(dirName))
                    {
                        hasMms = true;
                        continue;
                    }
                    else if ("Contact".equals(dirName))
                    {
                        type = "contact";
                    }
                    else
                    {
                        // Other directory names keep the empty type and are still stored, with the
                        // empty string as their key.
                        LogUtil.info("CarrierControlBranchCarrier", "this backupFileDir does not need to do.");
                    }
                    // Each module entry is a list of [count, type, "app_installed"].
                    ArrayList<String> msgInfos = new ArrayList<String>();
                    msgInfos.add(String.valueOf(num));
                    msgInfos.add(type);
                    msgInfos.add("app_installed");
                    bundle.putStringArrayList(type, msgInfos);
                }
            }
        }
        if (hasMms || hasSms)
        {
            int smsAndMmsNum = getSmsAndMmsNum(hasSms, hasMms, packageName);
            ArrayList<String> msgInfos1 = new ArrayList<String>();
            msgInfos1.add(String.valueOf(smsAndMmsNum));
            msgInfos1.add("sms");
            msgInfos1.add("app_installed");
            bundle.putStringArrayList("sms", msgInfos1);
        }
        return bundle;
    }

    /**
     * Recounts each flagged directory and adds the two, e.g. Mms 2 and Sms 4 give 6; the total
     * overwrites the SMS-only value that setSmsCount received during the loop.
     */
    private int getSmsAndMmsNum(boolean hasSms, boolean hasMms, String packageName)
    {
        int smsAndMmsNum = 0;
        if (hasMms)
        {
            smsAndMmsNum = getEntitySize("Mms", packageName);
        }
        if (hasSms)
        {
            smsAndMmsNum += getEntitySize("Sms", packageName);
        }
        FileHelper2.setSmsCount(smsAndMmsNum);
        return smsAndMmsNum;
    }

    /**
     * The App directory is taken from the parent of path, not from path itself; the count is the
     * number of names the app file filter accepts and is stored only when positive.
     */
    private static void putAppCount(String path, Bundle bundle)
    {
        File appDirFile = SdCardFileUtils.getFile(SdCardFileUtils.getFile(path).getParent(), "App");
        if (appDirFile.exists())
        {
            String[] apkAndTarName = appDirFile.list(FileHelper2.getAppFileFilter());
            if (apkAndTarName != null && apkAndTarName.length > 0)
            {
                bundle.putString("app", String.valueOf(apkAndTarName.length));
            }
        }
    }

    /**
     * <p><功能描述>
     * 备份实现
     * </p>
     * @param taskPar 备份任务信息
     * @param newPath 备份路径标志
     */
    @Override
    protected void backupModuleData(BackupAbortFlag.BackupTaskParams taskPar, boolean newPath)
    {
        // Data and App directories are created under backupPath before any module runs.
        String dataPath = taskPar.backupPath + File.separator + "Data";
        String appPath = taskPar.backupPath + File.separator + "App";
        FileHelper2.createBackupDir(taskPar.backupPath);
        FileHelper2.createDataDir(dataPath, taskPar.dataDirName);
        FileHelper2.createAppDir(appPath);
        // BackupObject state is prepared and its abort flag cleared before the loop, which checks
        // BackupObject.isAbort after each module.
        BackupObject.prepare();
        BackupObject.clearAbort();
        for (String moduleName : taskPar.moduleNames)
        {
            // The backup path is rechecked before every module; if it becomes unavailable the
            // method returns without the completion message and without clearing data.
            if (!FileHelper.isBackupPathAvailable(taskPar.backupPath, taskPar.callback))
            {
                return;
            }
            BackupAbortFlag.backupModule(taskPar.context, moduleName, taskPar.callback);
            // An abort seen through either flag deletes the data written so far and returns, also
            // without message 4.
            if (BackupAbortFlag.isAborted() || BackupObject.isAbort())
            {
                BackupAbortFlag.clearBackupData(dataPath, taskPar.dataDirName);
                return;
            }
        }
        // Message 4 is sent only when every module has run without an abort or a path failure.
        BackupAbortFlag.sendMsg(taskPar.callback, 4, null);
    }

    /**
     * 取消备份
     *
     * @param taskPar 任务信息
     */
    @Override
    protected void cancelBackupTask(BackupAbortFlag.BackupTaskParams taskPar)
    {
        // Sends code 1061 to the callback; cancelling a restore sends the same code.
        BackupAbortFlag.sendMsg(taskPar.callback, 1061);
    }

    /**
     * 恢复
     *
     * @param taskPar 任务信息
     */
    @Override
    protected void restoreModuleData(BackupAbortFlag.BackupTaskParams taskPar)
    {
        // Restore here consists only of a media scan of the backup path.
        FileHelper.scanMediaFiles(taskPar.backupPath, taskPar.context);
    }

    /**
     * <p>功能描述：取消恢复任务</p>
     *
     * @param taskPar 任务信息
     */
    @Override
    protected void cancelRestoreTask(BackupAbortFlag.BackupTaskParams taskPar)
    {
        BackupAbortFlag.sendMsg(taskPar.callback, 1061);
    }

    /**
     * <p><功能描述>
     *      发送备份目录的修改时间和大小
     * </p>
     * @param taskPar 备份任务信息
     */
    @Override
    protected void sendDataSizeInfo(BackupAbortFlag.BackupTaskParams taskPar)
    {
        File backupFilePath = SdCardFileUtils.getFile(taskPar.backupPath);
        // If the backup directory is missing, FileHelper.createDirs is given its parent and "App";
        // a failure is logged and the report is still sent.
        if (!backupFilePath.exists())
        {
            try
            {
                FileHelper.createDirs(new String[] {backupFilePath.getParent(), "App"});
            }
            catch (IOException e)
            {
                LogUtil.error("CarrierControlBranchCarrier", "structure dirs error.");
            }
        }

        StringBuffer appsInfoBU = new StringBuffer();
        // The value has the form lastModified_sizeInKiB with integer division, e.g. lastModified
        // 5000 and 3500 bytes give "5000_3".
        appsInfoBU.append(backupFilePath.lastModified()).append("_").append(FileHelper.getDirSize(backupFilePath) / 1024L);
        Bundle sendDataSize = new Bundle();
        sendDataSize.putString("App", appsInfoBU.toString());
        // Sent with code 34 and the backup path, the value stored under the "App" key.
        BackupAbortFlag.sendMsg(taskPar.callback, 34, taskPar.backupPath, sendDataSize);
    }

    /**
     * <p><功能描述>
     *     备份文件夹检索
     * </p>
     * @param context 上下文
     * @param backupPath 直接查找的备份目录
     * @param key 返回的key
     */
    @Override
    protected void queryBackupDirInfo(Context context, final String backupPath, final Handler.Callback key)
    {
        // The directory is scanned before its info is collected and sent with code 32.
        FileHelper2.scanBackupDir(backupPath);
        BackupAbortFlag.sendMsg(key, 32, backupPath, FileHelper.getBackupDirInfo(backupPath));
    }

    /**
     * <p><功能描述>
     * 发送备份文件的应用,联系人,日历,短信,彩信个数
     * </p>
     * @param taskPar 备份任务信息
     */
    @Override
    protected void sendModuleInfo(BackupAbortFlag.BackupTaskParams taskPar)
    {
        // Sends flat count strings under calendar, sms, contact and app inside a
        // "BackupFileModuleInfo" bundle, with code 1060.
        Bundle msgInfoBundle = new Bundle();
        Bundle infoBundle = new Bundle();
        getEntityAllSize(SdCardFileUtils.getFile(taskPar.backupPath, taskPar.dataDirName), infoBundle);
        putAppCount(taskPar.backupPath, infoBundle);
        msgInfoBundle.putBundle("BackupFileModuleInfo", infoBundle);
        BackupAbortFlag.sendMsg(taskPar.callback, 1060, taskPar.dataDirName, msgInfoBundle);
    }

    /**
     * <p><功能描述>
     * 回调出各个模块的个数
     * </p>
     * @param taskPar 备份任务信息
     * @param path 路径
     * @param txtType txt数据类型
     */
    @Override
    protected void sendModuleInfoForPath(BackupAbortFlag.BackupTaskParams taskPar, String path, boolean txtType)
    {
        // Unlike sendModuleInfo, entries here are lists: per-module lists from setModuleBundle and
        // per-package lists from putInstalledAppInfo, sent with code 33.
        Bundle msgInfoBundle = new Bundle();
        Bundle infoBundle = new Bundle();
        infoBundle = setModuleBundle(taskPar, infoBundle);
        putInstalledAppInfo(taskPar.backupPath, infoBundle, taskPar.context);
        msgInfoBundle.putBundle("BackupFileModuleInfo", infoBundle);
        BackupAbortFlag.sendMsg(taskPar.callback, 33, taskPar.dataDirName, msgInfoBundle);
    }

    /**
     * 获取备份模块的新实例
     *
     * @param modName 备份模块名
     * @param key 回调key
     * @return 模块实例
     */
    @Override
    protected BackupObject createBackupObject(String modName, Handler.Callback key)
    {
        BackupObject object = null;
        // A name missing from MODULE_CLASS_MAP is treated as an installed-app module, using the
        // PMS-based backup when PmsUtil.isPmsSupported returns true.
        String clsName = BackupConstant.MODULE_CLASS_MAP.get(modName);
        if (clsName == null)
        {
            if (PmsUtil.isPmsSupported())
            {
                clsName = PmsInstalledAppsBackup.class.getName();
            }
            else
            {
                clsName = DefaultInstalledAppsBackup.class.getName();
            }
        }
        try
        {
            // Reflection needs an accessible no-argument constructor; any failure to load or
            // instantiate leaves the object null.
            Class<?> clz = Class.forName(clsName);
            object = (BackupObject) (clz.newInstance());
        }
        catch (ClassNotFoundException ex)
        {
            object = null;
            LogUtil.error("CarrierControlBranchCarrier", "class not exit.");
        }
        catch (Exception exc)
        {
            object = null;
            LogUtil.error("CarrierControlBranchCarrier", "class new instance fail.");
        }
        if (object == null)
        {
            // A null result is reported with code 14 and the module name, and null is returned to
            // the caller.
            BackupAbortFlag.sendMsg(key, 14, modName);
        }
        else
        {
            object.setModuleName(modName);
        }
        return object;
    }

    /**
     * <p><功能描述>获取支持的模块名</p>
     *
     */
    @Override
    protected String[] getSupportedModuleNames()
    {
        // Returns the map's keys in its key-set iteration order; names that fall back to app
        // backup in createBackupObject are not among them.
        Set<String> keySet = BackupConstant.MODULE_CLASS_MAP.keySet();
        String[] keys = new String[keySet.size()];
        return keySet.toArray(keys);
    }

    /**
     * Builds one list per backed-up app from the App folder beside tempPath, skipping packages
     * listed by BackupUtils.getUninstallApps and files without a valid apk.
     */
    private void putInstalledAppInfo(String tempPath, Bundle bundle, Context context)
    {
        File tempFile = SdCardFileUtils.getFile(tempPath);
        String path = tempFile.getParent() + File.separator + "App";
        File appDirFile = SdCardFileUtils.getFile(path);
        String[] apkAndTarName = appDirFile.list(FileHelper2.getAppFileFilter());
        if (apkAndTarName == null)
        {
            return;
        }
        Set<String> uninstallAppList = BackupUtils.getUninstallApps();
        HashMap<String, PackageInfo> currentAppsMap = BackupAbortFlag.getInstalledPackages(context);
        for (String fileName : apkAndTarName)
        {
            // Drops the last four characters, e.g. "com.a.b.apk" gives "com.a.b".
            String packageNameTemp = fileName.substring(0, fileName.length() - 4);
            if (uninstallAppList.contains(packageNameTemp))
            {
                continue;
            }
            File tempApkFile = SdCardFileUtils.getFile(path, fileName);
            File tempTarFile = SdCardFileUtils.getFile(path, packageNameTemp + ".tar");
            ArrayList<String> packageAppInfo = new ArrayList<String>();
            if (FileHelper.isValidFile(tempApkFile))
            {
                String appName = BackupAbortFlag.getAppName(tempFile.getParent(), "App",
                        packageNameTemp, context);
                if (FileHelper.isValidFile(tempTarFile))
                {
                    // The first field is "2" when a valid tar accompanies the apk and "1" for an
                    // apk alone.
                    packageAppInfo.add("2");
                }
                else
                {
                    packageAppInfo.add("1");
                }
                packageAppInfo.add(appName);
                boolean inCurrentAppList = false;
                // An app counts as installed only when its package name is a key of the
                // installed-packages map; an empty map marks every app as not installed.
                if (currentAppsMap.size() == 0 || !currentAppsMap.keySet().contains(packageNameTemp))
                {
                    packageAppInfo.add("app_not_installed");
                }
                else
                {
                    packageAppInfo.add("app_installed");
                    inCurrentAppList = true;
                }
                // The list so far is [kind, appName, installed flag, backup apk file info];
                // installed apps then get the fields added by addAppVersionInfo.
                packageAppInfo.add(FileHelper.getFileInfo(path + File.separator + fileName));
                if (inCurrentAppList)
                {
                    addAppVersionInfo(context, currentAppsMap, path, packageNameTemp, packageAppInfo);
                }
                // Keyed by package name, so a later file for the same package replaces the earlier
                // entry.
                bundle.putStringArrayList(packageNameTemp, packageAppInfo);
            }
            else
            {
                // Without a valid apk the tar is only checked and nothing is added for this file.
                FileHelper.isValidFile(tempTarFile);
            }
        }
    }

    /**
     * Appends the installed apk's file info and versionName when a PackageInfo is present, then
     * always the versionCode read from the backed-up apk, or -1 if it cannot be parsed, so
     * installed entries end with 5 or 7 fields.
     */
    private void addAppVersionInfo(Context context, HashMap<String, PackageInfo> currentAppsMap, String path,
                                   String packageNameTemp, ArrayList<String> packageAppInfo)
    {
        PackageInfo packageInfo = (currentAppsMap.get(packageNameTemp));
        if (packageInfo != null)
        {
            packageAppInfo.add(FileHelper.getFileInfo(packageInfo.applicationInfo.sourceDir));
            packageAppInfo.add(packageInfo.versionName);
        }
        String sourceDir = new StringBuilder(path).append(File.separator)
                .append(packageNameTemp)
                .append(".apk")
                .toString();
        PackageManager pm = context.getPackageManager();

        // 将apk安装包中的信息读取出来
        int backupVersionCode = -1;
        // getPackageArchiveInfo parses the apk file at path/package.apk, so this version code
        // belongs to the backup copy, not the installed app.
        PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);
        if (packageArchiveInfo != null)
        {
            backupVersionCode = packageArchiveInfo.versionCode;
        }
        else
        {
            LogUtil.error("CarrierControlBranchCarrier", packageNameTemp, " PackageInfo == null");
        }
        packageAppInfo.add(String.valueOf(backupVersionCode));
    }
}
