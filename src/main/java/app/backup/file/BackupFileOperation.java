/*
 * Keeps the client-side view of backup files held by a remote backup service. It gathers candidate
 * directories, asks the remote service for the backup list, summaries and temp files, parses the
 * replies that arrive in messages, and deletes entries. The calls run in order: a subclass's
 * refillPendingPaths fills backupFilePaths or tempBackupPaths from preparedPaths;
 * requestAllBackupFiles sends backupFilePaths; parseBackupFileDirList stores the returned
 * directory list; requestBackupFileSummary sends that list; and parseBackupFileSummary splits the
 * summaries into backupFileInfos and otherBackupFileInfos, newest first. Every remote call uses
 * the inherited remoteService and taskId and counts as a success only when it returns 0. Listed
 * entries are deleted through the remote service, while temp paths are deleted directly on the
 * file system on a new thread.
 */
package app.backup.file;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.media.load.OperationHolder;
import app.backup.storage.StorageVolumeUtil;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import backup.model.BackupFileInfo;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * 功能：备份服务备份的文件--操作；比如：文件删除、备份文件排序等
 * <p>
 * 操作：consult 备份服务；收集已经存在的文件路径；远程调用
 */
public abstract class BackupFileOperation extends OperationHolder {
    /**
     * Stays null when the constructor receives null; the path-collection methods pass it on to
     * StorageVolumeUtil unchanged.
     */
    public Context context;

    public List<BackupFileInfo> otherBackupFileInfos; // 保存其他路径下的备份文件信息数据

    public List<BackupFileInfo> backupFileInfos; // 保存备份文件信息数据

    /**
     * parseBackupFileDirList replaces this list as a whole, and it becomes null when the reply
     * lacks the list, which is why readers check for null; removeBackupFileInfo removes single
     * entries from it.
     */
    public List<String> backupFileDirPaths = new ArrayList<>(10); // 备份服务返回的所有备份文件路径

    /**
     * Filled by refillPendingPaths(false) and sent as it stands by requestAllBackupFiles, so it
     * must be filled before that call.
     */
    public List<String> backupFilePaths = new ArrayList<>(10); // 所有备份数据的路径【包含目录，为备份服务提供查询备份路径】

    public List<String> tempBackupPaths; // 用于查询临时备份文件的路径

    /**
     * Scratch list: refillPendingPaths clears it, collectBackupPaths appends to it, and its
     * contents are then copied into one of the two pending path lists.
     */
    public List<String> preparedPaths; // 保存已收集的、存在的路径

    /**
     * initLists runs before the null check, so the four lists exist even for a null context.
     */
    public BackupFileOperation(Context context) {
        initLists();
        if (context == null) {
            return;
        }
        this.context = context;
    }

    public List<BackupFileInfo> getBackupFileInfos() {
        return this.backupFileInfos;
    }

    public List<BackupFileInfo> getOtherBackupFileInfos() {
        return this.otherBackupFileInfos;
    }

    /**
     * 【备份】所有路径下的备份文件存放的路径【包含目录】
     */
    public List<String> getBackupFilePaths() {
        return this.backupFilePaths;
    }

    /**
     * 获取备份文件
     */
    public boolean requestAllBackupFiles() {
        BackupLog.logInfo("FileOperation", "getAllBackupFileList");
        // Both result lists are emptied before the call, so a failed request leaves them empty
        // rather than stale.
        backupFileInfos.clear();
        otherBackupFileInfos.clear();
        String[] backupFileArr = this.getBackupFilePaths()
                .toArray(new String[0]);
        Bundle bundle = new Bundle();
        try {
            // Only the return code is checked; the bundle is not read afterwards, and the
            // directory list is taken later from a message by parseBackupFileDirList.
            if (remoteService.getAllBackupFileList(
                    taskId, backupFileArr, bundle) != 0) {
                return false;
            }
        } catch (RemoteException e) {
            BackupLog.logError("FileOperation", "getAllBackupFileList fail, RemoteException ");
            return false;
        } catch (Exception e) {
            BackupLog.logError("FileOperation", "getAllBackupFileList fail.");
            return false;
        }
        return true;
    }

    /**
     * 备份文件大小
     */
    public boolean requestBackupFileSummary() {
        // A null directory list, as left by parseBackupFileDirList when its reply has no list, is
        // sent as an empty array.
        String[] backupFileDirPathArr = backupFileDirPaths == null ? new String[0] : backupFileDirPaths
                .toArray(new String[0]);
        return callBackupFileSummary(backupFileDirPathArr, new Bundle());
    }

    /**
     * 收集默认路径
     */
    public void collectDefaultPaths() {
        // Type 2 is always collected, and types 3 and 4 only when StorageVolumeUtil reports a
        // storage path for them, so preparedPaths keeps that order.
        int pathType = 2;
        collectBackupPaths(pathType);
        pathType = 3;
        if (StorageVolumeUtil.hasStoragePath(context, pathType)) {
            collectBackupPaths(pathType);
        }
        pathType = 4;
        if (StorageVolumeUtil.hasStoragePath(context, pathType)) {
            collectBackupPaths(pathType);
        }
    }

    /**
     * Appends and never clears: first the existing paths from getRestoreFilePaths, then the
     * existing ones from getBackupFiles1Paths, then, when ArrayUtils.isNewerVersion holds, the
     * backup root path with no existence check.
     */
    public void collectBackupPaths(int storage) {
        for (String path : StorageVolumeUtil.getRestoreFilePaths(context, storage)) {
            File target = SdCardFileUtils.getSdCardFile(path);
            if (target.exists()) {
                preparedPaths.add(path);
            }
        }
        for (String path : StorageVolumeUtil.getBackupFiles1Paths(context, storage)) {
            File target = SdCardFileUtils.getSdCardFile(path);
            if (target.exists()) {
                preparedPaths.add(path);
            }
        }
        if (ArrayUtils.isNewerVersion()) {
            String path = StorageVolumeUtil.getBackupRootPath(context, storage);
            preparedPaths.add(path);
        }
    }

    /**
     * Needs tempBackupPaths filled first, normally by resetTempPaths; when it is empty, the method
     * logs and returns false without calling the service.
     */
    public boolean requestTempBackupFiles() {
        BackupLog.logInfo("FileOperation", "getTempBackupFiles");
        try {
            String[] backupPathArr = tempBackupPaths.toArray(new String[0]);
            if (backupPathArr.length < 1) {
                BackupLog.logError("FileOperation", "getTempBackupFiles FAIL, backupPath.length = 0");
                return false;
            }
            Bundle bundle = new Bundle();
            if (remoteService.getTempBackupFiles(taskId, backupPathArr, bundle) != 0) {
                BackupLog.logError("FileOperation", "getTempBackupFiles FAIL.");
                return false;
            }
        } catch (RemoteException e) {
            BackupLog.logError("FileOperation", "RemoteException: getTempBackupFiles fail.");
            return false;
        } catch (Exception e) {
            BackupLog.logError("FileOperation", "Exception: getTempBackupFiles fail.");
            return false;
        }
        return true;
    }

    /**
     * backupFileDirPaths and backupFilePaths are created at their declarations instead, so calling
     * this again resets only these four lists.
     */
    public void initLists() {
        backupFileInfos = new ArrayList<>(10);
        otherBackupFileInfos = new ArrayList<>(10);
        preparedPaths = new ArrayList<>(10);
        tempBackupPaths = new ArrayList<>(10);
    }

    /**
     * Cleared first because refillPendingPaths(true) only appends to tempBackupPaths.
     */
    public void resetTempPaths() {
        tempBackupPaths.clear();
        refillPendingPaths(true);
    }

    /**
     * Subclasses fill the pending path lists here; resetTempPaths calls it with true after
     * clearing tempBackupPaths, and requestTempBackupFiles and requestAllBackupFiles send whatever
     * it leaves.
     */
    public abstract void refillPendingPaths(boolean isGetTempFiles);


    /**
     * 处理备份文件摘要消息
     * 路径包含 /Huawei/Backup 的存入主要备份文件信息，其余存入其他备份文件信息；两者按备份时间降序排序
     */
    public void parseBackupFileSummary(Message msg) {
        BackupLog.logInfo("FileOperation", "parseBackupFileSummary");
        if (msg == null) {
            return;
        }
        // Requires parseBackupFileDirList to have run, because only paths from that list are
        // looked up in the reply.
        if (backupFileDirPaths == null || backupFileDirPaths.isEmpty()) {
            BackupLog.logError("FileOperation", "parseBackupFileSummary： mBackupFileDirPathList is empty.");
            return;
        }
        Bundle data = msg.getData();
        if (data == null) {
            return;
        }
        Set<String> pathSet = data.keySet();
        if (pathSet == null || pathSet.isEmpty()) {
            return;
        }
        backupFileInfos.clear();
        otherBackupFileInfos.clear();
        // Walking backupFileDirPaths rather than the bundle keys ignores any key that the
        // directory list does not contain.
        for (String path : backupFileDirPaths) {
            if (!pathSet.contains(path)) {
                continue;
            }
            File secFile = SdCardFileUtils.getSdCardFile(path);
            Bundle bundle = null;
            if (!TextUtils.isEmpty(path) && data.containsKey(path)) {
                bundle = data.getBundle(path);
            }
            // The name and parent come from the path; for example, /x/y/dev gives the file name
            // dev and the directory /x/y.
            BackupFileInfo fileInfo = new BackupFileInfo(secFile.getName(), 0, 0, secFile.getParent());
            try {
                // The canonical path goes into recordPath and decides the list below; if it
                // cannot be read the path is empty, and the entry lands in otherBackupFileInfos.
                String pString = secFile.getCanonicalPath();
                fileInfo.setRecordPath(pString);
            } catch (IOException e) {
                BackupLog.logError("FileOperation", "get secFile error.");
                fileInfo.setRecordPath("");
            }
            // Entries for which parse returns false are dropped from both lists.
            boolean result = fileInfo.parse(bundle, null);
            if (result) {
                // The test uses the canonical path, so a path reached through a symbolic link is
                // placed by where it resolves.
                if (fileInfo.getRecordPath().contains("/Huawei/Backup")) {
                    backupFileInfos.add(fileInfo);
                } else {
                    otherBackupFileInfos.add(fileInfo);
                }
            }
        }
        // Sorted newest first by ModifiedTimeComparator; lists of 0 or 1 entry are left as they
        // are.
        if (this.backupFileInfos.size() > 1) {
            Collections.sort(this.backupFileInfos, new ModifiedTimeComparator());
        }
        if (this.otherBackupFileInfos.size() > 1) {
            Collections.sort(this.otherBackupFileInfos, new ModifiedTimeComparator());
        }
    }

    /**
     * Sends three parallel arrays indexed like fileList, and a null entry leaves a null directory,
     * a null name and a false flag at its index. For [A encrypted, null, B not encrypted], the
     * flags are [true, false, false]. Returns true only on code 0; a RemoteException propagates to
     * the caller, and the local lists are not changed here.
     */
    public boolean deleteBackupFileList(List<BackupFileInfo> fileList) throws RemoteException {
        if (fileList == null || fileList.isEmpty()) {
            return false;
        }
        if (remoteService == null) {
            return false;
        }
        return remoteService.deleteBackupFiles(
                taskId,
                buildDirectoryArray(fileList),
                buildFileNameArray(fileList),
                buildDeleteFlags(fileList)) == 0;
    }

    /**
     * The directory-list entry is rebuilt as directory plus separator plus file name, which
     * reverses the getParent and getName split made in parseBackupFileSummary, so /x/y/dev maps
     * back to /x/y/dev. Exceptions are logged and not rethrown.
     */
    public void removeBackupFileInfo(BackupFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        try {
            backupFileInfos.remove(fileInfo);
            otherBackupFileInfos.remove(fileInfo);
            String fileName = fileInfo.getBackupFilePath() + File.separator + fileInfo.getFileName();
            backupFileDirPaths.remove(fileName);
        } catch (IllegalArgumentException e) {
            BackupLog.logError("FileOperation", "IllegalArgumentException: deleteBackupFileInfo fail");
        } catch (Exception e) {
            BackupLog.logError("FileOperation", "deleteBackupFileInfo fail");
        }
    }

    /**
     * 异步删除临时备份文件
     */
    private class DeleteTempFilesTask implements Runnable {
        /**
         * The reply bundle whose TempBackupFileList key buildDeletePaths reads.
         */
        public Bundle bundle;

        public DeleteTempFilesTask(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void run() {
            // Goes through the static helpers with the outer instance; all file work happens on
            // the thread started by deleteTempFilesAsync.
            String[] deleteFilePaths = extractDeletePaths(BackupFileOperation.this, this.bundle);
            if (deleteFilePaths == null || deleteFilePaths.length < 1) {
                BackupLog.logInfo("FileOperation", "TempBackupFilesDeleteTask: deleteFilePaths is empty.");
                return;
            }
            runDeletePaths(BackupFileOperation.this, deleteFilePaths);
        }
    }

    /**
     * Starts a new thread on each call, so the caller returns at once and deletions from several
     * calls may overlap.
     */
    public void deleteTempFilesAsync(Bundle data) {
        Thread thread = new Thread(
                new DeleteTempFilesTask(data),
                "TempBackupFilesDeleteThread"); // 执行删除任务
        thread.start();
    }

    public static String[] extractDeletePaths(BackupFileOperation fileOperation, Bundle bundle) {
        return fileOperation.buildDeletePaths(bundle);
    }

    public static void runDeletePaths(BackupFileOperation fileOperation, String[] paths) {
        fileOperation.deleteBackupPaths(paths);
    }

    /**
     * Returns an array twice the list size. The first half holds each listed path, and slot size+i
     * holds path i with .tempFiles removed from its last segment, or stays null when that segment
     * lacks it. For [/a/x.tempFiles, /a/y], the result is [/a/x.tempFiles, /a/y, /a/x, null], and
     * deleteBackupPaths skips the null.
     */
    public final String[] buildDeletePaths(Bundle data) {
        if (data == null) {
            BackupLog.logWarn("FileOperation", "getDeleteFilePaths: data == null.");
            return new String[0];
        }
        List<String> tempList = null;
        try {
            tempList = data.getStringArrayList("TempBackupFileList");
        } catch (IndexOutOfBoundsException e) {
            BackupLog.logError("FileOperation", "index illegal");
        }
        if (tempList == null || tempList.isEmpty()) {
            BackupLog.logWarn("FileOperation", "getDeleteFilePaths: tempBackupFilesPaths is empty.");
            return new String[0];
        }
        String[] filePaths = new String[tempList.size() * 2];
        int listIndex = 0;
        // 放入两组路径【一组为原路径，一组为去掉 .tempFiles 后缀的路径】
        for (String name : tempList) {
            filePaths[listIndex] = tempList.get(listIndex);
            String[] splits = name.split(File.separator);
            String backupName = null;
            if (splits.length > 0) {
                backupName = splits[splits.length - 1];
            }
            if (backupName != null && backupName.contains(".tempFiles")) {
                backupName = backupName.replace(".tempFiles", "");
                String tempPath = name.replace(splits[splits.length - 1], backupName);
                // 去掉 .tempFiles 后缀的同名路径
                filePaths[tempList.size() + listIndex] = tempPath;
            }
            listIndex++;
        }
        return filePaths;
    }

    /**
     * 删除备份目录及子目录
     */
    public final void deleteBackupPaths(String[] deleteFilePaths) {
        if (deleteFilePaths == null || deleteFilePaths.length == 0) {
            return;
        }
        // Each path is deleted recursively on its own; a null or empty entry is skipped and a
        // failed delete is logged, and neither stops the rest.
        for (String path : deleteFilePaths) {
            if (TextUtils.isEmpty(path)) {
                BackupLog.logWarn("FileOperation", "path is empty.");
                continue;
            }
            BackupLog.logInfo("FileOperation", "doDeleteBackupFiles: path = ", path);
            File target = SdCardFileUtils.getSdCardFile(path);
            if (!BackupFileHelper.deleteRecursive(target)) {
                BackupLog.logError("FileOperation", "doDeleteBackupFiles: delete fail, path = ",
                        path);
            }
        }
    }

    /**
     * Only a MsgData in msg.obj is used; its message value, turned into a String, is the lookup
     * key for findBackupFileInfo.
     */
    public BackupFileInfo findFileInfoFromMessage(Message msg) {
        if (msg != null && msg.obj instanceof BackupConstant.MsgData) {
            Object messageObj = msg.obj;
            return findBackupFileInfo(String.valueOf(((BackupConstant.MsgData) messageObj).getMessage()));
        }
        return null;
    }

    /**
     * Each flag holds the entry's isEncrypted value at the entry's index, so the flags line up
     * with buildDirectoryArray and buildFileNameArray.
     */
    public final boolean[] buildDeleteFlags(List<BackupFileInfo> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return new boolean[0];
        }
        boolean[] calllogDeleteFlags = new boolean[fileList.size()];
        int flagIndex = 0;
        for (BackupFileInfo info : fileList) {
            if (info != null) {
                calllogDeleteFlags[flagIndex] = info.isEncrypted();
            }
            flagIndex++;
        }
        return calllogDeleteFlags;
    }

    /**
     * The key is either a bare file name, matched in any directory, or directory%name, matched on
     * both; for example, d%n finds the entry with name n and directory d. When the directory part
     * ends with the literal suffix tested below, the name is appended to it before comparing. A
     * key with % but fewer than two parts, such as abc%, matches nothing. backupFileInfos is
     * searched before otherBackupFileInfos, the first match wins, and null means no match.
     */
    public final BackupFileInfo findBackupFileInfo(String deviceUniqueId) {
        if (TextUtils.isEmpty(deviceUniqueId)) {
            return null;
        }
        String tempFilePath = null;
        String backupFileName = deviceUniqueId;
        // 若包含%符号，则拆分为路径与文件名【否则仅按文件名匹配】
        if (deviceUniqueId.contains("%")) {
            String[] splits = deviceUniqueId.split("%");
            if (splits.length >= 2) {
                backupFileName = splits[1];
                tempFilePath = splits[0];
                if (tempFilePath.endsWith("/HuaweiBackup")) {
                    tempFilePath = tempFilePath + File.separator + backupFileName;
                }
            } else {
                backupFileName = null;
            }
        }
        BackupFileInfo target = null;
        // 基于 backupFileName 、tempFilePath 查找已知路径文件信息
        for (BackupFileInfo fileInfo : this.backupFileInfos) {
            if (backupFileName != null && backupFileName.equals(fileInfo.getFileName()) && backupFileName.equals(
                    fileInfo.getFileName())) {
                if (tempFilePath == null || tempFilePath.equals(fileInfo.getBackupFilePath())) {
                    target = fileInfo;
                    break;
                }
            }
        }
        if (target == null) {
            for (BackupFileInfo fileInfo : this.otherBackupFileInfos) {
                if (backupFileName == null || !backupFileName.equals(fileInfo.getFileName())) {
                    continue;
                }
                if (tempFilePath == null || tempFilePath.equals(fileInfo.getBackupFilePath())) {
                    target = fileInfo;
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Used by requestBackupFileSummary. Returns true only on code 0, and any exception, including
     * one from a null remoteService, gives false.
     */
    public final boolean callBackupFileSummary(String[] pathArr, Bundle bundle) {
        try {
            if (remoteService.getBackupFileSummary(
                    taskId, pathArr, bundle) != 0) {
                return false;
            }
        } catch (RemoteException e) {
            BackupLog.logError("FileOperation", "RemoteException: getBackupFileSummary fail.");
            return false;
        } catch (Exception e) {
            BackupLog.logError("FileOperation", "getBackupFileSummary fail.");
            return false;
        }
        return true;
    }


    /**
     * Replaces backupFileDirPaths with the reply's AllBackupFileList. When that key is absent, the
     * field becomes null, which requestBackupFileSummary and parseBackupFileSummary both handle.
     */
    public void parseBackupFileDirList(Message msg) {
        if (msg == null) {
            return;
        }
        BackupLog.logInfo("FileOperation", "parseBackupFileDirList");
        try {
            Bundle data = msg.getData();
            backupFileDirPaths = data.getStringArrayList("AllBackupFileList");
        } catch (ArrayIndexOutOfBoundsException e) {
            BackupLog.logError("FileOperation", "getStringArrayList error");
        }
    }

    /**
     * Holds each entry's directory at its list index, and null entries leave null slots, in the
     * same layout as buildFileNameArray.
     */
    public final String[] buildDirectoryArray(List<BackupFileInfo> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return new String[0];
        }
        String[] directories = new String[fileList.size()];
        int dirIndex = 0;
        for (BackupFileInfo info : fileList) {
            if (info != null) {
                directories[dirIndex] = info.getBackupFilePath();
            }
            dirIndex++;
        }
        return directories;
    }

    public final String[] buildFileNameArray(List<BackupFileInfo> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return new String[0];
        }
        String[] fileNames = new String[fileList.size()];
        int nameIndex = 0;
        for (BackupFileInfo info : fileList) {
            if (info != null) {
                fileNames[nameIndex] = info.getFileName();
            }
            nameIndex++;
        }
        return fileNames;
    }

    /**
     * 备份文件排序【降序】
     */
    public static class ModifiedTimeComparator implements Comparator<BackupFileInfo>, Serializable {
        public static final long serialVersionUID = 1L;

        @Override
        public int compare(BackupFileInfo file1, BackupFileInfo file2) {
            if (file1 == null || file2 == null) {
                return 0;
            }
            long time1 = file1.getBackupTime();
            long time2 = file2.getBackupTime();
            if (time1 == time2) {
                return 0;
            }
            return (time1 - time2) >= 0L ? -1 : 1;
        }
    }

}
