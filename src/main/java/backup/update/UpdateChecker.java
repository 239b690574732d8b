/*
 * Starts an app-store or OTA client update check through the update SDK, but only when
 * RegionHelper reports the China region. Each checkUpdate call hands the SDK a fresh
 * UpdateCallback that carries the current activity and optional handler. When upgrade info
 * arrives, the callback shows the SDK's update dialog; otherwise it logs the status and posts a
 * message to the handler. The other callbacks only log, and release() asks the SDK to release its
 * callback.
 */
package backup.update;

import android.app.Activity;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Handler;

import app.backup.file2.RegionHelper;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class UpdateChecker {
    private static final String TAG = "MarketUpdate";

    /**
     * Must be non-null when checkUpdate runs in the China region, since both branches dereference
     * it. It is also the host for any update dialog.
     */
    public Activity activity;

    /**
     * Receives 28678 when a check finds no newer version; may be null.
     */
    public Handler handler;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public UpdateChecker(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * 检查更新
     * @param checkClient 是否检查客户端OTA更新
     */
    public void checkUpdate(boolean checkClient) {
        // 只有中国版执行检查是否更新
        if (!RegionHelper.isChinaRegion()) {
            BackupLog.logInfo(TAG, "start check update,this is not china version.");
            return;
        }
        if (checkClient) {
            // The OTA path takes the application context, while the app-update path takes the
            // activity itself. Both copy the current activity and handler into the callback, so
            // reassigning those fields afterwards does not reach a check already started.
            UpdateSdkAPI.checkClientOTAUpdate(activity.getApplicationContext(),
                    new UpdateCallback(activity, handler),false, 2,false);
        } else {
            UpdateSdkAPI.checkAppUpdate(activity, new UpdateCallback(activity, handler),false,false);
        }
    }

    public void release() {
        UpdateSdkAPI.releaseCallBack();
    }

    private static class UpdateCallback implements CheckUpdateCallBack {
        public Activity activity;

        public Handler handler;

        public UpdateCallback(Activity activity, Handler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            // The region is checked again here, so results that arrive when the region test fails
            // are dropped after logging.
            if (!RegionHelper.isChinaRegion()) {
                BackupLog.logInfo(TAG, "start check update,this is not china version.");
                return;
            }
            // A null intent returns before the handler branch, so the screen receives no message
            // at all in this case.
            if (intent == null) {
                return;
            }
            // -99 marks a value that was absent or could not be read. A BadParcelableException
            // while reading extras leaves the marker in place, and processing continues.
            int status = -99;
            int rtnCode = -99;
            try {
                status = intent.getIntExtra("status", -99);
                rtnCode = intent.getIntExtra("failcause", -99);
            } catch (BadParcelableException e) {
                BackupLog.logInfo(TAG, "get data error");
            }
            boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
            // After finishAllActivities is called the method does not return, so the upgrade-info
            // handling below still runs.
            if (isExit) {
                HwBackupBaseApplication.getInstance().finishAllActivities();
            }
            ApkUpgradeInfo info = null;
            try {
                // The instanceof test guards the cast, so a missing or differently typed extra
                // leaves info null and takes the no-update branch.
                if (intent.getSerializableExtra("updatesdk_update_info") instanceof ApkUpgradeInfo) {
                    info = (ApkUpgradeInfo) intent.getSerializableExtra("updatesdk_update_info");
                }
            } catch (BadParcelableException e) {
                BackupLog.logInfo(TAG, "get data error");
            }
            // The dialog is shown only when upgrade info arrived. Otherwise the status, cause and
            // exit flag are logged and the screen is told that it has the newest version.
            if (info != null) {
                UpdateSdkAPI.showUpdateDialog(activity, info, false);
            } else {
                BackupLog.logError(TAG, "onUpdateInfo status: " + status +
                        ",failcause: " + rtnCode + ",isExit: " + isExit + ",updateInfo: ");
                if (handler != null) {
                    handler.sendEmptyMessage(28678);
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            if (!RegionHelper.isChinaRegion()) {
                BackupLog.logInfo(TAG, "start check update,this is not china version.");
                return;
            }
            if (intent == null) {
                BackupLog.logError(TAG, "intent == null");
                return;
            }
            // The values are only logged, with -99 standing for any value that was missing or
            // unreadable.
            int installState = -99;
            int installType = -99;
            int downloadCode = -99;
            try {
                downloadCode = intent.getIntExtra("downloadStatus", -99);
                installState = intent.getIntExtra("installState", -99);
                installType = intent.getIntExtra("installType", -99);
            } catch (BadParcelableException e) {
                BackupLog.logInfo(TAG, "get data error");
            }
            BackupLog.logInfo(TAG, "onMarketInstallInfo installState: " + installState + ","
                    + "installType: " + installType + ",downloadCode: " + downloadCode);
        }

        @Override
        public void onMarketStoreError(int responseCode) {
            // Store errors are only logged, and no handler message is sent for them.
            BackupLog.logError(TAG, "onMarketStoreError responseCode: " + responseCode);
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
            BackupLog.logError(TAG, "onUpdateStoreError responseCode: " + responseCode);
        }
    }
}
