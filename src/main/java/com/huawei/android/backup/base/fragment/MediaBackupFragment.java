/*
 * Shows a list of media backup records and, when a row is tapped, opens the media selection
 * activity with a module type derived from that row. The adapter must be supplied through
 * setAdapter before onCreateView runs, because initListView binds listAdapter to the list at that
 * point. onCreateView reads the storage value from the arguments, inflates the layout, hides the
 * progress area and sizes the list. onItemClick works out the module type and path flag and hands
 * them, with action and storage, to startMediaSelect. setNeedRefresh decides whether later
 * configuration changes size the list again.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.log.BackupLog;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.backup.list.MediaRecordAdapter;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import com.huawei.android.common.activity.MediaSelectDataActivity;

/**
 * Displays recent Media backup record list
 *
 */
public class MediaBackupFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "MediaBackupFragment";

    public View rootView;
    public ListView listView;

    /**
     * Refreshed from the adapter on each click only when it is a MediaRecordAdapter; otherwise it
     * keeps its previous value, false at first.
     */
    public boolean hasCheckedItems;
    /**
     * Set by onItemClick from the row position, then sent as the module type extra.
     */
    public int moduleType;

    /**
     * Sent unchanged as the action extra of the selection intent.
     */
    public int action = 115;
    /**
     * Default storage value; onCreateView replaces it with the key_storage argument, falling back
     * to the same 2 when the key is absent.
     */
    public int storage = 2;

    /**
     * initListView attaches whatever this holds at that moment, so an adapter set after
     * onCreateView does not reach the list.
     */
    public BaseAdapter listAdapter;

    /**
     * Off by default, so configuration changes leave the list width alone unless
     * setNeedRefresh(true) was called.
     */
    public boolean needRefresh = false;


    public void setAdapter(BaseAdapter adp) {
        listAdapter = adp;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (needRefresh) {
            UiUtil.setViewFullWidth(getActivity(), listView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments the field default for storage is kept.
        if (arguments != null) {
            storage = arguments.getInt("key_storage", 2);
        }

        if (inflater != null) {
            rootView = inflater.inflate(LayoutRes.frag_backup_record, null);
        }
        // The progress area is hidden outright; this fragment only shows the record list.
        View progressLayout = ViewUtils.findView(rootView, IdRes.progress_ll);
        ((LinearLayout) progressLayout).setVisibility(View.GONE);
        initListView();

        // Runs after initListView, because that is where listView is looked up.
        UiUtil.setViewFullWidth(getActivity(), listView);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listAdapter instanceof MediaRecordAdapter) {
            hasCheckedItems = ((MediaRecordAdapter) listAdapter).isDoubleEnabled();
        }
        // Positions repeat in groups of four: 0 and 4 give 503, 1 and 5 give 504, and position 6
        // gives 6 % 4 = 2, so 505.
        int index = position % 4;
        if (index == 0) {
            moduleType = 503;
        } else if (index == 1) {
            moduleType = 504;
        } else if (index == 2) {
            moduleType = 505;
        } else if (index == 3) {
            moduleType = 506;
        } else {
            BackupLog.i(TAG, "moduleType is other station");
        }
        boolean isNewpath = true;
        // The new path is requested only for the first four rows and only when the adapter
        // reported isDoubleEnabled; position 2 with it enabled gives true, position 5 gives false.
        if (!hasCheckedItems || position >= 4) {
            isNewpath = false;
        }
        startMediaSelect(moduleType, isNewpath);
    }

    /**
     * set Fragment need Refresh
     * 
     * @param need
     *            whether the list width is refreshed on configuration change
     */
    public void setNeedRefresh(boolean need) {
        needRefresh = need;
    }

    /**
     * Needs rootView inflated first; it looks up the list and the tip text inside it, shows the
     * tip and registers this fragment as the row click handler.
     */
    public final void initListView() {
        listView = (ListView) ViewUtils.findView(rootView, IdRes.list_backup_record);
        TextView backuprecordTip = (TextView) ViewUtils.findView(rootView, IdRes.media_backuprecord_tip_tv);
        backuprecordTip.setVisibility(View.VISIBLE);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Media select
     * 
     * @param moduleType
     *            data type
     * @param isNewpath
     *            whether the new path is used
     */
    public void startMediaSelect(int moduleType, boolean isNewpath) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MediaSelectDataActivity.class);
        intent.putExtra("key_module_type", moduleType);
        intent.putExtra("key_action", action);
        intent.putExtra("key_storage", storage);
        intent.putExtra("key_is_newpath", isNewpath);
        // Request code 22 sends the result back to this fragment's onActivityResult.
        startActivityForResult(intent, 22);
    }
}
