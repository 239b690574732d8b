/*
 * Scans the platform media store for image, audio, video and document files on external storage
 * and groups them into ModuleGroup categories, by image bucket, by parent folder or by detected
 * file type. It also copies files into backup or restore folders. A type code selects the content
 * table through getContentUriForType and the WHERE clause through buildTypeSelection, and
 * queryMediaByType routes each type to queryImageBuckets, queryMediaByFolder or
 * queryMediaByTypeArray, all of which skip missing or empty files. Selections are built from
 * StorageVolumeUtil paths and use the second path instead of the first when
 * MediaFileUtil.isEnabled() is true. The copy helpers write through a .tmp file, poll
 * BackupObject.isAbort() and report 1, 0 or -1 for done, aborted or failed.
 */
package app.backup.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import app.backup.file2.BackupFileHelper;
import app.backup.storage.FileTypeDetector;
import app.cache.model.BaseModule;
import app.cache.model.FileModule;
import app.cache.model.ModuleGroup;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import app.log.StorageVolumeUtil;
import app.backup.media2.MediaFileTimeHelper;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class MediaFileManager {
    private static final String tag = "MediaFileManager";

    /**
     * Exact MIME values ORed into mimeSelection; a row whose stored MIME type equals one of them
     * falls into the document selection used for types 506 and 515.
     */
    public static final String[] documentMimeTypes = new String[] {
            "text/plain", "text/html", "application/pdf", "application/msword",
            "application/vnd.ms-excel", "text/comma-separated-values",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.template",
            "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/x-dot", "text/rtf",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
            "application/rtf", "application/mspowerpoint"

    };
    public static final String[] textMimeTypes = new String[] {
            "text/plain", "text/html"
    };
    /**
     * Archive MIME values, also ORed into mimeSelection; RAR files are additionally matched by a
     * .rar path suffix, so a RAR row stored under another MIME type still qualifies.
     */
    public static final String[] archiveMimeTypes = new String[] {
            "application/zip",
            "application/x-bzip",
            "application/x-bzip2",
            "application/x-tar",
            "application/x-gzip",
            "application/x-7z-compressed",
            "application/x-java-archive",
            "application/x-rar-compressed"
    };
    /**
     * Projection for the folder and type queries, which read only the path column and take size
     * and name from the file on disk.
     */
    public static final String[] dataProjection = new String[] {
            MediaStore.MediaColumns.DATA
    };
    /**
     * Projection for queryImageBuckets: the path plus bucket id and bucket name, which drive the
     * grouping there.
     */
    public static final String[] bucketProjection = new String[] {
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
    };
    /**
     * Filled once by the static block below; buildTypeSelection copies it through toString, so
     * appending to that copy never grows this builder. Resulting shape: ((mime_type='text/plain')
     * OR ... OR (_data LIKE '%.rar') ) AND (_size != 0 ).
     */
    public static final StringBuilder mimeSelection = new StringBuilder(1024);

    // Selection for document and archive files (plus *.rar) that are not empty.
    static {
        // The outer parenthesis keeps all OR terms together, so the trailing size test applies to
        // every one of them.
        mimeSelection.append('(');
        // Each term ends in ' OR ', and the .rar term appended last consumes the final one, so no
        // dangling OR remains.
        for (String mime : documentMimeTypes) {
            mimeSelection.append('(').append(MediaStore.Files.FileColumns.MIME_TYPE)
                    .append('=').append('\'').append(mime).append("\') OR ");
        }
        for (String mime : archiveMimeTypes) {
            mimeSelection.append('(').append(MediaStore.Files.FileColumns.MIME_TYPE)
                    .append('=').append('\'').append(mime).append("\') OR ");
        }
        mimeSelection.append('(').append(MediaStore.Files.FileColumns.DATA)
                .append(" LIKE '%.rar')").append(" ) AND ")
                .append('(').append(MediaStore.Files.FileColumns.SIZE).append(" != 0 )");
    }

    /**
     * Adds the item counts and byte totals of every non-empty group from queryMediaByType into
     * fileInfo and returns that same object. Example: groups with 3 files/30 bytes and 2 files/20
     * bytes, applied to a module at 0/0, give 5 files and 50 bytes.
     */
    public static BaseModule addCategorySizes(Context context, int type,
            String defaultDisplayName, BaseModule fileInfo) {
        List<ModuleGroup> categories = queryMediaByType(context, type, defaultDisplayName);

        // With no groups, whether null or empty, fileInfo comes back unchanged.
        if (categories == null || categories.isEmpty()) {
            return fileInfo;
        }
        for (ModuleGroup group : categories) {
            if (group.getItemCount() > 0) {
                fileInfo.setTotalNum(fileInfo.getTotalNum() + group.getItemCount());
                fileInfo.setRealSize(fileInfo.getRealSize() + group.getTotalSize());
            }
        }
        return fileInfo;
    }

    /**
     * Returns null when the context is missing, the display name is empty or the type has no
     * content URI. Otherwise it returns the chosen query's result, which is itself null when the
     * resolver gives no cursor.
     */
    public static List<ModuleGroup> queryMediaData(Context context, int type,
            String defaultDisplayName) {
        if (context == null || TextUtils.isEmpty(defaultDisplayName)) {
            return null;
        }
        List<ModuleGroup> mediaData = null;
        Uri uri = getContentUriForType(type);
        if (uri == null) {
            return null;
        }
        // May be null, in which case the query runs without a WHERE clause.
        String selection = buildTypeSelection(type, context);

        // Only type 506 is grouped by detected file type; every other type, including 515 which
        // also reads the generic files table, is grouped by parent folder.
        if (type != 506) {
            mediaData = queryMediaByFolder(context, uri, selection, type, defaultDisplayName);
        } else {
            mediaData = queryMediaByTypeArray(context, uri, selection, defaultDisplayName);
        }
        return mediaData;
    }

    /**
     * Dispatches on type. 504, 505, 506, 513, 514 and 515 go through queryMediaData, 503 and 512
     * go through queryImageBuckets, and any other type yields null.
     */
    public static List<ModuleGroup> queryMediaByType(Context context, int type,
            String defaultDisplayName) {
        List<ModuleGroup> info = null;
        switch (type) {
            case 504:
            case 505:
            case 506:
                info = queryMediaData(context, type, defaultDisplayName);
                break;
            case 503:
                info = queryImageBuckets(context, type, defaultDisplayName);
                break;
            default:
                if (type != 512) {
                    if (type == 513 || type == 514 || type == 515) {
                        info = queryMediaData(context, type, defaultDisplayName);
                        break;
                    } else {
                        break;
                    }
                } else {
                    info = queryImageBuckets(context, type, defaultDisplayName);
                    break;
                }
        }
        return info;
    }

    /**
     * Returns a BaseModule holding the file count and total size for the type, starting from 0/0.
     * A null context, an unmapped type or a failed query leaves those zeros. Type 504 is counted
     * by walking the per-folder listing through addCategorySizes, so removeRecordingCategories
     * applies to it; the other types use one aggregate query.
     */
    public static BaseModule getMediaModuleCount(Context context, int type,
            String defaultDisplayName) {
        BaseModule bModule = new BaseModule(defaultDisplayName, 0, 0, type);

        if (context == null) {
            return bModule;
        }

        Uri uri = getContentUriForType(type);
        if (uri == null) {
            return bModule;
        }
        if (504 == type) {
            return addCategorySizes(context, type, defaultDisplayName, bModule);
        }

        String selection = buildTypeSelection(type, context);
        // A single row with the aliased columns filecount and filesize is expected back; those
        // aliases are what getColumnIndex looks up below.
        String[] projection = { "COUNT(_data) AS filecount" + " , " + "SUM(_size) AS filesize" };
        Cursor cursor = null;

        BackupLog.logInfo(tag, "getMediaModuleCount query before");
        try {
            cursor = context.getContentResolver().
                    query(uri, projection,
                            selection, null, null);
            BackupLog.logInfo(tag, "getMediaModuleCount query after");
            // An empty cursor leaves the module at zero.
            if (cursor != null && cursor.moveToFirst()) {
                int index = 0;
                index = cursor.getColumnIndex("filecount");
                int totalCount = cursor.getInt(index);

                index = cursor.getColumnIndex("filesize");
                long realSize = cursor.getLong(index);
                bModule.setRealSize(realSize);
                bModule.setTotalNum(totalCount);
            }
        } catch (Exception e) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError(tag, "getMediaModuleCount ERROR !" + bModule.toString());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return bModule;
    }

    /**
     * Appends subDir to the SD card location when it is known, else to the phone location; with
     * neither known, the result is the empty string. Index 1 of getLocations() is checked first,
     * so the SD card wins whenever both exist.
     */
    public String resolveStoragePath(String subDir) {
        String storagePath = "";
        String phoneStorageDir = BackupFileHelper.getLocations()[0];
        String sdCardStorageDir = BackupFileHelper.getLocations()[1];

        if (sdCardStorageDir != null) {
            storagePath = sdCardStorageDir + subDir;
        } else if (phoneStorageDir != null) {
            storagePath = phoneStorageDir + subDir;
        } else {
            BackupLog.logWarn(tag, "unknown error");
        }
        return storagePath;
    }

    /**
     * Loads the groups for the type, then asks MediaFileUtil.getMediaFileDifferMultiThread which
     * of their paths differ for filterName, and tags each returned file in place. The returned
     * list is the one queryMediaByType produced, so null stays null.
     */
    public static List<ModuleGroup> queryMediaCategories(Context context, int type,
            String defaultDisplayName, String filterName) {
        List<ModuleGroup> moduleList = queryMediaByType(context, type, defaultDisplayName);
        Set<String> srcSet = collectFilePaths(moduleList);

        // With no paths there is nothing to compare, and the groups, possibly null or empty, are
        // returned untouched.
        if (srcSet.isEmpty()) {
            BackupLog.logError(tag, "srcSet is Empty.");
            return moduleList;
        }

        List<MediaFile> files = MediaFileUtil.getMediaFileDifferMultiThread(context,
                0, type, srcSet, filterName);

        if (!files.isEmpty()) {
            for (MediaFile file : files) {
                // Packs name, MIME type and status into one semicolon-separated string, e.g.
                // a.jpg;image/jpeg;0, which replaces the matching module's file path.
                String displayName = file.getName() + ";" + file.getMimeType()+";"+String.valueOf(file.getStatus());
                int status = file.getStatus();
                updateFileEntries(moduleList, file.getPath(), displayName, status);
            }
        }
        return moduleList;
    }

    /**
     * Ensures the destination directory exists and returns the file to write to. It returns null
     * when the directory cannot be created or when resolveDestFile finds an identical copy already
     * there.
     */
    public File prepareDestFile(final File srcFile, String destDirFullPath) {
        File destFile = null;

        File destDir = SdCardFileUtils.getSdCardFile(destDirFullPath);
        if (!destDir.exists()) {
            BackupLog.logInfo(tag, "[prepareFile] Dest dir isn't exists, mkdir.");
            if (!destDir.mkdirs()) {
                BackupLog.logInfo(tag, "[prepareFile] Dest dir create failed.");
                return null;
            }
        }
        destFile = resolveDestFile(srcFile, destDirFullPath);
        return destFile;
    }

    /**
     * Rewrites the file path of every FileModule whose full path equals key, across all groups, so
     * a path listed under several groups is updated in each. Status 0 also sets sort mode 1.
     */
    public static void updateFileEntries(List<ModuleGroup> moduleList, String key,
            String newDisplayName, int status) {
        // Null or empty inputs and a null key only log and return.
        if (moduleList == null || moduleList.isEmpty() || key == null) {
            BackupLog.logError(tag, "[careful]some things is null. err");
            return;
        }
        List<FileModule> fileList = null;
        for (ModuleGroup group : moduleList) {
            fileList = group.getFiles();
            if (fileList == null || fileList.isEmpty()) {
                continue;
            }
            for (FileModule module : fileList) {
                if (!key.equals(module.getFullPath())) {
                    continue;
                }
                module.setFilePath(newDisplayName);
                if (status == 0) {
                    module.setSortMode(1);
                }
            }
        }
    }

    /**
     * Gathers the full path of every file in every group into a HashSet, so a path listed twice
     * appears once.
     */
    public static Set<String> collectFilePaths(List<ModuleGroup> moduleList) {
        if (moduleList == null || moduleList.isEmpty()) {
            // This set is immutable, so callers must not add to it.
            return Collections.emptySet();
        }
        Set<String> ret = new HashSet<String>(64);
        List<FileModule> fList = null;
        for (ModuleGroup categroy : moduleList) {
            fList = categroy.getFiles();
            if (fList == null || fList.isEmpty()) {
                continue;
            }
            for (FileModule fileModule : fList) {
                ret.add(fileModule.getFullPath());
            }
        }
        return ret;
    }

    /**
     * Builds the WHERE clause that limits rows to one storage root and excludes several subfolders
     * under it. The root is storagePaths[1] when MediaFileUtil.isEnabled() is true, else
     * storagePaths[0]. For root R the result reads (_data LIKE 'R%') AND _data NOT LIKE
     * 'R/<folder>%' for each excluded folder.
     */
    public static String buildMediaSelection(Context context) {
        if (context == null) {
            return null;
        }
        boolean supportSecSpace = MediaFileUtil.isEnabled();
        StringBuilder builder = new StringBuilder(1024);
        String[] storagePaths = StorageVolumeUtil.getStoragePaths(context);

        // A null first path returns null even when the second path would have been used as the
        // root.
        if (storagePaths[0] == null) {
            return null;
        }

        if (supportSecSpace) {
            builder.append("(").append(MediaStore.MediaColumns.DATA)
                    .append(" LIKE '").append(storagePaths[1]).append("%'");
        } else {
            builder.append("(").append(MediaStore.MediaColumns.DATA)
                    .append(" LIKE '").append(storagePaths[0]).append("%'");
        }

        // Closes the LIKE term; each exclusion below is ANDed after it.
        builder.append(")");
        if (supportSecSpace) {
            builder.append(" AND ").append(MediaStore.MediaColumns.DATA)
                    .append(" NOT LIKE '").append(storagePaths[1]).append("/HuaweiBackup%'");
            builder.append(" AND ").append(MediaStore.MediaColumns.DATA)
                    .append(" NOT LIKE '").append(storagePaths[1]).append("/Huawei/Backup%'");
        } else {
            builder.append(" AND ").append(MediaStore.MediaColumns.DATA)
                    .append(" NOT LIKE '").append(storagePaths[0]).append("/HuaweiBackup%'");
            builder.append(" AND ").append(MediaStore.MediaColumns.DATA)
                    .append(" NOT LIKE '").append(storagePaths[0]).append("/Huawei/Backup%'");
        }
        // The remaining exclusions share one shape and go through appendExcludeClause.
        appendExcludeClause(supportSecSpace, builder, storagePaths, "/huawei/com.huawei.health%'");
        appendExcludeClause(supportSecSpace, builder, storagePaths, "/log%'");
        appendExcludeClause(supportSecSpace, builder, storagePaths, "/BetaClub%'");
        return builder.toString();
    }

    /**
     * Appends AND _data NOT LIKE '<root><suffix>, choosing the root as buildMediaSelection does.
     * The suffix must supply the trailing % and the closing quote itself, as every caller's suffix
     * does.
     */
    public static void appendExcludeClause(boolean supportSecSpace, StringBuilder builder,
            String[] storagePaths, String patternSuffix) {
        if (supportSecSpace) {
            builder.append(" AND ").append(MediaStore.MediaColumns.DATA)
                    .append(" NOT LIKE '").append(storagePaths[1]).append(patternSuffix);
        } else {
            builder.append(" AND ").append(MediaStore.MediaColumns.DATA)
                    .append(" NOT LIKE '").append(storagePaths[0]).append(patternSuffix);
        }
    }

    /**
     * Lists images, for types 503 and 512, grouped by media-store bucket: one ModuleGroup per
     * bucket with its files, item count and byte total. Returns null for a null context, an empty
     * display name or a null cursor. After an exception it returns the groups built so far, or
     * null if the query itself threw.
     */
    public static List<ModuleGroup> queryImageBuckets(Context context, int type,
            String displayName) {
        if (context == null || TextUtils.isEmpty(displayName)) {
            return null;
        }
        FileModule item = null;
        String[] storagePaths = StorageVolumeUtil.getStoragePaths(context);
        Cursor cursor = null;
        Uri uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String selection = buildTypeSelection(type, context);
        // Sorting by bucket name and then bucket id keeps all rows of one bucket adjacent, which
        // the single-pass grouping below relies on; rows of one bucket that were split apart would
        // produce two groups.
        String sortOrder = MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " asc ,"
                + MediaStore.MediaColumns.BUCKET_ID + " asc";
        ModuleGroup group = null;
        String preBucketId = "";
        int count = 0;
        long total = 0;
        ArrayList<FileModule> moduleGroup = null;
        ArrayList<ModuleGroup> ret = null;
        try {
            cursor = context.getContentResolver().query(uri, bucketProjection,
                    selection, null, sortOrder);
            if (cursor == null) {
                return null;
            }
            // The result list is created only once a cursor exists.
            ret = new ArrayList<ModuleGroup>(16);
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(cursor
                        .getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));
                String data = cursor.getString(cursor
                        .getColumnIndex(MediaStore.MediaColumns.DATA));
                String name = cursor.getString(cursor
                        .getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                File curFile = SdCardFileUtils.getSdCardFile(data);
                if (!isValidFile(curFile)) {
                    continue;
                }
                BackupLog.logDebug(tag, new StringBuilder().append("cur_file: ").
                        append(curFile.getCanonicalPath())
                        .append(", size").append(curFile.length()).toString());
                // Rows are sorted by bucket, so a new bucket id starts a new group.
                boolean dif = bucketId.equals(preBucketId);
                // Same bucket as the previous row: count and total keep running, and the group's
                // size and count are overwritten with them, so after the bucket's last row they
                // hold its totals. Example: files of 10 and 5 bytes in one bucket leave count 2
                // and total 15.
                if (dif) {
                    item = newFileItem(type, displayName, data, curFile, false);
                    count++;
                    total += curFile.length();
                    preBucketId = bucketId;
                    addFileToCategory(group, moduleGroup, total, count, item);
                } else {
                    // A new bucket opens a group named after the bucket and resets count to 1 and
                    // total to this file's length.
                    preBucketId = bucketId;
                    group = newCategoryFromName(type, data, name);
                    group.setTotalSize(MediaFileUtil.
                            checkMediaPathState(0, type, data,
                                    storagePaths));

                    // Only the first file of each group gets its checked size set to its length.
                    item = newFileItem(type, displayName, data, curFile, true);
                    count = 1;
                    total = 0;
                    total += curFile.length();
                    // The returned list is kept in moduleGroup so that later rows of the same
                    // bucket append to it.
                    moduleGroup = newCategoryFileList(group, total, count, item);
                    ret.add(group);
                }
            }
        } catch (Exception e) {
            BackupLog.logErrorWithCause(tag, "getMediaCategory", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Installs a fresh list holding item into the category, sets the category's size and count,
     * and returns the list so callers can append more files.
     */
    public static ArrayList<FileModule> newCategoryFileList(ModuleGroup category, long total,
            int count, FileModule item) {
        ArrayList<FileModule> files = new ArrayList<FileModule>(16);
        files.add(item);
        category.setFiles(files);
        category.setTotalSize(total);
        category.setItemCount(count);
        return files;
    }

    /**
     * Accepts only existing regular files with at least one byte, so the three listing queries
     * skip directories and empty files.
     */
    public static boolean isValidFile(File curFile) {
        return curFile.isFile() && curFile.exists() && curFile.length() > 0;
    }

    /**
     * Appends item to the list and copies the running totals into the category; a null argument is
     * simply skipped.
     */
    public static void addFileToCategory(ModuleGroup category,
            ArrayList<FileModule> moduleGroup, long total, int count,
            FileModule item) {
        if (moduleGroup != null) {
            moduleGroup.add(item);
        }
        if (category != null) {
            category.setTotalSize(total);
            category.setItemCount(count);
        }
    }

    /**
     * Builds a FileModule with logic name, full path, on-disk name and length; setTime
     * additionally records the length as the checked size.
     */
    public static FileModule newFileItem(int type, String displayName, String data,
            File curFile, boolean setTime) {
        FileModule item = new FileModule(type);
        item.setLogicName(displayName);
        item.setFullPath(data);
        item.setFileName(curFile.getName());
        item.setRealSize(curFile.length());
        if (setTime) {
            item.setCheckedSize(curFile.length());
        }
        return item;
    }

    /**
     * Maps a type to its external-volume table: 503 and 512 to images, 504 and 513 to audio, 505
     * and 514 to video, 506 and 515 to the generic files table. Any other type returns null, which
     * callers treat as nothing to query.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    public static Uri getContentUriForType(int type) {
        Uri uri = null;
        switch (type) {
            case 504:
                uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;
            case 503:
                uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;
            case 505:
                uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;
            case 506:
                uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
                break;
            default:
                if (type != 512) {
                    if (type == 513) {
                        uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                        break;
                    } else if (type == 514) {
                        uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                        break;
                    } else if (type == 515) {
                        uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
                        break;
                    }
                } else {
                    uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    break;
                }
        }
        return uri;
    }

    /**
     * Combines a type-specific prefix with buildMediaSelection. Types 506 and 515 start from a
     * copy of mimeSelection. Types 504 and 513 start with an exclusion of the Recordings folder
     * under the chosen root, which is skipped when storagePaths[0] is null. All other types use
     * buildMediaSelection alone.
     */
    public static String buildTypeSelection(int type, Context context) {
        StringBuilder temp = null;
        String selection = null;
        if (type == 506 || type == 515) {
            temp = new StringBuilder(mimeSelection.toString());
        }
        if (type == 504 || type == 513) {
            boolean supportSecSpace = MediaFileUtil.isEnabled();
            String[] storagePaths = StorageVolumeUtil.getStoragePaths(context);
            if (storagePaths[0] != null) {
                temp = new StringBuilder("_data NOT LIKE '");
                if (supportSecSpace) {
                    temp.append(storagePaths[1]);
                } else {
                    temp.append(storagePaths[0]);
                }
                temp.append("/Recordings%'");
            }
        }
        // When a prefix exists but buildMediaSelection returns null or empty, selection stays
        // null, so the prefix is dropped as well.
        if (temp == null) {
            selection = buildMediaSelection(context);
        } else {
            String mediaSelect = buildMediaSelection(context);
            if (!TextUtils.isEmpty(mediaSelect)) {
                temp.append(" AND ").append(mediaSelect);
                selection = temp.toString();
            }
        }
        return selection;
    }

    /**
     * Lists rows of the generic files table and groups them by the type FileTypeDetector reports,
     * one ModuleGroup per type. Returns null when the resolver gives no cursor or the query throws
     * before the lists exist. After a later exception, the groups filled so far are still
     * returned.
     */
    public static List<ModuleGroup> queryMediaByTypeArray(Context context, Uri uri,
            String selection, String displayName) {
        ArrayList<ModuleGroup> categoryArray = null;
        SparseArray<ModuleGroup> array = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().
                    query(uri, dataProjection,
                            selection, null,
                            MediaStore.MediaColumns.DATA + " desc , " + MediaStore.MediaColumns.SIZE
                                    + " desc");
            if (cursor == null) {
                return null;
            }
            categoryArray = new ArrayList<ModuleGroup>(16);
            array = new SparseArray<ModuleGroup>();
            ModuleGroup category = null;
            final int dataColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            while (cursor.moveToNext()) {
                String data = cursor.getString(dataColumnIndex);
                File file = SdCardFileUtils.getSdCardFile(data);
                if (!isValidFile(file)) {
                    continue;
                }
                BackupLog.logDebug(tag, "cur_file: " + file.getCanonicalPath() +
                        ", size" + file.length());
                int mediaType = FileTypeDetector.getFileType(file);
                // Files the detector does not classify, with zero or a negative type, are left
                // out.
                if (mediaType <= 0) {
                    continue;
                }
                // Type 506 is kept in the last slot of the 5061..5066 range.
                if (mediaType == 506) {
                    // This lets collectTypedCategories, which walks only keys 5061 to 5066, still
                    // pick the group up.
                    mediaType = 5066;
                }
                // The sparse array holds at most one group per type key; the first file of a type
                // creates that group.
                category = array.get(mediaType);
                if (category == null) {
                    category = newCategory(data, mediaType);
                    array.put(mediaType, category);
                }
                category.setItemCount(category.getItemCount() + 1);
                category.setTotalSize((category.getTotalSize() + file.length()));
                FileModule item = newFileItem(mediaType, displayName, data, file, false);
                category.getFiles().add(item);
            }
        } catch (Exception e) {
            BackupLog.logErrorWithCause(tag, "getMediaData error", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        collectTypedCategories(categoryArray, array);
        return categoryArray;
    }

    /**
     * Copies groups from the sparse array into the list in ascending key order from 5061 to 5066.
     * Groups under any other key are not copied. Example: groups at 5063 and 5066 come out in that
     * order. If either argument is null, the list is left as is.
     */
    public static void collectTypedCategories(ArrayList<ModuleGroup> categoryArray,
            SparseArray<ModuleGroup> array) {
        ModuleGroup category = null;
        if (array == null || categoryArray == null) {
            return;
        }
        for (int index = 5061; index <= 5066; index++) {
            category = array.get(index);
            if (category != null) {
                categoryArray.add(category);
            }
        }
    }

    /**
     * Creates an empty group with a root path, a type and a fresh file list; count and size are
     * left for the caller to set.
     */
    public static ModuleGroup newCategory(String data, int mediaType) {
        ModuleGroup category = new ModuleGroup();
        category.setRootPath(data);
        category.setModuleType(mediaType);
        category.setFiles(new ArrayList<FileModule>(16));
        return category;
    }

    /**
     * Groups rows by the canonical path of each file's parent folder, one ModuleGroup per folder
     * in order of first appearance, named after the folder. For type 504, folders under a
     * Recordings root are removed afterwards. Returns null when no cursor comes back; after an
     * exception the folders gathered so far are kept.
     */
    public static List<ModuleGroup> queryMediaByFolder(Context context, Uri uri,
            String selection, int type, String displayName) {
        Cursor cursor = null;
        String[] storagePaths = StorageVolumeUtil.getStoragePaths(context);
        ArrayList<ModuleGroup> categoryArray = null;
        try {
            cursor = context.getContentResolver().
                    query(uri, dataProjection,
                            selection, null,
                            MediaStore.MediaColumns.DATA + " desc , " +
                                    MediaStore.MediaColumns.SIZE + " desc");
            if (cursor == null) {
                return null;
            }

            final int dataColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            categoryArray = new ArrayList<ModuleGroup>(16);
            HashMap<String, ModuleGroup> map = new HashMap<String, ModuleGroup>(64);
            while (cursor.moveToNext()) {
                String data = cursor.getString(dataColumnIndex);
                BackupLog.logDebug(tag, data);
                File file = SdCardFileUtils.getSdCardFile(data);
                if (!isValidFile(file)) {
                    continue;
                }
                BackupLog.logDebug(tag, "cur_file: " + file.getCanonicalPath() +
                        ", size" + file.length());
                // The canonical parent path is the map key, so two routes to the same folder share
                // one group, while the group's display name is only the folder's last path
                // segment.
                String fileParentName = file.getParentFile().getName();
                String fileParentFullPath = file.getParentFile().getCanonicalPath();

                // One category per parent folder.
                if (map.containsKey(fileParentFullPath)) {
                    // Later files of a known folder are appended, and that folder's size and count
                    // grow.
                    FileModule item = newFileItem(type, displayName, data, file, false);
                    addFileToFolder(map, fileParentFullPath, file, item);
                    continue;
                }
                ModuleGroup category = newCategoryFromName(type, data, fileParentName);
                if (type == 505) {
                    category.setTotalSize(
                            MediaFileUtil.checkMediaPathState(0,
                                    type, data, storagePaths));
                }

                // The first file of a folder sets its count to 1 and its size to this file's
                // length.
                ArrayList<FileModule> fileList = new ArrayList<FileModule>(16);
                fileList.add(newFileItemWithName(type, displayName, data, file));
                initCategory(file, category, fileList);
                categoryArray.add(category);
                map.put(fileParentFullPath, category);
            }
        } catch (Exception e) {
            BackupLog.logErrorWithCause(tag, "getMediaData error", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        removeRecordingCategories(context, type, categoryArray);
        return categoryArray;
    }

    /**
     * Sets the file list and resets size to this file's length and count to 1, overwriting any
     * size set on the category earlier.
     */
    public static void initCategory(File file, ModuleGroup category,
            ArrayList<FileModule> fileList) {
        category.setFiles(fileList);
        category.setTotalSize(file.length());
        category.setItemCount(1);
    }

    /**
     * Appends item to the group found under the key and adds the file's length and one item to its
     * totals; an unknown key changes nothing.
     */
    public static void addFileToFolder(HashMap<String, ModuleGroup> map,
            String fileParentFullPath, File file, FileModule item) {
        ModuleGroup category = map.get(fileParentFullPath);
        if (category != null) {
            category.getFiles().add(item);
            category.setTotalSize(category.getTotalSize() + file.length());
            category.setItemCount(category.getItemCount() + 1);
        }
    }

    /**
     * Applies only to type 504: drops every folder group whose root path lies under a Recordings
     * folder of the first two storage roots. Removing through the iterator avoids a
     * ConcurrentModificationException during the walk.
     */
    public static void removeRecordingCategories(Context context, int type,
            ArrayList<ModuleGroup> categoryArray) {
        if (504 != type || categoryArray == null) {
            return;
        }
        Iterator<ModuleGroup> iterator = categoryArray.iterator();
        while (iterator.hasNext()) {
            ModuleGroup category = iterator.next();
            if (isRecordingCategory(context, category)) {
                iterator.remove();
            }
        }
    }

    /**
     * Same fields as newFileItem with setTime false; no checked size is recorded.
     */
    public static FileModule newFileItemWithName(int mediaType, String displayName, String data,
            File file) {
        FileModule item = new FileModule(mediaType);
        item.setLogicName(displayName);
        item.setFullPath(data);
        item.setRealSize(file.length());
        item.setFileName(file.getName());
        return item;
    }

    /**
     * Starts a named group whose root path is the first file's path and whose count is 1; files
     * and size are set by the caller.
     */
    public static ModuleGroup newCategoryFromName(int type, String data, String fileParentName) {
        ModuleGroup category = new ModuleGroup();
        category.setModuleType(type);
        category.setItemCount(1);
        category.setRootPath(data);
        category.setGroupName(fileParentName);
        return category;
    }

    /**
     * True when the group's root path starts with storagePaths[0] or storagePaths[1] followed by
     * /Recordings. Empty roots and indexes beyond 1 are skipped. Example: root path
     * R/Recordings/a.m4a matches for root R.
     */
    public static boolean isRecordingCategory(Context context, ModuleGroup category) {
        if (category == null) {
            return false;
        }
        String[] storagePaths = StorageVolumeUtil.getStoragePaths(context);
        for (int index = 0, length = storagePaths.length; index < length; ++index) {
            if (TextUtils.isEmpty(storagePaths[index])) {
                continue;
            }
            if (index != 0 && index != 1) {
                continue;
            }

            StringBuilder temp = new StringBuilder(storagePaths[index]);
            temp.append("/Recordings");
            if (category.getRootPath().startsWith(temp.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits fileList for the restore target: index 0 of the result holds files still to copy,
     * index 1 files already present.
     */
    public static List<List<FileModule>> splitExistingFiles(Context context, List<FileModule> fileList, int type, int index) {
        List<List<FileModule>> list = null;
        if (fileList == null || fileList.isEmpty()) {
            return new ArrayList<List<FileModule>>(0);
        }
        list = new ArrayList<List<FileModule>>(fileList.size());

        List<FileModule> newFileList = new ArrayList<FileModule>(fileList.size());
        List<FileModule> existFileList = new ArrayList<FileModule>(fileList.size());

        list.add(newFileList);
        list.add(existFileList);

        String[] storagePaths = StorageVolumeUtil.getStoragePaths(context);
        // The storage root for the given index is passed on to buildRestorePath together with the
        // volume paths.
        String bnPath = app.backup.storage.StorageVolumeUtil.getStoragePath(context, index);

        // The restore folder comes from the first file only, so every file is tested against that
        // one folder.
        FileModule fileModule = fileList.get(0);
        File file = SdCardFileUtils.getSdCardFile(fileModule.getFullPath());
        String restorePath = MediaFileUtil.buildRestorePath(0, type,
                file, storagePaths, bnPath);
        // With no resolvable folder, or no folder on disk, every file goes into the first list.
        if (TextUtils.isEmpty(restorePath)) {
            newFileList.addAll(fileList);
            return list;
        }
        File restoreRoot = SdCardFileUtils.getSdCardFile(restorePath);

        if (!restoreRoot.exists() || restoreRoot.isFile()) {
            newFileList.addAll(fileList);
            return list;
        }

        // A file of the same name and length already in place counts as existing.
        for (FileModule fModule : fileList) {
            File srcFile = SdCardFileUtils.getSdCardFile(fModule.getFullPath());
            String fileName = srcFile.getName();
            File destFile = SdCardFileUtils.getSdCardFile(new StringBuilder(restorePath).append(File.separator)
                    .append(fileName).toString());
            if (!destFile.exists()) {
                newFileList.add(fModule);
                continue;
            }
            // Same name and same length count as existing; a different length means the file is
            // copied again. Example: a 200-byte source against a 150-byte target lands in the
            // first list.
            if (destFile.length() == srcFile.length()) {
                existFileList.add(fModule);
            } else {
                newFileList.add(fModule);
            }
        }
        return list;
    }

    /**
     * Builds the media backup folder under the storage location whose path occurs anywhere in
     * storageForBackup, checking USB first, then SD card, then phone, and deletes leftover .tmp
     * files there. Returns the empty string for a null argument or when no location matches.
     */
    public String resolveBackupDir(String storageForBackup, String subDir) {
        if (storageForBackup == null) {
            return "";
        }
        String backupDir = "";
        // subDir is placed under the fixed media backup prefix, so /photo becomes <prefix>/photo.
        subDir = "/HuaweiBackup/media" + subDir;
        String phoneStorageDir = BackupFileHelper.getLocations()[0];
        String sdCardStorageDir = BackupFileHelper.getLocations()[1];
        String usbStorageDir = BackupFileHelper.getLocations()[2];
        if (usbStorageDir != null && storageForBackup.contains(usbStorageDir)) {
            BackupLog.logInfo(tag, "Backup to USB.");
            backupDir = usbStorageDir + subDir;
            cleanTempFiles(backupDir);
        } else if (sdCardStorageDir != null && storageForBackup.contains(sdCardStorageDir)) {
            BackupLog.logInfo(tag, "Backup to SDCard.");
            backupDir = sdCardStorageDir + subDir;
            cleanTempFiles(backupDir);
        } else if (phoneStorageDir != null && storageForBackup.contains(phoneStorageDir)) {
            BackupLog.logInfo(tag, "Backup to Phone.");
            backupDir = phoneStorageDir + subDir;
            cleanTempFiles(backupDir);
        } else {
            BackupLog.logError(tag, "error:unsupported directory");
        }
        return backupDir;
    }

    /**
     * Returns files directly inside tmpPath whose lowercased name ends with one of the suffixes,
     * so the suffixes must be lowercase. Returns null, never an empty list, when the folder is
     * missing, cannot be listed or holds no match.
     */
    public ArrayList<MediaFile> listFilesWithSuffix(String tmpPath, final String[] str) {
        ArrayList<MediaFile> fileArray = new ArrayList<MediaFile>(64);
        File file = SdCardFileUtils.getSdCardFile(tmpPath);
        int num = 0;
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return null;
            }
            for (File child : files) {
                String filePath = child.getName();
                boolean isTmp = false;
                for (String s : str) {
                    if (filePath.toLowerCase(Locale.ENGLISH).endsWith(s)) {
                        isTmp = true;
                        break;
                    }
                }
                if (!isTmp) {
                    continue;
                }
                try {
                    MediaFile mediaFile = new MediaFile(child.getCanonicalPath());
                    // The MIME field is filled with the bare file name.
                    mediaFile.setMimeType(child.getName());
                    mediaFile.setSize(child.length());
                    fileArray.add(mediaFile);
                    ++num;
                    mediaFile.setDateModified(child.lastModified());
                } catch (IOException e) {
                    BackupLog.logError(tag, "get secFile error " + e.getMessage());
                }
            }
            if (num > 0) {
                return fileArray;
            } else {
                BackupLog.logInfo(tag, "File doesn't exist.");
                return null;
            }
        } else {
            BackupLog.logWarn(tag, "File path doesn't exist.");
            return null;
        }
    }

    /**
     * Deletes every top-level .tmp file in the folder; subfolders are not searched, and a failed
     * delete is only logged.
     */
    public final void cleanTempFiles(String file) {
        if (file == null) {
            BackupLog.logDebug(tag, "[cleanTempFiles] Temp file path is null.");
            return;
        }
        String[] filter = new String[] {
            ".tmp"
        };
        ArrayList<MediaFile> tmpFiles = listFilesWithSuffix(file, filter);
        if (tmpFiles == null || tmpFiles.size() == 0) {
            BackupLog.logDebug(tag, "[cleanTempFiles] Temp file does not exist.");
            return;
        } else {
            for (MediaFile tmpFile : tmpFiles) {
                File dFile = SdCardFileUtils.getSdCardFile(tmpFile.getPath());
                if (!dFile.delete()) {
                    BackupLog.logError(tag, "file delete failed, file name = ", dFile.getName());
                }
            }
        }
    }

    public final File resolveDestFile(final File srcFile, final String destDirPath) {
        // The target keeps the source's name inside the destination folder.
        File destFile = SdCardFileUtils.getSdCardFile(destDirPath + File.separator + srcFile.getName());
        int count = 0;
        // Returns the plain target when nothing is there, null when a file of the same length
        // exists and so counts as already copied, or a renamed target from renameToUniqueFile when
        // the lengths differ.
        if (destFile.exists()) {
            if (destFile.length() != srcFile.length()) {
                BackupLog.logInfo(tag, "[compareFile] length is different, rename and copy.");
                destFile = renameToUniqueFile(count, srcFile, destDirPath);
            } else {
                destFile = null;
            }
        }
        return destFile;
    }

    /**
     * Searches for a free name recursively: count 0 tries Copy name, then Copy(1) name, Copy(2)
     * name and so on. A name is rejected if it exists either next to the source or in the
     * destination folder. Example: with Copy a.jpg already in the destination, the second call
     * returns Copy(1) a.jpg.
     */
    public final File renameToUniqueFile(int count, final File srcFile, final String destDirPath) {
        File orgFile = srcFile;
        String fileName = null;
        if (count > 0) {
            fileName = String.format("Copy(%s) %s", count, orgFile.getName());
        } else {
            fileName = "Copy " + orgFile.getName();
        }
        File tmpFile = SdCardFileUtils.getSdCardFile(orgFile.getParent(), fileName);
        File destFile = SdCardFileUtils.getSdCardFile(destDirPath, tmpFile.getName());
        if (!tmpFile.exists()) {
            if (destFile.exists()) {
                count++;
                return renameToUniqueFile(count, orgFile, destDirPath);
            } else {
                BackupLog.logInfo(tag, "[renameFile] destFile:" + destFile.getName());
                return destFile;
            }
        } else {
            count++;
            return renameToUniqueFile(count, orgFile, destDirPath);
        }
    }

    /**
     * Copies srcFile to destFile by way of a sibling .tmp file, then renames it and sets its
     * modification time to date. Returns copyStreamToFile's code: 1 done, 0 aborted, -1 failed.
     * Null arguments or an unresolvable path give -1.
     */
    public int copyFile(File srcFile, File destFile, long date) {
        if (srcFile == null || destFile == null) {
            return -1;
        }
        BackupLog.logInfo("[copyAndPasteFile]", "srcFile:" + srcFile.getName());
        String fFullPath = null;
        FileInputStream is = null;
        try {
            // Canonical form of the target; if it cannot be resolved, the copy is refused below
            // with -1.
            fFullPath = destFile.getAbsoluteFile().getCanonicalPath();
        } catch (IOException e) {
            BackupLog.logError(tag, "get secFile error " + e.getMessage());
        }
        if (fFullPath == null) {
            return -1;
        }
        // Copy into a .tmp file first and rename it only after a complete copy.
        File destTempFile = SdCardFileUtils.getSdCardFile(fFullPath + ".tmp");
        try {
            is = SdCardFileUtils.getSdCardFileInputStream(srcFile);
            int resultCode = copyStreamToFile(is, destTempFile);
            // On any result other than 1, the partial temp file is deleted, so no half-written
            // data remains under the final name.
            if (destTempFile.exists()) {
                if (1 == resultCode) {
                    if (!destTempFile.renameTo(
                            SdCardFileUtils.getSdCardFile(fFullPath))) {
                        BackupLog.logError(tag, "file rename failed");
                    } else {
                        MediaFileTimeHelper.setLastModified(fFullPath, date);
                    }
                } else if (!destTempFile.delete()) {
                    BackupLog.logError(tag, "file delete failed");
                }
            }
            return resultCode;
        } catch (IOException e) {
            BackupLog.logError(tag, "[copyAndPasteFile] FileInputStream : " + e);
            return -1;
        } finally {
            // A close failure returns from finally and replaces the result with 0 if an abort is
            // pending, else -1.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    BackupLog.logError(tag, "[copyAndPasteFile] InputStream close");
                    if (BackupObject.isAbort()) {
                        return 0;
                    }
                    return -1;
                }
            }
        }
    }

    /**
     * Returns 1 when the whole stream was copied, 0 when the backup was aborted, -1 on failure.
     */
    public final int copyStreamToFile(InputStream is, File destFile) {
        // Copies in 1 MiB chunks. Each chunk is checked against BackupObject.isAbort() after it is
        // read and before it is written, and an abort stops the loop with result 0.
        byte[] buf = new byte[1024 * 1024];
        int ret = -1;
        FileOutputStream os = null;
        try {
            os = SdCardFileUtils.getSdCardFileOutputStream(destFile);
            int read = 0;
            while ((read = is.read(buf)) >= 0) {
                if (!BackupObject.isAbort()) {
                    os.write(buf, 0, read);
                    continue;
                }
                ret = 0;
                break;
            }
            // Flushes the written data to the device before the stream is closed.
            os.getFD().sync();
            // A further read returning -1 confirms the end of the stream; this can only turn a
            // non-abort result into 1.
            if (is.read(buf) == -1 && ret != 0) {
                ret = 1;
            }
        } catch (FileNotFoundException e) {
            BackupLog.logError(tag, "FileNotFoundException");
            ret = (BackupObject.isAbort() ? 0 : -1);
        } catch (IOException e) {
            BackupLog.logErrorWithCause(tag, "IOException", e);
            ret = (BackupObject.isAbort() ? 0 : -1);
        } finally {
            // As in copyFile, a close failure returns from finally and overrides the result
            // computed above.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    BackupLog.logError("[copyToFile]", "OutputStream close");
                    if (BackupObject.isAbort()) {
                        return 0;
                    }
                    return -1;
                }
            }
        }
        return ret;
    }
}
