/*
 * Defines what a backup store is: one file on storage that is opened, read and written in named
 * tables, closed and deleted, with subclasses supplying the storage behind it. insertRecord,
 * readRecords and queryAll check their arguments for null and then call the abstract insert and
 * queryRecords under the object's lock. A subclass's open sets filePath, and release, recreate,
 * getFileList and getParentDirectory all work from that path. release closes the store and then
 * deletes its file. A static cancelled flag, shared by every store in the process, lets another
 * thread stop a running bulk read or write.
 */
package c.c.c.b.backup.store;

import android.annotation.Nullable;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.log.SdCardFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public abstract class StoreHandler {
    /**
     * The flag is volatile so that loops on other threads see it at once. It stays set until
     * clearCancelled is called, so a new run must clear it first or it stops at its first check.
     */
    public static volatile boolean cancelled = false;
    public String name;
    public String filePath;
    /**
     * Subclasses append this to paths that do not already end in it. It is empty here.
     */
    public String suffix = "";
    public Locale locale = new Locale("UTF-8");
    public ArrayList<String> columns = null;

    public static void clearCancelled() {
        cancelled = false;
    }

    public static boolean isCancelled() {
        return cancelled;
    }

    public static void setCancelled() {
        cancelled = true;
    }

    public abstract boolean open(String databasePath);

    public void setColumns(ArrayList<String> columns) {
        this.columns = columns;
    }

    /**
     * Deletes a file or directory and its contents recursively.
     */
    public final boolean deleteRecursively(File file) {
        // A missing file counts as deleted, so deleting the same path twice still returns true.
        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // The children's results are ignored. The method's result is only that of
                    // deleting the top entry, which fails if any child is left inside it.
                    deleteRecursively(f);
                }
            }
        }
        return file.delete();
    }

    /**
     * The store is closed before its file is deleted. The path is then dropped, so a second
     * release deletes nothing.
     */
    public void release() {
        close();
        if (filePath != null) {
            createFile(filePath);
            filePath = null;
        }
    }

    /**
     * All columns and rows, unfiltered and unsorted. A null table name gives an empty array
     * without reaching the subclass.
     */
    public synchronized ContentValues[] queryAll(String tableName) {
        if (tableName == null) {
            return new ContentValues[0];
        }

        return queryRecords(tableName, null, null, null, null);
    }

    public ArrayList<String> getColumns() {
        return columns;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDatabasePath() {
        return getFilePath();
    }

    /**
     * The store's data file in the backup. An encrypted store works on a decrypted copy in the
     * cache (getFilePath); this stays the backup's file, beside the module's other files.
     */
    public String getDataFilePath() {
        return getDatabasePath();
    }

    /**
     * The paths of the files in the store's folder.
     */
    public ArrayList<String> getFileList() {
        ArrayList<String> files = new ArrayList<>();
        // Lists only the regular files beside the store's file, skipping folders. The list is
        // empty when no path is set or the folder cannot be listed.
        File[] children = filePath == null ? null : SdCardFileUtils.getSdCardFile(getParentDirectory()).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    files.add(child.getPath());
                }
            }
        }
        return files;
    }

    public String getParentDirectory() {
        if (filePath == null) {
            return null;
        }
        return SdCardFileUtils.getSdCardFile(filePath).getParent();
    }

    /**
     * The callback runs at once on the calling thread, not through a Handler queue. what carries
     * the status, arg1 the 1-based position, arg2 the total and obj the caller's msg. The message
     * is taken from the pool and is not recycled here.
     */
    public void notifyCallback(int status, int position, int total,
            Handler.Callback callback, Object msg) {
        if (callback != null) {
            Message fileMessage = Message.obtain();
            fileMessage.what = status;
            fileMessage.arg1 = position;
            fileMessage.arg2 = total;
            fileMessage.obj = msg;
            callback.handleMessage(fileMessage);
        }
    }

    public synchronized ContentValues[] readRecords(String tableName,
                                                    @Nullable String[] columnNames, @Nullable String selection,
                                                    @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (tableName == null) {
            return new ContentValues[0];
        }

        return queryRecords(tableName, columnNames, selection, selectionArgs, sortOrder);
    }

    public abstract void close();

    public abstract ContentValues[] queryRecords(String tableName,
                                                 @Nullable String[] columnNames, @Nullable String selection,
                                                 @Nullable String[] selectionArgs, @Nullable String sortOrder);

    public abstract int bulkInsert(String tableName, ContentValues[] valuesArr,
            @Nullable Handler.Callback callback, @Nullable Object msg);

    public abstract void endTransaction();

    public abstract Cursor query(String tableName, String[] columnNames,
                                 String selection, String[] selectionArgs, String sortOrder);

    public abstract void beginTransaction();

    public abstract int insert(String tableName, ContentValues values);

    public abstract boolean tableExists(String tableName);

    public abstract boolean renameTable(String oldTableName, String newTableName);

    public boolean migrateTable(String tableName, String srcPath, String filter) {
        return false;
    }

    public abstract Set<String> getColumnNames(String tableName);

    public abstract boolean openPath(String databasePath);

    public String getFilePath() {
        return filePath;
    }

    /**
     * The path that a module lays its own files below (a message module its Sms and Mms folders):
     * the store's path, as the store in use gives it.
     */
    public String getBasePath() {
        return getFilePath();
    }

    public synchronized int insertRecord(String tableName, ContentValues values) {
        // 2 is the failure code that the SQL store also uses for a failed insert.
        if (tableName == null || values == null) {
            return 2;
        }

        return insert(tableName, values);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Deletes the file or directory at the given path.
     */
    public boolean createFile(String pathName) {
        // An empty path deletes nothing and returns false.
        if (TextUtils.isEmpty(pathName)) {
            return false;
        }

        File file = SdCardFileUtils.getSdCardFile(pathName);
        return deleteRecursively(file);
    }

    public String getName() {
        return name;
    }

    public boolean createFileIfMissing(File file) throws IOException {
        if (file == null) {
            return true;
        }
        if (!file.exists()) {
            // When the parent folder is missing, this call only creates folders and returns that
            // result. The file itself is made on a later call.
            if (file.getParentFile().exists()) {
                return file.createNewFile();
            }
            return ensureDirectory(file.getParentFile());
        }
        return true;
    }

    public final boolean ensureDirectory(File dir) {
        if (dir == null) {
            return true;
        }
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        // Each call creates at most one folder: the missing one nearest the root whose parent
        // exists. For a/b/c with only a present, it creates b and returns true, and c needs
        // another call.
        if (dir.getParentFile().exists() && dir.getParentFile().isDirectory()) {
            return dir.mkdir();
        }
        return ensureDirectory(dir.getParentFile());
    }

    /**
     * Closes the store and deletes its file, adding the suffix if missing.
     */
    public void recreate(String pathName) {
        // A null path only closes the store. The check against the suffix lowercases the path, so
        // "x.DB" is not given a second ".db".
        close();

        if (pathName == null) {
            return;
        }
        String path = pathName;
        if (!pathName.toLowerCase(locale).endsWith(suffix)) {
            path += suffix;
        }
        createFile(path);
    }
}
