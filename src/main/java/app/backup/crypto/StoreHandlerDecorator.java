/*
 * Wraps another StoreHandler and forwards the database calls to it. Most of these calls first
 * check that the delegate is not null; when it is, they log and return an empty result (0, false,
 * null or an empty array). It also keeps the password, salt and iv that its subclasses hand to a
 * CryptoEngine, and the paths of a working copy. prepareFile turns the caller's file name into
 * that working copy's location under the backup temp directory and fills fullFileName, dirPath and
 * dbPath. Subclasses call it first and then open the delegate on dbPath, so the path getters stay
 * null until it has succeeded.
 */
package app.backup.crypto;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import app.backup.file2.BackupFileHelper;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;
import c.c.c.b.backup.store.StoreHandlerSql;

import java.io.File;
import java.util.Set;

/**
 * 装饰器类，委托StoreHandler执行数据库操作
 *
 */
public abstract class StoreHandlerDecorator extends StoreHandler {
    /**
     * Handler that does the real reads and writes; subclasses open it on the working copy in
     * dbPath, not on fullFileName.
     */
    public StoreHandler delegate;

    /**
     * Caller's file name with the suffix added by prepareFile; the encrypted-side file that
     * subclasses decrypt from or encrypt to.
     */
    public String fullFileName;

    /**
     * Subdirectory of the backup temp dir that holds the working copy; set by prepareFile and
     * nulled by subclasses once they delete it in close.
     */
    public String dirPath;

    /**
     * Location of the working copy inside dirPath that the delegate is opened on.
     */
    public String dbPath;

    /**
     * password, salt and iv are not read by this class itself; the subclasses pass all three to
     * every CryptoEngine call they make.
     */
    public String iv;

    public String password;

    public String salt;

    public StoreHandlerDecorator(StoreHandler imp, String password, String salt, String iv) {
        this.delegate = imp;
        this.password = password;
        this.salt = salt;
        this.iv = iv;
        // Only a StoreHandlerSql delegate gets ".db"; prepareFile appends it to names and uses it
        // to choose how dbPath is built. With "" the endsWith check in prepareFile always holds,
        // so names are left unchanged.
        if (delegate instanceof StoreHandlerSql) {
            suffix = ".db";
        } else {
            suffix = "";
        }
    }

    /**
     * Appends the name of the file's parent folder to the backup temp dir. Example: for
     * "/sd/bk/contacts.db" the last separator is at 6, a search of "/sd/b" finds one at 3, so "bk"
     * is appended, giving tempDir + "/bk". If either search finds no separator past index 0, as
     * for "/a.db" or "/a/x.db", the temp dir itself is returned.
     */
    public final String resolveDirectory(String path) {
        String tempDirPath = BackupFileHelper.getBackupTempDir();
        int secondLastIndex;
        int preIndex = path.lastIndexOf(File.separator);

        if (preIndex > 0) {
            secondLastIndex = path.substring(0, preIndex - 1).lastIndexOf(File.separator);
            if (secondLastIndex > 0) {
                tempDirPath += File.separator + path.substring(secondLastIndex + 1, preIndex);
            }
        }
        return tempDirPath;
    }

    /**
     * Joins the temp dir, the last path segment of baseName and the delegate's suffix. Example:
     * "/sd/bk/contacts" with tempDir "/t/bk" gives "/t/bk/contacts" followed by getSuffix2().
     */
    public final String buildDbPath(String baseName, String tempDirPath) {
        int lastIndex = baseName.lastIndexOf(File.separator);
        int start = 0;
        if (lastIndex > 0) {
            start = lastIndex + 1;
        }
        String dbName = baseName.substring(start);
        return tempDirPath + File.separator + dbName + getSuffix2();
    }

    /**
     * Synchronized, like readRecords and queryAll, so these three calls on one decorator run one
     * at a time; the other forwards are not synchronized.
     */
    @Override
    public synchronized int insertRecord(String tableName, ContentValues cv) {
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[write] mImp is null");
            return 0;
        }
        return delegate.insertRecord(tableName, cv);
    }

    /**
     * <br>Description: readArray
     *
     * @param tableName tableName
     * @param column column
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @param sortOrder sortOrder
     * @return ContentValues[]
     */
    @Override
    public synchronized ContentValues[] readRecords(String tableName, String[] column, String selection,
            String[] selectionArgs, String sortOrder) {
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[readArray] mImp is null");
            return new ContentValues[0];
        }
        return delegate.readRecords(tableName, column, selection, selectionArgs, sortOrder);
    }

    /**
     * <br>Description: open
     *
     * @param fullFileName fullFileName
     * @return open
     */
    @Override
    public boolean open(String fullFileName) {
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[open] mImp is null");
            return false;
        }
        return delegate.open(fullFileName);
    }

    /**
     * <br>Description: open
     *
     * @param directoryName directoryName
     * @return open
     */
    @Override
    public boolean openPath(String directoryName) {
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[open] mStoreHandler is null");
            return false;
        }
        return delegate.openPath(directoryName);
    }

    /**
     * <br>Description: endTransaction
     */
    @Override
    public void endTransaction() {
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[endTransaction] mImp is null");
            return;
        }
        delegate.endTransaction();
    }

    /**
     * <br>Description: readArray
     *
     * @param tableName tableName
     * @return ContentValues[]
     */
    @Override
    public synchronized ContentValues[] queryAll(String tableName) {
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[readArray] mImp is null");
            return new ContentValues[0];
        }
        return delegate.queryAll(tableName);
    }

    /**
     * <br>Description: readColumnNames
     *
     * @param tableName tableName
     * @return Set
     */
    @Override
    public Set<String> getColumnNames(String tableName) {
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[readColumnNames] mImp is null");
            // Unlike the array readers, this returns null rather than an empty collection, so
            // callers have to check before iterating.
            return null;
        }
        return delegate.getColumnNames(tableName);
    }

    /**
     * <br>Description: setFilePath
     *
     * @param filePath filePath
     */
    @Override
    public void setFilePath(String filePath) {
        // The base class records the path first, so it is kept even when there is no delegate to
        // forward to.
        super.setFilePath(filePath);
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[getFullFileName] mImp is null");
            return;
        }
        delegate.setFilePath(filePath);
    }


    @Override
    public String getDatabasePath() {
        // Returns the suffixed caller name, not dbPath, so callers see the encrypted-side file
        // rather than the working copy; it is null until prepareFile or setFullFileName has run.
        return fullFileName;
    }


    /**
     * <br>Description: prepareFile
     *
     * @param fullFileName fullFileName
     * @return boolean
     */
    public boolean prepareFile(String fullFileName) {
        // Returns false on a null name or when either temp directory cannot be made; in both cases
        // the path fields keep their old values.
        if (fullFileName == null) {
            BackupLog.logError("StoreHandlerDecorated", "[open] fullFileName is null.");
            return false;
        }
        String realFullFileName = fullFileName;
        if (!realFullFileName.endsWith(suffix)) {
            realFullFileName = realFullFileName + suffix;
        }

        String baseTempPath = BackupFileHelper.getBackupTempDir();
        File tempDirFile = SdCardFileUtils.getSdCardFile(baseTempPath);
        // mkdir creates a single level, so the parent of the backup temp dir must already exist.
        if (!tempDirFile.exists() && !tempDirFile.mkdir()) {
            return false;
        }
        String tempDirPath = resolveDirectory(realFullFileName);

        File kitBackupDir = SdCardFileUtils.getSdCardFile(tempDirPath);
        // When resolveDirectory returned the base temp dir itself, this check passes because that
        // directory was made just above.
        if (!kitBackupDir.exists() && !kitBackupDir.mkdir()) {
            return false;
        }

        // Fields are assigned only after both directories exist, so a false return never leaves
        // half-updated paths.
        this.dirPath = tempDirPath;
        this.fullFileName = realFullFileName;

        if (".db".equals(suffix)) {
            // Cuts at the last ".db". Example: "/sd/bk/contacts.db" gives "/sd/bk/contacts".
            String baseName = this.fullFileName.substring(0, this.fullFileName.lastIndexOf(suffix));

            // Example: "/sd/bk/contacts.db" becomes "<temp>/bk/contacts" followed by the
            // delegate's suffix.
            this.dbPath = buildDbPath(baseName, tempDirPath);
        } else {
            // Without a suffix, the working copy keeps the original file name inside dirPath; for
            // example, "/sd/bk/calls" maps to dirPath + "/calls".
            File fileInTemp = SdCardFileUtils.getSdCardFile(realFullFileName);
            this.dbPath = SdCardFileUtils.getSdCardFile(dirPath, fileInTemp.getName()).getPath();
        }
        return true;
    }


    /**
     * <br>Description: setPassword
     *
     * @param password password
     */
    public void setPassword(String password) {
        this.password = password;
    }


    /**
     * <br>Description: setFullFileName
     *
     * @param fullFileName fullFileName
     */
    public void setFullFileName(String fullFileName) {
        this.fullFileName = fullFileName;
    }

    /**
     * <br>Description: getIv
     *
     * @return iv
     */
    public String getIv() {
        return iv;
    }

    /**
     * <br>Description: getPassword
     *
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * <br>Description: getSalt
     *
     * @return salt
     */
    public String getSalt() {
        return salt;
    }

    /**
     * <br>Description: getDbPath
     *
     * @return dbPath
     */
    public String getDbPath() {
        return dbPath;
    }

    public String getFullFileName() {
        return fullFileName;
    }


    /**
     * Asks the delegate for its suffix, which can differ from this class's own suffix field;
     * buildDbPath appends the result.
     */
    public final String getSuffix2() {
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[deleteImp] mImp is null");
            return null;
        }
        return delegate.getSuffix();
    }

    /**
     * <br>Description: getDirPath
     *
     * @return dirPath
     */
    public String getDirPath() {
        return dirPath;
    }

    /**
     * <br>Description: set dirPath
     *
     * @param dirPath dirPath
     */
    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    /**
     * <br>Description: close
     */
    @Override
    public void close() {
        // Closes only the delegate; the subclasses call this first and then delete dirPath
        // themselves.
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[close] mImp is null");
            return;
        }
        delegate.close();
    }

    /**
     * <br>Description: bulkInsert
     *
     * @param tableName tableName
     * @param values values
     * @param callback callback
     * @param tag tag
     * @return int
     */
    @Override
    public int bulkInsert(String tableName, ContentValues[] values, Handler.Callback callback, Object tag) {
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[write] mImp is null");
            return 0;
        }

        return delegate.bulkInsert(tableName, values, callback, tag);
    }

    /**
     * <br>Description: insert
     *
     * @param tableName tableName
     * @param cv cv
     * @return int
     */
    @Override
    public int insert(String tableName, ContentValues cv) {
        return delegate.insert(tableName, cv);
    }

    /**
     * <br>Description: getFullFileName
     *
     * @return String
     */
    @Override
    public String getFilePath() {
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[getFullFileName] mImp is null");
            return null;
        }
        return delegate.getFilePath();
    }


    /**
     * <br>Description: queryRecords
     *
     * @param tableName tableName
     * @param columns columns
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @param sortOrder sortOrder
     * @return ContentValues
     */
    @Override
    public ContentValues[] queryRecords(String tableName, String[] columns, String selection, String[] selectionArgs,
            String sortOrder) {
        return delegate.queryRecords(tableName, columns, selection, selectionArgs, sortOrder);
    }

    /**
     * <br>Description: beginTransaction
     */
    @Override
    public void beginTransaction() {
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[beginTransaction] mImp is null");
            return;
        }
        delegate.beginTransaction();
    }

    /**
     * <br>Description: query
     *
     * @param tableName tableName
     * @param columns columns
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @param sortOrder sortOrder
     * @return Cursor
     */
    @Override
    public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        // Hands back the delegate's Cursor, or null when there is no delegate.
        if (delegate == null) {
            BackupLog.logError("StoreHandlerDecorated", "[deleteRaw] mImp is null");
            return null;
        }
        return delegate.query(tableName, columns, selection, selectionArgs, sortOrder);
    }
}
