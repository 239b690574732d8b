/*
 * Builds per-file migration records (MediaFile) for media backup and restore, plus the path
 * helpers those records need. For each source path, the builders check that the file exists and
 * that its detected type fits the module number, then derive a destination folder. They set a
 * status by comparing the source size with any file already at the destination. Backup mode maps a
 * device-relative folder into a media subfolder of the backup root. Restore mode strips
 * timestamped backup folders to get the device-relative path back. Large sets are split into
 * chunks of 3000 that run on TaskExecutor, and their results are joined in chunk order.
 */
package app.backup.media;

import android.content.Context;
import android.text.TextUtils;

import app.backup.file2.BackupFileHelper;
import app.backup.file2.SdCardUtil;
import app.backup.storage.FileTypeDetector;
import app.cache.task.TaskExecutor;
import app.log.BackupLog;
import app.log.NumberParseUtils;
import app.log.SdCardFileUtils;
import app.log.StorageVolumeUtil;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

public class MediaFileUtil {
	
	/**
	 * Global, mutable switch shared by every caller of this class; in this class only setEnabled
	 * writes it and only isEnabled reads it.
	 */
	public static boolean enabled = false;
	/**
	 * Marker bytes that readFyuseTagId expects at the very end of a file; they are encoded as
	 * UTF-8 so the comparison is byte-exact.
	 */
	public static final byte[] FYUSE_TAG = "#FYUSE".getBytes(Charset.forName("UTF-8"));
	/**
	 * Six, since the marker is six ASCII characters; the tag reader uses it to compute offsets
	 * from the end of the file.
	 */
	public static final int TAG_LENGTH = FYUSE_TAG.length;
	
	/** 
     * 获取修复备份路径   
     * @param type 模块类型  
     * @param relPath 文件相对路径  
     * @return String 修复备份路径   
     */
    public static String getBackupPathByType(int type, String relPath) {
        // Root of the media area; which form it takes depends on whether media encryption is
        // enabled.
        String huaweiBackupDirOfflineMedia;
        String backupPath = null;
    
        // With encryption the root is the backup dir plus "/media". Without it, the user suffix
        // and account name are added, giving backupDir + "__" + suffix + "/media/" + account.
        if (BackupFileHelper.isEncryptMediaEnabled()) {
            huaweiBackupDirOfflineMedia = BackupConstant.BackupPath.getHuaweiBackupDirP() + "/media";
        } else {
            huaweiBackupDirOfflineMedia = BackupConstant.BackupPath.getHuaweiBackupDirP()
            		+ "__" + BackupFileHelper.getUserSuffix()
                    + "/media" + File.separator + BackupFileHelper.getAccountName();
        }
    
        // Each of types 503, 504 and 505 picks one of two subfolders, depending on whether relPath
        // begins with "/DCIM/Camera". Type 506 always uses "/doc". For example, 503 with
        // "/DCIM/Camera/Sub" gives root + "/photo/DCIM/Camera/Sub".
        switch (type) {
            case 503:
                // relPath must be non-null for types 503 to 505, because startsWith is called
                // before the emptiness check further down.
                if (relPath.startsWith("/DCIM/Camera")) {
                    backupPath = huaweiBackupDirOfflineMedia + "/photo";
                } else {
                    backupPath = huaweiBackupDirOfflineMedia + "/pictures";
                }
                break;
            case 504:
                if (relPath.startsWith("/DCIM/Camera")) {
                    backupPath = huaweiBackupDirOfflineMedia + "/recording";
                } else {
                    backupPath = huaweiBackupDirOfflineMedia + "/audios";
                }
                break;
            case 505:
                if (relPath.startsWith("/DCIM/Camera")) {
                    backupPath = huaweiBackupDirOfflineMedia + "/video";
                } else {
                    backupPath = huaweiBackupDirOfflineMedia + "/movies";
                }
                break;   
            case 506:
                backupPath = huaweiBackupDirOfflineMedia + "/doc";
                break;
            // Any other type leaves backupPath at its initial value.
            default:
                break;
        }
        // An empty relPath leaves just the subfolder, so the device-relative path is appended only
        // when there is one.
        if (!TextUtils.isEmpty(relPath)) {
            backupPath += relPath;
        }
        return backupPath;
    }
    
    /** 
     * 提取文件的相对路径   
     * @param type 模块类型  
     * @param toRelName 文件路径  
     * @return String 相对路径   
     */
    public static String toRelativePath(int type, String toRelName) {
        // Reverse of getBackupPathByType: it turns a path inside the backup layout back into the
        // device-relative path for the same module number.
        switch (type) {
            case 503:
                toRelName = extractPhotoRelPath(toRelName);
                break;
            case 504:
                toRelName = extractAudioRelPath(toRelName);
                break;
            case 505:
                toRelName = extractVideoRelPath(toRelName);
                break;
            case 506:
                toRelName = extractDocRelPath(toRelName);
                break;
            // Unknown module numbers return the input path unchanged.
            default:
                break;
        }
        return toRelName;
    }
    
    /**
     * Recovers the device-relative part of a backed-up photo path. A first pass folds any
     * timestamped folder (NNNN-NN-NN_NN-NN-NN-N) into the plain layout, so that both layouts reach
     * the same marker search.
     */
    public static String extractPhotoRelPath(String relPath) {
        String finalRelPath;
        // Pattern.matches must match the whole string, hence the leading and trailing ".*".
        // replaceAll then removes only the timestamp segment. For example,
        // ".../media/<stamp>/photo/DCIM/Camera" becomes ".../media/photo/DCIM/Camera".
        if (Pattern.matches(".*/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/photo.*", relPath)) {
            relPath = relPath.replaceAll("/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/photo", "/media/photo");
        }
        if (Pattern.matches(".*/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/pictures.*", relPath)) {
            relPath = relPath.replaceAll("/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/pictures", "/media/pictures");
        }
        // The text after the first "/media/photo" is the device path; continuing the example, the
        // result is "/DCIM/Camera". "/media/pictures" is only tried when no photo marker is
        // present.
        if (relPath.contains("/media/photo")) {
            finalRelPath = relPath.substring(relPath.indexOf("/media/photo") + "/media/photo".length());
        } else if (relPath.contains("/media/pictures")) {
            finalRelPath = relPath.substring(relPath.indexOf("/media/pictures") + "/media/pictures".length());
        } else {
            // Paths with neither marker fall back to the camera folder and are logged, so the
            // caller always receives a non-null path.
            finalRelPath = "/DCIM/Camera";
            BackupLog.logError("MediaFileUtil", "this path is illegal, check it. relPath = " + relPath);
        }
        return finalRelPath;
    }
    
    /**
     * Same two-pass scheme as extractPhotoRelPath, using the "video" and "movies" folders.
     */
    public static String extractVideoRelPath(String relPath) {
        String finalRelPath;
        if (Pattern.matches(".*/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/video.*", relPath)) {
            relPath = relPath.replaceAll("/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/video", "/media/video");
        }
        if (Pattern.matches(".*/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/movies.*", relPath)) {
            relPath = relPath.replaceAll("/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/movies", "/media/movies");
        }
        if (relPath.contains("/media/video")) {
            finalRelPath = relPath.substring(relPath.indexOf("/media/video") + "/media/video".length());
        } else if (relPath.contains("/media/movies")) {
            finalRelPath = relPath.substring(relPath.indexOf("/media/movies") + "/media/movies".length());
        } else {
            // With no marker, this method falls back to the camera folder, as the photo variant
            // does.
            finalRelPath = "/DCIM/Camera";
            BackupLog.logError("MediaFileUtil", "this path is illegal, check it. relPath = " + relPath);
        }
        return finalRelPath;
    }
    
    /**
     * Same two-pass scheme, using the "recording" and "audios" folders. Its fallback is
     * "/Recordings" rather than the camera folder.
     */
    public static String extractAudioRelPath(String relPath) {
        String finalRelPath;
        if (Pattern.matches(".*/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/recording.*", relPath)) {
            relPath = relPath.replaceAll("/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/recording", "/media/recording");
        }
        if (Pattern.matches(".*/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/audios.*", relPath)) {
            relPath = relPath.replaceAll("/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/audios", "/media/audios");
        }
        if (relPath.contains("/media/recording")) {
            finalRelPath = relPath.substring(relPath.indexOf("/media/recording") + "/media/recording".length());
        } else if (relPath.contains("/media/audios")) {
            finalRelPath = relPath.substring(relPath.indexOf("/media/audios") + "/media/audios".length());
        } else {
            finalRelPath = "/Recordings";
            BackupLog.logError("MediaFileUtil", "this path is illegal, check it. relPath = " + relPath);
        }
        return finalRelPath;
    }
    
    /**
     * Document variant with a single "/media/doc" marker.
     */
    public static String extractDocRelPath(String relPath) {
        String finalRelPath;
        if (Pattern.matches(".*/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/doc.*", relPath)) {
            relPath = relPath.replaceAll("/media/[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*/doc", "/media/doc");
        }
        if (relPath.contains("/media/doc")) {
            finalRelPath = relPath.substring(relPath.indexOf("/media/doc") + "/media/doc".length());
        } else {
            // Unlike the media variants, this fallback returns the input path itself rather than a
            // fixed folder.
            finalRelPath = relPath;
            BackupLog.logError("MediaFileUtil", "this path is illegal, check it. relPath = " + relPath);
        }
        return finalRelPath;
    }

    /**
     * Get backup path.
     *
     * @param moduleType action type
     * @param relPath file relPath
     * @return String backup file path
     */
    public static String getBackupPath(int moduleType, String relPath) {
        // Thin public entry point; buildRestorePath calls this in backup mode (mainMode 0).
        return getBackupPathByType(moduleType, relPath);
    }

    /**
     * 检查源文件是否存在，并按模块类型决定是否加入结果列表
     *
     * @param retList 结果列表
     * @param mediaFile 文件信息
     * @param srcFile 源文件
     * @param moduleName 模块号
     * @return 源文件存在且不是目录时返回true
     */
    public static boolean checkFileExist(List<MediaFile> retList, MediaFile mediaFile, File srcFile, int moduleName) {
        // For module 508, a missing file or a directory is left out of retList entirely and only
        // flagged with status 2.
        if (moduleName == 508) {
            if (!srcFile.exists() || srcFile.isDirectory()) {
                BackupLog.logError("MediaFileUtil", "checkFileExist: srcFile = " + srcFile.getPath()
                        + " srcFile.isDirectory() = " + srcFile.isDirectory());
                mediaFile.setStatus(2);
                return false;
            }
            retList.add(mediaFile);
        } else {
            // Every other module adds the entry before the check, so missing files still show up
            // in the result, carrying status 2.
            retList.add(mediaFile);
            if (!srcFile.exists() || srcFile.isDirectory()) {
                BackupLog.logError("MediaFileUtil", "checkFileExist: srcFile = " + srcFile.getPath()
                        + " srcFile.isDirectory() = " + srcFile.isDirectory());
                mediaFile.setStatus(2);
                return false;
            }
        }
        return true;
    }

    /**
     * 检查源文件的类型是否与模块类型不符，不符时设置文件状态
     *
     * @param mediaFile 文件信息
     * @param srcFile 源文件
     * @param moduleName 模块号
     * @return 类型不符时返回true
     */
    public static boolean checkFileTypeMismatch(MediaFile mediaFile, File srcFile, int moduleName) {
        // The detector's code is first folded by getMediaTypeFromModule, so sub-types 5061 to 5065
        // compare as 506 and unknown codes become -1.
        int srcFileType = getMediaTypeFromModule(FileTypeDetector.getFileType(srcFile));
        // Module 508 is never treated as a mismatch, whatever the file's type.
        if (moduleName == 508) {
            return false;
        }
        // Modules other than 504 and 505 need an exact type match. Modules 504 and 505 accept each
        // other's type: a file detected as 505 passes under module 504.
        if (504 != moduleName && 505 != moduleName) {
            if (srcFileType != moduleName) {
                mediaFile.setStatus(3);
                return true;
            }
            BackupLog.logDebug("MediaFileUtil", "unnormal");
        } else if (srcFileType != 504 && srcFileType != 505) {
            mediaFile.setStatus(3);
            return true;
        }
        return false;
    }

    /**
     * 依据文件集合参数，获取相应模块的文件迁移信息
     *
     * @param diffParam 模块号、文件集合及路径参数
     * @return List 模块文件信息集合
     */
    public static List<MediaFile> getMediaFileDifferByParam(FileDiffParam diffParam) {
        // A null parameter object gives an empty list rather than null, so callers can iterate
        // without checks.
        if (diffParam == null) {
            return new ArrayList<MediaFile>(0);
        }
        int moduleName = diffParam.getModuleName();
        Set<String> srcFileSet = diffParam.getFileSet();
        String headDir = diffParam.getHeadDir();
        String findDir = diffParam.getFindDir();
        String baseDir = diffParam.getBaseDir();
        List<MediaFile> retList = new ArrayList<MediaFile>();
        // A null file set also returns the empty list built above.
        if (srcFileSet == null) {
            return retList;
        }
        // Entries that fail the existence or type check stay in retList (except missing files
        // under module 508) with status 2 or 3, and get no name or destination.
        for (String srcInfo : srcFileSet) {
            MediaFile mediaFile = new MediaFile(srcInfo);
            File srcFile = SdCardFileUtils.getSdCardFile(srcInfo);
            if (!checkFileExist(retList, mediaFile, srcFile, moduleName)
                    || checkFileTypeMismatch(mediaFile, srcFile, moduleName)) {
                continue;
            }
            mediaFile.setMimeType(srcFile.getName());
            String dstPath;
            // With neither a base nor a head directory, the destination is rooted at the storage
            // path that StorageVolumeUtil returns for volume index 2, in non-copy mode. Otherwise
            // copy mode is used. Both append "_SDCARD" to findDir.
            if (baseDir == null && headDir == null) {
                dstPath = buildDestPath(srcFile, app.backup.storage.StorageVolumeUtil.getStoragePath(diffParam.getContext(), 2),
                        findDir + "_SDCARD", false, null);
            } else {
                // Copy mode: the part of the source's parent after findDir is re-rooted under
                // baseDir; see buildDestPath.
                dstPath = buildDestPathWithCopy(srcFile, headDir, findDir + "_SDCARD", baseDir);
            }
            mediaFile.setName(dstPath);
            // The status comes from the size comparison in checkCopyState: 0 when a same-size copy
            // exists, 1 when sizes differ, 4 when nothing is there.
            mediaFile.setStatus(checkCopyState(srcFile, dstPath));
            mediaFile.setDateModified(srcFile.lastModified());
        }
        return retList;
    }

    /**
     * Returns true when the type fits and false, with status 3, when it does not. This is the
     * inverse of checkFileTypeMismatch, and it has no shortcut for module 508.
     */
    public static boolean checkMediaTypeMatch(MediaFile mediaFile, int srcFileType,
            int mediaType) {
        // check mismatched files
        if (504 == mediaType || 505 == mediaType) {
            // Audio and video are interchangeable: either detected type is accepted under either
            // module.
            if (srcFileType != 504 && srcFileType != 505) {
                mediaFile.setStatus(3);
                return false;
            }
        } else {
            // All other media types must match exactly; a detected type of -1 never matches a
            // valid module number.
            if (srcFileType != mediaType) {
                mediaFile.setStatus(3);
                return false;
            } else {
                BackupLog.logDebug("MediaFileUtil", "unnormal");
            }
        }
        return true;
    }

    /**
     * getRealPathByModule
     *
     * @param name name
     * @return String
     */
    public static String getRealPathByModule(int name) {
        // Maps a module number to the folder name that getMediaFileByModuleName looks for in
        // source paths. Only 517 is known; any other number gives an empty string and an error
        // log.
        String path;
        switch (name) {
            case 517:
                path = "MicroMsg";
                break;
            default:
                path = "";
                BackupLog.logError("MediaFileUtil", "getRealPathByModule not support type");
                break;
        }
        return path;
    }

    /**
     * checkCopyState
     *
     * @param srcFile source file
     * @param dstFilePath destination file path
     * @return the result of check copy state
     */
    public static int checkCopyState(File srcFile, String dstFilePath) {
        // The destination is a folder: the file looked at is dstFilePath + "/" + the source's
        // name. Status 4 means there is nothing to compare, either because an argument is null or
        // because no file exists there.
        if (srcFile == null || dstFilePath == null) {
            return 4;
        }
        StringBuilder dstSdcardFile = new StringBuilder();
        dstSdcardFile.append(dstFilePath).append(File.separator).append(srcFile.getName());
        File dstFile = SdCardFileUtils.getSdCardFile(dstSdcardFile.toString());
        if (!dstFile.exists()) {
            return 4;
        } else {
            long dstTotalSize = dstFile.length();
            long srcTotalSize = srcFile.length();

            // 通过两边大小相同，就可以判断为文件未发生损坏，相同则置为成功
            if (srcTotalSize == dstTotalSize) {
                return 0;
            } else {
                // When the sizes differ, a "Copy <name>" sibling is also accepted. For example,
                // source 1000 bytes, destination 900, and "Copy a.jpg" 1000 bytes gives 0;
                // otherwise the result is 1.
                long restoreCopyFileSize = getCopyFileLength(srcFile.getName(), dstFilePath);
                if (srcTotalSize == restoreCopyFileSize) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
    }

    /**
     * Returns the length of "Copy <srcFileName>" inside dstPath, or 0 when the name is empty, the
     * path is null or the file does not exist.
     */
    public static long getCopyFileLength(String srcFileName, String dstPath) {
        if (TextUtils.isEmpty(srcFileName) || dstPath == null) {
            BackupLog.logWarn("MediaFileUtil", "getCopyFileLength: fileName is empty.");
            return 0L;
        }
        // The "Copy " prefix must match the name that checkCopyState's fallback expects.
        String destFileName = String.format("Copy %s", srcFileName);
        StringBuilder dstPathCopyFile = new StringBuilder();
        dstPathCopyFile.append(dstPath).append(File.separator).append(destFileName);
        File dstCopyFile = SdCardFileUtils.getSdCardFile(dstPathCopyFile.toString());
        // A null check is kept alongside exists(), so that a null from SdCardFileUtils still
        // results in 0.
        if (dstCopyFile == null || !dstCopyFile.exists()) {
            BackupLog.logInfo("MediaFileUtil", "getCopyFileLength: destCopyFile is not exists.");
            return 0L;
        }
        return dstCopyFile.length();
    }

    /**
     * 计算传入File的父目录后，将其与目标目录拼接
     *
     * @param srcFile File对象
     * @param headDir 目标根目录
     * @param findDir 在父目录中以此字符串为分界线，取后部分的字符串
     * @param isCopyStr 为true时按拷贝方式截取父目录
     * @param baseDir 拷贝方式下，后部分的字符串拼接在此目录之后
     * @return String toFilePath
     */
    public static String buildDestPath(File srcFile, String headDir, String findDir, boolean isCopyStr, String baseDir) {
        // headDir is the result whenever neither branch below produces a more specific path.
        String toFilePath = headDir;
        String toMediaName = "";
        String copyFile = "";
        String srcFileParentPath = srcFile.getParent();
        // Copy mode also applies whenever baseDir is given, even if isCopyStr is false.
        if (isCopyStr || baseDir != null) {
            toMediaName = substringAfterSeparator(srcFileParentPath, findDir);
            // For example, a parent of "/x/F/A/B" with findDir "F" yields toMediaName "A/B". Its
            // first "/" is at index 1, so copyFile becomes baseDir + "/B". A single level such as
            // "A" has no separator, so copyFile is just baseDir.
            int tagIndex = toMediaName.lastIndexOf(File.separator);
            if (tagIndex > 0) {
                copyFile = toMediaName.substring(toMediaName.indexOf(File.separator));
                copyFile = baseDir + copyFile;
            } else {
                copyFile = baseDir;
            }
        } else {
            // Non-copy mode keeps everything after findDir, with the prefix from
            // SdCardUtil.getParentPathOrDefault in front.
            toMediaName = extractRelativeSegment(srcFileParentPath, findDir);
        }

        // The copy path is used only when baseDir is non-empty and findDir is one of
        // BackupConstant's SD card directory tags. Otherwise the segment is appended to headDir
        // with a separator.
        if (!TextUtils.isEmpty(baseDir)
                && BackupConstant.getSdcardDirTags().contains(findDir)) {
            toFilePath = new StringBuilder(copyFile).toString();
        } else if (!TextUtils.isEmpty(toMediaName)) {
            toFilePath = new StringBuilder(headDir).append(File.separator).append(toMediaName).toString();
        } else {
            BackupLog.logDebug("MediaFileUtil", "unnormal");
        }
        return toFilePath;
    }

    /**
     * Copy-mode shortcut used by getMediaFileDifferByParam.
     */
    public static String buildDestPathWithCopy(File srcFile, String headDir, String findDir, String baseDir) {
        return buildDestPath(srcFile, headDir, findDir, true, baseDir);
    }

    /**
     * 依据备份恢复/恢复备份数据，获取相应模块的文件迁移信息
     *
     * @param backupConfig the config
     * @param srcFilePath the path part removed from copied documents on restore
     * @return List list of files
     */
    public static List<MediaFile> getMediaFileDiffer(BackupConfig backupConfig, String srcFilePath) {
        // The config getters are used as follows: getCount gives the module number, getNames the
        // file set, getSourceDir the destination prefix, getDestDir the directory used to split
        // source paths, and getBackupName the replacement right path.
        if (backupConfig == null) {
            return new ArrayList<MediaFile>(0);
        }
        Context context = backupConfig.getContext();
        int mainMode = backupConfig.getMode();
        int moduleName = backupConfig.getCount();
        Set<String> srcFileSet = backupConfig.getNames();
        String srcFileSetStr = backupConfig.getSourceDir();
        String dstFileSet = backupConfig.getDestDir();
        String copyPathTag = backupConfig.getBackupName();
        List<MediaFile> retList = new ArrayList<MediaFile>();
        if (srcFileSet == null) {
            return retList;
        }
        // Storage roots are read once and shared by every entry, because both path builders strip
        // them from parent folders.
        String[] allDirs = StorageVolumeUtil.getStoragePaths(context);
        String relName = "";
        for (String srcInfo : srcFileSet) {
            MediaFile mediaFile = new MediaFile(srcInfo);
            File srcFile = SdCardFileUtils.getSdCardFile(srcInfo);
            // Mime name and modification time are set before the existence check, so even missing
            // entries carry them.
            relName = srcFile.getName();
            mediaFile.setMimeType(relName);
            mediaFile.setDateModified(srcFile.lastModified());

            // Same existence rule as checkFileExist, inlined here: module 508 drops missing files,
            // while other modules keep them with status 2.
            if (moduleName == 508) {
                if (!srcFile.exists() || srcFile.isDirectory()) {
                    BackupLog.logError("MediaFileUtil", "getMediaFileDiffer: srcFile = " + srcFile.getPath()
                            + " srcFile.isDirectory() = " + srcFile.isDirectory());
                    mediaFile.setStatus(2);
                    continue;
                }
                retList.add(mediaFile);
            } else {
                retList.add(mediaFile);
                if (!srcFile.exists() || srcFile.isDirectory()) {
                    BackupLog.logError("MediaFileUtil", "getMediaFileDiffer: srcFile = " + srcFile.getPath()
                            + " srcFile.isDirectory() = " + srcFile.isDirectory());
                    mediaFile.setStatus(2);
                    continue;
                }
            }

            // Module 508 is exempt from type checks; mismatched entries keep status 3 and are
            // skipped.
            if (isModuleTypeMismatched(moduleName, mediaFile, srcFile)) {
                continue;
            }

            String destPathName = "";
            // Without a source dir there is no destination prefix, so the entry gets status 4 and
            // no name.
            if (srcFileSetStr == null) {
                mediaFile.setStatus(4);
                continue;
            } else {
                // Restoring module 508 (mainMode 1) rebuilds the copied document's folder under
                // the source dir. An empty computed path falls back to the source dir itself.
                if (moduleName == 508 && mainMode == 1) {
                    String copyFilePath = getCopyFileRestoreRightPath(srcFile, allDirs, dstFileSet, copyPathTag,
                            srcFilePath);
                    if (TextUtils.isEmpty(copyFilePath)) {
                        destPathName = srcFileSetStr;
                    } else {
                        destPathName = new StringBuilder(srcFileSetStr).append(copyFilePath).toString();
                    }
                } else {
                    // Every other combination uses buildRestorePath, which prefixes srcFileSetStr
                    // to the mapped relative path.
                    destPathName = buildRestorePath(mainMode, moduleName, srcFile, allDirs, srcFileSetStr);
                }
            }
            mediaFile.setName(destPathName);
            // The destination found above is a folder, and checkCopyState looks for the source's
            // file name inside it.
            int moduleState = checkCopyState(srcFile, destPathName);
            mediaFile.setStatus(moduleState);
        }
        return retList;
    }

    /**
     * 检查源文件类型是否与模块类型不符（文档模块不检查）
     *
     * @param moduleName 模块号
     * @param mediaFile 文件信息
     * @param srcFile 源文件
     * @return 类型不符时返回true
     */
    public static boolean isModuleTypeMismatched(int moduleName, MediaFile mediaFile, File srcFile) {
        // The type is detected before the 508 test, so checkMediaTypeMatch only runs, and only
        // sets status 3, for other modules.
        int srcFileType = getMediaTypeFromModule(FileTypeDetector.getFileType(srcFile));
        return moduleName != 508 && !checkMediaTypeMatch(mediaFile, srcFileType, moduleName);
    }

    /**
     * 依据备份模块的仓库信息，获取相应模块的文件迁移信息
     *
     * @param moduleName 模块名称
     * @param srcFileSet 源文件路径集合
     * @return 该模块迁移文件集合
     */
    public static List<MediaFile> getMediaFileDifferByRecord(int moduleName, Set<String> srcFileSet) {
        // Rebuilds records from stored lines instead of rescanning destinations.
        BackupLog.logInfo("MediaFileUtil", "getMediaFileDifferByRecord " + " start. moduleName = " + moduleName);
        if (srcFileSet == null || srcFileSet.size() == 0) {
            BackupLog.logError("MediaFileUtil", "srcFileSet is null");
            return Collections.emptyList();
        }
        List<MediaFile> mediaFileList = new ArrayList<MediaFile>(srcFileSet.size());
        for (String srcInfo : srcFileSet) {
            // Each line is expected as "source;destFolder;mimeName;status". For example,
            // "/a/b.jpg;/dst;b.jpg;0" yields name "/dst" and status 0.
            String[] fileInfos = srcInfo.split(";");
            // Lines without exactly four fields are skipped, so a path that itself contains ';' is
            // dropped.
            if (fileInfos.length != 4) {
                BackupLog.logError("MediaFileUtil", "[careful]info split failed, will Failed! srcInfo = " + srcInfo);
                continue;
            }
            String fileName = fileInfos[0];
            MediaFile mediaFile = new MediaFile(fileName);

            File file = SdCardFileUtils.getSdCardFile(fileName);
            mediaFile.setDateModified(file.lastModified());
            mediaFileList.add(mediaFile);
            // The modification time comes from the live source file, while mime, status and name
            // come from the stored fields.
            mediaFile.setMimeType(fileInfos[2]);
            mediaFile.setStatus(NumberParseUtils.parseInt(fileInfos[3], "getMediaFileDifferByRecord:"));
            mediaFile.setName(fileInfos[1]);
        }

        BackupLog.logInfo("MediaFileUtil", "getMediaFileDifferByRecord end.");
        return mediaFileList;
    }

    /**
     * Worker for one chunk of getMediaFileDifferMultiThread. It builds entries with their names,
     * then passes the whole chunk to MediaDbHelper to settle the statuses.
     */
    private static class MediaDiffCallable implements Callable<List> {
        /**
         * The paths are copied into a HashSet, so the chunk no longer depends on the caller's
         * subList view. Order inside a chunk is not kept.
         */
        public Set<String> paths = new HashSet<String>();
        public String destRootPath;
        public int moduleName;
        public int mainMode;
        public String[] allDirs = null;

        public MediaDiffCallable(List<String> paths, String destRootPath, int moduleName, int mainMode,
                          String[] allDirs) {
            this.paths.clear();
            this.paths.addAll(paths);
            this.destRootPath = destRootPath;
            this.moduleName = moduleName;
            this.mainMode = mainMode;
            this.allDirs = allDirs;
        }

        @Override
        public List<MediaFile> call() throws Exception {
            List<MediaFile> retList = new ArrayList<MediaFile>(paths.size());

            for (String srcInfo : paths) {
                MediaFile mediaFile = new MediaFile(srcInfo);
                File srcFile = SdCardFileUtils.getSdCardFile(srcInfo);
                retList.add(mediaFile);
                // -1 marks an entry that passed no check yet. Entries that reach the end keep -1
                // here and are then passed to MediaDbHelper.fillMediaStatus.
                mediaFile.setStatus(-1);
                mediaFile.setMimeType(srcFile.getName());
                mediaFile.setSize(srcFile.length());
                mediaFile.setDateModified(srcFile.lastModified());

                // Missing files and directories get status 2 and no destination name.
                if (!srcFile.exists() || srcFile.isDirectory()) {
                    BackupLog.logError("MediaFileUtil", "call() : srcFile = " + srcFile.getPath()
                            + " srcFile.isDirectory() = " + srcFile.isDirectory());
                    mediaFile.setStatus(2);
                    continue;
                }
                // A null root gives status 4, the same as an absent destination in checkCopyState.
                if (destRootPath == null) {
                    mediaFile.setStatus(4);
                    continue;
                }
                // A type mismatch leaves status 3, set inside checkMediaTypeMatch, and skips the
                // path.
                int srcFileType = getMediaTypeFromModule(FileTypeDetector.getFileType(srcFile));
                if (!checkMediaType(mediaFile, srcFileType, moduleName)) {
                    continue;
                }
                String dstPath = buildRestorePath(mainMode, moduleName, srcFile, allDirs, destRootPath);
                mediaFile.setName(dstPath);
            }

            // Database values for the whole chunk are fetched in one call and applied with the
            // shared roots and destination root.
            MediaDbHelper.fillMediaStatus(retList, MediaDbHelper.getValuesForMedia(retList, mainMode, moduleName),
                    allDirs, destRootPath, mainMode);

            BackupLog.logInfo("MediaFileUtil", "this thread end, now retList.size = " + retList.size());
            return retList;
        }

    }

    public static boolean checkMediaType(MediaFile mediaFile, int srcFileType,
            int moduleName) {
        return checkMediaTypeMatch(mediaFile, srcFileType, moduleName);
    }

    /**
     * get the file list for multi thread analyze
     *
     * @param context the context
     * @param mainMode backup or restore mode
     * @param moduleName the name of module
     * @param srcFileSet the source file list
     * @param destRootPath the path of dest analyze
     * @return List list of files
     */
    public static List<MediaFile> getMediaFileDifferMultiThread(Context context, int mainMode, int moduleName,
            Set<String> srcFileSet, String destRootPath) {
        // A null set yields an empty list; no tasks are started.
        List<MediaFile> retList = new ArrayList<MediaFile>();
        if (srcFileSet == null) {
            BackupLog.logInfo("MediaFileUtil", "getMediaFileDiffer srcFileSet is null");
            return retList;
        }
        // Roots are read once on the calling thread and shared read-only by all tasks.
        final String[] allDirs = StorageVolumeUtil.getStoragePaths(context);
        BackupLog.logInfo("MediaFileUtil", "destRootPath= ", destRootPath);
        // The set is copied into a list so that it can be cut into index ranges.
        List<String> srcListFileSet = new ArrayList<String>(srcFileSet.size());
        srcListFileSet.addAll(srcFileSet);

        // split into multi thread
        int srcFileSetSize = srcListFileSet.size();
        List<FutureTask> futureTaskList = new ArrayList<FutureTask>();
        // The loop runs size / 3000 + 1 times. For example, 6500 files give the ranges [0,3000),
        // [3000,6000) and [6000,6500). An exact multiple such as 6000 adds a final empty range,
        // and 0 files give one empty task.
        for (int i = 0; i < srcFileSetSize / 3000 + 1; i++) {
            BackupLog.logInfo("MediaFileUtil", "start a thread, with startIndex = " + i
                    + ", with srcFileSetSize = " + srcFileSetSize);
            int startIndex = i * 3000;
            int endIndex = (i + 1) * 3000;
            // This clamp keeps the last range inside the list.
            if (srcFileSetSize <= endIndex) {
                endIndex = srcFileSetSize;
            }
            // subList is a view of srcListFileSet; the callable copies it before the task can run.
            List<String> srcListSubFileSet = srcListFileSet.subList(startIndex, endIndex);
            FutureTask scanTask = new FutureTask(new MediaDiffCallable(srcListSubFileSet, destRootPath, moduleName,
                    mainMode, allDirs));
            // Tasks are submitted first and collected afterwards, so the chunks can run
            // concurrently.
            TaskExecutor.execute(scanTask);
            futureTaskList.add(scanTask);
        }

        // get() blocks in submission order, so results are joined chunk by chunk in that order.
        try {
            for (FutureTask futureTask : futureTaskList) {
                if (futureTask != null) {
                    retList.addAll((List<MediaFile>) futureTask.get());
                    BackupLog.logInfo("MediaFileUtil", "do a futureTask.get(), adding to retList.");
                }
            }

        } catch (InterruptedException e) {
            // An interrupt or a failed task stops collection; the chunks gathered so far are still
            // returned.
            BackupLog.logErrorWithCause("MediaFileUtil", "InterruptedException", e);
        } catch (ExecutionException e) {
            BackupLog.logErrorWithCause("MediaFileUtil", "ExecutionException", e);
        }

        BackupLog.logInfo("MediaFileUtil", "getMediaFileDiffer ok, retList.size = " + retList.size());
        return retList;
    }

    /**
     * 计算拷贝文档恢复时的目标相对路径
     *
     * @param srcFile source file
     * @param allDirs storage paths
     * @param baseDir dir used to split the parent path
     * @param rightFilePath right path
     * @param copyFilePath path part replaced by rightFilePath
     * @return right path string
     */
    public static String getCopyFileRestoreRightPath(File srcFile, String[] allDirs, String baseDir,
        String rightFilePath, String copyFilePath) {
        // Works on the parent folder, so the file name is never part of the result.
        String parentFile = srcFile.getParent();
        // Relative part of the parent: the text after baseDir when the parent contains it,
        // otherwise the parent with its storage root stripped.
        String filePath = getRelativeToRoot(parentFile, allDirs, baseDir);
        String rightFilePathTemp = "";
        // First rule: when both values are given and the relative path contains copyFilePath, that
        // part is cut out and rightFilePath put in front. For example, "/Copied/Sub" with copy
        // "/Copied" and right "/R" gives "/R/Sub".
        if (!TextUtils.isEmpty(rightFilePath) && !TextUtils.isEmpty(copyFilePath)) {
            BackupLog.logInfo("MediaFileUtil", "getCopyFileRestoreRightPath: restoreRightPath and copyFilePath "
                    + "is not empty.");
            if (filePath.contains(copyFilePath)) {
                String onlyPath = filePath.replace(copyFilePath, "");
                return new StringBuilder(rightFilePath).append(onlyPath).toString();
            }
        }
        // With only rightFilePath available, a matching "/hiaction/Digest" suffix is collapsed.
        // Otherwise just the last folder of the relative path is kept under rightFilePath.
        if (!TextUtils.isEmpty(rightFilePath)) {
            BackupLog.logInfo("MediaFileUtil", "getCopyFileRestoreRightPath: restoreRightPath is not empty.");
            String videoTag = "/hiaction/Digest";
            if (filePath.contains(videoTag) && rightFilePath.endsWith(videoTag)) {
                String onlyPath = filePath.replace(videoTag, "");
                rightFilePathTemp = new StringBuilder(rightFilePath).append(onlyPath).toString();
            } else {
                // For example, "/Docs/Sub" has its last separator at index 5, so the result is
                // right + "/Sub". A path such as "/Docs" (index 0) gives rightFilePath alone.
                int tagIndex = filePath.lastIndexOf(File.separator);
                if (tagIndex > 1) {
                    String copyFile = filePath.substring(tagIndex);
                    rightFilePathTemp = new StringBuilder(rightFilePath).append(copyFile).toString();
                } else {
                    rightFilePathTemp = rightFilePath;
                }
            }
        } else if (!TextUtils.isEmpty(filePath)) {
            BackupLog.logInfo("MediaFileUtil", "getCopyFileRestoreRightPath: rightFilePath is not empty.");
            // Without a right path, the relative path itself is used; an empty relative path
            // leaves "".
            rightFilePathTemp = filePath;
        } else {
            BackupLog.logDebug("MediaFileUtil", "unNormal");
        }
        return rightFilePathTemp;
    }

    /**
     * Joins destRootPath with the module-specific relative path; a null result signals an empty
     * root or a null file.
     */
    public static String buildRestorePath(int mainMode, int moduleName, File srcFile,
            String[] allDirs, String destRootPath){
        if (TextUtils.isEmpty(destRootPath) || null == srcFile) {
            BackupLog.logWarn("MediaFileUtil", "has null parameter");
            return null;
        }
        String parentDir = srcFile.getParent();
        // For example, a parent of "/storage/emulated/0/DCIM/Camera" with that first root listed
        // gives "/DCIM/Camera".
        String filePath = stripStorageRoot(parentDir, allDirs);
        String toRelName = "";
        // Mode 0 maps into the backup layout (getBackupPath) and mode 1 maps back to the device
        // layout (toRelativePath).
        if (mainMode == 0) {
            toRelName = MediaFileUtil.getBackupPath(moduleName, filePath);
        } else if (mainMode == 1) {
            toRelName = MediaFileUtil.toRelativePath(moduleName, filePath);
        } else {
            BackupLog.logDebug("MediaFileUtil", "unNormal");
            toRelName = destRootPath;
        }
        // An empty mapped path leaves just the root, so the result is never shorter than
        // destRootPath.
        if (!TextUtils.isEmpty(toRelName)) {
            toRelName = new StringBuilder(destRootPath).append(toRelName).toString();
        } else {
            toRelName = destRootPath;
        }
        return toRelName;
    }

    /**
     * Returns the input unchanged when it is null or empty. baseDir must be non-null, since
     * String.contains throws on null.
     */
    public static String getRelativeToRoot(String file, String[] allDirs, String baseDir) {
        if (TextUtils.isEmpty(file)) {
            return file;
        }
        String relativePath = "";
        if (file.contains(baseDir)) {
            // split takes baseDir as a regular expression, and only the piece after its first
            // occurrence is kept. For example, "/a/B/c" split on "/B" gives "/c".
            String[] pathSegments = file.split(baseDir);
            relativePath = pathSegments.length >= 2 ? pathSegments[1] : "";
        } else {
            // Without baseDir in the path, the storage root is stripped instead.
            relativePath = stripStorageRoot(file, allDirs);
        }
        return relativePath;
    }

    /**
     * Removes the first listed root that prefixes the path; allDirs must be non-null for the loop.
     */
    public static String stripStorageRoot(String parentFile, String[] allDirs) {
        if (TextUtils.isEmpty(parentFile)) {
            return parentFile;
        }
        int offset = 0;
        // Array order decides which root wins, so a shorter root listed first would be stripped
        // before a longer one that is also a prefix.
        for (String dir : allDirs) {
            if (!TextUtils.isEmpty(dir) && parentFile.startsWith(dir)) {
                offset = dir.length();
                break;
            }
        }
        // With no matching root, the path is returned as is.
        return offset > 0 ? parentFile.substring(offset) : parentFile;
    }

    /**
     * Reads the shared enabled flag.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * @param bEnabled the bEnabled to set
     */
    public static void setEnabled(boolean bEnabled) {
        // Sets the shared flag, which is visible to every caller of this class.
        enabled = bEnabled;
    }

    /**
     * Returns "" when deletePattern is absent, and the input itself when it is null or empty.
     */
    public static String extractRelativeSegment(String file, String deletePattern) {
        if (TextUtils.isEmpty(file)) {
            return file;
        }
        String relativePath = "";
        if (file.contains(deletePattern)) {
            String[] pathSegments = file.split(deletePattern);
            if (pathSegments.length > 1) {
                // The second split piece is prefixed with what SdCardUtil.getParentPathOrDefault
                // returns for an empty default.
                String selectedDbFile = SdCardUtil.getParentPathOrDefault("");
                relativePath = selectedDbFile + pathSegments[1];
            }
        }
        return relativePath;
    }

    /**
     * Like extractRelativeSegment, but it splits on pattern + separator and adds no prefix.
     */
    public static String substringAfterSeparator(String file, String deletePattern) {
        if (TextUtils.isEmpty(file)) {
            return file;
        }
        String relativePath = "";
        if (file.contains(deletePattern)) {
            // Only the second piece is kept. For example, "/r/F/A/B" on "F/" gives "A/B", while
            // "/r/F/A/F/C" gives only "A/".
            String[] pathSegments = file.split(deletePattern + File.separator);
            if (pathSegments.length >= 2) {
                relativePath = pathSegments[1];
            }
        }
        return relativePath;
    }

    /**
     * Creates dir and any missing ancestors. It returns true when the directory exists afterwards,
     * whether it was created here or was already present.
     */
    public static boolean ensureDirExists(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.exists()) {
            return true;
        }
        // Recursion climbs until it reaches an existing ancestor, then creates folders on the way
        // back down, one mkdir per level.
        File parentDir = dir.getParentFile();

        boolean result = false;
        // mkdir creates a single level, which is why the parent must exist first.
        if (parentDir.exists()) {
            result = dir.mkdir();
        } else {
            result = ensureDirExists(parentDir);
            if (result) {
                result = dir.mkdir();
            }
        }
        // A failed mkdir is not final. The directory may have been created elsewhere in the
        // meantime, so existence decides the result.
        if (!result) {
            // 创建失败时，再次检查目录是否已存在
            BackupLog.logInfo("MediaFileUtil", "buildPath, will ensure exist? destDirFile = " + dir.getPath());
            boolean isExist = dir.exists();
            if (!isExist) {
                BackupLog.logError("MediaFileUtil", "buildPath, isExist == false.");
            } else {
                BackupLog.logInfo("MediaFileUtil", "buildPath, isExist == true.");
            }
            result = isExist;
        }
        return result;
    }

    /**
     * 依据模块自定义路径检测所在路径是否需要被转移
     *
     * @param mainMode 备份为0，恢复为1
     * @param moduleName 模块号
     * @param filePath 该待转移文件的原始绝对路径
     * @param allDirs 手机设备下存储设备的根路径信息
     * @return 检测完毕后的分类:
     *  2 表示位于相机目录或备份的photo/video目录;
     *  3 表示位于截图目录;
     *  4 表示路径为空或无需检测
     */
    public static int checkMediaPathState(int mainMode, int moduleName, String filePath, String[] allDirs) {
        int state;
        // The state is judged on the path with its storage root removed, so the same rules apply
        // on every volume.
        String subFileDir = stripStorageRoot(filePath, allDirs);
        if (TextUtils.isEmpty(subFileDir)) {
            return 4;
        }
        // Only modules 503 and 505 are classified; every other module and mode gives 4.
        if (0 == mainMode
                && (moduleName == 503 || moduleName == 505)) {
            if (subFileDir.startsWith("/DCIM/Camera")) {
                state = 2;
            } else if (subFileDir.startsWith("/DCIM/Screenshots")
                    || subFileDir.startsWith("/Pictures/Screenshots")) {
                state = 3;
            } else {
                state = 4;
                BackupLog.logDebug("MediaFileUtil", "mediaType unnormal");
            }
        } else if (1 == mainMode
                && (moduleName == 503 || moduleName == 505)) {
            // In restore mode the backup layout is checked. Screenshots are recognised under
            // either of two backup root spellings, and for both the DCIM and Pictures origins.
            boolean isCorrectPath = subFileDir.startsWith("/HuaweiBackup/media/photo")
                    || subFileDir.startsWith("/HuaweiBackup/media/video");
            boolean isScreenShotsPath = subFileDir.startsWith("/HuaweiBackup/media/pictures/DCIM/Screenshots")
                    || subFileDir.startsWith("/Huawei/Backup/media/pictures/DCIM/Screenshots")
                    || subFileDir.startsWith("/HuaweiBackup/media/pictures/Pictures/Screenshots")
                    || subFileDir.startsWith("/Huawei/Backup/media/pictures/Pictures/Screenshots");
            if (isCorrectPath) {
                state = 2;
            } else if (isScreenShotsPath) {
                state = 3;
            } else {
                state = 4;
            }
        } else {
            state = 4;
        }
        return state;
    }

    /**
     * Reads byteNum bytes from offset as a little-endian unsigned value. Byte counts outside 1 to
     * 4 return 0, and offset + byteNum must stay within src.
     */
    public static int bytesToInt(byte[] src, int offset, int byteNum) {
        int value = 0;
        if (byteNum < 1 || byteNum > 4) {
            BackupLog.logError("MediaFileUtil", "bytesNum must be bigger than 0 and less than 5!");
            return 0;
        }
        for (int i = 0; i < byteNum; i++) {
            // The byte at offset + k is shifted by 8 * k. For example, {0x01, 0x02, 0x00, 0x00}
            // gives 1 + (2 << 8) = 513.
            value += (src[byteNum - 1 - i + offset] & 0xFF) << ((byteNum - 1 - i) * 8);
        }
        return value;
    }

    /**
     * Get fyuse tag ID.
     *
     * @param srcPath file path
     * @return String fyuse tag id
     */
    public static String readFyuseTagId(String srcPath) {
        // Reads a trailer laid out as [tagId bytes][4-byte little-endian length][marker]. For a
        // 100-byte file with length 5, the marker is at 94 to 99, the length at 90 to 93 and the
        // ID at 85 to 89. Returns null when there is no marker, the length is not positive, or an
        // error occurs.
        String tagId = null;
        RandomAccessFile srcFile = null;
        try {
            srcFile = new RandomAccessFile(srcPath, "r");
            long fileLength = srcFile.length();
            // The reader seeks to the length field just before the marker, so the two reads that
            // follow run forward in layout order.
            long tagPosition = fileLength - TAG_LENGTH - 4;
            srcFile.seek(tagPosition);
            byte[] lenByte = new byte[4];
            byte[] tagByte = new byte[TAG_LENGTH];
            // A failed length read is only logged; the marker test below still decides whether the
            // tag is accepted.
            if (srcFile.read(lenByte) == -1) {
                BackupLog.logError("MediaFileUtil", "checkFyuseFileData length -1:");
            }
            // The length is decoded before the marker is verified, but it is only used once the
            // marker matches.
            int len = bytesToInt(lenByte, 0, 4);
            // 读取fyuse标记，判断是否为fyuse文件
            if (srcFile.read(tagByte) == TAG_LENGTH && Arrays.equals(tagByte, FYUSE_TAG)) {
                BackupLog.logInfo("MediaFileUtil", "checkFyuseFileData tagID length:" + len);
                // A length of 0 or less means there is no ID, so tagId stays null.
                if (len > 0) {
                    byte[] tagIdByte = new byte[len];
                    // The ID sits directly before the length field, len bytes further back.
                    srcFile.seek(fileLength - TAG_LENGTH - 4 - len);
                    if (srcFile.read(tagIdByte) == -1) {
                        BackupLog.logError("MediaFileUtil", "checkFyuseFileData lenRead -1:");
                    }
                    // The ID bytes are decoded as UTF-8.
                    tagId = new String(tagIdByte, "UTF-8");
                }
                BackupLog.logInfo("MediaFileUtil", "checkFyuseFileData find fuse file,tagId:" + tagId
                        + ";length: " + len);
            }
        } catch (FileNotFoundException e) {
            BackupLog.logError("MediaFileUtil", "checkFyuseFileData FileNotFoundException");
        } catch (IOException e) {
            BackupLog.logError("MediaFileUtil", "checkFyuseFileData IOException,error message:" + e.getMessage());
        } catch (RuntimeException e) {
            BackupLog.logError("MediaFileUtil", "Runtime check fyuse Data ERROR!");
        } catch (Exception e) {
            BackupLog.logError("MediaFileUtil", "checkFyuseFileData error");
        } finally {
            // The file is closed on every path, including the error paths above.
            closeFile(srcFile);
        }
        return tagId;
    }

    /**
     * Accepts null. A failure on close is logged and not rethrown.
     */
    public static void closeFile(RandomAccessFile file) {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (IOException e) {
            BackupLog.logError("MediaFileUtil", "closeRandomAccessFile IOException,error message:" + e.getMessage());
        }
    }

    /**
     * One entry for each file of the config's set that lies below its source folder: the entry
     * names the folder the file is copied to, below the backup folder and the store's prefix, and
     * whether a copy of the same size is already there.
     */
    public static List<MediaFile> buildMediaFileList(ScanConfig config) {
        // The config's excluded-names set is the list of files scanned here.
        Set<String> files = config.getExcludedNames();
        List<MediaFile> list = new ArrayList<MediaFile>(files == null ? 0 : files.size());
        // A null set or source dir gives an empty list.
        if (files == null || config.getSourceDir() == null) {
            return list;
        }
        for (String path : files) {
            File srcFile = SdCardFileUtils.getSdCardFile(path);
            // Directories, missing files and paths outside the source dir are skipped without an
            // entry.
            if (!srcFile.isFile() || !path.startsWith(config.getSourceDir())) {
                continue;
            }
            MediaFile mediaFile = new MediaFile(path);
            // The startsWith check above ensures this cut is safe. For example, source "/s" and
            // file "/s/a/b.jpg" give "/a".
            String relative = srcFile.getParent().substring(config.getSourceDir().length());
            // For example, backupDir + "/" + prefix + "/a". The prefix is joined directly, so any
            // separator between it and the relative path comes from the relative path itself.
            String destDir = config.getBackupDir() + File.separator + config.getStorePrefix() + relative;
            mediaFile.setName(destDir);
            mediaFile.setMimeType(srcFile.getName());
            mediaFile.setSize(srcFile.length());
            mediaFile.setDateModified(srcFile.lastModified());
            // Same status rules as the other builders: 0 for a same-size copy, 1 for a size
            // difference, 4 when absent.
            mediaFile.setStatus(checkCopyState(srcFile, destDir));
            list.add(mediaFile);
        }
        return list;
    }

    /**
     * Maps source files into the store's database folder, keeping their folder path from the
     * module's folder name onward.
     */
    public static List<MediaFile> getMediaFileByModuleName(Set<String> srcFileSet, int moduleName,
                                                           StoreHandler storeHandler) {
        if (srcFileSet == null || storeHandler == null) {
            return new ArrayList<MediaFile>(0);
        }
        List<MediaFile> mediaFileList = new ArrayList<MediaFile>(srcFileSet.size());
        // For an unsupported module this is "", and indexOf("") is 0, so the whole parent path is
        // kept.
        String realPath = getRealPathByModule(moduleName);
        String rootPath = storeHandler.getDatabasePath();
        // rootDir is the database file's folder. For example, "/data/store/db.db" gives
        // "/data/store".
        String rootDir = rootPath.substring(0, rootPath.lastIndexOf(File.separator));
        for (String srcInfo : srcFileSet) {
            MediaFile mediaFile = new MediaFile(srcInfo);
            File srcFile = new File(srcInfo);
            // Entries are added before the check, so missing files appear with status 2.
            mediaFileList.add(mediaFile);
            if (!srcFile.exists() || srcFile.isDirectory()) {
                BackupLog.logError("MediaFileUtil", "getMediaFileByModuleName: srcFile = " + srcFile.getPath()
                        + " srcFile.isDirectory() = " + srcFile.isDirectory());
                mediaFile.setStatus(2);
                continue;
            }
            mediaFile.setMimeType(srcFile.getName());
            mediaFile.setDateModified(srcFile.lastModified());
            int moduleState;
            String parentFile = srcFile.getParent();
            // For example, a parent of "/x/MicroMsg/img" gives "MicroMsg/img", and with the root
            // above the destination is "/data/store/MicroMsg/img".
            String destPath = parentFile.substring(parentFile.indexOf(realPath), parentFile.length());
            String fileRootPath;
            // An empty slice keeps rootDir alone, so no trailing separator is added.
            if (destPath.length() != 0) {
                fileRootPath = rootDir + File.separator + destPath;
            } else {
                fileRootPath = rootDir;
            }
            mediaFile.setName(fileRootPath);
            moduleState = checkCopyState(srcFile, fileRootPath);
            mediaFile.setStatus(moduleState);
        }
        return mediaFileList;
    }

    /**
     * 据模块提供的文件信息， 获取文件的媒体类型
     *
     * @param moduleType 模块ID
     * @return 返回模块文件对应的类型
     */
    public static int getMediaTypeFromModule(int moduleType) {
        // Folds the detector's codes onto the four media module numbers used by the type checks.
        switch (moduleType) {
            case 503:
                return 503;
            case 504:
                return 504;
            case 505:
                return 505;
            // The codes 5061 to 5065 all count as 506.
            case 506:
            case 5061:
            case 5062:
            case 5063:
            case 5064:
            case 5065:
                return 506;
            // -1 matches no module number, so an unrecognised file type always fails the type
            // checks.
            default:
                return -1;
        }
    }

    /**
     * 据模块ID，获取文件的媒体信息
     *
     * @param moduleType 模块ID
     * @return 返回本地文件操作的MIMETYPE信息
     */
    public static String getMimeType(int moduleType) {
        // Module pairs share a MIME pattern: 503 and 512, 504 and 513, 505 and 514, 506 and 515.
        String mime;
        switch (moduleType) {
            case 503:
                mime = "image/*";
                break;
            case 504:
                mime = "audio/*";
                break;
            case 505:
                mime = "video/*";
                break;
            case 506:
                mime = "application/*";
                break;
            case 512:
                mime = "image/*";
                break;
            case 513:
                mime = "audio/*";
                break;
            case 514:
                mime = "video/*";
                break;
            case 515:
                mime = "application/*";
                break;
            // Any other number falls back to the image pattern, so the result is never null.
            default:
                mime = "image/*";
                break;
        }
        return mime;
    }
}
