/*
 * Runs backup commands and answers backup-info queries. System data goes under a "Data" folder and
 * APKs under an "App" folder, with BackupFiles holding the shared paths. A backup runs module by
 * module through BackupCommandHandler, checking free space before each module and checking for a
 * stop or abort after each one. Info queries list the module folders and count records: lines
 * holding a vCard, vCalendar or vMessage begin tag, or PDU files for Mms. The counts are put into
 * Bundles and sent to the Handler.Callback with a result code. Sms and Mms counts are merged under
 * one "sms" key, and BackupFiles.setBackupState receives the message counts as they are found.
 */
package app.backup.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import app.backup.control.BackupCommandHandler.BackupCommand;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import app.backup.install.BackupInstallAppCarrierPms;
import app.backup.install.InstallAppBackupImp;
import app.backup.install.PmsUtil;
import app.backup.storage.IoUtils;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Set;

public class CmccBackupHandler extends BackupHandlerBase
{
    private static final String TAG = "CmccControlBranchCmcc";
    
    @Override
    public void backupData(BackupCommand cmd, boolean multiModule)
    {
        // The BackupFiles paths and the BackupObject abort flag are global, so they are set and
        // reset here before the loop, ahead of any backupModule call that reads them.
        String backupDataPath = cmd.backupDir + File.separator + "Data";
        String appPath = cmd.backupDir + File.separator + "App";
        BackupFiles.setCurrentBackupPath(cmd.backupDir);
        BackupFiles.updateCurrentBackupPath(backupDataPath, cmd.name);
        BackupFiles.setBackupPath(appPath);
        BackupObject.prepare();
        BackupObject.clearAbort();
        // 备份执行
        for (String dataType : cmd.modules)
        {
            // 空间不足 中止备份
            if (!BackupFileHelper.checkSpaceForDir(cmd.backupDir, cmd.callback))
            {
                // Returns with no result code and no cleanup of data already written; the callback
                // is handed to the space check itself.
                return;
            }
            BackupCommandHandler.backupModule(cmd.context, dataType, cmd.callback);
            // Stop and abort are only seen between modules, after backupModule has returned. When
            // either is set, the Data folder for cmd.name is removed and code 4 is never sent.
            if (BackupCommandHandler.isStopRequested() || BackupObject.isAbort())
            {
                BackupCommandHandler.cleanupBackupDir(backupDataPath, cmd.name);
                return;
            }
        }
        // Code 4 is reached only when every module passed the space check and no stop or abort was
        // seen; an empty module list sends it at once.
        BackupCommandHandler.sendResult(cmd.callback, 4);
    }
    
    @Override
    public void abortBackup(BackupCommand cmd)
    {
        // Only reports code 1061. Nothing here sets the stop or abort flags that backupData polls,
        // and abortRestore behaves the same.
        BackupCommandHandler.sendResult(cmd.callback, 1061);
    }
    
    @Override
    public void abortRestore(BackupCommand cmd)
    {
        BackupCommandHandler.sendResult(cmd.callback, 1061);
    }
    
    @Override
    public void getBackupModulesInfoFast(BackupCommand cmd)
    {
        // Fast variant: each module gets a plain count string under "sms", "calendar", "contact"
        // or "app", nested under "BackupFileModuleInfo" and sent with code 1060; no
        // installed-package lookup is done.
        Bundle infosBundle = new Bundle();
        Bundle moduleInfoBundle = new Bundle();
        // 获取备份文件存储路径
        File srcDir = SdCardFileUtils.getSdCardFile(cmd.backupDir, cmd.name);
        // 批量获取结点个数（短信、彩信、联系人等）
        addSystemDataModules(srcDir, moduleInfoBundle);
        // 批量获取apk个数
        putAppCount(cmd.backupDir, moduleInfoBundle);
        // 封装结果
        infosBundle.putBundle("BackupFileModuleInfo", moduleInfoBundle);
        BackupCommandHandler.sendResult(cmd.callback, 1060, cmd.name, infosBundle);
    }
    
    @Override
    public void getBackupInfo(BackupCommand cmd)
    {
        File backupFileDir = SdCardFileUtils.getSdCardFile(cmd.backupDir);
        // When the backup directory is missing, an App folder is built in its parent instead. The
        // reply is still built from the missing directory, whose File.lastModified is 0.
        if (!backupFileDir.exists())
        {
            try
            {
                // 在上一层路径下创建App文件夹
                BackupFileHelper.buildPath(new String[] { backupFileDir.getParent(), "App" });
            }
            catch (IOException e)
            {
                // A failed build is only logged; the reply below is still sent.
                BackupLog.logError(TAG, "structure dirs error.");
            }
        }
        // 修改时间_大小(KB)
        String backupFileTime = backupFileDir.lastModified()
                + "_"
                + (BackupFileHelper.getTotalSize(backupFileDir) / 1024L);
        // The value has the form "<lastModified millis>_<size in KB>". For example, 1,536,000
        // bytes gives 1500, and integer division means anything under 1024 bytes shows 0.
        Bundle bundle = new Bundle();
        bundle.putString("App", backupFileTime);
        BackupCommandHandler
                .sendResult(cmd.callback, 34, cmd.backupDir,
                        bundle);
    }
    
    @Override
    public void getBackupPathInfo(Context context, String path, Handler.Callback callback)
    {
        // The App marker is ensured before getBackupRecord reads the path, and the record is sent
        // with code 32.
        BackupFiles.ensureAppMarker(path);
        BackupCommandHandler.sendResult(callback, 32,
                path, BackupFileHelper.getBackupRecord(path));
    }
    
    @Override
    public void getBackupModulesInfo(BackupCommand cmd, String module, boolean force)
    {
        // Detailed variant: every entry is a string list rather than a bare count, and apps also
        // carry their type, path, install state, sizes and versions.
        Bundle backupModuleBundle = new Bundle();
        Bundle moduleInfoBundle = new Bundle();
        // 获得所有数据类型的结点个数
        addModuleInfo(cmd, moduleInfoBundle);
        // 获得apk结点个数
        addAppInfos(cmd.backupDir, moduleInfoBundle, cmd.context);
        backupModuleBundle.putBundle("BackupFileModuleInfo", moduleInfoBundle);
        BackupCommandHandler.sendResult(cmd.callback, 33, cmd.name,
                backupModuleBundle);
    }
    
    @Override
    public BackupObject newBackupObject(String module, Handler.Callback callback)
    {
        // A module without an entry in MODULE_CLASS_NAMES is treated as an application package.
        // One of the two install classes handles it, picked by whether PmsUtil reports the
        // finish-backup-session API as available.
        String ownerName = BackupConstant.MODULE_CLASS_NAMES.get(module);
        if (ownerName == null)
        {
            ownerName = PmsUtil.isFinishBackupSessionAvailable()
                    ? BackupInstallAppCarrierPms.class.getName()
                    : InstallAppBackupImp.class.getName();
        }
        BackupObject callObj = null;
        try
        {
            // Loaded by name and built with its no-argument constructor. A loaded class that is
            // not a BackupObject throws ClassCastException on assignment, which the generic catch
            // logs.
            Class<BackupObject> ownerClass = (Class<BackupObject>) Class.forName(ownerName);
            callObj = ownerClass.newInstance();
        }
        catch (ClassNotFoundException e)
        {
            BackupLog.logError(TAG, "class not exit.");
        }
        catch (Exception e)
        {
            BackupLog.logError(TAG, "class new instance fail.");
        }
        // On any failure, code 14 and the module name go to the callback and null is returned, so
        // callers must check for null.
        if (callObj == null)
        {
            BackupCommandHandler.sendResult(callback, 14, module);
        }
        else
        {
            callObj.setModuleName(module);
        }
        return callObj;
    }
    
    /**
     * 给返回结果 bundle里填充 数量  CMCC模式下涉及：短信、彩信、日历、联系人
     * @param bundle 结果bundle
     * @param backupFileDir 结点列表路径所在目录
     * @param moduleName 需要检查的结点
     */
    public static void putModuleCount(Bundle bundle, String backupFileDir, String moduleName)
    {
        // A count of 0, or -1 for a missing folder or no readable file, leaves the bundle
        // untouched; an absent key therefore means nothing was found.
        int entitySize = countModuleEntities(backupFileDir, moduleName);
        if (entitySize <= 0)
        {
            return;
        }
        if ("Calendar".equals(moduleName))
        {
            bundle.putString("calendar", String.valueOf(entitySize));
        }
        else if ("Sms".equals(moduleName))
        {
            // setBackupState gets the Sms count alone here, before any Mms count is added.
            BackupFiles.setBackupState(entitySize);
            // Sms and Mms share the "sms" key, so whichever folder comes second adds its count to
            // the stored string. For example, Mms stored as "3" and then Sms counted as 5 gives
            // "8". A non-numeric stored value is logged, and this module's count alone replaces
            // it.
            if (bundle.containsKey("sms"))
            {
                String smsSize = bundle.getString("sms");
                if (smsSize != null)
                {
                    try
                    {
                        entitySize += Integer.valueOf(smsSize).intValue();
                    }
                    catch (NumberFormatException e)
                    {
                        BackupLog.logError(TAG, "number format error");
                    }
                }
            }
            bundle.putString("sms", String.valueOf(entitySize));
        }
        else if ("Mms".equals(moduleName))
        {
            if (bundle.containsKey("sms"))
            {
                String mmsSize = bundle.getString("sms");
                if (mmsSize != null)
                {
                    try
                    {
                        entitySize += Integer.valueOf(mmsSize).intValue();
                    }
                    catch (NumberFormatException e)
                    {
                        BackupLog.logError(TAG, "number format error");
                    }
                }
            }
            bundle.putString("sms", String.valueOf(entitySize));
        }
        else if ("Contact".equals(moduleName))
        {
            bundle.putString("contact", String.valueOf(entitySize));
        }
        else
        {
            // Data-type folders other than these four are still counted but nothing is stored for
            // them.
            BackupLog.logInfo(TAG, "it can not happen.");
        }
    }
    
    /**
     * 获得结点个数
     * @param dataFile 结点列表路径
     * @param nodeName 结点名称
     * @return 结点个数，失败返回-1
     */
    public static int countModuleEntities(String dataFile, String nodeName)
    {
        String curPath = null;
        // Avoids a doubled separator: "/b/" and "/b" both give "/b/Sms" for node "Sms".
        if (dataFile.endsWith(File.separator))
        {
            curPath = dataFile + nodeName;
        }
        else
        {
            curPath = dataFile + File.separator + nodeName;
        }
        File backupDataPath = SdCardFileUtils.getSdCardFile(curPath);
        // Stays -1 when the folder can't be listed or when no .vcs, .vcf or .vmsg file produced a
        // count. Counted files with no tags give 0.
        int itemSize = -1;
        // Mms counts the files passing the PDU filter, but only when mms_backup.xml passes
        // isValidNonEmptyFile; otherwise the result is -1.
        if ("Mms".equals(nodeName))
        {
            File syncList = SdCardFileUtils.getSdCardFile(backupDataPath, "mms_backup.xml");
            String[] files = backupDataPath.list(BackupFiles.newPduFilter());
            if (files != null && BackupFileHelper.isValidNonEmptyFile(syncList))
            {
                itemSize = files.length;
            }
        }
        else
        {
            String[] files = backupDataPath.list();
            if (files == null)
            {
                return itemSize;
            }
            // Files with other extensions are not counted.
            String tag = "";
            for (String perFile : files)
            {
                try
                {
                    // The extension alone picks the tag, whatever the folder is called, so a .vcf
                    // file inside Sms would be counted as cards.
                    if (perFile.endsWith(".vcs"))
                    {
                        tag = "BEGIN:VEVENT";
                    }
                    else if (perFile.endsWith(".vcf"))
                    {
                        tag = "BEGIN:VCARD";
                    }
                    else if (perFile.endsWith(".vmsg"))
                    {
                        tag = "BEGIN:VMSG";
                    }
                    else
                    {
                        BackupLog.logInfo(TAG, "this file does not need to do.");
                        continue;
                    }
                    String dataFile1 = curPath + File.separator + perFile;
                    File file = SdCardFileUtils.getSdCardFile(dataFile1);
                    // Counts from all listed files are summed, and a file whose count fails is
                    // skipped. Listing order comes from File.list and is not sorted here.
                    int fileCount = countTagInFile(file, tag);
                    if (fileCount >= 0)
                    {
                        // The first successful count turns -1 into 0 before adding. For example,
                        // files with 4 and 6 records give -1, then 4, then 10.
                        itemSize = (itemSize < 0 ? 0 : itemSize) + fileCount;
                    }
                }
                catch (EmptyStackException e)
                {
                    BackupLog.logError(TAG, "getEntitySize error, EmptyStackException");
                }
                catch (Exception e)
                {
                    BackupLog.logError(TAG, "getEntitySize error.");
                }
            }
        }
        return itemSize;
    }
    
    /**
     * 数据结点 标签计数
     * @param dataFile 文件路径
     * @param tag 标签
     * @return 结点个数
     */
    public static int countTagInFile(File dataFile, String tag)
    {
        FileInputStream fis = null;
        InputStreamReader isReader = null;
        BufferedReader br = null;
        try
        {
            // Counts lines that contain the tag anywhere, not parsed records. A line with the tag
            // twice counts once, and a tag text inside a field value also counts.
            int tagCount = 0;
            if (!dataFile.exists())
            {
                // -1 for a missing file lets callers tell it apart from an existing empty file,
                // which gives 0.
                return -1;
            }
            fis = SdCardFileUtils.getSdCardFileInputStream(dataFile);
            // Decoded as UTF-8. InputStreamReader replaces malformed bytes rather than throwing,
            // so only real read errors reach the IOException branch.
            isReader = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isReader);
            String line = null;
            while ((line = br.readLine()) != null)
            {
                if (line.indexOf(tag) != -1)
                {
                    tagCount++;
                }
            }
            return tagCount;
        }
        catch (IOException e)
        {
            BackupLog.logError(TAG, "getTagCountInFile error.");
            return -1;
        }
        finally
        {
            // Each of the three is closed on its own, so whatever was opened is still closed if a
            // later constructor or read throws.
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(isReader);
            IoUtils.closeQuietly(fis);
        }
    }
    
    @Override
    public String[] getBackupModuleNames()
    {
        // Only the keys of MODULE_CLASS_NAMES are listed. App modules come from the fallback in
        // newBackupObject instead.
        Set<String> keySet = BackupConstant.MODULE_CLASS_NAMES.keySet();
        // Only the MODULE_CLASS_NAMES keys are listed; app modules reach newBackupObject through
        // its fallback instead. The array order follows the key set.
        String[] modules = keySet.toArray(new String[keySet.size()]);
        return modules;
    }
    
    /**
     * 添加数据结点个数 短信、彩信、日历、联系人
     * @param src 备份文件存储路径
     * @param bundle 存储结果bundle
     */
    public static void addSystemDataModules(File src, Bundle bundle)
    {
        try
        {
            // Only folders passing the data-type filter reach putModuleCount. An exception leaves
            // the loop early, and counts already put into the bundle stay.
            if (src.exists())
            {
                String[] listDir = src.list(BackupFiles.newDataTypeFilter());
                if (listDir != null && listDir.length > 0)
                {
                    for (String childName : listDir)
                    {
                        putModuleCount(bundle, src.getPath(), childName);
                    }
                }
            }
        }
        catch (EmptyStackException e)
        {
            BackupLog.logError(TAG, "add system data module error, EmptyStackException");
        }
        catch (Exception e)
        {
            BackupLog.logError(TAG, "add system data module error.");
        }
    }
    
    /**
     * 添加结点信息
     * @param cmd 指令
     * @param bundle 存储结点数量
     * @return 存储结点数量
     */
    public final Bundle addModuleInfo(BackupCommand cmd, Bundle bundle)
    {
        // Unlike putModuleCount, each entry here is a three-item list: count, key, and
        // "app_installed".
        String backupFileDir = cmd.backupDir + File.separator + cmd.name;
        File backupFileDirFile = SdCardFileUtils.getSdCardFile(backupFileDir);
        String[] backupFiles = backupFileDirFile.list(BackupFiles.newDataTypeFilter());
        boolean hasSms = false;
        boolean hasMms = false;
        int filesNum = 0;
        if (backupFiles != null && backupFiles.length > 0)
        {
            filesNum = backupFiles.length;
            // 遍历结点列表
            for (int j = 0; j < filesNum; j++)
            {
                String curFile = backupFiles[j];
                int filesSize = 0;
                ArrayList<String> moudleInfo = new ArrayList<String>();
                // 获取结点个数
                filesSize = countModuleEntities(backupFileDir, curFile);
                // Only folders with a positive count are recorded. Sms and Mms are just flagged in
                // this loop and counted again afterwards, because they are reported together as
                // one "sms" entry.
                if (filesSize > 0)
                {
                    String curModule = "";
                    if ("Calendar".equals(curFile))
                    {
                        curModule = "calendar";
                    }
                    else if ("Sms".equals(curFile))
                    {
                        // setBackupState is called with the Sms count here and again with the
                        // combined total in countSmsTotal.
                        BackupFiles.setBackupState(filesSize);
                        hasSms = true;
                        continue;
                    }
                    else if ("Mms".equals(curFile))
                    {
                        hasMms = true;
                        continue;
                    }
                    else if ("Contact".equals(curFile))
                    {
                        curModule = "contact";
                    }
                    else
                    {
                        BackupLog.logInfo(TAG, "this backupFileDir does not need to do.");
                    }
                    moudleInfo.add(String.valueOf(filesSize));
                    moudleInfo.add(curModule);
                    moudleInfo.add("app_installed");
                    bundle.putStringArrayList(curModule, moudleInfo);
                }
            }
        }
        if (hasSms || hasMms)
        {
            // filesNum is reused here to hold the combined message count.
            filesNum = countSmsTotal(hasSms, hasMms, backupFileDir);
            ArrayList<String> moudleInfo = new ArrayList<String>();
            moudleInfo.add(String.valueOf(filesNum));
            moudleInfo.add("sms");
            moudleInfo.add("app_installed");
            bundle.putStringArrayList("sms", moudleInfo);
        }
        return bundle;
    }
    
    // 短信与彩信结点个数合计
    public final int countSmsTotal(boolean hasSms, boolean hasMms, String backupFileDir)
    {
        // Both folders are counted again from disk, Mms first and then Sms. The sum, for example 3
        // + 5 = 8, is also passed to setBackupState.
        int smsNum = 0;
        if (hasMms)
        {
            smsNum += countModuleEntities(backupFileDir, "Mms");
        }
        if (hasSms)
        {
            smsNum += countModuleEntities(backupFileDir, "Sms");
        }
        BackupFiles.setBackupState(smsNum);
        return smsNum;
    }
    
    public static void putAppCount(String backupFileDir, Bundle bundle)
    {
        // The App folder is looked up beside backupFileDir, in its parent. Only a non-zero APK
        // count is stored, as a string under "app".
        File backupFile = SdCardFileUtils.getSdCardFile(backupFileDir);
        File backupFileParentDir = SdCardFileUtils.getSdCardFile(backupFile.getParent(), "App");
        if (backupFileParentDir.exists())
        {
            String[] appFiles = backupFileParentDir.list(BackupFiles.newApkFilter());
            if (appFiles != null && appFiles.length > 0)
            {
                // 返回结果中存储apk数量
                bundle.putString("app", String.valueOf(appFiles.length));
            }
        }
    }
    
    // 解析apk名称获得packageName，找到对应的数据文件记录下来
    public final void addAppInfos(String backupFileDir, Bundle bundle, Context context)
    {
        File backupFileDirFile = SdCardFileUtils.getSdCardFile(backupFileDir);
        // 定位到上一层路径 -> 拼接apk位置
        String appDir = backupFileDirFile.getParent() + File.separator + "App";
        File appDirFile = SdCardFileUtils.getSdCardFile(appDir);
        // A null listing, meaning the folder is missing or can't be read, adds nothing to the
        // bundle.
        String[] appList = appDirFile.list(BackupFiles.newApkFilter());
        if (appList == null)
        {
            return;
        }
        Set<String> excludeAppSet = ArrayUtils.getExcludedNames();
        // 所有安装的包
        HashMap<String, PackageInfo> pkgInfos = BackupCommandHandler.getInstalledPackages(context);
        // The package name is taken by cutting the last four characters, the length of ".apk";
        // "com.example.app.apk" becomes "com.example.app". Excluded names are then skipped.
        for (String appName : appList)
        {
            // 截取pkgName
            String packageName = appName.substring(0, appName.length() - 4);
            if (excludeAppSet.contains(packageName))
            {
                // 跳过排除列表中的应用
                continue;
            }
            File fullAppFile = SdCardFileUtils.getSdCardFile(appDir, appName);
            File dataFile = SdCardFileUtils.getSdCardFile(appDir, packageName + ".tar");
            // An APK with a non-empty "<package>.tar" beside it gets type "2", and an APK alone
            // gets "1". A data file whose APK is missing gets no entry.
            if (BackupFileHelper.isValidNonEmptyFile(fullAppFile))
            {
                ArrayList<String> recordList = new ArrayList<String>();
                String backupAppRootPath = BackupCommandHandler.buildAppInfoPath(backupFileDirFile.getParent(),
                        "App", packageName, context);
                if (BackupFileHelper.isValidNonEmptyFile(dataFile))
                {
                    // 有数据文件apk类型为2
                    recordList.add("2");
                }
                else
                {
                    recordList.add("1");
                }
                // List order is type, root path, install state and APK size text. An installed
                // package then adds its installed size, versionName and the archive versionCode,
                // and consumers read these by position.
                recordList.add(backupAppRootPath);
                boolean isInstall = false;
                // 已安装
                if (pkgInfos.size() != 0 && pkgInfos.keySet().contains(packageName))
                {
                    recordList.add("app_installed");
                    isInstall = true;
                }
                else
                {
                    recordList.add("app_not_installed");
                    isInstall = false;
                }
                recordList.add(BackupFileHelper.getFileSizeText(appDir + File.separator + appName));
                if (isInstall)
                {
                    addAppPackageInfo(context, pkgInfos, appDir, packageName, recordList);
                }
                // Entries are keyed by package name, so the bundle holds one list per package.
                bundle.putStringArrayList(packageName, recordList);
            }
            else if (BackupFileHelper.isValidNonEmptyFile(dataFile))
            {
                // apk数据文件存在但是apk文件不存在 暂时不处理
            }
        }
    }
    
    /**
     * 添加apk的包信息
     * @param context 上下文
     * @param pkgInfos 所有安装包
     * @param appDir apk路径
     * @param packageName 包名
     * @param recordList 统计信息 用于存储备份文件有哪些应用并存储于信息
     */
    public final void addAppPackageInfo(Context context, HashMap<String, PackageInfo> pkgInfos, String appDir,
            String packageName, ArrayList<String> recordList)
    {
        // Installed size and versionName are appended only when the map holds a PackageInfo. The
        // archive versionCode is always appended, or -1 when getPackageArchiveInfo returns null.
        PackageInfo info = pkgInfos.get(packageName);
        // 后台信息记录应安装apk大小
        if (info != null)
        {
            recordList.add(BackupFileHelper.getFileSizeText(info.applicationInfo.sourceDir));
            recordList.add(info.versionName);
        }
        // The path is rebuilt by appending ".apk" to packageName, which matches the listed file
        // whenever that name ended in ".apk".
        String apkPath = new StringBuilder(appDir).append(File.separator).append(packageName).append(".apk")
                .toString();
        // 获得安装包信息
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        int versionCode = -1;
        if (packageInfo != null)
        {
            versionCode = packageInfo.versionCode;
        }
        else
        {
            BackupLog.logError(TAG, packageName, " PackageInfo == null");
        }
        recordList.add(String.valueOf(versionCode));
    }
    
    @Override
    public void deleteBackupDir(BackupCommand cmd)
    {
        // Only starts a recursive media scan of cmd.backupDir; no files are removed here.
        BackupFileHelper.scanMediaRecursive(cmd.backupDir, cmd.context);
    }
}
