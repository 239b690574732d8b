/*
 * Copies media files between device storage and a backup location and reports progress through a
 * Handler.Callback. Backup queries the source folders, builds a list of CopyItem entries and walks
 * it in order. Restore picks the backup file set by mode, builds a list the same way and walks it
 * with one of several loops. The backup loop and the first restore overload copy through
 * copyToFile, which writes a temp file in the destination folder, syncs it and renames it through
 * renameFile, while doInFinally closes the streams. Messages go out through sendMsg and carry the
 * fileName field, which the backup loop and restoreMedia set before handling each item.
 */
package com.huawei.android.backup.service.logic.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.backup.common.media.BackupInfoReader;
import com.huawei.android.backup.common.media.CopyItem;
import com.huawei.android.backup.common.media.CopyListBuilder;
import com.huawei.android.backup.common.media.MediaFileManager;
import com.huawei.android.backup.common.media.MediaPathQuery;
import com.huawei.android.backup.common.media.RestoreListBuilder;
import com.huawei.android.backup.common.model.ModuleInfo;
import com.huawei.android.backup.common.utils.MediaFolderUtil;
import com.huawei.android.backup.common.utils.PathUtil;
import com.huawei.android.backup.common.utils.StorageUtil;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.FileSpaceUtil;
import com.huawei.android.backup.service.utils.MediaPathHelper;
import com.huawei.android.os.BuildEx;
import com.huawei.backup.filelogic.store.StoreHandler;
import com.huawei.backup.filelogic.utils.LogUtil;
import com.huawei.backup.filelogic.utils.SdCardFileOperateUitls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class BackupMediaBaseObject extends BackupObject {
    /**
     * Package name that isInstallFyuse looks up through PackageManager.
     */
    private static final String FYUSE_PACKAGE_NAME = "com.fyusion.sdk";

    protected static final String TAG = "BackupMedia";

    /**
     * Names for a type-1 item after its temp file is copied: FIRST_REPEAT gives "Copy a.jpg", and
     * MORE_REPEAT gives "Copy(1) a.jpg", "Copy(2) a.jpg" and so on; getAdaptiveFile picks one
     * until it finds a free name.
     */
    private static final String FIRST_REPEAT = "Copy %s";

    private static final String MORE_REPEAT = "Copy(%s) %s";

    /**
     * Outcome codes of copyToFile, doInFinally, renameFile and the type-503 hooks. copyToFile can
     * also return 22 when a stream cannot be opened, and the restore path handles that value on
     * its own.
     */
    protected static final int RET_FAIL = -1;

    protected static final int RET_ABORT = 0;

    protected static final int RET_SUC = 1;

    /**
     * Name of the scratch file that copyToFile writes inside each destination folder before
     * renaming it; a leftover one is deleted before each copy.
     */
    protected static final String TEMP_FILE = "temp.tmp";

    /**
     * Full path given by renameFile to the last file it placed, for both type 4 and type 1 items;
     * it is written even when the rename then fails.
     */
    protected String picFilePath = null;

    /**
     * When true and the media type is 503, a successful copy is followed by backupFysionFiles or
     * restoreFysionFiles, and that call's result replaces the copy result.
     */
    protected boolean isFyusionSupport = false;

    /**
     * Name of the item being handled. sendMsg puts it in every message Bundle under
     * "backupMediaFileName", so it must be set before that item's message is sent.
     */
    private String fileName = null;

    public abstract Bundle getBackupMediaInfo(Context context, int destType, boolean isBackup);

    public abstract int getBackupMediaTotal(String backupDir, Bundle result);

    /**
     * Backs up every file under the media folders that MediaPathQuery finds for prefix. Early
     * failures (null input, no folders, no root path) return 1 as is and never call
     * storeAPI.finish(). Otherwise finish() runs after the copy walk and the result goes through
     * storeHandlerMsgToObjectMsg: 1 when at least one item was counted, and 2 when none was,
     * including an empty list.
     */
    protected int backupMediaFiles(Context context, StoreHandler storeAPI, Handler.Callback callback, Object obj,
            String prefix, int type, int destType) {
        if (storeAPI == null || context == null) {
            LogUtil.e(TAG, "storeHandler or context is nullcan not backup");
            return 1;
        }

        Set<String> sourceDirs = MediaPathQuery.queryPaths(context, prefix);
        if (sourceDirs == null || sourceDirs.isEmpty()) {
            return 1;
        }

        String rootpath = StorageUtil.getRootPath(context, destType);
        if (TextUtils.isEmpty(rootpath)) {
            LogUtil.e(TAG, "rootpath is null can not backup , destType=" + destType);
            return 1;
        }

        List<CopyItem> fileList = null;
        // 517: WeChat media
        if (type == 517) {
            // Type 517 builds its list through storeAPI; every other type builds it against the
            // destination root path.
            fileList = CopyListBuilder.buildCopyList(sourceDirs, type, storeAPI);
        } else {
            fileList = CopyListBuilder.buildCopyList(context, 0, type, sourceDirs, rootpath);
        }

        // processDestList returns the number of items counted as done, and that number becomes the
        // record total below.
        int totalFileNum = processDestList(callback, obj, destType, rootpath, fileList, type, context);

        int ret = 2;
        if (totalFileNum > 0) {
            ret = 1;
            super.backupFileModuleInfo.setRecordTotal(totalFileNum);
            super.backupFileModuleInfo.setSdkSupport(8);
        }
        storeAPI.finish();
        return storeHandlerMsgToObjectMsg(ret);
    }

    /**
     * Walks the copy list once in order and stops when isAbort() reports true. Items of type 0, 2
     * and 3 are counted and reported with message 0 without copying; types 1 and 4 are copied by
     * executeFileCopy, which returns the updated count. Example: a list of types [0, 1, 4] where
     * the type-4 copy fails gives num 2 and sum 3.
     */
    private int processDestList(Handler.Callback msgCallback, Object desc, int destType, String rootpath,
            List<CopyItem> destList, int type, Context context) {
        int num = 0, sum = destList.size();
        // One 1 MiB buffer (1048576 bytes) is reused by every copy in this walk rather than
        // allocated per file.
        byte[] buffer = new byte[1048576];

        for (CopyItem item : destList) {
            if (isAbort()) {
                // On abort the result is 1 whatever the running count, and backupMediaFiles then
                // records 1 as the total.
                return 1;
            }
            // Set before any message for this item so that sendMsg reports its name.
            fileName = item.getName();
            switch (item.getType()) {
                case 0:
                case 2:
                case 3:
                    sendMsg(0, ++num, sum, msgCallback, desc);
                    break;

                case 1:
                case 4:
                    num = executeFileCopy(msgCallback, desc, destType, rootpath, num, sum, buffer, item, type
                            , context);
                    break;

                default:
                    break;
            }
        }
        return num;
    }

    /**
     * Copies one item and returns num, raised by one only when the copy and any type-503 hook both
     * give RET_SUC. A failure to make the destination folder, or a RET_FAIL copy, sends message 2
     * and the walk keeps going. RET_ABORT returns quietly so that the caller's isAbort() check can
     * end the walk.
     */
    private int executeFileCopy(Handler.Callback msgCallback, Object desc, int destType, String rootpath, int num,
            int sum, byte[] buffer, CopyItem item, int type, Context context) {
        int result = RET_FAIL;
        File source = SdCardFileOperateUitls.getFileInstance(item.getSourcePath());

        // Space is checked against the source size before anything is written. When it is short,
        // message 2 reports this item, message 17 carries destType, and the walk moves on to the
        // next item.
        if (!FileSpaceUtil.hasEnoughSpace(rootpath, source.length())) {
            sendMsg(2, num, sum, msgCallback, desc);
            sendMsg(17, destType, 0, msgCallback, desc);
            return num;
        }

        // ensureDirectory gets the destination path itself, because copyToFile writes the temp
        // file inside that folder.
        if (CopyListBuilder.ensureDirectory(SdCardFileOperateUitls.getFileInstance(item.getDestPath()))) {
            result = copyToFile(source, item, buffer);
            // 503: Fyuse media
            if (503 == type && 1 == result && isFyusionSupport) {
                result = backupFysionFiles(item, context, buffer);
            }

            if (RET_SUC == result) {
                sendMsg(0, ++num, sum, msgCallback, desc);
            } else if (result == RET_ABORT) {
                LogUtil.e(TAG, "[onBackup] abort.");
                return num;
            } else if (RET_FAIL == result) {
                // continue when error occurs
                sendMsg(2, num, sum, msgCallback, desc);
            }
        } else {
            sendMsg(2, num, sum, msgCallback, desc);
        }
        return num;
    }

    protected int backupFysionFiles(CopyItem item, Context context, byte[] buffer) {
        // add backup fysion files
        return RET_SUC;
    };

    protected int restoreFysionFiles(CopyItem item, Context context, byte[] buffer) {
        // add restore fysion files
        return RET_SUC;
    };

    /**
     * check if app is installed?
     * 
     * @param context context
     * @return true if installed, false if not
     */
    protected boolean isInstallFyuse(Context context) {
        // getAppPkgInfo returns null when the package is not found, so a null here means the
        // package is not installed.
        PackageInfo packageInfo = getAppPkgInfo(context, FYUSE_PACKAGE_NAME);
        if (null != packageInfo) {
            return true;
        }
        return false;
    }

    /**
     * get the package's info
     * 
     * @param context context
     * @param pkgname package's name
     * @return package's info
     */
    private PackageInfo getAppPkgInfo(Context context, String pkgname) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 asks only for basic package data. A missing package throws
            // NameNotFoundException, which is caught and logged, so the method returns null.
            packageInfo = pm.getPackageInfo(pkgname, 0);

            if (null != packageInfo) {
                LogUtil.i(TAG, "getAppPkgInfo pkgName:" + packageInfo.packageName + ",applicationInfo.name:"
                        + packageInfo.applicationInfo.name + " ,versionName:" + packageInfo.versionName
                        + " ,versionCode:" + packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getAppPkgInfo exception:" + e.toString());
        }
        return packageInfo;
    }

    /**
     * Restores one media module and returns 4 on every path, on failure and on success alike;
     * progress and errors reach the caller only through callback messages. It lists the backup set
     * under restprefix and the one under restprefix + "_SDCARD", and stops if isBackFileNull finds
     * nothing. It then picks the list builder and loop by mode: 0 moves clone items, 2 copies from
     * a backup folder (type 517 into a subfolder of the root), and any other mode uses paths from
     * MediaPathQuery.
     */
    protected int restoreMediaBackupFile(Context context, Handler.Callback callback, Object obj, String restprefix,
            int type, int destType, int mode, String encPath, String prefix, String suffix) {
        if (context == null) {
            if (LogUtil.isDebug()) {
                LogUtil.e(TAG, "context is nullcan not restore!");
            }
            return 4;
        }
        if (TextUtils.isEmpty(restprefix)) {
            if (LogUtil.isDebug()) {
                LogUtil.e(TAG, "srcFile  is null can not restore!");
            }
            return 4;
        }

        Set<String> backUpFileObj = null;
        Set<String> sdFileObj = null;
        backUpFileObj = getFilelist(context, restprefix, type, mode);
        final String sdarcode = "_SDCARD";
        // The SD card set is used here only by isBackFileNull; getDestSDList lists it again itself
        // when it needs the items.
        sdFileObj = getFilelist(context, restprefix + sdarcode, type, mode);
        // encPath must not be null here, because isBackFileNull calls equals on it; the short
        // overload passes an empty string.
        if (isBackFileNull(encPath, backUpFileObj, sdFileObj)) {
            LogUtil.e(TAG, "isBackFileNull check FAIL !!");
            return 4;
        }

        String rootpath = StorageUtil.getRootPath(context, destType);
        if (TextUtils.isEmpty(rootpath)) {
            if (LogUtil.isDebug()) {
                LogUtil.e(TAG, "rootpath is null can not backup , destType=" + destType);
            }
            return 4;
        }

        List<CopyItem> destList = null;
        if (mode == 0) {
            destList = RestoreListBuilder.buildCloneList(context, type, backUpFileObj, rootpath, restprefix);
            // Clone restore sends no progress messages and keeps no count.
            restoreCloneMedia(context, rootpath, destList);
        } else if (mode == 2) {
            if (type == 517) {
                // Wechat files are restored under the tencent directory.
                String wechatPath = rootpath + File.separator + "tencent";
                destList = RestoreListBuilder.buildWechatList(backUpFileObj, type, wechatPath);
                restoreWechatMedia(context, destType, wechatPath, destList, callback, obj,
                        type);
            } else {
                destList = getDestList(context, restprefix, type, mode, encPath,
                        backUpFileObj, rootpath, prefix, suffix);
                restoreMedia(context, destType, rootpath, destList, callback, obj, type);
            }
        } else {
            destList = CopyListBuilder.buildCopyList(context, 1, type, backUpFileObj, rootpath);
            restoreMedia(context, destType, rootpath, destList, callback, obj, type);
        }
        return 4;
    }

    /**
     * isBackFileNull
     * 
     * @param encPath media directory name
     * @param backUpFileObj backed up files
     * @param sdFileObj backed up files of the SD card
     * @return true if there is nothing to restore
     */
    private boolean isBackFileNull(String encPath, Set<String> backUpFileObj, Set<String> sdFileObj) {
        // Only these three encPath values also accept a backup that exists solely on the SD card
        // side. Example: encPath "sns" with an empty main set and two SD entries returns false,
        // while encPath "" with the same sets returns true.
        if (encPath.equals("soundrecorder")
            || encPath.equals("sns")
            || encPath.equals("callRecorder")) {
            if ((sdFileObj == null || sdFileObj.size() == 0)
                && (backUpFileObj == null || backUpFileObj.size() == 0)) {
                return true;
            }
        } else {
            if (backUpFileObj == null || backUpFileObj.size() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * getDestList - Get all media resource list include SD card.
     * 
     * @return List<CopyItem> media resource list.
     */
    private List<CopyItem> getDestList(Context context, String restprefix, int type, int mode, String encPath,
            Set<String> backUpFileObj, String rootpath, String prefix, String suffix) {
        // The main list comes from the backup set, and any SD card items are appended after it, so
        // they are copied last.
        List<CopyItem> sdDestList = getDestSDList(context, restprefix, type, mode, encPath, suffix);
        List<CopyItem> buildList = CopyListBuilder.buildCopyList(context, 1, type, backUpFileObj, rootpath,
                encPath, prefix);
        if (sdDestList != null) {
            buildList.addAll(sdDestList);
        }
        return buildList;
    }

    /**
     * Returns null unless MediaPathHelper treats encPath as an SD card path and the filtered SD
     * set is non-empty. The items are built against the root path of destType 3 and the local form
     * of restprefix.
     */
    private List<CopyItem> getDestSDList(Context context, String restprefix, int type, int mode, String encPath,
            String suffix) {
        final String sdarcode = "_SDCARD";
        Set<String> sdFileSet = null;
        Set<String> sdlisList = null;
        List<CopyItem> sdDestList = null;

        if (MediaPathHelper.isSdCardPath(encPath)) {
            sdFileSet = getFilelist(context, restprefix + sdarcode, type, mode);
            sdlisList = getSDSetList(context, restprefix + sdarcode, sdFileSet);
        }
        if (sdlisList != null && !sdlisList.isEmpty()) {
            sdDestList = CopyListBuilder.buildCopyList(context, type, sdlisList, StorageUtil.getRootPath(context,
                    3), MediaPathHelper.toLocalPath(restprefix),
                    encPath, suffix);
        }
        return sdDestList;
    }

    /**
     * Never returns null: an absent result becomes an empty set, so callers can call size()
     * directly. Modes 0 and 2 list the files under the restprefix directory; any other mode
     * queries media paths for restprefix.
     */
    private Set<String> getFilelist(Context context, String restprefix, int type, int mode) {
        Set<String> backUpFileObj = null;
        if (mode == 0) {
            File path = SdCardFileOperateUitls.getFileInstance(restprefix);
            backUpFileObj = RestoreListBuilder.listFileSet(path);
        } else if (mode == 2) {
            File path = SdCardFileOperateUitls.getFileInstance(restprefix);
            if (type == 517) {
                backUpFileObj = RestoreListBuilder.listFileSet(path);
            } else {
                backUpFileObj = RestoreListBuilder.listFileSet(path);
            }
        } else {
            backUpFileObj = MediaPathQuery.queryPaths(context, restprefix);
        }
        if (backUpFileObj == null) {
            backUpFileObj = new HashSet<String>();
        }
        return backUpFileObj;
    }

    protected int restoreMediaBackupFile(Context context, Handler.Callback callback, Object obj, String restprefix,
            int type, int destType, int mode) {
        // Short form that passes an empty encPath, so isBackFileNull checks only the main backup
        // set.
        return restoreMediaBackupFile(context, callback, obj, restprefix, type, destType, mode, "", null, null);
    }

    /**
     * Wraps the count and size from BackupInfoReader in a Bundle under "ModuleCount" and
     * "ModuleSize"; returns null when no info is found.
     */
    protected Bundle getBackupedMediaInfoBundle(Context context, int sourceDir, int destType, boolean isBackup) {
        Bundle result;
        ModuleInfo mediaInfo = BackupInfoReader.getBackupInfo(context, destType, sourceDir, isBackup);
        if (mediaInfo != null) {
            result = new Bundle();
            result.putInt("ModuleCount", mediaInfo.getModuleCount());
            result.putLong("ModuleSize", mediaInfo.getModuleSize());
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Same Bundle shape as getBackupedMediaInfoBundle, but the numbers come from MediaFileManager
     * for the given type and path.
     */
    protected Bundle getMediaInfoBundle(Context context, int type, String path) {
        Bundle infoBundle;
        ModuleInfo mediaInfo = MediaFileManager.getMediaInfo(context, type, path);
        if (mediaInfo != null) {
            infoBundle = new Bundle();
            infoBundle.putInt("ModuleCount", mediaInfo.getModuleCount());
            infoBundle.putLong("ModuleSize", mediaInfo.getModuleSize());
        } else {
            infoBundle = null;
        }

        return infoBundle;
    }

    /**
     * Keeps only entries whose path starts with the local form of restprefix, and only when that
     * local folder exists; otherwise it returns null. Example: with a local prefix /x/DCIM, the
     * entry /x/DCIM/a.jpg is kept and /y/a.jpg is dropped.
     */
    private Set<String> getSDSetList(Context context, String restprefix, Set<String> backUpSet) {
        Set<String> sdlistSet = null;
        if (backUpSet != null) {
            restprefix = MediaPathHelper.toLocalPath(restprefix);
            File sdDir = SdCardFileOperateUitls.getFileInstance(restprefix);
            if (sdDir.exists()) {
                sdlistSet = new HashSet<String>();
                for (String setItem : backUpSet) {
                    if (setItem.startsWith(restprefix)) {
                        sdlistSet.add(setItem);
                    }
                }
            }
        }
        return sdlistSet;
    }

    /**
     * Restore loop for list-built items. Types 0 and 3 count as done with message 3, type 2 sends
     * message 22 without counting, and types 1 and 4 are copied by executeRestoreFileCopy. The
     * destination folder of each restored file is collected once, however many files land in it.
     * After the loop each folder is passed to MediaFolderUtil.remove, so an abort still handles
     * the folders restored so far.
     */
    private void restoreMedia(Context context, int destType, String rootpath, List<CopyItem> destList,
            Handler.Callback callback, Object obj, int type) {
        int num = 0;
        int sum = destList.size();
        byte[] buffer = new byte[1048576];
        Set<String> foldFileSet = new HashSet<String>();
        for (CopyItem item : destList) {
            if (isAbort()) {
                break;
            }
            fileName = item.getName();
            switch (item.getType()) {
                case 0:
                case 3:
                    sendMsg(3, ++num, sum, callback, obj);
                    break;
                case 1:
                case 4:
                    num = executeRestoreFileCopy(destType, rootpath, callback, obj, num, sum, buffer, foldFileSet,
                            item, type, context);
                    break;
                case 2:
                    sendMsg(22, num, sum, callback, obj);
                    break;
                default:
                    break;
            }
        }
        if (!foldFileSet.isEmpty()) {
            Iterator<String> iter = foldFileSet.iterator();
            while (iter.hasNext()) {
                // When the BuildEx SDK level is 17 or more and the storage path for destType
                // differs from rootpath, the rootpath part of each folder path is replaced by that
                // storage path before removal. Otherwise the path is used as collected. Example:
                // rootpath /a with storage /b turns the folder /a/DCIM into /b/DCIM.
                if (17 <= BuildEx.VERSION.EMUI_SDK_INT) {
                    String sdcard = StorageUtil.getStoragePath(context, destType);
                    if (sdcard != null && !sdcard.equals(rootpath)) {
                        // Each pass calls next() exactly once on either branch, which keeps the
                        // loop in step with the set.
                        String folderObj = iter.next().replace(rootpath, sdcard);
                        MediaFolderUtil.remove(context, folderObj, false, false);
                        continue;
                    }
                }
                MediaFolderUtil.remove(context, iter.next(), false, false);
            }
        }
    }

    /**
     * Restores one item and returns the count, raised only on RET_SUC; only then is the
     * destination folder added to foldFileSet. A result of 22 from copyToFile (a stream could not
     * be opened) sends message 22. RET_FAIL or a failed folder creation sends message 5. Low space
     * sends message 2 and then 17 with destType. RET_ABORT returns at once.
     */
    private int executeRestoreFileCopy(int destType, String rootpath, Handler.Callback callback, Object obj, int num,
            int sum, byte[] buffer, Set<String> foldFileSet, CopyItem item, int type, Context context) {
        File destFile = null;
        File foldFile = null;
        int result = RET_FAIL;
        foldFile = SdCardFileOperateUitls.getFileInstance(item.getSourcePath());
        if (!FileSpaceUtil.hasEnoughSpace(rootpath, foldFile.length())) {
            sendMsg(2, num, sum, callback, obj);
            sendMsg(17, destType, 0, callback, obj);
        } else {
            destFile = SdCardFileOperateUitls.getFileInstance(item.getDestPath());
            if (CopyListBuilder.ensureDirectory(destFile)) {
                result = copyToFile(foldFile, item, buffer);
                // 503: Fyuse media
                if (503 == type && 1 == result && isFyusionSupport) {
                    result = restoreFysionFiles(item, context, buffer);
                }
                if (RET_SUC == result) {
                    sendMsg(3, ++num, sum, callback, obj);
                    foldFileSet.add(item.getDestPath());
                } else if (result == RET_ABORT) {
                    LogUtil.e(TAG, "[onRestore] abort.");
                    return num;
                } else if (22 == result) {
                    // continue when error occurs
                    sendMsg(22, num, sum, callback, obj);
                } else if (RET_FAIL == result) {
                    // continue when error occurs
                    sendMsg(5, num, sum, callback, obj);
                }
            } else {
                sendMsg(5, num, sum, callback, obj);
            }
        }
        return num;
    }

    /**
     * First makes the folders of clone items of type 5 before any file is moved. It then moves
     * items of type 1 and 4 one by one until isAbort() reports true. No count or message is kept,
     * and after the loop each collected folder goes to MediaFolderUtil.remove.
     */
    private void restoreCloneMedia(Context context, String rootpath, List<CopyItem> destList) {
        for (CopyItem restoreItem : destList) {
            if (restoreItem.isClone() && restoreItem.getType() == 5) {
                CopyListBuilder.ensureDirectory(SdCardFileOperateUitls.getFileInstance(restoreItem.getDestPath()));
            }
        }
        byte[] buffer = new byte[1048576];
        Set<String> foldFileSet = new HashSet<String>();
        for (CopyItem item : destList) {
            if (isAbort()) {
                break;
            }
            switch (item.getType()) {
                case 1:
                case 4:
                    executeRestoreCloneMedia(item, rootpath, item.getType(), foldFileSet, buffer);
                    break;
                default:
                    break;
            }
        }
        if (!foldFileSet.isEmpty()) {
            for (String folderObj : foldFileSet) {
                MediaFolderUtil.remove(context, folderObj, false, false);
            }
        }
    }

    /**
     * Same walk as restoreMedia for the type-517 list, with rootpath being the subfolder under the
     * storage root. Here types 0 and 2 count as done with message 3, and the collected folders are
     * removed without the storage path rewrite.
     */
    private void restoreWechatMedia(Context context, int destType, String rootpath, List<CopyItem> destList,
            Handler.Callback callback, Object obj, int type) {
        int num = 0;
        int sum = destList.size();
        byte[] buffer = new byte[1048576];
        Set<String> foldFileSet = new HashSet<String>();
        for (CopyItem item : destList) {
            if (isAbort()) {
                break;
            }
            switch (item.getType()) {
                case 0:
                case 2:
                    sendMsg(3, ++num, sum, callback, obj);
                    break;
                case 1:
                case 4:
                    num = executeRestoreFileCopy(destType, rootpath, callback, obj, num, sum, buffer, foldFileSet,
                            item, type, context);
                    break;
                default:
                    break;
            }
        }
        if (!foldFileSet.isEmpty()) {
            for (String folderObj : foldFileSet) {
                MediaFolderUtil.remove(context, folderObj, false, false);
            }
        }
    }

    /**
     * executeRestoreCloneMedia - Move a cloned file into place, copy it if renaming is not possible.
     *
     * @param item file copy list item
     * @param rootpath storage root path
     * @param type item type
     * @param foldFileSet collects the folders of restored files
     * @param buffer copy buffer
     */
    private void executeRestoreCloneMedia(CopyItem item, String rootpath, int type, Set<String> foldFileSet,
            byte[] buffer) {
        String filePath = PathUtil.resolvePath(item.getSourcePath());
        File source = SdCardFileOperateUitls.getFileInstance(filePath);
        // A direct rename is tried only for type 4 items whose resolved source is not external and
        // lies under rootpath. If the rename fails, the code falls back to copying.
        if (!PathUtil.isExternal(filePath) && filePath.startsWith(rootpath)
                && type == 4) {
            File destFile = SdCardFileOperateUitls.getFileInstance(item.getDestPath()
                    + File.separator + item.getName());
            if (source.renameTo(destFile)) {
                // A rename records the parent of the new file; a copy records the destination
                // folder itself, which is the same folder.
                foldFileSet.add(destFile.getParent());
                return;
            }
        }
        // The fallback copies through copyToFile and deletes the source only after RET_SUC, so a
        // failed copy leaves the source in place; a failed delete is only logged.
        File destFile = SdCardFileOperateUitls.getFileInstance(item.getDestPath());
        if (CopyListBuilder.ensureDirectory(destFile)) {
            if (1 == copyToFile(source, item, buffer)) {
                foldFileSet.add(destFile.getPath());
                // If file delete fail,don't return fail.
                if (!source.delete()) {
                    LogUtil.e(TAG, "executeRestoreCloneMedia:file delete fail");
                }
            }
        }
    }

    /**
     * copyToFile - Copy file to a temp file, then rename it.
     *
     * @param source source file
     * @param result file copy list item
     * @return copy result
     */
    private int copyToFile(File source, CopyItem result, byte[] buffer) {
        FileInputStream inStream = null;
        FileOutputStream output = null;
        File destFile = null;
        String path = result.getDestPath();
        // Every copy into one folder uses this temp name, so a stale temp file is removed first.
        // If that delete fails it is logged, and opening the output stream then overwrites the
        // file.
        path = path + File.separator + TEMP_FILE;
        int readRet = RET_FAIL;
        int ret2;

        destFile = SdCardFileOperateUitls.getFileInstance(path);
        if (destFile.exists()) {
            if (!destFile.delete()) {
                LogUtil.i(TAG, "copyToFile:destFile delete fail1");
            }
            destFile = SdCardFileOperateUitls.getFileInstance(path);
        }

        int ansLen;
        try {
            inStream = SdCardFileOperateUitls.getFileInputStreamInstance(source);
            output = SdCardFileOperateUitls.getFileOutputStreamInstance(destFile);

            // Reads until read() returns a negative count. readRet becomes RET_FAIL at the end of
            // the stream and is turned into success only below. An abort, checked after each read,
            // stops the loop with RET_ABORT before that chunk is written.
            while (true) {
                ansLen = inStream.read(buffer);
                if (ansLen < 0) {
                    readRet = RET_FAIL;
                    break;
                }
                if (isAbort()) {
                    readRet = RET_ABORT;
                    break;
                }
                output.write(buffer, 0, ansLen);
            }

            // sync() flushes the written bytes to the device before the rename gives the file its
            // final name.
            output.getFD().sync();
            // success only when the source has been read to its end
            ret2 = readRet != RET_ABORT && inStream.read(buffer) == -1 ? RET_SUC : readRet;
        } catch (FileNotFoundException e3) {
            // 22 marks a file that could not be opened. It is not RET_SUC, so the temp file is
            // deleted below, and the restore path reports message 22.
            ret2 = 22;
        } catch (RuntimeException e1) {
            LogUtil.e(TAG, " Runtime copyToFile IOException");
            // Runtime and other exceptions map to RET_ABORT when an abort is pending and to
            // RET_FAIL otherwise.
            ret2 = isAbort() ? RET_ABORT : RET_FAIL;
        } catch (Exception e2) {
            LogUtil.i(TAG, " copyToFile IOException", e2);
            ret2 = !isAbort() ? RET_FAIL : RET_ABORT;
        } catch (Throwable e4) {
            // Errors that are not Exceptions still close both streams before being rethrown.
            doInFinally(readRet, inStream, output);
            throw e4;
        }
        // Closing can turn success into failure, so the result after closing decides whether the
        // temp file is deleted or renamed.
        ret2 = doInFinally(ret2, inStream, output);
        if (ret2 != RET_SUC) {
            if (!destFile.delete()) {
                LogUtil.i(TAG, "copyToFile:destFile delete fail2");
            }
        } else {
            // renameFile gives RET_SUC only when renameTo succeeds.
            ret2 = renameFile(destFile, result);
        }

        return ret2;
    }

    /**
     * Closes output before input. An IOException on close replaces ret with RET_ABORT if an abort
     * is pending, else RET_FAIL, and the later close can override the earlier one. Example: ret
     * RET_SUC with a failing output close and no abort returns RET_FAIL.
     */
    protected int doInFinally(int ret, FileInputStream inStream, FileOutputStream output) {
        int result = ret;
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                result = !isAbort() ? RET_FAIL : RET_ABORT;
                LogUtil.e("[copyToFile]", "OutputStream close error.");
            }
        }
        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException e) {
                result = !isAbort() ? RET_FAIL : RET_ABORT;
                LogUtil.e("[copyToFile]", "input close error.");
            }
        }

        return result;
    }

    /**
     * Moves the finished temp file to its final name. Type 4 keeps the item name in the
     * destination folder; type 1 takes the first free "Copy" name from getAdaptiveFile next to the
     * temp file. Any other type leaves renameFlag false and returns RET_FAIL.
     */
    protected int renameFile(File sourceFile, CopyItem copyInfo) {
        boolean renameFlag = false;
        File destFile = null;
        int type = copyInfo.getType();
        int ansType = RET_SUC;
        if (type == 4) {
            String destPath = copyInfo.getDestPath() + File.separator + copyInfo.getName();
            destFile = SdCardFileOperateUitls.getFileInstance(destPath);
            renameFlag = sourceFile.renameTo(destFile);
            picFilePath = destPath;
        } else if (type == 1) {
            destFile = getAdaptiveFile(0, sourceFile, copyInfo.getName());
            picFilePath = destFile.getPath();
            renameFlag = sourceFile.renameTo(destFile);
        }
        if (!renameFlag) {
            ansType = RET_FAIL;
        }
        return ansType;
    }

    /**
     * Recursive search for a free name in the temp file's folder, starting at no 0. Example: with
     * "Copy a.jpg" and "Copy(1) a.jpg" already present, the third call returns "Copy(2) a.jpg";
     * the recursion depth grows with the number of names taken.
     */
    private File getAdaptiveFile(int no, File source, String destName) {
        String fileName = null;
        if (no > 0) {
            fileName = String.format(MORE_REPEAT, String.valueOf(no), destName);

        } else {
            fileName = String.format(FIRST_REPEAT, destName);
        }

        File destfile = SdCardFileOperateUitls.getFileInstance(source.getParent(), fileName);
        if (destfile.exists()) {
            destfile = getAdaptiveFile(no + 1, source, destName);
        }
        return destfile;
    }

    @Override
    protected boolean isSupported(Context context) {
        // Media modules report themselves as supported in every case.
        return true;
    }

    @Override
    protected boolean createSecurityV3Info(String path) {
        // Both security V3 hooks report success without using path.
        return true;
    }

    @Override
    protected boolean validateSecurityV3Info(String path) {
        return true;
    }

    @Override
    protected Bundle onBackupModulesDataItemTotal(Context context, boolean isFromSdcard) {
        LogUtil.e(TAG, "cmcc in one onBackupModulesDataItemTotal");
        return null;
    }

    /**
     * send the msg
     * 
     * @param what msg type
     * @param arg1 param 1
     * @param arg2 param 2
     * @param callback callback
     * @param obj just obj
     */
    @Override
    public void sendMsg(int what, int arg1, int arg2, Handler.Callback callback, Object obj) {
        // Nothing is sent without a callback. The message goes straight to handleMessage on the
        // calling thread rather than through a Handler queue. arg1 and arg2 carry the count and
        // total, or destType and 0 for message 17.
        if (null != callback) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("backupMediaFileName", fileName);
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            msg.setData(bundle);
            callback.handleMessage(msg);
        }
    }

    /**
     * Counts the entries that scanEntries finds under the backup folder for dir, limited by
     * filter. The result is 0 when getBackupDir gives an empty path or scanEntries gives null.
     */
    protected int getBackupMediaTotal(String backupPath, String dir, String[] filter, Bundle result) {
        int total = 0;
        MediaFileManager fileMag = new MediaFileManager();
        String path = fileMag.getBackupDir(backupPath, dir);
        if (!path.isEmpty()) {
            ArrayList<CopyItem> fileList = fileMag.scanEntries(path, filter);
            if (fileList != null) {
                total = fileList.size();
            }
        }
        return total;
    }

    /**
     * Restores the files of a folder-based backup through MediaFileManager. Each scanned backup
     * entry is matched to a file under the restore path. A match is restored with restoreFile and
     * refreshMedia is called for it; an entry with no match is counted as done without copying.
     * Returns 17 at the first entry that lacks space, and 4 otherwise, including on abort.
     */
    protected int restoreMediaBackupFile(Context context, StoreHandler storeAPI, Handler.Callback callback, Object obj,
            String srcPath, String dstPath, String[] filter) {
        if (storeAPI == null) {
            Log.i(TAG, "storeHandler is null.");
            return 4;
        }
        MediaFileManager fileMag = new MediaFileManager();

        // get backup directory path
        String backupPath = fileMag.getBackupDir(storeAPI.getBackupPath(), srcPath);
        if (backupPath.isEmpty()) {
            Log.i(TAG, "Dest dir is empty.");
            return 4;
        }

        Log.i(TAG, "[onRestore] backupPath:" + backupPath);

        ArrayList<CopyItem> fileList = fileMag.scanEntries(backupPath, filter);
        if (fileList == null) {
            Log.i(TAG, "Backup dir is empty.");
            return 4;
        }

        String restorePath = fileMag.getRestorePath(dstPath);
        Log.i(TAG, "[onRestore] restorePath:" + restorePath);

        int num = 0;
        int fail = 0;
        int total = fileList.size();
        Log.d(TAG, "[onRestore] num:" + total);

        for (CopyItem item : fileList) {
            // start restore operation
            File file1 = SdCardFileOperateUitls.getFileInstance(item.getSourcePath());
            File file2 = fileMag.findMatchingFile(file1, restorePath);
            if (file2 != null) {
                if (!file1.getName().equals(file2.getName())) {
                    // if matching file is found, we rename the old file to the
                    // name of one we found matching
                    File fnew = SdCardFileOperateUitls.getFileInstance(file1.getParent()
                            + File.separator + file2.getName());
                    // renameTo runs inside the log call and its result is only logged; file1
                    // points at the new name either way.
                    Log.d(TAG, "rename : " + file1.renameTo(fnew));
                    file1 = fnew;
                }
                // Space is checked in the matching file's folder against the backup file's size. A
                // shortage ends the whole restore with 17 rather than skipping the item.
                if (!FileSpaceUtil.hasEnoughSpace(file2.getParent(), file1.length())) {
                    return 17;
                }
                int result = fileMag.restoreFile(file1, file2);
                if (1 == result) {
                    FileSpaceUtil.refreshMedia(file2.getPath(), context);
                    sendMsg(3, ++num, total, callback, obj);
                } else if (result == RET_ABORT) {
                    Log.d(TAG, "[onRestore] abort.");
                    return 4;
                } else if (RET_FAIL == result) {
                    // continue when error occurs
                    ++fail;
                    sendMsg(5, num, total, callback, obj);
                }
            } else {
                sendMsg(3, ++num, total, callback, obj);
            }
            Log.d(TAG, "[onRestore] success:" + num + ", fail:" + fail + ", total:" + total);
        }

        return 4;
    }
}
