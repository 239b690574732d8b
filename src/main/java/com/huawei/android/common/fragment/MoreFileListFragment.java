/*
 * Shows the backup files held on an outside device, using a SwipeListAdapter taken from the host
 * BackupToOutsideDeviceActivity. A plain tap hands the file to the activity, a tap on the checkbox
 * area toggles the row, and a long press enters multi-select with select-all and delete buttons.
 * The adapter reports the checked count back through onIndexPicked, which updates the delete
 * button, the select-all icon and the action bar title. lastTouchX, recorded in onTouch, decides
 * in onItemClick whether a tap hit the checkbox. listener is told true when multi-select starts
 * and false when exitMultiMode ends it.
 */
package com.huawei.android.common.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.resource.drawable.StringIds2;
import app.resource.drawable.StringIds;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import backup.model.BackupFileInfo;
import app.ui.util.NotchHelper;
import app.ui.util.NumberFormatUtil;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.observer.ViewActionListener;
import app.callback.BooleanCallback;
import app.callback.IndexCallback;
import app.fragment.OutsideDeviceItemClickListener;
import app.common.ui.LocaleUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;
import com.huawei.android.backup.base.adapter.SwipeListAdapter;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwimagebutton.widget.HwImageButton;

public class MoreFileListFragment extends Fragment implements AdapterView.OnItemClickListener,
    AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, IndexCallback, View.OnClickListener,
    View.OnTouchListener {
    /**
     * Put on the adapter in showTargetFilesList, each time the adapter is fetched again.
     */
    public ViewActionListener deleteFileListener = new OutsideDeviceItemClickListener(this);

    public ListView listView;

    public LinearLayout loadingLayout;

    public LinearLayout noFileLayout;

    public SwipeListAdapter adapter;

    /**
     * updateTitle does nothing while this is false.
     */
    public Boolean multiChoosing = false;

    public HwImageButton selectAllButton;

    public BooleanCallback listener;

    /**
     * Fetched only on the first long press; before that, title updates are skipped.
     */
    public ActionBar actionBar;

    public HwImageButton deleteButton;

    /**
     * Passed to the delete dialog and flipped by the select-all button; onIndexPicked resets it
     * from the adapter's state.
     */
    public Boolean allSelected = false;

    public LinearLayout multiCheckLayout;

    /**
     * X of the last ACTION_DOWN on the list, in list coordinates.
     */
    public float lastTouchX;

    public static MoreFileListFragment newInstance(int deviceType) {
        BackupLog.logInfo("MoreFileListFragment", "MoreFileListFragment: newInstance");
        Bundle bundle = new Bundle();
        bundle.putInt("deviceType", deviceType);
        MoreFileListFragment fragment = new MoreFileListFragment();
        BackupLog.logInfo("MoreFileListFragment", "create MoreFileListFragment done");
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onIndexPicked(int index) {
        // 更新删除按钮enable状态
        if (index <= 0) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
        }
        // 更新全选按钮状态
        ImageButton allSelectButton = (HwImageButton) ViewUtils.findView(getView(), IdRes.all_select_button);
        // Any count of 0 or more resets the icon and flag, and the adapter's full-selection check
        // then overrides that. Example: 5 of 5 checked gives the active icon with allSelected
        // true; 3 of 5 gives the plain icon. A negative count keeps the previous icon unless
        // everything is selected.
        if (index >= 0) {
            allSelectButton.setBackgroundResource(DrawableRes.ic_allselect_multi);
            allSelected = false;
        }
        if (adapter.isAllSelected()) {
            allSelectButton.setBackgroundResource(DrawableRes.ic_allselect_multi_activitied);
            allSelected = true;
        }

        updateTitle(index);
    }

    public SwipeListAdapter getAdapter() {
        return adapter;
    }

    public void exitMultiMode() {
        // Restores the title, hides the bottom bar and clears the checks. listener must have been
        // set through setListener before this runs.
        multiChoosing = false;
        if (actionBar != null) {
            actionBar.setTitle(getContext().getString(StringIds2.more_record_long));
        }
        multiCheckLayout.setVisibility(View.GONE);
        adapter.multiChoosingRecord(false);
        adapter.clearCheckedItems();
        listener.onResult(false);
    }

    public void showLoadingLayout() {
        if (loadingLayout != null && listView != null) {
            listView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showTargetFilesList() {
        BackupLog.logInfo("MoreFileListFragment", "showTargetFilesList");
        Activity activity = getActivity();
        BackupToOutsideDeviceActivity outsideActivity = null;
        // The adapter is taken from the host activity each time; with another host the current
        // adapter is kept.
        if (activity instanceof BackupToOutsideDeviceActivity) {
            outsideActivity = (BackupToOutsideDeviceActivity) activity;
        }
        if (outsideActivity != null) {
            adapter = outsideActivity.getSwipeAdapter();
            if (adapter != null) {
                adapter.mDeleteFileListener = deleteFileListener;
            }
        }
        // These stay null on TV, where onCreateView returns before looking them up, so the method
        // stops here.
        if (noFileLayout == null || listView == null || loadingLayout == null) {
            BackupLog.logError("MoreFileListFragment", "mNoFileLayout or mRecordListView or mLoadingLayout is null");
            return;
        }
        // An adapter with no rows shows the no-file view instead of the list.
        if (adapter != null && adapter.getCount() == 0) {
            noFileLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            return;
        }
        noFileLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        if (adapter != null) {
            // Registers this fragment as the adapter's callback.
            adapter.setmCallback(MoreFileListFragment.this);
        }
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        // The touch listener records lastTouchX for onItemClick.
        listView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        BackupLog.logInfo("MoreFileListFragment", "onClick");

        if (v == null) {
            BackupLog.logInfo("MoreFileListFragment", "view is null");
            return;
        }

        if (v.getId() == IdRes.all_delete_button) {
            Activity activity = getActivity();
            BackupToOutsideDeviceActivity backupToActivity = null;
            if (activity instanceof BackupToOutsideDeviceActivity) {
                backupToActivity = (BackupToOutsideDeviceActivity) activity;
            }
            if (backupToActivity != null) {
                // The activity's dialog receives the checked items and whether select-all is on.
                backupToActivity.showDeleteFilesDialog(adapter.getmCheckedItems(), allSelected);
            }
        }

        if (v.getId() == IdRes.all_select_button) {
            // Repeated fast taps on select-all are ignored.
            if (UiUtil.isRapidClick(IdRes.all_select_button)) {
                return;
            }
            ImageButton allSelectButton = (HwImageButton) ViewUtils.findView(getView(), IdRes.all_select_button);
            // The icon and the flag flip before the adapter is told to change its selection.
            if (allSelected) {
                allSelectButton.setBackgroundResource(DrawableRes.ic_allselect_multi);
                allSelected = false;
            } else {
                allSelectButton.setBackgroundResource(DrawableRes.ic_allselect_multi_activitied);
                allSelected = true;
            }
            adapter.allSelected();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackupLog.logDebug("MoreFileListFragment", "onConfigurationChanged");
        // The list is rebuilt by showing the loading view and fetching the adapter again.
        showLoadingLayout();
        showTargetFilesList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            BackupLog.logInfo("MoreFileListFragment", "inflater is null");
            // With no inflater an empty view is returned and no fields are set.
            return new View(getContext());
        }
        View view = inflater.inflate(LayoutRes.fragment_more_file_list, container, false);
        // On TV the layout is returned without finding views or setting listeners.
        if (UiUtil.isTvCharacteristic()) {
            return view;
        }
        BackupLog.logInfo("MoreFileListFragment", "onCreateView");
        loadingLayout = (LinearLayout) ViewUtils.findView(view, IdRes.layout_loading);
        listView = (ListView) ViewUtils.findView(view, IdRes.list_more_records_fragment);
        noFileLayout = (LinearLayout) ViewUtils.findView(view, IdRes.layout_nofile);
        deleteButton = (HwImageButton) ViewUtils.findView(view, IdRes.all_delete_button);
        selectAllButton = (HwImageButton) ViewUtils.findView(view, IdRes.all_select_button);
        multiCheckLayout = (LinearLayout) ViewUtils.findView(view, IdRes.multiply_check_layout);

        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        // Delete stays disabled until onIndexPicked reports a positive count.
        deleteButton.setEnabled(false);
        multiCheckLayout.setVisibility(View.GONE);
        showTargetFilesList();

        NotchHelper.dispatchWindowInsets(getActivity(), listView);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (HwCheckBox) ViewUtils.findView(view, IdRes.file_right_checkbox);
        // The hit zone runs from the row's start to the checkbox's right edge plus its left offset
        // again. Example: x = 16 and width = 24 give 56, so in left-to-right a touch below 56
        // toggles the row. In right-to-left the zone is measured from the screen's right edge: a
        // 1080-wide screen needs a touch above 1024.
        float checkBoxMaxX = checkBox.getWidth() + checkBox.getX() * 2;
        if (LocaleUtil.isRtlLanguage()) {
            int width = UiUtil.getScreenWidth(getContext());
            if (lastTouchX > width - checkBoxMaxX) {
                adapter.onRecordCheckBoxOnClick(position);
            }
        } else {
            if (lastTouchX < checkBoxMaxX) {
                adapter.onRecordCheckBoxOnClick(position);
            }
        }
        if (adapter == null) {
            BackupLog.logError("MoreFileListFragment", "mFileListAdapter is null");
            return;
        }
        // In multi-select only the checkbox toggle above applies.
        if (adapter.isMultiMode()) {
            return;
        }
        // If a row is swiped open, which shows as a first open index other than -1, the tap closes
        // it instead of opening a file.
        if (adapter.getOpenItems().get(0).intValue() != -1) {
            adapter.closeAllItems();
            return;
        }
        BackupFileInfo record = adapter.getItem(position);
        BackupLog.logInfo("MoreFileListFragment", "onItemClick before fastClick");
        BackupToOutsideDeviceActivity backupActivity = (BackupToOutsideDeviceActivity) getActivity();
        // In normal mode the tapped file goes to the host activity.
        backupActivity.handleFileSelected(record);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // multiChoosing and actionBar are set before onIndexPicked(1) so updateTitle can write "1
        // selected". Returning true consumes the long press.
        multiChoosing = true;
        listener.onResult(true);
        multiCheckLayout.setVisibility(View.VISIBLE);
        adapter.setMultiMode(true);
        actionBar = getActivity().getActionBar();
        onIndexPicked(1);
        adapter.multiChoosingRecord(true);
        // 选择1项
        adapter.oneRecordChecked(position);
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A finger-driven scroll closes any swiped-open row.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            closeOpenItems();
            BackupLog.logInfo("MoreFileListFragment", "SCROLL_STATE_TOUCH_SCROLL");
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the press position is kept; move and up events are ignored.
            lastTouchX = event.getX();
        }
        // Returning false lets the view this is attached to handle the touch event as usual.
        return false;
    }

    public final void updateTitle(int checkedNum) {
        if (!multiChoosing) {
            // 多选己结束
            return;
        }
        String title = null;
        Activity activity = getActivity();
        if (activity != null) {
            // checkedNum picks the plural form and is also shown in locale format. If there is no
            // activity, the title is set to null.
            String itemCount = NumberFormatUtil.formatNumber(checkedNum);
            title
                = activity.getResources()
                .getQuantityString(StringIds.clone_selected_items, checkedNum, itemCount);
        }
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public final void closeOpenItems() {
        // -1 in the first slot of the open items means no row is swiped open.
        if (adapter != null && adapter.getOpenItems().get(0).intValue() != -1) {
            adapter.closeAllItems();
        }
    }

    public void setListener(BooleanCallback listener) {
        this.listener = listener;
    }

    public void resetMultiChooseUi() {
        // Unlike exitMultiMode, this neither clears the adapter's checks nor notifies listener.
        multiChoosing = false;
        if (actionBar != null) {
            actionBar.setTitle(getContext().getString(StringIds2.more_record_long));
        }
        multiCheckLayout.setVisibility(View.GONE);
    }
}
