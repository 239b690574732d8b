/*
 * Keeps per-type maps of media paths in memory and persists path lists as UTF-8 text files, one
 * entry per line, in the app-private directory named medaicache. One shared instance holds four
 * maps (pictures, audio, video, documents) that are set from outside and selected by type code
 * through getDiffMapByType. The static writer and readers all build the cache file path the same
 * way: the directory's canonical path, a separator, then the given name. writeMediaFileSet
 * replaces a file, readMediaFileSet loads it as a set, and readMediaFileSetForRestore groups its
 * lines by the timestamp folder found in each path.
 */
package app.backup.media;

import android.content.Context;
import android.text.TextUtils;

import app.backup.storage.IoUtils;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MediaCacheHelper
 */
public class MediaCacheHelper {
    /**
     * 换行符
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * This instance is created when the class loads, and getInstance returns whatever this field
     * holds.
     */
    public static MediaCacheHelper instance = new MediaCacheHelper();
    /**
     * All four maps stay null until a setter runs. The setters keep the caller's map object
     * itself, so clearing it here also empties the caller's map.
     */
    public Map<String, String> picturesDiffMap;
    public Map<String, String> moviesDiffMap;
    public Map<String, String> audiosDiffMap;
    public Map<String, String> docDiffMap;

    /**
     * MediaCacheHelper
     *
     * @return MediaCacheHelper
     */
    public static MediaCacheHelper getInstance() {
        return instance;
    }

    /**
     * 设置待备份视频列表
     *
     * @param moviesDiffMap 视频路径列表
     */
    public void setMoviesDiffMap(Map<String, String> moviesDiffMap) {
        this.moviesDiffMap = moviesDiffMap;
    }

    public final Map<String, String> getPicturesDiffMap() {
        return picturesDiffMap;
    }

    public final Map<String, String> getMoviesDiffMap() {
        return moviesDiffMap;
    }

    /**
     * 设置待备份图片列表
     *
     * @param mediaPicturesDiffMap 图片路径列表
     */
    public void setPicturesDiffMap(Map<String, String> mediaPicturesDiffMap) {
        this.picturesDiffMap = mediaPicturesDiffMap;
    }

    public final Map<String, String> getAudiosDiffMap() {
        return audiosDiffMap;
    }

    /**
     * 设置待备份文档列表
     *
     * @param docDiffMap docDiffMap
     */
    public void setDocDiffMap(Map<String, String> docDiffMap) {
        this.docDiffMap = docDiffMap;
    }

    public final Map<String, String> getDocDiffMap() {
        return docDiffMap;
    }

    /**
     * 设置待备份音频列表
     *
     * @param audiosDiffMap 音频路径列表
     */
    public void setAudiosDiffMap(Map<String, String> audiosDiffMap) {
        this.audiosDiffMap = audiosDiffMap;
    }

    /**
     * 通过模块类型获取对应的媒体列表
     *
     * @param mediaType 媒体类型
     * @return 媒体列表
     */
    public Map<String, String> getDiffMapByType(int mediaType) {
        BackupLog.logInfo("MediaCacheHelper", "getMediaDiffInfoByName start, mediaType = " + mediaType);
        Map<String, String> diffMap = null;
        // The codes follow the mapping used across the package: 503 pictures, 504 audio, 505
        // video, 506 documents. Any other code falls to the default branch.
        switch (mediaType) {
            case 503: // 图片
                diffMap = getPicturesDiffMap();
                break;
            case 504: // 音频
                diffMap = getAudiosDiffMap();
                break;
            case 505: // 视频
                diffMap = getMoviesDiffMap();
                break;
            case 506: // 文档
                diffMap = getDocDiffMap();
                break;
            default:
                BackupLog.logError("MediaCacheHelper", "[careful]moduleName is not support!");
                break;
        }
        // An unknown type, or a map that was never set, yields a fresh empty HashMap that is not
        // stored, so entries a caller adds to it are lost. The result is therefore never null.
        if (diffMap == null) {
            BackupLog.logError("MediaCacheHelper", "DiffMap is null!");
            diffMap = new HashMap<String, String>();
        }
        return diffMap;
    }

    /**
     * 清空缓存的媒体备份列表
     */
    public void clearAllDiffMaps() {
        BackupLog.logInfo("MediaCacheHelper", "clearAllMediaDiffInfoMap start");
        // Each map is emptied in place, not set to null, so references that callers already hold
        // see the cleared state. Maps that were never set are skipped.
        if (moviesDiffMap != null) {
            moviesDiffMap.clear();
        }
        if (picturesDiffMap != null) {
            picturesDiffMap.clear();
        }
        if (audiosDiffMap != null) {
            audiosDiffMap.clear();
        }
        if (docDiffMap != null) {
            docDiffMap.clear();
        }
    }

    /**
     * 将列表写入持久化设备
     *
     * @param context      应用上下文
     * @param fileName     文件名
     * @param backUpFilePath 待写入的列表
     * @return 成功时返回值为0
     */
    public static int writeMediaFileSet(Context context, String fileName, String[] backUpFilePath) {
        // Returns -1 for bad arguments, an unresolvable path or a write error. Write errors are
        // also logged.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return -1;
        }
        // Context.getDir is expected to create the directory. If it is still missing, mkdir is
        // tried, and a failure is only logged.
        File dir = context.getDir("medaicache", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                BackupLog.logError("MediaCacheHelper", "writeMediaFileSet: mediaCache mkdir fail");
            }
        }
        String fileCacheDirStr = null;
        try {
            // The same path rule appears in readMediaFileSet and getRestoreFile, so a name written
            // here is found by both readers.
            fileCacheDirStr = new StringBuilder(dir.getCanonicalPath()).append(File.separator).append(fileName).toString();
        } catch (IOException e) {
            BackupLog.logError("MediaCacheHelper", "get secFile error " + e.getMessage());
        }
        if (fileCacheDirStr == null) {
            return -1;
        }

        File mediaCacheFile = SdCardFileUtils.getSdCardFile(fileCacheDirStr);
        // Old contents are removed before anything else, including for an empty list. A failed
        // delete is logged and the method carries on.
        if (mediaCacheFile.exists()) {
            if (!mediaCacheFile.delete()) {
                BackupLog.logError("MediaCacheHelper", "writeMediaFileSet: mediaCacheFile delete fail");
            }
        }

        // A null or empty list returns after the old cache file is deleted, so the previous
        // contents are no longer readable.
        if (backUpFilePath == null || backUpFilePath.length <= 0) {
            return 0;
        }

        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            fos = SdCardFileUtils.getSdCardFileOutputStream(SdCardFileUtils.getSdCardFile(fileCacheDirStr));
            writer = new OutputStreamWriter(fos, "UTF-8");
            // Each path is followed by the platform line separator, so each line read back is one
            // entry. A path containing a line break would come back as two entries. A null element
            // makes write throw; that is caught below as a runtime error and returns -1.
            for (String path : backUpFilePath) {
                writer.write(path);
                writer.write(LINE_SEPARATOR);
            }
            writer.flush();
        } catch (RuntimeException ex) {
            BackupLog.logError("MediaCacheHelper", "Runtime writeMediaFileSet  ERROR!");
            return -1;
        } catch (Exception ex) {
            BackupLog.logError("MediaCacheHelper", "writeMediaFileSet  ERROR!");
            return -1;
        } finally {
            IoUtils.close(fos);
            IoUtils.close(writer);
        }
        return 0;
    }

    /**
     * 将数据从持久化设备读取到内存
     *
     * @param context  应用上下文
     * @param fileName 文件名
     * @return 读取出的列表
     */
    public static Set<String> readMediaFileSet(Context context, String fileName) {
        BackupLog.logInfo("MediaCacheHelper", "readMediaFileSet enter! keyName = " + fileName);
        // Returns null for bad arguments, an unresolvable path or a missing file. If reading fails
        // after the file is opened, it returns the entries read so far, so null means there is no
        // cache file, not that the file is empty.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File dir = context.getDir("medaicache", Context.MODE_PRIVATE);
        String getPath = null;
        try {
            getPath = dir.getCanonicalPath() + File.separator + fileName;
        } catch (IOException e) {
            BackupLog.logError("MediaCacheHelper", "get secFile error " + e.getMessage());
        }
        if (getPath == null) {
            BackupLog.logError("MediaCacheHelper", "filePath is null, return results 0.");
            return null;
        }

        File mediaFilesCache = SdCardFileUtils.getSdCardFile(getPath);
        if (!mediaFilesCache.exists()) {
            return null;
        }
        // A set drops duplicate lines and keeps no order, so the file's line order is not
        // preserved.
        Set<String> backupList = new HashSet<String>(16);
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        FileInputStream fos = null;
        try {
            fos = SdCardFileUtils.getSdCardFileInputStream(mediaFilesCache);
            reader = new InputStreamReader(fos, "UTF-8");
            bufferedReader = new BufferedReader(reader);
            String line = bufferedReader.readLine();
            while (line != null) {
                backupList.add(line);
                line = bufferedReader.readLine();
            }
        } catch (RuntimeException ex) {
            BackupLog.logError("MediaCacheHelper", "Runtime readMediaFileSet ERROR!");
        } catch (Exception ex) {
            BackupLog.logError("MediaCacheHelper", "readMediaFileSet ERROR!");
        } finally {
            IoUtils.close(bufferedReader);
            IoUtils.close(reader);
            IoUtils.close(fos);
        }
        BackupLog.logInfo("MediaCacheHelper", "readMediaFileSet ok!");
        return backupList;
    }

    /**
     * 从持久化设备读取信息到内存
     *
     * @param context  应用上下文
     * @param fileName 文件名字
     * @return 根据pathTimeTag的键值对由路径构成的Map
     */
    public static Map<String, Set<String>> readMediaFileSetForRestore(Context context, String fileName) {
        // Argument checks and the file lookup come from getRestoreFile. A null from it means there
        // is no usable cache file, and null is passed on.
        File mediaFilesCache = getRestoreFile(context, fileName);
        if (mediaFilesCache == null) {
            return null;
        }

        Map<String, Set<String>> backupList = new HashMap<String, Set<String>>(16);
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        FileInputStream fos = null;
        try {
            fos = SdCardFileUtils.getSdCardFileInputStream(mediaFilesCache);
            // A null stream gives an empty map, unlike the null returned for a missing file.
            if (fos == null) {
                return backupList;
            }
            reader = new InputStreamReader(fos, "UTF-8");
            bufferedReader = new BufferedReader(reader);
            String path = bufferedReader.readLine();
            while (path != null) {
                addPathToMap(backupList, path);
                path = bufferedReader.readLine();
            }
        } catch (IOException ex) {
            BackupLog.logError("MediaCacheHelper", "readMediaFileSetForRestore ERROR!");
        } finally {
            IoUtils.close(bufferedReader);
            IoUtils.close(reader);
            IoUtils.close(fos);
        }
        BackupLog.logInfo("MediaCacheHelper", "readMediaFileSet ok!");
        return backupList;
    }

    public static void addPathToMap(Map<String, Set<String>> backupList, String path) {
        // Files each path under a key. Example, with T a matched tag: an existing /b/T/x.jpg goes
        // under key /b/T. If that file does not exist, the path becomes /b/x.jpg and goes under
        // UNENCRYPT. A path with no tag also goes under UNENCRYPT, unchanged.
        String pathTimeTag = extractTimeTag(path);
        String key = "UNENCRYPT";
        File restoreFile = new File(path);
        if (!restoreFile.exists()) {
            // 文件不存在时去掉路径中的时间戳目录
            int index = path.indexOf(pathTimeTag);
            // end skips the tag plus the one character after it, normally the separator, so the
            // whole directory level is removed. When the tag sits at the end of the path or one
            // character before it, lastPart stays empty.
            int end = index + pathTimeTag.length() + 1;
            String firstPart = "";
            String lastPart = "";
            if (index >= 0 && index < path.length()) {
                firstPart = path.substring(0, index);
            }
            if (end >= 0 && end < path.length()) {
                lastPart = path.substring(end);
            }
            // With no tag found, index is -1 and the path is kept as is. Either way the entry is
            // then filed under UNENCRYPT.
            if (index >= 0) {
                path = firstPart + lastPart;
            }
            pathTimeTag = "UNENCRYPT";
        }

        int keyEnd = path.indexOf(pathTimeTag) + pathTimeTag.length();
        if (!pathTimeTag.equals("UNENCRYPT")) {
            key = path.substring(0, keyEnd);
        }
        BackupLog.logInfo("MediaCacheHelper", "pathTimeTag;", pathTimeTag);
        // Paths that reduce to the same string collapse into one entry, because each key holds a
        // set.
        if (backupList.containsKey(key)) {
            Set<String> vals = backupList.get(key);
            vals.add(path);
        } else {
            Set<String> tmp = new HashSet<String>(16);
            tmp.add(path);
            backupList.put(key, tmp);
        }
    }

    /**
     * 从字符串中抠出时间戳
     *
     * @param curLine 当前行
     * @return 时间戳
     */
    public static String extractTimeTag(String curLine) {
        // The first match anywhere in the line is used. A line with no match gives UNENCRYPT,
        // while a null line gives the empty string, so callers can tell the two cases apart.
        Pattern p = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]*");
        if (curLine != null) {
            Matcher m = p.matcher(curLine);
            String timeTag;
            if (m.find()) {
                timeTag = m.group();
            } else {
                timeTag = "UNENCRYPT";
            }
            return timeTag;
        } else {
            BackupLog.logError("MediaCacheHelper", "readline path is null");
            return "";
        }
    }

    /**
     * 执行恢复时读取当前文件的项目内容
     *
     * @param context  应用上下文
     * @param fileName 当前读取的文件名
     * @return 返回读取到的文件新型
     */
    public static File getRestoreFile(Context context, String fileName) {
        BackupLog.logInfo("MediaCacheHelper", "readMediaFileSetForRestore enter! keyName = " + fileName);
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null; // 入参非法
        }
        // The directory and path are built exactly as in writeMediaFileSet, so a file written
        // there is found here.
        File dir = context.getDir("medaicache", Context.MODE_PRIVATE);
        String getPath = null;
        try {
            getPath = dir.getCanonicalPath() + File.separator + fileName;
        } catch (IOException e) {
            BackupLog.logError("MediaCacheHelper", "readMediaFileSetForRestore get secFile error");
        }
        if (getPath == null) {
            BackupLog.logError("MediaCacheHelper", "readMediaFileSetForRestore filePath is null");
            return null;
        }

        File mediaFilesCache = SdCardFileUtils.getSdCardFile(getPath);
        // The file is returned only when it exists. It is not checked to be a regular file rather
        // than a directory.
        if (!mediaFilesCache.exists()) {
            return null; // pathCache文件不存在
        }
        return mediaFilesCache;
    }
}
