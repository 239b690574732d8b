/*
 * Resolves where backup and restore data live on each storage type and reports facts about those
 * places. Most methods start from getStoragePath, which maps a storage type code to one entry of a
 * path array from the log package's storage helper, then append fixed directory suffixes to build
 * backup, restore, log and candidate directories. Free and total space come from StatFs, and a
 * storage is judged usable by writing a numbered test file, reading it back and deleting it. The
 * last methods call a device storage manager through reflection to read a device ID or state, and
 * compare IDs directly or through a hash with a device name.
 */
package app.backup.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import backup.crypto.HashUtil;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and the class keeps no fields, so every result depends only on the
 * arguments and on what the storage helpers and the file system report at call time.
 */
public final class StorageVolumeUtil {
    // ----------------- util method --------------- begin----------

    public static String getExternalStoragePath() {
        // The state is compared with the literal "mounted", the value of
        // Environment.MEDIA_MOUNTED; in any other state the result is null, so callers must check
        // for null before building paths on it.
        return Environment.getExternalStorageState().equals("mounted") ? Environment.getExternalStorageDirectory().getPath() : null;
    }

    /**
     * 查询路径下可用存储
     *
     * @param path 查询路径
     * @return 可用存储
     */
    public static long getStorageAvailableSize(String path) {
        long value;
        try {
            BackupLog.i("StorageVolumeUtil","getStorageAvailbleSize path = " + path);
            // Any exception from computeAvailableBytes, such as StatFs rejecting a path it cannot
            // query, becomes -1, so a failed query can be told apart from a full storage, which
            // gives 0.
            value = computeAvailableBytes(path);
        } catch (Exception ex) {
            value = -1L;
            if (BackupLog.isErrorEnabled()) {
                BackupLog.e("StorageVolumeUtil", "getStorageAvailbleSize ERROR path=" + path);
            }
        }
        return value;
    }

    /**
     * 根据Type获取备份根目录
     */
    public static String getBackupRootPath(Context context, int storageToBackupType) {
        // Null when the type code has no storage path; otherwise the BackupFiles data suffix is
        // appended directly, with no separator added here.
        String storagePath = getStoragePath(context, storageToBackupType);
        if (TextUtils.isEmpty(storagePath)) {
            return null;
        }
        return storagePath + BackupFiles.dataDirSuffix;
    }

    /**
     * get candidate backupFiles1 dir list
     *
     * @return candidate backupFiles1 dir list
     */
    public static List<String> getBackupFiles1Paths(Context context, int storageToBackupType) {
        // The list is empty, never null, when the type has no path. The two base backup
        // directories come first, then their AutoBackup subdirectories, then two entries for each
        // per-user folder found on disk.
        List<String> backupPaths = new ArrayList<>();
        String storagePath = getStoragePath(context, storageToBackupType);
        if (TextUtils.isEmpty(storagePath)) {
            return backupPaths;
        }
        backupPaths.add(new StringBuilder(storagePath).append("/Huawei/Backup").append("/backupFiles1").toString());
        backupPaths.add(new StringBuilder(storagePath).append("/HuaweiBackup").append("/backupFiles1").toString());
        backupPaths.add(new StringBuilder(storagePath).append("/Huawei/Backup/AutoBackup").append("/backupFiles1").toString());
        backupPaths.add(new StringBuilder(storagePath).append("/HuaweiBackup/AutoBackup").append("/backupFiles1").toString());
        // Only entries of the base backup directory whose names contain a double underscore count
        // as per-user folders, the same form buildBackupPath uses. Each one adds a plain and an
        // AutoBackup candidate; for example an entry "abc__u1" adds ".../abc__u1/backupFiles1" and
        // ".../abc__u1/AutoBackup/backupFiles1".
        File phoneFile = SdCardFileUtils.getSdCardFile(new StringBuilder(storagePath).append("/Huawei/Backup").toString());
        if (phoneFile.exists()) {
            File[] newDirFilesP = phoneFile.listFiles();
            // listFiles returns null when the directory cannot be listed; the four fixed
            // candidates are still returned then.
            if (newDirFilesP == null) {
                BackupLog.w("StorageVolumeUtil", "newDirFilesP == null");
                return backupPaths;
            }
            for (File backupDirFile : newDirFilesP) {
                String fileName = backupDirFile.getName();
                if (fileName.contains("__")) {
                    backupPaths.add(new StringBuilder(storagePath).append("/Huawei/Backup").append(File.separator).append(fileName).append("/backupFiles1").toString());
                    backupPaths.add(new StringBuilder(storagePath).append("/Huawei/Backup").append(File.separator).append(fileName).append("/AutoBackup/backupFiles1").toString());
                }
            }
        }
        return backupPaths;
    }

    /**
     * Built like getBackupFiles1Paths but for backupFiles directories; an empty list, not null, is
     * returned when the type has no path.
     */
    public static List<String> getRestoreFilePaths(Context context, int storageToBackupPath) {
        List<String> backupPaths = new ArrayList<>();
        String storagePath = getStoragePath(context, storageToBackupPath);
        if (TextUtils.isEmpty(storagePath)) {
            return backupPaths;
        }
        backupPaths.add(new StringBuilder(storagePath).append("/Huawei/Backup").append("/backupFiles").toString());
        backupPaths.add(new StringBuilder(storagePath).append("/HuaweiBackup").append("/backupFiles").toString());
        backupPaths.add(new StringBuilder(storagePath).append("/Huawei/Backup/AutoBackup").append("/backupFiles").toString());
        backupPaths.add(new StringBuilder(storagePath).append("/HuaweiBackup/AutoBackup").append("/backupFiles").toString());
        File phoneFile = SdCardFileUtils.getSdCardFile(new StringBuilder(storagePath).append("/Huawei/Backup").toString());
        if (phoneFile.exists()) {
            File[] newDirFilesP = phoneFile.listFiles();
            if (newDirFilesP == null) {
                return backupPaths;
            }
            for (File backupDirFile : newDirFilesP) {
                try {
                    // The double-underscore test uses the canonical name, which follows a symbolic
                    // link to its target, while the added paths use the entry's own name. An
                    // IOException from canonicalization skips only that entry and the loop
                    // continues.
                    String fileName = backupDirFile.getCanonicalFile().getName();
                    if (fileName.contains("__")) {
                        backupPaths.add(new StringBuilder(storagePath).append("/Huawei/Backup").append(File.separator).append(backupDirFile.getName()).append("/backupFiles").toString());
                        backupPaths.add(new StringBuilder(storagePath).append("/Huawei/Backup").append(File.separator).append(backupDirFile.getName()).append("/AutoBackup/backupFiles").toString());
                    }
                } catch (IOException e) {
                    BackupLog.e("StorageVolumeUtil", "getRestorePhoneDirDefault error");
                }
            }
        }
        return backupPaths;
    }

    /**
     * Returns 0 for a null context or a type without a path, but -1 when the StatFs query itself
     * fails, as passed up from getStorageAvailableSize.
     */
    public static long getAvailableSize(Context context, int storageToBackupPath) {
        if (context == null) {
            return 0;
        }
        String storagePath = getStoragePath(context, storageToBackupPath);
        if (!TextUtils.isEmpty(storagePath)) {
            return getStorageAvailableSize(storagePath);
        }
        return 0;
    }

    /**
     * Maps the type code to an index of the helper's path array: 2 to 0, 3 to 1, 4 to 2 and 8 to
     * 3; any other code gives null. The mapped entry may itself be null or empty, which is why
     * callers test the result with TextUtils.isEmpty.
     */
    public static String getStoragePath(Context context, int storageToBackupPath) {
        if (context == null) {
            return null;
        }
        // The fully qualified name refers to the class of the same simple name in the log package,
        // not to this class, and the array must have at least four entries for the mapped codes.
        String[] paths = app.log.StorageVolumeUtil.getStoragePaths(context);
        String path = null;
        switch (storageToBackupPath) {
            case 2:
                path = paths[0];
                break;
            case 3:
                path = paths[1];
                break;
            case 4:
                path = paths[2];
                break;
            case 8:
                path = paths[3];
                break;
            default:
                break;
        }
        return path;
    }

    /**
     * Uses the same code-to-index mapping as getStoragePath but reads the helper's
     * getStoragePathsBasic array instead of getStoragePaths.
     */
    public static String getStoragePathByType(Context context, int storageToBackupType){
        if(context == null){
            return null;
        }
        String[] paths = app.log.StorageVolumeUtil.getStoragePathsBasic(context);
        String path = null;
        switch(storageToBackupType){
            case 2:
                path = paths[0];
                break;
            case 3:
                path = paths[1];
                break;
            case 4:
                path = paths[2];
                break;
            case 8:
                path = paths[3];
                break;
            default:
                break;
        }
        return path;
    }

    /**
     * Total size is block count times block size; 0 is returned for a null context, an unmapped
     * type, an empty path, or a path that StatFs rejects with IllegalArgumentException.
     */
    public static long getStorageTotalSize(Context context, int storage) {
        if (context == null) {
            return 0;
        }
        long blockSize;
        long blockCount;
        String path = getStoragePath(context, storage);
        if (!TextUtils.isEmpty(path)) {
            try {
                StatFs statFs = new StatFs(path);
                // getBlockSize and getBlockCount return int; storing them in long variables first
                // makes the product long, e.g. 4096 bytes times 15,000,000 blocks is
                // 61,440,000,000, beyond int range.
                blockSize = statFs.getBlockSize();
                blockCount = statFs.getBlockCount();
                return blockCount * blockSize;
            } catch (IllegalArgumentException e) {
                BackupLog.e("StorageVolumeUtil", "get StatFs error");
            }
        }
        return 0;
    }

    public static boolean isExternalStorageUsable(Context context, int storageToBackupType) {
        // The test file sits directly under the storage root. Reading is tried only after a
        // successful write, and the file is deleted whatever the outcome.
        String storagePath = getStoragePath(context, storageToBackupType) + "/backup_test_file.txt";
        boolean writeTestResult = writeTestFile(storagePath);
        if (writeTestResult) {
            writeTestResult = isFileReadOk(storagePath);
        }
        // A failed delete is only logged; it does not change the returned result.
        if (!BackupFileHelper.deleteRecursive(SdCardFileUtils.getSdCardFile(storagePath))) {
            BackupLog.e("StorageVolumeUtil", "isExternalStorageUsable: deleteFile fail.");
        }
        return writeTestResult;
    }

    /**
     * is StoragePath avilable
     */
    public static boolean hasStoragePath(Context context, int storage) {
        // Uses the same code-to-index mapping as getStoragePath; the result is true only when the
        // mapped entry is non-empty, and false for a null context or any other code.
        boolean result = false;
        if (context == null) {
            return false;
        }
        String[] paths = app.log.StorageVolumeUtil.getStoragePaths(context);
        switch (storage) {
            case 2:
                result = !TextUtils.isEmpty(paths[0]);
                break;
            case 3:
                result = !TextUtils.isEmpty(paths[1]);
                break;
            case 4:
                result = !TextUtils.isEmpty(paths[2]);
                break;
            case 8:
                result = !TextUtils.isEmpty(paths[3]);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Uses the long variants of StatFs so large counts are not truncated; the result is blocks
     * available to the app times block size, e.g. 1,000,000 blocks of 4096 bytes give
     * 4,096,000,000. StatFs's exception for a path it cannot query is passed to the caller.
     */
    public static long computeAvailableBytes(String path) throws Exception {
            StatFs statFs = new StatFs(path);
            BackupLog.d("StorageVolumeUtil",
                    new Object[] {"getAvailableBlocksLong()=", Long.valueOf(statFs.getAvailableBlocksLong())});
            BackupLog.d("StorageVolumeUtil",
                    new Object[] {"getBlockSizeLong()=", Long.valueOf(statFs.getBlockSizeLong())});
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    public static boolean isFileReadOk(String path) {
        InputStream rawInputStream = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        boolean resultOk = false;
        BackupLog.i("StorageVolumeUtil", "file read test");
        File file = SdCardFileUtils.getSdCardFile(path);
        if (!file.exists()) {
            BackupLog.e("StorageVolumeUtil", "isFileReadOk: isFileReadOk fail");
        } else if (file.canRead()) {
            try {
                rawInputStream = SdCardFileUtils.getSdCardFileInputStream(file);
                inputStream = new BufferedInputStream(rawInputStream);
                inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                // lineNumber counts matched lines, so it is also the index of the next expected
                // value; after three matches the next line must be "10003".
                int lineNumber = 0;
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    } else if (line.equals(Integer.toString(lineNumber + 10000))) {
                        lineNumber++;
                    } else {
                        BackupLog.e("StorageVolumeUtil", "this content is not right at line " + lineNumber + " and value is : " + line);
                        // Returning here still runs the finally block, so the streams are closed
                        // on a mismatch as well.
                        return false;
                    }
                }
                // A file that ends early, for example after 500 matching lines, fails here.
                resultOk = 1024 == lineNumber;
            } catch (FileNotFoundException e) {
                BackupLog.e("StorageVolumeUtil", "isFileReadOk: EMMC_FILE_NOT_FOUND_EXCEPTION " + e.getMessage());
            } catch (UnsupportedEncodingException e2) {
                BackupLog.e("StorageVolumeUtil", "isFileReadOk: EMMC_FILE_UNSURPPORT_ENCODING_EXCEPTION " + e2.getMessage());
            } catch (IOException e3) {
                BackupLog.e("StorageVolumeUtil", "isFileReadOk: EMMC_IO_EXCEPTION_READ_BUFFERREADER " + e3.getMessage());
            } finally {
                // The streams are passed in the order the parameters of closeQuietly expect, so
                // each reaches the matching close step.
                closeQuietly(rawInputStream, inputStream, bufferedReader, inputStreamReader);
            }
        } else {
            BackupLog.e("StorageVolumeUtil", "isFileReadOk: EMMC_READ_DENIED");
        }
        return resultOk;
    }

    /**
     * Closes from the outermost wrapper down to the raw stream, logging each IOException without
     * rethrowing so every non-null argument gets its own close attempt. Closing a java.io wrapper
     * also closes what it wraps, and the inner closes cover the case where construction stopped
     * before the outer wrappers were built.
     */
    public static void closeQuietly(InputStream rawInputStream,
                                     InputStream inputStream,
                                     BufferedReader bufferedReader,
                                     InputStreamReader inputStreamReader) {
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                BackupLog.e("StorageVolumeUtil", "isFileReadOk: EMMC_IO_EXCEPTION_CLOSE_BUFFERREADER " + e.getMessage());
            }
        }
        if (inputStreamReader != null) {
            try {
                inputStreamReader.close();
            } catch (IOException e2) {
                BackupLog.e("StorageVolumeUtil", "isFileReadOk: EMMC_IO_EXCEPTION_CLOSE_INPUTSTREAMREADER " + e2.getMessage());
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e3) {
                BackupLog.e("StorageVolumeUtil", "isFileReadOk: EMMC_IO_EXCEPTION_CLOSE_INPUTSREAM " + e3.getMessage());
            }
        }
        if (rawInputStream != null) {
            try {
                rawInputStream.close();
            } catch (IOException e4) {
                BackupLog.e("StorageVolumeUtil", "isFileReadOk: EMMC_IO_EXCEPTION_CLOSE_INPUTFILE " + e4.getMessage());
            }
        }
    }


    /**
     * get phone log path
     */
    public static String getBoPDLogPath(Context context, int storageType) {
        // The log sits in the non-AutoBackup backupFiles directory for the type, inside the
        // per-user folder when buildBackupPath adds one; null when the type has no path.
        String backupFileDir = getBackupFilesDir(context, storageType, false);
        if (TextUtils.isEmpty(backupFileDir)) {
            return null;
        }
        return new StringBuilder(backupFileDir).append("/BoPD_Backup.log").toString();
    }

    /**
     * find phone log path
     */
    public static String findBoPDLogPath(Context context, int storageType) {
        // Looks for an existing log in sibling backup folders before falling back to the log path
        // of the current folder, and returns null for a null context, a type without a path, or a
        // search directory that cannot be listed.
        String backupFileDir;
        if (context == null) {
            return null;
        }
        // 默认返回备份文件路径
        backupFileDir = getBackupFilesDir(context, storageType, false);
        if (TextUtils.isEmpty(backupFileDir)) {
            return null;
        }
        String recordSeparator = ArrayUtils.getRecordSeparator();
        // Only the text before the first record separator is kept as the directory to search;
        // without a separator the string stays empty.
        int index = backupFileDir.indexOf(recordSeparator);
        String fileName = "";
        if (index != -1) {
            fileName = backupFileDir.substring(0, index);
        }
        File file = SdCardFileUtils.getSdCardFile(fileName);
        // Children are filtered by BackupFileHelper.FILE_FILTER, and the first one in listing
        // order that holds backupFiles/BoPD_Backup.log wins; File.listFiles does not define that
        // order.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles(BackupFileHelper.FILE_FILTER);
            if (files == null) {
                return null;
            }
            for (File singlefile : files) {
                String name = singlefile.getPath();
                // Children whose paths lack the record separator are skipped.
                if (!name.contains(ArrayUtils.getRecordSeparator())) {
                    continue;
                } else {
                    File logFile = SdCardFileUtils.getSdCardFile(name + "/backupFiles", "BoPD_Backup.log");
                    if (logFile.exists()) {
                        return logFile.getPath();
                    }
                }
            }

        }
        // Found nowhere else: the log file of the current backup folder.
        return new StringBuilder(backupFileDir).append("/BoPD_Backup.log").toString();
    }

    /**
     * write test file
     */
    public static boolean writeTestFile(String path) {
        // Writes 1024 lines holding 10000 through 11023 in UTF-8, each ended by the platform line
        // separator, so every value has five digits and isFileReadOk can check each by its
        // position.
        int lineNumber = 0;
        boolean isArtComplain = false;
        FileOutputStream fos = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fos = SdCardFileUtils.getSdCardFileOutputStream(path);
            outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);

            // The loop has a fixed count, so lineNumber always reaches 1024 when no exception
            // occurs.
            while (lineNumber < 1024) {
                String value = Integer.toString(lineNumber + 10000);
                bufferedWriter.write(value);
                bufferedWriter.write(System.lineSeparator());
                lineNumber++;
            }
            // Flushing before the result flag is set turns a failure to write buffered data into
            // an IOException and a false result; errors while closing are logged but leave the
            // result as it is.
            bufferedWriter.flush();
            isArtComplain = 1024 == lineNumber ;
        } catch (IOException e) {
            BackupLog.d("StorageVolumeUtil", "writeFile fail2: ", e);
        } finally {
            // Writers and the file stream are closed outermost first, each in its own try, so one
            // failing close does not skip the others.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    BackupLog.e("StorageVolumeUtil", "writeFile fail2, close: " + e.getMessage());
                }
            }
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    BackupLog.e("StorageVolumeUtil", "outputStreamWriter fail2, close: " + e.getMessage());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    BackupLog.e("StorageVolumeUtil", "fileOutputStream fail2, close: " + e.getMessage());
                }
            }
        }
        return isArtComplain;
    }

    /**
     * get backup file dir information including AutoBackup
     */
    public static String getBackupFilesDir(Context context, int storage, boolean isAutoBackup) {
        // Null when the type has no path; otherwise picks the AutoBackup or plain backupFiles
        // suffix and lets buildBackupPath place it under the backup directory.
        String storagePath = getStoragePath(context, storage);
        if (TextUtils.isEmpty(storagePath)) {
            return null;
        }
        String autoBackupPath = "/AutoBackup/backupFiles";
        String commonBackupPath = "/backupFiles";
        String backupPath = isAutoBackup ? autoBackupPath : commonBackupPath;
        return buildBackupPath(storagePath, backupPath);
    }

    public static String buildBackupPath(String rootDir, String backupPath) {
        // The user suffix is inserted only when it is non-empty and encrypted media is disabled.
        // For example, with suffix "abc" and "/backupFiles" the path ends in "<model>__abc/backupFiles"
        // inside the backup directory, where the record lists look for a user's records.
        if (!TextUtils.isEmpty(BackupFileHelper.getUserSuffix()) && !BackupFileHelper.isEncryptMediaEnabled()) {
            return new StringBuilder(rootDir).append(BackupConstant.BackupPath.getHuaweiBackupDirP()).append(File.separator)
                    .append(ArrayUtils.getBackupDirPrefix()).append("__").append(BackupFileHelper.getUserSuffix()).append(backupPath).toString();
        }
        // Without a user suffix, or when encrypted media is enabled, the suffix goes straight
        // under the backup directory, e.g. root, backup directory, then "/backupFiles".
        return new StringBuilder(rootDir).append(BackupConstant.BackupPath.getHuaweiBackupDirP()).append(backupPath).toString();
    }

    /**
     * get backupfiles1's dir
     *
     * @param context 上下文
     * @param storage 存储类型
     * @param isAutoBackup 是否为自动备份
     * @return backupfiles1's dir
     */
    public static String getBackupFiles1Dir(Context context, int storage, boolean isAutoBackup){
        // Built like getBackupFilesDir, with backupFiles1 in place of backupFiles in both
        // suffixes.
        String storagePath = getStoragePath(context, storage);
        if (TextUtils.isEmpty(storagePath)) {
            return null;
        }
        String autoBackupPath = "/AutoBackup/backupFiles1";
        String commonBackupPath = "/backupFiles1";
        String backupPath = isAutoBackup ? autoBackupPath : commonBackupPath;
            return buildBackupPath(storagePath, backupPath);
    }

    /**
     * get defalut backup path
     *
     * @return defalut backup path list
     */
    public static List<String> getDefaultBackupPaths(Context context) {
        // Always uses storage type 2 and lists the backupFiles and backupFiles1 subdirectories of
        // the two base directories only; AutoBackup and per-user folders are left out, and the
        // list is empty when type 2 has no path.
        List<String> backupPaths = new ArrayList<>();
        String storagePath = getStoragePath(context, 2);
        if (TextUtils.isEmpty(storagePath)) {
            return backupPaths;
        }
        backupPaths.add(new StringBuilder(storagePath).append("/Huawei/Backup").append("/backupFiles").toString());
        backupPaths.add(new StringBuilder(storagePath).append("/Huawei/Backup").append("/backupFiles1").toString());
        backupPaths.add(new StringBuilder(storagePath).append("/HuaweiBackup").append("/backupFiles").toString());
        backupPaths.add(new StringBuilder(storagePath).append("/HuaweiBackup").append("/backupFiles1").toString());
        return backupPaths;
    }

    // ----------------- util method --------------- end----------

    public static String getOnlineTempPath(Context context) {
        // Returns an empty string, not null, for a null context; otherwise the fixed
        // "__online_temp__" name under the application's cache directory, which is only named
        // here, not created.
        if (context == null) {
            return "";
        }
        return context.getApplicationContext().getCacheDir().getPath() + "/__online_temp__";
    }

    /**
     * Returns null below API level 28 and for any device type other than 0 or 3. The ID comes from
     * a getDeviceId(int) method on a device storage manager class looked up by name; a missing
     * class or method, an access failure, an exception inside the call, or a null or empty result
     * all give null.
     */
    public static String getDeviceId(int deviceType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            BackupLog.w("StorageVolumeUtil", "getDeviceId version low. Ps: " + Build.VERSION.SDK_INT);
            return null;
        }
        if (deviceType != 0 && 3 != deviceType) {
            BackupLog.w("StorageVolumeUtil", "getDeviceId not support this dev : " + deviceType);
            return null;
        }
        try {
            Class<?> classType = Class.forName("com.huawei.android.app.admin.DeviceStorageManagerEx");
            Method getDeviceId = classType.getMethod("getDeviceId", int.class);
            String devId = (String) getDeviceId.invoke(classType, deviceType);
            // The returned ID is tested with ArrayUtils.isAnyEmpty on a one-element array, so a
            // null or empty value ends here with null.
            if (ArrayUtils.isAnyEmpty(new String[] { devId })) {
                BackupLog.e("StorageVolumeUtil", "getDeviceId null or empty.");
                return null;
            } else {
                BackupLog.i("StorageVolumeUtil", "getDeviceId OK.");
                return devId;
            }
        } catch (ClassNotFoundException ste) {
            BackupLog.e("StorageVolumeUtil", "getDevId ClassNotFoundException.Ps: " + ste.getLocalizedMessage());
            return null;
        } catch (NoSuchMethodException ste) {
            BackupLog.e("StorageVolumeUtil", "getDevId NoSuchMethodException.Ps: " + ste.getLocalizedMessage());
            return null;
        } catch (IllegalAccessException ste) {
            BackupLog.e("StorageVolumeUtil", "getDevId IllegalAccessException.Ps: " + ste.getLocalizedMessage());
            return null;
        } catch (InvocationTargetException ste) {
            BackupLog.e("StorageVolumeUtil", "getDevId InvocationTargetException.Ps: " + ste.getLocalizedMessage());
            return null;
        }
    }

    /**
     * True only on API level 28 or later when the target ID is non-empty and either equals the
     * current ID or, with a non-empty device name, equals the hash of the current ID and that
     * name.
     */
    public static boolean identifyDevice(String targetDevId, String nowDevId, int deviceType, String deviceName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            BackupLog.i("StorageVolumeUtil", "Version not support, identify failed. Ps: " + Build.VERSION.SDK_INT);
            return false;
        }
        if (ArrayUtils.isAnyEmpty(new String[] { targetDevId })) {
            BackupLog.i("StorageVolumeUtil", "targetDevId is null or Empty, identify failed..");
            return false;
        }
        // Only a null current ID is looked up through getDeviceId with the given device type; an
        // empty string is kept and fails the check below.
        if (nowDevId == null) {
            nowDevId = getDeviceId(deviceType);
        }
        if (ArrayUtils.isAnyEmpty(new String[] { nowDevId })) {
            BackupLog.i("StorageVolumeUtil", "nowDevId is null or Empty, identify failed.. ");
            return false;
        }

        if (targetDevId.equals(nowDevId)) {
            BackupLog.i("StorageVolumeUtil", "identify success.");
            return true;
        } else {
            if (!TextUtils.isEmpty(deviceName)) {
                // With a non-empty device name, a target equal to HashUtil.createHash(nowDevId,
                // deviceName) also counts as the same device; without a name only the direct
                // comparison applies.
                String nowDevIdIndex = HashUtil.createHash(nowDevId, deviceName);
                if (targetDevId.equals(nowDevIdIndex)) {
                    BackupLog.i("StorageVolumeUtil", "identify hash did success.");
                    return true;
                }
            }
            BackupLog.i("StorageVolumeUtil", "identify failed, + nowDevId != targetDevId");
            return false;
        }
    }

    /**
     * Returns -1 when devType is not 0 or the API level is below 28, the state itself when the
     * reflected call yields 0 to 3, and -2 for a value outside that range or any of the caught
     * reflection exceptions.
     */
    public static int getBackupDevStat(int devType) {
        if (devType != 0 || 28 > Build.VERSION.SDK_INT) {
            BackupLog.i("StorageVolumeUtil", "checkBackupDevStat version low.Ps: " + Build.VERSION.SDK_INT);
            return -1;
        }
        try {
            Class<?> classType = Class.forName("com.huawei.android.app.admin.DeviceStorageManagerEx");
            // The method looked up by reflection is getLocalDevStat; the local variable only takes
            // another name.
            Method getBackupDevStat = classType.getMethod("getLocalDevStat", int.class);

            int devStat = (Integer) getBackupDevStat.invoke(classType, devType);
            // Only 0 through 3 are passed on; for example a reported 5 gives -2, while a reported
            // 2 is returned as 2.
            if (devStat <= 3 && devStat >= 0) {
                BackupLog.i("StorageVolumeUtil", "getBackupDevStat get good.Ps: " + devStat);
                return devStat;
            }
            BackupLog.e("StorageVolumeUtil", "getBackupDevStat get bad.Ps: " + devStat);
            return -2;
        } catch (ClassNotFoundException classException) {
            BackupLog.d("StorageVolumeUtil", "getBackupDevStat Exception.Ps: ", classException);
            return -2;
        } catch (NoSuchMethodException ste) {
            BackupLog.d("StorageVolumeUtil", "getBackupDevStat NoSuchMethodException: ", ste);
            return -2;
        } catch (IllegalAccessException ste) {
            BackupLog.d("StorageVolumeUtil", "getBackupDevStat IllegalAccessException: ", ste);
            return -2;
        } catch (InvocationTargetException ste) {
            BackupLog.d("StorageVolumeUtil", "getBackupDevStat InvocationTargetException: ", ste);
            return -2;
        }
    }
}
