/*
 * Shows the failed items of one module, looked up in ModuleRegistry by an id passed in the
 * launching Intent. onCreate copies the module id, title and a mode int from the extras before
 * calling super.onCreate. initData3 closes the page when the id is empty or unregistered;
 * otherwise it sets the layout and attaches a FailListAdapter built from the registry entry. Each
 * row shows a title and a reason that getFailReason derives from the row's integer code, with a
 * fallback text chosen by the mode.
 */
package com.huawei.android.common.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.execute.ModuleRegistry;
import app.backup.client.common.model.BackupGroup;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.ViewUtils;

import com.huawei.android.backup.service.logic.BackupObject;

import java.util.ArrayList;
import java.util.List;

public class FailListActivity extends BaseActivity implements DialogInterface.OnClickListener {
    /**
     * Registry key taken from the "clickModule" extra; it stays null when the Intent lacks it, and
     * initData3 then finishes the activity.
     */
    public String moduleId;
    public String moduleName;
    /**
     * Mode from the "clickModuleBackOrRestore" extra, 0 when absent; only getDefaultErrorText
     * reads it, comparing it with 113.
     */
    public int backOrRestore;

    /**
     * One row: the text shown as the title and the integer code that getFailReason turns into a
     * reason string.
     */
    private static class FailedItem {
        public String title;
        public int errorCode;

        public FailedItem(String title, int errorCode) {
            this.title = title;
            this.errorCode = errorCode;
        }
    }

    /**
     * Row views cached in the row's tag, so recycled rows skip the findView lookups.
     */
    static class ViewHolder {
        public TextView titleView;
        public TextView reasonView;
    }

    public class FailListAdapter extends BaseAdapter {

        public List<FailedItem> items = new ArrayList<>();

        /**
         * Builds the rows from the registry entry for id, leaving the list empty when there is no
         * entry. A media module that passes the record check gets one row per item, pairing
         * getItem(i) with getItemValue(i) as the code. Any other module yields a single row with
         * its display name, and getVersion() is used as the code. A media module with three items
         * gives three rows; anything else gives one.
         */
        public FailListAdapter(String id) {
            BackupGroup module = ModuleRegistry.getInstance().getEntries().get(id);
            if (module != null) {
                if (BackupObject.isMediaModule(id) && module.isNotWechatRecord()) {
                    int num = module.getItemCount();
                    for (int i = 0; i < num; i++) {
                        FailedItem failedItem = new FailedItem(module.getItem(i), module.getItemValue(i));
                        this.items.add(failedItem);
                    }
                } else {
                    FailedItem failedItem = new FailedItem(module.getDisplayName(), module.getVersion());
                    this.items.add(failedItem);
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {

            // An out-of-range position returns a fresh Object instead of throwing.
            if (position < 0 || position >= items.size()) {
                return new Object();
            } else {
                return items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means there is no recycled row: inflate one, look up both text
            // views once and keep them in the tag for later reuse.
            if (convertView == null) {
                convertView = View.inflate(FailListActivity.this, LayoutRes.back_act_fail_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) ViewUtils.findView(convertView, IdRes.title);
                viewHolder.reasonView = (TextView) ViewUtils.findView(convertView, IdRes.reason);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FailedItem failedItem = (FailedItem) this.getItem(position);
            viewHolder.titleView.setText(failedItem.title);
            viewHolder.reasonView.setText(getFailReason(failedItem.errorCode));

            return convertView;
        }
    }

    /**
     * Maps a code to a string resource. Several codes share a text (13 and -3; -103 and -8). Any
     * code not listed, including 0, falls to getDefaultErrorText. For example, -8 gives
     * clone_app_fail_reason_8 and 5 gives the default text.
     */
    public final String getFailReason(int errcode) {
        switch (errcode) {
            case 13:
            case -3:
                return getString(StringIds2.import_error);
            case 12:
                return getString(StringIds2.read_error);

            case -113:
                return getString(StringIds2.clone_app_fail_reason_113);
            case -112:
                return getString(StringIds2.clone_app_fail_reason_112);
            case -104:
                return getString(StringIds2.clone_app_fail_reason_104);
            case -103:
            case -8:
                return getString(StringIds2.clone_app_fail_reason_8);
            case -4:
                return getString(StringIds2.clone_app_fail_reason_4);
            case -7:
                return getString(StringIds2.app_not_exist);

            case 9:
                return getString(StringIds2.data_missmath);
            case 1067:
                return getString(StringIds2.data_error);
            case -101:
                return getString(StringIds2.clone_app_fail_reason_101);
            case -12:
                return getString(StringIds2.clone_app_fail_reason_12);

            default:
                return getDefaultErrorText();
        }
    }

    /**
     * Returns read_error when backOrRestore is 113, and import_error for any other value,
     * including the default 0.
     */
    public final String getDefaultErrorText() {
        String errorText;
        if (113 == backOrRestore) {
            errorText = getString(StringIds2.read_error);
        } else {
            errorText = getString(StringIds2.import_error);
        }

        return errorText;
    }

    @Override
    public void initViews() {
        // Titles the action bar with getCustomTitle, which is the moduleName extra; nothing
        // happens when the activity has no action bar.
        actionBar = getActionBar();
        if (actionBar != null) {
            String title = getCustomTitle();
            actionBar.setTitle(title);
        }
    }

    @Override
    public void initData3() {
        // The registry is checked here too, so the adapter constructor below always finds an
        // entry. Finishing before setContentView means no layout is inflated for a page that is
        // closing.
        if (TextUtils.isEmpty(moduleId) || ModuleRegistry.getInstance().getEntries().get(moduleId) == null) {
            finish();
            return;
        }
        setContentView(LayoutRes.backup_act_fail_list);

        ListView listView = (ListView) ViewUtils.findActivityView(this, IdRes.lv_fail_list);
        listView.setAdapter(new FailListAdapter(moduleId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        if (null != intent) {
            moduleId = intent.getStringExtra("clickModule");
            moduleName = intent.getStringExtra("clickModuleName");
            backOrRestore = intent.getIntExtra("clickModuleBackOrRestore", 0);
        }
        // The extras are read first so the fields are already set for whatever the base class does
        // during creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getCustomTitle() {
        return moduleName;
    }

    /**
     * Left empty: the activity is a dialog click listener, but clicks have no effect.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * No work is done for backup action events on this page.
     */
    @Override
    public void onBackupAction(String moduleId) {
    }
}
