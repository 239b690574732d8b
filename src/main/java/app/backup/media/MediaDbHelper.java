/*
 * Keeps a per-backup SQLite file, media.db, in step with backed-up media so that scanned files can
 * be compared with what was already recorded. The database path is derived from a source path by
 * cutting at the first "/media/" and appending "/media/media.db". Keys of the file maps have the
 * form srcFile::destFile. Rows go either to the legacy media_config table or to media_config_v2,
 * which adds type, prefix and timestamp columns. The v2 table is used only when it has columns and
 * none of its rows lacks media_store_prefix. Finding such a row makes clearMissingPrefix call
 * deleteRows on v2, so read paths can modify the database too.
 */
package app.backup.media;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import app.backup.file2.BackupFileHelper;
import app.backup.storage.FileTypeDetector;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import app.log.StorageVolumeUtil;
import c.c.c.b.backup.store.StoreHandlerSql;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaDbHelper {
    /**
     * Looks up rows for the first file in the list only: operation 0 queries by its name and
     * operation 1 by its path, and index is passed on as the media type. Any other operation, an
     * empty list or a null first element gives an empty array. queryMediaValues can still return
     * null when the database fails to open.
     */
    public static ContentValues[] getValuesForMedia(List<MediaFile> mediaFiles, int operation, int index) {
        if (operation == 0 || operation == 1) {
            if (mediaFiles == null || mediaFiles.size() == 0) {
                BackupLog.logInfo("MediaDbInfo", "media file list is empty!");
                return new ContentValues[0];
            }
            MediaFile mediaFile = mediaFiles.get(0);
            if (mediaFile == null) {
                BackupLog.logInfo("MediaDbInfo", "media file is null!");
                return new ContentValues[0];
            } else if (operation == 0) {
                return queryMediaValues(mediaFile.getName(), index);
            } else {
                return queryMediaValues(mediaFile.getPath(), index);
            }
        } else {
            BackupLog.logInfo("MediaDbInfo", "operation is invalidate，not backup or restore!");
            return new ContentValues[0];
        }
    }

    /**
     * Returns true only when media.db exists beside the source path, opens, has a media_config_v2
     * table with columns, and clearMissingPrefix returns false. When the prefix check returns true
     * it has already deleted v2 rows, and this method answers false. The handle is closed in
     * finally on every exit.
     */
    public static boolean needsMigration(String srcFileName) {
        String mediaDBPath = resolveMediaDbPath(srcFileName);
        if (mediaDBPath.equals("")) {
            return false;
        }
        StoreHandlerSql storeHandlerSql = new StoreHandlerSql();
        try {
            if (!storeHandlerSql.open(mediaDBPath)) {
                BackupLog.logInfo("MediaDbInfo", "open media.db fail");
                return false;
            }
            if (storeHandlerSql.getColumnNames("media_config_v2").size() > 0 && !clearMissingPrefix(storeHandlerSql)) {
                return true;
            }
            return false;
        } finally {
            storeHandlerSql.close();
        }
    }

    public static boolean needsMigrationForMap(Map<String, Long> destFileMap) {
        String srcFileName = "";
        // Takes the first non-null key. An empty map leaves "", which fails the split check below.
        // The value stays null only when every key is null.
        for (Map.Entry<String, Long> entry : destFileMap.entrySet()) {
            srcFileName = entry.getKey();
            if (srcFileName != null) {
                break;
            }
        }
        if (srcFileName == null) {
            BackupLog.logError("MediaDbInfo", "fileName is null! ");
            return false;
        }
        String[] params = srcFileName.split("::");
        if (params.length != 2) {
            BackupLog.logError("MediaDbInfo", " backup file key is not srcFile::destFile format,  fileName is:", srcFileName);
            return false;
        }
        String srcPath = params[0];
        // Example: key A/media/DCIM/a.jpg::B/DCIM/a.jpg gives srcPath A/media/DCIM/a.jpg and
        // checks A/media/media.db; needsMigration derives that same path again from it. A srcPath
        // without /media/ makes substring throw.
        return needsMigration(srcPath.substring(0, srcPath.indexOf("/media/")) + "/media/media.db");
    }

    /**
     * Reads rows for one media type. If v2 is absent or was just cleared, it returns every
     * media_config row and ignores type. Otherwise it returns the media_config_v2 rows with that
     * media_type, ordered by time_stamp.
     */
    public static ContentValues[] queryMediaValues(String srcFileName, int type) {
        String mediaDBPath = resolveMediaDbPath(srcFileName);
        if (mediaDBPath.equals("")) {
            return new ContentValues[0];
        }
        StoreHandlerSql storeHandlerSql = new StoreHandlerSql();
        ContentValues[] result = null;
        try {
            if (!storeHandlerSql.open(mediaDBPath)) {
                BackupLog.logInfo("MediaDbInfo", "open media.db fail");
                // Unlike the other failure exits, an open failure returns null rather than an
                // empty array.
                return null;
            }
            if (storeHandlerSql.getColumnNames("media_config_v2").size() <= 0 || clearMissingPrefix(storeHandlerSql)) {
                result = storeHandlerSql.queryRecords("media_config", null, null, null, null);
            } else {
                result = storeHandlerSql.queryRecords("media_config_v2", null, "media_type = ?", new String[]{String.valueOf(type)}, "time_stamp");
            }
            if (result == null) {
                return new ContentValues[0];
            }
            return result;
        } finally {
            storeHandlerSql.close();
        }
    }

    /**
     * Parses the key like needsMigrationForMap but does not check that the file exists. "" signals
     * an empty map or a null or malformed key.
     */
    public static String resolveDbPath(Map<String, Long> destFileMap) {
        String srcFileName = "";
        for (Map.Entry<String, Long> entry : destFileMap.entrySet()) {
            srcFileName = entry.getKey();
            if (srcFileName != null) {
                break;
            }
        }
        if (srcFileName == null) {
            BackupLog.logError("MediaDbInfo", "fileName is null! ");
            return "";
        }
        String[] params = srcFileName.split("::");
        if (params.length != 2) {
            BackupLog.logError("MediaDbInfo", " backup file key is not srcFile::destFile format,  fileName is:", srcFileName);
            return "";
        }
        String srcPath = params[0];
        return srcPath.substring(0, srcPath.indexOf("/media/")) + "/media/media.db";
    }

    /**
     * Scans v2 rows in time_stamp order. At the first row whose media_store_prefix is null or
     * empty, it calls deleteRows on the table with no selection and returns true, which makes
     * callers fall back to media_config. It returns false when every row has a prefix, including
     * when there are no rows.
     */
    public static boolean clearMissingPrefix(StoreHandlerSql gallertyDbUtil) {
        for (ContentValues values : gallertyDbUtil.queryRecords("media_config_v2", null, null, null, "time_stamp")) {
            if (TextUtils.isEmpty(values.getAsString("media_store_prefix"))) {
                gallertyDbUtil.deleteRows("media_config_v2", null, null, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Example: A/media/DCIM/a.jpg becomes A/media/media.db, which is returned only if that file
     * exists. A null path, a path without /media/ or a missing file gives "". The existence check
     * uses a plain File, not SdCardFileUtils.
     */
    public static String resolveMediaDbPath(String srcFileName) {
        if (srcFileName == null) {
            return "";
        }
        if (srcFileName.indexOf("/media/") == -1) {
            BackupLog.logInfo("MediaDbInfo", "db path is invalidate!");
            return "";
        }
        String mediaDbPath = srcFileName.substring(0, srcFileName.indexOf("/media/")) + "/media/media.db";
        if (new File(mediaDbPath).exists()) {
            return mediaDbPath;
        }
        BackupLog.logInfo("MediaDbInfo", "db file is not exist!");
        return "";
    }

    /**
     * Sets each scanned file's status by comparing it with recorded rows. Only files with status
     * -1 are examined, and a path without a separator leaves status at -1. Operation 1 compares
     * with backed-up files on disk, and operation 0 compares names and lengths in the rows. With a
     * non-empty row list, any other operation leaves status at -1.
     */
    public static void fillMediaStatus(List<MediaFile> scanFileInfos, ContentValues[] backupValueList, String[] storagePaths, String backupTimestamp, int operation) {
        if (scanFileInfos != null) {
            for (MediaFile scanFileInfo : scanFileInfos) {
                if (scanFileInfo.getStatus() == -1) {
                    String srcFileName = scanFileInfo.getPath();
                    if (srcFileName.lastIndexOf(File.separator) == -1) {
                        BackupLog.logInfo("MediaDbInfo", "src file name is invalidate ,name is :", srcFileName);
                    } else {
                        // Example: for path P/DCIM/a.jpg, if stripStorageRoot maps P/DCIM to D,
                        // then destFileDir is D/a.jpg, copyDestFileDir is D/Copy <mimeType> and
                        // newDestFileDir is a.jpg.
                        String strippedDir = MediaFileUtil.stripStorageRoot(srcFileName.substring(0, srcFileName.lastIndexOf(File.separator)), storagePaths);
                        String destFileDir = strippedDir + File.separator + srcFileName.substring(srcFileName.lastIndexOf(File.separator) + 1);
                        String copyFileName = String.format("Copy %s", scanFileInfo.getMimeType());
                        String copyDestFileDir = strippedDir + File.separator + copyFileName;
                        String newDestFileDir = srcFileName.substring(srcFileName.lastIndexOf(File.separator) + 1);
                        if (backupValueList == null || backupValueList.length == 0) {
                            scanFileInfo.setStatus(4);
                            continue;
                        }
                        // Stops at the first row whose check returns true. If none does, the
                        // status left is 4, since both checks set 4 whenever they return false.
                        for (ContentValues values : backupValueList) {
                            if ((operation == 1 && checkCopiedFile(backupTimestamp, values, scanFileInfo, copyFileName, newDestFileDir))
                                    || (operation == 0 && checkMediaStatusByName(scanFileInfo, destFileDir, copyDestFileDir, values))) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * destFileDir is the stripped path with the plain name; copyFileDir uses the copy name. Name
     * and length matching on either gives 0. The plain name matching with a different length gives
     * 1. Anything else gives 4 and false, so the next row is tried. media_length must be present,
     * as unboxing null throws.
     */
    public static boolean checkMediaStatusByName(MediaFile scanFileInfo, String destFileDir, String copyFileDir, ContentValues values) {
        String valueFileName = values.getAsString("media_filename");
        long valueFileLength = values.getAsLong("media_length").longValue();
        if (destFileDir.equals(valueFileName) && scanFileInfo.getSize() == valueFileLength) {
            scanFileInfo.setStatus(0);
            return true;
        } else if (copyFileDir.equals(valueFileName) && scanFileInfo.getSize() == valueFileLength) {
            scanFileInfo.setStatus(0);
            return true;
        } else if (!destFileDir.equals(valueFileName) || scanFileInfo.getSize() == valueFileLength) {
            scanFileInfo.setStatus(4);
            return false;
        } else {
            scanFileInfo.setStatus(1);
            return true;
        }
    }

    /**
     * Compares against the backed-up file on disk, not the scanned size. copyFileName is the copy
     * name and fileName the plain file name. media_filename must contain a separator.
     */
    public static boolean checkCopiedFile(String backupTimestamp, ContentValues values, MediaFile scanFileInfo, String copyFileName, String fileName) {
        String valueFileName = values.getAsString("media_filename");
        long valueFileLength = values.getAsLong("media_length").longValue();
        // Example: backupTimestamp T, media_filename /DCIM/a.jpg and fileName a.jpg give
        // backedUpPath T/DCIM/a.jpg. The copy branch checks T/DCIM/ plus copyFileName instead.
        String backedUpPath = backupTimestamp + valueFileName.substring(0, valueFileName.lastIndexOf(File.separator)) + File.separator + fileName;
        String valueBaseName = valueFileName.substring(valueFileName.lastIndexOf(File.separator) + 1);
        // A plain-name row returns true whether the lengths match (0) or not (1). A missing
        // backed-up file gives 4 and lets the next row be tried.
        if (fileName.equals(valueBaseName)) {
            File dstFile = SdCardFileUtils.getSdCardFile(backedUpPath);
            if (!dstFile.exists()) {
                scanFileInfo.setStatus(4);
                return false;
            }
            if (valueFileLength == dstFile.length()) {
                scanFileInfo.setStatus(0);
            } else {
                scanFileInfo.setStatus(1);
            }
            return true;
        } else if (copyFileName.equals(valueBaseName)) {
            File copyFile = SdCardFileUtils.getSdCardFile(backedUpPath.substring(0, backedUpPath.lastIndexOf(File.separator)) + File.separator + copyFileName);
            if (!copyFile.exists()) {
                scanFileInfo.setStatus(4);
                return false;
            }
            if (valueFileLength == copyFile.length()) {
                scanFileInfo.setStatus(0);
                return true;
            }
            scanFileInfo.setStatus(4);
            return false;
        } else {
            scanFileInfo.setStatus(4);
            return false;
        }
    }

    /**
     * Records the files in destFileMap into media.db after a backup; each failed guard only logs.
     * The table choice and the value list are computed before this method opens the database.
     * needsMigrationForMap may delete v2 rows. buildValueList opens and closes the same file
     * itself and creates it empty if it is missing, so a file absent at the first check leads to
     * the legacy table.
     */
    public static void writeBackupDb(Context context, Map<String, Long> destFileMap, Map<String, Integer> mediaFileTypeMap, String backupTimestamp) {
        if (context == null) {
            BackupLog.logInfo("MediaDbInfo", "context is null!");
        } else if (destFileMap == null || destFileMap.size() == 0) {
            BackupLog.logInfo("MediaDbInfo", "There is no data in destFileMap!");
        } else if (mediaFileTypeMap == null || mediaFileTypeMap.size() == 0) {
            BackupLog.logInfo("MediaDbInfo", "There is no data in mediaFileTypeMap!");
        } else {
            boolean useV2Table = needsMigrationForMap(destFileMap);
            StoreHandlerSql storeHandlerSql = new StoreHandlerSql();
            List<ContentValues> valueList = buildValueList(destFileMap, mediaFileTypeMap, backupTimestamp, useV2Table, StorageVolumeUtil.getStoragePaths(context));
            try {
                // The success log below is reached only after a successful open, because the early
                // return exits once finally has closed the handle.
                if (!storeHandlerSql.open(resolveDbPath(destFileMap))) {
                    BackupLog.logError("MediaDbInfo", "open db failed!");
                    return;
                }
                if (useV2Table) {
                    BackupLog.logInfo("MediaDbInfo", "write media table v2 result:", Integer.valueOf(storeHandlerSql.bulkInsertWithFlags("media_config_v2", valueList.toArray(new ContentValues[valueList.size()]), null, null, new boolean[]{true, false})));
                } else {
                    BackupLog.logInfo("MediaDbInfo", "write media table:", Integer.valueOf(storeHandlerSql.bulkInsertWithFlags("media_config", valueList.toArray(new ContentValues[valueList.size()]), null, null, new boolean[]{true, false})));
                }
            } finally {
                storeHandlerSql.close();
            }
            BackupLog.logInfo("MediaDbInfo", "write db success!");
        }
    }

    /**
     * Builds one row per map entry. It drops entries with a malformed key, which yield empty
     * values, and entries whose media_filename already appears in media.db. Entries are compared
     * only with the rows loaded once before the loop, not with each other.
     */
    public static List<ContentValues> buildValueList(Map<String, Long> destFileMap, Map<String, Integer> mediaFileTypeMap, String backupTimestamp, boolean useV2Table, String[] selectedRootDir) {
        List<ContentValues> valueList = new ArrayList<>(destFileMap.size());
        ContentValues[] valueArr = loadMediaValues(destFileMap);
        for (Map.Entry<String, Long> entry : destFileMap.entrySet()) {
            ContentValues values = buildContentValues(mediaFileTypeMap, backupTimestamp, useV2Table, selectedRootDir, entry);
            if (values.size() != 0 && isNotDuplicate(valueArr, values)) {
                valueList.add(values);
            }
        }
        return valueList;
    }

    /**
     * Turns one srcFile::destFile entry into a row. media_filename is the storage-root-stripped
     * destination directory plus the base name, and media_length is the map value.
     */
    public static ContentValues buildContentValues(Map<String, Integer> mediaFileTypeMap, String backupTimestamp, boolean useV2Table, String[] selectedRootDir, Map.Entry<String, Long> entry) {
        String key = entry.getKey();
        String[] paths = key.split("::");
        if (paths.length != 2) {
            BackupLog.logError("MediaDbInfo", " backup file key is not srcFile::destFile format,  fileName is:", key);
            return new ContentValues();
        }
        String destFile = paths[1];
        String rootDir = destFile.substring(0, destFile.lastIndexOf(File.separator));
        String newExtenalExtDir = MediaFileUtil.stripStorageRoot(rootDir, selectedRootDir);
        String destFileKey = newExtenalExtDir + File.separator + destFile.substring(destFile.lastIndexOf(File.separator) + 1);
        String srcDir = paths[0];
        // Example: with src A/media/dev1/DCIM/a.jpg and a stripped directory of /DCIM, deviceID is
        // A/media/dev1 and storePrefix is dev1. The stripped directory must occur in src, and dest
        // must contain a separator, or substring throws.
        String deviceID = srcDir.substring(0, srcDir.indexOf(newExtenalExtDir));
        String storePrefix = deviceID.substring(deviceID.lastIndexOf(File.separator) + 1, deviceID.length());
        ContentValues values = new ContentValues();
        values.put("time_stamp", Long.valueOf(System.currentTimeMillis()));
        values.put("media_filename", destFileKey);
        values.put("media_length", entry.getValue());
        if (useV2Table) {
            // The key must be present in mediaFileTypeMap, since unboxing a missing value throws.
            int mediaType = mediaFileTypeMap.get(key).intValue();
            values.put("media_type", Integer.valueOf(mediaType));
            // media_backup_timestamp is left out whenever isEncryptMediaEnabled returns true.
            if (!BackupFileHelper.isEncryptMediaEnabled()) {
                values.put("media_backup_timestamp", backupTimestamp);
            }
            values.put("media_store_prefix", storePrefix);
            // For media type 506 the detected file type of the destination is stored, with a
            // detected 506 written as 5066.
            if (506 == mediaType) {
                int docType = FileTypeDetector.getFileType(SdCardFileUtils.getSdCardFile(destFile));
                values.put("doc_mime_type", Integer.valueOf(docType == 506 ? 5066 : docType));
            }
        }
        return values;
    }

    /**
     * Loads the rows already recorded in the media.db derived from the first non-null key, for
     * duplicate checks. A missing database file is first created empty. A failed creation, a
     * failed open or a null query result each give an empty array.
     */
    public static ContentValues[] loadMediaValues(Map<String, Long> destFileMap) {
        String fileName = "";
        for (Map.Entry<String, Long> entry : destFileMap.entrySet()) {
            fileName = entry.getKey();
            if (fileName != null) {
                break;
            }
        }
        String[] fileNameReplaceds = new String[0];
        if (fileName != null) {
            fileNameReplaceds = fileName.split("::");
        }
        if (fileNameReplaceds.length != 2) {
            BackupLog.logError("MediaDbInfo", " backup file key is not srcFile::destFile format,  fileName is:", fileName);
            return new ContentValues[0];
        }
        String srcPath = fileNameReplaceds[0];
        String mediaDbPath = srcPath.substring(0, srcPath.indexOf("/media/")) + "/media/media.db";
        File file = SdCardFileUtils.getSdCardFile(mediaDbPath);
        if (!file.exists()) {
            boolean isCreated = false;
            try {
                isCreated = file.createNewFile();
            } catch (IOException e) {
                BackupLog.logError("MediaDbInfo", "create media.db fail");
            }
            if (!isCreated) {
                return new ContentValues[0];
            }
        }
        StoreHandlerSql gallertyDbUtil = new StoreHandlerSql();
        if (!gallertyDbUtil.open(mediaDbPath)) {
            BackupLog.logError("MediaDbInfo", "open media.db fail");
            return new ContentValues[0];
        }
        ContentValues[] queryAllMediaValues;
        try {
            queryAllMediaValues = queryAllMediaValues(gallertyDbUtil, false);
        } finally {
            gallertyDbUtil.close();
        }
        return queryAllMediaValues == null ? new ContentValues[0] : queryAllMediaValues;
    }

    /**
     * v2 stays true only when media_config_v2 has columns and clearMissingPrefix deleted nothing.
     * The legacy table is read only when both v2 and isV2 are false; isV2 true always reads
     * media_config_v2, even after the prefix check has cleared it.
     */
    public static ContentValues[] queryAllMediaValues(StoreHandlerSql gallertyDbUtil, boolean isV2) {
        boolean v2 = true;
        if (gallertyDbUtil.getColumnNames("media_config_v2").size() <= 0 || clearMissingPrefix(gallertyDbUtil)) {
            v2 = false;
        }
        if (!v2 && !isV2) {
            return gallertyDbUtil.queryRecords("media_config", null, null, null, null);
        }
        return gallertyDbUtil.queryRecords("media_config_v2", null, null, null, null);
    }

    /**
     * Appends MediaRecord entries to media_config_v2, with no legacy fallback. The first record
     * alone picks the database: its backupTimestamp value is cut at /media/ to find media.db. Only
     * rows already stored for the given category are used in duplicate checks. If that open fails,
     * nothing is written.
     */
    public static void writeStorageDeviceRecords(List<MediaRecord> scanFileInfos, int category) {
        if (scanFileInfos == null || scanFileInfos.size() == 0) {
            BackupLog.logInfo("MediaDbInfo", "no media info to write to table v2!");
            return;
        }
        StoreHandlerSql gallertyDbUtil = new StoreHandlerSql();
        List<ContentValues> valueList = new ArrayList<>();
        int i = 0;
        ContentValues[] valueArr = null;
        for (MediaRecord fileInfo : scanFileInfos) {
            if (i == 0) {
                String sourceDir = fileInfo.getBackupTimestamp();
                if (!gallertyDbUtil.open(sourceDir.substring(0, sourceDir.indexOf("/media/")) + "/media/media.db")) {
                    BackupLog.logError("MediaDbInfo", "open media.db fail");
                    return;
                }
                valueArr = gallertyDbUtil.queryRecords("media_config_v2", null, "media_type = ?", new String[]{String.valueOf(category)}, null);
            }
            ContentValues values = new ContentValues();
            values.put("time_stamp", Long.valueOf(System.currentTimeMillis()));
            values.put("media_filename", fileInfo.getFileName());
            values.put("media_length", Long.valueOf(fileInfo.getSize()));
            values.put("media_type", Integer.valueOf(fileInfo.getMediaType()));
            values.put("media_backup_timestamp", fileInfo.getPath() != null ? fileInfo.getPath() : null);
            values.put("media_store_prefix", fileInfo.getStorePrefix());
            // A status of 0 stores doc_mime_type as null; any other status is stored as given.
            values.put("doc_mime_type", fileInfo.getStatus() != 0 ? Integer.valueOf(fileInfo.getStatus()) : null);
            if (isNotDuplicate(valueArr, values)) {
                valueList.add(values);
            }
            i++;
        }
        // With nothing new to write, the handle opened for the first record is closed here,
        // because the finally below is not reached.
        if (valueList.size() == 0) {
            BackupLog.logInfo("MediaDbInfo", "There is no data to write to v2 table!");
            gallertyDbUtil.close();
            return;
        }
        try {
            BackupLog.logInfo("MediaDbInfo", "write media table v2 result from storage devices:", Integer.valueOf(gallertyDbUtil.bulkInsertWithFlags("media_config_v2", valueList.toArray(new ContentValues[valueList.size()]), null, null, new boolean[]{true, false})));
        } finally {
            gallertyDbUtil.close();
        }
        BackupLog.logInfo("MediaDbInfo", "write db success  from storage devices!");
    }

    /**
     * Returns true when no existing row has the same media_filename, and a null array counts as
     * having no rows. Each existing row needs a non-null media_filename, since equals is called on
     * it. The scan is linear, so n new rows against m stored rows cost n times m comparisons.
     */
    public static boolean isNotDuplicate(ContentValues[] backupValueArr, ContentValues newValue) {
        if (backupValueArr == null) {
            return true;
        }
        for (ContentValues backupValue : backupValueArr) {
            if (backupValue.getAsString("media_filename").equals(newValue.getAsString("media_filename"))) {
                return false;
            }
        }
        return true;
    }
}
