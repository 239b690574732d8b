/*
 * Shows a checkable list of the modules of one module type and writes the user's choice back onto
 * those modules when they confirm. The modules come from a provider that the host activity
 * supplies in onAttach. The type arrives in the fragment arguments: onCreate reads it and pulls
 * the matching list from the provider. onCreateView then builds the list, the select-all checkbox
 * and the OK button, and calls updateListState. For type 500 the list waits on the provider's
 * contact loader, with the shared handler registered to it; other types show the list as soon as
 * modules is non-null. Row taps and select-all change only the adapter's selection until
 * confirmSelection copies it onto each module and goes back.
 */
package com.huawei.android.common.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.log.BackupLog;
import app.cache.model.BaseModule;
import app.cache.model.SortableModule;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.ui.util.NotchHelper;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.backup.execute.BackupGridBaseAdapter;
import app.backup.execute.ModuleMultiChoiceAdapter;
import app.backup.execute.SmsListAdapter;
import app.callback.IndexCallback;
import app.callback.SelectionCallback;
import app.fragment.DbModuleHandler;
import app.fragment.SelectionHelper;
import app.backup.media.load.DataGridSelectOperation;

import com.huawei.uikit.hwbutton.widget.HwButton;

import java.util.List;

/**
 * Lets the user pick which database modules of one module type are selected.
 */
public class DbModuleSelectFragment extends BackHandledFragment
        implements IndexCallback, View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "DbModuleSelectFragment";

    public ListView listView;

    public CheckBox selectAllCheckBox;

    public HwButton okButton;

    public LinearLayout progressLayout;

    public LinearLayout selectAllLayout;

    public LinearLayout selectAllThirdLayout;

    public BackupGridBaseAdapter adapter;

    /**
     * Read from the "key_module_type" argument in onCreate. Value 500 picks the contact items and
     * 502 picks the SMS items and SmsListAdapter; any other value uses the other items.
     */
    public int moduleType;

    /**
     * Stays null until setItems runs. For types other than 500, a null list keeps the progress
     * view showing instead of the list.
     */
    public List<SortableModule> modules = null;

    /**
     * Set in onAttach only when the host activity implements SelectionCallback. While it is null,
     * updateProvider does nothing and type 500 shows the list without loading.
     */
    public DataGridSelectOperation moduleProvider = null;

    /**
     * Set by toggleSelectAll and onIndexPicked. confirmSelection copies it into the dirty flag of
     * the provider's "other" grid module.
     */
    public boolean isAllSelected = false;

    /**
     * Passed to the provider through SelectionHelper.addHandler while the contact loader runs.
     */
    public Handler handler = new DbModuleHandler(this);

    public DbModuleSelectFragment() {
    }

    /**
     * newInstance
     *
     * @param index module type
     * @return DbModuleSelectFragment
     */
    public static DbModuleSelectFragment newInstance(int index) {
        // The type travels in the arguments bundle under the same key that onCreate reads it back
        // from.
        Bundle extra = new Bundle();
        extra.putInt("key_module_type", index);
        DbModuleSelectFragment fragment = new DbModuleSelectFragment();
        fragment.setArguments(extra);
        return fragment;
    }

    /**
     * setModuleProvider
     *
     * @param provider DataGridSelectOperation
     */
    public void setModuleProvider(DataGridSelectOperation provider) {
        moduleProvider = provider;
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        // The title starts at a count of zero; onIndexPicked later updates it with the picked
        // index.
        updateTitle(0);
    }

    /**
     * Selects or clears every row through the adapter and mirrors the result on the checkbox.
     */
    public final void toggleSelectAll() {
        if (!isAllSelected) {
            adapter.selectAll();
            selectAllCheckBox.setChecked(true);
            isAllSelected = true;
        } else {
            adapter.deselectAll();
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * Iterates modules directly, so it expects setItems to have run with a non-null list.
     */
    public final int getAppLockedCount() {
        int count = 0;
        for (SortableModule item : modules) {
            // Null entries count as not app-locked.
            if (item == null || !item.isAppLocked()) {
                continue;
            }
            count += 1;
        }
        return count;
    }

    /**
     * Returns false for a null or empty list, otherwise true if any of the first modules.size()
     * adapter items is visible. showListView uses it to enable or disable the select-all checkbox.
     */
    public final boolean hasVisibleItem() {
        if (modules == null || modules.isEmpty()) {
            return false;
        }
        int totalCount = modules.size();
        boolean selected = false;
        for (int i = 0; i < totalCount; i += 1) {
            BaseModule item = adapter.getItem(i);
            selected = selected || item.isVisible();
        }
        return selected;
    }

    public void refreshMenu() {
        if (activity != null) {
            activity.invalidateOptionsMenu();
        } else {
            BackupLog.logError(TAG, "refreshMenu activity is null");
        }
    }

    /**
     * Loads the module list that matches the module type from the provider.
     */
    public void updateProvider() {
        if (moduleProvider == null) {
            return;
        }
        List<SortableModule> items;
        // Value 500 maps to the contact list and 502 to the SMS list; every other type falls back
        // to getOtherItems.
        if (moduleType == 500) {
            items = moduleProvider.getContactItems();
        } else if (moduleType == 502) {
            items = moduleProvider.getSmsItems();
        } else {
            items = moduleProvider.getOtherItems();
        }
        setItems(items);
    }

    /**
     * Shows the list, or the progress view while the modules are still loading.
     */
    public void updateListState() {
        if ((moduleType == 500)) {
            // Contacts are shown at once when there is no provider or SelectionHelper reports the
            // provider's task finished. Otherwise the progress view replaces the list, the handler
            // is registered, and the contact loader is started.
            if (moduleProvider == null || SelectionHelper.isTaskFinished(moduleProvider)) {
                showListView();
                refreshMenu();
            } else {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
                SelectionHelper.addHandler(moduleProvider, this.handler);
                moduleProvider.startContactInfoLoader();
            }
        } else {
            // For other types the list is ready as soon as modules is non-null, which
            // updateProvider in onCreate may already have made it.
            if (modules != null) {
                showListView();
                refreshMenu();
            } else {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showListView() {
        // Without both the list view and the adapter nothing changes, including the progress view.
        // Otherwise it binds the adapter, hands it the current modules, and swaps the progress
        // view for the list.
        if (listView != null && adapter != null) {
            BackupLog.logInfo(TAG, "showListView");
            listView.setAdapter(adapter);
            adapter.setItems(modules);
            listView.setVisibility(View.VISIBLE);
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
            boolean enabled = hasVisibleItem();
            selectAllCheckBox.setEnabled(enabled);
            selectAllCheckBox.setClickable(enabled);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate in the fragment lifecycle, so the provider is already set
        // when onCreate calls updateProvider.
        if (activity instanceof SelectionCallback) {
            setModuleProvider(SelectionHelper.getSelectionOperation((SelectionCallback) activity));
        } else {
            BackupLog.logError(TAG, "onAttach error!");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // The system icon ids are looked up by name on each click. The confirm and back icons
        // match either those ids or the app's own ids. The OK button and the confirm icon both
        // lead to confirmSelection, and the select-all menu item and the checkbox both lead to
        // toggleSelectAll.
        if (id == Resources.getSystem().getIdentifier(
                "icon2", "id", "android") || id == IdRes.right_icon) {
            confirmSelection();
        } else if (id == Resources.getSystem().getIdentifier(
                "icon1", "id", "android") || id == IdRes.left_icon) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (id == IdRes.menu_select_all) {
            toggleSelectAll();
        } else if (id == IdRes.bt_ok) {
            confirmSelection();
        } else if (id == IdRes.check_box_select_third) {
            toggleSelectAll();
        } else {
            BackupLog.logInfo(TAG, "click do not need handle");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = getActivity();
        // Widths are refitted and the menu rebuilt only when the base class flags isEmui30 and
        // isOrientationSupported are both set.
        if (isEmui30 && isOrientationSupported && activity != null) {
            UiUtil.setViewFullWidth(getActivity(), listView);
            UiUtil.setAdaptiveWidth(getActivity(), okButton);
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extra = getArguments();
        if (extra != null) {
            moduleType = extra.getInt("key_module_type");
        } else {
            // With no arguments the type defaults to 500.
            moduleType = 500;
        }
        // updateProvider runs before super.onCreate and relies on the provider set in onAttach.
        updateProvider();
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (inflater == null) {
            // Without an inflater an empty placeholder view is returned and none of the view
            // fields or the adapter are set.
            return new View(getContext());
        }
        BackupLog.logInfo(TAG, "onCreateView savedInstanceState = ", savedInstanceState);
        final int layout = UiUtil.getCp3LayoutId(activity,
                "frag_list_select", LayoutRes.frag_list_select);
        View view = inflater.inflate(layout, container, false);

        progressLayout = (LinearLayout) ViewUtils.findView(view, IdRes.progress_ll);
        selectAllLayout = (LinearLayout) ViewUtils.findView(view, IdRes.ll_select_all);
        selectAllThirdLayout = (LinearLayout) ViewUtils.findView(view, IdRes.ll_select_all_third);

        // The plain select-all row is hidden; the "third" row, which holds the select-all
        // checkbox, is the one shown.
        selectAllLayout.setVisibility(View.GONE);
        selectAllThirdLayout.setVisibility(View.VISIBLE);

        listView = (ListView) ViewUtils.findView(view, IdRes.list_lv);
        listView.setDivider(null);
        View footerLayout = View.inflate(activity, LayoutRes.data_select_footer_view, null);
        // The footer is added with isSelectable false, so tapping it does not count as a row
        // choice.
        listView.addFooterView(footerLayout, null, false);

        // The adapter is created here, but updateListState, which needs the adapter, the list and
        // the checkbox, runs only after all views are bound below.
        initAdapter(savedInstanceState);

        ViewUtils.setListChoiceMode(listView);
        listView.setOnItemClickListener(this);

        selectAllCheckBox = (CheckBox) ViewUtils.findView(view, IdRes.check_box_select_third);
        okButton = (HwButton) ViewUtils.findView(view, IdRes.bt_ok);
        UiUtil.setAdaptiveWidth(getActivity(), okButton);
        okButton.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);

        UiUtil.setCheckBoxIcon(getActivity(), selectAllCheckBox);

        updateListState();
        UiUtil.setViewFullWidth(getActivity(), listView);
        NotchHelper.dispatchWindowInsets(getActivity(), listView);
        NotchHelper.dispatchWindowInsets(getActivity(), selectAllThirdLayout);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BackupLog.logInfo(TAG, "onDestroy");
        // The adapter is null when onCreateView returned early at the inflater check.
        if (adapter != null) {
            adapter.detachActivity();
        }
    }

    @Override
    public void onDetach() {
        BackupLog.logInfo(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps on disabled rows are ignored; otherwise the row's selection flips and the adapter
        // is told to refresh.
        if ((adapter == null) || !(adapter.isEnabled(position))) {
            return;
        }
        boolean selected = adapter.isSelected(position);
        adapter.setSelected(position, !selected);
        adapter.notifyItemsChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        BackupLog.logInfo(TAG, "onResume");
    }

    /**
     * setItems
     *
     * @param items modules shown in the list
     */
    public void setItems(List<SortableModule> items) {
        modules = items;
    }

    public void initAdapter(final Bundle savedInstanceState) {
        // Type 502, whose items come from getSmsItems, uses SmsListAdapter. Other types use
        // ModuleMultiChoiceAdapter, where select-all is allowed per the base class autoBackup
        // flag. Either way, this fragment is then registered with the adapter through
        // SelectionHelper.
        if (moduleType == 502) {
            adapter = new SmsListAdapter(activity);
        } else {
            adapter = new ModuleMultiChoiceAdapter(activity);
            adapter.setAllowSelectAll(autoBackup);
        }
        SelectionHelper.addOnSelectListener(adapter, this);
    }

    /**
     * Writes the list selection back to the modules and leaves the page.
     */
    public final void confirmSelection() {
        // Selected modules are fully checked and get their real size as checkedSize; unselected ones
        // lose read-only and get checkedSize 0. Null entries are skipped.
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            BaseModule sortableModule = adapter.getItem(i);
            if (adapter.isSelected(i)) {
                if (sortableModule != null) {
                    SelectionHelper.setAllChecked(sortableModule, true);
                    sortableModule.setCheckedSize(sortableModule.getRealSize());
                }
            } else {
                if (sortableModule != null) {
                    sortableModule.setReadOnly(false);
                    sortableModule.setCheckedSize(0L);
                }
            }
        }
        if (moduleProvider != null) {
            // The provider's grid module named "other" takes isAllSelected as its dirty flag.
            BaseModule otherModule = moduleProvider.getGridModuleByName("other");
            if (otherModule != null) {
                otherModule.setDirty(isAllSelected);
            }
        }
        // Leaving goes through the activity's back handling, the same way the back icon does.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    @Override
    public void onIndexPicked(int index) {
        // Takes index as the number of picked items; both the title and the comparison below use
        // it that way.
        updateTitle(index);
        int count = 0;
        if (moduleProvider != null) {
            count = moduleProvider.getModuleCountByType(moduleType);
        }
        // All selectable modules are picked when the picked count equals the non-app-locked ones
        int num = count - getAppLockedCount();
        // For example, 10 modules of this type with 2 app-locked give num 8, so only index 8 marks
        // everything selected; num of 0 or less never does.
        if (num > 0 && index == num) {
            isAllSelected = true;
            selectAllCheckBox.setChecked(true);
        } else {
            isAllSelected = false;
            selectAllCheckBox.setChecked(false);
        }
    }
}
