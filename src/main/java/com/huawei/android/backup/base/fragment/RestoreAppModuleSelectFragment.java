package com.huawei.android.backup.base.fragment;

import android.os.Bundle;
import android.view.View;

import app.cache.model.AppModule;
import app.backup.list.RestoreAppListAdapter;
import app.callback.IndexCallback;

import com.huawei.android.common.fragment.AbsAppModuleSelectFragment;

public class RestoreAppModuleSelectFragment extends AbsAppModuleSelectFragment {
    /**
     * Create a fragment for the given module type
     * 
     * @param moduleType
     *            current module type
     * @return the created fragment
     */
    public static RestoreAppModuleSelectFragment newInstance(int moduleType) {
        Bundle args = new Bundle();
        args.putInt("key_module_type", moduleType);

        RestoreAppModuleSelectFragment fragment = new RestoreAppModuleSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Construct the app list adapter
        adapter = new RestoreAppListAdapter(savedInstanceState, activity);

        // The select mode is applied before the total and listener are set on the new adapter.
        adapter.setSelectMode(allSelectEnabled);
        if ((adapter instanceof RestoreAppListAdapter)) {
            ((RestoreAppListAdapter) adapter).setTotal(dataSession.getAppLeafModules().size());
        }
        adapter.setListener((IndexCallback) this);
    }

    @Override
    public void toggleLeftSelectAll() {
        // Unchecking calls resetBaseSelection, not deselectAll, so it is not the reverse of the
        // menu action.
        if (leftSelectAllCheckBox.isChecked()) {
            leftSelectAllCheckBox.setChecked(false);

            adapter.resetBaseSelection();
            return;
        }
        leftSelectAllCheckBox.setChecked(true);
        adapter.selectAllAndRefresh();
    }

    /**
     * Whether all app entries are selected
     */
    @Override
    public boolean isAllSelected(int selectedNumber) {
        int hiddenCount = 0;
        for (AppModule model : dataSession.getAppLeafModules()) {
            if (model.isHidden()) {
                hiddenCount++;
            }
        }

        // Zero selections never count as all selected, even if every module is hidden. Hidden
        // modules are counted from the app leaf modules and subtracted from their count. For
        // example, 10 modules with 2 hidden means 8 selected counts as all.
        return selectedNumber > 0 && selectedNumber == (dataSession.getAppLeafModules().size() - hiddenCount);
    }

    @Override
    public void onSelectAllMenuClicked() {
        // allSelected is flipped only by this menu action, not by toggleLeftSelectAll or by item
        // clicks.
        if (!allSelected) {
            adapter.selectAll();
            allSelected = true;
            return;
        }
        adapter.deselectAll();
        allSelected = false;
    }

    @Override
    public void onItemClick(View view, int pos) {
        adapter.toggleItem(pos);
    }
}
