package com.huawei.hidisk.samba.task;

import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of the shared-folder commands of {@link SambaCmdTaskImpl}. Each arrives on a worker
 * thread; an error code of 0 means success, a negative one is a SambaException code.
 */
public interface TaskDealCallback {
    /**
     * @param isDone whether the scan ran to its end
     * @param errorCode 0, or the error that ended the scan
     */
    void onScanResult(boolean isDone, int errorCode);

    void onServerFound(SambaDevice device, int errorCode);

    void onServerFound(List<SambaDevice> devices, int errorCode);

    /**
     * @param errorCode the log-on result
     * @param isAuthorized whether the server accepted the credentials
     * @param isAccessDenied whether the server refused access
     * @param status the log-on result that decides success (0) or the error shown
     * @param device the device logged on to, with its share folders listed on success
     */
    void onLogOnResult(int errorCode, boolean isAuthorized, boolean isAccessDenied, int status,
            SambaDevice device);

    void onGetSharesResult(boolean isSuccess, int errorCode, SambaDevice device);

    /**
     * @param errorCode 0 on success
     * @param file the mounted folder, its mount path set; null on failure
     * @param serverKey key of the folder's device
     * @param serverName name of the folder's device
     * @param isRememberPwd whether the device's credentials are remembered
     */
    void onMountResult(int errorCode, SambaFile file, String serverKey, String serverName,
            boolean isRememberPwd);

    <T> void onUnMountResult(int errorCode, ArrayList<T> devices);

    /**
     * @param errorCode 1 when the credentials were stored, -1 otherwise
     */
    void onStoreInfo(int errorCode, SambaDevice device);

    /**
     * @param errorCode 1 when the credentials were deleted, -1 otherwise
     */
    void onDelInfo(int errorCode, String serverKey);
}
