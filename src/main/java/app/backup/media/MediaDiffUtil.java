/*
 * Turns sets of file paths into MediaFile lists that record each path's target and state, for
 * backup through buildDifferList and for restore through buildRestoreList. Backup entries are
 * checked in a fixed order: missing, then directory, then wrong type. Only entries that pass all
 * three get a target built from the file's parent path, with rootPath cut off and backupPath put
 * in front, and a copy state from MediaFileUtil.checkCopyState. listAllFiles supplies such path
 * sets by walking a directory tree.
 */
package app.backup.media;

import android.text.TextUtils;

import app.backup.storage.FileTypeDetector;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * CloneMediaFileUtil
 */
public abstract class MediaDiffUtil {

    /**
     * 将存放文件路径的Set集合转换为待备份的List
     *
     * @param moduleId      当前媒体数据的逻辑ID
     * @param mediaFilePath 已备份的文件路径的Set集合
     * @param backupPath    当前数据模块的备份目录
     * @param rootPath      当前数据模块的根目录
     * @return 将存放文件路径的Set集合转换为List
     */
    public static List<MediaFile> buildDifferList(int moduleId, Set<String> mediaFilePath,
            String backupPath, String rootPath) {
        if (mediaFilePath == null) {
            return new ArrayList<>(0);
        }
        // Every input path gets an entry, failures included, so the list size equals the set size
        // and callers tell outcomes apart by status.
        List<MediaFile> list = new ArrayList<>(mediaFilePath.size());
        for (String fileName : mediaFilePath) {
            MediaFile mediaFile = new MediaFile(fileName);
            File fileSrc = SdCardFileUtils.getSdCardFile(fileName);
            list.add(mediaFile);

            // 文件不存在
            if (!fileSrc.exists()) {
                BackupLog.logError("CloneMediaFileUtil",
                        "getCloneMediaFileDiffer: srcFile = " + fileSrc.getPath());
                mediaFile.setStatus(2);
                continue;
            }

            // A directory returns here and never reaches checkFileType, so it cannot receive
            // status 3.
            if (tryHandleDirectory(backupPath, rootPath, mediaFile, fileSrc)) {
                continue;
            }

            if (checkFileType(moduleId, mediaFile, fileSrc)) {
                continue;
            }
            // setMimeType is given the plain file name.
            mediaFile.setMimeType(fileSrc.getName());
            // A file's target is its parent directory mapped under backupPath; the file name is
            // not appended. Example: /r/a/b.jpg with root /r and backup /bk gives /bk/a.
            String displayNameSec = buildMediaPath(fileSrc, backupPath, rootPath, false);
            mediaFile.setName(displayNameSec);
            mediaFile.setStatus(MediaFileUtil.checkCopyState(fileSrc, displayNameSec));
        }
        return list;
    }

    /**
     * 处理当前文件为目录的情况
     *
     * @param backupPath 当前类型的备份目录
     * @param rootPath   IM或GALLERY的根目录
     * @param mediaFile  当前文件的MediaFile对象
     * @param fileSrc    文件对象
     * @return 文件为目录返回true，否则返回false
     */
    public static boolean tryHandleDirectory(String backupPath, String rootPath, MediaFile mediaFile,
            File fileSrc) {
        if (fileSrc.isDirectory()) {
            // A directory is flagged as changed and named by its canonical path mapped under
            // backupPath. Its status is 0 when that target already exists.
            mediaFile.setChanged(true);
            String displayNameSec = buildMediaPath(fileSrc, backupPath, rootPath, true);
            mediaFile.setName(displayNameSec);
            File sdCardFile = SdCardFileUtils.getSdCardFile(displayNameSec);
            if (sdCardFile.exists()) {
                mediaFile.setStatus(0);
            } else {
                // 目标目录不存在
                mediaFile.setStatus(5);
            }
            return true;
        }
        return false;
    }

    /**
     * 检查文件类型与逻辑数据ID是否匹配
     *
     * @param moduleId  当前媒体数据的逻辑ID
     * @param mediaFile 当前文件的MediaFile对象
     * @param fileSrc   当前文件的File对象
     * @return 类型不匹配时返回true，否则返回false
     */
    public static boolean checkFileType(int moduleId, MediaFile mediaFile, File fileSrc) {
        int type = FileTypeDetector.getFileType(fileSrc);
        // The detected file type is first mapped to a module type, and only that mapped value is
        // compared.
        int compDictFileType = MediaFileUtil.getMediaTypeFromModule(type);
        // 504、505 两种类型互相兼容
        if (505 == moduleId || 504 == moduleId) {
            if (compDictFileType == 505 || compDictFileType == 504) {
                return false;
            }
            // 文件类型不匹配
            mediaFile.setStatus(3);
            return true;
        } else {
            if (compDictFileType == moduleId) {
                return false;
            }

            // 508 时不校验文件类型
            if (moduleId != 508) {
                mediaFile.setStatus(3);
                return true;
            }
        }
        return false;
    }

    /**
     * 构建新的相对路径
     *
     * @param secFile    当前文件的File对象
     * @param backupPath 当前类型的备份目录
     * @param rootPath   IM或GALLERY的根目录
     * @param isDir      是否为目录
     * @return 构建完成的path
     */
    public static String buildMediaPath(File secFile, String backupPath, String rootPath, boolean isDir) {
        String path = null;
        if (isDir) {
            try {
                path = secFile.getCanonicalPath();
            } catch (IOException e) {
                BackupLog.logError("CloneMediaFileUtil", "get secFile error " + e.getMessage());
            }

        } else {
            path = secFile.getParent();
        }
        String pathLast = cutPathPrefix(path, rootPath);
        // If path is null because the canonical path failed, is empty, or equals rootPath, or if
        // rootPath is empty, the bare backupPath is returned.
        if (pathLast == null || TextUtils.isEmpty(pathLast)) {
            return backupPath;
        }
        return new StringBuilder(backupPath).append(pathLast).toString();
    }

    /**
     * 将当前路径删除公共前缀
     *
     * @param curPath    当前路径
     * @param backupPath 公共前缀
     * @return 返回当前路径与公共前缀不同的部分
     */
    public static String cutPathPrefix(String curPath, String backupPath) {
        if (TextUtils.isEmpty(curPath) || TextUtils.isEmpty(backupPath)) {
            return null;
        }

        // Precondition: curPath starts with the prefix. Only the prefix's length is used, so /r/a
        // with prefix /r gives /a, and a curPath shorter than the prefix makes substring throw.
        return curPath.substring(backupPath.length());
    }

    /**
     * 遍历目录取出所有文件的绝对路径
     *
     * @param sec 需要遍历的母目录
     * @return 谁有的文件的绝对路径
     */
    public static Set<String> listAllFiles(File sec) {
        Set<String> allFiles = new HashSet<>(64);
        if (sec == null || !sec.exists()) {
            return allFiles;
        }

        // listFiles returns null for something that is not a directory or on an I/O error, so
        // passing a plain file as sec yields an empty set.
        File[] secFiles = sec.listFiles();
        if (secFiles == null || secFiles.length <= 0) {
            return allFiles;
        }

        // The walk is depth-first, and the result includes directories as well as files. An entry
        // whose canonical path fails is left out but, if it is a directory, is still descended
        // into.
        for (File secFile : secFiles) {
            try {
                allFiles.add(secFile.getCanonicalPath());
            } catch (IOException e) {
                BackupLog.logError("CloneMediaFileUtil", "get secFile error " + e.getMessage());
            }
            if (secFile.exists() && secFile.isDirectory()) {
                Set<String> tmpFiles = listAllFiles(secFile);
                if (!tmpFiles.isEmpty()) {
                    allFiles.addAll(tmpFiles);
                }
            }
        }

        return allFiles;
    }

    /**
     * 将文件路径串的List集合换换为MediaFile的List集合
     *
     * @param allBackUpFileList 文件路径串的List集合
     * @param backupPath        备份目录
     * @return 返回MediaFile的List集合
     */
    public static List<MediaFile> buildRestoreList(Set<String> allBackUpFileList, String backupPath) {
        if (allBackUpFileList == null) {
            return new ArrayList<>(0);
        }

        List<MediaFile> list = new ArrayList<>(allBackUpFileList.size());
        for (String fileName : allBackUpFileList) {
            MediaFile mediaFile = new MediaFile(fileName);
            File secFile = SdCardFileUtils.getSdCardFile(fileName);
            // Unlike buildDifferList, missing files and directories get status 2 but are not added
            // to the list, so the result can be shorter than the input.
            if (secFile.exists() && !secFile.isDirectory()) {
                list.add(mediaFile);
                mediaFile.setMimeType(secFile.getName());
                // The target keeps the parent path from the fixed root directory name onward and
                // places it under backupPath.
                String path = buildRestorePath(backupPath, "MicroMsg", secFile);
                mediaFile.setName(path);
                mediaFile.setStatus(MediaFileUtil.checkCopyState(secFile, path));
                mediaFile.setDateModified(secFile.lastModified());
            } else { // 文件不存在或为目录
                BackupLog.logError("CloneMediaFileUtil",
                        "getRestoreMediaFileByModuleName: srcFile = " + secFile.getPath()
                        + " srcFile.isDirectory() = " + secFile.isDirectory());
                mediaFile.setStatus(2);
            }
        }
        return list;
    }

    /**
     * 提取文件的相对路径
     *
     * @param backupParentPath 备份目录
     * @param backupRootDir    备份的根目录
     * @param file             文件的File对象
     * @return 返回File的相对与根目录的相对路径
     */
    public static String buildRestorePath(String backupParentPath, String backupRootDir, File file) {
        String fileParent = file.getParent();
        String mIMParentPath;
        // Example: parent /s/x/ROOT/img with root name ROOT and backup /bk gives /bk/ROOT/img.
        // Precondition: the parent path contains backupRootDir, since otherwise indexOf gives -1
        // and substring throws.
        mIMParentPath = fileParent.substring(fileParent.indexOf(backupRootDir), fileParent.length());
        if (mIMParentPath.length() == 0) {
            return "";
        }
        return backupParentPath + File.separator + mIMParentPath;
    }
}
