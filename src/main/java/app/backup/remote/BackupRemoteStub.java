/*
 * Implements the remote service binder by checking each client request and handing it to
 * BackupCommandHandler for local work or to CloudThread for paths ending in "/__online_temp__".
 * Results come back later through a ControlCallback or CloudCallback built for the calling
 * clientId. Most int-returning methods use the same codes: -2 when isBoundByOtherApp rejects the
 * client, -1 for null or empty arguments, and 0 once the work is handed off. registerCallback
 * stores the binding app id and the callback in the service's callback map, and unregisterCallback
 * removes both. doBackup and doRestore write the "is_backing_or_restoring" preference as true on
 * entry, and abortDoing writes it as false, whether or not the request is then rejected.
 */
package app.backup.remote;

import android.os.Bundle;
import android.os.RemoteException;

import app.backup.control.BackupCommandHandler;
import app.backup.control.ControlBranch;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupRetryPolicy;
import app.backup.storage.PermissionUtils;
import app.backup.storage.PreferenceStore;
import app.backup.crypto.EncryptManager;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import app.log.StorageVolumeUtil;
import backup.service.cloud.request.CloudThread;
import backup.service.cloud.request.DownloadParams;
import backup.service.cloud.request.UserAuthParams;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;

import java.io.File;
import java.util.Map;

/**
 * Exposes every IRemoteService operation and keeps no state of its own beyond the service
 * reference.
 */
public class BackupRemoteStub extends IRemoteService.RemoteServiceStub {

   /**
    * Logic service that every request is forwarded to; it is also the outer instance for the inner
    * callback classes created with service.new.
    */
   public final BackupLogicService service;

   public BackupRemoteStub(BackupLogicService service) {
      this.service = service;
   }

   /**
    * Returns -2 for a client bound by another app, -5 when the command handler is not running, and
    * 0 after cancelling retries and aborting both the cloud looper and the control thread.
    */
   public int abortDoing(int clientId) throws RemoteException {
      // The flag is cleared before any check, so even a rejected abort (-2 or -5) leaves
      // "is_backing_or_restoring" false.
      PreferenceStore sp = new PreferenceStore(HwBackupServiceBaseApplication.getAppContext(), "config_info_service");
      sp.putBoolean("is_backing_or_restoring", false);
      if (BackupLogicService.isBoundByOtherApp(service, clientId)) {
         return -2;
      } else if (!BackupCommandHandler.isRunning()) {
         BackupLog.logError("BackupLogicService", "Service already stopped, do not abortDoing again.");
         return -5;
      } else {
         BackupLog.logInfo("BackupLogicService", "Service Start abortDoing.");
         // Client 0 also resets the current binding app id to 0.
         if (clientId == 0) {
            BackupLogicService.setCurrentBindingAppId(service, 0);
         }

         BackupRetryPolicy.getInstance().cancelAll();

         // 停止云端请求线程
         CloudThread.abortLooper(service.new CloudCallback(clientId));
         BackupCommandHandler.abort(service.new ControlCallback(clientId));
         return 0;
      }
   }

   /**
    * Unlike abortDoing, this skips the running check, the preference flag, the retry cancel and
    * the cloud looper, and aborts only the control thread.
    */
   public int abortDoingCMCC(int clientId) throws RemoteException {
      if(BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else {
         BackupLog.logInfo("BackupLogicService", "Service Start abortDoingCMCC.");
         if(clientId == 0) {
            BackupLogicService.setCurrentBindingAppId(this.service, 0);
         }

         BackupCommandHandler.abort(this.service.new ControlCallback(clientId));
         return 0;
      }
   }

   /**
    * Returns -1 for null extras; otherwise the risk check runs asynchronously and reports through
    * the client's ControlCallback.
    */
   public int checkAppRiskInfo(int clientId, Bundle extras) throws RemoteException {
      if(BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else if (extras == null) {
         return -1;
      } else {
         BackupCommandHandler.checkAppRiskInfo(this.service, extras, this.service.new ControlCallback(clientId));
         return 0;
      }
   }

   /**
    * No binding check is made; the runtime check runs on the service first, and the denied
    * permissions are read afterwards.
    */
   public String[] checkBackupRunTimePermissons() throws RemoteException {
      PermissionUtils.checkRuntimePermissions(this.service);
      return PermissionUtils.getDeniedPermissions();
   }

   /**
    * Only the binding check is done here: -2 if another app holds the binding, otherwise 0.
    */
   public int checkFBSState(int clientId) throws RemoteException {
      if (BackupLogicService.isBoundByOtherApp(service, clientId)) {
         return -2;
      } else {
         return 0;
      }
   }

   /**
    * Returns false without calling the handler when path or subPath is empty or modules is null or
    * empty; otherwise forBackup chooses the backup or the restore storage check and returns its
    * result.
    */
   public boolean checkStorageState(boolean forBackup, String path, String subPath, String[] modules, int clientId) throws RemoteException {
      return !ArrayUtils.isAnyEmpty(path, subPath) && modules != null && modules.length != 0?(forBackup?BackupCommandHandler.checkBackupStorageState(this.service, path, subPath, modules, this.service.new ControlCallback(clientId)):BackupCommandHandler.checkRestoreStorageState(this.service, path, subPath, modules, this.service.new ControlCallback(clientId))):false;
   }

   /**
    * Routing looks only at paths[0]: an online temp path sends the files to CloudThread, and
    * otherwise all paths and files go to the local handler; flags are validated but never passed
    * on.
    */
   public int deleteBackupFiles(int clientId, String[] paths, String[] files, boolean[] flags) throws RemoteException {
      if(BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else {
         boolean noFlags = flags == null || flags.length == 0;
         boolean noPaths;
         // paths[0] is tested for null separately so that the endsWith call further down cannot
         // fail.
         if(!ArrayUtils.isAnyEmpty(paths) && paths[0] != null) {
            noPaths = false;
         } else {
            noPaths = true;
         }

         // The non-short-circuit | evaluates every check, which is harmless here because noPaths
         // was computed beforehand.
         if(noPaths | ArrayUtils.isAnyEmpty(files) | noFlags) {
            return -1;
         } else {
            if(paths[0].endsWith("/__online_temp__")) {
               BackupLogicService logicService = this.service;
               CloudThread.deleteBackupFiles(0, logicService, files, logicService.new CloudCallback(clientId));
            } else {
               BackupCommandHandler.deleteBackupFiles(paths, files, this.service.new ControlCallback(clientId));
            }

            return 0;
         }
      }
   }

   /**
    * The preference flag is set before the binding check, so a request rejected with -2 or -1
    * still leaves it true.
    */
   public int doBackup(int clientId, String path, String remoteDir, String[] module, Bundle extras) throws RemoteException {
      new PreferenceStore(HwBackupServiceBaseApplication.getAppContext(), "config_info_service").putBoolean("is_backing_or_restoring", true);
      if (BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else {
         boolean error = ArrayUtils.isAnyEmpty(path, remoteDir) || ArrayUtils.isAnyEmpty(module) || extras == null;
         // Online temp paths are refused here, so a backup is started only for a local path.
         boolean errorOnline = path == null || path.contains("/__online_temp__");
         if (error | errorOnline) {
            return -1;
         } else {
            // The task status is reset to 0 before startBackup is called.
            BackupLogicService.setTaskStatus(this.service, 0);
            BackupLogicService.startBackup(this.service, clientId, path, remoteDir, module, extras);
            return 0;
         }
      }
   }

   /**
    * Does no binding check; the encryption info is set before the backup starts, and
    * startEncryptedBackup's result is returned.
    */
   @Override
   public boolean doBackupEncrypt(String backupDir, String backupType, String[] items, boolean isEncrypted, String skey, String ekey, int clientId)
         throws RemoteException {
      // No per-backup key is given here: one left from an earlier backup must not be written.
      EncryptManager.setBackupEncryptInfo(isEncrypted, skey, ekey, null, null);
      return BackupLogicService.startEncryptedBackup(this.service, backupDir, backupType, items, clientId);
   }

   /**
    * Does nothing and always returns false.
    */
   @Override
   public boolean doBackupNew(String backupDir, String backupType, String[] items, int clientId) throws RemoteException {
      return false;
   }

   /**
    * Only the binding check is done here: -2 or 0.
    */
   public int doInstallFBService(int clientId) throws RemoteException {
      if (BackupLogicService.isBoundByOtherApp(service, clientId)) {
         return -2;
      } else {
         return 0;
      }
   }

   /**
    * Same checks as doBackup except that online temp paths are not refused.
    */
   public int doRestore(int clientId, String path, String remoteDir, String[] modules, Bundle extras) throws RemoteException {
      new PreferenceStore(HwBackupServiceBaseApplication.getAppContext(), "config_info_service").putBoolean("is_backing_or_restoring", true);
      if (BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else {
         if (ArrayUtils.isAnyEmpty(path, remoteDir) || ArrayUtils.isAnyEmpty(modules) || extras == null) {
            return -1;
         } else {
            BackupLogicService.setTaskStatus(this.service, 0);
            BackupLogicService.startRestore(this.service, clientId, path, remoteDir, modules, extras);
            return 0;
         }
      }
   }

   /**
    * Does no binding check; the decrypt info is read from the backup directory only when its file
    * type equals the default status, and otherwise setRestoreDecryptInfo is not called.
    */
   public boolean doRestoreDecrypt(String backupDir, String backupType, String[] items, boolean isEncrypted, String password, int clientId, Bundle extras) throws RemoteException {
      int type = ControlBranch.getBackupFileType(backupDir);
      if (ControlBranch.getDefaultStatus() == type) {
         EncryptManager.setRestoreDecryptInfo(BackupCommandHandler.readEncryptFlag(backupDir, backupType), password, null, null, BackupCommandHandler.readEncryptInfo(backupDir, backupType));
      }
      Bundle restoreExtras = extras;
      // Null extras become an empty Bundle, so startRestore always receives a non-null one.
      if (extras == null) {
         restoreExtras = new Bundle();
      }

      return BackupLogicService.startRestore(this.service, clientId, backupDir, backupType, items, restoreExtras);
   }

   /**
    * Wraps the single module in a one-element array and builds the same BackupCommand shape that
    * getRestoreAppInfo uses, with extras attached before restoreModules runs.
    */
   public int doRestoreOneModule(int clientId, String sdirNew, String backupType, String module, Bundle extras) throws RemoteException {
      if (BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else if (!ArrayUtils.isAnyEmpty(sdirNew, backupType, module) && extras != null) {
         String[] modules = new String[]{module};
         BackupCommandHandler.BackupCommand backupCommand = new BackupCommandHandler.BackupCommand(this.service, sdirNew, backupType, modules, this.service.new ControlCallback(clientId));
         backupCommand.setExtras(extras);
         BackupCommandHandler.restoreModules(backupCommand);
         return 0;
      } else {
         return -1;
      }
   }

   /**
    * A null directory returns false without calling the handler.
    */
   public boolean doUpdateBackupFiles(String backupDir, int clientId) throws RemoteException {
      if (backupDir == null) {
         return false;
      } else {
         return BackupCommandHandler.updateBackupFiles(backupDir, this.service.new ControlCallback(clientId));
      }
   }

   /**
    * userId, token and deviceId must all be non-empty, or the method returns -1; the auth request
    * runs on CloudThread with a CloudCallback.
    */
   public int doUserAuthWithUserId(int clientId, String userId, String token, String deviceId) throws RemoteException {
      if(BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else if(ArrayUtils.isAnyEmpty(userId, token, deviceId)) {
         return -1;
      } else {
         CloudThread.startUserAuth(this.service, new UserAuthParams(0, userId, token, deviceId), this.service.new CloudCallback(clientId));
         return 0;
      }
   }

   public int getAllBackupFileList(int clientId, String[] paths, Bundle extras) throws RemoteException {
      if(BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else if(!ArrayUtils.isAnyEmpty(paths) && extras != null) {
         // The cloud branch is taken only for exactly one path that ends with the online marker.
         // When message 12 arrives, OnlineFileListHandler then runs the local listing on that same
         // path.
         if(paths.length == 1 && paths[0].endsWith("/__online_temp__")) {
            OnlineFileListHandler handler = new OnlineFileListHandler(this, clientId, paths[0], null, extras);
            CloudThread.startListBackup(0, this.service, paths[0], handler);
         } else {
            // Locations are initialized before a local listing, which also makes getLocation
            // return real values afterwards.
            BackupFileHelper.initLocations(this.service.getApplicationContext());
            BackupCommandHandler.getAllBackupFileList(this.service, paths, extras, this.service.new ControlCallback(clientId));
         }
         return 0;
      } else {
         return -1;
      }
   }

   /**
    * Only the binding check is made; paths go to the handler unvalidated, even when null.
    */
   public int getAllCMCCBackupFiles(int clientId, String[] paths) throws RemoteException {
      if(BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else {
         BackupCommandHandler.getAllCmccBackupFiles(this.service, paths, this.service.new ControlCallback(clientId));
         return 0;
      }
   }

   public int getAppsSize(int clientId, String[] packages) throws RemoteException {
      if (BackupLogicService.isBoundByOtherApp(service, clientId)) {
         return -2;
      } else if (ArrayUtils.isAnyEmpty(packages)) {
         return -1;
      } else {
         BackupCommandHandler.getAppsSize(service, packages, service.new ControlCallback(clientId));
         return 0;
      }
   }

   public int getBackupFileSummary(int clientId, String[] path, Bundle extras) throws RemoteException {
      if (BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else if (!ArrayUtils.isAnyEmpty(path) && extras != null) {
         BackupCommandHandler.getBackupFileSummary(service, path, extras, service.new ControlCallback(clientId));
         return 0;
      } else {
         return -1;
      }
   }

   @Override
   public boolean getBackupItemNumberNew(String s, int i) throws RemoteException {
      return false;
   }

   public int getBackupModuleInfo(int clientId, String[] remoteDir, Bundle extras) throws RemoteException {
      if (BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else if (!ArrayUtils.isAnyEmpty(remoteDir) && extras != null) {
         // Example: clientId 1005 takes the getHisuiteBackupModuleInfo branch, and clientId 7
         // takes getBackupModuleInfo.
         if (clientId >= 1000) {
            BackupLog.logInfo("BackupLogicService", "getBackupModuleInfo HISUITE PROCESS");
            BackupCommandHandler.getHisuiteBackupModuleInfo(this.service, remoteDir, extras, this.service.new ControlCallback(clientId));
         } else {
            BackupLog.logInfo("BackupLogicService", "getBackupModuleInfo NORMAL PROCESS");
            BackupCommandHandler.getBackupModuleInfo(this.service, remoteDir, extras, this.service.new ControlCallback(clientId));
         }
         return 0;
      } else {
         return -1;
      }
   }

   /**
    * Does no binding check or argument check, and returns the handler's result directly.
    */
   public boolean getBackupModuleNumber(String backupDir, boolean isEncrypt, int clientId) throws RemoteException {
      return BackupCommandHandler.getBackupModuleNumber(service, backupDir, isEncrypt, service.new ControlCallback(clientId));
   }

   /**
    * Before BackupFileHelper is initialized, this returns an array of three nulls rather than
    * null.
    */
   public String[] getLocation(int clientId) throws RemoteException {
      return !BackupFileHelper.isInitialized()?new String[3]:BackupFileHelper.getLocations();
   }

   public int getNewDeviceInfo(int clientId, Bundle extras) throws RemoteException {
      if(BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else if (extras == null) {
         return -1;
      } else {
         BackupCommandHandler.getNewDeviceInfo(this.service, extras, this.service.new ControlCallback(clientId));
         return 0;
      }
   }

   /**
    * A null path or an online temp path returns false without calling the handler.
    */
   public boolean getRestoreApksInfo(String path, String subPath, String[] packages, int clientId) throws RemoteException {
      if (path == null) {
         return false;
      } else {
         return path.endsWith("/__online_temp__") ? false : BackupCommandHandler.getRestoreApksInfo(this.service, path, subPath, packages, this.service.new ControlCallback(clientId));
      }
   }

   /**
    * Returns -1 when path, subPath or modules is empty or extras is null; otherwise the command
    * carries extras into getRestoreAppInfo.
    */
   public int getRestoreAppInfo(int clientId, String path, String subPath, String[] modules, Bundle extras) throws RemoteException {
      if(BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else if(!ArrayUtils.isAnyEmpty(path, subPath) && !ArrayUtils.isAnyEmpty(modules)) {
         if(extras == null) {
            return -1;
         } else {
            BackupCommandHandler.BackupCommand command = new BackupCommandHandler.BackupCommand(this.service, path, subPath, modules, this.service.new ControlCallback(clientId));
            command.setExtras(extras);
            BackupCommandHandler.getRestoreAppInfo(command);
            return 0;
         }
      } else {
         return -1;
      }
   }

   public boolean getRestoreFilesSizeNew(String path, int clientId) throws RemoteException {
      return BackupLogicService.getRestoreFilesSize(this.service, clientId, path);
   }

   public boolean getRestoreModulesAndTotalNew(String path, String subPath, int clientId) throws RemoteException {
      return path == null ? false : BackupCommandHandler.getRestoreModulesAndTotal(this.service, path, subPath, this.service.new ControlCallback(clientId));
   }

   public int getRestoreModulesInfo(int clientId, String path, String subPath, Bundle extras) throws RemoteException {
      if (BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else {
         boolean hasEncryptKey;
         // extras must contain "key_is_encrypt"; a missing key leads to -1 below.
         if (extras != null && extras.containsKey("key_is_encrypt")) {
            hasEncryptKey = true;
         } else {
            hasEncryptKey = false;
         }

         if (!ArrayUtils.isAnyEmpty(path, subPath) && hasEncryptKey) {
            // extras is non-null here because hasEncryptKey is true only for a non-null Bundle.
            boolean isEncrypt = extras.getBoolean("key_is_encrypt");
            if (path.endsWith("/__online_temp__")) {
               // For online restores, the local temp directory must already exist as a directory
               // before the cloud size request is sent.
               File backupDir = SdCardFileUtils.getSdCardFile(path, subPath);
               if (!backupDir.exists() || !backupDir.isDirectory()) {
                  BackupLog.logError("BackupLogicService", "getRestoreModulesInfo: backup DIR is not exists or is not DIR! Path");
                  return -1;
               }

               // When message 24 arrives, the handler repeats getRestoreModulesInfo locally with
               // the online sizes added to a copy of extras.
               OnlineFileSizeHandler handler = new OnlineFileSizeHandler(this, clientId, path, subPath, extras);
               DownloadParams params = new DownloadParams(0, path, subPath, isEncrypt);
               CloudThread.startGetContactIcon(this.service, params, handler);
            } else {
               BackupCommandHandler.getRestoreModulesInfo(this.service, path, subPath, extras, this.service.new ControlCallback(clientId));
            }
            return 0;
         } else {
            return -1;
         }
      }
   }

   public boolean getRestoreModulesInfoFast(String path, String subPath, int clientId) throws RemoteException {
      return path == null ? false : BackupCommandHandler.getRestoreModulesInfoFast(this.service, path, subPath, this.service.new ControlCallback(clientId));
   }

   /**
    * Reports through the callback from createOldApkSizeCallback instead of a ControlCallback.
    */
   public boolean getRestoreOldApkFilesSize(String path, int clientId) throws RemoteException {
      return BackupCommandHandler.getRestoreOldApkFilesSize(this.service, path, BackupLogicService.createOldApkSizeCallback(this.service, clientId, path));
   }

   public int getTempBackupFiles(int clientId, String[] paths, Bundle extras) throws RemoteException {
      if(BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
         return -2;
      } else if(!ArrayUtils.isAnyEmpty(paths) && extras != null) {
         BackupCommandHandler.getTempBackupFiles(this.service, paths, extras, this.service.new ControlCallback(clientId));
         return 0;
      } else {
         return -1;
      }
   }

   public boolean isControlThreadAborting() {
      return BackupCommandHandler.isAborting();
   }

   /**
    * Checks run in order: which below 1 returns -3, which above 1 returns -4, a null callback
    * returns -1, and a client bound by another app returns -2. Only which == 1 is accepted.
    */
   public int registerCallback(int clientId, int which, IRemoteServiceCallback callback) throws RemoteException {
       BackupLog.logInfo("BackupLogicService", "registerCallback, clientId = ", Integer.valueOf(clientId), ", mCurrentBindingAppId = ",
               Integer.valueOf(BackupLogicService.getCurrentBindingAppId(service)));
       // Ids of 1000 and above only trigger a warning; registration still continues.
       if (clientId >= 1000) {
           BackupLog.logWarn("BackupLogicService", "Take care! Other apk is using BackupService.");
       }

       if (which < 1) {
           return -3;
       } else if (which > 1) {
           return -4;
       } else if (callback == null) {
           return -1;
       } else if (BackupLogicService.isBoundByOtherApp(this.service, clientId)) {
           return -2;
       } else {
           // The binding app id is clientId / 1000, so 2005 gives 2 and 999 gives 0. The callback
           // map is keyed by the full clientId.
           BackupLogicService.setCurrentBindingAppId(service, clientId / 1000);
           BackupLogicService.getCallbackMap(this.service).put(clientId, callback);
           return 0;
       }
   }

   /**
    * Sets the binding app id to -1; unregisterCallback calls this after a successful removal.
    */
   public void releaseCurrentBindingAppID() {
       BackupLogicService.setCurrentBindingAppId(service, -1);
   }

   /**
    * The int argument is ignored, and only the map is passed on.
    */
   public boolean setParameter(Map map, int i) throws RemoteException {
       return BackupCommandHandler.setParameter(map);
   }

   /**
    * The mount path is cached first, and then BackupFileHelper's locations are rebuilt, which
    * getLocation returns once they are initialized.
    */
   public void setShareFolderCurMountPath(String mountPath) throws RemoteException {
       StorageVolumeUtil.setCachedStoragePath(mountPath);
       BackupFileHelper.initLocations(service.getApplicationContext());
   }

   public int unregisterCallback(int clientId, IRemoteServiceCallback callback) throws RemoteException {
       // The given callback must be non-null, but it is not compared with the stored one; removal
       // is by clientId alone, and -1 is returned when no entry exists.
       if (callback != null && BackupLogicService.getCallbackMap(this.service).containsKey(clientId)) {
           BackupLogicService.getCallbackMap(this.service).remove(Integer.valueOf(clientId));
           BackupLog.logInfo("BackupLogicService", "unregisterCallback: clientId = ", Integer.valueOf(clientId));
           releaseCurrentBindingAppID();
           return 0;
       }
       return -1;
   }

}
