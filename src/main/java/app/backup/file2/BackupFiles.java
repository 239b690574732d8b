/*
 * Static helpers for the backup storage layout, with paths and a state code held in static fields
 * shared by every caller. Paths are assigned by initBackupPath, setBackupPath,
 * setCurrentBackupPath or updateCurrentBackupPath and read back through getters, so whichever
 * setter runs last decides the value. File work goes through SdCardFileUtils: whole-file byte
 * reads and writes, output streams, and counts of matching lines or .pdu files.
 * createBackupLocations, prepareAppBackup and ensureAppMarker build directories and the app marker
 * under locations from BackupFileHelper.
 */
package app.backup.file2;

import android.text.TextUtils;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

public class BackupFiles {
    /**
     * ensureAppMarker matches this as a path ending; with a "/" separator it is "/backup/Data", so
     * "/sdcard/backup/Data" qualifies.
     */
    public static final String dataDirSuffix = File.separator + "backup" + File.separator + "Data";
    public static final String contactFileSuffix =
            File.separator + "Contact" + File.separator + "contact.vcf";
    public static final String calendarFileSuffix =
            File.separator + "Calendar" + File.separator + "calendar.vcs";
    public static final String smsFileSuffix = File.separator + "Sms" + File.separator + "sms.vmsg";
    public static final String mmsFileSuffix = File.separator + "Mms" + File.separator + "mms_backup.xml";
    /**
     * Starts at 0; other values come only from callers of setBackupState, and nothing here
     * interprets them.
     */
    public static int backupState = 0;

    /**
     * Null until initBackupPath or setBackupPath assigns it, so getBackupPath can return null.
     */
    public static String backupPath = null;
    /**
     * updateCurrentBackupPath sets this to "" when buildPath fails, rather than keeping the
     * previous value.
     */
    public static String currentBackupPath;

    public static void setBackupState(int state) {
        backupState = state;
    }

    public static String getCurrentBackupPath() {
        return currentBackupPath;
    }

    public static int getBackupState() {
        return backupState;
    }

    /**
     * Three distinct results: null when the file does not exist, an empty array when reading
     * throws IOException, otherwise the full contents copied in 512-byte chunks.
     */
    public static byte[] readFileBytes(String dirPath, String fileName) {
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            File file = SdCardFileUtils.getSdCardFile(dirPath, fileName);
            if (!file.exists())
                return null;
            long length = file.length();
            inputStream = SdCardFileUtils.getSdCardFileInputStream(file);
            // The length only presizes the buffer: a 3000-byte file gets capacity 3000, while 0 or
            // a length too large for the int cast falls back to the default capacity.
            if (length <= 0L || length >= 2147483647L) {
                outputStream = new ByteArrayOutputStream();
            } else {
                outputStream = new ByteArrayOutputStream( (int)length);
            }
            byte[] buff = new byte[512];
            while (true) {
                // read may return fewer than 512 bytes, so only the count i is written; -1 marks
                // end of stream and ends the loop.
                int i = inputStream.read(buff, 0, 512);
                if (i == -1) {
                    return outputStream.toByteArray();
                }
                outputStream.write(buff, 0, i);
            }
        } catch (IOException e) {
            BackupLog.logError("FileHelperCMCC", "readFileContent error");
            return new byte[0];
        } finally {
            // The finally block runs after each return and closes both streams; close failures are
            // only logged and do not change the returned bytes.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    BackupLog.logErrorWithCause("FileHelperCMCC", "readFileContent IOException", e);
                }
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    BackupLog.logErrorWithCause("FileHelperCMCC", "readFileContent IOException", e);
                }
        }
    }

    /**
     * This filter and newPduSuffixFilter both accept names ending in ".pdu", case-sensitively.
     */
    public static FilenameFilter newPduFilter() {
        return new PduFilter();
    }

    public static FilenameFilter newDataTypeFilter() {
        return new DataTypeFilter();
    }

    public static String getBackupPath() {
        return backupPath;
    }

    public static FilenameFilter newPduSuffixFilter() {
        return new PduSuffixFilter();
    }

    /**
     * Uses location slot 1 when set, otherwise slot 0; root "/sdcard" gives "/sdcard/backup/App",
     * and the joint before "App" is a literal "/" rather than File.separator.
     */
    public static void initBackupPath() {
        int locationIndex = 1;
        if (BackupFileHelper.getLocations()[1] == null)
            locationIndex = 0;
        String backupRoot = BackupFileHelper.getLocations()[locationIndex] + File.separator + "backup";
        backupPath = String.format(Locale.ROOT, "%s/%s", new Object[] { backupRoot, "App" });
    }

    public static void setBackupPath(String backup) {
        try {
            File file = SdCardFileUtils.getSdCardFile(backup);
            // A missing directory is created through buildPath before the path is stored, so an
            // IOException leaves backupPath at its old value.
            if (!file.exists())
                BackupFileHelper.buildPath(new String[] { backup });
            backupPath = backup;
            return;
        } catch (IOException backupIOException) {
            BackupLog.logError("FileHelperCMCC", "io error");
            return;
        }
    }

    public static void setCurrentBackupPath(String path) {
        currentBackupPath = path;
    }

    public static void updateCurrentBackupPath(String parentPath, String name) {
        String currentPath = "";
        try {
            currentPath = BackupFileHelper.buildPath(new String[] { parentPath, name });
        } catch (IOException e) {
            BackupLog.logErrorWithCause("FileHelperCMCC", "", e);
        }
        setCurrentBackupPath(currentPath);
    }

    /**
     * Creates app_mark_dir inside the data dir only when the app dir holds at least one file
     * passing createApkFilter and the data dir has no subdirectories. The marker's modified time
     * is copied from the app dir. Failure is only logged.
     */
    public static void createAppMarker(String appPath, String dataPath) {
        File appDir = SdCardFileUtils.getSdCardFile(appPath);
        File[] apkFiles = appDir.listFiles(BackupFileHelper.createApkFilter());
        // listFiles returns null for a non-directory or on an I/O error, which counts as having no
        // APKs and skips the marker.
        if (apkFiles != null && apkFiles.length > 0) {
            File dataDir = SdCardFileUtils.getSdCardFile(dataPath);
            File[] subDirectories = listSubdirectories(dataDir);
            if (subDirectories == null || subDirectories.length == 0) {
                File mark = SdCardFileUtils.getSdCardFile(dataDir, "app_mark_dir");
                // The || short-circuits: if mkdir fails, for example because app_mark_dir already
                // exists, the timestamp is not copied and the failure is logged; a failed
                // setLastModified after a successful mkdir is logged too.
                if (!mark.mkdir() || !mark.setLastModified(appDir.lastModified()))
                    BackupLog.logError("FileHelperCMCC", "creat app mark dir fail!");
            }
        }
    }

    /**
     * Returns false only for a null path, otherwise true even when no marker was made; the root
     * comes from the path's location type, and its backup/App and backup/Data are passed to
     * createAppMarker.
     */
    public static boolean prepareAppBackup(String path) {
        if (path == null)
            return false;
        String location = BackupFileHelper.getLocationPath(BackupFileHelper.getLocationType(path));
        createAppMarker(location + File.separator + "backup" + File.separator + "App",
                location + File.separator + "backup" + File.separator + "Data");
        return true;
    }

    public static void createBackupLocations() {
        try {
            // Walks location slots 0, 1 and 2, creating backup/App, backup/Data and .backup under
            // each non-null one; a single IOException ends the whole loop, so later slots are left
            // uncreated.
            int i = 0;
            while (true) {
                if (i > 2)
                    return;
                if (BackupFileHelper.getLocations()[i] != null) {
                    BackupFileHelper.buildPath(new String[] { BackupFileHelper.getLocations()[i], "backup", "App" });
                    BackupFileHelper.buildPath(new String[] { BackupFileHelper.getLocations()[i], "backup", "Data" });
                    BackupFileHelper.buildPath(new String[] { BackupFileHelper.getLocations()[i], ".backup" });
                }
                i++;
            }
        } catch (IOException iOException) {
            BackupLog.logError("FileHelperCMCC", "createAllLocation error.");
            return;
        }
    }

    /**
     * A null dir gives an empty array; otherwise the listFiles result is returned as is, which is
     * null when dataDir cannot be listed, so callers must handle both.
     */
    public static File[] listSubdirectories(File dataDir) {
        if (dataDir == null) {
            BackupLog.logInfo("FileHelperCMCC", "dataDir is null");
            return new File[0];
        }
        return dataDir.listFiles(BackupFileHelper.fileFilter);
    }

    public static void ensureAppMarker(String dataPath) {
        // Other paths are ignored. The App dir is taken as a sibling of Data:
        // "/sdcard/backup/Data" has parent "/sdcard/backup", giving "/sdcard/backup/App".
        if (dataPath != null && dataPath.endsWith(dataDirSuffix)) {
            String parentPath = SdCardFileUtils.getSdCardFile(dataPath).getParent();
            File file = SdCardFileUtils.getSdCardFile(parentPath , "App");
            String appPath = file.getPath();
            createAppMarker(appPath, dataPath);
        }
    }


    /**
     * Writes data as the whole content of fileDir/fileName, creating fileDir if needed; each
     * failure is logged and ends the call without throwing.
     */
    public static void writeBytesToDir(byte[] data, String fileName, String fileDir) {
        if (TextUtils.isEmpty(fileDir) || TextUtils.isEmpty(fileName)) {
            BackupLog.logError("FileHelperCMCC", "addFilesToDir: fileDir or fileName is null");
            return;
        }
        File file = SdCardFileUtils.getSdCardFile(fileDir);
        if (!file.exists() && !file.mkdirs()) {
            BackupLog.logError("FileHelperCMCC", "addFilesToDir: mkdir failure" + fileDir);
            return;
        }
        // A separator is added only when fileDir lacks a trailing one, so "/d/" and "/d" both
        // yield "/d/f" for the name "f".
        String path = fileDir.endsWith(File.separator) ? fileDir + fileName : fileDir + File.separator + fileName;
        File f = SdCardFileUtils.getSdCardFile(path);
        // An existing file is deleted first; if that delete fails, nothing is written.
        if (f.exists() && !f.delete()) {
            BackupLog.logError("FileHelperCMCC", "addFilesToDir: delete file failure : " + path);
            return;
        }

        FileOutputStream out = null;
        try {
            out = SdCardFileUtils.getSdCardFileOutputStream(f);
            // data must be non-null; a null array throws NullPointerException, which is not caught
            // here.
            out.write(data, 0, data.length);
        } catch (IOException iOException) {
            BackupLog.logErrorWithCause("FileHelperCMCC", "addFilesToDir error.", iOException);
        } finally {
            if (out != null) {
                // Flush and close sit in separate try blocks, so a flush failure still lets close
                // run.
                try {
                    out.flush();
                } catch (IOException iOException1) {
                    BackupLog.logError("FileHelperCMCC", "addFilesToDir flush error");
                }
                try {
                    out.close();
                } catch (IOException iOException1) {
                    BackupLog.logError("FileHelperCMCC", "addFilesToDir close error");
                }
            }
        }
    }

    public static FilenameFilter newApkFilter() {
        return new ApkFileFilter();
    }

    /**
     * Opens a stream on dirPath, a separator and fileName; returns null on IOException, and
     * otherwise the caller owns the stream and must close it.
     */
    public static OutputStream openOutputStream(String dirPath, String fileName) {
        try {
            BackupFileHelper.joinPathWithName(new String[] { dirPath }, fileName);
            return SdCardFileUtils.getSdCardFileOutputStream(
                    SdCardFileUtils.getSdCardFile(dirPath + File.separator + fileName));
        } catch (IOException iOException) {
            BackupLog.logError("FileHelperCMCC", "createOutputStream failure, io error");
            return null;
        }
    }

    /**
     * Counts lines containing tag as a substring. Returns 0 for a null file or an empty
     * tag, and -1 if the file is missing or reading fails.
     */
    public static int countLinesContaining(File file, String tag) {
        int num = 0;
        if (file == null || TextUtils.isEmpty(tag)) {
            return num;
        }
        int result = 0;
        FileInputStream fileInputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // A missing file gives -1, distinct from 0, which covers a null file, an empty tag or
            // an existing file with no matching line.
            if(!file.exists()) {
                result = -1;
                return result;
            }
            fileInputStream = SdCardFileUtils.getSdCardFileInputStream(file);
            // Decoding is fixed to UTF-8, independent of the platform default charset.
            streamReader = new InputStreamReader(fileInputStream,"UTF-8");
            bufferedReader = new BufferedReader(streamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line counts once however often tag occurs in it: with tag "<a>", the line
                // "<a><a>" adds 1.
                if (line.contains(tag)) {
                    result++;
                }
            }
            return result;
        } catch (IOException e) {
            result = -1;
            BackupLog.logError("FileHelperCMCC", "getTagCountInFile error.");
            return result;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ioException) {
                    BackupLog.logError("FileHelperCMCC", "getTagCountInFile: close inputStream fail, IOException");
                }
            }
            if (streamReader!=null) {
                try {
                    streamReader.close();
                } catch (IOException ioException) {
                    BackupLog.logError("FileHelperCMCC", "getTagCountInFile: close streamReader fail, IOException");
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioException) {
                    BackupLog.logError("FileHelperCMCC", "getTagCountInFile: close reader fail, IOException");
                }
            }
        }
    }

    /**
     * Counts names ending in ".pdu" only when mms_backup.xml in the same directory passes
     * isValidNonEmptyFile; three .pdu files without a valid xml give 0, as does a null list from a
     * non-directory.
     */
    public static int countPduFiles(File file) {
        if (file == null) {
            return 0;
        }
        File file_Mms_Backup_Xml = SdCardFileUtils.getSdCardFile(file, "mms_backup.xml");
        String[] pduFiles = file.list(newPduSuffixFilter());

        return pduFiles != null && BackupFileHelper.isValidNonEmptyFile(file_Mms_Backup_Xml) ? pduFiles.length : 0;
    }

}
