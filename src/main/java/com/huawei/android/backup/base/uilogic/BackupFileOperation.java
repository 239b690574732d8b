/*
 * Keeps the client-side lists of backup files and the path lists sent to a remote backup service,
 * and turns the service's replies back into those lists. refreshPaths gathers directories per
 * storage type into either the selected list or the temp list, and queryAllBackupFiles and
 * checkTempBackupFiles send those lists to the service. The directory list arrives through
 * parseBackupFileDirList, loadBackupFileSummary sends it back, and parseBackupFileSummary builds
 * two sorted BackupFilesInfo lists from the reply. Deletion goes either through the service, with
 * deleteBackupFileInfo dropping each deleted entry locally, or through a background thread that
 * removes temporary files from disk.
 */
package com.huawei.android.backup.base.uilogic;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.backup.base.info.BackupFilesInfo;
import com.huawei.android.backup.common.config.StorageVolumeUtil;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.backup.service.utils.FileHelper;
import com.huawei.android.common.backup.RemoteOperation;
import com.huawei.archive.tar.LogUtil;
import com.huawei.archive.tar.SdCardFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * BackupFileOperation.
 *
 */
public abstract class BackupFileOperation extends RemoteOperation {
    private static final String TAG = "FileOperation";

    /**
     * files list.
     */
    List<String> tempPathList;
    /**
     * Scratch list that refreshPaths rebuilds from collectExistingPaths and then copies into the
     * temp or selected list; collection only appends to it, so it must be cleared before each
     * collection.
     */
    List<String> existingPaths;
    /**
     * Stays null when the constructor gets null; it is passed to StorageVolumeUtil whenever paths
     * are collected.
     */
    protected Context context;

    /**
     * Directory paths from the last parseBackupFileDirList. That method replaces the list rather
     * than appending to it, and the field becomes null if the message has no such list, which
     * loadBackupFileSummary and parseBackupFileSummary check for.
     */
    private List<String> allBackupFilePaths = new ArrayList<String>(10);
    /**
     * Filled by refreshPaths(false) and sent to the service by queryAllBackupFiles.
     */
    private List<String> selectedFilePaths = new ArrayList<String>(10);

    /**
     * The lists are created before anything else runs; a null context is ignored, which leaves the
     * field null.
     */
    public BackupFileOperation(Context cont) {
        initLists();
        if (cont != null) {
            context = cont;
        }
    }

    /**
     * Replaces the two info lists and the temp and scratch path lists with new empty ones;
     * selectedFilePaths and allBackupFilePaths keep their contents.
     */
    public void initLists() {
        backupFileInfos = new ArrayList<BackupFilesInfo>(10);
        otherBackupFileInfos = new ArrayList<BackupFilesInfo>(10);
        existingPaths = new ArrayList<String>(10);
        tempPathList = new ArrayList<String>(10);
    }

    /**
     * Removes from disk the temporary backup files listed in a bundle; deleteTempBackupFiles runs
     * each instance on a new thread, so the caller does not wait on file deletion.
     */
    private class TempFileDeleteTask implements Runnable {
        private Bundle bundle;

        TempFileDeleteTask(Bundle data) {
            bundle = data;
        }

        @Override
        public void run() {
            String[] deleteFilePaths = getDeleteFilePaths(bundle);
            if (deleteFilePaths == null || deleteFilePaths.length < 1) {
                LogUtil.logInfo(TAG, "TempBackupFilesDeleteTask: deleteFilePaths is empty.");
            } else {
                deleteFiles(deleteFilePaths);
            }
        }
    }

    public List<String> getSelectedFilePaths() {
        return selectedFilePaths;
    }

    public abstract void refreshPaths(boolean isTempPath);

    /**
     * The temp list is emptied first because refreshPaths only appends, so afterwards it holds
     * just the paths found now.
     */
    public void clearTempPaths() {
        tempPathList.clear();
        refreshPaths(true);
    }

    /**
     * File list of backup files.
     */
    private List<BackupFilesInfo> backupFileInfos;
    /**
     * Bean list of other backup files.
     */
    private List<BackupFilesInfo> otherBackupFileInfos;

    public List<BackupFilesInfo> getBackupFileInfos() {
        return backupFileInfos;
    }

    public List<BackupFilesInfo> getOtherBackupFileInfos() {
        return otherBackupFileInfos;
    }

    /**
     * call the API GetAllBackupFileList.
     *
     * @return the operation result
     */
    public boolean queryAllBackupFiles() {
        LogUtil.logInfo(TAG, "getAllBackupFileList");
        boolean flag = false;
        // Both info lists are emptied here; they are refilled only when parseBackupFileSummary
        // later handles a summary reply.
        backupFileInfos.clear();
        otherBackupFileInfos.clear();
        String[] backupPath = getSelectedFilePaths().toArray(new String[0]);
        Bundle data = new Bundle();
        try {
            // The bundle is not read afterwards; only result code 0 gives true, and any exception
            // gives false.
            int result = remoteService.getAllBackupFileList(taskId, backupPath, data);
            if (result == 0) {
                flag = true;
            }
        } catch (RemoteException e) {
            LogUtil.logError(TAG, "getAllBackupFileList fail, RemoteException ");
        } catch (Exception e) {
            LogUtil.logError(TAG, "getAllBackupFileList fail.");
        }
        return flag;
    }

    public boolean checkTempBackupFiles() {
        boolean result = true;
        LogUtil.logInfo(TAG, "getTempBackupFiles");
        try {
            String[] backupPath = tempPathList.toArray(new String[0]);
            // An empty temp list fails before any remote call, so clearTempPaths or
            // refreshPaths(true) must have filled it first.
            if (backupPath.length < 1) {
                LogUtil.logError(TAG, "getTempBackupFiles FAIL, backupPath.length = 0");
                return false;
            }
            Bundle bundle = new Bundle();
            int ret = remoteService.getTempBackupFiles(taskId, backupPath, bundle);
            if (ret != 0) {
                LogUtil.logError(TAG, "getTempBackupFiles FAIL.");
                result = false;
            }
        } catch (RemoteException e) {
            result = false;
            LogUtil.logError(TAG, "RemoteException: getTempBackupFiles fail.");
        } catch (Exception e) {
            result = false;
            LogUtil.logError(TAG, "Exception: getTempBackupFiles fail.");
        }
        return result;
    }

    /**
     * call the API getBackupFileSummary.
     *
     * @return the operation result
     */
    public boolean loadBackupFileSummary() {
        boolean flag = false;
        // A null directory list is sent as an empty array rather than skipping the call.
        String[] backupPath = allBackupFilePaths == null ? new String[0]
                : allBackupFilePaths.toArray(new String[0]);
        Bundle data = new Bundle();
        flag = getBackupFileSummary(backupPath, data);
        return flag;
    }

    private boolean getBackupFileSummary(String[] backupPath, Bundle data) {
        boolean flag = false;
        try {
            int result = remoteService.getBackupFileSummary(taskId, backupPath, data);
            if (result == 0) {
                flag = true;
            }
        } catch (RemoteException e) {
            LogUtil.logError(TAG, "RemoteException: getBackupFileSummary fail.");
        } catch (Exception e) {
            LogUtil.logError(TAG, "getBackupFileSummary fail.");
        }
        return flag;
    }

    /**
     * call the API deleteBackupFiles.
     *
     * @param deleteBackupFileInfos the backup file collection to delete
     * @return the operation result
     */
    public boolean deleteBackupFiles(List<BackupFilesInfo> deleteBackupFileInfos) throws RemoteException {
        boolean result = false;
        // Null or empty input, or no bound service, returns false without a call; a
        // RemoteException thrown by the call itself reaches the caller.
        if (deleteBackupFileInfos == null || deleteBackupFileInfos.isEmpty() || remoteService == null) {
            return result;
        }

        // The three arrays are parallel by index, holding the tag, name and encryption flag of the
        // same item; a null item leaves a null or false slot at its index.
        int resultCode = remoteService.deleteBackupFiles(taskId, toPathArray(deleteBackupFileInfos),
            getFileNames(deleteBackupFileInfos), getSecureFlags(deleteBackupFileInfos));
        if (resultCode == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Each call starts its own thread and returns at once, without waiting for the files to be
     * removed.
     */
    public void deleteTempBackupFiles(Bundle data) {
        Thread thread = new Thread(new TempFileDeleteTask(data), "TempBackupFilesDeleteThread");
        thread.start();
    }

    private void deleteFiles(String[] filePaths) {
        if (filePaths == null || filePaths.length == 0) {
            return;
        }
        for (String path : filePaths) {
            // Null or empty entries, including the unfilled slots from getDeleteFilePaths, are
            // skipped; a failed delete is logged and the loop goes on.
            if (TextUtils.isEmpty(path)) {
                LogUtil.logWarn(TAG, "path is empty.");
                continue;
            }
            LogUtil.logInfo(TAG, "doDeleteBackupFiles: path = ", path);
            if (!FileHelper.deleteFileRecursive(SdCardFileUtils.getFile(path))) {
                LogUtil.logError(TAG, "doDeleteBackupFiles: delete fail, path = ", path);
            }
        }
    }

    private String[] getDeleteFilePaths(Bundle data) {
        if (data == null) {
            LogUtil.logWarn(TAG, "getDeleteFilePaths: data == null.");
            return new String[0];
        }
        List<String> tempBackupFilesPaths = null;
        try {
            tempBackupFilesPaths = data.getStringArrayList("TempBackupFileList");
        } catch (IndexOutOfBoundsException ex) {
            LogUtil.logError(TAG, "index illegal");
        }

        if (tempBackupFilesPaths == null || tempBackupFilesPaths.isEmpty()) {
            LogUtil.logWarn(TAG, "getDeleteFilePaths: tempBackupFilesPaths is empty.");
            return new String[0];
        }

        // There is room for two entries per listed path: the listed path at index i, and at size+i
        // the same path with .tempFiles removed from its last segment; that second slot stays null
        // when the segment lacks the suffix. With two entries where the first is /x/y/a.tempFiles,
        // slot 0 holds that path and slot 2 holds /x/y/a.
        String[] deletePaths = new String[tempBackupFilesPaths.size() * 2];
        int index = 0;
        for (String tempFilePath : tempBackupFilesPaths) {
            // index follows the loop position, so get(index) is the same string as tempFilePath.
            deletePaths[index] = tempBackupFilesPaths.get(index);
            String[] tempFileInfos = tempFilePath.split(File.separator);
            String fileName = null;
            if (tempFileInfos.length > 0) {
                fileName = tempFileInfos[tempFileInfos.length - 1];
            }
            if (fileName != null && fileName.contains(".tempFiles")) {
                String replace = fileName.replace(".tempFiles", "");
                String filePath = tempFilePath.replace(fileName, replace);
                deletePaths[tempBackupFilesPaths.size() + index] = filePath;
            }
            index++;
        }
        return deletePaths;
    }

    /**
     * List of backup file directories.
     */
    public void parseBackupFileDirList(Message msg) {
        if (msg != null) {
            LogUtil.logInfo(TAG, "parseBackupFileDirList");
            Bundle data = msg.getData();
            try {
                // Replaces the whole list; if the bundle lacks the key, the field becomes null.
                allBackupFilePaths = data.getStringArrayList("AllBackupFileList");
            } catch (ArrayIndexOutOfBoundsException ex) {
                LogUtil.logError(TAG, "getStringArrayList error");
            }
        }
    }

    /**
     * List of backup files.
     *
     * @param msg The message data structure
     */
    public void parseBackupFileSummary(Message msg) {
        LogUtil.logInfo(TAG, "parseBackupFileSummary");
        if (msg == null) {
            return;
        } else if (allBackupFilePaths == null || allBackupFilePaths.isEmpty()) {
            LogUtil.logError(TAG, "parseBackupFileSummary： mBackupFileDirPathList is empty.");
            return;
        }

        Bundle bundle = msg.getData();
        if (bundle == null) {
            return;
        }

        // The reply's keys are directory paths, each mapped to a nested bundle with that backup's
        // details.
        Set<String> paths = bundle.keySet();
        if (paths == null || paths.isEmpty()) {
            return;
        }

        // Iteration follows allBackupFilePaths, so listed paths missing from the reply are skipped
        // and reply keys not in the list are ignored.
        for (String path : allBackupFilePaths) {
            if (!paths.contains(path)) {
                continue;
            }
            File file = SdCardFileUtils.getFile(path);
            Bundle extraData = null;
            if (!TextUtils.isEmpty(path) && bundle.containsKey(path)) {
                extraData = bundle.getBundle(path);
            }
            // Name and parent come from the path and both sizes start at 0; the canonical path is
            // stored as the file path, or an empty string if it cannot be resolved.
            BackupFilesInfo backupFiles =
                new BackupFilesInfo(file.getName(), 0L, 0L, file.getParent());
            try {
                backupFiles.setFilePath(file.getCanonicalPath());
            } catch (IOException e) {
                LogUtil.logError(TAG, "get secFile error.");
                backupFiles.setFilePath("");
            }

            // Entries whose details fail to parse are dropped.
            if (!backupFiles.parseBackupInfo(extraData, null)) {
                continue;
            }
            // Paths under /Huawei/Backup go to the main list and all others to the second list.
            if (backupFiles.getFilePath().contains("/Huawei/Backup")) {
                backupFileInfos.add(backupFiles);
            } else {
                otherBackupFileInfos.add(backupFiles);
            }
        }
        // Both lists are sorted newest first by creation time.
        if (backupFileInfos.size() > 1) {
            Collections.sort(backupFileInfos, new BackupFileComparator());
        }
        if (otherBackupFileInfos.size() > 1) {
            Collections.sort(otherBackupFileInfos, new BackupFileComparator());
        }
    }

    /**
     * To get the path collection of backup file.
     *
     * @param deleteBackupFileInfos deleted backup file collection
     * @return path collection of backup file
     */
    private String[] toPathArray(List<BackupFilesInfo> deleteBackupFileInfos) {
        // Each item's file tag serves as its path, the same value findBackupFileInfo compares
        // against.
        String[] strPathArray;
        if (deleteBackupFileInfos == null || deleteBackupFileInfos.isEmpty()) {
            strPathArray = new String[0];
        } else {
            int lenth = deleteBackupFileInfos.size();
            strPathArray = new String[lenth];
            int index = 0;
            for (BackupFilesInfo Info : deleteBackupFileInfos) {
                if (Info != null) {
                    strPathArray[index] = Info.getFileTag();
                }
                index++;
            }
        }
        return strPathArray;
    }

    public BackupFilesInfo getBackupFileInfo(Message msg) {
        BackupFilesInfo findBackupFile = null;
        // Only a MsgData object in msg.obj carries the key; anything else yields null.
        if (msg == null || !(msg.obj instanceof BackupConstant.MsgData)) {
            return findBackupFile;
        }
        BackupConstant.MsgData mDate = (BackupConstant.MsgData) msg.obj;
        String key = String.valueOf(mDate.getMessage());
        findBackupFile = findBackupFileInfo(key);
        return findBackupFile;
    }

    private BackupFilesInfo findBackupFileInfo(String key) {
        BackupFilesInfo returnFile = null;
        if (!TextUtils.isEmpty(key)) {
            String fileName = key;
            String filePath = null;
            // A key is either a bare file name or path%name. For /s/HuaweiBackup%b1 the path
            // becomes /s/HuaweiBackup/b1 and the name b1. A key such as x% splits into one part,
            // so the name becomes null and nothing can match.
            if (key.contains("%")) {
                String[] temp = key.split("%");
                if (temp.length >= 2) {
                    filePath = temp[0];
                    fileName = temp[1];
                    if (filePath.endsWith("/HuaweiBackup")) {
                        filePath = filePath + File.separator + fileName;
                    }
                } else {
                    fileName = null;
                }
            }

            // The search stops at the first entry whose name and path match.
            for (BackupFilesInfo info : backupFileInfos) {
                if ((fileName != null && fileName.equals(info.getFileName())) && fileName.equals(info.getFileName())) {
                    if (filePath == null || filePath.equals(info.getFileTag())) {
                        returnFile = info;
                        break;
                    }
                }
            }
            // The second list is searched only when the main list has no match; when the key has
            // no path, any entry with the same name matches.
            if (returnFile == null) {
                for (BackupFilesInfo info : otherBackupFileInfos) {
                    if (fileName != null && fileName.equals(info.getFileName())) {
                        if (filePath == null || filePath.equals(info.getFileTag())) {
                            returnFile = info;
                            break;
                        }
                    }
                }
            }
        }
        return returnFile;
    }

    public void deleteBackupFileInfo(BackupFilesInfo item) {
        try {
            if (item == null) {
                return;
            }
            // Removal is tried on both info lists; remove does nothing on a list that lacks the
            // item.
            backupFileInfos.remove(item);
            otherBackupFileInfos.remove(item);
            // The tag plus name string must equal the stored directory path exactly to be removed;
            // the catches only log any failure here.
            String temp = item.getFileTag() + File.separator + item.getFileName();
            allBackupFilePaths.remove(temp);
        } catch (IllegalArgumentException e) {
            LogUtil.logError(TAG, "IllegalArgumentException: deleteBackupFileInfo fail");
        } catch (Exception e) {
            LogUtil.logError(TAG, "deleteBackupFileInfo fail");
        }
    }

    /**
     * Simple comparator.
     */
    public static class BackupFileComparator implements Serializable, Comparator {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(Object object1, Object object2) {
            return compareByTime((BackupFilesInfo) object1, (BackupFilesInfo) object2);
        }

        /**
         * comparator by TIME_DESCENDING.
         *
         * @param backupItemOne item one
         * @param backupItemTow item item two
         * @return 0 or 1 or -1
         */
        public int compareByTime(BackupFilesInfo backupItemOne, BackupFilesInfo backupItemTow) {
            if (backupItemOne == null || backupItemTow == null) {
                return 0;
            }
            long dateOne = backupItemOne.getCreateTime();
            long dateTow = backupItemTow.getCreateTime();
            int result = 0;
            // Later creation times sort first: times 200 and 100 give -1, which puts 200 ahead;
            // equal times or a null item give 0.
            if (dateOne != dateTow) {
                result = ((dateOne - dateTow) >= 0) ? -1 : 1;
            }
            return result;
        }
    }

    private String[] getFileNames(List<BackupFilesInfo> deleteBackupFileInfos) {
        String[] strPathArray;
        if (deleteBackupFileInfos == null || deleteBackupFileInfos.isEmpty()) {
            strPathArray = new String[0];
        } else {
            int lenth = deleteBackupFileInfos.size();
            strPathArray = new String[lenth];
            int index = 0;
            for (BackupFilesInfo Info : deleteBackupFileInfos) {
                if (Info != null) {
                    strPathArray[index] = Info.getFileName();
                }
                index++;
            }
        }
        return strPathArray;
    }

    private boolean[] getSecureFlags(List<BackupFilesInfo> deleteBackupFileInfos) {
        boolean[] secureArray;
        if (deleteBackupFileInfos == null || deleteBackupFileInfos.isEmpty()) {
            secureArray = new boolean[0];
        } else {
            int length = deleteBackupFileInfos.size();
            secureArray = new boolean[length];
            int index = 0;
            for (BackupFilesInfo info : deleteBackupFileInfos) {
                if (info != null) {
                    secureArray[index] = info.isEncrypted();
                }
                index++;
            }
        }
        return secureArray;
    }

    /**
     * Appends rather than replaces, so callers clear existingPaths first; the two directory lists
     * are filtered to paths that exist on disk.
     */
    void collectExistingPaths(int storageType) {
        for (String path : StorageVolumeUtil.getBackupDirList(this.context, storageType)) {
            File file = SdCardFileUtils.getFile(path);
            if (file.exists()) {
                existingPaths.add(path);
            }
        }
        for (String path : StorageVolumeUtil.getBackupFiles1DirList(this.context, storageType)) {
            File file = SdCardFileUtils.getFile(path);
            if (file.exists()) {
                existingPaths.add(path);
            }
        }
        // Also add the temporary backup directory when it is supported
        if (BackupUtils.isTempDirSupported()) {
            // The temp directory is added without an existence check.
            existingPaths.add(StorageVolumeUtil.getBackupTempDir(this.context, storageType));
        }
    }

    /**
     * Storage type 2 is always scanned; types 3 and 4 are scanned only when StorageVolumeUtil
     * reports a path for them, in that order.
     */
    void collectBackupPaths() {
        collectExistingPaths(2);
        if (StorageVolumeUtil.hasStoragePath(this.context, 3)) {
            collectExistingPaths(3);
        }
        if (StorageVolumeUtil.hasStoragePath(this.context, 4)) {
            collectExistingPaths(4);
        }
    }
}
