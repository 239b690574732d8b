package backup.attachment;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.archive.tar.UnTarTask;
import app.backup.crypto.StoreHandlerDecrypt;
import app.backup.storage.StorageVolumeUtil;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the modules that keep a folder of the phone's storage. Backup archives the folder of
 * the internal storage into "module" and that of the SD card into "module_SDCARD" beside the
 * module's store; restore puts the archives back into the folders and hands the folders to
 * copyFileList, which extracts them.
 */
public class BaseModule extends BackupObject {
    private static final String TAG = "UncoupledModuleBase";

    /**
     * The store's table of archived folders: one row per storage type with its file count.
     */
    private static final String TABLE_FOLDERS = "folder_info";

    private static final Map<String, String> MODULE_FOLDERS = new HashMap<>();

    static {
        MODULE_FOLDERS.put("soundrecorder", "Sounds");
        MODULE_FOLDERS.put("callRecorder", "Sounds" + File.separator + "CallRecord");
    }

    /**
     * The folders the last restore wrote into.
     */
    protected ArrayList<String> fileList = new ArrayList<>();

    /**
     * The module's folder on the storage of the given type (2 internal, 3 SD card), or null.
     */
    public String getModuleFolder(Context context, int storageType) {
        String root = StorageVolumeUtil.getStoragePath(context, storageType);
        String folder = MODULE_FOLDERS.get(moduleName);
        return root == null || folder == null ? null : root + File.separator + folder;
    }

    /**
     * The archive folder beside the module's store for the given storage type.
     */
    public final String getArchiveFolder(StoreHandler storeHandler, int storageType) {
        String suffix = storageType == 3 ? "_SDCARD" : "";
        return storeHandler.getParentDirectory() + File.separator + moduleName + suffix;
    }

    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        if (storeHandler == null || storeHandler.getParentDirectory() == null) {
            return 2;
        }
        int total = 0;
        for (int storageType : new int[] {2, 3}) {
            String folder = getModuleFolder(context, storageType);
            File source = folder == null ? null : SdCardFileUtils.getSdCardFile(folder);
            if (source == null || !source.isDirectory() || BackupObject.isAbort()) {
                continue;
            }
            int count = countFiles(source, true);
            if (count > 0) {
                new FolderCopyRequest(folder, getArchiveFolder(storeHandler, storageType), moduleName,
                    storeHandler).copy();
                ContentValues values = new ContentValues();
                values.put("storage_type", storageType);
                values.put("file_count", count);
                storeHandler.insert(TABLE_FOLDERS, values);
                // One message per archived file, as the other modules send one per record.
                for (int i = 1; i <= count; i++) {
                    sendMsg(0, total + i, total + count, callback, obj);
                }
                total += count;
            }
        }
        backupFileModuleInfo.setRecordTotal(total);
        BackupLog.logInfo(TAG, "onBackup ", moduleName, " files: ", total);
        return total > 0 && !BackupObject.isAbort() ? 1 : 2;
    }

    /**
     * The files of the module's folders, their bytes and whether the module backs up, as the
     * backup grid lists them.
     */
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize, int count) {
        int files = 0;
        long bytes = 0L;
        for (int storageType : new int[] {2, 3}) {
            String folder = getModuleFolder(context, storageType);
            File source = folder == null ? null : SdCardFileUtils.getSdCardFile(folder);
            if (source != null && source.isDirectory()) {
                files += countFiles(source, true);
                bytes += measure(source, true, true);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("ModuleCount", files);
        bundle.putLong("ModuleSize", bytes);
        bundle.putBoolean("isSupportBackup", isSupported(context));
        return bundle;
    }

    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        fileList = new ArrayList<>();
        if (storeHandler == null || storeHandler.getParentDirectory() == null) {
            sendMsg(5, 0, 0, callback, obj);
            return 5;
        }
        ContentValues[] rows = storeHandler.queryAll(TABLE_FOLDERS);
        int files = 0;
        for (int i = 0; rows != null && i < rows.length; i++) {
            int storageType = rows[i].getAsInteger("storage_type");
            String archiveFolder = getArchiveFolder(storeHandler, storageType);
            File[] archives = SdCardFileUtils.getSdCardFile(archiveFolder).listFiles();
            String folder = getModuleFolder(context, storageType);
            if (archives == null || folder == null) {
                continue;
            }
            File target = SdCardFileUtils.getSdCardFile(folder);
            if (!target.isDirectory() && !target.mkdirs()) {
                BackupLog.logError(TAG, "mkdirs failed.");
                continue;
            }
            try {
                for (File archive : archives) {
                    File copy = new File(target, archive.getName());
                    // An encrypted backup's archives come back through the decrypting store.
                    if (storeHandler instanceof StoreHandlerDecrypt) {
                        if (!storeHandler.renameTable(archive.getPath(), copy.getPath())) {
                            throw new IOException("decrypt failed");
                        }
                    } else {
                        Files.copy(archive.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (IOException e) {
                BackupLog.logError(TAG, "copy archive failed.");
                sendMsg(5, 0, 0, callback, obj);
                return 5;
            }
            fileList.add(folder);
            files += rows[i].getAsInteger("file_count");
        }
        copyFileList(fileList);
        if (fileList.isEmpty() || BackupObject.isAbort()) {
            sendMsg(5, 0, 0, callback, obj);
            return 5;
        }
        // One message per restored file, as the other modules send one per record.
        for (int i = 1; i <= files; i++) {
            sendMsg(3, i, files, callback, obj);
        }
        return 4;
    }

    /**
     * Extracts the archives found in each folder into it and deletes them.
     */
    public void copyFileList(ArrayList<String> folders) {
        for (String folder : folders) {
            File[] archives = SdCardFileUtils.getSdCardFile(folder).listFiles();
            for (int i = 0; archives != null && i < archives.length && !BackupObject.isAbort(); i++) {
                if (!archives[i].getName().endsWith(".tar")) {
                    continue;
                }
                UnTarTask[] task = new UnTarTask[1];
                task[0] = new UnTarTask(folder, new UnTarTask.UnTarListener() {
                    @Override
                    public void onSuccess(String path) {
                        task[0].stop();
                    }

                    @Override
                    public void onFailure(String path, IOException e) {
                        BackupLog.logError(TAG, "extract failed.");
                        task[0].stop();
                    }
                });
                task[0].enqueue(archives[i].getPath());
                task[0].run();
                // stop() interrupts the worker, which is this thread.
                Thread.interrupted();
                if (!archives[i].delete()) {
                    BackupLog.logError(TAG, "file delete failed");
                }
            }
        }
    }

    private int countFiles(File dir, boolean isTop) {
        return (int) measure(dir, isTop, false);
    }

    /**
     * The number of files below the folder, or their bytes.
     */
    private long measure(File dir, boolean isTop, boolean inBytes) {
        long count = 0;
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            // The sound recorder's archive leaves out the call recordings' folder.
            if (isTop && "soundrecorder".equals(moduleName) && "CallRecord".equals(children[i].getName())) {
                continue;
            }
            count += children[i].isDirectory() ? measure(children[i], false, inBytes)
                : inBytes ? children[i].length() : 1;
        }
        return count;
    }
}
