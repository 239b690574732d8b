/*
 * Shows the media files of one module group, picked by module type and directory, in a grid or a
 * list, and lets the user select them, open one in an outside viewer, or delete them after a
 * confirm dialog. onCreate reads the arguments, initEmuiFlags fetches the shared
 * MediaModuleWorker, and onCreateView picks the view kind, builds the adapter and calls loadData.
 * The adapter reports selection changes back through onIndexPicked, which keeps selectedCount and
 * allSelected current. A deletion copies mediaList into displayItems, removes the chosen paths
 * there, then posts RefreshTask to copy the result back into mediaList and the adapter.
 */
package com.huawei.android.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import app.resource.drawable.ColorRes;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.cache.model.BaseModule;
import app.cache.model.FileModule;
import app.cache.model.ModuleGroup;
import app.backup.media.MediaFileUtil;
import app.backup.media.load.MediaModuleWorker;
import app.backup.execute.FileGridAdapter;
import app.callback.IndexCallback;
import app.fragment.ActivityStarter;
import app.fragment.DeleteConfirmListener;
import app.fragment.MediaLeafHandler;
import app.image.cache.ImageLoader;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.uihelp.HwCustomMenuItem;
import com.huawei.android.backup.base.widget.HwMenuLayout;
import com.huawei.android.content.IntentExEx;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance acts as adapter index callback, click listener, list item listener and scroll
 * listener, so every event on this screen comes back to the same fields.
 */
public class MediaLeafSelectFragment extends BackHandledFragment implements IndexCallback, View.OnClickListener,
    AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Read from "key_module_type"; it decides grid or list, the viewer MIME type and the
     * empty-state image.
     */
    public int moduleType;

    /**
     * Read from "key_action"; 113 with certain module types selects the grid, and 115 makes
     * isSelectionEnabled turn on delete mode.
     */
    public int action;

    /**
     * Read from "key_dir_path"; loadData combines it with moduleType to find the ModuleGroup.
     */
    public String dirPath;

    public FileGridAdapter adapter = null;

    public MenuItem selectAllMenuItem;

    public HwCustomMenuItem customMenuItem;

    /**
     * Recomputed in onIndexPicked; toggleSelectAll reads it to choose between selectAll and
     * deselectAll.
     */
    public boolean allSelected = false;

    public HwButton okButton;

    public boolean activityCreated = false;

    /**
     * Within this class it is only ever set to true, by cancelSelection and by isSelectionEnabled
     * when action is 115.
     */
    public boolean deleteMode = false;

    /**
     * Last count from onIndexPicked, set back to 0 after a deletion.
     */
    public int selectedCount;

    public LinearLayout noContentLayout;

    public LinearLayout progressLayout;

    public ImageView noContentImage;

    public CheckBox selectAllCheckBox;

    public HwProgressDialogInterface progressDialog;

    /**
     * Assigned in initEmuiFlags and used by loadData with no null check, so initEmuiFlags has to
     * run before onCreateView.
     */
    public MediaModuleWorker dataManager;

    /**
     * Holds the list that ModuleGroup.getFiles() returned; RefreshTask clears and refills this
     * same list object in place instead of replacing the reference.
     */
    public List<FileModule> mediaList = null;

    public GridView gridView;

    public HwMenuLayout menuLayout;

    public UiUtil.GridLayout gridLayoutSpec;

    /**
     * Either the GridView or the ListView chosen in onCreateView; every show and hide call goes
     * through this field.
     */
    public AdapterView<? super BaseAdapter> adapterView;

    /**
     * scheduleRefresh posts message 1 to this handler; what that message triggers is up to
     * MediaLeafHandler.
     */
    public Handler handler = new MediaLeafHandler(this);

    /**
     * Staging list for deletions: deleteAndUpdate fills it from mediaList and removes deleted
     * paths, then RefreshTask copies it back.
     */
    public List<FileModule> displayItems = new ArrayList<>();

    /**
     * Returns the live field itself, so callers see and affect later changes.
     */
    public static List getDisplayItems(MediaLeafSelectFragment fragment) {
        return fragment.displayItems;
    }

    public void resetTitle() {
        updateTitle(0);
    }

    /**
     * Sets the adapter again on every call; onIndexPicked calls this too, so each selection change
     * re-attaches the adapter before the list is shown and the progress and empty layouts are
     * hidden.
     */
    public void showItems(List<FileModule> items) {
        adapterView.setAdapter(adapter);
        adapter.setFileItems(items);
        adapterView.setVisibility(View.VISIBLE);
        noContentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * Runs on the worker thread started by ViewFileTask and hands the finished intent to
     * startViewIntent, which moves to the UI thread. It returns silently for a missing item, a
     * path under the backup folder, a detached activity or a FileProvider failure.
     */
    public void viewFile(int id) {
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        String type = MediaFileUtil.getMimeType(moduleType);
        FileModule itemData = adapter.getItem(id);
        // The extra IntentExEx flag is applied only from API level 26, and before the item check,
        // so it is set even on intents that are then dropped.
        if (Build.VERSION.SDK_INT >= 26) {
            IntentExEx.addHwFlags(viewIntent, 16);
        }

        if (itemData == null) {
            return;
        }

        // Paths containing this backup folder segment count as encrypted and are never handed to a
        // viewer.
        if (itemData.getFullPath().contains("/Huawei/Backup")) {
            BackupLog.error("MediaLeafSelectFragment", "viewFile: encrypt media file not support preview.");
            return;
        }

        File file = SdCardFileUtils.getSdCardFile(itemData.getFullPath());
        if (Build.VERSION.SDK_INT >= 24) {
            Activity detailActivity = getActivity();
            if (detailActivity == null) {
                BackupLog.warn("MediaLeafSelectFragment", "viewFile: activity should not be null !");
                return;
            }

            viewIntent.addFlags(1);
            try {
                Uri uriApp = FileProvider.getUriForFile(detailActivity.getApplicationContext(), "com.huawei.KoBackup.fileProvider", file);
                viewIntent.setDataAndType(uriApp, type);
            } catch (IllegalArgumentException exception) {
                BackupLog.error("MediaLeafSelectFragment", "viewFile: error argument");
                return;
            }
        } else {
            viewIntent.setDataAndType(Uri.fromFile(file), type);
        }
        startViewIntent(viewIntent);
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public boolean isActivityCreated() {
        return activityCreated;
    }

    /**
     * Uses the inherited activity field; must run before loadData, because showItems calls methods
     * on the adapter.
     */
    public void initAdapter() {
        adapter = new FileGridAdapter(activity);
        adapter.setViewType(moduleType);
        adapter.setGridType(action);
        adapter.setItemClickListener(this);
        adapter.setListener(this);
    }

    /**
     * Does nothing until both gridView and gridLayoutSpec exist; orientation decides which spec
     * values are applied to width and column count.
     */
    public final void updateGridLayout() {
        if (gridView != null && gridLayoutSpec != null) {
            if (UiUtil.isPortrait(getActivity())) {
                gridView.setColumnWidth(gridLayoutSpec.getCellWidth());
                gridView.setNumColumns(gridLayoutSpec.getColumns());
            } else {
                gridView.setColumnWidth(gridLayoutSpec.getRows());
                gridView.setNumColumns(gridLayoutSpec.getRows());
            }
        }
    }

    /**
     * getActivity() must be non-null here; deleteAndUpdate checks this before calling.
     */
    public final void refreshData() {
        RefreshTask refreshTask = new RefreshTask();
        getActivity().runOnUiThread(refreshTask);
    }

    /**
     * loadData and RefreshTask call this whenever the list turns out empty, with a 100 ms delay.
     */
    public void scheduleRefresh() {
        handler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * Fetches a fresh spec for the current activity before applying spacing, so a rotation or
     * resize picks up new values, then reapplies width and columns.
     */
    public final void updateGridSpacing() {
        gridLayoutSpec = UiUtil.getGridLayout(getActivity());
        if (gridView != null && gridLayoutSpec != null) {
            gridView.setHorizontalSpacing(gridLayoutSpec.getSpacing());
            gridView.setVerticalSpacing(gridLayoutSpec.getSpacing());
        }
        updateGridLayout();
    }

    /**
     * Returns early when the fragment is not attached, since getResources() throws on a detached
     * fragment; a UiUtil platform check picks which of two drawables is used.
     */
    public void updateSelectAllMenu() {
        if (!isAdded()) {
            return;
        }
        if (UiUtil.isNotEmui50()) {
            UiUtil.setMenuItem(selectAllMenuItem, StringIds2.select_all, this.getResources().getDrawable(DrawableRes.menu_all_selector_emui4), false);
            UiUtil.setCustomMenuItem(customMenuItem, StringIds2.select_all, this.getResources().getDrawable(DrawableRes.menu_all_selector_emui4),
                ColorRes.menu_text_black_color);

        } else {
            UiUtil.setMenuItem(selectAllMenuItem, StringIds2.select_all, this.getResources().getDrawable(DrawableRes.menu_all_selector), false);
            UiUtil.setCustomMenuItem(customMenuItem, StringIds2.select_all, this.getResources().getDrawable(DrawableRes.menu_all_selector),
                ColorRes.menu_text_black_color);
        }
    }

    /**
     * Mirror of updateSelectAllMenu with the deselect text, drawables and colour, and true as the
     * last argument.
     */
    public void updateDeselectAllMenu() {
        if (!isAdded()) {
            return;
        }
        if (UiUtil.isNotEmui50()) {
            UiUtil.setMenuItem(selectAllMenuItem, StringIds2.select_null, this.getResources().getDrawable(DrawableRes.menu_disall_selector_emui4), true);
            UiUtil.setCustomMenuItem(customMenuItem, StringIds2.select_null, this.getResources().getDrawable(DrawableRes.menu_disall_selector_emui4),
                ColorRes.menu_text_jalam_color);
        } else {
            UiUtil.setMenuItem(selectAllMenuItem, StringIds2.select_null, this.getResources().getDrawable(DrawableRes.menu_disall_selector), true);
            UiUtil.setCustomMenuItem(customMenuItem, StringIds2.select_null, this.getResources().getDrawable(DrawableRes.menu_disall_selector),
                ColorRes.menu_text_jalam_color);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        BackupLog.info("MediaLeafSelectFragment", "onActivityCreated ");
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // system title bar icons: icon1 goes back, icon2 confirms
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") || id == IdRes.left_icon) {
            Activity backActivity = getActivity();
            if (backActivity != null) {
                backActivity.onBackPressed();
            }
        } else if (id == IdRes.check_box_select) {
            toggleSelectAll();
        } else if (id == Resources.getSystem().getIdentifier("icon2", "id", "android") || id == IdRes.bt_ok) {
            cancelSelection();
        } else if (id == IdRes.cb_layout) {
            // The tapped view carries its adapter position in its tag.
            int selectId = getTagPosition(view);
            adapter.toggleSelection(selectId);
        } else if (id == IdRes.ll_module_info || id == IdRes.sys_app_icon) {
            int focusId = getTagPosition(view);
            // A new thread is started for each tap; viewFile returns to the UI thread through
            // startViewIntent.
            new Thread(new ViewFileTask(focusId), "viewFileThread").start();
        } else if (id == IdRes.delete_menu) {
            deleteSelected();
        } else {
            BackupLog.debug("MediaLeafSelectFragment", "click do not need handle");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = getActivity();
        // Runs on every change, but adjustViewHeight itself skips the empty layout unless it is
        // visible.
        adjustViewHeight(getActivity(), noContentLayout);
        if (isEmui30 && isOrientationSupported && activity != null) {
            // Only module types 503 and 505 get grid spacing work; past the split size the spec is
            // recomputed, below it the old spec is reapplied.
            if (moduleType == 503 || moduleType == 505) {
                if (UiUtil.isSplitSizeReached(getActivity())) {
                    updateGridSpacing();
                } else {
                    updateGridLayout();
                }
                // The argument is true in landscape, which selects the smaller bottom padding in
                // updateGridPadding.
                updateGridPadding(UiUtil.isPortrait(HwBackupBaseApplication.getInstance()) ? false : true);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                UiUtil.setViewFullWidth(getActivity(), adapterView);
            }
            // The options menu is rebuilt only below the split size.
            if (!UiUtil.isSplitSizeReached(getActivity())) {
                activity.invalidateOptionsMenu();
            }
            UiUtil.setAdaptiveWidth(getActivity(), okButton);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate so moduleType, action and dirPath are set from
        // the start.
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }
        super.onCreate(savedInstanceState);
        BackupLog.debug("MediaLeafSelectFragment", "onCreate");
        // Needed for the fragment to receive options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            BackupLog.info("MediaLeafSelectFragment", "inflater is null");
            // Returns an empty placeholder view; none of the fields below are set in this case.
            return new View(getContext());
        }
        BackupLog.info("MediaLeafSelectFragment", "onCreateView");
        View view = inflater.inflate(UiUtil.getCp3LayoutId(activity, "frag_leaf_module_select", LayoutRes.frag_leaf_module_select), container, false);
        noContentLayout = (LinearLayout) ViewUtils.findView(view, IdRes.nocontent_ll);
        progressLayout = (LinearLayout) ViewUtils.findView(view, IdRes.progress_ll);
        noContentImage = (ImageView) ViewUtils.findView(view, IdRes.no_content_img);
        selectAllCheckBox = (CheckBox) ViewUtils.findView(view, IdRes.check_box_select);
        okButton = (HwButton) ViewUtils.findView(view, IdRes.bt_ok);

        // The grid is used only when action is 113 and moduleType is 503, 505, 512 or 514; for
        // example moduleType 504 with action 113 gets the list.
        boolean isGridType = (moduleType == 503 || moduleType == 505
            || moduleType == 512 || moduleType == 514)
            && action == 113;
        if (isGridType) {
            gridView = (GridView) ViewUtils.findView(view, IdRes.grid_gv);
            // updateGridSpacing already calls updateGridLayout, so the next line reapplies the
            // same values.
            updateGridSpacing();
            updateGridLayout();
            gridView.setOnScrollListener(this);
            updateGridPadding(UiUtil.isPortrait(HwBackupBaseApplication.getInstance()) ? false : true);
            adapterView = gridView;
        } else {
            ListView listView = (ListView) ViewUtils.findView(view, IdRes.list_lv);
            // The footer is added as not selectable, so taps on it never reach onItemClick.
            listView.addFooterView(View.inflate(getActivity(), LayoutRes.data_select_footer_view, null), null, false);
            ViewUtils.setListChoiceMode(listView);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
            adapterView = listView;
            UiUtil.setViewFullWidth(getActivity(), adapterView);
        }
        adapterView.setVisibility(View.VISIBLE);

        // The adapter has to exist before loadData, which may pass it to adapterView through
        // showItems.
        initAdapter();
        loadData();
        UiUtil.setAdaptiveWidth(getActivity(), okButton);
        okButton.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);
        UiUtil.setCheckBoxIcon(getActivity(), selectAllCheckBox);
        return view;
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            // Dismissed before super.onDestroy so the dialog is not left showing after the
            // fragment is gone.
            progressDialog.dismiss();
        }
        super.onDestroy();
        BackupLog.info("MediaLeafSelectFragment", "onDestroy");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if (adapter == null) {
            return;
        }
        adapter.toggleSelection(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        BackupLog.info("MediaLeafSelectFragment", "onResume");
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int itemNums) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 resumes image requests and redraws so thumbnails skipped during scrolling get
        // filled in; state 1 only resumes; every other state pauses loading.
        switch (scrollState) {
            case 0:
                ImageLoader.getInstance().resumeRequests();
                adapter.notifyDataSetChanged();
                break;
            case 1:
                ImageLoader.getInstance().resumeRequests();
                break;
            default:
                ImageLoader.getInstance().pauseRequests();
                break;
        }
    }

    /**
     * The progress view is shown first; when no group matches, the method returns and leaves the
     * progress view up. An empty list schedules a refresh and hides the menu, a non-empty one is
     * shown with the menu visible.
     */
    public void loadData() {
        showProgressView();
        ModuleGroup mediaGroup = dataManager.findModuleByPath(moduleType, dirPath);
        if (mediaGroup == null) {
            return;
        }
        mediaList = mediaGroup.getFiles();
        if (mediaList == null || mediaList.isEmpty()) {
            scheduleRefresh();
            refreshMenu(false);
        } else {
            showItems(mediaList);
            refreshMenu(true);
        }
    }

    public void showEmptyView() {
        if (!isAdded()) {
            return;
        }
        // The layout is made visible before adjustViewHeight, which ignores views that are not
        // visible.
        adapterView.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.VISIBLE);
        adjustViewHeight(getActivity(), noContentLayout);

        // ic_no_file is the default; module types 503, 504 and 505 replace it, and 506 sets the
        // same default again.
        Drawable drawable = getResources().getDrawable(DrawableRes.ic_no_file);
        switch (moduleType) {
            case 503:
                drawable = getResources().getDrawable(DrawableRes.ic_no_picture);
                break;
            case 504:
                drawable = getResources().getDrawable(DrawableRes.ic_no_music);
                break;
            case 505:
                drawable = getResources().getDrawable(DrawableRes.ic_no_video);
                break;
            case 506:
                drawable = getResources().getDrawable(DrawableRes.ic_no_file);
                break;
            default:
                break;
        }

        if (noContentImage != null) {
            noContentImage.setImageDrawable(drawable);
        }
        progressLayout.setVisibility(View.GONE);
    }

    public void showProgressView() {
        noContentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        adapterView.setVisibility(View.GONE);
    }

    /**
     * Writes the adapter's selection into the items: a selected item becomes read-only with its
     * real size as checked size, an unselected one is cleared to 0. With three items and only
     * index 1 selected, only item 1 keeps its size.
     */
    public void resetItemStates() {
        int count = adapter.getCount();
        for (int index = 0; index < count; index++) {
            BaseModule item = adapter.getItem(index);
            if (adapter.isSelected((long) index)) {
                if (item != null) {
                    item.setReadOnly(true);
                    item.setCheckedSize(item.getRealSize());
                }
            } else if (item != null) {
                item.setReadOnly(false);
                item.setCheckedSize(0L);
            }
        }
    }

    /**
     * Takes a raw List, so each element has to be a String or the loop in deleteAndUpdate throws
     * ClassCastException.
     */
    public static void removeFiles(MediaLeafSelectFragment fragment, List files) {
        fragment.deleteAndUpdate(files);
    }

    public final DialogInterface.OnClickListener createDeleteListener(List<String> files) {
        // The listener is given this fragment and the path list that is to be deleted.
        return new DeleteConfirmListener(this, files);
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, so only its two buttons close it;
     * cancel has no listener and only dismisses.
     */
    public final void showDeleteConfirm(List<String> files) {
        Activity activity = getActivity();
        if (activity != null) {
            HwDialogInterface dialog = WidgetBuilder.createDialog(activity);
            dialog.setMessage(getString(StringIds2.FileManager_delete_prompt));
            dialog.setNegativeButton(StringIds2.cancel, null);
            dialog.setPositiveButton(StringIds2.FileManager_delete, createDeleteListener(files));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(ColorRes.emui_color_8));
        }
    }

    /**
     * Turns selected ids into full paths, skipping null ids and ids with no item; an empty
     * selection still opens the dialog with an empty list.
     */
    public final void deleteSelected() {
        List<String> fileNameList = new ArrayList<String>();
        for (Long index : adapter.getSelectedIds()) {
            if (index == null) {
                continue;
            }
            FileModule data = adapter.getItem(index.intValue());
            if (data != null) {
                fileNameList.add(data.getFullPath());
            }
        }
        showDeleteConfirm(fileNameList);
    }

    /**
     * Carries the tapped position onto the worker thread that calls viewFile.
     */
    private class ViewFileTask implements Runnable {
        public int position;

        public ViewFileTask(int focusid) {
            position = focusid;
        }

        @Override
        public void run() {
            viewFile(position);
        }
    }

    /**
     * Runs on the UI thread. With 5 files and 2 deleted, mediaList ends with 3 and the menu stays;
     * with all deleted, or when mediaList is null, the adapter gets that list, a refresh is
     * scheduled and the menu is hidden.
     */
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            if (mediaList != null) {
                mediaList.clear();
                mediaList.addAll(displayItems);
                adapter.setFileItems(mediaList);
                if (!mediaList.isEmpty()) {
                    refreshMenu(true);
                    return;
                }
            }
            adapter.setFileItems(mediaList);
            scheduleRefresh();
            refreshMenu(false);
        }
    }

    /**
     * Only keys that are present overwrite fields; missing keys keep the current values, 0, 0 and
     * null by default.
     */
    public void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("key_module_type")) {
            moduleType = bundle.getInt("key_module_type");
        }
        if (bundle.containsKey("key_action")) {
            action = bundle.getInt("key_action");
        }
        if (bundle.containsKey("key_dir_path")) {
            dirPath = bundle.getString("key_dir_path");
        }
    }

    @Override
    public boolean isSelectionEnabled() {
        if (action == 115) {
            setDeleteMode(true);
            resetItemStates();
            return false;
        }
        return false;
    }

    /**
     * Only the bottom padding changes, 6 dp in landscape and 54 dp in portrait, and only when the
     * inherited isEmui50 flag is set.
     */
    public final void updateGridPadding(boolean isOnLandScope) {
        if (gridView == null) {
            return;
        }
        if (isEmui50) {
            if (isOnLandScope) {
                gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(),
                    UiUtil.dpToPx(HwBackupBaseApplication.getInstance().getApplicationContext(), 6.0F));
            } else {
                gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(),
                    UiUtil.dpToPx(HwBackupBaseApplication.getInstance().getApplicationContext(), 54.0F));
            }
        }
    }

    @Override
    public void initEmuiFlags() {
        super.initEmuiFlags();
        // The base flags are set up before the worker singleton is taken.
        dataManager = MediaModuleWorker.getInstance();
    }

    /**
     * Both branches rebuild the options menu; they differ only in whether menuLayout is shown.
     */
    public void refreshMenu(boolean isMenuItemVisible) {
        BackupLog.info("MediaLeafSelectFragment", "refreshMenu");
        if (isMenuItemVisible) {
            if (this.activity != null) {
                this.activity.invalidateOptionsMenu();
            }
            if (this.menuLayout != null) {
                this.menuLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.activity != null) {
                this.activity.invalidateOptionsMenu();
            }
            if (this.menuLayout != null) {
                this.menuLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With mediaList [a, b, c] and files [b], displayItems becomes [a, c] and RefreshTask later
     * makes mediaList [a, c]. Each path removes one matching entry, so a path given twice removes
     * two duplicates. If the activity is gone, displayItems is changed but mediaList is not.
     */
    public final void deleteAndUpdate(List<String> files) {
        displayItems.clear();
        if (mediaList != null) {
            displayItems.addAll(mediaList);
        }
        for (String fileName : files) {
            if (fileName == null) {
                continue;
            }
            removeItemByPath(fileName);
        }
        if (adapter != null) {
            adapter.clearSelection();
        }
        setSelectedCount(0);
        if (getActivity() == null) {
            BackupLog.error("MediaLeafSelectFragment", "deleteAndUpdate activity is null");
            return;
        }
        refreshData();
    }

    /**
     * The choice depends on allSelected, which only changes when onIndexPicked is called.
     */
    public void toggleSelectAll() {
        if (!allSelected) {
            adapter.selectAll();
        } else {
            adapter.deselectAll();
        }
    }

    /**
     * Turns on delete mode and copies the selection into the items before leaving through the
     * activity's back handling.
     */
    public void cancelSelection() {
        setDeleteMode(true);
        resetItemStates();
        if (this.activity != null) {
            this.activity.onBackPressed();
        }
    }

    /**
     * Stops after the first match; removing during a for-each and then going on would throw
     * ConcurrentModificationException. Null entries are skipped.
     */
    public final void removeItemByPath(String filePath) {
        for (final FileModule data : displayItems) {
            if (data != null) {
                if (data.getFullPath().equals(filePath)) {
                    displayItems.remove(data);
                    break;
                }
            }
        }
    }

    @Override
    public void onIndexPicked(int selected) {
        showItems(adapter.fileItems);
        BackupLog.debug("MediaLeafSelectFragment", new Object[] {"onItemSelectedChange count = ", selected});
        setSelectedCount(selected);
        allSelected = selected == adapter.getCount();
    }

    /**
     * A missing or non-Integer tag gives 0, so the tap acts on the first item.
     */
    public final int getTagPosition(View view) {
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            return (Integer) tag;
        }
        return 0;
    }

    /**
     * Can be called from a worker thread; the intent is started by ActivityStarter on the UI
     * thread, and nothing happens once the fragment is detached.
     */
    public final void startViewIntent(Intent intent) {
        if (!isAdded()) {
            return;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new ActivityStarter(this, intent));
    }

    /**
     * 调整数据为空的view的位置
     *
     * @param activity activity
     * @param view     view
     */
    public void adjustViewHeight(Context activity, View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }

        DisplayMetrics dm = UiUtil.getDisplayMetrics(activity);
        int statusBarHeight = UiUtil.getStatusBarHeight(activity);
        int actionBarHeight = UiUtil.getActionBarHeight(activity);

        if (UiUtil.isPortrait(activity)) {
            // Portrait puts the view at 30% of the screen height less the bars: 2000 px high with
            // 80 and 160 px bars gives 600 - 240 = 360. A result of 0 or less is logged and the
            // margin is left as is.
            int topMargin = (int) (dm.heightPixels * 0.3F - statusBarHeight - actionBarHeight);
            if (topMargin <= 0) {
                BackupLog.error("MediaLeafSelectFragment", "Cal height error.");
                return;
            }

            UiUtil.setViewTopMargin(view, topMargin);
        } else { // Landscape
            float bitmapHeight = 0f;
            // The bitmap is decoded only to read its height, which is 0 when decoding fails.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.ic_no_file);
            if (bitmap != null) {
                bitmapHeight = bitmap.getHeight();
            }
            BackupLog.info("MediaLeafSelectFragment", "bitmapHeight = ", bitmapHeight);
            int viewHeight = dm.heightPixels;

            // Centres the image below the status bar, then subtracts the action bar: 1080 px high
            // with an 80 px status bar, a 300 px image and a 160 px action bar gives 700 * 0.5 -
            // 160 = 190.
            int topMargin = (int) ((viewHeight - statusBarHeight - bitmapHeight) * 0.5F - actionBarHeight);

            if (topMargin <= 0) {
                BackupLog.error("MediaLeafSelectFragment", "Cal height error.");
                return;
            }
            UiUtil.setViewTopMargin(view, topMargin);
        }
    }
}
