/*
 * Defines the binder interface of a backup service and both ends of its transport. A client turns
 * an IBinder into an IRemoteService with Stub.asInterface: a binder in the same process yields the
 * implementation itself, any other binder yields a Proxy. Each Proxy method packs its arguments
 * into one Object array, sends it under a fixed transaction code and unboxes the single value that
 * comes back. On the service side, Stub.onTransact checks the interface token, reads the array,
 * casts each element by position, calls the matching abstract method and writes its result as one
 * value. Both ends must therefore agree on the transaction numbering and on the argument order of
 * every method.
 */
package com.huawei.android.backup.backupRemoteService;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The backup service's remote interface. Calls that start work return at once; their progress
 * and results come back through the IRemoteServiceCallback registered for the client id. Return
 * codes: 0 started, -1 bad arguments, -2 the service is held by another app.
 */
public interface IRemoteService extends IInterface {
    /**
     * Each method declared here has a TRANSACTION_ constant, a case in Stub.onTransact and a Proxy
     * method; adding, removing or reordering a method means changing all three together, because
     * the numbering and the argument positions are the whole wire format.
     */
    int abortDoing(int clientId) throws RemoteException;

    int abortDoingCMCC(int clientId) throws RemoteException;

    int checkAppRiskInfo(int clientId, Bundle extras) throws RemoteException;

    String[] checkBackupRunTimePermissons() throws RemoteException;

    int checkFBSState(int clientId) throws RemoteException;

    boolean checkStorageState(boolean forBackup, String path, String subPath, String[] modules,
            int clientId) throws RemoteException;

    int deleteBackupFiles(int clientId, String[] paths, String[] files,
            boolean[] flags) throws RemoteException;

    int doBackup(int clientId, String path, String remoteDir, String[] module,
            Bundle extras) throws RemoteException;

    boolean doBackupEncrypt(String backupDir, String backupType, String[] items, boolean isEncrypted,
            String skey, String ekey, int clientId) throws RemoteException;

    boolean doBackupNew(String backupDir, String backupType, String[] items,
            int clientId) throws RemoteException;

    int doInstallFBService(int clientId) throws RemoteException;

    int doRestore(int clientId, String path, String remoteDir, String[] modules,
            Bundle extras) throws RemoteException;

    boolean doRestoreDecrypt(String backupDir, String backupType, String[] items, boolean isEncrypted,
            String password, int clientId, Bundle extras) throws RemoteException;

    int doRestoreOneModule(int clientId, String sdirNew, String backupType, String module,
            Bundle extras) throws RemoteException;

    boolean doUpdateBackupFiles(String backupDir, int clientId) throws RemoteException;

    int doUserAuthWithUserId(int clientId, String userId, String token,
            String deviceId) throws RemoteException;

    int getAllBackupFileList(int clientId, String[] paths, Bundle extras) throws RemoteException;

    int getAllCMCCBackupFiles(int clientId, String[] paths) throws RemoteException;

    int getAppsSize(int clientId, String[] packages) throws RemoteException;

    int getBackupFileSummary(int clientId, String[] path, Bundle extras) throws RemoteException;

    boolean getBackupItemNumberNew(String s, int i) throws RemoteException;

    int getBackupModuleInfo(int clientId, String[] remoteDir, Bundle extras) throws RemoteException;

    boolean getBackupModuleNumber(String backupDir, boolean isEncrypt, int clientId) throws RemoteException;

    String[] getLocation(int clientId) throws RemoteException;

    int getNewDeviceInfo(int clientId, Bundle extras) throws RemoteException;

    boolean getRestoreApksInfo(String path, String subPath, String[] packages,
            int clientId) throws RemoteException;

    int getRestoreAppInfo(int clientId, String path, String subPath, String[] modules,
            Bundle extras) throws RemoteException;

    boolean getRestoreFilesSizeNew(String path, int clientId) throws RemoteException;

    boolean getRestoreModulesAndTotalNew(String path, String subPath, int clientId) throws RemoteException;

    int getRestoreModulesInfo(int clientId, String path, String subPath,
            Bundle extras) throws RemoteException;

    boolean getRestoreModulesInfoFast(String path, String subPath, int clientId) throws RemoteException;

    boolean getRestoreOldApkFilesSize(String path, int clientId) throws RemoteException;

    int getTempBackupFiles(int clientId, String[] paths, Bundle extras) throws RemoteException;

    boolean isControlThreadAborting() throws RemoteException;

    int registerCallback(int clientId, int which, IRemoteServiceCallback callback) throws RemoteException;

    void releaseCurrentBindingAppID() throws RemoteException;

    boolean setParameter(Map map, int i) throws RemoteException;

    void setShareFolderCurMountPath(String mountPath) throws RemoteException;

    int unregisterCallback(int clientId, IRemoteServiceCallback callback) throws RemoteException;

    /**
     * The binder side: unmarshals each call and hands it to the implementation.
     */
    abstract class Stub extends Binder implements IRemoteService {
        /**
         * Interface token: Proxy writes it at the head of every request, and onTransact checks it
         * with enforceInterface before reading anything, so both ends must use the same string. It
         * is also the key that the constructor registers and that asInterface looks up with
         * queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.huawei.android.backup.backupRemoteService.IRemoteService";

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION, which is 1, in method order; for
         * example getLocation is 1 + 23 = 24. Client and service must use the same numbering,
         * since only the number travels with the request.
         */
        static final int TRANSACTION_abortDoing = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_abortDoingCMCC = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_checkAppRiskInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_checkBackupRunTimePermissons = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_checkFBSState = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_checkStorageState = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_deleteBackupFiles = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_doBackup = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_doBackupEncrypt = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_doBackupNew = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_doInstallFBService = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_doRestore = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_doRestoreDecrypt = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_doRestoreOneModule = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_doUpdateBackupFiles = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_doUserAuthWithUserId = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getAllBackupFileList = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getAllCMCCBackupFiles = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getAppsSize = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getBackupFileSummary = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getBackupItemNumberNew = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getBackupModuleInfo = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getBackupModuleNumber = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getLocation = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_getNewDeviceInfo = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getRestoreApksInfo = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_getRestoreAppInfo = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getRestoreFilesSizeNew = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getRestoreModulesAndTotalNew = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getRestoreModulesInfo = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_getRestoreModulesInfoFast = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_getRestoreOldApkFilesSize = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_getTempBackupFiles = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_isControlThreadAborting = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_releaseCurrentBindingAppID = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_setParameter = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_setShareFolderCurMountPath = IBinder.FIRST_CALL_TRANSACTION + 37;
        /**
         * The highest code here is FIRST_CALL_TRANSACTION + 38, but onTransact admits the whole
         * range up to LAST_CALL_TRANSACTION, so a code above this one reaches the switch and falls
         * through to its default branch.
         */
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 38;

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR, which is what lets
            // queryLocalInterface in asInterface hand the object back directly to callers in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself when the binder lives in this process, otherwise a proxy.
         */
        public static IRemoteService asInterface(IBinder obj) {
            // A null binder yields a null interface rather than a Proxy wrapping null.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder was created in this process
            // and attached under DESCRIPTOR; calls then go straight to the implementation with no
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteService) {
                return (IRemoteService) iin;
            }
            // Otherwise each call becomes a blocking binder transaction through the Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's request for the interface name; it is
            // answered with DESCRIPTOR before any token check, since such a request carries no
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the call range, such as other framework transactions, go to Binder's
            // default handling and never reach the switch.
            if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface throws SecurityException when the request does not start with
            // DESCRIPTOR, so a parcel written for another interface is rejected before its array
            // is read.
            data.enforceInterface(DESCRIPTOR);
            // Arguments travel as values in declaration order; see Proxy.call.
            Object[] args = data.readArray(getClass().getClassLoader());
            // result stays null for the two void methods, and writeValue then sends a null value
            // that the Proxy reads and drops.
            Object result = null;
            // Each case casts args by position, and primitive parameters arrive boxed, e.g.
            // clientId 7 as Integer 7, then are unboxed by the call. An array that is too short,
            // an element of another type or a null in a primitive slot throws here, before the
            // implementation runs.
            switch (code) {
                case TRANSACTION_abortDoing:
                    result = abortDoing((Integer) args[0]);
                    break;
                case TRANSACTION_abortDoingCMCC:
                    result = abortDoingCMCC((Integer) args[0]);
                    break;
                case TRANSACTION_checkAppRiskInfo:
                    result = checkAppRiskInfo((Integer) args[0], (Bundle) args[1]);
                    break;
                case TRANSACTION_checkBackupRunTimePermissons:
                    result = checkBackupRunTimePermissons();
                    break;
                case TRANSACTION_checkFBSState:
                    result = checkFBSState((Integer) args[0]);
                    break;
                case TRANSACTION_checkStorageState:
                    // forBackup arrives as a Boolean in slot 0 and clientId comes last in slot 4,
                    // matching the order Proxy.checkStorageState passes them.
                    result = checkStorageState((Boolean) args[0], (String) args[1], (String) args[2],
                            (String[]) args[3], (Integer) args[4]);
                    break;
                case TRANSACTION_deleteBackupFiles:
                    // writeValue tags a boolean[] as a boolean array and readArray rebuilds it as
                    // boolean[], so this cast holds for arrays sent by the Proxy.
                    result = deleteBackupFiles((Integer) args[0], (String[]) args[1], (String[]) args[2],
                            (boolean[]) args[3]);
                    break;
                case TRANSACTION_doBackup:
                    result = doBackup((Integer) args[0], (String) args[1], (String) args[2],
                            (String[]) args[3], (Bundle) args[4]);
                    break;
                case TRANSACTION_doBackupEncrypt:
                    // Seven slots with clientId last at index 6, unlike the methods that lead with
                    // clientId; the Boolean at 3 is followed by the two strings at 4 and 5.
                    result = doBackupEncrypt((String) args[0], (String) args[1], (String[]) args[2],
                            (Boolean) args[3], (String) args[4], (String) args[5], (Integer) args[6]);
                    break;
                case TRANSACTION_doBackupNew:
                    result = doBackupNew((String) args[0], (String) args[1], (String[]) args[2],
                            (Integer) args[3]);
                    break;
                case TRANSACTION_doInstallFBService:
                    result = doInstallFBService((Integer) args[0]);
                    break;
                case TRANSACTION_doRestore:
                    result = doRestore((Integer) args[0], (String) args[1], (String) args[2],
                            (String[]) args[3], (Bundle) args[4]);
                    break;
                case TRANSACTION_doRestoreDecrypt:
                    // Here clientId sits at index 5, between the password string and the Bundle at
                    // 6, so a caller that reorders these arguments gets a ClassCastException
                    // rather than a wrong call.
                    result = doRestoreDecrypt((String) args[0], (String) args[1], (String[]) args[2],
                            (Boolean) args[3], (String) args[4], (Integer) args[5], (Bundle) args[6]);
                    break;
                case TRANSACTION_doRestoreOneModule:
                    result = doRestoreOneModule((Integer) args[0], (String) args[1], (String) args[2],
                            (String) args[3], (Bundle) args[4]);
                    break;
                case TRANSACTION_doUpdateBackupFiles:
                    result = doUpdateBackupFiles((String) args[0], (Integer) args[1]);
                    break;
                case TRANSACTION_doUserAuthWithUserId:
                    result = doUserAuthWithUserId((Integer) args[0], (String) args[1], (String) args[2],
                            (String) args[3]);
                    break;
                case TRANSACTION_getAllBackupFileList:
                    result = getAllBackupFileList((Integer) args[0], (String[]) args[1], (Bundle) args[2]);
                    break;
                case TRANSACTION_getAllCMCCBackupFiles:
                    result = getAllCMCCBackupFiles((Integer) args[0], (String[]) args[1]);
                    break;
                case TRANSACTION_getAppsSize:
                    result = getAppsSize((Integer) args[0], (String[]) args[1]);
                    break;
                case TRANSACTION_getBackupFileSummary:
                    result = getBackupFileSummary((Integer) args[0], (String[]) args[1], (Bundle) args[2]);
                    break;
                case TRANSACTION_getBackupItemNumberNew:
                    // The second slot must be an Integer; it is unboxed into the int parameter of
                    // the implementation.
                    result = getBackupItemNumberNew((String) args[0], (Integer) args[1]);
                    break;
                case TRANSACTION_getBackupModuleInfo:
                    result = getBackupModuleInfo((Integer) args[0], (String[]) args[1], (Bundle) args[2]);
                    break;
                case TRANSACTION_getBackupModuleNumber:
                    result = getBackupModuleNumber((String) args[0], (Boolean) args[1], (Integer) args[2]);
                    break;
                case TRANSACTION_getLocation:
                    result = getLocation((Integer) args[0]);
                    break;
                case TRANSACTION_getNewDeviceInfo:
                    result = getNewDeviceInfo((Integer) args[0], (Bundle) args[1]);
                    break;
                case TRANSACTION_getRestoreApksInfo:
                    result = getRestoreApksInfo((String) args[0], (String) args[1], (String[]) args[2],
                            (Integer) args[3]);
                    break;
                case TRANSACTION_getRestoreAppInfo:
                    result = getRestoreAppInfo((Integer) args[0], (String) args[1], (String) args[2],
                            (String[]) args[3], (Bundle) args[4]);
                    break;
                case TRANSACTION_getRestoreFilesSizeNew:
                    result = getRestoreFilesSizeNew((String) args[0], (Integer) args[1]);
                    break;
                case TRANSACTION_getRestoreModulesAndTotalNew:
                    result = getRestoreModulesAndTotalNew((String) args[0], (String) args[1],
                            (Integer) args[2]);
                    break;
                case TRANSACTION_getRestoreModulesInfo:
                    result = getRestoreModulesInfo((Integer) args[0], (String) args[1], (String) args[2],
                            (Bundle) args[3]);
                    break;
                case TRANSACTION_getRestoreModulesInfoFast:
                    result = getRestoreModulesInfoFast((String) args[0], (String) args[1], (Integer) args[2]);
                    break;
                case TRANSACTION_getRestoreOldApkFilesSize:
                    result = getRestoreOldApkFilesSize((String) args[0], (Integer) args[1]);
                    break;
                case TRANSACTION_getTempBackupFiles:
                    result = getTempBackupFiles((Integer) args[0], (String[]) args[1], (Bundle) args[2]);
                    break;
                case TRANSACTION_isControlThreadAborting:
                    result = isControlThreadAborting();
                    break;
                case TRANSACTION_registerCallback:
                    // The callback arrives as an IBinder in slot 2 and is wrapped with
                    // IRemoteServiceCallback.Stub.asInterface, so the implementation receives an
                    // interface object and not the raw binder.
                    result = registerCallback((Integer) args[0], (Integer) args[1],
                            IRemoteServiceCallback.Stub.asInterface((IBinder) args[2]));
                    break;
                case TRANSACTION_releaseCurrentBindingAppID:
                    // Void: nothing is assigned, so the reply carries a null value.
                    releaseCurrentBindingAppID();
                    break;
                case TRANSACTION_setParameter:
                    // The map in slot 0 is whatever the Parcel rebuilt from the request, passed on
                    // as a raw Map with an Integer unboxed from slot 1.
                    result = setParameter((Map) args[0], (Integer) args[1]);
                    break;
                case TRANSACTION_setShareFolderCurMountPath:
                    setShareFolderCurMountPath((String) args[0]);
                    break;
                case TRANSACTION_unregisterCallback:
                    // The callback binder is in slot 1 here, because this method has no which
                    // argument.
                    result = unregisterCallback((Integer) args[0],
                            IRemoteServiceCallback.Stub.asInterface((IBinder) args[1]));
                    break;
                // Codes above the last defined constant but inside the call range land here;
                // Binder's default answers false for a code it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // writeNoException must come before the value, because Proxy.call runs readException
            // first and that consumes this header before readValue.
            reply.writeNoException();
            // The result goes as one tagged value, so an Integer, Boolean or String[] keeps its
            // type and the Proxy can cast it back.
            reply.writeValue(result);
            return true;
        }

        /**
         * Client side used when the binder lives in another process; its only state is the remote
         * binder, and each of its methods maps to exactly one call to call with its own
         * transaction code.
         */
        private static class Proxy implements IRemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Performs one blocking round trip and returns the single value the service wrote, or
             * null for the void methods.
             */
            private Object call(int code, Object... args) throws RemoteException {
                // Both parcels come from the Parcel pool; the finally block recycles them even
                // when transact or readException throws, and the result is read out before that
                // happens.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be first, since onTransact calls enforceInterface before
                    // reading the argument array.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The varargs array goes as one Parcel array: writeArray writes its length and
                    // then each element through writeValue with a type tag, which readArray on the
                    // service side uses to rebuild the same types in the same slots.
                    data.writeArray(args);
                    // Flags 0 makes the call synchronous: this thread waits until the service's
                    // onTransact has filled the reply.
                    remote.transact(code, data, reply, 0);
                    // readException rethrows an exception reported in the reply; on the normal
                    // path it just consumes the header written by writeNoException.
                    reply.readException();
                    // The proxy's class loader is used for any Parcelable value in the reply.
                    return reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int abortDoing(int clientId) throws RemoteException {
                // The cast and auto-unboxing turn the reply into an int; a null reply value would
                // throw NullPointerException here, and the other int and boolean methods below
                // follow the same pattern.
                return (Integer) call(TRANSACTION_abortDoing, clientId);
            }

            @Override
            public int abortDoingCMCC(int clientId) throws RemoteException {
                return (Integer) call(TRANSACTION_abortDoingCMCC, clientId);
            }

            @Override
            public int checkAppRiskInfo(int clientId, Bundle extras) throws RemoteException {
                return (Integer) call(TRANSACTION_checkAppRiskInfo, clientId, extras);
            }

            @Override
            public String[] checkBackupRunTimePermissons() throws RemoteException {
                // A String[] comes back typed because writeValue tags string arrays and readValue
                // rebuilds them as String[].
                return (String[]) call(TRANSACTION_checkBackupRunTimePermissons);
            }

            @Override
            public int checkFBSState(int clientId) throws RemoteException {
                return (Integer) call(TRANSACTION_checkFBSState, clientId);
            }

            @Override
            public boolean checkStorageState(boolean forBackup, String path, String subPath,
                    String[] modules, int clientId) throws RemoteException {
                // The order passed to call must match the positional casts in the Stub case for
                // the same code: forBackup is slot 0 and clientId slot 4.
                return (Boolean) call(TRANSACTION_checkStorageState, forBackup, path, subPath, modules,
                        clientId);
            }

            @Override
            public int deleteBackupFiles(int clientId, String[] paths, String[] files,
                    boolean[] flags) throws RemoteException {
                return (Integer) call(TRANSACTION_deleteBackupFiles, clientId, paths, files, flags);
            }

            @Override
            public int doBackup(int clientId, String path, String remoteDir, String[] module,
                    Bundle extras) throws RemoteException {
                return (Integer) call(TRANSACTION_doBackup, clientId, path, remoteDir, module, extras);
            }

            @Override
            public boolean doBackupEncrypt(String backupDir, String backupType, String[] items,
                    boolean isEncrypted, String skey, String ekey, int clientId) throws RemoteException {
                // isEncrypted is boxed to Boolean in slot 3 and clientId goes last in slot 6, as
                // the matching Stub case expects.
                return (Boolean) call(TRANSACTION_doBackupEncrypt, backupDir, backupType, items,
                        isEncrypted, skey, ekey, clientId);
            }

            @Override
            public boolean doBackupNew(String backupDir, String backupType, String[] items,
                    int clientId) throws RemoteException {
                return (Boolean) call(TRANSACTION_doBackupNew, backupDir, backupType, items, clientId);
            }

            @Override
            public int doInstallFBService(int clientId) throws RemoteException {
                return (Integer) call(TRANSACTION_doInstallFBService, clientId);
            }

            @Override
            public int doRestore(int clientId, String path, String remoteDir, String[] modules,
                    Bundle extras) throws RemoteException {
                return (Integer) call(TRANSACTION_doRestore, clientId, path, remoteDir, modules, extras);
            }

            @Override
            public boolean doRestoreDecrypt(String backupDir, String backupType, String[] items,
                    boolean isEncrypted, String password, int clientId,
                            Bundle extras) throws RemoteException {
                // clientId is sent before extras here, so it lands in slot 5 and the Bundle in
                // slot 6.
                return (Boolean) call(TRANSACTION_doRestoreDecrypt, backupDir, backupType, items,
                        isEncrypted, password, clientId, extras);
            }

            @Override
            public int doRestoreOneModule(int clientId, String sdirNew, String backupType,
                    String module, Bundle extras) throws RemoteException {
                return (Integer) call(TRANSACTION_doRestoreOneModule, clientId, sdirNew, backupType,
                        module, extras);
            }

            @Override
            public boolean doUpdateBackupFiles(String backupDir, int clientId) throws RemoteException {
                return (Boolean) call(TRANSACTION_doUpdateBackupFiles, backupDir, clientId);
            }

            @Override
            public int doUserAuthWithUserId(int clientId, String userId, String token,
                    String deviceId) throws RemoteException {
                return (Integer) call(TRANSACTION_doUserAuthWithUserId, clientId, userId, token, deviceId);
            }

            @Override
            public int getAllBackupFileList(int clientId, String[] paths,
                    Bundle extras) throws RemoteException {
                return (Integer) call(TRANSACTION_getAllBackupFileList, clientId, paths, extras);
            }

            @Override
            public int getAllCMCCBackupFiles(int clientId, String[] paths) throws RemoteException {
                return (Integer) call(TRANSACTION_getAllCMCCBackupFiles, clientId, paths);
            }

            @Override
            public int getAppsSize(int clientId, String[] packages) throws RemoteException {
                return (Integer) call(TRANSACTION_getAppsSize, clientId, packages);
            }

            @Override
            public int getBackupFileSummary(int clientId, String[] path,
                    Bundle extras) throws RemoteException {
                return (Integer) call(TRANSACTION_getBackupFileSummary, clientId, path, extras);
            }

            @Override
            public boolean getBackupItemNumberNew(String s, int i) throws RemoteException {
                // Sends the two arguments in their declared order and unboxes the Boolean written
                // by the service.
                return (Boolean) call(TRANSACTION_getBackupItemNumberNew, s, i);
            }

            @Override
            public int getBackupModuleInfo(int clientId, String[] remoteDir,
                    Bundle extras) throws RemoteException {
                return (Integer) call(TRANSACTION_getBackupModuleInfo, clientId, remoteDir, extras);
            }

            @Override
            public boolean getBackupModuleNumber(String backupDir, boolean isEncrypt,
                    int clientId) throws RemoteException {
                return (Boolean) call(TRANSACTION_getBackupModuleNumber, backupDir, isEncrypt, clientId);
            }

            @Override
            public String[] getLocation(int clientId) throws RemoteException {
                return (String[]) call(TRANSACTION_getLocation, clientId);
            }

            @Override
            public int getNewDeviceInfo(int clientId, Bundle extras) throws RemoteException {
                return (Integer) call(TRANSACTION_getNewDeviceInfo, clientId, extras);
            }

            @Override
            public boolean getRestoreApksInfo(String path, String subPath, String[] packages,
                    int clientId) throws RemoteException {
                return (Boolean) call(TRANSACTION_getRestoreApksInfo, path, subPath, packages, clientId);
            }

            @Override
            public int getRestoreAppInfo(int clientId, String path, String subPath, String[] modules,
                    Bundle extras) throws RemoteException {
                return (Integer) call(TRANSACTION_getRestoreAppInfo, clientId, path, subPath, modules,
                        extras);
            }

            @Override
            public boolean getRestoreFilesSizeNew(String path, int clientId) throws RemoteException {
                return (Boolean) call(TRANSACTION_getRestoreFilesSizeNew, path, clientId);
            }

            @Override
            public boolean getRestoreModulesAndTotalNew(String path, String subPath,
                    int clientId) throws RemoteException {
                return (Boolean) call(TRANSACTION_getRestoreModulesAndTotalNew, path, subPath, clientId);
            }

            @Override
            public int getRestoreModulesInfo(int clientId, String path, String subPath,
                    Bundle extras) throws RemoteException {
                return (Integer) call(TRANSACTION_getRestoreModulesInfo, clientId, path, subPath, extras);
            }

            @Override
            public boolean getRestoreModulesInfoFast(String path, String subPath,
                    int clientId) throws RemoteException {
                return (Boolean) call(TRANSACTION_getRestoreModulesInfoFast, path, subPath, clientId);
            }

            @Override
            public boolean getRestoreOldApkFilesSize(String path, int clientId) throws RemoteException {
                return (Boolean) call(TRANSACTION_getRestoreOldApkFilesSize, path, clientId);
            }

            @Override
            public int getTempBackupFiles(int clientId, String[] paths,
                    Bundle extras) throws RemoteException {
                return (Integer) call(TRANSACTION_getTempBackupFiles, clientId, paths, extras);
            }

            @Override
            public boolean isControlThreadAborting() throws RemoteException {
                return (Boolean) call(TRANSACTION_isControlThreadAborting);
            }

            @Override
            public int registerCallback(int clientId, int which,
                    IRemoteServiceCallback callback) throws RemoteException {
                // A null callback is sent as a null slot instead of failing here, since asBinder
                // is only called on a non-null callback.
                return (Integer) call(TRANSACTION_registerCallback, clientId, which,
                        callback == null ? null : callback.asBinder());
            }

            @Override
            public void releaseCurrentBindingAppID() throws RemoteException {
                // The reply carries a null value that is read and dropped, but the call still
                // blocks until the service returns and still rethrows any exception it reports.
                call(TRANSACTION_releaseCurrentBindingAppID);
            }

            @Override
            public boolean setParameter(Map map, int i) throws RemoteException {
                // The map is written through Parcel.writeValue, so its keys and values must be
                // types a Parcel can write; otherwise writing the request throws before any
                // transaction is made.
                return (Boolean) call(TRANSACTION_setParameter, map, i);
            }

            @Override
            public void setShareFolderCurMountPath(String mountPath) throws RemoteException {
                // Like releaseCurrentBindingAppID, waits for the service and ignores the null
                // result.
                call(TRANSACTION_setShareFolderCurMountPath, mountPath);
            }

            @Override
            public int unregisterCallback(int clientId,
                    IRemoteServiceCallback callback) throws RemoteException {
                // Same null handling as registerCallback; the binder goes in slot 1 because this
                // method has no which argument.
                return (Integer) call(TRANSACTION_unregisterCallback, clientId,
                        callback == null ? null : callback.asBinder());
            }
        }
    }

    /**
     * The base the service's binder extends.
     */
    abstract class RemoteServiceStub extends Stub {
    }
}
