/*
 * Creates File objects and file streams. It uses the ExternalStorageFile classes instead of the
 * java.io ones when the device runs Android P or later and the path lies on the SD or OTG volume
 * that StorageVolumeUtil reports. setContext must be called first: until then every stream factory
 * returns null and every File factory returns new File(""). If the ExternalStorage classes are
 * missing at runtime, or a caught IOException occurs, the problem is logged and the plain java.io
 * object is built instead.
 */
package app.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.libcore.io.ExternalStorageFile;
import com.huawei.libcore.io.ExternalStorageFileInputStream;
import com.huawei.libcore.io.ExternalStorageFileOutputStream;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SdCardFileUtils {
    /**
     * Shared with isSdCardPath and isPrimaryStoragePath, which pass it to
     * StorageVolumeUtil.getStoragePaths.
     */
    public static Context mcontext = null;

    /**
     * A null argument is ignored, which keeps any earlier context.
     */
    public static void setContext(Context context) {
        if (context == null) {
            return;
        }
        mcontext = context;
    }

    /**
     * Classifies the canonical path, with symbolic links and ".." resolved. A getCanonicalPath
     * failure is logged and the plain FileInputStream is tried; its FileNotFoundException reaches
     * the caller.
     */
    public static FileInputStream getSdCardFileInputStream(File file) throws IOException {
        if (mcontext == null || file == null) {
            return null;
        }
        try {
            if (needsExternalStorage(file.getCanonicalPath())) {
                return new ExternalStorageFileInputStream(file);
            }
        } catch (IOException e) {
            BackupLog.logError("SdCardFileOperateUtils", "getFileInputStreamInstance2:IOException");
        } catch (NoClassDefFoundError n) {
            BackupLog.logWarn("SdCardFileOperateUtils", "getFileInputStreamInstance2:NoClassDefFoundError");
        }
        return new FileInputStream(file);
    }

    /**
     * Classifies the path string as given, without canonicalizing it as the File overload does.
     */
    public static FileInputStream getSdCardFileInputStream(String path) throws FileNotFoundException {
        if (mcontext == null || TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            if (needsExternalStorage(path)) {
                return new ExternalStorageFileInputStream(path);
            }
        } catch (IOException e) {
            BackupLog.logError("SdCardFileOperateUtils", "getFileInputStreamInstance1:IOException");
        } catch (NoClassDefFoundError n) {
            BackupLog.logWarn("SdCardFileOperateUtils", "getFileInputStreamInstance1:NoClassDefFoundError");
        }
        return new FileInputStream(path);
    }

    /**
     * The path only selects the stream class and is never opened; the returned stream wraps
     * descriptor.
     */
    public static FileInputStream getSdCardFileInputStream(String path, FileDescriptor descriptor) {
        if (mcontext == null || TextUtils.isEmpty(path) || descriptor == null) {
            return null;
        }
        try {
            if (needsExternalStorage(path)) {
                return new ExternalStorageFileInputStream(descriptor);
            }
        } catch (NoClassDefFoundError n) {
            BackupLog.logWarn("SdCardFileOperateUtils", "getFileInputStreamInstance3:NoClassDefFoundError");
        }
        return new FileInputStream(descriptor);
    }

    /**
     * The plain fallback creates or truncates the file, as FileOutputStream(String) does.
     */
    public static FileOutputStream getSdCardFileOutputStream(String path) throws FileNotFoundException {
        if (mcontext == null || TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            if (needsExternalStorage(path)) {
                return new ExternalStorageFileOutputStream(path);
            }
        } catch (IOException e) {
            BackupLog.logError("SdCardFileOperateUtils", "getFileOutputStreamInstance1:IOException");
        } catch (NoClassDefFoundError n) {
            BackupLog.logWarn("SdCardFileOperateUtils", "getFileOutputStreamInstance1:NoClassDefFoundError");
        }
        return new FileOutputStream(path);
    }

    public static FileOutputStream getSdCardFileOutputStream(File file) throws FileNotFoundException {
        if (mcontext == null || file == null) {
            return null;
        }
        try {
            if (needsExternalStorage(file.getCanonicalPath())) {
                return new ExternalStorageFileOutputStream(file);
            }
        } catch (IOException e) {
            BackupLog.logError("SdCardFileOperateUtils", "getFileOutputStreamInstance2:IOException");
        } catch (NoClassDefFoundError n) {
            BackupLog.logWarn("SdCardFileOperateUtils", "getFileOutputStreamInstance2:NoClassDefFoundError");
        }
        return new FileOutputStream(file);
    }

    public static FileOutputStream getSdCardFileOutputStream(String path, FileDescriptor descriptor) {
        if (mcontext == null || TextUtils.isEmpty(path) || descriptor == null) {
            return null;
        }
        try {
            if (needsExternalStorage(path)) {
                return new ExternalStorageFileOutputStream(descriptor);
            }
        } catch (NoClassDefFoundError n) {
            BackupLog.logWarn("SdCardFileOperateUtils", "getFileOutputStreamInstance3:NoClassDefFoundError");
        }
        return new FileOutputStream(descriptor);
    }

    /**
     * Returns an empty-path File instead of null on bad input, so callers test the path, not null.
     */
    public static File getSdCardFile(String pathname) {
        if (mcontext == null || TextUtils.isEmpty(pathname)) {
            return new File("");
        }
        try {
            if (needsExternalStorage(pathname)) {
                return new ExternalStorageFile(pathname);
            }
        } catch (NoClassDefFoundError n) {
            BackupLog.logWarn("SdCardFileOperateUtils", "getFileInstance1:NoClassDefFoundError");
        }
        return new File(pathname);
    }

    /**
     * Only parent decides the class. Both parts must be non-empty, or new File("") comes back.
     */
    public static File getSdCardFile(String parent, String child) {
        if (mcontext == null || TextUtils.isEmpty(parent) || TextUtils.isEmpty(child)) {
            return new File("");
        }
        try {
            if (needsExternalStorage(parent)) {
                return new ExternalStorageFile(parent, child);
            }
        } catch (NoClassDefFoundError n) {
            BackupLog.logWarn("SdCardFileOperateUtils", "getFileInstance2:NoClassDefFoundError");
        }
        return new File(parent, child);
    }

    /**
     * child is checked only for null, so an empty child is accepted here, unlike in the String
     * overload.
     */
    public static File getSdCardFile(File parent, String child) {
        if (mcontext == null || parent == null || child == null) {
            return new File("");
        }
        try {
            if (needsExternalStorage(parent.getCanonicalPath())) {
                return new ExternalStorageFile(parent, child);
            }
        } catch (IOException e) {
            BackupLog.logError("SdCardFileOperateUtils", "getFileInstance3:IOException");
        } catch (NoClassDefFoundError n) {
            BackupLog.logWarn("SdCardFileOperateUtils", "getFileInstance3:NoClassDefFoundError");
        }
        return new File(parent, child);
    }

    /**
     * The SDK check runs first, so below P this returns false without querying the storage
     * volumes.
     */
    public static boolean needsExternalStorage(String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !isSdCardPath(path)) {
            return false;
        }
        return true;
    }

    /**
     * Matches by substring, not prefix: with an SD slot of "/storage/ABCD-1234",
     * "/storage/ABCD-1234/backup/a.tar" matches. Slots 1 and 2 of getStoragePaths hold the SD and
     * OTG paths; with a null context they are null and nothing matches. The volumes are queried
     * again on each call.
     */
    public static boolean isSdCardPath(String path) {
        if (TextUtils.isEmpty(path)) {
            BackupLog.logError("SdCardFileOperateUtils", "path is isEmpty");
            return false;
        }
        String[] storagePaths = StorageVolumeUtil.getStoragePaths(mcontext);
        String sdCardPath = storagePaths[1];
        String otgPath = storagePaths[2];
        if (!TextUtils.isEmpty(sdCardPath) && path.contains(sdCardPath)) {
            return true;
        }
        return !TextUtils.isEmpty(otgPath) && path.contains(otgPath);
    }

    /**
     * Checks slot 0 of getStoragePaths, the primary volume, by the same substring rule.
     */
    public static boolean isPrimaryStoragePath(String path) {
        if (mcontext == null) {
            BackupLog.logError("SdCardFileOperateUtils", "context is null");
            return false;
        } else if (TextUtils.isEmpty(path)) {
            BackupLog.logError("SdCardFileOperateUtils", "path is isEmpty");
            return false;
        } else {
            String primaryStoragePath = StorageVolumeUtil.getStoragePaths(mcontext)[0];
            if (TextUtils.isEmpty(primaryStoragePath) || !path.contains(primaryStoragePath)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Other names that callers use for getSdCardFile.
     */
    public static File getFile(String pathname) {
        return getSdCardFile(pathname);
    }

    public static File getFile(String parent, String child) {
        return getSdCardFile(parent, child);
    }

    public static File getSdCardChildFile(String parent, String child) {
        return getSdCardFile(parent, child);
    }
}
