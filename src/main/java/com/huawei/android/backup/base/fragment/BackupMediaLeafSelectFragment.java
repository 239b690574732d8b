/*
 * Fragment listing the media files of one module for backup selection, which reports the selected
 * count to its host. loadData fetches the list from the ModuleRegistry singleton for moduleType
 * and backupState. A null list shows the progress view, while any non-null list goes to
 * handleData. Every selection change passes through onIndexPicked, which stores the count, sends
 * it with backupState to the PairCallback host, and syncs the select-all checkbox and menu.
 * Cancelling resets item states and finishes the host, which must be a
 * BackupMediaSelectDataActivity.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.os.Bundle;

import app.cache.model.FileModule;
import app.callback.PairCallback;
import app.backup.media.load.ModuleRegistry;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupMediaSelectDataActivity;
import com.huawei.android.common.fragment.MediaLeafSelectFragment;

import java.util.List;

public class BackupMediaLeafSelectFragment extends MediaLeafSelectFragment {
    private static final String TAG = "BackupMediaLeafSelectFragment";

    public int backupState = 0;

    public PairCallback countCallback;

    public int checkedCount;

    public ModuleRegistry moduleRegistry;

    @Override
    public void readArguments(Bundle savedInstanceState) {
        // With no saved state the superclass read is skipped too, and backupState keeps its
        // default of 0.
        if (null == savedInstanceState) {
            return;
        }
        super.readArguments(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent.
        backupState = savedInstanceState.getInt("key_backup_state");
    }

    /**
     * 切换全选状态
     */
    @Override
    public void toggleSelectAll() {
        // Only the adapter and checkbox change here; allSelected itself is not set by this method.
        if (!allSelected) {
            adapter.selectAll();
            selectAllCheckBox.setChecked(true);
        } else {
            adapter.deselectAll();
            selectAllCheckBox.setChecked(false);
        }
    }

    public void handleData(List<FileModule> modules) {
        // A null or empty list schedules a refresh and disables the menu instead of showing items.
        if ((null != modules) && !modules.isEmpty()) {
            showItems(modules);
            refreshMenu(true);

            // Pushing the adapter's current count after showing items keeps the host callback and
            // the checkbox consistent with what is already selected.
            this.onIndexPicked(adapter.getSelectedCount());
        } else {
            scheduleRefresh();
            refreshMenu(false);
        }
    }

    /**
     * 取消页面
     */
    @Override
    public void cancelSelection() {
        setDeleteMode(true);
        resetItemStates();
        if (activity != null) {
            ((BackupMediaSelectDataActivity) activity).finishWithSelection();
            activity.onBackPressed();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BackupLog.logInfo(TAG, "onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement PairCallback, countCallback stays null and onIndexPicked
        // skips reporting.
        if (activity instanceof PairCallback) {
            countCallback = (PairCallback) activity;
        } else {
            BackupLog.logError(TAG, " activity must implement ICountCallBack");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BackupLog.logDebug(TAG, "onResume");
    }

    @Override
    public void loadData() {
        moduleRegistry = ModuleRegistry.getInstance();
        List<FileModule> modules = moduleRegistry.getModuleList(moduleType, backupState);
        // Null is handled apart from an empty list: only null shows the progress view, while an
        // empty list reaches handleData.
        if (null == modules) {
            showProgressView();
        } else {
            handleData(modules);
        }
    }

    @Override
    public void initEmuiFlags() {
        moduleRegistry = ModuleRegistry.getInstance();
        super.initEmuiFlags();
    }

    @Override
    public void onIndexPicked(int count) {
        setSelectedCount(count);
        BackupLog.logDebug(TAG, "adapter checked count= ", adapter.getSelectedCount());
        BackupLog.logDebug(TAG, "onItemSelectedChange count= ", count);
        checkedCount = count;
        if (countCallback != null) {
            countCallback.onPairChanged(count, backupState);
        }
        // For example, 5 of 5 selected sets allSelected and offers deselect-all, while 4 of 5
        // clears it; an empty adapter with count 0 also counts as all selected.
        if (count == adapter.getCount()) {
            allSelected = true;
            updateDeselectAllMenu();
            selectAllCheckBox.setChecked(true);
        } else {
            allSelected = false;
            updateSelectAllMenu();
            selectAllCheckBox.setChecked(false);
        }
    }
}
