/*
 * Writes backup metadata into attributes of folders and files in the cloud store. A flag picks the
 * encrypted or the plain backup root, and the path is built as root, separator, backup name. Each
 * public method catches every exception, logs a tag naming its kind, and reports failure only
 * through its return value: false for the setters, null for the size count. The info setter reads
 * the local info.xml under rootPath/backName. The size helper returns a sum that
 * appendDirSize2DirAttr can store as dirSize, and the PNG helper sends each local icon as a
 * per-file attribute.
 */
package com.huawei.android.backup.service.cloud.dbank.cloudservice.service;

import android.content.Context;

import com.google.gson.Gson;
import com.huawei.android.backup.service.cloud.model.CloudFileInfo;
import com.huawei.android.backup.service.cloud.auth.CloudAuthManager;
import backup.service.cloud.exception.CloudException;
import com.huawei.android.backup.service.cloud.dbank.config.CloudPaths;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;
import com.huawei.android.backup.service.cloud.dbank.nsp.NSPException;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.util.CacheFileUtil;
import app.log.BackupLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UpdateAttribute extends CloudServiceBase {
    /**
     * Gives no data map; every request in this class is built from its method arguments instead.
     */
    @Override
    protected HashMap<String, String> getDataMap() {
        return null;
    }

    public static boolean appendInfo2DirAttr(Context context, String rootPath, String backName, boolean isEncrypted) {
        return doAppendInfo2DirAttr(context, rootPath, backName, isEncrypted);
    }

    private static boolean doAppendInfo2DirAttr(Context context, String rootPath, String backName, boolean isEncrypted) {
        CloudResponse cloudResponse = null;
        // Builds rootPath/backName/info.xml, the local file read as the info text. The 60 is only
        // the builder's starting capacity.
        StringBuilder builder = new StringBuilder(60);
        builder.append(rootPath).append(File.separator).append(backName).append(File.separator).append("info.xml");
        String infoString = CacheFileUtil.readFileAsString(builder.toString());
        Map<String, String> map = new HashMap();
        map.put("info", infoString);
        // infoVersion is fixed at 1.0. ListBackup treats a folder as described once both info and
        // infoVersion come back non-null.
        map.put("infoVersion", "1.0");
        try {
            CloudClient client = new CloudClient(CloudAuthManager.getInstance(context).getAccessToken(UserInfo.getToken()));
            String dirOrFile;
            if (isEncrypted) {
                dirOrFile = CloudPaths.getEncryptedRoot() + File.separator + backName;
            } else {
                dirOrFile = CloudPaths.getBackupRoot() + File.separator + backName;
            }
            cloudResponse = new VFS(client).setattr(dirOrFile, map);
        } catch (NSPException e) {
            BackupLog.logError("CloudServiceBase", "appendInfo2DirAttr NSPException");
        } catch (IOException e) {
            BackupLog.logError("CloudServiceBase", "appendInfo2DirAttr IOException");
        } catch (CloudException e) {
            BackupLog.logError("CloudServiceBase", "appendInfo2DirAttr NetDiskException");
        } catch (RuntimeException e) {
            BackupLog.logError("CloudServiceBase", "appendInfo2DirAttr UnknowRuntimeException");
        } catch (Exception e) {
            BackupLog.logError("CloudServiceBase", "appendInfo2DirAttr UnknowException");
        }
        // A null response means the request threw and the exception was logged. Any HTTP status
        // other than 200 also counts as failure. The response code in the body is not checked
        // here.
        if (cloudResponse == null || cloudResponse.getHttpStatus() != 200) {
            return false;
        }
        BackupLog.logInfo("CloudServiceBase", "setattr dir attribute success!");
        return true;
    }

    /**
     * Stores dirSize unchanged as the folder's dirSize attribute, so the caller chooses its
     * format, for example the decimal string from countBackupDirSize. Success follows the same
     * HTTP 200 rule as the info setter.
     */
    public static boolean appendDirSize2DirAttr(Context context, String rootPath, String backName, boolean isEncrypted, String dirSize) {
        CloudResponse cloudResponse = null;
        Map<String, String> map = new HashMap();
        map.put("dirSize", dirSize);
        try {
            CloudClient client = new CloudClient(CloudAuthManager.getInstance(context).getAccessToken(UserInfo.getToken()));
            String dirOrFile;
            if (isEncrypted) {
                dirOrFile = CloudPaths.getEncryptedRoot() + File.separator + backName;
            } else {
                dirOrFile = CloudPaths.getBackupRoot() + File.separator + backName;
            }
            cloudResponse = new VFS(client).setattr(dirOrFile, map);
        } catch (NSPException e) {
            BackupLog.logError("CloudServiceBase", "appendDirSize2DirAttr NSPException");
        } catch (IOException e) {
            BackupLog.logError("CloudServiceBase", "appendDirSize2DirAttr IOException");
        } catch (CloudException e) {
            BackupLog.logError("CloudServiceBase", "appendDirSize2DirAttr NetDiskException");
        } catch (RuntimeException e) {
            BackupLog.logError("CloudServiceBase", "appendDirSize2DirAttr UnknowRuntimeException");
        } catch (Exception e) {
            BackupLog.logError("CloudServiceBase", "appendDirSize2DirAttr UnknowException");
        }
        if (cloudResponse == null || cloudResponse.getHttpStatus() != 200) {
            return false;
        }
        return true;
    }

    /**
     * Lists the backup folder with name and size and sums the sizes of its children. For sizes 100
     * and 250 plus one null entry, the result is "350". Returns null on any exception, a non-200
     * status, a nonzero code, a body Gson cannot parse, or an empty folder, so an empty folder
     * gives null rather than "0".
     */
    public static String countBackupDirSize(Context context, String rootPath, String backName, boolean isEncrypted) {
        try {
            CloudClient client = new CloudClient(CloudAuthManager.getInstance(context).getAccessToken(UserInfo.getToken()));
            String dirOrFile;
            if (isEncrypted) {
                dirOrFile = CloudPaths.getEncryptedRoot() + File.separator + backName;
            } else {
                dirOrFile = CloudPaths.getBackupRoot() + File.separator + backName;
            }
            CloudResponse lsdirresp = new VFS(client).lsdir(dirOrFile, new String[]{"name", "size"}, 1);
            if (lsdirresp != null && lsdirresp.getHttpStatus() == 200 && lsdirresp.getCode() == 0) {
                VFS.LsResult lsResult = new Gson().fromJson(lsdirresp.getBody(), VFS.LsResult.class);
                if (lsResult == null) {
                    return null;
                }
                CloudFileInfo[] childList = lsResult.getChildList();
                if (childList == null || childList.length == 0) {
                    return null;
                }
                Long backupDirSize = Long.valueOf(0);
                for (int i = 0; i < childList.length; i++) {
                    if (childList[i] != null) {
                        backupDirSize = Long.valueOf(backupDirSize.longValue() + childList[i].getSize());
                    }
                }
                return String.valueOf(backupDirSize);
            }
            return null;
        } catch (NSPException e) {
            BackupLog.logError("CloudServiceBase", "countBackupDirSize NSPException");
        } catch (IOException e) {
            BackupLog.logError("CloudServiceBase", "countBackupDirSize IOException");
        } catch (CloudException e) {
            BackupLog.logError("CloudServiceBase", "countBackupDirSize NetDiskException");
        } catch (RuntimeException e) {
            BackupLog.logError("CloudServiceBase", "countBackupDirSize UnknowRuntimeException");
        } catch (Exception e) {
            BackupLog.logError("CloudServiceBase", "countBackupDirSize UnknowException");
        }
        return null;
    }

    /**
     * Sends every file in rootPath/backName that CacheFileUtil.pngFilter accepts to the cloud file
     * of the same name under backName. It returns true in every case, whether the folder is
     * missing (listFiles then gives null) or some uploads return false.
     */
    public static boolean appendAllPngFileAttr(Context context, String rootPath, String backName, boolean isEncrypted) {
        File localPngDirFile = new File(rootPath, backName);
        File[] pngFileArray = localPngDirFile.listFiles(CacheFileUtil.pngFilter);
        if (pngFileArray != null && pngFileArray.length > 0) {
            for (File file : pngFileArray) {
                appendIcon2FileAttr(context, backName, file.getName(), isEncrypted, CacheFileUtil.readFileBytes(file));
            }
        }
        return true;
    }

    /**
     * Puts the icon bytes into the iconData attribute of backName/fileName under the chosen root.
     * With null data the map is sent empty.
     */
    public static boolean appendIcon2FileAttr(Context context, String backName, String fileName, boolean isEncrypted, byte[] iconData) {
        CloudResponse cloudResponse = null;
        Map<String, String> map = new HashMap();
        if (iconData != null) {
            try {
                // ISO-8859-1 maps each byte value from 0 to 255 to exactly one char, so the bytes
                // become a String without loss and can be turned back the same way.
                map.put("iconData", new String(iconData, "ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                BackupLog.logInfo("CloudServiceBase", "appendIcon2FileAttr UnsupportedEncodingException");
            }
        }
        StringBuilder builder = new StringBuilder(60);
        if (isEncrypted) {
            builder.append(CloudPaths.getEncryptedRoot());
        } else {
            builder.append(CloudPaths.getBackupRoot());
        }
        builder.append(File.separator).append(backName).append(File.separator).append(fileName);
        try {
            cloudResponse = new VFS(new CloudClient(CloudAuthManager.getInstance(context).getAccessToken(UserInfo.getToken()))).setattr(builder.toString(), map);
        } catch (NSPException e) {
            BackupLog.logError("CloudServiceBase", "appendIcon2FileAttr NSPException");
        } catch (IOException e) {
            BackupLog.logError("CloudServiceBase", "appendIcon2FileAttr IOException");
        } catch (CloudException e) {
            BackupLog.logError("CloudServiceBase", "appendIcon2FileAttr NetDiskException");
        } catch (RuntimeException e) {
            BackupLog.logError("CloudServiceBase", "appendIcon2FileAttr UnknowRuntimeException");
        } catch (Exception e) {
            BackupLog.logError("CloudServiceBase", "appendIcon2FileAttr UnknowException");
        }
        // The same success rule as the other setters: a response exists and carries HTTP 200.
        if (cloudResponse == null || cloudResponse.getHttpStatus() != 200) {
            return false;
        }
        BackupLog.logInfo("CloudServiceBase", "setattr png attribute success!");
        return true;
    }
}
