/*
 * Decrypting decorator: open and openPath decrypt the caller's encrypted file into a working copy
 * under the backup temp dir and then open the delegate on that copy. close deletes the temp
 * directory afterwards. The CryptoEngine comes from EncryptManager's current mode and receives the
 * stored password, salt and iv. renameTable decrypts a single file from one path to another
 * without involving the delegate.
 */
package app.backup.crypto;

import app.backup.file2.BackupFileHelper;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;

import java.io.File;

/**
 * 数据库解密方法，StoreHandler解密
 *
 */

public class StoreHandlerDecrypt extends StoreHandlerDecorator {
    /**
     * constructor
     *
     * @param handler handler
     * @param password password
     * @param salt salt
     * @param iv iv
     */
    public StoreHandlerDecrypt(StoreHandler handler, String password, String salt, String iv) {
        super(handler, password, salt, iv);
    }

    /**
     * Always reports false without checking anything.
     */
    @Override
    public boolean tableExists(String fullFileName) {
        return false;
    }

    @Override
    public boolean renameTable(String encryptPath, String fullFileName) {
        BackupLog.logInfo("StoreHandlerDecrypt", "decryptMediaFile start");

        boolean decryptFlag = true;
        File inputFile = SdCardFileUtils.getSdCardFile(encryptPath);
        if (!(inputFile.exists() && inputFile.isFile())) {
            BackupLog.logError("StoreHandlerDecrypt", "decryptMediaFile file is not exist.");
            BackupLog.logInfo("StoreHandlerDecrypt", "decryptMediaFile end");
            return false;
        }
        CryptoEngine engine = EncryptManager.createEngine(EncryptManager.getEncryptMode());
        if (engine == null) {
            BackupLog.logError("StoreHandlerDecrypt", "decryptMediaFile file encrypt type unknown.");
            decryptFlag = false;
        } else {
            if (!engine.decryptFile(encryptPath, fullFileName, getPassword(), getSalt(), getIv())) {
                BackupLog.logError("StoreHandlerDecrypt", "decryptMediaFile file decrypt failed");
                decryptFlag = false;
            }
        }
        BackupLog.logInfo("StoreHandlerDecrypt", "decryptMediaFile end");
        return decryptFlag;
    }

    /**
     * <br>Description: open
     *
     * @param fullFileName fullFileName
     * @return open
     */
    @Override
    public boolean open(String fullFileName) {
        BackupLog.logInfo("StoreHandlerDecrypt", "open start");
        // prepareFile会自动添加.db后缀，后面使用realFullFileName而不能直接使用fullFileName
        if (!prepareFile(fullFileName)) {
            return false;
        }
        File inputFile = SdCardFileUtils.getSdCardFile(getFullFileName());
        // With no encrypted file to read, the delegate is still opened on dbPath, with nothing
        // decrypted into it.
        if (!(inputFile.exists() && inputFile.isFile())) {
            BackupLog.logError("StoreHandlerDecrypt", "[open] file is not exist.");
            BackupLog.logInfo("StoreHandlerDecrypt", "open end");
            return super.open(getDbPath());
        }

        // Decryption into dbPath has to happen before the delegate opens it. An unknown mode or a
        // failed decryption makes open return false without opening the delegate.
        CryptoEngine engine = EncryptManager.createEngine(EncryptManager.getEncryptMode());
        if (engine == null) {
            BackupLog.logError("StoreHandlerDecrypt", "[open] file encrypt type unknown.");
            return false;
        } else {
            if (!engine.decryptFile(getFullFileName(), getDbPath(), getPassword(), getSalt(), getIv())) {
                BackupLog.logError("StoreHandlerDecrypt", "[open] file decrypt failed");
                return false;
            }
        }
        BackupLog.logInfo("StoreHandlerDecrypt", "open end");
        return super.open(getDbPath());
    }

    /**
     * <br>Description: open
     *
     * @param directoryName directoryName
     * @return open
     */
    @Override
    public boolean openPath(String directoryName) {
        // Same steps as open, but ends in the delegate's openPath on dbPath.
        BackupLog.logInfo("StoreHandlerDecrypt", "open start");
        // prepareFile会自动添加.db后缀，后面使用realFullFileName而不能直接使用fullFileName
        if (!prepareFile(directoryName)) {
            return false;
        }
        File inputFile = SdCardFileUtils.getSdCardFile(getFullFileName());
        if (!(inputFile.exists() && inputFile.isFile())) {
            BackupLog.logError("StoreHandlerDecrypt", "[open] file is not exist.");
            BackupLog.logInfo("StoreHandlerDecrypt", "open end");
            return super.openPath(getDbPath());
        }

        CryptoEngine engine = EncryptManager.createEngine(EncryptManager.getEncryptMode());
        if (engine == null) {
            BackupLog.logError("StoreHandlerDecrypt", "[open] file encrypt type unknown.");
            return false;
        } else {
            if (!engine.decryptFile(getFullFileName(), getDbPath(), getPassword(), getSalt(), getIv())) {
                BackupLog.logError("StoreHandlerDecrypt", "[open] file decrypt failed");
                return false;
            }
        }
        BackupLog.logInfo("StoreHandlerDecrypt", "open end");
        return super.openPath(getDbPath());
    }

    /**
     * <br>Description: getParentDirectory
     *
     * @return String
     */
    @Override
    public String getParentDirectory() {
        // Parent of the encrypted-side file, not of the working copy in dirPath.
        if (getFullFileName() == null) {
            return null;
        }
        return SdCardFileUtils.getSdCardFile(getFullFileName()).getParent();
    }

    /**
     * <br>Description: close
     */
    @Override
    public void close() {
        super.close();
        if (getDirPath() != null) {
            // Deletes the whole temp subdirectory, including the decrypted copy, after the
            // delegate is closed. Nulling dirPath makes a second close skip the delete.
            BackupFileHelper.deleteFilePath(getDirPath());
            setDirPath(null);
        }
    }
}
