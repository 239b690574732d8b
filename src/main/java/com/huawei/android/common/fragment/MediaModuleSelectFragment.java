/*
 * Lists the folder groups of one media module type for backup selection and lets the user check
 * groups, check all, open a group's detail screen, and confirm. onActivityCreated either starts
 * loader 1 when the shared MediaModuleWorker singleton holds no modules for this type, or reuses
 * the cached list. onLoadFinished stores a copy in the worker, and both paths then go through
 * updateItemsAsync. That runs applyCheckedFiles on a worker thread and posts the list to handler,
 * and handleMessage, reached through deliverMessage, chooses the list or empty view. Check state
 * lives in both the worker and the adapter, and every toggle writes to both. confirmSelection
 * saves the checked names per root path in DialogConfig and hands the result back to the host
 * activity.
 */
package com.huawei.android.common.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.resource.drawable.StringIds2;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.ui.util.DataSelectUtil;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.cache.model.ModuleGroup;
import app.backup.execute.ModuleListAdapter;
import app.callback.IndexCallback;
import app.fragment.MediaModuleHandler;
import app.common.ui.DialogConfig;
import app.backup.media.load.MediaDataLoader;
import app.backup.media.load.MediaModuleWorker;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupMediaSelectDataActivity;
import com.huawei.android.backup.base.widget.HwMenuLayout;
import com.huawei.android.common.activity.MediaSelectDataActivity;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaModuleSelectFragment extends BackHandledFragment implements IndexCallback, View.OnClickListener,
    LoaderManager.LoaderCallbacks<List<ModuleGroup>>, AdapterView.OnItemClickListener {
    /**
     * Filled by showList from the worker; removeItemAndCheckEmpty removes groups from it when
     * action 115 reports a folder with no files left.
     */
    public List<ModuleGroup> items;

    public LinearLayout progressLayout;

    public LinearLayout noContentLayout;

    public TextView messageView;

    /**
     * Read from the "key_module_type" argument; it picks the empty-view icon, and the value 506
     * turns on recording of document types.
     */
    public int moduleType;

    public ListView listView;

    public ModuleListAdapter adapter;

    public HwButton okButton;

    public CheckBox selectAllBox;

    /**
     * Written only in onIndexPicked, by comparing checked and total counts; toggleSelectAll reads
     * it to choose which way to go.
     */
    public boolean allSelected = false;

    /**
     * When true, onResume refreshes the adapter once and clears it.
     */
    public boolean needRefresh = false;

    public MediaModuleWorker dataManager;

    /**
     * 113 and 114 choose the detail activity; 115 releases the worker's modules in onCreate and
     * onDestroy and turns on removal of emptied folders in onActivityResult.
     */
    public int action;

    /**
     * Passed on to the loader as its sub type and to the detail screen as "key_storage".
     */
    public int storage;

    public boolean isSelected = false; // 用于判断是否选择过数据(无论有无勾选)

    public boolean newPath = false;

    public boolean isPickMode = false; // 为true时点击条目只切换勾选状态

    public HwMenuLayout menuLayout;

    /**
     * Receives the message built in UpdateItemsRunnable.run.
     */
    public Handler handler = new MediaModuleHandler(this);

    /**
     * Static entry point into handleMessage for code outside this class.
     */
    public static void deliverMessage(MediaModuleSelectFragment fragment, Message message) {
        fragment.handleMessage(message);
    }

    /**
     * Used by UpdateItemsRunnable to post its result.
     */
    public static Handler getHandler(MediaModuleSelectFragment fragment) {
        return fragment.handler;
    }

    @Override
    public void setupActionBar() {
        // The menu layout starts hidden; refreshMenu(true) shows it once handleMessage sees data
        // or onIndexPicked sees a checked module.
        refreshMenu(false);
    }

    // 刷新菜单，并按是否有数据显示或隐藏菜单布局
    public final void refreshMenu(boolean isLoad) {
        BackupLog.logInfo("MediaModuleSelectFragment", "refreshMenu");
        if (activity != null) {
            // Asks the host to rebuild its options menu so it matches the new state.
            activity.invalidateOptionsMenu();
        }
        if (isLoad) {
            if (menuLayout != null) {
                menuLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (menuLayout != null) {
                menuLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setPickMode(boolean isPickMode) {
        this.isPickMode = isPickMode;
    }

    // 进入详情界面
    public final void openItemDetail(int position) {
        Intent intent = new Intent();
        // Only actions 113 and 114 set a target class on the intent.
        if (action == 113 || action == 114) {
            intent.setClass(activity, BackupMediaSelectDataActivity.class);
        }
        ModuleGroup item = null;
        if (adapter != null) {
            item = adapter.getItem(position);
        }

        // 若是document文件，需要携带文件类型
        if (moduleType == 506 && item != null) {
            intent.putExtra("key_doc_type", item.getModuleType());
        }
        // 模块类型
        intent.putExtra("key_module_type", moduleType);
        intent.putExtra("key_action", action);
        if (item != null) {
            // The root path goes out here and comes back in the result; onActivityResult uses it
            // to find the same group again.
            intent.putExtra("key_dir_path", item.getRootPath());
        }
        // 存储位置
        intent.putExtra("key_storage", storage);
        // onActivityResult does not check this request code; it reacts only to result code 31.
        startActivityForResult(intent, 23, null);
    }

    public boolean isSelectionConfirmed() {
        return isSelected;
    }

    @Override
    public boolean isSelectionEnabled() {
        // Always false for this fragment.
        return false;
    }

    public final void initAdapter() {
        // The fragment is passed in and also set as the listener, so check events come back to
        // onIndexPicked.
        adapter = new ModuleListAdapter(activity, this);
        adapter.setMode(moduleType);
        adapter.setListener(this); // 监听check事件
        // In pick mode a row tap only toggles its check, so the arrow leading to the detail screen
        // is hidden.
        adapter.setHideArrow(isPickMode);
    }

    // 刷新
    public final void notifyAdapterChanged() {
        adapter.refreshAll();
    }

    // 显示progress
    public final void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    // 显示列表为空
    public final void showEmptyView() {
        // Reached from a posted message, which can arrive after the fragment has left its
        // activity; getResources and getString need it attached.
        if (!isAdded()) {
            return;
        }
        listView.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        ColorDrawable drawable = (ColorDrawable) getResources().getDrawable(
            DrawableRes.android_color_textcolorsecondary, getContext().getTheme());
        messageView.setTextColor(drawable.getColor());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        Drawable iconDraw = null;
        // Types 504/513, 506/515, 503/512 and 505/514 each have an icon; any other type leaves the
        // message without a new top icon.
        switch (moduleType) {
            case 504:
            case 513:
                iconDraw = getResources().getDrawable(DrawableRes.ic_no_music);
                break;
            case 506: // no break
            case 515:
                iconDraw = getResources().getDrawable(DrawableRes.ic_no_file);
                break;
            case 503: // no break
            case 512:
                iconDraw = getResources().getDrawable(DrawableRes.ic_no_picture);
                break;
            case 505:
            case 514:
                iconDraw = getResources().getDrawable(DrawableRes.ic_no_video);
                break;
            default:
                break;
        }
        if (iconDraw != null) {
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, iconDraw, null, null);
        }
        messageView.setText(getString(StringIds2.no_datas));
        progressLayout.setVisibility(View.GONE);
    }

    // 显示列表
    public final void showList() {
        listView.setAdapter(adapter);
        // The items are reread from the worker rather than taken from the message; both load paths
        // store that same list in the worker first.
        items = dataManager.getModules(moduleType);
        adapter.setItems(items);
        listView.setVisibility(View.VISIBLE);
        noContentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BackupLog.logInfo("MediaModuleSelectFragment", "onActivityCreated ");
        // A null result means this module type has not been loaded yet. For action 115, onCreate
        // has already called releaseModules before this check.
        if (MediaModuleWorker.getInstance().getModules(moduleType) == null) {
            getLoaderManager().initLoader(1, null, this);
        } else {
            updateItemsAsync(MediaModuleWorker.getInstance().getModules(moduleType));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BackupLog.logDebug("MediaModuleSelectFragment", new Object[]{" onActivityResult resultCode = ", resultCode});
        // 无返回信息忽略即可
        if (data == null) {
            return;
        }
        // Result 31 carries the folder path and how many of its files are now checked.
        if (resultCode == 31) {
            String currentPath = data.getStringExtra("key_dir_path");
            int currentSize = data.getIntExtra("key_module_checked_num", 0);

            // If the path matches no group, nothing is updated.
            ModuleGroup group = adapter.findItemByRootPath(currentPath);
            if (group == null) {
                // 出现该情况无法更新界面状态, do nothing
                return;
            }
            group.setCheckedCount(currentSize);

            // 对于已删除文件夹处理
            if (action == 115) {
                int totalSize = data.getIntExtra("key_module_total_num", 0);
                group.setItemCount(totalSize);
                if (removeItemAndCheckEmpty(group, totalSize)) {
                    return;
                }
            }
            // Check states are recomputed after the count changes, so the row and the select-all
            // state stay in step.
            adapter.updateCheckStates();
            adapter.refreshAll();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // 按回退键返回
        int id = v.getId();
        // The back arrow can be the framework id "icon1", looked up at run time, or this layout's
        // left_icon.
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") || id == IdRes.left_icon) {
            Activity localActivity = getActivity();
            if (localActivity != null) {
                localActivity.onBackPressed();
            }
            return;
        }
        if (id == IdRes.check_box_select) {
            toggleSelectAll();
        } else if (id == Resources.getSystem().getIdentifier("icon2", "id", "android")) {
            confirmSelection();
        } else if (id == IdRes.right_icon) {
            confirmSelection();
        } else if (id == IdRes.bt_ok) {
            confirmSelection();
        } else {
            // 不需要处理
            BackupLog.logInfo("MediaModuleSelectFragment", "click do not need handle ");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = getActivity();
        // isEmui30 and isOrientationSupported are inherited fields. After rotation the button
        // width and list width are applied again for the new screen size.
        if (isEmui30 && isOrientationSupported && (activity != null)) {
            activity.invalidateOptionsMenu();
            UiUtil.setAdaptiveWidth(getActivity(), okButton);
            UiUtil.setViewFullWidth(getActivity(), listView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so moduleType and action are set before any
        // later lifecycle step uses them.
        dataManager = MediaModuleWorker.getInstance();
        final Bundle args = getArguments();
        if (args != null) {
            moduleType = args.getInt("key_module_type");
            action = args.getInt("key_action");
            // Drops the worker's cached modules for a fresh load; onDestroy does the same for this
            // action.
            if (action == 115) {
                dataManager.releaseModules();
            }
            storage = args.getInt("key_storage");
            newPath = args.getBoolean("key_is_newpath");
        }
        super.onCreate(savedInstanceState);
        BackupLog.logDebug("MediaModuleSelectFragment", "onCreate");
        setHasOptionsMenu(true);
    }

    @Override
    public Loader<List<ModuleGroup>> onCreateLoader(int id, Bundle args) {
        // The loader gets the module type, its name and the newPath flag; action becomes the load
        // type and storage the sub type.
        MediaDataLoader loader = new MediaDataLoader(getActivity(), moduleType, getModuleName(moduleType), newPath);
        loader.setLoadType(action);
        loader.setSubType(storage);
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BackupLog.logDebug("MediaModuleSelectFragment", "onCreateView");
        View view = null;
        if (inflater != null) {
            // The layout id is resolved through UiUtil from the name "frag_list_select", with
            // LayoutRes.frag_list_select passed as well.
            view = inflater.inflate(UiUtil.getCp3LayoutId(activity, "frag_list_select",
                LayoutRes.frag_list_select), container, false);
        }
        // 'no-content'布局
        noContentLayout = (LinearLayout) ViewUtils.findView(view, IdRes.nocontent_ll);

        // 'progress'布局
        progressLayout = (LinearLayout) ViewUtils.findView(view, IdRes.progress_ll);

        // 'no-file'提示
        messageView = (TextView) ViewUtils.findView(view, IdRes.dialog_msg_tv);

        // 全选框和确定按钮
        selectAllBox = (CheckBox) ViewUtils.findView(view, IdRes.check_box_select);
        okButton = (HwButton) ViewUtils.findView(view, IdRes.bt_ok);

        // 列表
        listView = (ListView) ViewUtils.findView(view, IdRes.list_lv);

        // listview底部增加footer view
        View footerView = View.inflate(getActivity(), LayoutRes.data_select_footer_view, null);
        // Passing false makes the footer non-selectable, so a tap on it does not reach
        // onItemClick.
        listView.addFooterView(footerView, null, false);
        // 初始化adapter
        initAdapter();
        // 列表点击事件
        listView.setOnItemClickListener(this);

        // 初始显示progress
        showProgress();

        UiUtil.setAdaptiveWidth(getActivity(), okButton);
        okButton.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        UiUtil.setViewFullWidth(getActivity(), listView);
        UiUtil.setCheckBoxIcon(getActivity(), selectAllBox);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (action == 115) {
            dataManager.releaseModules();
        }

        BackupLog.logDebug("MediaModuleSelectFragment", "onDestroy");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        // A row tap only toggles the group's check; the detail screen opens through
        // onItemViewClick.
        ModuleGroup item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        toggleItemChecked(item, position);
    }

    @Override
    public void onLoaderReset(Loader<List<ModuleGroup>> loader) {
        // Clears the rows when the loader's data is no longer valid.
        adapter.setItems(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        BackupLog.logDebug("MediaModuleSelectFragment", "onResume");
        if (needRefresh) {
            notifyAdapterChanged();
            needRefresh = false;
        }
    }

    /**
     * In pick mode a tap toggles the check. Otherwise it opens the detail screen, unless UiUtil
     * reports a rapid repeat click on the same view id, which is only logged.
     */
    public void onItemViewClick(View view, int position) {
        if (isPickMode) {
            ModuleGroup item = adapter.getItem(position);
            if (item == null) {
                return;
            }
            toggleItemChecked(item, position);
        } else if (view == null || UiUtil.isRapidClick(view.getId())) {
            BackupLog.logInfo("MediaModuleSelectFragment", "this is fast click media item");
        } else {
            // 详情界面
            openItemDetail(position);
            adapter.refreshAll();
        }
    }

    // 切换勾选状态
    public final void toggleSelectAll() {
        // allSelected is not changed here; onIndexPicked recomputes it. The worker and the adapter
        // are updated together so the saved checks match the screen.
        if (!allSelected) {
            // 全部勾选
            dataManager.setModulesChecked(moduleType, true);
            adapter.selectAll();
            selectAllBox.setChecked(true);
        } else {
            // 取消全部勾选
            dataManager.setModulesChecked(moduleType, false);
            adapter.deselectAll();
            selectAllBox.setChecked(false);
        }
    }

    // 处理消息
    public final void handleMessage(Message msg) {
        // msg.obj is the list set in UpdateItemsRunnable; messages whose obj is not a List are
        // ignored.
        Object obj = msg.obj;
        if (obj instanceof List<?>) {
            List<?> data = (List<?>) obj;
            if (!data.isEmpty()) {
                // 显示列表
                showList();
                refreshMenu(true);
            } else {
                // 无数据
                showEmptyView();
                refreshMenu(false);
            }
        }
    }

    public void toggleItemChecked(ModuleGroup item, int position) {
        // The adapter's current state is the source of truth; the flipped value goes to the worker
        // first and then to the adapter.
        boolean checked = adapter.isSelected(position);
        dataManager.setModuleChecked(item, !checked);
        adapter.setSelected(position, !checked);
        adapter.refreshAll();
    }

    /**
     * 创建新实例
     * @param modId
     *            ：模块类型
     * @param action
     *            ：操作类型
     * @param storage
     *            ：存储位置
     * @param newPath
     *            ：是否使用新路径
     * @return MediaModuleSelectFragment
     */
    public static MediaModuleSelectFragment newInstance(int modId, int action, int storage, boolean newPath) {
        // These keys are the ones onCreate reads back.
        Bundle args = new Bundle();
        args.putInt("key_module_type", modId);
        args.putInt("key_action", action);
        args.putInt("key_storage", storage);
        args.putBoolean("key_is_newpath", newPath);
        MediaModuleSelectFragment instance = new MediaModuleSelectFragment();
        instance.setArguments(args);
        return instance;
    }

    // 确认选择
    public final void confirmSelection() {
        // The flag is set before the loop, so a later early return still counts as a confirmed
        // selection.
        isSelected = true;
        int count = adapter.getCount();
        Map<String, List<String>> pathList = new HashMap<String, List<String>>();
        List<String> listValues = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            ModuleGroup item = adapter.getItem(i);
            // A null item ends the whole confirmation: nothing is saved and no result is returned.
            if (item == null) {
                return;
            }
            // Groups without files get no entry in pathList. Example: one group with 3 checked
            // names and one with null files gives pathList one entry, with a 3-element list.
            if (item.getFiles() != null) {
                Set<String> nameSet = dataManager.collectCheckedNames(item.getFiles());
                // document需要记录文件类型
                if (moduleType == 506 && nameSet != null && nameSet.size() > 0) {
                    // A document type is recorded only when the group has at least one
                    // checked name.
                    listValues.add(String.valueOf(item.getModuleType()));
                }
                // The checked names are stored on the group as its extensions, and their summed
                // size as its free space.
                item.setExtensions(nameSet);
                item.setFreeSpace(dataManager.sumCheckedSize(item.getFiles()));
                List<String> list = new ArrayList<String>(item.getExtensions());
                pathList.put(item.getRootPath(), list);
            }
        }
        // The document types are saved only for 506. A type is added to listValues only when its
        // group has at least one checked name.
        if (moduleType == 506) {
            DataSelectUtil.setSelectedDocTypes(listValues);
        }
        DialogConfig.getInstance().setPathList(moduleType, pathList);
        if (activity != null) {
            ((MediaSelectDataActivity) activity).returnResult();
            activity.onBackPressed();
        }
    }

    public final void updateItemsAsync(List<ModuleGroup> items) {
        // Each call starts a new thread.
        new Thread(new UpdateItemsRunnable(items), "updateViewThread").start();
    }

    @Override
    public void onIndexPicked(int index) {
        // 更新选择动作
        refreshMenu(dataManager.countCheckedModules(moduleType) > 0);

        // Example: 10 checked of 10 total ticks the select-all box; 9 of 10 clears it. 0 of 0 also
        // counts as all selected.
        if (dataManager.countCheckedFilesOfType(moduleType) == dataManager.getTotalNum(moduleType)) {
            allSelected = true;
            selectAllBox.setChecked(true);
        } else {
            allSelected = false;
            selectAllBox.setChecked(false);
        }
    }

    public final boolean removeItemAndCheckEmpty(ModuleGroup group, int size) {
        // size is the folder's new total; only 0 removes it. The result is true only when the list
        // became empty and the activity was asked to go back, and then the caller skips its
        // refresh.
        if (size == 0) {
            items.remove(group);
            Activity localActivity = getActivity();
            if (items.isEmpty()) {
                if (localActivity != null) {
                    localActivity.onBackPressed();
                }
                return true;
            }
            adapter.setItems(items);
        }
        return false;
    }

    @Override
    public void onLoadFinished(Loader<List<ModuleGroup>> loader, List<ModuleGroup> data) {
        // With null data the progress view stays shown.
        if (data == null) {
            return;
        }
        // 逻辑线程操作，单开线程更新
        List<ModuleGroup> listData = new ArrayList<ModuleGroup>(data);
        dataManager.setModules(moduleType, listData);
        updateItemsAsync(listData);
    }

    private class UpdateItemsRunnable implements Runnable {
        public List<ModuleGroup> items;

        public UpdateItemsRunnable(List<ModuleGroup> items) {
            this.items = items;
        }

        @Override
        public void run() {
            // Runs off the main thread: checked files are applied in the worker, then the list is
            // posted with what = 1.
            dataManager.applyCheckedFiles(moduleType);
            Message msg = Message.obtain();
            msg.obj = items;
            msg.what = 1;
            MediaModuleSelectFragment.getHandler(MediaModuleSelectFragment.this).sendMessage(msg);
        }
    }
}
