/*
 * Fragment for choosing apps and their data to back up, with selections held by an AppListAdapter.
 * The log labels show getRightSelectedIds as the checked data and getSelectedIds as the checked
 * apks. The select-all menu toggles every item and flips allSelected. When OK is pressed with at
 * least one data selection on a non-TV device, a checkbox dialog with id 511 is shown first, and
 * its button presses are forwarded to onCheckboxClicked. In every other case the base confirm runs
 * directly.
 */
package com.huawei.android.backup.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import app.backup.list.AppListAdapter;
import app.callback.IndexCallback;
import app.common.ui.DialogUtil;
import app.log.BackupLog;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import com.huawei.android.common.fragment.AbsAppModuleSelectFragment;

/**
 * 选择备份数据 和 apk 界面
 */
public class BackupAppModuleSelectFragment extends AbsAppModuleSelectFragment
    implements DialogUtil.DialogCallback {
    private static final String TAG = "BackupAppModuleSelectFragment";

    /**
     * 生命中带有 参数的方法
     *
     * @param modeType modeType
     * @return BackupAppModuleSelectFragment
     */
    public static BackupAppModuleSelectFragment newInstance(int modeType) {
        // The mode goes into the argument Bundle under "key_module_type", so it is kept when the
        // system re-creates the fragment.
        Bundle args = new Bundle();
        args.putInt("key_module_type", modeType);

        BackupAppModuleSelectFragment fragment = new BackupAppModuleSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Saved state is handed to the adapter, the cast registers this fragment as its index
        // callback, and allSelectEnabled sets its selection mode.
        adapter = new AppListAdapter(savedInstanceState, activity);
        adapter.setListener((IndexCallback) this);
        adapter.setSelectMode(allSelectEnabled);
    }

    @Override
    public void onSelectAllMenuClicked() {
        // The branch is chosen by allSelected, which records the last menu action rather than
        // counting selections, so two presses select everything and then clear it.
        if (!allSelected) {
            adapter.selectAll();
            BackupLog.logDebug(TAG, " checkedData: ", adapter.getRightSelectedIds());
            BackupLog.logDebug(TAG, " checkedApk: ", adapter.getSelectedIds());
            allSelected = true;
        } else {
            adapter.deselectAll();
            BackupLog.logDebug(TAG, " checkedData: ", adapter.getRightSelectedIds());
            BackupLog.logDebug(TAG, " checkedApk: ", adapter.getSelectedIds());
            allSelected = false;
        }
    }


    public final void showAlertDialog() {
        // Inflated with no parent because the view becomes the dialog's content.
        View view = LayoutInflater.from(activity).inflate(LayoutRes.dlg_app_data_alert, null);
        CheckBox checkBox = (CheckBox) ViewUtils.findView(view, IdRes.cb);
        UiUtil.setCheckBoxIcon(activity, checkBox);
        // 511 is the dialog id that onButtonClick filters on.
        DialogUtil.showViewDialog(
                activity,
                null,
                view,
                this,
                511,
                2,
                false,
                false
        );
    }

    @Override
    public void onItemClick(View view, int position) {
        adapter.toggleItem(position);
    }

    /**
     * Dismissal needs no handling; the user's choice arrives through onButtonClick.
     */
    @Override
    public void onDismiss(int dialogId) {

    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        // Only the data-alert dialog is forwarded to onCheckboxClicked; any other id is ignored.
        if (dialogId == 511) {
            onCheckboxClicked(view, which);
        }
    }

    @Override
    public void onOkClick() {
        // TV devices never see the alert and go straight to the base confirm, as does a selection
        // with no data items.
        if (adapter.getRightSelectedCount() > 0 && !UiUtil.isTvDevice(getActivity())) {
            showAlertDialog();
        } else {
            super.onOkClick();
        }
    }
}
