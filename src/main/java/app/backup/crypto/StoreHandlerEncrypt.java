/*
 * Encrypting decorator: open points the delegate at a plain working copy under the backup temp
 * dir, and close encrypts that copy into the caller's file and then deletes the temp directory.
 * release deletes the target file and marks the handler so that close skips encryption.
 * tableExists and migrateTable encrypt archive files with the engine for mode 3 and delete the
 * plain source. renameTable encrypts one file using EncryptManager's current mode. Every
 * encryptFile call receives the stored password, salt and iv.
 */
package app.backup.crypto;

import app.backup.file2.BackupFileHelper;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;

import java.io.File;
import java.io.IOException;

/**
 * 数据库加密方法，StoreHandler加密
 *
 */

public class StoreHandlerEncrypt extends StoreHandlerDecorator {
    /**
     * Set by release and cleared by open; while it is true, close deletes the temp directory
     * without encrypting the copy into fullFileName.
     */
    public boolean released;

    /**
     * constructor
     *
     * @param handler handler
     * @param password password
     * @param salt salt
     * @param iv iv
     */
    public StoreHandlerEncrypt(StoreHandler handler, String password, String salt, String iv) {
        super(handler, password, salt, iv);
    }

    @Override
    public boolean tableExists(String tarFilePath) {
        BackupLog.logInfo("StoreHandlerEncrypt", "encryptTarFile -> ", tarFilePath);
        File tarFile = SdCardFileUtils.getSdCardFile(tarFilePath);
        if (!tarFile.exists()) {
            BackupLog.logInfo("StoreHandlerEncrypt", "tarFile null or not exist");
            return true;
        }

        CryptoEngine engine = EncryptManager.createEngine(3);
        String desEncryptPath = tarFilePath + "_tempEncrypt";

        // 清除已经存在的
        File encryptFile = SdCardFileUtils.getSdCardFile(desEncryptPath);
        try {
            // A leftover temp file is deleted and recreated so encryption starts from an empty
            // file; a false createNewFile is only logged.
            if (!encryptFile.exists()) {
                boolean isCreate = encryptFile.createNewFile();
                BackupLog.logInfo("StoreHandlerEncrypt", "isCreate", isCreate);
            } else {
                if (!encryptFile.delete()) {
                    BackupLog.logError("StoreHandlerEncrypt", "delete failed ");
                    return false;
                } else {
                    boolean isCreate = encryptFile.createNewFile();
                    BackupLog.logInfo("StoreHandlerEncrypt", "isCreate", isCreate);
                }
            }
        } catch (IOException e) {
            BackupLog.logError("StoreHandlerEncrypt", "IOException, encryptFile.createNewFile");
            return false;
        }

        if (!engine.encryptFile(tarFilePath, desEncryptPath, getPassword(), getSalt(), getIv())) {
            BackupLog.logError("StoreHandlerEncrypt", "[careful]tar encrypt failed, cause backup sounds or wecheat Failed");
            return false;
        }

        File sourceFile = SdCardFileUtils.getSdCardFile(tarFilePath);
        // The source is deleted before renameTo; if the rename then fails, only the encrypted
        // "_tempEncrypt" file remains.
        if (sourceFile.delete()) {
            if (!encryptFile.renameTo(sourceFile)) {
                BackupLog.logError("StoreHandlerEncrypt", "[careful]tar encrypt renameTo failed.");
                return false;
            }
        } else {
            BackupLog.logError("StoreHandlerEncrypt", "[careful]sourceFile delete failed, case appDataFailed");
            return false;
        }
        return true;
    }

    @Override
    public boolean renameTable(String fullFileName, String encryptPath) {
        CryptoEngine engine = EncryptManager.createEngine(EncryptManager.getEncryptMode());
        if (engine == null) {
            BackupLog.logError("StoreHandlerEncrypt", "encryptMediaFile file encrypt type unknown.");
            return false;
        }
        if (!engine.encryptFile(fullFileName, encryptPath, getPassword(), getSalt(), getIv())) {
            BackupLog.logError("StoreHandlerEncrypt", "encryptMediaFile file encrypt failed.");
            return false;
        }
        return true;
    }

    /**
     * <br>Description: open
     *
     * @param fullFileName fullFileName
     * @return open
     */
    @Override
    public boolean open(String fullFileName) {
        // prepareFile会自动添加.db后缀
        // 后面使用realFullFileName，而不是fullFileName
        if (!prepareFile(fullFileName)) {
            // Unlike the decrypting subclass, nothing is read at open; the delegate works on the
            // plain copy in dbPath until close.
            return false;
        }
        // Reset so that a handler reopened after release is encrypted again on close.
        this.released = false;
        return super.open(getDbPath());
    }

    /**
     * <br>Description: getParentDirectory
     *
     * @return String
     */
    @Override
    public String getParentDirectory() {
        if (getFullFileName() == null) {
            return null;
        }
        return SdCardFileUtils.getSdCardFile(getFullFileName()).getParent();
    }

    /**
     * <br>Description: release
     */
    @Override
    public void release() {
        // Deletes the encrypted target at fullFileName and nulls the field; the temp directory
        // stays until close.
        super.release();
        if (getFullFileName() != null) {
            BackupFileHelper.deleteFilePath(getFullFileName());
            setFullFileName(null);
        }
        this.released = true;
    }

    /**
     * <br>Description: close
     */
    @Override
    public void close() {
        // The delegate is closed before dbPath is read for encryption.
        super.close();
        // Encryption runs only for an opened handler that has not been released. A failure is only
        // logged, and the temp directory below is deleted regardless.
        if(!released && getDirPath()!=null){
            CryptoEngine engine = EncryptManager.createEngine(EncryptManager.getEncryptMode());
            if (engine == null){
                BackupLog.logError("StoreHandlerEncrypt", "[close] file encrypt type unknown.");
            } else {
                if (!engine.encryptFile(getDbPath(), getFullFileName(), getPassword(), getSalt(), getIv())) {
                    BackupLog.logError("StoreHandlerEncrypt", "[close] file encrypt failed.");
                }
            }
        }
        if(getDirPath() != null){
            BackupFileHelper.deleteFilePath(getDirPath());
            setDirPath(null);
        }
    }

    /**
     * <br>Description: encrypt tarFile in tarFilePath to destEncryptPath
     * @param tarFilePath tarFilePath
     * @param destEncryptPath destEncryptPath
     * @param tag tag
     * @return true success false failed
     */
    @Override
    public boolean migrateTable(String tarFilePath, String destEncryptPath, String tag) {
        BackupLog.logInfo("StoreHandlerEncrypt", "encryptTarFile -> ", tarFilePath, ", destEncryptPath = ", destEncryptPath);
        if (tarFilePath == null || destEncryptPath == null || tag == null) {
            return false;
        }

        // 检查源文件文件
        File tarFile = SdCardFileUtils.getSdCardFile(tarFilePath);
        if (!tarFile.exists()) {
            BackupLog.logInfo("StoreHandlerEncrypt", "tarFile null or not exist");
            return true;
        }
        // 组装加密文件路径
        String fileName = tarFile.getName();
        String desEncryptPath = destEncryptPath + File.separator + tag + "_appDataTar" + File.separator + fileName;

        // 检查目标路径文件夹
        boolean isMkdir;
        String tarDirPath = destEncryptPath + File.separator + tag + "_appDataTar";
        File tarDir = new File(tarDirPath);
        // mkdir creates only the "_appDataTar" level, so destEncryptPath must already exist.
        if (!tarDir.exists()) {
            isMkdir = tarDir.mkdir();
            BackupLog.logError("StoreHandlerEncrypt", "openTarFile mkdir = ", isMkdir);
            if (!isMkdir) {
                return false;
            }
        }

        // 创建加密目标文件
        CryptoEngine engine = EncryptManager.createEngine(3);
        boolean isCreate;
        File encryptFile = SdCardFileUtils.getSdCardFile(desEncryptPath);
        try {
            if (!encryptFile.exists()) {
                isCreate = encryptFile.createNewFile();
            } else {
                // 清除已经存在的
                if (!encryptFile.delete()) {
                    BackupLog.logError("StoreHandlerEncrypt", "delete failed ");
                    return false;
                } else {
                    isCreate = encryptFile.createNewFile();
                }
            }
        } catch (IOException e) {
            BackupLog.logErrorWithCause("StoreHandlerEncrypt", "encryptFile.createNewFile", e);
            return false;
        }
        // A false createNewFile is only logged, and the method still goes on to encryption.
        if (!isCreate) {
            BackupLog.logError("StoreHandlerEncrypt", "encryptFile existed!");
        }

        // 加密源文件到目标文件,并删除源文件
        return !encryptAndDeleteSource(tarFilePath, engine, desEncryptPath);
    }

    // 返回true表示加密或删除源文件失败
    public final boolean encryptAndDeleteSource(String tarFilePath, CryptoEngine engine, String desEncryptPath) {
        // The source is deleted only after encryption succeeds, so a failed encryption keeps the
        // plain file.
        if (!engine.encryptFile(tarFilePath, desEncryptPath, getPassword(), getSalt(), getIv())) {
            BackupLog.logError("StoreHandlerEncrypt", "[careful]tar encrypt failed, cause appDataFailed");
            return true;
        } else {
            if (!SdCardFileUtils.getSdCardFile(tarFilePath).delete()) {
                BackupLog.logError("StoreHandlerEncrypt", "[careful]sourceFile delete failed, case appDataFailed");
                return true;
            }
        }
        return false;
    }

}
