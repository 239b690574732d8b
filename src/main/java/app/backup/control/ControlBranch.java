/*
 * Drives per-module backup and restore for one branch over StoreHandler stores, writes and checks
 * the info store's version, phone and encryption rows, moves a finished temporary backup tree into
 * place, and builds the app size, label and risk bundles sent to the caller. The public entry
 * points each hand off to an empty hook that subclasses override, while per-module work runs
 * through createBackupObject and executeBackup, which subclasses supply. Progress leaves as
 * numbered messages through BackupCommandHandler on the command's callback. Encryption state lives
 * in the static EncryptManager: applyEncryptSettings and notifyEncryptType set it, and
 * checkBackupFile and checkEnvironment read it afterwards, so the setters must run first. Modules
 * in FOLDER_STORE_MODULES get a folder store whose working copy is decrypted on open and encrypted
 * by sealFolderStore before the store is closed.
 */
package app.backup.control;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.backup.control.BackupCommandHandler.BackupCommand;
import app.backup.control.BackupCommandHandler.BackupProgressCallback;
import app.backup.contact.ContactBackupInfo;
import app.backup.install.BackupInstallAppImp;
import app.backup.install.BackupInstallAppPms;
import app.backup.install.BundleAppBackupUtils;
import app.backup.install.PmsUtil;
import app.backup.media2.MediaBackupHandler;
import app.backup.media2.WeChatMediaBranch;
import app.backup.control.risk.RiskAppChecker;
import app.backup.crypto.EncryptManager;
import app.backup.crypto.StoreHandlerDecorator;
import app.backup.crypto.StoreHandlerDecrypt;
import app.backup.crypto.StoreHandlerEncrypt;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.common.lister.BackupFileLister;
import app.common.scan.FileScanner;
import app.backup.storage.BackupMateUtils;
import c.c.c.b.backup.store.StoreHandler;
import app.log.BackupLog;
import backup.crypto.BackupSecurityV3;
import backup.info.EncryptInfo;
import app.log.SdCardFileUtils;

import com.android.packageinstaller.aidl.AppInfo;
import com.huawei.android.backup.service.logic.BackupFilePhoneInfo;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ControlBranch extends BackupFileManager {
    /**
     * The modules whose classes keep their own files below their store's path, as the carrier
     * format does.
     */
    private static final Set<String> FOLDER_STORE_MODULES = Collections.singleton("contact");

    /**
     * Empty by default, like each hook below. The public entry points further down map onto these
     * hooks crosswise, and within this class this one is reached only through
     * addFileInfoToMediaProvider.
     */
    public void onBackupBegin(BackupCommand cmd) {
    }

    /**
     * Reached through backup.
     */
    public void onRestoreBegin(BackupCommand cmd) {
    }

    /**
     * Reached through processModule, which passes the module name unchanged.
     */
    public void onBackupModule(BackupCommand cmd, String module) {
    }

    /**
     * Reached through verifyBackupFiles.
     */
    public void onRestoreCleanup(BackupCommand cmd) {
    }

    /**
     * Reached through processArchiveInfo.
     */
    public void onRestoreFinish(BackupCommand cmd) {
    }

    /**
     * Reached through getRestoreModulesAndTotal.
     */
    public void onBackupFinish(BackupCommand cmd) {
    }

    /**
     * Subclasses supply the file list of a command's backup; nothing in this class calls it.
     */
    public abstract ArrayList<String> listBackupFiles(BackupCommand cmd);

    /**
     * Backs up cmd.modules. Branches of the carrier format do it in onRestoreBegin.
     */
    public void backup(BackupCommand cmd) {
        onRestoreBegin(cmd);
    }

    /**
     * Restores cmd.modules. Branches of the carrier format do it in onRestoreCleanup.
     */
    public void verifyBackupFiles(BackupCommand cmd) {
        onRestoreCleanup(cmd);
    }

    /**
     * Reports the modules of a backup with result 33.
     */
    public void getRestoreModulesAndTotal(BackupCommand cmd) {
        onBackupFinish(cmd);
    }

    /**
     * Reports the apps of a backup with message 79.
     */
    public void processArchiveInfo(BackupCommand cmd) {
        onRestoreFinish(cmd);
    }

    public void addFileInfoToMediaProvider(BackupCommand cmd) {
        onBackupBegin(cmd);
    }

    public void processModule(BackupCommand cmd, String moduleName) {
        onBackupModule(cmd, moduleName);
    }

    /**
     * Empty by default, and nothing in this class calls it.
     */
    public void notifyMediaFiles(Context context, String path, String name, StoreHandler handler) {
    }

    /**
     * Starts a backup's info.xml: header, soft version, this device and, with a password, the
     * encryption row that holds the password check. False, after message 11, when the store is
     * missing.
     */
    public boolean checkBackupFile(StoreHandler infoHandler, BackupCommand cmd) {
        // A null info store ends the call before the date is set or any row is written, so neither
        // the store nor the backup date is touched.
        if (infoHandler == null) {
            BackupCommandHandler.sendResult(cmd.callback, 11, cmd.name);
            return false;
        }
        // The date comes from the clock before the header is written. Rows then go in a fixed
        // order: header, version, phone info, and last the optional encryption row.
        BackupObject.setBackupDate(System.currentTimeMillis());
        BackupObject.writeHeaderInfo(infoHandler);
        ContentValues version = new ContentValues();
        version.put("softVersion", 1);
        infoHandler.insertRecord(BackupObject.TABLE_VERSION_INFO, version);
        infoHandler.insertRecord(BackupObject.TABLE_PHONE_INFO, readPhoneInfo());
        // The encryption row is written only when EncryptManager's current mode enables it, so the
        // backup settings must already be applied. This row holds the password only as its
        // BackupSecurityV3 hash, next to the prompt, key and salt values.
        int mode = EncryptManager.getEncryptMode();
        if (EncryptManager.isEncryptEnabled(mode)) {
            ContentValues encrypt = new ContentValues();
            encrypt.put("encrypt_type", mode);
            encrypt.put("passwdCheckString", new BackupSecurityV3().hashPassword(EncryptManager.getPassword()));
            encrypt.put("key_word_prompt", EncryptManager.getBackupKey());
            encrypt.put("perbackupkey", EncryptManager.getSalt());
            encrypt.put("perbackupkey_salt", EncryptManager.getExtraInfo());
            infoHandler.insertRecord(BackupObject.TABLE_ENCRYPT_INFO, encrypt);
        }
        return true;
    }

    /**
     * This device's phone info row: each constant of BackupFilePhoneInfo under its tag. The device
     * id is kept as a salted hash, the form in which the record screens check it.
     */
    private static ContentValues readPhoneInfo() {
        ContentValues phone = new ContentValues();
        Map<String, String> tags = BackupFilePhoneInfo.getBackupFilePhoneInfoVariableMap();
        // Each map key names a public static field of BackupFilePhoneInfo and its value names the
        // column to store it under. Reflection reads the field with a null receiver because the
        // field is static.
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            Object value;
            try {
                value = BackupFilePhoneInfo.class.getField(tag.getKey()).get(null);
            } catch (ReflectiveOperationException e) {
                BackupLog.logError("ControlBranch", "readPhoneInfo: no field " + tag.getKey());
                continue;
            }
            // The device id is replaced before the type check, so it always lands as a String
            // column.
            if ("PRODUCT_DEVICE_ID".equals(tag.getKey())) {
                value = new BackupSecurityV3().hashPassword((String) value);
            }
            // Integer values stay numeric and anything else is cast to String, so the map may name
            // only Integer or String fields.
            if (value instanceof Integer) {
                phone.put(tag.getValue(), (Integer) value);
            } else {
                phone.put(tag.getValue(), (String) value);
            }
        }
        return phone;
    }

    /**
     * Checks before a restore that the password given matches the check kept in info.xml. A
     * backup without that row needs none.
     */
    public boolean checkEnvironment(Context context, StoreHandler infoHandler) {
        // A backup with no encryption row, or with a row whose type EncryptManager counts as
        // disabled, passes at once.
        EncryptInfo encryptInfo = BackupObject.readEncryptInfo(infoHandler);
        if (encryptInfo == null || !EncryptManager.isEncryptEnabled(encryptInfo.getEncryptType())) {
            return true;
        }
        // verifyPassword also gets the soft version read from the same info store.
        boolean passed = EncryptManager.verifyPassword(EncryptManager.getPassword(),
            encryptInfo.getPasswordCheck(),
            encryptInfo.getEncryptType(), BackupObject.readSoftVersion(infoHandler));
        if (!passed) {
            BackupLog.logError("ControlBranch", "checkEnvironment: password check failed.");
        }
        return passed;
    }

    /**
     * The module rows of info.xml by module name.
     */
    public HashMap<String, BackupFileModuleInfo> readModuleInfoMap(StoreHandler infoHandler) {
        HashMap<String, BackupFileModuleInfo> map = new HashMap<>();
        // Rows are keyed by module name, so when two rows share a name the one read later wins.
        for (BackupFileModuleInfo info : BackupObject.readModuleInfoAll(infoHandler)) {
            map.put(info.getName(), info);
        }
        return map;
    }

    /**
     * Restores one module of the backup; false when the run was cancelled.
     */
    public boolean backupModule(BackupCommand cmd, StoreHandler infoHandler,
        HashMap<String, BackupFileModuleInfo> modulesMap, String module) {
        // A module missing from the map passes null module info, and restoreOneModule then keeps
        // whatever info the new handler already has.
        restoreOneModule(cmd, infoHandler, module, modulesMap.get(module));
        return !BackupCommandHandler.isCancelled();
    }

    /**
     * The value returned here becomes backupOneModule's result, unless sealing the folder store
     * fails.
     */
    public abstract int executeBackup(Context context, StoreHandler dataHandler, StoreHandler infoHandler, BackupObject module, BackupProgressCallback callback);

    /**
     * Used for backup, restore and the support check. A null result makes backupOneModule and
     * restoreOneModule end the module without work, and makes getSupportedModules skip it.
     */
    public abstract BackupObject createBackupObject(String module, Handler.Callback cb);

    public BackupObject newBackupObject(String module, Map<String, String> classes, String defClass) {
        // Any null argument yields null without logging.
        if (module == null || classes == null || defClass == null) {
            return null;
        }
        // Modules that ArrayUtils lists as excluded also yield null, the same answer as a failure.
        Set<String> excluded = ArrayUtils.getExcludedModules();
        if (excluded.contains(module)) {
            return null;
        }
        BackupObject oBackupObject = null;
        String className = null;
        String classModuleType = null;
        // A class named in the map for this module overrides defClass; a module absent from the
        // map gets defClass.
        classModuleType = classes.get(module);
        className = defClass;
        if (classModuleType != null) {
            className = classModuleType;
        }
        try {
            // The class needs a public no-argument constructor. Any reflection failure is logged
            // and returns null instead of throwing.
            Class<?> clazz = Class.forName(className);
            oBackupObject = (BackupObject)clazz.newInstance();
            oBackupObject.setModuleName(module);
        } catch (ClassNotFoundException e) {
            oBackupObject = null;
            BackupLog.logError("ControlBranch", "newBackupObject error, ClassNotFoundException.");
        } catch (Exception e2) {
            oBackupObject = null;
            BackupLog.logError("ControlBranch", "newBackupObject error.");
        }
        return oBackupObject;
    }

    public BackupObject newRestoreObject(String strModule, Handler.Callback callback) {
        String strDefClass = null;
        // The installer class chosen here is only the default. A module with its own entry in
        // MODULE_CLASS_MAP still gets that class from newBackupObject.
        if (PmsUtil.isFinishBackupSessionAvailable()) {
            strDefClass = BackupInstallAppPms.class.getName();
        } else {
            strDefClass = BackupInstallAppImp.class.getName();
        }
        return newBackupObject(strModule, BackupConstant.MODULE_CLASS_MAP, strDefClass);
    }

    public String[] getBackupModuleNames() {
        // The names come out in the order of the map's key set.
        Set<String> moduleSet = BackupConstant.MODULE_CLASS_MAP.keySet();
        return moduleSet.toArray(new String[moduleSet.size()]);
    }

    public int backupOneModule(BackupCommand cmd, String strRoot, String strSubPath, String strModule, StoreHandler infoHandler) {
        BackupLog.logInfo("ControlBranch", "backupOneModule: module = ", strModule);
        // Message 28 opens the module, and message 2 closes it on every path below; only the full
        // path attaches the files bundle.
        BackupCommandHandler.sendMsg(cmd.callback, 28, strModule);
        BackupObject objBackupHandler = createBackupObject(strModule, cmd.callback);
        if (objBackupHandler == null) {
            BackupCommandHandler.sendMsg(cmd.callback, 2, strModule);
            return 0;
        }
        // getRootPath trims the root to its first three segments, for example /storage/emulated/0.
        objBackupHandler.setBackupToStorageRootPath(getRootPath(strRoot));
        // A store that fails to open ends the module with result 0, the same as a missing handler.
        StoreHandler coreStorage = createStorageHandler(strRoot, strSubPath, strModule, cmd.callback);
        if (coreStorage == null) {
            BackupCommandHandler.sendMsg(cmd.callback, 2, strModule);
            return 0;
        }
        BackupLog.logInfo("ControlBranch", "start executeBackup...");
        int nExecuteRet = executeBackup(cmd.context, coreStorage, infoHandler, objBackupHandler, new BackupProgressCallback(cmd.callback, strModule));
        BackupLog.logInfo("ControlBranch", "end executeBackup...");
        // The store-end hook and notifyBackupComplete run while the store is still open and
        // unsealed.
        onBackupModuleStoreEnd(cmd.context, strRoot, strModule, coreStorage);
        BackupLog.logInfo("ControlBranch", "start notifyBackupComplete...");
        objBackupHandler.notifyBackupComplete();
        BackupLog.logInfo("ControlBranch", "end notifyBackupComplete...");
        // A module whose files could not be encrypted into the backup failed.
        if (!sealFolderStore(coreStorage)) {
            nExecuteRet = -1;
        }
        // Only this path closes a store; the early returns above never opened one.
        coreStorage.close();
        BackupLog.logInfo("ControlBranch", "end close storeHandler...");
        // At this point nExecuteRet is -1 when sealing failed and executeBackup's value otherwise.
        BackupCommandHandler.sendMsg(cmd.callback, 2, strModule, objBackupHandler.getBackupFilesBundle());
        return nExecuteRet;
    }

    public void onBackupModuleStoreEnd(Context oContext, String strBackupRoot, String strModule, StoreHandler dataHandler) {
    }

    public void restoreOneModule(BackupCommand aCmd, StoreHandler infoHandler, String strLogicModule, BackupFileModuleInfo oModuleInfo) {
        BackupLog.logInfo("ControlBranch", "module = ", strLogicModule);
        // The paths listed under the backup's root and sub path are compared with the module name.
        // A match while twin apps are unsupported picks the twin-app handler instead of
        // createBackupObject.
        List<String> logicModules = BackupFileLister.listPaths(aCmd.rootPath + File.separator + aCmd.subPath);
        BackupCommandHandler.sendMsg(aCmd.callback, 29, strLogicModule);
        // The module leaves the following-restore list before its handler exists, so it is removed
        // even when no handler can be made.
        BackupObject.removeFromFollowingRestoreModules(strLogicModule);
        BackupObject restoreHandler = null;
        if (logicModules.contains(strLogicModule) && !ArrayUtils.isTwinAppSupported()) {
            restoreHandler = newTwinAppBackupObject(strLogicModule);
        } else {
            restoreHandler = createBackupObject(strLogicModule, aCmd.callback);
        }
        // The media restore method comes from the shared EXECUTE_PARAMETER bundle; with no bundle
        // or no key it stays restore_normal.
        Bundle executeParameter = BackupObject.EXECUTE_PARAMETER;
        String cmccValue = "restore_normal";
        if (executeParameter != null) {
            cmccValue = executeParameter.getString("cmcc_restore_method", "restore_normal");
        }
        // With no handler the module still gets message 13 and then message 3, so the caller sees
        // it end.
        if (null == restoreHandler) {
            BackupCommandHandler.sendMsg(aCmd.callback, 13, strLogicModule);
            BackupCommandHandler.sendMsg(aCmd.callback, 3, strLogicModule);
            return;
        }
        if (oModuleInfo != null) {
            restoreHandler.backupFileModuleInfo = oModuleInfo;
        }
        // The first matching test wins. Handlers of the first class restore from the info store
        // passed as mHandler, media handlers follow the chosen method, and every other handler
        // goes through doRestoreModule.
        if (restoreHandler instanceof WeChatMediaBranch) {
            restoreDirectly(aCmd, strLogicModule, restoreHandler, infoHandler);
        } else if (restoreHandler instanceof MediaBackupHandler) {
            if ("restore_cmcc".equals(cmccValue)) {
                BackupLog.logInfo("ControlBranch", "DOCUMENT goto cmcc process");
                restoreCmcc(aCmd, infoHandler, strLogicModule, restoreHandler);
            } else {
                restoreWithEncryption(aCmd, strLogicModule, restoreHandler, null, infoHandler);
            }
        } else {
            doRestoreModule(aCmd, infoHandler, strLogicModule, restoreHandler);
        }
        // Cancellation adds message 13, and message 3 always ends the module.
        if (BackupCommandHandler.isCancelled()) {
            BackupCommandHandler.sendMsg(aCmd.callback, 13, strLogicModule);
        }
        BackupCommandHandler.sendMsg(aCmd.callback, 3, strLogicModule);
    }

    public void doRestoreModule(BackupCommand cmd, StoreHandler infoHandler, String module, BackupObject restoreHandler) {
        BackupLog.logInfo("ControlBranch", "doRestore: module = ", module);
        if (cmd != null && restoreHandler != null) {
            // The handler's module info must be set here; its encMsgV3 value serves as the key
            // prefix of the data store.
            String encryptPath = restoreHandler.backupFileModuleInfo.encMsgV3;
            StoreHandler dataHandler = createStorageHandlerWithPrefix(cmd.rootPath, cmd.subPath, module, encryptPath, cmd.callback);
            if (dataHandler == null) {
                BackupCommandHandler.sendMsg(cmd.callback, 13, module);
                return;
            }
            // Progress for this module goes through a callback bound to the module's name.
            int restoreResult = restoreHandler.onRestorePro(cmd.context, dataHandler, infoHandler, new BackupProgressCallback(cmd.callback, module), null);
            // Result 23 is reported with 13 right away, and the method closes the store and
            // returns.
            if (restoreResult == 23) {
                BackupCommandHandler.sendMsg(cmd.callback, 13, module);
                dataHandler.close();
                return;
            }
            // Result 5 adds message 13 only when the root path contains the fixed cloud-suite
            // segment, or when the module is sns. The store is closed in either case.
            if (cmd.rootPath.contains("HuaweiCloud/Hisuite") && restoreResult == 5) {
                BackupCommandHandler.sendMsg(cmd.callback, 13, module);
            }
            if ("sns".equals(module) && restoreResult == 5) {
                BackupCommandHandler.sendMsg(cmd.callback, 13, module);
            }
            dataHandler.close();
        }
    }

    public void restoreWithEncryption(BackupCommand cmd, String module, BackupObject restoreHandler, StoreHandler mHandler, StoreHandler infoHandler) {
        // Only a media handler, with a non-null command, is restored here.
        if (cmd != null && restoreHandler != null && (restoreHandler instanceof MediaBackupHandler)) {
            String encryptPath = restoreHandler.backupFileModuleInfo.encMsgV3;
            // An empty or null key prefix makes the handler restore with a null store, leaving
            // nothing to close.
            if (TextUtils.isEmpty(encryptPath)) {
                restoreHandler.onRestore(cmd.context, null, new BackupProgressCallback(cmd.callback, module), null);
                return;
            }
            // If the keyed store fails to open, message 13 is reported and the handler is never
            // called.
            StoreHandler encryptHandler = createStorageHandlerWithPrefix(cmd.rootPath, cmd.subPath, module, encryptPath, cmd.callback);
            if (encryptHandler == null) {
                BackupCommandHandler.sendMsg(cmd.callback, 13, module);
                return;
            }
            restoreHandler.onRestore(cmd.context, encryptHandler, new BackupProgressCallback(cmd.callback, module), null);
            encryptHandler.close();
        }
    }

    /**
     * When called from restoreOneModule, mHandler is the backup's info store, so the handler reads
     * straight from it.
     */
    public void restoreDirectly(BackupCommand cmd, String module, BackupObject restoreHandler, StoreHandler mHandler) {
        if ((restoreHandler instanceof MediaBackupHandler) && cmd != null) {
            restoreHandler.onRestore(cmd.context, mHandler, new BackupProgressCallback(cmd.callback, module), null);
        }
    }

    /**
     * The handler gets the info store, as it does in restoreDirectly.
     */
    public void restoreCmcc(BackupCommand cmd, StoreHandler infoHandler, String module, BackupObject restoreHandler) {
        if (cmd != null && restoreHandler != null && (restoreHandler instanceof MediaBackupHandler)) {
            restoreHandler.onRestore(cmd.context, infoHandler, new BackupProgressCallback(cmd.callback, module), null);
        }
    }

    /**
     * The installer default here differs from newRestoreObject's only when finish-backup sessions
     * are available and twin apps are supported. newBackupObject still prefers the module's own
     * map entry over this default.
     */
    public final BackupObject newTwinAppBackupObject(String module) {
        BackupObject backupHandler;
        // The PMS installer, which also serves the twin user, is the default only when
        // finish-backup sessions are available and ArrayUtils.isTwinAppSupported() is false. In
        // every other case it is Imp.
        String defClass = (!PmsUtil.isFinishBackupSessionAvailable() || ArrayUtils.isTwinAppSupported()) ? BackupInstallAppImp.class.getName() : BackupInstallAppPms.class.getName();
        BackupLog.logInfo("newTwinAppBackupObject, module = ", module);
        backupHandler = newBackupObject(module, BackupConstant.MODULE_CLASS_MAP, defClass);
        return backupHandler;
    }

    /**
     * Modules in FOLDER_STORE_MODULES get a folder store on path/fileName with no key. All other
     * modules get a storHandlerForData store from BackupFileHelper.
     */
    public StoreHandler createStorageHandler(String path, String fileName, String module, Handler.Callback cb) {
        if (FOLDER_STORE_MODULES.contains(module)) {
            return openFolderStore(path + File.separator + fileName, module, null);
        }
        return BackupFileHelper.openBackupObject(path, fileName, null, module, "storHandlerForData", cb, false);
    }

    /**
     * The split is the same as in createStorageHandler, but preFix is passed on as the key path of
     * an encrypted store.
     */
    public StoreHandler createStorageHandlerWithPrefix(String path, String fileName, String module, String preFix, Handler.Callback cb) {
        if (FOLDER_STORE_MODULES.contains(module)) {
            return openFolderStore(path + File.separator + fileName, module, preFix);
        }
        return BackupFileHelper.openBackupWithCheck(path, fileName, module, "storHandlerForData", preFix, cb);
    }

    /**
     * Opens the store of a module that keeps its own files below the store's path, in folders
     * named after the module (Contact/contact.vcf): folder is the backup's folder, keyPath the key
     * of an encrypted store. An encrypted store gives the module a working folder in the cache
     * instead; on restore the module's folders are decrypted into it here, on backup
     * sealFolderStore encrypts what the module wrote.
     */
    public static StoreHandler openFolderStore(String folder, String module, String keyPath) {
        // The folder must already exist and be listable. A missing folder, a failed open, or no
        // store from BackupFileHelper all give null.
        StoreHandler store = BackupFileHelper.getBackupObject("storHandlerForVFile", keyPath);
        File[] folders = SdCardFileUtils.getSdCardFile(folder).listFiles();
        if (store == null || folders == null || !store.open(folder)) {
            return null;
        }
        if (store instanceof StoreHandlerDecorator) {
            // The plain store below made its empty file where the working folder goes.
            File work = SdCardFileUtils.getSdCardFile(store.getFilePath());
            // Whatever sits at the working path is deleted first, so the folder starts empty.
            BackupFileHelper.deleteRecursive(work);
            boolean ready = work.mkdirs();
            // Only a decrypting store fills the working folder; an encrypting store leaves it
            // empty for the module to write into. The copied entries are folders whose names start
            // with the module name, ignoring case, so module contact takes Contact, while files
            // and other folders are skipped.
            for (int i = 0; ready && store instanceof StoreHandlerDecrypt && i < folders.length; i++) {
                File target = SdCardFileUtils.getSdCardFile(work, folders[i].getName());
                ready = !folders[i].isDirectory() || !folders[i].getName().regionMatches(true, 0, module, 0,
                    module.length()) || target.mkdirs() && copyFolder(store, folders[i], target);
            }
            // Any failed mkdirs or copy closes the store and returns null, so the caller never
            // gets a half-filled working folder.
            if (!ready) {
                BackupLog.logError("ControlBranch", "openFolderStore: working folder failed.");
                store.close();
                return null;
            }
        }
        return store;
    }

    /**
     * Encrypts the files that the module wrote into an encrypting folder store's working folder
     * into the backup; the store's close then only removes the working folder. False when a
     * file could not be encrypted.
     */
    public static boolean sealFolderStore(StoreHandler store) {
        // A null store yields true without touching anything. Only an encrypting store whose
        // working folder exists gets sealed.
        File work = store == null ? null : SdCardFileUtils.getSdCardFile(store.getFilePath());
        boolean sealed = true;
        if (store instanceof StoreHandlerEncrypt && work.isDirectory()) {
            StoreHandlerEncrypt encrypt = (StoreHandlerEncrypt) store;
            // The working folder's tree is encrypted into the store's full file name, keeping the
            // same layout below it.
            sealed = copyFolder(encrypt, work, SdCardFileUtils.getSdCardFile(encrypt.getFullFileName()));
            if (!sealed) {
                BackupLog.logError("ControlBranch", "sealFolderStore: encrypt failed.");
            }
            // released is set whether or not every file was encrypted.
            encrypt.released = true;
        }
        return sealed;
    }

    /**
     * Hands each file below from to the store's renameTable, which encrypts or decrypts it into
     * the same place below to.
     */
    private static boolean copyFolder(StoreHandler store, File from, File to) {
        // A source folder that cannot be listed gives false. The loop stops at the first failure,
        // and files handed over before it stay where they went.
        File[] files = from.listFiles();
        boolean copied = files != null;
        for (int i = 0; copied && i < files.length; i++) {
            File target = SdCardFileUtils.getSdCardFile(to, files[i].getName());
            // Subfolders are created below to when they are missing, and are walked recursively.
            copied = files[i].isDirectory()
                ? (target.isDirectory() || target.mkdirs()) && copyFolder(store, files[i], target)
                : store.renameTable(files[i].getPath(), target.getPath());
        }
        return copied;
    }

    /**
     * Always 0.
     */
    public static int getDefaultStatus(){
        return 0;
    }

    public ArrayList<String> getSupportedModules(BackupCommand cmd) {
        // A handler is built for each module only to ask isSupported; the order follows
        // getBackupModuleNames.
        String[] moduleNames = getBackupModuleNames();
        ArrayList<String> supportedModules = new ArrayList<>(moduleNames.length);
        for (String module : moduleNames) {
            BackupObject backupObject = createBackupObject(module, cmd.callback);
            if (backupObject != null && backupObject.isSupported(cmd.context)) {
                supportedModules.add(module);
            }
        }
        return supportedModules;
    }

    public final String getRootPath(String path) {
        if (path == null) {
            BackupLog.logError("ControlBranch", "set rootPath is null");
            return "";
        }
        // For example, /storage/emulated/0/Backup/x splits into an empty string, storage,
        // emulated, 0, Backup and x, and segments 1 to 3 rebuild /storage/emulated/0. A path with
        // four parts or fewer, such as /a/b/c, comes back unchanged.
        String[] tempList = path.split("/");
        if (tempList.length <= 4) {
            BackupLog.logError("ControlBranch", "getRootPath invalid...", path);
            return path;
        }
        StringBuffer rootPathSb = new StringBuffer();
        for (int i = 1; i < 4; i++) {
            rootPathSb.append(File.separator);
            rootPathSb.append(tempList[i]);
        }
        return rootPathSb.toString();
    }

    public void notifyEncryptType(BackupCommand aCmd) {
        int iEncryptType = 0;
        String strKeyWord = null;
        String strKeyWordForMedia = null;
        String strKeyWordForMediaMore = null;
        int iVersion = 0;
        boolean hasContainTag = false;
        Bundle oEncryptBundle = null;
        // The key bundle sits under key_encrypt in the command extras; a null command or null
        // extras leaves it null.
        if (!(aCmd == null || aCmd.extras == null || !aCmd.extras.containsKey("key_encrypt"))) {
            oEncryptBundle = aCmd.extras.getBundle("key_encrypt");
        }
        if (oEncryptBundle != null) {
            strKeyWord = oEncryptBundle.getString("key_word");
            strKeyWordForMedia = oEncryptBundle.getString("key_word_for_media");
            strKeyWordForMediaMore = oEncryptBundle.getString("key_word_for_media_more");
            // Without key_word nothing is opened, and the state is reset below.
            if (strKeyWord != null) {
                // Encryption type and version are read from the info store of the backup.
                StoreHandler storeHandlerForInfo = null;
                try {
                    storeHandlerForInfo = BackupFileHelper.openBackupObject(aCmd.rootPath, aCmd.subPath, null, "info", "storHandlerForInfo", null);
                    if (storeHandlerForInfo != null) {
                        iEncryptType = BackupFileHelper.getEncryptType(storeHandlerForInfo);
                        iVersion = BackupFileHelper.getSoftVersion(storeHandlerForInfo);
                        // The flag is set only after both values are read, so an exception from
                        // either read leaves it false and leads to a reset.
                        hasContainTag = true;
                    }
                } catch (IllegalArgumentException e) {
                    BackupLog.logError("ControlBranch", "[getRestoreFileEncryptType] IllegalArgumentException.");
                } catch (Exception e2) {
                    BackupLog.logError("ControlBranch", "[getRestoreFileEncryptType] exception.");
                } finally {
                    // Once opened, the info store is closed on every path.
                    if (storeHandlerForInfo != null) {
                        storeHandlerForInfo.close();
                    }
                }
            }
        }
        // The restore decryption state in EncryptManager is always either replaced or reset here.
        if (hasContainTag) {
            EncryptManager.setRestoreDecryptInfo(iEncryptType, strKeyWord, strKeyWordForMedia, strKeyWordForMediaMore, iVersion);
        } else {
            EncryptManager.reset();
        }
    }

    public void applyEncryptSettings(BackupCommand aCmd) {
        // A null command or null extras returns at once, leaving EncryptManager as it was.
        if (aCmd == null || aCmd.extras == null) {
            return;
        }
        Bundle bundle = null;
        boolean isbackup = false;
        if (!(aCmd == null || aCmd.extras == null || !aCmd.extras.containsKey("key_encrypt"))) {
            bundle = aCmd.extras.getBundle("key_encrypt");
        }
        String keyWord = null;
        String keyWordPrompt = null;
        String perBackupKey = null;
        String perBackupKeySalt = null;
        boolean isEncryptStatus = false;
        if (bundle != null) {
            keyWord = bundle.getString("key_word");
            keyWordPrompt = bundle.getString("key_word_prompt");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                perBackupKey = bundle.getString("key_perbackupkey");
                perBackupKeySalt = bundle.getString("key_perbackupkey_salt");
                // The salt must hold at least 32 characters, because its first 32 become
                // BackupFileHelper's user suffix. This step runs only on Android M or later.
                if (!TextUtils.isEmpty(perBackupKeySalt)) {
                    BackupFileHelper.setUserSuffix(perBackupKeySalt.substring(0, 32));
                }
            }
            // Encryption is on exactly when key_word is present. No bundle means encryption is off
            // and every value is null.
            if (keyWord != null) {
                isEncryptStatus = true;
            } else {
                isEncryptStatus = false;
            }
        }
        // Below Android M only the keyword and prompt are passed; the per-backup key and salt are
        // passed only from M on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            EncryptManager.setBackupEncryptInfo(isEncryptStatus, keyWord, keyWordPrompt);
        } else {
            EncryptManager.setBackupEncryptInfo(isEncryptStatus, keyWord, keyWordPrompt, perBackupKey, perBackupKeySalt);
        }
        isbackup = false;
        // The mate flag defaults to false, and it is written on every call that gets this far.
        if (aCmd.extras.containsKey("key_is_backup_to_mate")) {
            isbackup = aCmd.extras.getBoolean("key_is_backup_to_mate");
        }
        BackupMateUtils.setBackupMateSetup(isbackup);
    }

    public static int getBackupFileType(String location) {
        // Paths are checked by case-sensitive substring. Any of the first three markers gives 0;
        // otherwise a path containing /backup gives 1, and anything else gives -1. For example,
        // /sdcard/backup/2 gives 1, and null gives -1.
        if (location == null) {
            BackupLog.logInfo("ControlBranch", "location is null");
            return -1;
        } else if (location.contains("/HuaweiBackup") || location.contains("/__online_temp__") || location.contains("/Huawei/Backup")) {
            return 0;
        } else {
            if (location.contains("/backup")) {
                return 1;
            }
            return -1;
        }
    }

    public static Bundle getHapRiskAppInfo(BackupCommand aCmd) {
        // The result always carries the risk list, which is empty when no apps were given or the
        // checker is unavailable.
        Bundle rtnExtras = new Bundle();
        ArrayList<String> riskApps = new ArrayList();
        RiskAppChecker riskAppChecker = new RiskAppChecker(aCmd.context);
        boolean hasSomeApps = false;
        Bundle bundle = null;
        // AppPackageList maps package names to int version codes, which buildAppInfoList reads.
        if (aCmd.extras != null && aCmd.extras.containsKey("AppPackageList")) {
            bundle = aCmd.extras.getBundle("AppPackageList");
        }
        if (bundle != null && bundle.size() > 0) {
            hasSomeApps = true;
        }
        if (hasSomeApps && riskAppChecker.isAvailable()) {
            List<AppInfo> careAppInfoList = buildAppInfoList(bundle);
            Map<String, Integer> riskMap = riskAppChecker.checkRisk(careAppInfoList);
            // The checker is released right after its single check.
            riskAppChecker.release();
            collectHapRiskApps(riskApps, riskMap);
        }
        rtnExtras.putStringArrayList("RiskAppPackageNameList", riskApps);
        return rtnExtras;
    }

    public static void collectHapRiskApps(ArrayList<String> outRiskApps, Map<String, Integer> riskMap) {
        // Only entries whose risk equals 1 are collected, and a null map adds nothing.
        if (riskMap != null) {
            for (Map.Entry<String, Integer> mapItem : riskMap.entrySet()) {
                Integer risk = mapItem.getValue();
                if (risk > 0 && risk == 1) {
                    outRiskApps.add(mapItem.getKey());
                }
            }
        }
    }

    public Bundle buildContactAccountBundle(HashSet<String> loginedAccounts, long moduleSize, ContactBackupInfo accountInfo) {
        Bundle bundle = new Bundle();
        // A null account gives an empty bundle.
        if (accountInfo == null) {
            return bundle;
        }
        bundle.putString("AccountName", accountInfo.getAccountName());
        bundle.putString("AccountType", accountInfo.getAccountType());
        bundle.putInt("ModuleCount", accountInfo.getCount());
        bundle.putLong("ModuleSize", moduleSize);
        bundle.putInt("ContactType", accountInfo.getType());
        // Only type 2 accounts carry app name, package, icon and a real login lookup. Every other
        // type is reported as logged in.
        if (accountInfo.getType() == 2) {
            bundle.putBoolean("IsLogined", isAccountLogined(accountInfo.getAccountName(), accountInfo.getAccountType(), loginedAccounts));
            bundle.putString("AppName", accountInfo.getAppName());
            bundle.putString("PackageName", accountInfo.getPackageName());
            bundle.putString("IconFileName", accountInfo.getIconFileName());
        } else {
            bundle.putBoolean("IsLogined", true);
        }
        return bundle;
    }

    public final boolean isAccountLogined(String accountName, String accountType, HashSet<String> loginedAccounts) {
        return loginedAccounts != null ? loginedAccounts.contains(accountName + accountType) : false;
    }

    public void getRestoreApkInfo(BackupCommand aCmd, String appSDPath, String zipPath, HashMap<String, PackageInfo> packageArchiveInfoMap) {
        BackupLog.logInfo("ControlBranch", "getRestoreApksInfoRaw TIME FLAG1");
        HashMap<String, PackageInfo> archiveInfoMap = packageArchiveInfoMap;
        // A null map is replaced by an empty one for the size and risk work, so in that case no
        // app gets risk 1.
        if (archiveInfoMap == null) {
            archiveInfoMap = new HashMap();
        }
        BackupLog.logInfo("ControlBranch", "getRestoreApksInfoRaw TIME FLAG2, packageArchiveInfoMap.size = ", Integer.valueOf(archiveInfoMap.size()));
        // Sizes come first, because markRiskApps marks only apps that already have a size entry.
        Bundle apkSizeBundle = getApkSizeInfo(appSDPath, aCmd.modules, zipPath);
        // Risk checking runs only when at least one app has a non-empty apk and the checker is
        // available.
        if (apkSizeBundle.size() > 0) {
            RiskAppChecker riskAppChecker = new RiskAppChecker(aCmd.context);
            if (riskAppChecker.isAvailable()) {
                markRiskApps(riskAppChecker, apkSizeBundle, archiveInfoMap);
                riskAppChecker.release();
            }
        }
        // Labels are built from the map exactly as it was passed, so a null map gives an empty
        // label bundle. Message 79 then carries the whole bundle.
        apkSizeBundle.putBundle("apkName", buildApkLabels(aCmd.context, aCmd.modules, appSDPath, packageArchiveInfoMap));
        BackupCommandHandler.sendMsg(aCmd.callback, 79, apkSizeBundle);
    }

    public void makeBackupFiles(BackupCommand aCmd, File oTempRoot, int iSuccessiveNumber) throws IOException {
        BackupLog.logInfo("ControlBranch", "makeBackupFiles: successSum == ", Integer.valueOf(iSuccessiveNumber));
        // With no successful modules, the temporary tree is deleted and nothing is moved.
        if (iSuccessiveNumber <= 0) {
            BackupFileHelper.deleteRecursive(oTempRoot);
            return;
        }
        File desRoot = null;
        if (aCmd != null) {
            // A null command leaves no destination, so every file is skipped and the tree is
            // deleted at the end.
            desRoot = SdCardFileUtils.getSdCardFile(aCmd.rootPath, aCmd.subPath);
        }
        IOException moveError = null;
        for (String srcPath : FileScanner.listFilePaths(oTempRoot)) {
            File srcFile = SdCardFileUtils.getSdCardFile(srcPath);
            String absolutePath = srcFile.getCanonicalPath();
            String tempRootPath = null;
            if (oTempRoot != null) {
                tempRootPath = oTempRoot.getCanonicalPath();
            }
            if (absolutePath == null || tempRootPath == null || desRoot == null) {
                BackupLog.logError("ControlBranch", "make file: absolutePath =  ", absolutePath, " tempRootPath = ", tempRootPath);
                continue;
            }
            // Keep the path relative to the temporary root below the destination root.
            String relativePath = absolutePath.substring(tempRootPath.length());
            String destPath = desRoot.getCanonicalPath() + relativePath;
            File parentDir = SdCardFileUtils.getSdCardFile(SdCardFileUtils.getSdCardFile(destPath).getParent());
            // A failed mkdirs is only logged. The move below then fails as well, and that failure
            // is logged and thrown after the loop.
            if (!parentDir.exists() && !parentDir.mkdirs()) {
                BackupLog.logError("ControlBranch", "make file --> ", parentDir, " fail");
            }
            File destFile = SdCardFileUtils.getSdCardFile(destPath);
            // An existing destination file wins: its source stays in the tree and is deleted along
            // with it.
            if (destFile.exists()) {
                BackupLog.logInfo("ControlBranch", "destPath : ", destPath, " is exist, no need copy Continue next.");
                continue;
            }
            try {
                moveFile(srcPath, srcFile, destPath, destFile);
            } catch (IOException e) {
                // Only the last failure is kept, and the loop moves on to the remaining files.
                moveError = e;
            }
        }
        // A failed move keeps the temporary tree, which holds the only copy, and is thrown once
        // the other files are moved.
        if (moveError != null) {
            throw moveError;
        }
        BackupFileHelper.deleteRecursive(oTempRoot);
    }

    public final void moveFile(String srcPath, File srcFile, String destPath, File destFile)
        throws IOException {
        // A plain rename is tried first, with a stream copy as fallback. If both fail, an
        // IOException naming the destination is thrown.
        if (!srcFile.renameTo(destFile)) {
            BackupLog.logInfo("ControlBranch", "renameTo failed, will copyFile by Stream.");
            if (!copyFile(srcFile, destFile)) {
                BackupLog.logError("ControlBranch", "src --> ", srcPath, "       destPath : ", destPath);
                throw new IOException("move failed: " + destPath);
            }
        }
    }

    public boolean makeBackupFileNew(BackupCommand aCmd, File oTempRoot, int iSuccessiveNumber) {
        BackupLog.logInfo("ControlBranch", "makeBackupFileNew: successSum == ", Integer.valueOf(iSuccessiveNumber));
        if (oTempRoot == null) {
            return false;
        }
        boolean isOk = false;
        // A non-positive count deletes the temporary tree and reports false.
        if (iSuccessiveNumber <= 0) {
            BackupFileHelper.deleteRecursive(oTempRoot);
            return false;
        }
        File desFile = SdCardFileUtils.getSdCardFile(aCmd.rootPath, aCmd.subPath);
        // The whole temporary folder is renamed onto rootPath/subPath in one step, so aCmd must be
        // non-null. A failure is only logged and returned, and the temporary tree stays in place.
        isOk = oTempRoot.renameTo(desFile);
        try {
            BackupLog.logInfo("ControlBranch", "makeBackupFilesNew info, isOk = ", Boolean.valueOf(isOk), ", src = ", oTempRoot.getCanonicalPath(), "     des --> ", desFile.getCanonicalPath());
        } catch (IOException e) {
            BackupLog.logError("ControlBranch", "getCanonicalPath error.");
        }
        return isOk;
    }

    public static void appendModuleList(String strModule, ArrayList<String> outModuleList) {
        // Delegates to HapBranchController with the output list passed through.
        HapBranchController.collectTempBackupFiles(strModule, outModuleList);
    }

    public static void collectBackupFiles(String fileRoot, ArrayList<FileEntry> outFileList) {
        int branchType = getBackupFileType(fileRoot);
        // Type 0 goes to HapBranchController and type 1 to CmccBranchController. Type -1 is logged
        // and adds nothing.
        switch (branchType) {
            case 0:
                HapBranchController.collectMediaFiles(fileRoot, outFileList);
                return;
            case 1:
                CmccBranchController.collectBackupDirs(fileRoot, outFileList);
                return;
            default:
                BackupLog.logError("ControlBranch", "can not check this backup file type : ", fileRoot);
                return;
        }
    }

    public static void appendModuleNames(String[] modules, ArrayList<String> outNames) {
        // Names go into a temporary list first, so outNames grows only once every module is done.
        if (modules != null && modules.length > 0 && outNames != null) {
            ArrayList<String> tempNames = new ArrayList();
            for (String module : modules) {
                appendModuleList(module, tempNames);
            }
            outNames.addAll(tempNames);
        }
    }

    public static void collectBackupFileNames(String[] files, ArrayList<String> outFileNames) {
        // The entries of every root are gathered first, and then only their file names are copied
        // out. A null output list still runs the gathering but receives nothing.
        if (files != null && files.length > 0) {
            ArrayList<FileEntry> tempResult = new ArrayList();
            int i = 0;
            for (String fileRoot : files) {
                collectBackupFiles(fileRoot, tempResult);
            }
            int sum = tempResult.size();
            while (i < sum) {
                if (outFileNames != null) {
                    outFileNames.add(tempResult.get(i).fileName);
                }
                i++;
            }
        }
    }

    public static void putBackupInfoBundles(String[] fileRoots, Bundle bundle) {
        if (fileRoots != null && fileRoots.length > 0 && bundle != null) {
            for (String fileRoot : fileRoots) {
                // Each root becomes a key, and a root of unknown type stores null under it.
                bundle.putBundle(fileRoot, getBackupFileInfo(fileRoot));
            }
        }
    }

    public static Bundle getBackupFileInfo(String fileRoot) {
        int branchType = getBackupFileType(fileRoot);
        Bundle bundle = null;
        // The type split is the same as in collectBackupFiles; an unknown type gives null.
        switch (branchType) {
            case 0:
                bundle = HapBranchController.getBackupFileInfoFromPath(fileRoot);
                break;
            case 1:
                bundle = CmccBranchController.buildBackupFileInfo(fileRoot);
                break;
            default:
                BackupLog.logError("ControlBranch", "can not check this backup file type : ", fileRoot);
                break;
        }
        return bundle;
    }

    public final Bundle buildApkLabels(Context oContext, String[] aModuleList, String strBackupPath, HashMap<String, PackageInfo> packageArchiveInfoMap) {
        Bundle apkNames = new Bundle();
        // A null map or null context gives an empty bundle with no labels at all.
        if (packageArchiveInfoMap == null || oContext == null) {
            BackupLog.logError("ControlBranch", "setAppOtherInfo some unknown error, please check.");
            return apkNames;
        }
        PackageManager pm = oContext.getPackageManager();
        for (String module : aModuleList) {
            // Each label starts as the module name, and stays so when there is no archive info or
            // loading the label fails.
            String oAppName = module;
            BackupLog.logInfo("ControlBranch", " setAppOtherInfo: module.getLogicName() = ", module);
            String apkFilePath = new StringBuilder(strBackupPath).append(File.separator).append(module).append(".apk").toString();
            try {
                PackageInfo packageInfo = (PackageInfo) packageArchiveInfoMap.get(module);
                if (!(packageInfo == null || packageInfo.applicationInfo == null)) {
                    // publicSourceDir points at the backed-up apk, so loadLabel reads the label
                    // from that archive's resources.
                    packageInfo.applicationInfo.publicSourceDir = apkFilePath;
                    oAppName = (String) packageInfo.applicationInfo.loadLabel(pm);
                }
            } catch (IllegalArgumentException error) {
                BackupLog.logError("ControlBranch", "IllegalArgumentException package name = ", module);
            } catch (Exception error2) {
                BackupLog.logError("ControlBranch", "Exception package name = ", module);
            }
            // Every module gets an entry, whether its label loaded or not.
            apkNames.putString(module, oAppName);
        }
        return apkNames;
    }

    public final Bundle getApkSizeInfo(String apkSourcePath, String[] aModuleList, String zipPath) {
        Bundle sizeInfo = new Bundle();
        // Excluded packages and missing or empty apks get no entry, so they are also left out of
        // risk marking.
        Set<String> excludedAppSet = ArrayUtils.getExcludedPackages();
        for (String logicName : aModuleList) {
            if (!excludedAppSet.contains(logicName)) {
                File oApk = SdCardFileUtils.getSdCardFile(apkSourcePath, logicName + ".apk");
                if (oApk.exists()) {
                    if (oApk.length() > 0) {
                        Bundle oAppInfo = new Bundle();
                        // Split apks named in the record next to the base apk add their sizes. For
                        // example, a 10 MB base with splits of 2 and 3 MB gives 15 MB; a listed
                        // split that is missing adds nothing.
                        List<String> splitApkPaths = BundleAppBackupUtils.getSplitApkPathsFromRecord(logicName, oApk.getParent());
                        long apkSize = oApk.length();
                        if (splitApkPaths.size() > 0) {
                            for (String splitApkPath : splitApkPaths) {
                                File splitApk = SdCardFileUtils.getSdCardFile(splitApkPath);
                                if (splitApk.exists()) {
                                    apkSize += splitApk.length();
                                }
                            }
                        }
                        oAppInfo.putLong("apkSize", apkSize);
                        // Data size comes from the app's tar, or failing that its zipPath file.
                        // Twin data size comes from the #TwinApp.tar beside it.
                        long tarFileSize = getTwinAppTarSize(apkSourcePath, zipPath, logicName);
                        long twinAppDataFileSize = 0;
                        File twinTarFile = SdCardFileUtils.getSdCardFile(apkSourcePath, logicName + "#TwinApp.tar");
                        if (twinTarFile.exists() && twinTarFile.length() > 0) {
                            twinAppDataFileSize = twinTarFile.length();
                            BackupLog.logInfo("twinTarFile size = ", Long.valueOf(twinAppDataFileSize));
                        }
                        // For this one package, named in the code, the tar sizes of its MicroMsg
                        // folders are added to both the main and the twin data size.
                        if ("com.tencent.mm".equals(logicName)) {
                            tarFileSize += BackupFileHelper.getTarSize(apkSourcePath + File.separator + "MicroMsg");
                            twinAppDataFileSize = addMicroMsgSize(apkSourcePath, logicName, twinAppDataFileSize);
                        }
                        oAppInfo.putLong("dataSize", tarFileSize);
                        oAppInfo.putLong("twinDataSize", twinAppDataFileSize);
                        // Risk starts at 0 here, and markRiskApps raises it to 1.
                        oAppInfo.putInt("appRisk", 0);
                        sizeInfo.putBundle(logicName, oAppInfo);
                    }
                }
            }
        }
        return sizeInfo;
    }

    public final long getTwinAppTarSize(String apkSourcePath, String zipPath, String logicName) {
        // The .tar file wins when it exists and is non-empty. Only otherwise is the name plus
        // zipPath tried, so zipPath .zip gives app.zip; if neither file fits, the size is 0.
        long tarFileSize = 0;
        File oTar = SdCardFileUtils.getSdCardFile(apkSourcePath, logicName + ".tar");
        if (oTar.exists() && oTar.length() > 0) {
            tarFileSize = oTar.length();
        } else {
            File mofiledFile = SdCardFileUtils.getSdCardFile(apkSourcePath, logicName + zipPath);
            if (mofiledFile.exists() && mofiledFile.length() > 0) {
                tarFileSize = mofiledFile.length();
            }
        }
        return tarFileSize;
    }

    public final long addMicroMsgSize(String apkSourcePath, String logicName, long twinAppDataFileSize) {
        long twinAppDataFileSize2 = twinAppDataFileSize;
        // The path is apkSourcePath/twin/<package>/MicroMsg. When that path is absent, the given
        // size is returned unchanged.
        File twinAppMicromsgFilePath = SdCardFileUtils.getSdCardFile(apkSourcePath, "twin" + File.separator + logicName + File.separator + "MicroMsg");
        if (twinAppMicromsgFilePath.exists() && twinAppMicromsgFilePath.length() > 0) {
            twinAppDataFileSize2 += BackupFileHelper.getTarSize(twinAppMicromsgFilePath.getPath());
            BackupLog.logInfo("twinAppDataFileSize = ", Long.valueOf(twinAppDataFileSize2));
        }
        return twinAppDataFileSize2;
    }

    public final void markRiskApps(RiskAppChecker riskAppChecker, Bundle apkSizeBundle, HashMap<String, PackageInfo> packageArchiveInfoMap) {
        // A null argument of any kind makes this do nothing.
        if (riskAppChecker != null && apkSizeBundle != null && packageArchiveInfoMap != null) {
            List<AppInfo> appInfoList = buildAppInfoListFromMap(apkSizeBundle, packageArchiveInfoMap);
            if (appInfoList == null) {
                BackupLog.logError("ControlBranch", "care appInfoList is null.");
                return;
            }
            Map<String, Integer> riskMap = riskAppChecker.checkRisk(appInfoList);
            if (riskMap != null) {
                // Only risk 1 marks an app. Other values, and names without a size entry, change
                // nothing.
                for (Map.Entry<String, Integer> mapItem : riskMap.entrySet()) {
                    Integer risk = mapItem.getValue();
                    if (risk > 0) {
                        Bundle bundleInfo = null;
                        if (risk.intValue() == 1) {
                            bundleInfo = apkSizeBundle.getBundle(mapItem.getKey());
                            if (bundleInfo != null) {
                                bundleInfo.putInt("appRisk", 1);
                            }
                        }
                    }
                }
            }
        }
    }

    public static List<AppInfo> buildAppInfoList(Bundle infoBundle) {
        // Only entries with a positive int version are kept. Bundle.getInt returns 0 for a missing
        // key or a value of another type, so such entries drop out.
        List<AppInfo> appList = new ArrayList(infoBundle.keySet().size());
        for (String appName : infoBundle.keySet()) {
            AppInfo tempAppInfo = new AppInfo();
            int version = 0;
            if (appName != null && infoBundle.containsKey(appName)) {
                version = infoBundle.getInt(appName);
            }
            if (version > 0) {
                tempAppInfo.packageName = appName;
                tempAppInfo.versionCode = version;
                appList.add(tempAppInfo);
            }
        }
        return appList;
    }

    public final List<AppInfo> buildAppInfoListFromMap(Bundle apkSizeBundle, HashMap<String, PackageInfo> packageArchiveInfoMap) {
        // A null bundle gives null, on which markRiskApps logs and stops.
        if (apkSizeBundle == null) {
            return null;
        }
        List<AppInfo> appList = new ArrayList(apkSizeBundle.keySet().size());
        for (String module : apkSizeBundle.keySet()) {
            PackageInfo archiveInfo = null;
            // Apps without archive info are skipped, and the version code comes from the archive,
            // not from the bundle.
            if (packageArchiveInfoMap.containsKey(module)) {
                archiveInfo = (PackageInfo) packageArchiveInfoMap.get(module);
            }
            if (archiveInfo == null) {
                continue;
            }
            appList.add(new AppInfo(module, archiveInfo.versionCode));
        }
        return appList;
    }
}
