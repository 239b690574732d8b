/*
 * File helpers that resolve paths through SdCardFileUtils, create files and parent directories on
 * demand, read and write whole text files, copy and delete, and check external storage state.
 * Path-taking overloads convert with getFileByPath, which yields null for null, empty or "null"
 * paths; the File overloads then report that as false or null instead of throwing. I/O failures
 * are logged through BackupLog with a short message and turned into false or null. Streams are
 * closed with IOUtils.closeQuietly on both success and failure paths.
 */
package com.huawei.android.bi.bopd;

import android.os.Environment;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.compress.utils.IOUtils;

public class RxFileUtils {
    public static final int BUFSIZE = 8192;
    public static final int BYTE = 1;
    /**
     * Binary unit sizes read by RxDataUtils.byte2FitSize: KB = 2^10, MB = 2^20 and GB = 2^30, the
     * last still within int range.
     */
    public static final int GB = 1073741824;
    public static final int KB = 1024;
    public static final int MB = 1048576;
    public static final String TAG = "RxFileUtils";

    public static String getFileName(File file) {
        if (file == null) {
            return null;
        }
        return getFileName(file.getPath());
    }

    /**
     * Returns the part after the last File.separator; for example, "/a/b/c.txt" gives "c.txt". A
     * path ending in the separator gives "", and null, "" or "null" come back unchanged.
     */
    public static String getFileName(String filePath) {
        if (RxDataUtils.isNullString(filePath)) {
            return filePath;
        }
        int lastSep = filePath.lastIndexOf(File.separator);
        return lastSep == -1 ? filePath : filePath.substring(lastSep + 1);
    }

    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        return writeFileFromString(getFileByPath(filePath), content, append);
    }

    /**
     * Creates the file and any missing parent directories first, and fails if the path is a
     * directory. With append false, existing content is replaced. FileWriter encodes with the
     * platform default charset.
     */
    public static boolean writeFileFromString(File file, String content, boolean append) {
        if (file == null || content == null) {
            return false;
        }
        if (!createOrExistsFile(file)) {
            return false;
        }
        FileWriter fileWriter = null;
        try {
            // The outer catch handles a failure to open the writer, when fileWriter is still null;
            // the inner catch handles write or flush failures and closes the writer before
            // returning false.
            FileWriter writer = new FileWriter(file, append);
            try {
                writer.write(content);
                writer.flush();
                IOUtils.closeQuietly(writer);
                return true;
            } catch (IOException e) {
                fileWriter = writer;
                try {
                    BackupLog.logError(TAG, "write file failed.");
                    IOUtils.closeQuietly(fileWriter);
                    return false;
                } catch (Throwable th) {
                    IOUtils.closeQuietly(fileWriter);
                    throw th;
                }
            } catch (Throwable th) {
                fileWriter = writer;
                IOUtils.closeQuietly(fileWriter);
                throw th;
            }
        } catch (IOException e) {
            BackupLog.logError(TAG, "write file failed.");
            IOUtils.closeQuietly(fileWriter);
            return false;
        }
    }

    public static String readFile2String(String filePath, String charsetName) {
        return readFile2String(getFileByPath(filePath), charsetName);
    }

    /**
     * Reads line by line and joins the lines with "\r\n", so original \n or \r\n endings come back
     * as \r\n and any trailing line break is dropped. For example, a file holding "a\nb\n" gives
     * "a\r\nb". A null or "null" charset name uses the default charset; an unknown name raises an
     * IOException, so null is returned.
     */
    public static String readFile2String(File file, String charsetName) {
        if (file == null) {
            return null;
        }
        FileInputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String content = null;
        try {
            StringBuilder sb = new StringBuilder();
            is = SdCardFileUtils.getSdCardFileInputStream(file);
            if (RxDataUtils.isNullString(charsetName)) {
                isr = new InputStreamReader(is);
            } else {
                isr = new InputStreamReader(is, charsetName);
            }
            br = new BufferedReader(isr);
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line).append("\r\n");
            }
            // Only a zero-length file leaves the builder shorter than 2, and it returns null
            // rather than "". A file holding just "\n" yields "\r\n", which is trimmed to "".
            if (sb.length() < 2) {
                BackupLog.logError(TAG, sb.length() + " sb.length...");
            } else {
                content = sb.delete(sb.length() - 2, sb.length()).toString();
            }
            IOUtils.closeQuietly(br);
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly(is);
            return content;
        } catch (IOException e) {
            BackupLog.logError(TAG, "read file failed.");
            IOUtils.closeQuietly(br);
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly(is);
            return null;
        } catch (Throwable th) {
            IOUtils.closeQuietly(br);
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly(is);
            throw th;
        }
    }

    public static boolean deleteFile(String filePath) {
        return deleteFile(getFileByPath(filePath));
    }

    /**
     * Returns true when nothing exists at the path, so an already-missing file counts as success.
     * A directory is never removed and gives false.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile() && file.delete();
        } else {
            return true;
        }
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isDir(File file) {
        return file != null && file.exists() && file.isDirectory();
    }

    public static boolean isFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    /**
     * Removes an existing regular file so createNewFile starts fresh. If the path is a directory,
     * the delete is skipped and createNewFile returns false because the path already exists.
     */
    public static boolean createFileByDeleteOldFile(File file) {
        if (file == null) {
            return false;
        }
        if ((file.exists() && file.isFile() && !file.delete()) || !createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            BackupLog.logError(TAG, "create file failed.");
            return false;
        }
    }

    /**
     * True if the directory already exists or mkdirs creates it along with any missing parents;
     * false when a regular file occupies the path.
     */
    public static boolean createOrExistsDir(File file) {
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * An existing regular file is left untouched, so its content is kept and the result is true;
     * an existing directory gives false.
     */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            BackupLog.logError(TAG, "create file failed.");
            return false;
        }
    }

    /**
     * Nulls are skipped. The try wraps the whole loop, so an IOException from one close ends the
     * loop and the remaining closeables are not closed.
     */
    public static void closeIO(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        try {
            int length = closeables.length;
            for (int i = 0; i < length; i++) {
                Closeable closeable = closeables[i];
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            BackupLog.logError(TAG, "close file failed.");
        }
    }

    /**
     * Copies in 1024-byte chunks. result becomes true only after the loop and flush finish, so any
     * exception, including from opening either stream, returns false.
     */
    public static boolean copy(String fromFilePath, String toFilePath) {
        boolean result = false;
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = SdCardFileUtils.getSdCardFileInputStream(fromFilePath);
            os = SdCardFileUtils.getSdCardFileOutputStream(toFilePath);
            byte[] data = new byte[1024];
            while (true) {
                int len = is.read(data);
                if (len == -1) {
                    break;
                }
                os.write(data, 0, len);
            }
            os.flush();
            result = true;
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
            return result;
        } catch (Exception e) {
            BackupLog.logError(TAG, "copy file failed.");
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
            return result;
        } catch (Throwable th) {
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
            throw th;
        }
    }

    /**
     * Requires both the "mounted" state and that the storage root, resolved through
     * SdCardFileUtils, is writable; isSDCardEnable checks only the state.
     */
    public static boolean sdCardIsAvailable() {
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return false;
        }
        return SdCardFileUtils.getSdCardFile(Environment.getExternalStorageDirectory().getPath()).canWrite();
    }

    public static boolean isSDCardEnable() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * When storage is not mounted it returns the text "sdcard unable!" instead of null, so callers
     * must check for it before using the result as a path.
     */
    public static String getSDCardPath() {
        if (isSDCardEnable()) {
            return Environment.getExternalStorageDirectory().getPath() + File.separator;
        }
        return "sdcard unable!";
    }

    public static File getFileByPath(String filePath) {
        return RxDataUtils.isNullString(filePath) ? null : SdCardFileUtils.getSdCardFile(filePath);
    }

    /**
     * Returns "" for a null or missing file, otherwise a formatted size such as "1.500KB". A
     * directory passes the existence check, and File.length() is unspecified for directories.
     */
    public static String getFileSize(File file) {
        if (!isFileExists(file)) {
            return "";
        }
        return RxDataUtils.byte2FitSize(file.length());
    }
}
