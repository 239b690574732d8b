package com.huawei.android.backup.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.RemoteException;

import app.backup.file.RestoreGridSelectOperation;
import app.cache.model.BaseModule;
import app.log.BackupLog;
import app.observer.MessageListener;

import com.huawei.android.backup.cloudservice.account.AccountInfo;
import com.huawei.android.net.CommonUtil;

import java.util.Arrays;
import java.util.Collections;

/**
 * The modules of a cloud record, which the service reads from the record's downloaded summary.
 */
public class CloudRestoreDataLoader extends RestoreGridSelectOperation {
    /**
     * Told when a load fails before it reaches the service; the service's own answers reach the
     * page through its answer handler. May be null, and the failure then reaches no one.
     */
    private MessageListener listener;

    /**
     * Whether a load that finds no network waits for one instead of failing at once.
     */
    private boolean waitForNetwork;

    /**
     * The names of the modules chosen when the page was saved, or null; see setAllModulesChecked.
     */
    private String[] selectionFilter;

    public CloudRestoreDataLoader(Context context) {
        super(context);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setWaitForNetwork(boolean waitForNetwork) {
        this.waitForNetwork = waitForNetwork;
    }

    public void setSelectionFilter(String[] selectionFilter) {
        this.selectionFilter = selectionFilter;
    }

    /**
     * The record's modules are read through the cloud, so with no network the load either waits
     * for one and then runs, or fails at once: the listener is told as the service's answer 11
     * tells it (the page shows the read error).
     */
    @Override
    public void applyModuleSelection() {
        if (CommonUtil.isNetworkAvailable(context)) {
            super.applyModuleSelection();
        } else if (waitForNetwork) {
            final ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    manager.unregisterNetworkCallback(this);
                    CloudRestoreDataLoader.super.applyModuleSelection();
                }
            });
        } else if (listener != null) {
            listener.handleResume();
        }
    }

    /**
     * Once, after its page was recreated from a saved state, the grid chooses again only the rows
     * that held a chosen module then, in place of all of them.
     */
    @Override
    public void setAllModulesChecked() {
        super.setAllModulesChecked();
        if (selectionFilter == null) {
            return;
        }
        for (BaseModule module : gridModules) {
            if (!module.isAppLocked()
                    && Collections.disjoint(getModuleNames(module), Arrays.asList(selectionFilter))) {
                setModuleChecked(module, false);
            }
        }
        selectionFilter = null;
    }

    /**
     * Signs the account in at the service before the restore downloads the record; the answer
     * comes back as message 26 or 27.
     */
    public void prepareCloudRestore() {
        AccountInfo account = AccountInfo.getInstance();
        try {
            remoteService.doUserAuthWithUserId(taskId, account.getUserId(), account.getAccountToken(),
                String.valueOf(account.getSiteId()));
        } catch (RemoteException e) {
            BackupLog.logError("CloudRestoreDataLoader", "doUserAuth fail.");
        }
    }
}
