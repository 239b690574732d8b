/*
 * Base screen for choosing apps from a list. Each row carries two separate marks, checked and
 * right-selected, and the header has two select-all boxes. onAttach takes the data session from
 * the host activity and fills the item list from it. onCreateView calls the subclass's initData,
 * inflates and binds the views, then loadData either shows the list at once or shows a progress
 * bar and starts loading with uiHandler registered; onOperationDone later shows the list.
 * onIndexPicked keeps the boxes, title and select-all menu in step with the adapter, and
 * applySelection writes the adapter state into each AppModule, then leaves through the host's back
 * press.
 */
package com.huawei.android.common.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.backup.list.AppMultiChoiceAdapter;
import app.cache.model.AppModule;
import app.cache.model.BaseModule;
import app.backup.execute.ItemClickCallback;
import app.callback.IndexCallback;
import app.callback.SelectionCallback;
import app.fragment.AppModuleHandler;
import app.fragment.SelectionHelper;
import app.backup.media.load.DataGridSelectOperation;
import app.log.BackupLog;
import app.resource.drawable.ColorRes;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.NotchHelper;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import com.huawei.android.backup.base.uihelp.HwCustomMenuItem;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.List;

public abstract class AbsAppModuleSelectFragment extends BackHandledFragment
        implements IndexCallback, View.OnClickListener, ItemClickCallback {
    public LinearLayout progressBar;
    public HwRecyclerView recyclerView;
    public ViewGroup headView;
    public View listItemView;

    public LinearLayout allSelectLayout;
    public HwCheckBox leftSelectAllCheckBox;
    public HwCheckBox rightSelectAllCheckBox;
    public LinearLayout leftSelectAllLayout;
    public LinearLayout rightSelectAllLayout;
    public TextView dataTextView;
    public HwButton okButton;
    public MenuItem selectAllMenuItem;
    public HwCustomMenuItem customMenuItem;

    /**
     * Not assigned in this class; showListView binds it only when it is non-null.
     */
    public AppMultiChoiceAdapter adapter;
    /**
     * Holds the result of the last onIndexPicked call and is copied to the app module's dirty flag
     * in applySelection.
     */
    public boolean allSelected = false;
    /**
     * Set true by refreshMenu just before the options menu is invalidated.
     */
    public boolean needRefreshMenu = false;

    /**
     * Controls the right select-all box: when false, onIndexPicked leaves the box unchanged and
     * onActivityCreated disables its views.
     */
    public boolean allSelectEnabled = true;
    public List<AppModule> items;
    public DataGridSelectOperation dataSession;
    /**
     * The last count from onIndexPicked, reused by setupActionBar so the title keeps the count
     * across a resume.
     */
    public int selectedCount;

    /**
     * Registered with the session only when loadData has to start loading.
     */
    public Handler uiHandler = new AppModuleHandler(this);

    /**
     * A null session is ignored and the old one is kept. The order matters: the field is stored
     * first because refreshAllSelectEnabled reads it, and the record sizes are merged before the
     * item list is taken from the session.
     */
    public void setDataSession(DataGridSelectOperation dataSession) {
        if (dataSession == null) {
            return;
        }
        this.dataSession = dataSession;
        refreshAllSelectEnabled();
        dataSession.mergeWechatRecordSize();
        setItems(SelectionHelper.getItemList(dataSession));
    }

    @Override
    public void onItemClick(View view, int position) {
        adapter.toggleItem(position);
    }

    /**
     * The left box follows isAllCountSelected and the right box follows isAllIdsSelected. The menu
     * switches to its deselect form whenever isAllSelected(count) holds.
     */
    @Override
    public void onIndexPicked(int count) {
        updateTitle(count);
        selectedCount = count;
        leftSelectAllCheckBox.setChecked(adapter.isAllCountSelected());
        if (allSelectEnabled) {
            rightSelectAllCheckBox.setChecked(adapter.isAllIdsSelected());
        }

        if (isAllSelected(count)) {
            allSelected = true;
            updateDeselectAllMenu();
        } else {
            allSelected = false;
            updateSelectAllMenu();
        }
    }

    /**
     * Acts only when position equals INVALID_POSITION and a view is given. The row checkbox sets
     * task status 1 or 0, then applySelection writes everything and leaves the page.
     */
    public void onCheckboxClicked(View view, int position) {
        if (position != GridView.INVALID_POSITION || view == null) {
            return;
        }
        CheckBox checkBox = (CheckBox) ViewUtils.findView(view, IdRes.cb);
        if (checkBox != null) {
            if (checkBox.isChecked()) {
                SelectionHelper.setTaskStatus(dataSession, 1);
            } else {
                SelectionHelper.setTaskStatus(dataSession, 0);
            }
            applySelection();
        }
    }

    public abstract void onSelectAllMenuClicked();

    /**
     * The box state decides the action. A checked box is cleared and the adapter selection is
     * reset and cleared; an unchecked box is set and everything is selected with a refresh.
     */
    public void toggleLeftSelectAll() {
        if (leftSelectAllCheckBox.isChecked()) {
            leftSelectAllCheckBox.setChecked(false);
            adapter.resetBaseSelection();
            adapter.deselectAllItems();
            return;
        }
        leftSelectAllCheckBox.setChecked(true);
        adapter.selectAllAndRefresh();
    }

    /**
     * Same toggle for the right box, but it also selects or deselects every item. When clearing,
     * it deselects first and then resets the base selection, the reverse of the left toggle's
     * order.
     */
    public void toggleRightSelectAll() {
        if (rightSelectAllCheckBox.isChecked()) {
            rightSelectAllCheckBox.setChecked(false);
            adapter.deselectAllItems();
            adapter.resetBaseSelection();
            return;
        }
        rightSelectAllCheckBox.setChecked(true);
        adapter.selectAllItems();
        adapter.selectAllAndRefresh();
    }

    /**
     * Locked ids cannot be selected, so they are subtracted from the target. With 10 items and 2
     * locked, a count of 8 means all are selected. With null or empty locked ids, the count must
     * equal the item count.
     */
    public boolean isAllSelected(int count) {
        if (adapter.getLockedIds() == null || adapter.getLockedIds().size() == 0) {
            return count == adapter.getItemCount();
        } else {
            return count == (adapter.getItemCount() - adapter.getLockedIds().size());
        }
    }

    public void onOkClick() {
        applySelection();
    }

    public void onOperationDone() {
        BackupLog.logDebug("AbsAppModuleSelectFragment", "DataGridSelectOperation.MSG_INFO_DONE");
        showListView();
        refreshMenu();
        dataSession.stopExtraLoader();
    }

    /**
     * Writes the adapter state back to every item, skipping null items. Selected and checked: mark
     * 3, checkedSize = real size. Checked only: mark 1, checkedSize read after setting it. Selected
     * only: check type 2, checkedSize = real size minus item size (500 − 200 = 300). Neither: mark -1,
     * unselected, checkedSize 0.
     */
    public final void applySelection() {
        int total = adapter.getItemCount();
        for (int i = 0; i < total; i++) {
            AppModule item = adapter.getItem(i);
            if (null == item) {
                continue;
            }
            if (adapter.isRightSelected(i) && adapter.isItemChecked(i)) {
                SelectionHelper.setItemStatus(item, 3);
                item.setCheckedSize(item.getRealSize());
                SelectionHelper.setItemSelected(item, true);
            } else if (adapter.isItemChecked(i)) {
                SelectionHelper.setItemStatus(item, 1);
                item.setCheckedSize(SelectionHelper.getItemSize(item));
                SelectionHelper.setItemSelected(item, true);
            } else if (adapter.isRightSelected(i)) {
                item.setAppCheckType(2);
                item.setCheckedSize(item.getRealSize() - SelectionHelper.getItemSize(item));
                SelectionHelper.setItemSelected(item, true);
            } else {
                SelectionHelper.setItemStatus(item, -1);
                SelectionHelper.setItemSelected(item, false);
                item.setCheckedSize(0);
            }
        }
        // The dirty flag of the module named "app" follows allSelected; this step is skipped when
        // there is no session or no such module.
        if (dataSession != null) {
            BaseModule appModule = dataSession.getGridModuleByName("app");
            if (appModule != null) {
                appModule.setDirty(allSelected);
            }
        }
        // The back press closes the page once the selection is written, so callers such as
        // onOkClick need no further step.
        if (null != activity) {
            activity.onBackPressed();
        }
    }

    /**
     * Invalidating makes the host rebuild the options menu; without an activity, only an error is
     * logged.
     */
    public void refreshMenu() {
        needRefreshMenu = true;
        if (null != activity) {
            activity.invalidateOptionsMenu();
        } else {
            BackupLog.logError("AbsAppModuleSelectFragment", "refreshMenu activity is null");
        }
    }

    /**
     * Skipped when the fragment is not added, because getResources needs an attached fragment.
     * Otherwise both the menu item and the custom item get the select-all text and icon, taken
     * from one of two drawable sets chosen by UiUtil's version check.
     */
    public void updateSelectAllMenu() {
        if (!isAdded()) {
            return;
        }
        if (UiUtil.isNotEmui50()) {
            UiUtil.setMenuItem(selectAllMenuItem, StringIds2.select_all,
                    getResources().getDrawable(DrawableRes.menu_all_selector_emui4), false);
            UiUtil.setCustomMenuItem(customMenuItem, StringIds2.select_all,
                    getResources().getDrawable(DrawableRes.menu_all_selector_emui4), ColorRes.menu_text_black_color);
        } else {
            UiUtil.setMenuItem(selectAllMenuItem, StringIds2.select_all,
                    getResources().getDrawable(DrawableRes.menu_all_selector), false);
            UiUtil.setCustomMenuItem(customMenuItem, StringIds2.select_all,
                    getResources().getDrawable(DrawableRes.menu_all_selector), ColorRes.menu_text_black_color);
        }
    }

    /**
     * Mirror of updateSelectAllMenu that shows the deselect text, icon and color, and passes true
     * where that method passes false.
     */
    public void updateDeselectAllMenu() {
        if (!isAdded()) {
            return;
        }
        if (UiUtil.isNotEmui50()) {
            UiUtil.setMenuItem(selectAllMenuItem, StringIds2.select_null,
                    getResources().getDrawable(DrawableRes.menu_disall_selector_emui4), true);
            UiUtil.setCustomMenuItem(customMenuItem, StringIds2.select_null,
                    getResources().getDrawable(DrawableRes.menu_disall_selector_emui4), ColorRes.menu_text_jalam_color);
        } else {
            UiUtil.setMenuItem(selectAllMenuItem, StringIds2.select_null,
                    getResources().getDrawable(DrawableRes.menu_disall_selector), true);
            UiUtil.setCustomMenuItem(customMenuItem, StringIds2.select_null,
                    getResources().getDrawable(DrawableRes.menu_disall_selector), ColorRes.menu_text_jalam_color);
        }
    }

    public void refreshAllSelectEnabled() {
        if (dataSession == null) {
            return;
        }
        // Right select-all is usable once the session has loaded contacts and apps. With no session, the
        // previous value stays.
        allSelectEnabled = SelectionHelper.isTaskPaused(dataSession);
    }

    /**
     * Precondition: dataSession has been set, as onAttach does. While the data is not ready, the
     * header is hidden, the handler is registered and loading starts with argument 5; otherwise
     * the list is shown at once and the menu refreshed.
     */
    public void loadData() {
        if (!dataSession.isContactsAndAppsReady()) {
            progressBar.setVisibility(View.VISIBLE);
            headView.setVisibility(View.GONE);
            SelectionHelper.addHandler(dataSession, uiHandler);
            dataSession.startLoadAppsInfo(5);
        } else {
            showListView();
            refreshMenu();
        }
    }

    /**
     * Stable ids and no item animator are set before the items are handed over. The header and
     * list are shown and the progress bar hidden even when there is no adapter.
     */
    public void showListView() {
        BackupLog.logDebug("AbsAppModuleSelectFragment", " showListView");

        if (null != adapter) {
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(null);
            adapter.setItems(items);
            adapter.setItemClickCallback(this);
        }

        headView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views exist. allSelectLayout is null-checked because
        // initAllSelectLayout only looks it up on TV-type devices.
        if (!allSelectEnabled) {
            rightSelectAllCheckBox.setEnabled(false);
            if (allSelectLayout != null) {
                allSelectLayout.setEnabled(false);
            }
            rightSelectAllLayout.setEnabled(false);
            dataTextView.setEnabled(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement SelectionCallback to supply the session; otherwise no session is
        // set and only an error is logged.
        if (activity instanceof SelectionCallback) {
            SelectionCallback selectionCallback = (SelectionCallback) activity;
            setDataSession(SelectionHelper.getSelectionOperation(selectionCallback));
        } else {
            BackupLog.logError("AbsAppModuleSelectFragment", "onAttach err!");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            BackupLog.logInfo("AbsAppModuleSelectFragment", "view is null, do nothing");
            return;
        }

        // Both the system icon1 and icon2 ids and the layout's own icon ids are matched. The left
        // icon goes back, and the right icon commits the same way the OK button does.
        // all_select_layout acts like the right select-all.
        int id = view.getId();
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android")
                || id == IdRes.left_icon) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (id == IdRes.right_icon
                || id == Resources.getSystem().getIdentifier("icon2", "id", "android")) {
            onOkClick();
        } else if (id == IdRes.menu_all) {
            onSelectAllMenuClicked();
        } else if (id == IdRes.bt_ok) {
            onOkClick();
        } else if (id == IdRes.left_select_all_layout) {
            toggleLeftSelectAll();
        } else if (id == IdRes.right_select_all_layout) {
            toggleRightSelectAll();
        } else if (id == IdRes.all_select_layout) {
            toggleRightSelectAll();
        } else {
            BackupLog.logDebug("AbsAppModuleSelectFragment", "do nothing");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = getActivity();
        // Views are resized only when both base-class flags checked here are set and an activity
        // exists.
        if (!isEmui30 || !isOrientationSupported || null == activity) {
            return;
        }
        UiUtil.setViewFullWidth(getActivity(), recyclerView);
        UiUtil.setViewFullWidth(getActivity(), listItemView);
        UiUtil.setAdaptiveWidth(getActivity(), okButton);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupLog.logDebug("AbsAppModuleSelectFragment", "onCreate");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BackupLog.logDebug("AbsAppModuleSelectFragment", "onCreateView");
        // initData runs before inflation, so whatever the subclass prepares is in place when
        // loadData runs at the end of this method.
        initData(savedInstanceState);
        boolean isNotEmui50 = UiUtil.isNotEmui50();
        View view;
        if (isNotEmui50) {
            view = inflater.inflate(
                    UiUtil.getCp3LayoutId(activity, "frag_app_list_select",
                            LayoutRes.frag_app_list_select_emui4),
                    container, false);
        } else {
            view = inflater.inflate(
                    UiUtil.getCp3LayoutId(activity, "frag_app_list_select",
                            LayoutRes.frag_app_list_select),
                    container, false);
        }

        headView = (ViewGroup) ViewUtils.findView(view, IdRes.head);
        listItemView = ViewUtils.findView(headView, IdRes.list_item);
        progressBar = (LinearLayout) ViewUtils.findView(view, IdRes.search_ProgressBar);
        recyclerView = (HwRecyclerView) ViewUtils.findView(view, IdRes.list_lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        leftSelectAllCheckBox = (HwCheckBox) ViewUtils.findView(view, IdRes.left_select_all_cbox);
        UiUtil.setCheckBoxIcon(activity, leftSelectAllCheckBox);
        // The boxes do not take taps themselves; taps land on their enclosing layouts, which reach
        // the toggles through onClick.
        leftSelectAllCheckBox.setClickable(false);

        rightSelectAllCheckBox = (HwCheckBox) ViewUtils.findView(view, IdRes.right_select_all_cbox);
        UiUtil.setCheckBoxIcon(activity, rightSelectAllCheckBox);
        rightSelectAllCheckBox.setClickable(false);

        leftSelectAllLayout = (LinearLayout) ViewUtils.findView(view, IdRes.left_select_all_layout);
        rightSelectAllLayout = (LinearLayout) ViewUtils.findView(view, IdRes.right_select_all_layout);
        dataTextView = (TextView) ViewUtils.findView(view, IdRes.data_tv);

        okButton = (HwButton) ViewUtils.findView(view, IdRes.bt_ok);
        UiUtil.setAdaptiveWidth(getActivity(), okButton);

        leftSelectAllLayout.setOnClickListener(this);
        rightSelectAllLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Must come after the okButton lookup, since the TV branch moves focus to it. loadData
        // comes after all views are bound because it uses progressBar, headView and recyclerView.
        initAllSelectLayout(view);
        loadData();
        UiUtil.setViewFullWidth(getActivity(), recyclerView);
        UiUtil.setViewFullWidth(getActivity(), listItemView);
        NotchHelper.dispatchWindowInsets(getActivity(), recyclerView);
        return view;
    }

    public abstract void initData(Bundle savedInstanceState);

    @Override
    public void onDestroy() {
        super.onDestroy();
        BackupLog.logDebug("AbsAppModuleSelectFragment", "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        BackupLog.logDebug("AbsAppModuleSelectFragment", "onResume");
        setupActionBar();
    }

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    /**
     * Reapplies the title with the stored selectedCount after the base setup.
     */
    @Override
    public void setupActionBar() {
        super.setupActionBar();
        updateTitle(selectedCount);
    }

    public void setItems(List<AppModule> items) {
        this.items = items;
    }

    public final void initAllSelectLayout(View view) {
        // Only on TV-type devices is the combined all-select layout looked up and wired; elsewhere
        // allSelectLayout stays null.
        if (UiUtil.isTvCharacteristic()) {
            allSelectLayout = (LinearLayout) ViewUtils.findView(view, IdRes.all_select_layout);
            allSelectLayout.setOnClickListener(this);
            okButton.requestFocus();
        }
    }
}
