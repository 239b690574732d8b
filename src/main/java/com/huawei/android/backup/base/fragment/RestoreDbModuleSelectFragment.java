/*
 * Lets the user pick database-backed modules to restore, choosing the list adapter by module type
 * and toggling rows on click. When a row is newly selected and its module has a file count of 2
 * and is not visible, a one-button dialog shows an alert naming the module. Each name is alerted
 * at most once per fragment instance, tracked in alertedNames. The dialog callbacks do nothing, so
 * the dialog only informs.
 */
package com.huawei.android.backup.base.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.cache.model.SortableModule;
import app.resource.drawable.StringIds2;
import app.backup.list.MessageListAdapter;
import app.backup.list.SettingsListAdapter;
import app.common.ui.DialogUtil;

import com.huawei.android.common.fragment.DbModuleSelectFragment;

import java.util.HashSet;
import java.util.Set;

public class RestoreDbModuleSelectFragment extends DbModuleSelectFragment implements DialogUtil.DialogCallback {

    /**
     * A name added here is never alerted again while this fragment instance lives.
     */
    public Set<String> alertedNames = new HashSet<String>();

    /**
     * Create a fragment for the given module type
     * 
     * @param moduleType
     *            db module type
     * @return fragment
     */
    public static RestoreDbModuleSelectFragment newInstance(int moduleType) {
        Bundle args = new Bundle();
        args.putInt("key_module_type", moduleType);

        RestoreDbModuleSelectFragment fragment = new RestoreDbModuleSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initAdapter(Bundle savedInstanceState) {
        // Module type 502 uses the message list adapter
        if (502 == moduleType) {
            adapter = new MessageListAdapter(savedInstanceState, activity);
        } else {
            adapter = new SettingsListAdapter(savedInstanceState, activity);
        }
        // Registered after either adapter is built, so both branches report to this fragment.
        adapter.setListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Disabled rows are ignored entirely, so their selection never changes.
        if (!adapter.isEnabled(position)) {
            return;
        }

        long itemPosition = position;
        // Holds the state before the toggle, so !isSelected below means the row has just been
        // selected.
        boolean isSelected = adapter.isSelected(itemPosition);
        adapter.setSelected(itemPosition, !isSelected);
        adapter.notifyItemsChanged();
        SortableModule sortableModule = adapter.getItem(position);
        String packageName;

        SortableModule.ModuleInfo moduleInfo = sortableModule.getModule();
        // The toggle has already happened; a missing module only skips the alert.
        if (moduleInfo == null) {
            return;
        }

        if ((moduleInfo.getFileCount() == 2) && !moduleInfo.isVisible()) {
            // Alerts only on selecting, not deselecting; the first selection of such a row shows
            // the dialog, while deselecting and selecting it again does not, because its name is
            // already in alertedNames.
            if (!isSelected) {
                packageName = moduleInfo.getName();
                if (!alertedNames.contains(packageName)) {
                    alertedNames.add(packageName);
                    String message = getString(StringIds2.restore_unlogin_alert, packageName);
                    // 501 is the dialog id passed back to the callbacks below.
                    DialogUtil.showTextButtonDialog(activity, null, message, getString(StringIds2.know_btn), null, this,
                        501, false, false);
                }
            }
        }
    }

    @Override
    public void onButtonClick(int dialogId, View clickedView, int which) {
        // implements DialogCallback.
    }

    @Override
    public void onDismiss(int dialogId) {
        // implements DialogCallback.
    }
}
