/*
 * Holds the list of backup targets and a snapshot of the storage paths, and opens the backup
 * screen for a chosen medium. On a media mount or eject action it starts a Timer that runs
 * OuterMediumPathCheckTask. The static helpers give that task access to the path comparison, the
 * retryCount budget, onUiReady, initData3 and the timer stop, and the subclass overrides the two
 * methods. The item accessors read BackupModuleItem fields by position and return fixed defaults
 * for positions outside items.
 */
package com.huawei.android.backup.base.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import app.resource.drawable.DrawableRes;
import backup.model.BackupModuleItem;
import app.backup.activity.listener.OuterMediumPathCheckTask;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.peripheral.BackupToMateActivity;
import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;
import com.huawei.android.backup.base.activity.peripheral.BackupToSdActivity;
import com.huawei.android.backup.base.activity.peripheral.BackupToUsbActivity;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public abstract class OuterMediumSelectionBaseActivity extends BaseActivity {
    public ListView listView;
    public List<BackupModuleItem> items = new ArrayList<>();
    /**
     * Taken at construction from the application instance, then replaced by setStoragePaths on
     * each load. Slots 1 to 3 are compared for changes.
     */
    public String[] storagePaths = app.log.StorageVolumeUtil.getStoragePaths(HwBackupBaseApplication.getInstance());
    public Timer checkTimer = null;
    /**
     * The retry budget for the check task. It is reset to 50 each time the timer starts.
     */
    public int retryCount = 50;

    // Static accessors used by the mount check task.
    public static boolean doBackupChangeCheck(OuterMediumSelectionBaseActivity activity) {
        return activity.hasStoragePathChanged();
    }

    public static int getRetryCount(OuterMediumSelectionBaseActivity activity) {
        return activity.retryCount;
    }

    /**
     * Post-decrement returns the old value. For example, when the count is 50 it returns 50 and
     * leaves 49.
     */
    public static int decrementRetryCount(OuterMediumSelectionBaseActivity activity) {
        return activity.retryCount--;
    }

    public static void refreshItems(OuterMediumSelectionBaseActivity activity) {
        activity.onUiReady();
    }

    public static void reloadContentView(OuterMediumSelectionBaseActivity activity) {
        activity.initData3();
    }

    public static void stopMountTimer(OuterMediumSelectionBaseActivity activity) {
        activity.cancelMountTimer();
    }

    /**
     * Hands out a copy, so callers cannot change the snapshot array itself.
     */
    public String[] getStoragePaths() {
        return this.storagePaths.clone();
    }

    /**
     * A missing snapshot counts as changed. Each isPathChanged call queries the storage paths again,
     * so this can query up to three times.
     */
    public final boolean hasStoragePathChanged() {
        if (this.storagePaths == null) {
            BackupLog.logInfo("OuterMediumSelectionBaseActivity", "storagePaths == null");
            return true;
        } else if (!isPathChanged(1) && !isPathChanged(2) && !isPathChanged(3)) {
            return false;
        } else {
            return true;
        }
    }

    public final void startMountTimer() {
        // Cancelling first keeps at most one timer running. A cancelled Timer cannot schedule
        // again, so a new one is made each time.
        cancelMountTimer();
        this.checkTimer = new Timer();
        this.retryCount = 50;
        // The first check runs after 10 ms and then repeats every 200 ms until the timer is
        // cancelled.
        this.checkTimer.schedule(new OuterMediumPathCheckTask(this), 10L, 200L);
    }

    public final void cancelMountTimer() {
        BackupLog.logInfo("OuterMediumSelectionBaseActivity", "Will stopCheckMateMountedTimer().");
        Timer timer = this.checkTimer;
        if (timer != null) {
            timer.cancel();
            this.checkTimer = null;
        }
    }

    @Override
    public void onBackupAction(String action) {
        // Only mount and eject actions restart the timer. Every other action is ignored.
        if ("android.intent.action.MEDIA_MOUNTED".equals(action)
            || "android.intent.action.MEDIA_EJECT".equals(action)) {
            BackupLog.logInfo("OuterMediumSelectionBaseActivity", " doWithSdCardStateChange... ");
            startMountTimer();
        }
    }

    /**
     * Type 8 opens the NAS screen and type 3 the SD screen. Type 4 opens the Mate screen when isBackupMate is
     * set and the USB screen otherwise. Any other type falls back to the SD screen. Type, name and
     * mate flag are always passed as extras.
     */
    public void startBackupActivity(int mediumType, String deviceName, boolean isBackupMate) {
        Intent intent = new Intent();
        if (mediumType == 8) {
            intent.setClass(this, BackupToNasActivity.class);
        } else if (mediumType == 3) {
            intent.setClass(this, BackupToSdActivity.class);
        } else if (mediumType == 4) {
            if (isBackupMate) {
                intent.setClass(this, BackupToMateActivity.class);
            } else {
                intent.setClass(this, BackupToUsbActivity.class);
            }
        } else {
            intent.setClass(this, BackupToSdActivity.class);
        }
        intent.putExtra("outside_device_type", mediumType);
        intent.putExtra("outside_device_name", deviceName);
        intent.putExtra("key_is_backup_mate_type", isBackupMate);
        startActivity(intent);
    }

    /**
     * Only mediumType reaches the intent, as key_storage. Auto-backup is always false.
     */
    public void startGridBackup(int mediumType, String deviceName, boolean isBackupMate) {
        Intent intent = new Intent(getApplicationContext(), GridSelectDataActivity.class);
        intent.putExtra("key_action", 113);
        intent.putExtra("key_storage", mediumType);
        intent.putExtra("key_autobackup", false);
        intent.putExtra("key_isbackup_bopd", true);
        startActivity(intent);
    }

    public String getItemTip(int position) {
        String tip = "";
        BackupModuleItem itemAt = getItemAt(position);
        if (itemAt != null) {
            String itemSummary = itemAt.getItemSummary();
            if (!TextUtils.isEmpty(itemSummary)) {
                tip = itemSummary;
            }
        }
        return tip;
    }

    public String getItemSubtitle(int position) {
        String subtitle = "";
        BackupModuleItem itemAt = getItemAt(position);
        if (itemAt != null) {
            String itemTitle = itemAt.getItemTitle();
            if (itemTitle.length() > 0) {
                subtitle = itemTitle;
            }
        }
        return subtitle;
    }

    public boolean isItemEnabled(int position) {
        BackupModuleItem itemAt = getItemAt(position);
        // The enabled state comes from the item's selected flag, and a missing item counts as
        // disabled.
        return itemAt != null && itemAt.isItemSelected();
    }

    public String getItemName(int position) {
        BackupModuleItem itemAt = getItemAt(position);
        return itemAt != null ? itemAt.getItemName() : "";
    }

    public int getItemType(int position) {
        BackupModuleItem itemAt = getItemAt(position);
        if (itemAt != null) {
            return itemAt.getItemId();
        }
        // -1 matches no medium type, so a missing item takes none of the type branches in click
        // handling.
        return -1;
    }

    public int getItemIcon(int position) {
        // A position outside items, or a null entry, falls back to the internal backup icon.
        if (position < 0 || position > this.items.size() - 1 || this.items.get(position) == null) {
            return DrawableRes.icon_backup_internal;
        }
        // The icon resource id is read from getItemCount.
        return this.items.get(position).getItemCount();
    }

    public final BackupModuleItem getItemAt(int position) {
        if (position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    /**
     * Compares a fresh path for the slot with the snapshot. Null against null is unchanged, and null
     * against a value in either direction is a change.
     */
    public final boolean isPathChanged(int slot) {
        // A fresh path array is fetched on each call and indexed directly, so slot must lie inside
        // it.
        String[] currentPaths = app.log.StorageVolumeUtil.getStoragePaths(getApplicationContext());
        String[] snapshot = this.storagePaths;
        if (snapshot == null) {
            BackupLog.logInfo("OuterMediumSelectionBaseActivity", "isPathChanged,storagePaths == null");
            return true;
        }
        String currentPath = currentPaths[slot];
        String snapshotPath = snapshot[slot];
        if (snapshotPath != null) {
            // For example, a snapshot of "/a" against a current "/b" gives true, and two equal
            // strings give false.
            return snapshotPath.equals(currentPath) ^ true;
        }
        if (currentPath != null) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the check task so it no longer runs once the activity is gone.
        cancelMountTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds items on every resume, so targets mounted or removed while the screen was away
        // are shown.
        onUiReady();
    }

    public void setStoragePaths(String[] paths) {
        // Stores a copy of the given array, and a null array throws here.
        this.storagePaths = paths.clone();
    }
}
