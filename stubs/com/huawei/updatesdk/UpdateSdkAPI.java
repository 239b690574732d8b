/*
 * Stand-in for the app-store update SDK, which no registry serves. It answers "no update" unless
 * an upgrade was offered through setAvailableUpgrade, and its update dialog is a plain AlertDialog.
 */
package com.huawei.updatesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 * Update checks. The answer is posted to the main thread as an intent with a "status" extra.
 */
public final class UpdateSdkAPI {
    /** Status of an answer that carries an upgrade. */
    public static final int STATUS_HAS_UPGRADE = 7;

    /** Status of an answer without an upgrade. */
    public static final int STATUS_NO_UPGRADE = 3;

    private static ApkUpgradeInfo availableUpgrade;

    private static CheckUpdateCallBack callBack;

    private UpdateSdkAPI() {
    }

    /**
     * Sets the upgrade that later checks find; null means none is available.
     *
     * @param info the upgrade or null
     */
    public static void setAvailableUpgrade(ApkUpgradeInfo info) {
        availableUpgrade = info;
    }

    public static void checkClientOTAUpdate(Context context, CheckUpdateCallBack callback, boolean isShowImmediate,
            int checkIntervalDays, boolean isOnlyWifi) {
        answer(callback);
    }

    public static void checkAppUpdate(Context context, CheckUpdateCallBack callback, boolean isShowImmediate,
            boolean isOnlyWifi) {
        answer(callback);
    }

    /**
     * Forgets the callback of the last check, so its activity can be released.
     */
    public static void releaseCallBack() {
        callBack = null;
    }

    /**
     * Shows the upgrade's version and features in a dialog.
     *
     * @param activity the host
     * @param info the upgrade
     * @param isForce whether the dialog can't be dismissed
     */
    public static void showUpdateDialog(Activity activity, ApkUpgradeInfo info, boolean isForce) {
        if (activity == null || info == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(info.getVersion())
                .setMessage(info.getNewFeatures())
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(!isForce)
                .show();
    }

    private static void answer(CheckUpdateCallBack callback) {
        callBack = callback;
        final ApkUpgradeInfo info = availableUpgrade;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CheckUpdateCallBack target = callBack;
                if (target == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("status", info == null ? STATUS_NO_UPGRADE : STATUS_HAS_UPGRADE);
                if (info != null) {
                    intent.putExtra("updatesdk_update_info", info);
                }
                target.onUpdateInfo(intent);
            }
        });
    }
}
