/*
 * Scans one level of a restore folder as a Callable task. Each non-empty regular file whose
 * detected type matches becomes a FileModule leaf. Each subdirectory is passed to
 * BackedMediaFileManager.getBackedMedia, and the groups it returns are collected. call() returns
 * one map holding the leaves, their count and total size, a display name taken from the first
 * accepted file's parent folder, and the gathered groups. All state is kept in public fields that
 * the constructor resets and call() only adds to.
 */
package app.backup.media;

import app.backup.storage.FileTypeDetector;
import app.cache.model.FileModule;
import app.cache.model.ModuleGroup;
import app.log.BackupLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * load rstore child files
 */
public class LoadRestoreChildFilesTask implements Callable<HashMap<String, Object>> {
    public int moduleType;

    public boolean includeAll;

    /**
     * The constructor fills this with a copy of the caller's list, so later changes to the
     * caller's list do not change what call() visits.
     */
    public List<File> files = new ArrayList<File>(10);

    public int fileCount = 0;

    public long totalSize = 0;

    public List<ModuleGroup> retList = null;

    public String basePath;

    public String[] excludes;

    public String folderName;

    public ArrayList<FileModule> leafList;

    public FileModule currentFileInfo;

    /**
     * Constructor
     *
     * @param files files
     * @param includeAll includeAll
     * @param moduleType moduleType
     * @param basePath basePath
     * @param excludes excludes
     */
    public LoadRestoreChildFilesTask(List<File> files, boolean includeAll,
        int moduleType, String basePath, String[] excludes) {
        // Counters and lists are reset only here, so a second call() on the same task adds to the
        // totals of the first.
        this.files.clear();
        this.files.addAll(files);
        this.includeAll = includeAll;
        this.moduleType = moduleType;
        this.basePath = basePath;
        this.excludes = excludes;
        fileCount = 0;
        totalSize = 0;
        // This name is kept as the display name when no file is accepted.
        folderName = "DefaultName";
        leafList = new ArrayList<FileModule>(10);
        retList = new ArrayList<ModuleGroup>(10);
    }

    /**
     * load child data info
     *
     * @return return group info
     * @throws Exception exception
     */
    @Override
    public HashMap<String, Object> call() throws Exception {
        for (File eachFile : files) {
            // A regular file of length zero fails this test. Since it is not a directory either,
            // it falls to the last branch and is logged as an unsupported type.
            if (eachFile.isFile() && eachFile.length() > 0) {
                int fileType = FileTypeDetector.getFileType(eachFile);
                // includeAll 时接受 504、505 两种类型
                boolean addParam = includeAll
                    ? (504 == fileType || 505 == fileType)
                    : (fileType == moduleType);
                if (addParam) {
                    // The leaf records the task's moduleType, not the detected type. With
                    // includeAll, a 504 file and a 505 file therefore carry the same module type.
                    currentFileInfo = new FileModule(moduleType);
                    currentFileInfo.setFilePath(basePath);
                    currentFileInfo.setRealSize(eachFile.length());
                    try {
                        // If the canonical path fails, the full path stays unset but the file
                        // is still counted.
                        currentFileInfo.setFullPath(eachFile.getCanonicalPath());
                    } catch (IOException e) {
                        BackupLog.logError("LoadRestoreChildFileTask", "get secFile error " + e.getMessage());
                    }
                    currentFileInfo.setFileName(eachFile.getName());
                    // only get file display name when this info is the first one
                    if (fileCount == 0) {
                        // Example: if /x/Camera/a.mp4 is accepted first, folderName becomes
                        // Camera, and files accepted later from other folders leave it unchanged.
                        folderName = eachFile.getParentFile().getName();
                    }
                    leafList.add(currentFileInfo);
                    fileCount++;
                    totalSize += currentFileInfo.getRealSize();
                }
            } else if (eachFile.isDirectory()) {
                List<ModuleGroup> tmpList = null;
                try {
                    // Subdirectories add no leaves and change neither count nor size. Their groups
                    // come from the manager using the same module type, base path and excludes. If
                    // the canonical path fails, the directory is skipped after logging.
                    tmpList = BackedMediaFileManager.getBackedMedia(
                            moduleType,
                            eachFile.getCanonicalPath(),
                            basePath,
                            excludes
                    );
                } catch (IOException e) {
                    BackupLog.logError("LoadRestoreChildFileTask", "get secFile error " + e.getMessage());
                }
                if (tmpList != null && !tmpList.isEmpty()) {
                    retList.addAll(tmpList);
                }
            } else {
                BackupLog.logError("LoadRestoreChildFileTask", "error:unsupported file type.");
            }
        }
        // count is stored as an Integer and size as a Long through autoboxing, so readers must
        // cast to those types.
        HashMap<String, Object> map = new HashMap<String, Object>(5);
        map.put("folderDisplayName", folderName);
        map.put("count", fileCount);
        map.put("size", totalSize);
        map.put("leafList", leafList);
        map.put("retList", retList);
        return map;
    }

}
