/*
 * Finds backed-up media and document files on storage, groups them into ModuleGroup lists, totals
 * their counts and sizes, writes index records for them and deletes them. getBackedMediaFiles
 * tries, in order, the static mediaCache, a media.db located from the sp path, and finally a scan
 * of the folders named by MediaPathRule lists, whose results are then handed to saveToMediaDb.
 * Folder scans recurse through getBackedMedia and dealWithOneThread, or split large folders into
 * chunks run on TaskExecutor through dealWithThreads; both paths return the untyped map built by
 * packResult. getBackedMediaInfo and getFolderMediaInfo only total counts and sizes, and stop
 * early when BackupCommandHandler reports an abort.
 */
package app.backup.media;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import app.backup.control.BackupCommandHandler;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.storage.FileNames;
import app.backup.storage.FileTypeDetector;
import app.backup.storage.StorageVolumeUtil;
import app.cache.model.BaseModule;
import app.cache.model.FileModule;
import app.cache.model.ModuleGroup;
import app.cache.task.TaskExecutor;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static; mediaCache is the only mutable state shared between calls.
 */
public class BackedMediaFileManager
{
    private static final String TAG = "BackedMediaFileManager";

    /**
     * Folder size above which getBackedMedia splits a listing across tasks, and also the chunk
     * size dealWithThreads uses; a folder of exactly 3000 entries still goes through
     * dealWithOneThread.
     */
    private static final int MAX_NUM = 3000;

    /**
     * Result cache keyed by the requested type. In this class, entries are added only from
     * database reads in getBackedMediaFiles, and a cached list is returned only when it is
     * non-empty. Callers receive the cached list object itself, so changing a returned list
     * changes the cache.
     */
    public static Map<Integer, List<ModuleGroup>> mediaCache = new ConcurrentHashMap<Integer, List<ModuleGroup>>();

    /**
     * Returns null only when the storage root for targetStorageType is missing; otherwise it
     * returns a list, possibly empty.
     */
    public static List<ModuleGroup> getBackedMediaFiles(Context context, int type,
                                                        int targetStorageType, String logicName, boolean isAltBackupPath, String sp)
    {
        BackupLog.logInfo(TAG, "getBackedMediaFiles start, logicName = " + logicName);
        // The root path serves only as a presence check here; the rule texts below go to the
        // scanners as they stand, with no root prefixed.
        String path = getBackedMediaPath(context, targetStorageType);
        if (null == path)
        {
            return null;
        }
        List<ModuleGroup> retList = new ArrayList<ModuleGroup>(64);
        // A cached non-empty list for this type wins over both the database and the folder scan,
        // whatever sp or isAltBackupPath say.
        if (mediaCache.size() > 0 && mediaCache.get(type) != null &&
                mediaCache.get(type).size() > 0)
        {
            return mediaCache.get(type);
        }

        // Database results are cached and returned at once; the folder scan below runs only when
        // the database gives nothing.
        List<ModuleGroup> mediaDbList = getBackedMediaFilesFromDb(type, logicName, sp);
        if (mediaDbList != null && !mediaDbList.isEmpty()) {
            mediaCache.put(type, mediaDbList);
            return mediaDbList;
        }
        String[] storagePaths = app.log.StorageVolumeUtil.getStoragePaths(context);
        List<MediaPathRule> backupRules;

        // sp不为空时扫描sp路径下的媒体备份数据
        if (!TextUtils.isEmpty(sp)) {
            // getBackupRoots builds rules for every type; the loop below keeps only those whose
            // code equals type.
            backupRules = getBackupRoots(sp);
        } else {
            backupRules = isAltBackupPath ? MediaBackupPaths.alternateBackupRules
                    : MediaBackupPaths.defaultBackupRules;
        }

        for (MediaPathRule rule : backupRules)
        {
            int ruleType = rule.getCode();
            if (ruleType == type) {
                String backupInfoText = rule.getText();
                List<ModuleGroup> list;
                // Type 506 is split into per-subtype groups by getBackedDoc, which can return
                // null; every other type gets per-folder groups from getBackedMedia.
                if (type == 506) {
                    list = getBackedDoc(type, backupInfoText, logicName);
                } else {
                    // storagePaths is read once above and shared by every rule scan.
                    list = getBackedMedia(type, backupInfoText, logicName, storagePaths);
                }

                if (list != null && !list.isEmpty()) {
                    retList.addAll(list);
                }
            }
        }
        // 将备份数据写入本地媒体库，下次可直接读取媒体库
        // 注意: 如果媒体库已有数据，则不会走到这里来
        String[] sps2 = {sp};
        if (!ArrayUtils.isEmpty(sps2)) {
            // Scanned groups are not put into mediaCache; only database reads are cached.
            saveToMediaDb(retList, type);
        }
        BackupLog.logInfo(TAG, "getBackedMediaFiles end, logicName = " + logicName);
        return retList;
    }

    /**
     * Checks only the first character of val against the digit pattern, so "7abc" gives true and
     * "abc7" false. val must be non-empty, because charAt(0) throws on an empty string.
     */
    public static boolean startsWithDigit(String val)
    {
        String rt = "[0-9]*";
        Pattern pattern = Pattern.compile(rt);
        Matcher matcher = pattern.matcher(String.valueOf(val.charAt(0)));
        return matcher.matches();
    }

    /**
     * Locates media.db next to the backupFiles folder named in sp, reads its rows for type and
     * rebuilds groups from them. Every miss yields an empty list, never null.
     */
    public static List<ModuleGroup> getBackedMediaFilesFromDb(int type,
                                                               String logicName,
                                                               String sp)
    {
        List<ModuleGroup> retList = new ArrayList<>(64);
        if (sp == null) {
            return retList;
        }
        // '/AutoBackup/backupFiles1' is tried first so the database sits above the AutoBackup
        // folder: sp '/s/b/AutoBackup/backupFiles1/x' gives '/s/b/media/media.db', and
        // '/s/b/backupFiles/x' gives the same path.
        int id = sp.indexOf("/AutoBackup/backupFiles1");
        int subIndex = sp.indexOf("/backupFiles1") == -1 ?
                sp.indexOf("/backupFiles") :
                sp.indexOf("/backupFiles1");
        String mediaDbPath;
        int index;
        if (id > -1) {
            // index is kept so parseBackupFiles can rebuild full file paths from the same prefix
            // as the database path.
            index = id;
            mediaDbPath = sp.substring(0, id) + "/media/media.db";
        } else if (subIndex > -1) {
            index = subIndex;
            mediaDbPath = sp.substring(0, subIndex) + "/media/media.db";
        } else {
            return retList;
        }
        // Rows are read only when MediaDbHelper.needsMigration returns true for this database
        // path; otherwise the caller falls back to scanning folders.
        if (!MediaDbHelper.needsMigration(mediaDbPath)) {
            return retList;
        }
        ContentValues[] mediaValues = MediaDbHelper.queryMediaValues(mediaDbPath, type);
        if (mediaValues == null || mediaValues.length == 0) {
            return retList;
        }
        Map<String, ArrayList<FileModule>> tempMap = parseBackupFiles(type, logicName, sp, index, mediaValues);

        appendGroups(retList, tempMap);
        return retList;
    }

    /**
     * 获取媒体备份文件详情。
     *
     * @param type 类型
     * @param backedMediaPath 备份路径
     * @param logicName 扫描描述
     * @return 结果返回值
     */
    public static List<FileModule> getBackedDocDetails(int type, String backedMediaPath, String logicName)
    {
        // Walks backedMediaPath depth first. type is only handed on to the recursive calls and
        // does not filter anything, since each file's subtype comes from FileTypeDetector.
        BackupLog.logDebug(TAG, "getBackedDocDetail start, logicName = " + logicName);
        List<FileModule> retList = new ArrayList<FileModule>(64);

        File pathFile = SdCardFileUtils.getSdCardFile(backedMediaPath);
        if (pathFile.exists() && pathFile.isDirectory())
        {
            File[] allFiles = pathFile.listFiles();
            // A missing folder, an empty folder or a failed listing gives an empty list.
            if (allFiles == null || allFiles.length <= 0)
            {
                return retList;
            }

            for (File file: allFiles)
            {
                // Zero-length files are skipped, so an empty document never appears in the result.
                if (file.isFile() && file.length() > 0)
                {
                    int realType = FileTypeDetector.getFileType(file);
                    // A file detected as plain 506 is filed under 5066, so every kept module
                    // carries a subtype from 5061 to 5066, and files of any other type are
                    // dropped.
                    if (realType == 506) {
                        realType = 5066;
                    }
                    if (realType < 5061 || realType > 5066) {
                        continue;
                    }
                    FileModule secFile = new FileModule(realType);
                    secFile.setLogicName(logicName);
                    secFile.setFileSize(file.length());
                    try
                    {
                        // If the canonical path cannot be read, the file is still listed, without
                        // a full path.
                        secFile.setFullPath(file.getCanonicalPath());
                    }
                    catch (IOException e)
                    {
                        BackupLog.logError(TAG, "get secFile error " + e.getMessage());
                    }
                    secFile.setFileName(file.getName());
                    retList.add(secFile);
                }
                else if (file.isDirectory())
                {
                    List<FileModule> ret = null;
                    try
                    {
                        // Subfolder results are merged flat into this list, so the caller gets one
                        // list for the whole tree.
                        ret = getBackedDocDetails(type, file.getCanonicalPath(), logicName);
                    }
                    catch (IOException e)
                    {
                        BackupLog.logError(TAG, "get secFile error " + e.getMessage());
                    }
                    if (ret != null && !ret.isEmpty())
                    {
                        retList.addAll(ret);
                    }
                }
                else
                {
                    BackupLog.logError(TAG, "unknown error: not file or directory");
                }
            }
        }
        BackupLog.logDebug(TAG, "getBackedDocDetail end, logicName = " + logicName);
        return retList;
    }

    /**
     * Turns each file of the groups into a MediaRecord and writes them all in one call.
     * storageType is handed to MediaDbHelper as given, and getBackedMediaFiles passes the media
     * type there. Nothing is written for a null or empty list, or when no file path contains
     * '/media/'.
     */
    public static void saveToMediaDb(List<ModuleGroup> groups, int storageType) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        List<MediaRecord> mediaRecords = new ArrayList<>();
        for (ModuleGroup group : groups) {
            int typeId = group.getModuleType();
            int docTypeId = -1;
            // 请注意，这里typeId有可能会变化
            if (typeId >= 5061 && typeId <= 5066) {
                docTypeId = typeId;
                // Example: a group of type 5063 gives typeId 506 and docTypeId 5063, and the
                // latter is kept as the record status.
                typeId = typeId / 10;
            }
            for (FileModule module : group.getFiles()) {
                String modulePath = module.getFullPath();
                // buildMediaRecord splits the path after '/media/', so paths without that segment
                // are left out.
                if (!modulePath.contains("/media/")) {
                    continue;
                }
                MediaRecord mediaRecord = buildMediaRecord(typeId, docTypeId, module, modulePath);
                mediaRecords.add(mediaRecord);
            }
        }
        if (mediaRecords.size() > 0) {
            MediaDbHelper.writeStorageDeviceRecords(mediaRecords, storageType);
        }
    }

    /**
     * Only reached from getBackedMedia when a folder lists more than MAX_NUM entries. Splits the
     * listing into MAX_NUM-sized chunks and runs each one as a LoadRestoreChildFilesTask on
     * TaskExecutor. It then blocks on each future in turn and merges the partial maps into one
     * packResult map.
     */
    public static HashMap<String, Object> dealWithThreads(File[] allFiles, String logicName,
                                                          int type, boolean audioVideo, String[] storagePaths)
    {
        BackupLog.logInfo(TAG, "dealWithThreads: start logicName = " + logicName);
        List<File> list = new ArrayList<File>(allFiles.length);
        list.clear();
        // The array is copied into a list so that each task can get a subList view of its slice.
        Collections.addAll(list, allFiles);
        int src_num = list.size();
        // 按MAX_NUM分块，每块交给一个任务处理
        List<FutureTask<HashMap<String, Object>>> taskList = new ArrayList<FutureTask<HashMap<String, Object>>>(10);
        // There are src_num / MAX_NUM + 1 chunks. For example, 7000 entries give 3 chunks covering
        // [0,3000), [3000,6000) and [6000,7000). An exact multiple such as 6000 also gives 3, and
        // the last one is an empty sublist.
        for(int i = 0; i < (src_num / MAX_NUM + 1); i++) {
            BackupLog.logInfo(TAG, "start a LoadRestoreChildFileTask, with startIndex = " + i
                    + ", with srcFileSetSize = " + src_num + ", type = " + type);

            LoadRestoreChildFilesTask task;
            // Each slice is a subList view of list, and list is not modified after this point in
            // this method.
            task = new LoadRestoreChildFilesTask(list.subList(i * MAX_NUM ,
                            src_num > (i + 1) * MAX_NUM? (i + 1) * MAX_NUM : src_num),
                    audioVideo,
                    type,
                    logicName,
                    storagePaths);
            FutureTask<HashMap<String, Object>> futureTask = new FutureTask<HashMap<String, Object>>(task);
            TaskExecutor.execute(futureTask);
            taskList.add(futureTask);
        }

        // do future.get
        long totalSize = 0;
        int count = 0;
        String folderDisplayName = "DefaultName";
        ArrayList<FileModule> leafList = new ArrayList<FileModule>(10);
        List<ModuleGroup> retList = new ArrayList<ModuleGroup>(10);
        try {
            // Results are merged in chunk order, so the last matching chunk's folder name wins. If a get
            // throws, the remaining chunks are not collected and the totals gathered so far are
            // returned.
            for (FutureTask<HashMap<String, Object>> futureTask : taskList) {
                if (null != futureTask) {
                    // get blocks until that chunk finishes. The casts below expect the keys and
                    // boxed types that packResult writes, Integer for count and Long for size; any
                    // other value type would fail with ClassCastException.
                    HashMap<String, Object> tmpResult = futureTask.get();
                    count += (int) tmpResult.get("count");
                    totalSize += (long) tmpResult.get("size");
                    // Only chunks with matches overwrite the name.
                    if ((int) tmpResult.get("count") > 0) {
                        folderDisplayName = (String) tmpResult.get("folderDisplayName");
                    }
                    leafList.addAll((ArrayList<FileModule>) tmpResult.get("leafList"));
                    retList.addAll((List<ModuleGroup>) tmpResult.get("retList"));
                    BackupLog.logInfo(TAG, "do a futureTask.get(), adding to retList.");
                }
            }
        } catch (InterruptedException e) {
            BackupLog.logErrorWithCause(TAG, "InterruptedException", e);
        } catch (ExecutionException e) {
            BackupLog.logErrorWithCause(TAG, "ExecutionException", e);
        }

        HashMap<String, Object> tmp;
        tmp = packResult(count, totalSize, folderDisplayName, leafList, retList);
        BackupLog.logInfo(TAG, "dealWithThreads: end logicName = " + logicName);
        return tmp;
    }

    /**
     * Splits a backed-up file path into the fields of a MediaRecord. Trace for
     * '/r/media/123_45/pictures/a.jpg': fileName is '123_45/pictures/a.jpg', timestampPath is
     * 'pictures/a.jpg', the stored file name is '/a.jpg' with its leading separator, storePrefix
     * is 'pictures' and path is '123_45'.
     */
    public static MediaRecord buildMediaRecord(int typeId, int docTypeId,
                                               FileModule module, String modulePath) {
        long length = module.getFileSize();
        // length of "/media/"
        int mediaIndex = 7;
        String fileName = substringOrEmpty(modulePath, modulePath.indexOf("/media/") + mediaIndex,
                "mediaIndex index out of bounds");

        // Paths with no leading timestamp folder get a '0' folder added, so
        // '/r/media/pictures/a.jpg' is handled as '0/pictures/a.jpg' and goes through the same
        // split steps.
        if (!startsWithDigit(fileName)) {
            fileName = "0" + File.separator + fileName;
        }
        int secSeparatorId = fileName.indexOf(File.separator);
        String timestampPath = substringOrEmpty(fileName, secSeparatorId + 1,
                "timestampIndex index out of bounds");
        String relativePath = substringOrEmpty(timestampPath, timestampPath.indexOf(File.separator),
                "temp index out of bounds");
        MediaRecord media = new MediaRecord();
        media.setFileName(relativePath);
        media.setSize(length);
        media.setMediaType(typeId);
        // The backup timestamp field receives the whole module path, not a part cut from it.
        media.setBackupTimestamp(modulePath);
        if (docTypeId != -1) {
            // Status holds the document subtype only for groups of 5061 to 5066; other records
            // leave it unset.
            media.setStatus(docTypeId);
        }
        String storePrefix = fileName.substring(0, secSeparatorId);
        // A first folder made only of digits, '-' and '_' counts as a timestamp, and then the next
        // folder becomes the store prefix instead.
        boolean storePrefixIsTimestamp = Pattern.matches("[0-9-_]+", storePrefix);
        if (storePrefixIsTimestamp) {
            media.setStorePrefix(timestampPath.substring(0, timestampPath.indexOf(File.separator)));
        } else {
            media.setStorePrefix(storePrefix);
        }
        // The added '0' folder counts as a timestamp when the prefix is chosen, but it is never
        // stored as path.
        if (storePrefixIsTimestamp && !"0".equals(storePrefix)) {
            media.setPath(storePrefix);
        }
        return media;
    }

    /**
     * Returns the substring from beginIndex, or an empty string (and logs errorMessage) if out of bounds.
     */
    public static String substringOrEmpty(String value, int beginIndex, String errorMessage) {
        String result;
        try {
            // Example: beginIndex -1, which callers pass when indexOf finds no separator, gives ''
            // instead of throwing.
            result = value.substring(beginIndex);
        } catch (StringIndexOutOfBoundsException e) {
            BackupLog.logError(TAG, errorMessage);
            result = "";
        }
        return result;
    }

    /**
     * Adds one ModuleGroup per map entry. Group order follows the map's iteration order, which for
     * the HashMap from parseBackupFiles is not defined. Each list must hold at least one file,
     * because the root path is taken from the first one; parseBackupFiles only stores lists that
     * already hold a file.
     */
    public static void appendGroups(List<ModuleGroup> retList, Map<String, ArrayList<FileModule>> tempMap) {
        Iterator<Entry<String, ArrayList<FileModule>>> iterator = tempMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, ArrayList<FileModule>> entry = iterator.next();
            ArrayList<FileModule> docs = entry.getValue();
            String value = entry.getKey();
            ModuleGroup fileModuleGroup = new ModuleGroup();
            int index = -1;
            // Only four-digit keys, which are the document subtypes, set the module type. Folder-path
            // keys fail parseInt, log an error and keep the default type.
            boolean isDigit = Pattern.matches("[0-9]{4}", value);
            try {
                index = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                BackupLog.logError("doc mime type is not number!");
            }
            if (isDigit) {
                fileModuleGroup.setModuleType(index);
            }
            fileModuleGroup.setFiles(docs);
            // Example: key '5062' has no separator and stays '5062', while key
            // '/s/b/media/123_45/photo' becomes 'photo'.
            value = value.substring(value.lastIndexOf(File.separator) + 1);
            fileModuleGroup.setGroupName(value);
            fileModuleGroup.setItemCount(docs.size());
            // Sizes are summed as a long, so a group larger than Integer.MAX_VALUE bytes does not
            // overflow.
            long totalSizes = 0;
            for (FileModule fileModule : docs) {
                totalSizes += fileModule.getFileSize();
            }
            fileModuleGroup.setTotalSize(totalSizes);
            fileModuleGroup.setRootPath(docs.get(0).getFullPath());
            retList.add(fileModuleGroup);
        }
    }

    /**
     * Turns database rows into FileModules grouped by key. Document rows (type 506) are keyed by
     * their doc_mime_type, and other rows by the folder part of their rebuilt path. splitIndex
     * must be the index found in getBackedMediaFilesFromDb, so that sp.substring(0, splitIndex) is
     * the folder that holds media.
     */
    public static Map<String, ArrayList<FileModule>> parseBackupFiles(int type, String logicName, String sp, int splitIndex, ContentValues[] mediaValues) {
        Map<String, ArrayList<FileModule>> tempMap = new HashMap<>();
        for (ContentValues mediaValue : mediaValues) {
            // These column names must match the rows that MediaDbHelper.queryMediaValues returns.
            String displayName = mediaValue.getAsString("media_filename");
            long sizes = mediaValue.getAsLong("media_length");
            String prefix = mediaValue.getAsString("media_store_prefix");
            String timestamp = mediaValue.getAsString("media_backup_timestamp");
            int docType = -1;
            if (type == 506) {
                // For type 506, each row's doc_mime_type becomes both the module type and the
                // group key, so one group forms per subtype.
                docType = mediaValue.getAsInteger("doc_mime_type");
            }
            FileModule secFile = new FileModule(docType == -1 ? type : docType);
            secFile.setLogicName(logicName);
            secFile.setFileSize(sizes);
            // 拼接备份文件在media目录下的完整路径
            if (timestamp != null && !timestamp.equalsIgnoreCase("null")) {
                displayName = sp.substring(0, splitIndex) + "/media/" + timestamp + File.separator + prefix + displayName;
            } else {
                displayName = sp.substring(0, splitIndex) + "/media/" + prefix + displayName;
            }
            secFile.setFullPath(FileNames.normalize(displayName));

            String key;
            if (docType != -1) {
                key = String.valueOf(docType);
            } else {
                // Other files are grouped by parent folder. Key and file name are cut from the raw
                // string, not from the normalised full path.
                key = displayName.substring(0, displayName.lastIndexOf(File.separator));
            }
            secFile.setFileName(displayName.substring(displayName.lastIndexOf(File.separator) + 1));

            // Rows that share a key are appended to one list in row order.
            if (tempMap.containsKey(key)) {
                tempMap.get(key).add(secFile);
            } else {
                ArrayList<FileModule> groupData = new ArrayList<>();
                groupData.add(secFile);
                tempMap.put(key, groupData);
            }
        }
        return tempMap;
    }

    /**
     * used for deleting file.
     *
     * @param type the media type
     * @param backedMediaPath the collection media file path
     * @return the media path list
     */
    public static List<String> deleteBackedPaths(int type, List<String> backedMediaPath)
    {
        // Returns the paths that are gone after the call: files deleted now or already missing.
        // Paths whose delete fails are left out, as are null and empty entries.
        if (backedMediaPath == null || backedMediaPath.isEmpty())
        {
            return new ArrayList<String>(0);
        }
        List<String> retList = new ArrayList<String>(backedMediaPath.size());

        for (String path: backedMediaPath)
        {
            if (TextUtils.isEmpty(path))
            {
                continue;
            }

            // For type 503, a companion file is also removed when a tag id can be read from the
            // media file. Its path keeps everything up to '/media', then adds the hidden data
            // folder and the id. The id is read from the media file itself, so this step must run
            // before that file is deleted below.
            if (type == 503)
            {
                String id = MediaFileUtil.readFyuseTagId(path);
                if (id != null)
                {
                    String fysuonDataPath = path.substring(0,
                            path.indexOf("/media") + 6) + "/.fyusion_backup_data" + File.separator + id;
                    BackupLog.logInfo(TAG, "delete fysion data path = " + fysuonDataPath);
                    File file = SdCardFileUtils.getSdCardFile(fysuonDataPath);
                    deleteFileOrLog(file);
                }
            }

            // A path that is already missing counts as removed.
            File file = SdCardFileUtils.getSdCardFile(path);
            if (file.exists())
            {
                if (file.delete())
                {
                    retList.add(path);
                }
            }
            else
            {
                retList.add(path);
            }
        }
        return retList;
    }

    /**
     * Logs only when the file exists and cannot be deleted; a missing file is accepted without a
     * log line.
     */
    public static void deleteFileOrLog(File file)
    {
        if (file.exists() && !file.delete())
        {
            BackupLog.logInfo(TAG, "delete fysion data path fail");
        }
    }

    // 按照doc文档的不同类型分组
    public static List<ModuleGroup> getBackedDoc(int type, String backedMediaPath, String logicName) {
        // Returns null, not an empty list, when no document is found; getBackedMediaFiles checks
        // for that.
        BackupLog.logInfo(TAG, "getBackedDoc start, logicName = " + logicName);
        List<FileModule> modules = getBackedDocDetails(type, backedMediaPath, logicName);
        List<ModuleGroup> groups = null;
        if (!modules.isEmpty()) {
            // SparseArray maps each subtype to its group, and the first file seen for a subtype
            // supplies that group's root path.
            SparseArray<ModuleGroup> maps = new SparseArray<>();
            for (FileModule module : modules) {
                int newType = module.getType();
                ModuleGroup fileModuleGroup = maps.get(newType);
                if (fileModuleGroup == null) {
                    fileModuleGroup = new ModuleGroup();
                    fileModuleGroup.setRootPath(module.getFullPath());
                    fileModuleGroup.setModuleType(newType);
                    fileModuleGroup.setFiles(new ArrayList<FileModule>(0));
                    maps.put(newType, fileModuleGroup);
                }
                fileModuleGroup.setItemCount(fileModuleGroup.getItemCount() + 1);
                fileModuleGroup.setTotalSize(fileModuleGroup.getTotalSize() + module.getFileSize());
                fileModuleGroup.getFiles().add(module);
            }
            groups = new ArrayList<>(10);
            // Groups are emitted in subtype order from 5061 to 5066, whatever order the files were
            // found in. getBackedDocDetails yields only these subtypes, so no group is lost here.
            for (int i = 5061;
                i <= 5066;
                i ++) {
                ModuleGroup group = maps.get(i);
                if (group != null) {
                    groups.add(group);
                }
            }
        }
        BackupLog.logInfo(TAG, "getBackedDoc end, logicName = " + logicName);
        return groups;
    }

    /**
     * Scans one folder and returns its groups: one group for each subfolder with direct matches,
     * found by the recursion, followed by a group for the files matching directly in this folder.
     */
    public static List<ModuleGroup> getBackedMedia(int type, String backedMediaPath,
                                                   String logicName, String[] storagePaths)
    {
        BackupLog.logDebug(TAG, "getBackedMedia start, logicName = " + logicName);
        File pathFile = SdCardFileUtils.getSdCardFile(backedMediaPath);
        List<ModuleGroup> retList = new ArrayList<ModuleGroup>(64);
        boolean audioVideo = false;
        // Priority is computed for every folder, including subfolders reached by recursion, and is
        // stored on this folder's group.
        int priority = MediaFileUtil.checkMediaPathState(1, type, backedMediaPath, storagePaths);
        // For 504 and 505, files of either type are accepted into one group.
        if (504 == type
                || 505 == type)
        {
            audioVideo = true;
        }
        // A missing folder, an empty listing or a failed listing gives an empty list.
        if (pathFile.exists() && pathFile.isDirectory())
        {
            File[] allFiles = pathFile.listFiles();
            if (allFiles != null && (allFiles.length > 0)) {
                ModuleGroup fileModuleGroup = new ModuleGroup();
                ArrayList<FileModule> leafList = new ArrayList<FileModule>(10);
                fileModuleGroup.setFiles(leafList);
                fileModuleGroup.setPriority(priority);
                int count = 0;
                long totalSize = 0;
                String folderDisplayName = "DefaultName";
                HashMap<String, Object> tmpResult;
                // 文件数超过MAX_NUM时使用FutureTask分块处理
                if (allFiles.length > MAX_NUM) {
                    // deal with threads
                    tmpResult = dealWithThreads(allFiles, logicName, type, audioVideo, storagePaths);
                } else {
                    // deal with only 1 thread
                    tmpResult = dealWithOneThread(allFiles, logicName, type, audioVideo, storagePaths);
                }
                // Both branches return a packResult map, so the same casts apply to either.
                count = (int) tmpResult.get("count");
                totalSize = (long) tmpResult.get("size");
                folderDisplayName = (String) tmpResult.get("folderDisplayName");
                leafList.addAll((ArrayList<FileModule>) tmpResult.get("leafList"));
                retList.addAll((List<ModuleGroup>) tmpResult.get("retList"));

                // A folder whose matches are only in subfolders adds no group of its own; those
                // subfolders' groups are already in retList.
                if (count > 0)
                {
                    fileModuleGroup.setGroupName(folderDisplayName);
                    fileModuleGroup.setItemCount(count);
                    fileModuleGroup.setTotalSize(totalSize);
                    fileModuleGroup.setModuleType(type);
                    if (leafList.size() > 0) {
                        fileModuleGroup.setRootPath(leafList.get(0).getFullPath());
                    } else {
                        BackupLog.logError(TAG, "Care! no leafList. Pls check.");
                    }
                    retList.add(fileModuleGroup);
                }
            }
        }
        BackupLog.logDebug(TAG, "getBackedMedia end, logicName = " + logicName);
        return retList;
    }

    /**
     * Packs results under the five keys that getBackedMedia and dealWithThreads read back. count
     * is boxed as Integer and size as Long, and the readers' casts depend on that.
     */
    public static HashMap<String, Object> packResult(int count,
                                                     long totalSize, String folderDisplayName,
                                                     ArrayList<FileModule> leafList, List<ModuleGroup> retList) {
        HashMap<String, Object> tmpResult  = new HashMap<String, Object>(5);
        tmpResult.put("size", totalSize);
        tmpResult.put("count", count);
        tmpResult.put("retList", retList);
        tmpResult.put("leafList", leafList);
        tmpResult.put("folderDisplayName", folderDisplayName);
        return tmpResult;
    }

    /**
     * Handles a folder listing on the calling thread. Matching files become FileModules of the
     * requested type, not their detected type, so in 504/505 mode a 505 file found while scanning
     * for 504 is labelled 504. Subfolders recurse through getBackedMedia, which may itself switch
     * to dealWithThreads for a large subfolder.
     */
    public static HashMap<String, Object> dealWithOneThread(File[] allFiles, String logicName,
                                                            int type, boolean audioVideo, String[] storagePaths) {
        int count = 0;
        int realType = -1;
        long totalSize = 0;
        BackupLog.logDebug(TAG, "dealWithOneThread start, logicName = ", logicName);
        ArrayList<FileModule> leafList = new ArrayList<FileModule>(allFiles.length);
        List<ModuleGroup> retList = new ArrayList<ModuleGroup>(64);
        String folderDisplayName = "DefaultName";
        for (File file: allFiles)
        {
            // Zero-length files are skipped before type detection.
            if (file.isFile() && file.length() > 0)
            {
                realType = FileTypeDetector.getFileType(file);
                boolean isType = false;
                if (audioVideo) {
                    isType = (504 == realType
                            || 505 == realType);
                } else {
                    isType = (realType == type);
                }
                if (isType) {
                    FileModule secFile = new FileModule(type);
                    secFile.setLogicName(logicName);
                    secFile.setFileSize(file.length());

                    try
                    {
                        secFile.setFullPath(file.getCanonicalPath());
                    }
                    catch (IOException e)
                    {
                        BackupLog.logError(TAG, "get secFile error " + e.getMessage());
                    }
                    secFile.setFileName(file.getName());
                    count++;
                    if (count == 1) {
                        // The display name is the folder of the first match; every entry of
                        // allFiles shares that parent, so the first one is enough.
                        folderDisplayName = file.getParentFile().getName();
                    }

                    leafList.add(secFile);
                    // totalSize counts only matching files directly in this folder; subfolder
                    // sizes stay in their own groups.
                    totalSize += secFile.getFileSize();
                }
            }
            else if (file.isDirectory())
            {
                List<ModuleGroup> ret = null;
                try {
                    ret = getBackedMedia(type, file.getCanonicalPath(), logicName, storagePaths);
                } catch (IOException e) {
                    BackupLog.logError(TAG, "get secFile error " + e.getMessage());
                }
                if (ret != null && !ret.isEmpty()) {
                    retList.addAll(ret);
                }
            }
            else
            {
                BackupLog.logError(TAG, "unknown error: not file or directory");
            }
        }
            HashMap<String, Object> tmpResult;
            tmpResult = packResult(count, totalSize, folderDisplayName, leafList, retList);
            BackupLog.logDebug(TAG, "dealWithOneThread end, logicName = ", logicName);
            return tmpResult;
    }

    /**
     * Get backup media path.
     *
     * @param context the context
     * @param targetStorageType the storage type
     * @return if has path, return path, or else NULL
     */
    public static String getBackedMediaPath(Context context, int targetStorageType)
    {
        BackupLog.logInfo(TAG, "getBackedMediaPath start, storageType = " + targetStorageType);
        // Returns rootPath only when it names an existing directory; an empty root or a path that
        // is not a directory gives null, which callers treat as no backup storage.
        String rootPath = StorageVolumeUtil.getStoragePath(context, targetStorageType);
        if (TextUtils.isEmpty(rootPath))
        {
            if (BackupLog.isErrorEnabled())
            {
                BackupLog.logError(TAG, "the root path is empty storagetype=" + targetStorageType);
            }
            return null;
        }

        File rootPathFile = SdCardFileUtils.getSdCardFile(rootPath);

        BackupLog.logDebug(TAG, "getBackedMediaPath mid, storageType = ", targetStorageType);

        if (rootPathFile.exists() && rootPathFile.isDirectory())
        {
            BackupLog.logInfo(TAG, "getBackedMediaPath end, storageType = " + targetStorageType);
            return rootPath;
        }
        else
        {
            if (BackupLog.isErrorEnabled())
            {
                BackupLog.logError(TAG, "is not Dir" + rootPath);
            }
            return null;
        }
    }

    /**
     * Get the media count and size of the backed media.
     *
     * @param context the app context
     * @param type  the type media type
     * @param targetStorageType the storage type
     * @param altBackupPath whether to use the alternate backup paths
     * @param sp the collection media file path
     * @return the base module
     */
    public static BaseModule getBackedMediaInfo(Context context, int type,
                                                int targetStorageType, boolean altBackupPath, String sp)
    {
        // Returns null when the storage root is missing; otherwise it returns a BaseModule whose
        // count and size sum every rule folder of this type.
        String rootPath = getBackedMediaPath(context, targetStorageType);
        if (null == rootPath)
        {
            return null;
        }

        BaseModule baseModule = new BaseModule(type);

        List<MediaPathRule> backupRules;
        // Android 7.0以上且sp不为空时使用sp路径下的备份目录
        // The sp-derived folders are used only above API level N, and the fixed rule sets
        // otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !TextUtils.isEmpty(sp)) {
            backupRules = getBackupRoots(sp);
        } else {
            backupRules = altBackupPath? MediaBackupPaths.alternateBackupRules
                    : MediaBackupPaths.defaultBackupRules;
        }

        for (MediaPathRule rule : backupRules)
        {
            // An abort is checked before each rule folder, so the totals returned cover only the
            // folders finished so far.
            if (BackupCommandHandler.isAborted()) {
                return baseModule;
            }
            int ruleType = rule.getCode();
            if (ruleType != type) {
                continue;
            }
            String backupInfoText = rule.getText();
            // Here the rule text is appended to the storage root to form the folder path.
            String backedMediaPath = (new StringBuilder(rootPath)).append(backupInfoText).toString();
            BaseModule tempModule = getFolderMediaInfo(type, backedMediaPath);

            baseModule.setTotalNum(baseModule.getTotalNum() + tempModule.getTotalNum());
            baseModule.setRealSize(baseModule.getRealSize() + tempModule.getRealSize());
        }
        return baseModule;
    }

    /**
     * Builds MediaPathRules from the backup folder named in infoXmlPath: seven rules for its media
     * folder, then seven more for each direct subfolder of media that holds an info.xml. Returns
     * an empty list when the path lacks either backup-root marker or a backupFiles segment, or
     * when the marker comes after that segment.
     */
    public static ArrayList<MediaPathRule> getBackupRoots(String infoXmlPath) {
        BackupLog.logDebug(TAG, "After NetStory, BackedPath changed on Version_P.");
        BackupLog.logDebug(TAG, "infoXmlPath:", infoXmlPath);
        ArrayList<MediaPathRule> backupRoots = new ArrayList<>(10);

        // 备份根目录
        int backupRootIndex = infoXmlPath.indexOf("/Huawei/Backup");
        if (backupRootIndex < 0) {
            backupRootIndex = infoXmlPath.indexOf("/HuaweiBackup");
        }

        // backupFiles目录
        int backupFilesIndex;
        // When the path contains '/AutoBackup/backupFiles', the cut is made before '/AutoBackup',
        // so media sits beside the AutoBackup folder rather than inside it.
        if (infoXmlPath.contains("/AutoBackup/backupFiles")) {
            backupFilesIndex = infoXmlPath.indexOf("/AutoBackup/backupFiles");
        } else {
            backupFilesIndex = infoXmlPath.indexOf("/backupFiles");
        }

        if (backupRootIndex >= 0 && backupFilesIndex >= 0 && backupRootIndex <= backupFilesIndex) {
            String bkDirs = infoXmlPath.substring(0, backupFilesIndex);
            String bkItem;
            bkItem = bkDirs + "/media";
            addBackupPaths(backupRoots, bkItem);

            // This is the same string as bkItem, rebuilt for the folder listing.
            String backupParentPathn = infoXmlPath.substring(0, backupFilesIndex) + "/media";
            File backupParentFile = SdCardFileUtils.getSdCardFile(backupParentPathn);
            if (backupParentFile.exists() && backupParentFile.isDirectory()) {
                File[] bkItems = backupParentFile.listFiles(BackupFileHelper.FILE_FILTER);
                // If the listing fails, the seven rules for the top media folder are still
                // returned.
                if (bkItems == null) {
                    return backupRoots;
                }
                for (File bkItemi: bkItems) {
                    File infoXmlFilei = SdCardFileUtils.getSdCardFile(bkItemi.getPath(), "info.xml");
                    // Only subfolders with an info.xml count as backups; other entries that pass
                    // FILE_FILTER are skipped.
                    if (bkItemi.isDirectory() && infoXmlFilei.exists()) {
                        String bkItemName = bkItemi.getName();
                        String bkItemRoot = backupParentPathn + File.separator + bkItemName;
                        addBackupPaths(backupRoots, bkItemRoot);
                    }
                }
            }
        }
        return backupRoots;
    }

    public static void addBackupPaths(ArrayList<MediaPathRule> backupRoots, String bkRoots) {
        // Adds seven rules under bkRoots in a fixed order: two folders each for 503, 505 and 504,
        // then one for 506. The third argument is true only on the first folder of each type.
        backupRoots.add(new MediaPathRule(503, bkRoots
                + "/pictures", true));
        backupRoots.add(new MediaPathRule(503, bkRoots
                + "/photo", false));
        backupRoots.add(new MediaPathRule(505, bkRoots
                + "/movies", true));
        backupRoots.add(new MediaPathRule(505, bkRoots
                + "/video", false));
        backupRoots.add(new MediaPathRule(504, bkRoots
                + "/audios", true));
        backupRoots.add(new MediaPathRule(504, bkRoots
                + "/recording", false));
        backupRoots.add(new MediaPathRule(506, bkRoots
                + "/doc", true));
    }

    /**
     * get folder media info.
     *
     * @param type the type media type
     * @param folderPath  the collection media file path
     * @return the base module
     */
    public static BaseModule getFolderMediaInfo(int type, String folderPath)
    {
        // Counts and sizes, recursively, the non-empty files under folderPath whose detected type,
        // after MediaFileUtil.getMediaTypeFromModule, matches type; 504 and 505 accept each other.
        // A missing or empty folder gives a module with zero totals.
        BaseModule baseModule = new BaseModule(type);
        File pathFile = SdCardFileUtils.getSdCardFile(folderPath);
        if (pathFile.exists() && pathFile.isDirectory())
        {
            File[] allFiles = pathFile.listFiles();
            if (allFiles != null && (allFiles.length > 0))
            {
                int count = 0;
                long size = 0;
                for (File file: allFiles)
                {
                    // On abort the module is returned before its totals are set, so this folder
                    // reports zero even if some files were already counted.
                    if (BackupCommandHandler.isAborted()) {
                        BackupLog.logInfo(TAG, "getFolderMediaInfo check is abort, will return.");
                        return baseModule;
                    }
                    if (file.isFile() && file.length() > 0)
                    {
                        int realType = FileTypeDetector.getFileType(file);
                        realType = MediaFileUtil.getMediaTypeFromModule(realType);
                        if (504 == type
                                || 505 == type)
                        {
                            if (504 != realType
                                    && 505 != realType)
                            {
                                continue;
                            }
                            count++;
                            size += file.length();
                        }
                        else
                        {
                            if (realType != type)
                            {
                                // Every non-matching file is logged as an error, which can mean
                                // one line per file in a mixed folder.
                                BackupLog.logError(TAG, "realType is not equal to type.");
                                continue;
                            }
                            count++;
                            size += file.length();
                        }
                    }
                    else if (file.isDirectory())
                    {
                        try
                        {
                            // A subfolder whose canonical path cannot be read is logged and left
                            // out of the totals.
                            BaseModule temp = getFolderMediaInfo(type, file.getCanonicalPath());
                            count += temp.getTotalNum();
                            size += temp.getRealSize();
                        }
                        catch (IOException e)
                        {
                            BackupLog.logError(TAG, "get secFile error " + e.getMessage());
                        }
                    }
                    else
                    {
                        BackupLog.logError(TAG, "unknown error: not file or directory");
                    }
                }
                baseModule.setRealSize(size);
                baseModule.setTotalNum(count);
            }
        }
        return baseModule;
    }
}
