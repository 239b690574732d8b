/*
 * Scans backup media folders under a storage root, then either builds ModuleGroup lists of the
 * files found, counts their number and size, or deletes listed backed files. Folder rules come
 * either from the built-in MediaDirConfig lists or from rules derived from where an info.xml lies
 * (getBackupPaths and addPathEntries). getBackedMediaFiles sends type 506 to getBackedDoc, which
 * groups files by subtype 5061..5066, and sends every other type to getBackedMedia. getBackedMedia
 * lists one folder, recursing into subfolders, and scans it inline or, above 3000 entries, in
 * 3000-entry chunks on ThreadPoolsUtils via LoadRestoreChildFileTask. Partial results travel in a
 * HashMap keyed count, size, folderDisplayName, leafList and retList, while getBackedMediaInfo and
 * getFolderMediaInfo only total counts and sizes and stop early once BackupAbortFlag is set.
 */
package com.huawei.android.backup.common.media;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.android.backup.common.config.FileTypeUtils;
import com.huawei.android.backup.common.config.StorageVolumeUtil;
import com.huawei.android.backup.common.module.BaseModule;
import com.huawei.android.backup.common.module.LocalizedModule;
import com.huawei.android.backup.common.module.ModuleGroup;
import com.huawei.android.backup.common.thread.ThreadPoolsUtils;
import com.huawei.android.backup.service.logic.BackupAbortFlag;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.backup.service.utils.FileHelper;
import com.huawei.archive.tar.LogUtil;
import com.huawei.archive.tar.SdCardFileUtils;
import com.huawei.archive.tar.StorageVolumeHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * huawei backup file manager
 */
public class BackedMediaFileManager {

    /**
     * Listing size above which getBackedMedia splits a folder into chunks of this many entries for
     * pool threads; for example, 7000 entries give chunks [0,3000), [3000,6000) and [6000,7000).
     */
    private static final int THREAD_FRESHNUM = 3000;


    /**
     * mediaFile list 归一化操作
     * @param context 上下文环境
     * @param moduleType 当前扫描的模块类型  --图片，音频，视频，文档
     * @param backupFileType 备份文件种类,即sd卡 or 手机
     * @param logicName 当前操作的模块ID
     * @param recursive 是否深度扫描，即是否深度获取文件夹
     * @param dirXmlPath info.xml全路径
     * @return List<ModuleGroup>返回整合后的模块信息
     */
    public static List<ModuleGroup> getBackedMediaFiles(Context context, int moduleType,
                                                        int backupFileType, String logicName, boolean recursive, String dirXmlPath) {
        LogUtil.logInfo("BackedMediaFileManager", "getBackedMediaFiles start, logicName = " + logicName);
        String childPath;
        ArrayList<MediaDirRule> backupPaths;
        List<ModuleGroup> retList = null;

        // rootPath is only checked here: a storage root that is empty, missing or not a folder
        // gives null rather than an empty list, and the rule paths below are used as they stand,
        // not joined to rootPath.
        String rootPath = getBackedMediaPath(context, backupFileType);
        if (rootPath == null) {
            return retList;
        }

        retList = new ArrayList<ModuleGroup>(64);
        String[] storageVolumePaths = StorageVolumeHelper.getStorageVolumePaths(context);
        //android P 版本获取路径改动。
        if (!BackupUtils.isEmptyString(dirXmlPath)) {
            // A non-empty info.xml path wins over recursive, whatever the SDK level; its rules
            // already hold full paths built from the xml location.
            backupPaths = getBackupPaths(dirXmlPath);
        } else if (recursive) {
            backupPaths = MediaDirConfig.huaweiMediaRules;
        } else {
            backupPaths = MediaDirConfig.huaweiBackupMediaRules;
        }
        // Every rule of the requested type adds its groups, so two folders of one type (for
        // example pictures and photo) end up concatenated in rule order.
        for (MediaDirRule rule : backupPaths) {
            if (rule.getType() == moduleType) {
                childPath = rule.getPath();
                List<ModuleGroup> temList;
                // Type 506 gets one group per document subtype from getBackedDoc; other types get
                // one group per folder from getBackedMedia.
                if (moduleType == 506) {
                    temList = getBackedDoc(moduleType, childPath, logicName);
                } else {
                    temList = getBackedMedia(moduleType, childPath, logicName, storageVolumePaths);
                }
                // getBackedDoc returns null when it finds no file, so both null and empty results
                // are skipped.
                if (temList != null && !temList.isEmpty()) {
                    retList.addAll(temList);
                }
            }
        }
        LogUtil.logInfo("BackedMediaFileManager", "getBackedMediaFiles end, logicName = " + logicName);
        return retList;
    }


    /**
     * 删除制定文件
     * @param moduleType 当前要删除的模块类型
     * @param filePathList 要删除的文件路径的list合集
     * @return List<String> 删除后的文件路径list合集
     */
    public static List<String> deleteBackedFiles(int moduleType, List<String> filePathList) {
        // The result holds the names counted as gone: files deleted now plus paths that did not
        // exist; empty names and files whose delete fails are left out, so callers can diff it
        // against the input.
        List<String> retList;
        if ((filePathList == null) || filePathList.isEmpty()) {
            retList = new ArrayList<String>(0);
        } else {
            retList = new ArrayList<String>(filePathList.size());
            boolean deleteble;
            for (String fileName : filePathList) {
                if (!TextUtils.isEmpty(fileName)) {
                    // For type 503 a file carrying a fuse tag id also owns a companion entry,
                    // which is removed before the file itself.
                    if (503 == moduleType) {
                        String fyusionId = MediaFileUtil.readFuseTagId(fileName);
                        if (fyusionId != null) {
                            String mediaPath = "/media";
                            String otherMedia = "/.fyusion_backup_data";
                            // Keeps the path up to the first "/media" and appends the companion
                            // folder and id; for example "/s/media/pictures/a.jpg" with id "7"
                            // gives "/s/media/.fyusion_backup_data/7".
                            String fysionPath = fileName.substring(0, fileName.indexOf(mediaPath) + mediaPath.length())
                                    + otherMedia + File.separator + fyusionId;
                            LogUtil.logInfo("BackedMediaFileManager", "delete fysion data path = " + fysionPath);
                            deleteFile(SdCardFileUtils.getFile(fysionPath));
                        }
                    }
                    // The companion is removed even when deleting the main file below fails.
                    File tmp = SdCardFileUtils.getFile(fileName);
                    if (tmp.exists()) {
                        deleteble = tmp.delete();
                        if (deleteble) {
                            retList.add(fileName);
                        }
                    } else {
                        retList.add(fileName);
                    }
                }
            }
        }
        return retList;
    }

    /**
     * A missing file is skipped silently; only a failed delete of an existing file is logged.
     */
    private static void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            LogUtil.logInfo("BackedMediaFileManager", "delete fysion data path fail");
        }
    }

    /**
     * Collects every document file under childPath at any depth, then buckets the files into one
     * ModuleGroup per subtype, each with its count, total size, file list and first file path;
     * returns null, not an empty list, when nothing is found.
     */
    private static List<ModuleGroup> getBackedDoc(int moduleType, String childPath, String logicName) {
        LogUtil.logInfo("BackedMediaFileManager", "getBackedDoc start, logicName = " + logicName);
        List<ModuleGroup> retList = null;
        List<LocalizedModule> detailList = getBackedDocDetail(moduleType, childPath, logicName);
        if (!detailList.isEmpty()) {
            SparseArray<ModuleGroup> subtypeGroups = new SparseArray<>();
            for (LocalizedModule uniqueFile : detailList) {
                int subtype = uniqueFile.getSubType();
                ModuleGroup group = subtypeGroups.get(subtype);
                // The first file met for a subtype supplies the group's first file path.
                if (group == null) {
                    group = new ModuleGroup();
                    group.setFirstFilePath(uniqueFile.getFilePath());
                    group.setType(subtype);
                    ArrayList<LocalizedModule> files = new ArrayList<LocalizedModule>(0);
                    group.setFileList(files);
                    subtypeGroups.put(subtype, group);
                }
                group.setCount(group.getCount() + 1);
                group.setTotalSize(group.getTotalSize() + uniqueFile.getSize());
                group.getFileList().add(uniqueFile);
            }

            retList = new ArrayList<ModuleGroup>(10);
            // Groups are emitted in subtype order 5061..5066 whatever the scan order was;
            // getBackedDocDetail only yields subtypes in this range, so no group is dropped.
            for (int i = 5061; i <= 5066; i++) {
                ModuleGroup group = subtypeGroups.get(i);
                if (group != null) {
                    retList.add(group);
                }
            }
        }
        LogUtil.logInfo("BackedMediaFileManager", "getBackedDoc end, logicName = " + logicName);
        return retList;
    }

    /**
     * Depth-first walk returning one LocalizedModule per non-empty regular file whose detected
     * type is 5061..5066, with subfolder results appended in listing order; a missing or empty
     * folder gives an empty list.
     */
    private static List<LocalizedModule> getBackedDocDetail(int moduleType, String childPath, String logicName) {
        LogUtil.logInfo("BackedMediaFileManager", "getBackedDocDetail start, logicName = " + logicName);
        List<LocalizedModule> retList = new ArrayList<LocalizedModule>(64);

        File dir = SdCardFileUtils.getFile(childPath);
        if (!dir.exists() || !dir.isDirectory()) {
            LogUtil.logInfo("BackedMediaFileManager", "getBackedDocDetail end, logicName = " + logicName);
            return retList;
        }
        File[] filterFileList = dir.listFiles();
        if ((filterFileList == null) || (filterFileList.length <= 0)) {
            return retList;
        }
        for (File file : filterFileList) {
            if (file.isFile() && file.length() > 0L) {
                File secFile = file;
                int realType = FileTypeUtils.getFileType(secFile);
                // A file detected only as the generic 506 is folded into 5066 so the range check
                // below keeps it.
                if (realType == 506) {
                    realType = 5066;
                }
                if (realType >= 5061 && realType <= 5066) {
                    LocalizedModule obj2insert = new LocalizedModule(realType);
                    obj2insert.setLogicName(logicName);
                    obj2insert.setSize(secFile.length());
                    // If the canonical path cannot be resolved, the entry is still added, with its
                    // file path left unset.
                    try {
                        File tmpFile = secFile;
                        obj2insert.setFilePath(tmpFile.getCanonicalPath());
                    } catch (IOException IOE) {
                        LogUtil.logError("BackedMediaFileManager", "get secFile error " + IOE.getMessage());
                    }
                    obj2insert.setFileName(secFile.getName());
                    retList.add(obj2insert);
                }
            } else if (file.isDirectory()) {
                List<LocalizedModule> tmpList = null;
                try {
                    File tmpFile2 = file;
                    // Recursion uses the canonical path; if that cannot be resolved, the whole
                    // subfolder is skipped.
                    tmpList = getBackedDocDetail(moduleType, tmpFile2.getCanonicalPath(), logicName);
                } catch (IOException IOE2) {
                    LogUtil.logError("BackedMediaFileManager", "get secFile error " + IOE2.getMessage());
                }
                if (tmpList != null && !tmpList.isEmpty()) {
                    retList.addAll(tmpList);
                }
            } else {
                LogUtil.logError("BackedMediaFileManager", "unknown error: not file or directory");
            }
        }
        LogUtil.logInfo("BackedMediaFileManager", "getBackedDocDetail end, logicName = " + logicName);
        return retList;
    }

    /**
     * Lists one folder and returns a flat list: first the groups from its subfolders, recursively,
     * then, if it directly holds at least one matching file, one group for the folder itself.
     */
    public static List<ModuleGroup> getBackedMedia(int type, String childPath, String logicName, String[] storagePaths) {
        List<ModuleGroup> retList;
        LogUtil.logInfo("BackedMediaFileManager", "getBackedMedia start, logicName = " + logicName);
        File dir = SdCardFileUtils.getFile(childPath);
        retList = new ArrayList<ModuleGroup>(64);
        // The folder status is worked out from the path and storage volumes and is stored on this
        // folder's own group.
        int folderStatus = MediaFileUtil.getDiffStatus(1, type, childPath, storagePaths);
        boolean recursive = false;
      //音频、视频 文件按同一类统计
        if (504 == type || 505 == type) {
            // With recursive set, files of both type 504 and 505 match, so one group mixes both
            // whichever of the two was asked for.
            recursive = true;
        }
        if (dir.exists() && dir.isDirectory()) {
            File[] filterFileList = dir.listFiles();
            if (filterFileList != null && filterFileList.length > 0) {
                ModuleGroup group = new ModuleGroup();
                ArrayList<LocalizedModule> leafList = new ArrayList<LocalizedModule>(10);
                group.setFileList(leafList);
                group.setFolderStatus(folderStatus);
                HashMap<String, Object> dataMap;
                // Both branches return a map with the same five keys, so the unpacking below does
                // not depend on which one ran.
                if (filterFileList.length > THREAD_FRESHNUM) {
                    dataMap = dealWithThreads(filterFileList, logicName, type, recursive, storagePaths);
                } else {
                    dataMap = dealWithOneThread(filterFileList, logicName, type, recursive, storagePaths);
                }
                // The casts rely on buildResultMap storing count as Integer and size as Long.
                int count = (Integer) dataMap.get("count");
                long totalSize = (Long) dataMap.get("size");
                String docName = (String) dataMap.get("folderDisplayName");
                ArrayList<LocalizedModule> tempLeafList = (ArrayList<LocalizedModule>) dataMap.get("leafList");
                leafList.addAll(tempLeafList);
                List<ModuleGroup> tempRetList = (List<ModuleGroup>) dataMap.get("retList");
                retList.addAll(tempRetList);
                // A folder holding only subfolders or non-matching files gets no group of its own;
                // its subfolders' groups were already added above.
                if (count > 0) {
                    group.setDisplayName(docName);
                    group.setCount(count);
                    group.setTotalSize(totalSize);
                    group.setType(type);
                    if (leafList.size() > 0) {
                        // The first leaf gives the group's first file path; with threads, leaves
                        // are merged in chunk order, so this is still the first match in listing
                        // order.
                        group.setFirstFilePath(leafList.get(0).getFilePath());
                    } else {
                        LogUtil.logError("BackedMediaFileManager", "Care! no leafList. Pls check.");
                    }
                    retList.add(group);
                }
            }
        }
        LogUtil.logInfo("BackedMediaFileManager", "getBackedMedia end, logicName = " + logicName);
        return retList;
    }

    /**
     * Splits the listing into 3000-entry sublists, runs each as a LoadRestoreChildFileTask on the
     * pool, then sums the chunk maps into one map of the same shape as dealWithOneThread's.
     */
    private static HashMap<String, Object> dealWithThreads(File[] filterFileList, String logicName, int type,
                                                           boolean recursive, String[] storagePaths) {
        LogUtil.logInfo("BackedMediaFileManager", "dealWithThreads: start logicName = " + logicName);
        List<File> srcFileSet = new ArrayList<File>(filterFileList.length);
        srcFileSet.clear();
        Collections.addAll(srcFileSet, filterFileList);
        int srcFileSetSize = srcFileSet.size();

        List<FutureTask<HashMap<String, Object>>> futures = new ArrayList<FutureTask<HashMap<String, Object>>>(10);
        FutureTask<HashMap<String, Object>> futureTask;
        LoadRestoreChildFileTask loadRestoreChildFileTask;
        int startIndex = 0;
        // Runs size/3000 + 1 times; for 7000 entries that is 3 chunks, and an exact multiple such
        // as 6000 gives a last chunk of [6000,6000), which is empty.
        while (startIndex < ((srcFileSetSize / THREAD_FRESHNUM) + 1)) {
            LogUtil.logInfo("BackedMediaFileManager", "start a LoadRestoreChildFileTask, with startIndex = " + startIndex
                    + ", with srcFileSetSize = " + srcFileSetSize + ", type = " + type);
            int tmp = (startIndex + 1) * THREAD_FRESHNUM;
            // subList returns views backed by srcFileSet, which is not changed after this point.
            loadRestoreChildFileTask = new LoadRestoreChildFileTask(
                    srcFileSet.subList(startIndex * THREAD_FRESHNUM, (srcFileSetSize <= tmp) ? srcFileSetSize : tmp), recursive, type, logicName, storagePaths);
            futureTask = new FutureTask<HashMap<String, Object>>(loadRestoreChildFileTask);
            // Every task is submitted before the first get, so the chunks can run at the same time
            // on the pool.
            ThreadPoolsUtils.execute(futureTask);
            futures.add(futureTask);
            startIndex += 1;
        }
        ArrayList<LocalizedModule> leafList = new ArrayList<LocalizedModule>(10);
        List<ModuleGroup> retList = new ArrayList<ModuleGroup>(10);
        int count = 0;
        long totalSize = 0;
        // Stays "DefaultName" when no chunk matched; getBackedMedia uses the name only when count
        // > 0.
        String folderDisplayName = "DefaultName";
        try {
            // get blocks on each future in submission order, so the merged leafList and retList
            // keep the order of the listing chunks.
            for (FutureTask<HashMap<String, Object>> fTask : futures) {
                if (fTask != null) {
                    HashMap<String, Object> returnMap = fTask.get();
                    count += (Integer) returnMap.get("count");
                    totalSize += (Long) returnMap.get("size");
                    // Only chunks with matches overwrite the name, so the last matching chunk's
                    // value is kept.
                    if ((Integer) returnMap.get("count") > 0) {
                        folderDisplayName = (String) returnMap.get("folderDisplayName");
                    }
                    ArrayList<LocalizedModule> temLmList = (ArrayList<LocalizedModule>) returnMap.get("leafList");
                    leafList.addAll(temLmList);
                    List<ModuleGroup> temMgList = (List<ModuleGroup>) returnMap.get("retList");
                    retList.addAll(temMgList);
                    LogUtil.logInfo("BackedMediaFileManager", "do a futureTask.get(), adding to retList.");
                }
            }
        } catch (InterruptedException ie) {
            // On interruption or a failed chunk, merging stops and the totals gathered up to that
            // point are returned; later chunks are not read.
            LogUtil.logInfo("BackedMediaFileManager", "InterruptedException", ie);
        } catch (ExecutionException ee) {
            LogUtil.logInfo("BackedMediaFileManager", "ExecutionException", ee);
        }
        HashMap<String, Object> resultMap = buildResultMap(count, totalSize, folderDisplayName, leafList, retList);
        LogUtil.logInfo("BackedMediaFileManager", "dealWithThreads: end logicName = " + logicName);
        return resultMap;
    }

    /**
     * Packs results under the exact keys and value types that getBackedMedia and dealWithThreads
     * cast back: count as Integer, size as Long, and both lists.
     */
    private static HashMap<String, Object> buildResultMap(int count, long totalSize, String folderDisplayName,
                                                          ArrayList<LocalizedModule> leafList, List<ModuleGroup> retList) {
        HashMap<String, Object> map = new HashMap<String, Object>(5);
        map.put("size", totalSize);
        map.put("count", count);
        map.put("retList", retList);
        map.put("leafList", leafList);
        map.put("folderDisplayName", folderDisplayName);
        return map;
    }

    /**
     * Scans one listing on the calling thread: matching non-empty files become leaves counted into
     * this folder's totals, and each subfolder is handed back to getBackedMedia, whose groups go
     * into retList.
     */
    private static HashMap<String, Object> dealWithOneThread(File[] filterFileList, String logicName, int type, boolean recursive, String[] storagePaths) {
        LogUtil.logInfo("BackedMediaFileManager", "dealWithOneThread start, logicName = " + logicName);
        int count = 0;
        long totalSize = 0;
        String folderDisplayName = "DefaultName";
        ArrayList<LocalizedModule> leafList = new ArrayList<LocalizedModule>(filterFileList.length);
        List<ModuleGroup> retList = new ArrayList<ModuleGroup>(64);
        for (File file : filterFileList) {
            File secFile = file;
            if (secFile.isFile() && secFile.length() > 0L) {
                int realType = FileTypeUtils.getFileType(secFile);
                // Without recursive only an exact type match counts; with recursive, 504 and 505
                // both match.
                boolean isEqual = false;
                if (recursive) {
                    if (504 == realType || 505 == realType) {
                        isEqual = true;
                    }
                } else {
                    isEqual = (realType == type);
                }
                if (isEqual) {
                    // Each leaf is tagged with the requested type, not the detected one, so mixed
                    // 504 and 505 files share one label.
                    LocalizedModule obj2insert = new LocalizedModule(type);
                    obj2insert.setLogicName(logicName);
                    obj2insert.setSize(secFile.length());
                    try {
                        obj2insert.setFilePath(secFile.getCanonicalPath());
                    } catch (IOException IOE) {
                        LogUtil.logError("BackedMediaFileManager", "get secFile error " + IOE.getMessage());
                    }
                    obj2insert.setFileName(secFile.getName());
                    // The folder name is taken from the parent of the first matching file, which
                    // is the folder being scanned.
                    if (count == 0) {
                        folderDisplayName = secFile.getParentFile().getName();
                    }
                    leafList.add(obj2insert);
                    count++;
                    totalSize += obj2insert.getSize();
                }
            } else if (secFile.isDirectory()) {
                List<ModuleGroup> tempList = null;
                try {
                    // A large subfolder may itself be scanned in chunks, since the recursion goes
                    // through getBackedMedia.
                    tempList = getBackedMedia(type, secFile.getCanonicalPath(), logicName, storagePaths);
                } catch (IOException IOE) {
                    LogUtil.logError("BackedMediaFileManager", "get secFile error " + IOE.getMessage());
                }
                if (tempList != null && !tempList.isEmpty()) {
                    retList.addAll(tempList);
                }
            } else {
                LogUtil.logError("BackedMediaFileManager", "unknown error: not file or directory");
            }
        }
        LogUtil.logInfo("BackedMediaFileManager", "dealWithOneThread end, logicName = " + logicName);
        return buildResultMap(count, totalSize, folderDisplayName, leafList, retList);
    }

    /**
     * Returns the storage root for the given storage type only when it is non-empty and an
     * existing folder, and null otherwise.
     */
    private static String getBackedMediaPath(Context context, int fileType) {
        LogUtil.logInfo("BackedMediaFileManager", "getBackedMediaPath start, storageType = " + fileType);
        String rootPath = StorageVolumeUtil.getStoragePath(context, fileType);
        if (TextUtils.isEmpty(rootPath)) {
            if (LogUtil.isErrorEnabled()) {
                LogUtil.logError("BackedMediaFileManager", "the root path is empty storagetype=" + fileType);
            }
            return null;
        }
        File rootDir = SdCardFileUtils.getFile(rootPath);
        LogUtil.logInfo("BackedMediaFileManager", "getBackedMediaPath mid, storageType = " + fileType);
        if (!rootDir.exists() || !rootDir.isDirectory()) {
            if (LogUtil.isErrorEnabled()) {
                LogUtil.logError("BackedMediaFileManager", "is not Dir" + rootPath);
            }
            return null;
        }
        LogUtil.logInfo("BackedMediaFileManager", "getBackedMediaPath end, storageType = " + fileType);
        return rootPath;
    }

    /**
     * 获取模块信息
     * @param context 上下文
     * @param type 模块类型
     * @param backupFileType 备份存储路径SD卡 or phone
     * @param recursive 是否递归，递归查找指定目录文件（含子目录文件），指定存放的目录文件
     * @param dirXmlPath info.xml文件全路径
     * @return BaseModule 返回模块信息
     */
    public static BaseModule getBackedMediaInfo(Context context, int type, int backupFileType, boolean recursive, String dirXmlPath) {
        // Returns null when the storage root is unusable; otherwise a BaseModule whose count and
        // size are summed over every matching rule folder.
        String rootPath = getBackedMediaPath(context, backupFileType);
        if (rootPath == null) {
            return null;
        }
        BaseModule retObj = new BaseModule(type);
        //android P 版本获取路径改动。
        ArrayList<MediaDirRule> backupPaths;
        // Xml-derived rules are used only above SDK 24 and with a non-empty path; otherwise the
        // built-in rule lists apply.
        boolean absoluteRules = Build.VERSION.SDK_INT > 24 && !BackupUtils.isEmptyString(dirXmlPath);
        if (absoluteRules) {
            backupPaths = getBackupPaths(dirXmlPath);
        } else if (recursive) {
            backupPaths = MediaDirConfig.huaweiMediaRules;
        } else {
            backupPaths = MediaDirConfig.huaweiBackupMediaRules;
        }
        for (MediaDirRule rule : backupPaths) {
            // Checked before each rule, so an abort returns the totals of the rules already
            // counted.
            if (BackupAbortFlag.isAbort()) {
                return retObj;
            }
            if (rule.getType() == type) {
                // Built-in rule paths are appended to rootPath; xml-derived rule paths are already full paths.
                StringBuilder dirPathBuffer = new StringBuilder(absoluteRules ? "" : rootPath);
                dirPathBuffer.append(rule.getPath());
                BaseModule tmpMdObj = getFolderMediaInfo(type, dirPathBuffer.toString());

                // Counts and sizes from each matching rule folder are added onto the running
                // totals.
                retObj.setFileCount(retObj.getFileCount() + tmpMdObj.getFileCount());
                retObj.setRealSize(retObj.getRealSize() + tmpMdObj.getRealSize());
            }
        }
        return retObj;
    }

    /**
     * Builds full-path rules from an info.xml location: the backup root is everything before
     * "/AutoBackup/backupFiles", or else before "/backupFiles". For example,
     * "/s/Huawei/Backup/backupFiles/x/info.xml" gives the root "/s/Huawei/Backup" and rules under
     * "/s/Huawei/Backup/media".
     */
    private static ArrayList<MediaDirRule> getBackupPaths(String dirXmlPath) {
        LogUtil.logInfo("BackedMediaFileManager", "After NetStory, BackedPath changed on Version_P.");
        LogUtil.logInfo("BackedMediaFileManager", "infoXmlPath:" + dirXmlPath);
        ArrayList<MediaDirRule> backupRule = new ArrayList<MediaDirRule>(10);
        String target = "/Huawei/Backup";
        String targetBeforeHuawei = "/HuaweiBackup";
        int tagOne = dirXmlPath.indexOf(target) < 0 ? dirXmlPath.indexOf(targetBeforeHuawei) : dirXmlPath.indexOf(target);
        int tagTwo;
        String loctest = "/AutoBackup/backupFiles";
        String key = "/backupFiles";
        if (dirXmlPath.contains(loctest)) {
            tagTwo = dirXmlPath.indexOf(loctest);
        } else {
            tagTwo = dirXmlPath.indexOf(key);
        }

        // Both markers are needed, with "/Huawei/Backup" (or "/HuaweiBackup") coming before the
        // backupFiles marker; otherwise the empty list makes callers' rule loops do nothing.
        if (tagOne < 0 || tagTwo < 0 || tagOne > tagTwo) {
            return backupRule;
        }
        String backupRoot = dirXmlPath.substring(0, tagTwo);
        String backPathTemp = backupRoot + "/media";
        // The rules for the media folder itself come first, then one set for each qualifying
        // subfolder.
        addPathEntries(backupRule, backPathTemp);
        backPathTemp = backupRoot + "/media";
        File picDir = SdCardFileUtils.getFile(backPathTemp);
        boolean dirFilter = picDir.exists() && picDir.isDirectory();
        if (dirFilter) {
            File[] files = picDir.listFiles(FileHelper.DIRECTORY_FILTER);
            if (files != null) {
                backPathTemp = backupRoot + "/media";
                for (File file : files) {
                    File notexit = SdCardFileUtils.getFile(file.getPath(), "info.xml");
                    // Only subfolders of media that contain an info.xml get their own set of seven
                    // rules.
                    if (file.isDirectory() && notexit.exists()) {
                        String remoteDir = file.getName();
                        String picfilePath = backPathTemp + File.separator + remoteDir;
                        addPathEntries(backupRule, picfilePath);
                    }
                }
            }
        }
        return backupRule;
    }

    /**
     * Appends seven rules under tmpDir: two folders each for 503, 505 and 504 and one for 506,
     * with the third argument passed as given.
     */
    private static void addPathEntries(ArrayList<MediaDirRule> gotInfo, String tmpDir) {
        gotInfo.add(new MediaDirRule(503, tmpDir + "/pictures", true));
        gotInfo.add(new MediaDirRule(503, tmpDir + "/photo", false));
        gotInfo.add(new MediaDirRule(505, tmpDir + "/movies", true));
        gotInfo.add(new MediaDirRule(505, tmpDir + "/video", false));
        gotInfo.add(new MediaDirRule(504, tmpDir + "/audios", true));
        gotInfo.add(new MediaDirRule(504, tmpDir + "/recording", false));
        gotInfo.add(new MediaDirRule(506, tmpDir + "/doc", true));
    }

    /**
     * Totals the count and size of matching non-empty files under folderPath at any depth, without
     * building entries; a missing or empty folder, or an abort, returns whatever totals were
     * reached.
     */
    private static BaseModule getFolderMediaInfo(int type, String folderPath) {
        int totalCount = 0;
        long totalSize = 0;
        boolean recursive = 504 == type || 505 == type;
        BaseModule retObj = new BaseModule(type);
        File folder = SdCardFileUtils.getFile(folderPath);
        if (!folder.exists() || !folder.isDirectory()) {
            return retObj;
        }
        File[] filterFileList = folder.listFiles();
        if ((filterFileList == null) || (filterFileList.length <= 0)) {
            return retObj;
        }
        for (File file : filterFileList) {
            if (BackupAbortFlag.isAbort()) {
                LogUtil.logInfo("BackedMediaFileManager", "getFolderMediaInfo check is abort, will return.");
                return retObj;
            }
            if (file.isFile() && file.length() > 0) {
                File secFile = file;
                // The detected type goes through MediaFileUtil.toMediaType before it is compared,
                // unlike dealWithOneThread, which compares raw detected types.
                int realType = MediaFileUtil.toMediaType(FileTypeUtils.getFileType(secFile));
                if (recursive) {
                    if (504 == realType || 505 == realType) {
                        totalCount++;
                        totalSize += secFile.length();
                    }
                } else {
                    if (realType == type) {
                        totalCount++;
                        totalSize += secFile.length();
                    } else {
                        LogUtil.logError("BackedMediaFileManager", "realType is not equal to type.");
                    }
                }

            } else if (file.isDirectory()) {
                try {
                    // A subfolder whose canonical path cannot be resolved is left out of the
                    // totals.
                    BaseModule tmpMdObj = getFolderMediaInfo(type, file.getCanonicalPath());
                    totalCount += tmpMdObj.getFileCount();
                    totalSize += tmpMdObj.getRealSize();
                } catch (IOException IOE) {
                    LogUtil.logError("BackedMediaFileManager", "get secFile error " + IOE.getMessage());
                }
            } else {
                LogUtil.logError("BackedMediaFileManager", "unknown error: not file or directory");
            }
        }
        retObj.setRealSize(totalSize);
        retObj.setFileCount(totalCount);
        return retObj;
    }
}
