/*
 * Downloads the chosen module files of one cloud backup into a local directory. doRequest checks
 * its arguments and creates the local root; downLoadFiles then lists the backup directory with
 * initDownloadUrl. That method splits the directory's children into a map of name to URL and md5
 * and a list of folders. For each requested module, the database file is fetched through
 * doDownloadOneFile and any matching folders through doDownloadModuleFolders. Each folder is
 * listed by a fresh instance, so its map does not replace the backup-level one. The token-retry
 * counter is static and shared by every instance and thread.
 */
package com.huawei.android.backup.service.cloud.dbank.cloudservice.service;

import android.content.Context;

import com.google.gson.Gson;
import backup.service.cloud.exception.CloudException;
import com.huawei.android.backup.service.cloud.common.processor.IProgressCallback;
import com.huawei.android.backup.service.cloud.model.CloudFileInfo;
import com.huawei.android.backup.service.cloud.auth.CloudAuthManager;
import com.huawei.android.backup.service.cloud.dbank.config.CloudPaths;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.download.CloudFileDownloader;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.util.CacheFileUtil;
import app.log.BackupLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadBackup extends CloudServiceBase {

    private static final String LOGTAG = "----------DownLoadBackup----------";

    private static final String DB_FILE_END = ".db";

    private static int count = 0;

    /**
     * Index of the next module to fetch. It advances only after a module and its folders finish,
     * so calling doRequest again on the same instance resumes at the module that failed or was
     * aborted.
     */
    private int mNextModuleIndex;

    /**
     * Maps each child's name to its sslUrl, and name + "_md5" to that child's md5.
     */
    private Map<String, String> fileListMap = new HashMap<String, String>();

    /**
     * Filled by initDownloadUrl with the folders of the listed directory, which come with no sslUrl.
     */
    private List<String> folderList = new ArrayList<String>();

    /**
     * 构造函数
     */
    public DownLoadBackup() {

    }

    /**
     * 向云端发送下载备份文件的请求
     *
     */
    public void doRequest(Context context, final String rootDir, final String backupName,
            final boolean isEncrypted, final String[] downFile, final IProgressCallback callback)
            throws CloudException {
        // Null arguments fail with code -5 before any network or disk work.
        if (null == rootDir || null == backupName || null == downFile) {
            throw new CloudException(-5,
                    "downloadRestoreFiles parameters is null.");
        }
        // If the local root cannot be created as a directory, CacheFileUtil.createOnlineFile is
        // tried; failing both gives code -9.
        if (!(CacheFileUtil.createOnlineDir(rootDir))) {
            if (!CacheFileUtil.createOnlineFile(rootDir)) {
                throw new CloudException(-9,
                        "create Online File is Failed.");
            }
        }
        downLoadFiles(context, rootDir, backupName, isEncrypted, downFile, callback);
    }

    @Override
    protected HashMap<String, String> getDataMap() {
        return null;
    }

    private void downLoadFiles(Context context, String rootDir, String backupName,
            boolean isEncrypted, String[] downFile, IProgressCallback callback)
            throws CloudException {
        // Any listing failure, including an empty backup directory, gives code -2 before the first
        // module is tried.
        if (!(this.initDownloadUrl(context, rootDir, backupName, isEncrypted))) {
            throw new CloudException(-2, "reNewFileListMap failed");
        }
        if (null == fileListMap) {
            throw new CloudException(-2, "reNewFileListMap failed");
        }
        // Local files are written under rootDir/backupName, mirroring the cloud backup directory.
        String rootdir = rootDir + File.separator + backupName;
        int moduleCount = downFile.length;
        for (int i = mNextModuleIndex; i < moduleCount; i++) {
            // The abort check runs only between modules, so a module already started completes
            // first; an abort gives code -11.
            if (isAbort()) {
                throw new CloudException(-11, "");
            }
            String dbName = downFile[i] + DB_FILE_END;
            // Contacts may be stored as contact.db, contact_net.db or both, and each is fetched
            // only if listed. A missing one is therefore not an error, unlike other modules, whose
            // module.db must exist.
            if ("contact".equals(downFile[i])) {
                doDownloadContactDBFiles(context, callback, rootdir);
            } else {
                doDownloadOneFile(context, callback, rootdir, dbName);
            }
            doDownloadModuleFolders(context, callback, rootdir, backupName, isEncrypted, downFile[i]);
            mNextModuleIndex++;
        }
    }

    private void doDownloadContactDBFiles(Context context, IProgressCallback callback,
            String rootdir) throws CloudException {
        if (fileListMap.containsKey("contact.db")) {
            doDownloadOneFile(context, callback, rootdir, "contact.db");
        }
        if (fileListMap.containsKey("contact_net.db")) {
            doDownloadOneFile(context, callback, rootdir, "contact_net.db");
        }
    }

    /**
     * Fetches the folders that the record keeps beside a module's ".db" file, those whose names start
     * with the module's name in any case: Calendar/calendar.vcs for "calendar", soundrecorder_SDCARD
     * for "soundrecorder". "sms" also holds Mms, as the carrier branches count them together.
     */
    private void doDownloadModuleFolders(Context context, IProgressCallback callback, String rootdir,
            String backupName, boolean isEncrypted, String module) throws CloudException {
        for (String folder : folderList) {
            if (!folder.regionMatches(true, 0, module, 0, module.length())
                    && !("sms".equals(module) && "Mms".equals(folder))) {
                continue;
            }
            // A separate instance lists backupName/folder, so the folder's entries fill its own
            // map and leave this instance's map intact; the files are saved under rootdir/folder.
            DownLoadBackup folderFiles = new DownLoadBackup();
            String folderPath = backupName + File.separator + folder;
            if (!folderFiles.initDownloadUrl(context, rootdir, folderPath, isEncrypted)) {
                throw new CloudException(-2, "reNewFileListMap failed");
            }
            // Only keys with a matching "_md5" entry are file names; md5 keys themselves are
            // passed over, because "x_md5_md5" is not listed.
            for (String name : folderFiles.fileListMap.keySet()) {
                if (folderFiles.fileListMap.containsKey(name + "_md5")) {
                    folderFiles.doDownloadOneFile(context, callback, rootdir + File.separator + folder, name);
                }
            }
        }
    }

    private void doDownloadOneFile(Context context, IProgressCallback callback, String rootdir,
            String dbName) throws CloudException {
        // An unlisted name fails with code -2 rather than being skipped.
        if (!fileListMap.containsKey(dbName)) {
            throw new CloudException(-2, "file not exist");
        }
        CloudFileDownloader fileLoader = new CloudFileDownloader(context);
        String sslurl = fileListMap.get(dbName);
        String md5 = fileListMap.get(dbName + "_md5");
        try {
            fileLoader.download(sslurl, md5, rootdir, dbName, callback);
        } catch (IOException e) {
            CloudException ce =
                    new CloudException(-2, e.toString());
            ce.set("S-SERVERIP", com.huawei.android.backup.service.utils.UrlUtil.getServerIp(sslurl));
            throw ce;
        }
    }

    private boolean initDownloadUrl(Context context, final String rootDir,
            final String backupName, boolean isEncrypted) {
        CloudResponse resp = null;
        try {
            String accessToken = CloudAuthManager.getInstance(context).getAccessToken(
                    CloudServiceBase.UserInfo.getToken());
            VFS vfs = new VFS(new CloudClient(accessToken));
            String rootPath = isEncrypted ? CloudPaths.getEncryptedRoot() : CloudPaths.getBackupRoot();
            String path = rootPath + File.separator + backupName;
            // Asks for the name, sslUrl and md5 of each child of root/backupName. Exceptions are
            // logged and leave resp null, which returns false without any retry.
            resp = vfs.lsdir(path, new String[] {"name", "sslUrl",
                    "md5"}, 0);
        } catch (RuntimeException e) {
            BackupLog.logError(LOGTAG, "Runtime initDownloadUrl Exception");
        } catch (Exception e) {
            BackupLog.logError(LOGTAG, "initDownloadUrl Exception");
        }

        if (resp == null) {
            return false;
        }

        // Codes 6 and 102 mark the token disabled and retry by recursion, at most twice. The third
        // call in a chain meets count 2, resets it and returns false whatever reply it got.
        if ((resp.getCode() == 6 || resp.getCode() == 102) && count < 2) {
            BackupLog.logError(LOGTAG, "getEncryptFilesInCloud: accessToken is disable" + resp.getCode());
            count++;
            CloudAuthManager.getInstance(context).setAccessTokenEnabled(false);
            return initDownloadUrl(context, rootDir, backupName, isEncrypted);
        }

        if (count > 1) {
            BackupLog.logError(LOGTAG, "getEncryptFilesInCloud: accessToken is disable,has retry 2 times,return"
                    + " false");
            count = 0;
            return false;
        }
        count = 0;

        VFS.LsResult lsresult = null;
        CloudFileInfo[] childs = null;

        Gson gsonbuilds = new Gson();
        // Neither the HTTP status nor the code is checked here; the body alone decides, and an
        // unparsable body or no children give false.
        lsresult = gsonbuilds.fromJson(resp.getBody(), VFS.LsResult.class);
        if (null == lsresult) {
            return false;
        }

        childs = lsresult.getChildList();
        if (childs == null || childs.length == 0) {
            return false;
        }
        // Cleared only after a usable listing, so a failed call leaves the previous map and folder
        // list in place.
        fileListMap.clear();
        folderList.clear();
        for (int i = 0; i < childs.length; i++) {
            // Example: children sms.db (url U, md5 M) and Mms (no url) give the map {sms.db: U,
            // sms.db_md5: M} and folderList [Mms].
            if (childs[i].getSslUrl() == null) {
                folderList.add(childs[i].getName());
                continue;
            }
            fileListMap.put(childs[i].getName(), childs[i].getSslUrl());
            fileListMap.put(childs[i].getName() + "_md5", childs[i].getMd5());
        }
        return true;
    }

}
