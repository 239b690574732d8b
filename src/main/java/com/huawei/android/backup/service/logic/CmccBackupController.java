/*
 * Carries out backups where modules listed in BackupConstant.MODULE_CLASS_MAP are written under a
 * "Data" directory and every other module name is treated as an app and written under an "App"
 * directory, with progress and results reported through Handler.Callback messages sent via
 * BackupCommandHandler. performBackup walks the requested module names in order and stops early on
 * low space, cancellation or abort. fillModuleInfo and reportModuleInfo build nested Bundles from
 * disk. They count begin tags of calendar, contact and message entries in backup files, and list
 * APK details from the App directory. createModuleObject builds module handlers by reflection from
 * class names. Counts found while reporting are also passed to static FileHelper2 methods as a
 * side effect.
 */
package com.huawei.android.backup.service.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.common.storage.IoUtils;
import com.huawei.android.backup.service.logic.BackupCommandHandler.BackupRequest;
import com.huawei.android.backup.service.logic.installedapps.InstalledAppsCmccBackup;
import com.huawei.android.backup.service.logic.installedapps.InstalledAppsPmsBackup;
import com.huawei.android.backup.service.logic.installedapps.PmsBackupUtil;
import com.huawei.android.backup.service.utils.AppFilterUtils;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.FileHelper;
import com.huawei.android.backup.service.utils.FileHelper2;
import com.huawei.backup.util.BackupLog;
import com.huawei.backup.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Set;

/**
 * CmccBackupController
 * <br/>
 *
 */
public class CmccBackupController extends BackupControlBase
{
    /**
     * 执行备份
     */
    @Override
    protected void performBackup(final BackupRequest request, final boolean bResume)
    {
        // With backupPath /sdcard/b, data modules go to /sdcard/b/Data and app modules to
        // /sdcard/b/App, and both paths are handed to FileHelper2 before any module runs.
        String backupFileDir = request.backupPath + File.separator + "Data";
        String appDir = request.backupPath + File.separator + "App";
        
        // 设置根路径
        FileHelper2.setRootPath(request.backupPath);
        FileHelper2.initRootPath(backupFileDir, request.backupName);
        FileHelper2.setAppBackupDir(appDir);
        
        // Resets BackupObject's static state and clears an abort flag left from an earlier run, so
        // the isAbort check in the loop reflects only this run.
        BackupObject.prepare();
        BackupObject.clearAbort();
        int leng = request.moduleNames.length;
        String currentPath;
        
        for (int i = 0; i < leng; i++)
        {
            // Space is checked again before each module rather than once up front. On failure the
            // method returns at once, so neither the cancel cleanup nor the final message below
            // runs.
            if (!FileHelper.checkAvailableSpace(request.backupPath, request.callback))
            {
                return;
            }
            // A name missing from MODULE_CLASS_MAP is treated as an app package and goes to the
            // App directory; createModuleObject uses the same lookup to pick an installed-app
            // handler.
            if (!BackupConstant.MODULE_CLASS_MAP.containsKey(request.moduleNames[i]))
            {
                currentPath = appDir;
            }
            else
            {
                currentPath = backupFileDir;
            }
            BackupCommandHandler.backupModule(request.context, currentPath, request.backupName,
                request.moduleNames[i], request.callback);
            // Checked after every module. On cancel or abort, deleteBackupFile is called with the
            // Data directory and backup name, and the method returns without the completion
            // message.
            if (BackupCommandHandler.isCanceled() || BackupObject.isAbort())
            {
                BackupCommandHandler.deleteBackupFile(backupFileDir, request.backupName);
                return;
            }
        }
        // Message code 4 is reached only when every requested module ran without a low-space stop,
        // cancel or abort.
        BackupCommandHandler.sendObjMessage(request.callback, 4, null);
    }
    
    /**
     * 查询文档大小
     */
    @Override
    protected void queryDirSize(final Context context, final String backupPath, final Handler.Callback callback)
    {
        // The app mark directory is ensured before the directory bundle is built and sent with
        // code 32, keyed by the same path.
        FileHelper2.ensureAppMarkDir(backupPath);
        BackupCommandHandler.sendBundleMessage(callback, 32, backupPath, FileHelper.getDirectoryBundle(backupPath));
    }
    
    /**
     * querybackupsize
     *
     * @param request request
     */
    @Override
    protected void queryBackupSize(final BackupRequest request)
    {
        // When the backup directory is missing, a path from its parent plus "App" is passed to
        // joinPath. An IOException there is only logged, and the size report below still runs.
        File backDir = FileUtils.getFile(request.backupPath);
        
        if (!backDir.exists())
        {
            try
            {
                FileHelper.joinPath(new String[] {backDir.getParent(), "App"});
            }
            catch (IOException ex)
            {
                BackupLog.error("CMCCControlBranchCMCC", "structure dirs error.");
            }
        }
        // The value has the form "<lastModified>_<size/1024>", with integer division. For example,
        // lastModified 5000 and size 2048000 give "5000_2000". java.io.File.lastModified returns 0
        // for a missing directory.
        StringBuffer backupSize = new StringBuffer();
        backupSize.append(backDir.lastModified()).append("_").append(FileHelper.getFileSize(backDir) / 1024L);
        Bundle dirInfo = new Bundle();
        dirInfo.putString("App", backupSize.toString());
        BackupCommandHandler.sendBundleMessage(request.callback, 34, request.backupPath, dirInfo);
    }
    
    /**
     * 完成整个备份过程
     * 
     * @param request BackupRequest
     */
    @Override
    protected void completeBackup(final BackupRequest request)
    {
        // Completing a backup and completing a restore both send only code 1061.
        BackupCommandHandler.sendMessage(request.callback, 1061);
    }
    
    /**
     * 完成整个恢复过程
     * 
     * @param request BackupRequest 请求对象
     */
    @Override
    protected void completeRestore(final BackupRequest request)
    {
        BackupCommandHandler.sendMessage(request.callback, 1061);
    }
    
    /**
     * 填充各个备份项的信息
     * 
     * @param request BackupRequest
     */    
    @Override
    protected void fillModuleInfo(final BackupRequest request)
    {
        // The inner bundle gets plain string counts under "calendar", "contact", "sms" and "app",
        // and is wrapped in the outer bundle under "BackupFileModuleInfo" before sending with code
        // 1060.
        Bundle data = new Bundle();
        Bundle bundle = new Bundle();
        File directory = FileUtils.getFileInDir(request.backupPath, request.backupName);
        addSystemDataModule(directory, bundle);
        
        // The app count is read from the App directory beside backupPath (its parent), not from
        // inside it.
        addAppCount(request.backupPath, bundle);
        data.putBundle("BackupFileModuleInfo", bundle);
        BackupCommandHandler.sendBundleMessage(request.callback, 1060, request.backupName, data);
    }
    
    /**
     * 用于报告各个模块的备份数目
     * 
     * @param request BackupRequest
     * @param backupFileDir String
     * @param bSucc boolean
     */
    @Override
    protected void reportModuleInfo(final BackupRequest request, final String backupFileDir, final boolean bSucc)
    {
        // Same wrapping as fillModuleInfo, but here each value is a string list and each backed-up
        // app gets its own entry keyed by package name; sent with code 33.
        Bundle data = new Bundle();
        Bundle bundle = new Bundle();
        addDataEntries(request, bundle);
        addAppDetails(request.backupPath, bundle, request.context);
        data.putBundle("BackupFileModuleInfo", bundle);
        BackupCommandHandler.sendBundleMessage(request.callback, 33, request.backupName, data);
    }
    
    /**
     * 创建备份模块
     * 
     * @param module String 模块名
     * @param callback Callback
     * @return BackupObject
     */
    @Override
    protected BackupObject createModuleObject(final String module, final Handler.Callback callback)
    {
        // A null lookup means the name is an app package. The installed-app handler class then
        // depends on whether PmsBackupUtil reports finish-backup support.
        String classs = BackupConstant.MODULE_CLASS_MAP.get(module);
        if (classs == null)
        {
            if (PmsBackupUtil.isFinishBackupAvailable())
            {
                classs = InstalledAppsPmsBackup.class.getName();
            }
            else
            {
                classs = InstalledAppsCmccBackup.class.getName();
            }
        }
        
        BackupObject controler = null;
        try
        {
            // Class.newInstance needs an accessible no-argument constructor; any failure is logged
            // and leaves controler null.
            controler = (BackupObject)Class.forName(classs).newInstance();
        }
        catch (ClassNotFoundException exception)
        {
            BackupLog.error("CMCCControlBranchCMCC", "class not exit.");
        }
        catch (Exception exception)
        {
            BackupLog.error("CMCCControlBranchCMCC", "class new instance fail.");
        }
        
        // On failure, code 14 is sent with the module name and null is returned, so callers must
        // handle a null module object.
        if (controler == null)
        {
            BackupCommandHandler.sendObjMessage(callback, 14, module);
        }
        else
        {
            controler.setModuleName(module);
        }
        
        return controler;
    }
    
    /**
     * getmodulenames
     * 
     * @return String[]
     */
    @Override
    protected String[] getModuleNames()
    {
        // Only the map's keys are returned, so app package names never appear here; the order
        // follows the key set's iteration order.
        Set<String> datas = BackupConstant.MODULE_CLASS_MAP.keySet();
        String[] data = new String[datas.size()];
        String[] moduleNames = datas.toArray(data);
        return moduleNames;
    }
    
    /**
     * putEntryCount
     * 
     * @param backupFileModuleInfo Bundle
     * @param backupFileDir String
     * @param string String
     */
    private static void putEntryCount(final Bundle backupFileModuleInfo, final String backupFileDir,
        final String string)
    {
        // A count of zero or less (missing, unreadable or without matching files) leaves the
        // bundle unchanged.
        int count = countEntries(backupFileDir, string);
        
        if (count > 0)
        {
            if ("Calendar".equals(string))
            {
                backupFileModuleInfo.putString("calendar", String.valueOf(count));
                FileHelper2.onProgressChanged(count);
            }
            else if ("Contact".equals(string))
            {
                backupFileModuleInfo.putString("contact", String.valueOf(count));
                FileHelper2.onStatusChanged(count);
            }
            else if ("Sms".equals(string))
            {
                // Sms and Mms both add into the single "sms" key, whichever comes first in the
                // listing. For example, Sms 10 then Mms 3 stores "10" and then "13". Each type's
                // own count still goes to FileHelper2 separately.
                FileHelper2.setPendingCount(count);
                String smsCount = backupFileModuleInfo.getString("sms");
                if (smsCount != null)
                {
                    count += Integer.valueOf(smsCount);
                }
                backupFileModuleInfo.putString("sms", String.valueOf(count));
            }
            else if ("Mms".equals(string))
            {
                FileHelper2.onCountChanged(count);
                String smsCount = backupFileModuleInfo.getString("sms");
                if (smsCount != null)
                {
                    count += Integer.valueOf(smsCount);
                }
                backupFileModuleInfo.putString("sms", String.valueOf(count));
            }
            else
            {
                BackupLog.info("CMCCControlBranchCMCC", "it can not happen.");
            }
        }
    }
    
    /**
     * countEntries
     * 
     * @param backupFileDir String
     * @param string String
     * @return int
     */
    private static int countEntries(final String backupFileDir, final String string)
    {
        String backupFileDirPath = null;
        // Avoids a doubled separator: "/a/" with "Sms" gives "/a/Sms", and "/a" gives "/a/Sms" as
        // well.
        if (backupFileDir.endsWith(File.separator))
        {
            backupFileDirPath = backupFileDir + string;
        }
        else
        {
            backupFileDirPath = backupFileDir + File.separator + string;
        }
        File entryDir = FileUtils.getFile(backupFileDirPath);
        // Mms is counted as the number of entries in its directory that pass createPduFilter. That
        // count is returned only when the listing succeeds and FileHelper.deleteEmptyFile returns
        // true for mms_backup.xml resolved against that directory; otherwise the result is -1.
        if ("Mms".equals(string))
        {
            File mmsFile = FileUtils.getFileInParent(entryDir, "mms_backup.xml");
            String[] mms = entryDir.list(FileHelper2.createPduFilter());
            if ((mms != null) && FileHelper.deleteEmptyFile(mmsFile))
            {
                return mms.length;
            }
            else
            {
                return -1;
            }
        }
        else
        {
            String[] entryFiles = entryDir.list();
            // This stays -1 when the directory cannot be listed or is empty. The count of each
            // file is added to it, so with several files the result is their total.
            int entryFilesNum = -1;
            if (entryFiles != null)
            {
                String tagString = "";
                for (String entryFile : entryFiles)
                {
                    try
                    {
                        // The tag depends on the extension. For example, a .vcf file with three
                        // lines containing BEGIN:VCARD contributes 3. Files with other extensions
                        // are skipped.
                        if (entryFile.endsWith(".vcs"))
                        {
                            tagString = "BEGIN:VEVENT";
                        }
                        else if (entryFile.endsWith(".vcf"))
                        {
                            tagString = "BEGIN:VCARD";
                        }
                        else if (entryFile.endsWith(".vmsg"))
                        {
                            tagString = "BEGIN:VMSG";
                        }
                        else
                        {
                            BackupLog.info("CMCCControlBranchCMCC", "this file does not need to do.");
                            continue;
                        }
                        
                        String str = backupFileDirPath + File.separator + entryFile;
                        File strsub = FileUtils.getFile(str);
                        int fileCount = countTagInFile(strsub, tagString);
                        // A file that is missing or fails to read (-1) adds nothing. Math.max
                        // lifts the -1 start to 0 on the first counted file, so one readable file
                        // with no tags yields 0. Files with 4 and 2 tags yield 6.
                        if (fileCount >= 0)
                        {
                            entryFilesNum = Math.max(entryFilesNum, 0) + fileCount;
                        }
                    }
                    catch (EmptyStackException exception)
                    {
                        BackupLog.error("CMCCControlBranchCMCC", "getEntitySize error, EmptyStackException");
                    }
                    catch (Exception exception)
                    {
                        BackupLog.error("CMCCControlBranchCMCC", "getEntitySize error.");
                    }
                }
            }
            
            return entryFilesNum;
        }
        
    }
    
    /**
     * countTagInFile
     * 
     * @param file File
     * @param tagString String
     * @return int
     */
    private static int countTagInFile(final File file, final String tagString)
    {
        BufferedReader br = null;
        
        try
        {
            // Returning -1 lets callers tell a missing or unreadable file apart from a readable
            // file with zero tags.
            if (!file.exists())
            {
                return -1;
            }
            
            // The file is decoded as UTF-8 and read line by line.
            br = new BufferedReader(new InputStreamReader(FileUtils.openInputStream(file), "UTF-8"));
            int count = 0;
            
            for (String line = br.readLine(); line != null; line = br.readLine())
            {
                // Each line counts at most once, so two tags on one line add only 1. A tag
                // anywhere in the line matches, not just at its start.
                if (line.indexOf(tagString) != -1)
                {
                    count++;
                }
            }
            
            return count;
        }
        catch (IOException e)
        {
            BackupLog.error("CMCCControlBranchCMCC", "getTagCountInFile error.");
            return -1;
        }
        finally
        {
            // Runs on every exit from the try, including the early -1 return and the IOException
            // path.
            IoUtils.closeQuietly(br);
        }
    }
    
    /**
     * 实现文档的子文档个数的统计
     * 
     * @param directory File
     * @param backupFileModuleInfo Bundle
     */
    private static void addSystemDataModule(final File directory, final Bundle backupFileModuleInfo)
    {
        try
        {
            // A missing directory or an empty category listing leaves the bundle unchanged; any
            // exception while counting is logged and swallowed.
            if (!directory.exists())
            {
                return;
            }
            
            String[] datas = directory.list(FileHelper2.createCategoryFilter());
            if ((datas == null) || (datas.length <= 0))
            {
                return;
            }
            
            for (String data : datas)
            {
                // Each category name is passed with the directory path, and putEntryCount chooses
                // the bundle key from that name.
                putEntryCount(backupFileModuleInfo, directory.getPath(), data);
            }
        }
        catch (EmptyStackException e)
        {
            BackupLog.error("CMCCControlBranchCMCC",
                "add system data module error, EmptyStackException");
        }
        catch (Exception e)
        {
            BackupLog.error("CMCCControlBranchCMCC", "add system data module error.");
        }
    }
    
    /**
     * Each contact or calendar category with a positive count is stored as the list [count, key,
     * "app_installed"] under its key. Sms and Mms are only flagged here, so that one merged "sms"
     * entry is added after the loop. The same bundle is returned.
     */
    private Bundle addDataEntries(final BackupRequest request, final Bundle backupFileModuleInfo)
    {
        boolean containMms = false;
        boolean containSms = false;
        String str = request.backupPath + File.separator + request.backupName;
        
        int count;
        ArrayList<String> detail;
        File directory = FileUtils.getFile(str);
        String[] datas = directory.list(FileHelper2.createCategoryFilter());
        
        if ((datas != null) && (datas.length > 0))
        {
            for (String data : datas)
            {
                String name = "";
                count = countEntries(str, data);
                
                if (count <= 0)
                {
                    continue;
                }
                
                if ("Contact".equals(data))
                {
                    name = "contact";
                    FileHelper2.onStatusChanged(count);
                }
                else if ("Calendar".equals(data))
                {
                    name = "calendar";
                    FileHelper2.onProgressChanged(count);
                }
                else if ("Sms".equals(data))
                {
                    FileHelper2.setPendingCount(count);
                    containSms = true;
                    continue;
                }
                else if ("Mms".equals(data))
                {
                    FileHelper2.onCountChanged(count);
                    containMms = true;
                    continue;
                }
                else
                {
                    BackupLog.info("CMCCControlBranchCMCC", "this backupFileDir does not need to do.");
                }
                
                detail = new ArrayList<>();
                detail.add(String.valueOf(count));
                detail.add(name);
                detail.add("app_installed");
                backupFileModuleInfo.putStringArrayList(name, detail);
            }
        }
        
        // 短信数目合并
        if (containMms || containSms)
        {
            // The merged message count is taken again from disk by countSmsEntries rather than
            // from the counts seen in the loop.
            count = countSmsEntries(containSms, containMms, str);
            detail = new ArrayList<>();
            detail.add(String.valueOf(count));
            detail.add("sms");
            detail.add("app_installed");
            backupFileModuleInfo.putStringArrayList("sms", detail);
        }
        return backupFileModuleInfo;
    }
    
    /**
     * Mms is counted first and assigned, then Sms is added. For example, Mms 3 and Sms 10 give 13.
     * The total replaces the Sms-only value passed to setPendingCount inside the loop.
     */
    private int countSmsEntries(final boolean containSms, final boolean containMms, final String str)
    {
        int count = 0;
        if (containMms)
        {
            count = countEntries(str, "Mms");
        }
        
        if (containSms)
        {
            count += countEntries(str, "Sms");
        }
        FileHelper2.setPendingCount(count);
        return count;
    }
    
    /**
     * 统计APP备份文件的个数
     * 
     * @param backupPath String
     * @param backupFileModuleInfo Bundle
     */
    private static void addAppCount(final String backupPath, final Bundle backupFileModuleInfo)
    {
        // For backupPath /sdcard/b/backup the App directory read is /sdcard/b/App. "app" is set
        // only when at least one APK is listed.
        File backupPathTemp = FileUtils.getFile(backupPath);
        String str = backupPathTemp.getParent();
        File appFile = FileUtils.getFileInDir(str, "App");
        if (!appFile.exists())
        {
            return;
        }
        
        String[] apkFiles = appFile.list(FileHelper2.createApkFilter());
        if ((apkFiles != null) && (apkFiles.length > 0))
        {
            backupFileModuleInfo.putString("app", String.valueOf(apkFiles.length));
        }
    }
    
    /**
     * Each kept APK becomes a list under its package name: [tar flag, app name, installed flag,
     * backup size in KB]. Installed packages get three more items from addAppVersionInfo:
     * installed APK size in KB, versionName and the backup archive's versionCode.
     */
    private void addAppDetails(final String backupPath, final Bundle backupFileModuleInfo, final Context context)
    {
        File backupPathTemp = FileUtils.getFile(backupPath);
        String str = backupPathTemp.getParent();
        String str1 = str + File.separator + "App";
        File appFile = FileUtils.getFile(str1);
        
        String[] apkFiles = appFile.list(FileHelper2.createApkFilter());
        Set<String> banPackages = null;
        if (apkFiles != null)
        {
            banPackages = AppFilterUtils.getBanPackages();
            
            HashMap<String, PackageInfo> tmp = BackupCommandHandler.getInstalledPackages(context);
            
            for (String fname : apkFiles)
            {
                // Drops the last four characters, so "com.example.app.apk" gives the package name
                // "com.example.app". The same name also finds the matching .tar file.
                String pkgName = fname.substring(0, fname.length() - 4);
                // Packages in the ban set get no entry at all.
                if (banPackages.contains(pkgName))
                {
                    continue;
                }
                
                File apkfile = FileUtils.getFileInDir(str1, fname);
                File taf = FileUtils.getFileInDir(str1, pkgName + ".tar");

                int fileSizeStatus = 0;
                // When deleteEmptyFile returns false for the APK, it is also called on the
                // matching .tar and no entry is added for that package.
                if (!FileHelper.deleteEmptyFile(apkfile))
                {
                    FileHelper.deleteEmptyFile(taf);
                }
                else
                {
                    ArrayList<String> detail = new ArrayList<String>();
                    String str2 = BackupCommandHandler.getAppName(str, "App", pkgName, context);
                    
                    // "2" means the .tar beside the APK also passed deleteEmptyFile, and "1" means
                    // it did not.
                    if (FileHelper.deleteEmptyFile(taf))
                    {
                        detail.add("2");
                    }
                    else
                    {
                        detail.add("1");
                    }
                    detail.add(str2);
                    // A package counts as installed only when the installed map holds its name.
                    // Only then are version fields appended, so installed entries have seven items
                    // and the others four.
                    if ((tmp.size() != 0) && tmp.keySet().contains(pkgName))
                    {
                        detail.add("app_installed");
                        fileSizeStatus = 1;
                    }
                    else
                    {
                        detail.add("app_not_installed");
                    }
                    detail.add(FileHelper.getFileSizeKb(str1 + File.separator + fname));
                    
                    if (fileSizeStatus != 0)
                    {
                        addAppVersionInfo(context, tmp, str1, pkgName, detail);
                    }
                    backupFileModuleInfo.putStringArrayList(pkgName, detail);
                }
            }
        }
    }
    
    /**
     * 
     * 增加APP文件备份信息
     * <br/>
     * @param context Context
     * @param packageInfos HashMap<String,PackageInfo>
     * @param appBackupTempDir String
     * @param tmpKey String
     * @param detail ArrayList<String>
     */
    private void addAppVersionInfo(final Context context, final HashMap<String, PackageInfo> packageInfos,
        final String appBackupTempDir, final String tmpKey, final ArrayList<String> detail)
    {
        // tmpKey is present in packageInfos because the caller checks the key set first. Size and
        // versionName come from the installed package, while versionCode is read from the
        // backed-up archive.
        detail.add(FileHelper.getFileSizeKb(packageInfos.get(tmpKey).applicationInfo.sourceDir));
        detail.add(packageInfos.get(tmpKey).versionName);
        String apkPath = new StringBuilder(appBackupTempDir).append(File.separator).append(tmpKey)
            .append(".apk").toString();
        PackageManager pm = context.getPackageManager();
        // Stays -1 when PackageManager cannot parse the backed-up APK, so a failed parse still
        // fills the last item.
        int versionCode = -1;
        PackageInfo backupAppInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (backupAppInfo != null)
        {
            versionCode = backupAppInfo.versionCode;
        }
        else
        {
            BackupLog.errorParts("CMCCControlBranchCMCC", tmpKey, " PackageInfo == null");
        }
        detail.add(String.valueOf(versionCode));
    }
    
    /**
     * removeBackupfiles
     *
     * @param request request
     */
    @Override
    protected void removeBackupFiles(final BackupRequest request)
    {
        // Removing backup files here only calls scanSecureFiles with the backup path and context.
        FileHelper.scanSecureFiles(request.backupPath, request.context);
    }
}
