/*
 * Main backup screen that lists backup destinations as rows in a non-scrolling RecyclerView and
 * routes row and menu actions to other screens. onCreateView clears the shared items list and
 * fills it through initTvView or initPhoneView, then attaches BackupItemAdapter, which reads the
 * same list. Each row carries a numeric id that handleMenuAction switches on to open cloud
 * recovery, the external-storage picker or a PC backup route, and each id is then reported. Most
 * host features are used only when the activity is an InitializeBaseActivity; other hosts skip
 * them.
 */
package com.huawei.android.backup.base.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.file2.BackupFileHelper;
import backup.model.BackupModuleItem;
import app.backup.ui.callback.MainFocusChangeListener;
import app.backup.ui.callback.MainItemClickListener;
import app.backup.ui.callback.MainMenuClickListener;
import app.backup.ui.callback.MainMenuItemClickListener;
import app.backup.ui.callback.MainTextGravityRunnable;
import app.backup.ui.callback.MainUsbClickListener;
import app.common.ui.DialogUtil;
import app.log.BackupLog;
import app.report.BiReportUtils;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.MenuIds;
import app.resource.drawable.StringIds2;
import app.sharefolder.UiBaseUtils;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.util.AppUtil;

import com.huawei.android.backup.base.activity.BackupToPcActivity;
import com.huawei.android.backup.base.activity.FileListActivity;
import com.huawei.android.backup.base.activity.InitializeBaseActivity;
import com.huawei.android.backup.base.activity.OuterMediumSelectionActivity;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.uikit.hwimagebutton.widget.HwImageButton;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.tv.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页背份界面 frangment
 *
 */
public class MainBackupFragment extends BackupAndCloneBaseFragment
    implements DialogUtil.DialogCallback {
    private static final String TAG = "MainBackupFragment";

    public List<BackupModuleItem> items = new ArrayList<>();
    public BackupItemAdapter itemAdapter;
    public HwRecyclerView storageTypeList;
    public LinearLayout contentLayout;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Activity baseActicity = getActivity();
        // Any missing argument or a detached fragment leaves the menu empty.
        if (baseActicity == null || menu == null || inflater == null) {
            return;
        }
        boolean hasRestoreInfo = false;
        // Hosts of other types are treated as having no restore info.
        if (baseActicity instanceof InitializeBaseActivity) {
            hasRestoreInfo = ((InitializeBaseActivity) baseActicity).hasRestoreInfo();
        }

        // Restore info selects setting_local; otherwise the inner variant is used.
        if (hasRestoreInfo) {
            inflater.inflate(MenuIds.setting_local, menu);
        } else {
            inflater.inflate(MenuIds.setting_local_inner, menu);
        }

        // The check-update item stays only for the isDbank build and is hidden otherwise.
        if (!BackupFileHelper.isDbank(baseActicity.getApplicationContext())) {
            MenuItem item = menu.findItem(IdRes.menu_check_update);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.frag_main_backup, null);
        contentLayout = (LinearLayout) ViewUtils.findView(view, IdRes.mainbase_layout);
        BackupLog.logInfo(TAG, "onCreateView.");
        // items is a field that outlives the view, so clearing it stops a re-created view from
        // duplicating rows.
        items.clear();
        // Rows are added before the adapter is attached below, so the first layout already sees
        // them.
        if (UiUtil.isTvDevice(getContext())) {
            initTvView(view);
        } else {
            initPhoneView(view);
        }

        storageTypeList = (HwRecyclerView) ViewUtils.findView(view, IdRes.outer_storage_type);
        // canScrollVertically returns false, so the list itself never scrolls.
        NoScrollLayoutManager noScrollLayoutManager = new NoScrollLayoutManager(getContext());
        storageTypeList.setLayoutManager(noScrollLayoutManager);
        itemAdapter = new BackupItemAdapter();
        storageTypeList.setAdapter(itemAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // The update check and the action bar title run only for InitializeBaseActivity hosts.
        if (activity instanceof InitializeBaseActivity) {
            ((InitializeBaseActivity) activity).checkUpdateApp();
            updateActionBar();
        }
    }

    @Override
    public void onDismiss(int dialogId) {

    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {

    }

    public class BackupItemAdapter extends RecyclerView.Adapter<BackupItemAdapter.ItemViewHolder> {
        /**
         * Gives holders of the adapter a reference to the enclosing fragment.
         */
        public final MainBackupFragment fragment = MainBackupFragment.this;

        @Override
        public void onBindViewHolder(@NonNull BackupItemAdapter.ItemViewHolder holder,
            int position) {
            BackupLog.logInfo(TAG, "get position = ", position);
            // Out-of-range positions leave the holder unbound.
            if (position < 0 || position >= items.size()) {
                return;
            }
            final BackupModuleItem item = items.get(position);
            holder.titleView.setText(item.getItemName());
            holder.summaryView.setVisibility(View.VISIBLE);
            holder.summaryView.setText(item.getItemTitle());
            // The last row hides its divider: with 3 items, positions 0 and 1 show it and position
            // 2 does not.
            if (position >= getItemCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // A fresh listener is attached on every bind, so a recycled holder gets the adapter
            // and holder for its new position.
            holder.itemView.setOnClickListener(new MainItemClickListener(this, holder));
        }

        @NonNull
        @Override
        public BackupItemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup group,
            int viewType) {
            BackupLog.logInfo(TAG, "onCreateViewHolder.");
            View view = LayoutInflater.from(group.getContext())
                .inflate(LayoutRes.cp3_fragment_child_view, group, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView summaryView;
            public View divider;
            public View itemView;

            public ItemViewHolder(@NonNull View view) {
                super(view);
                itemView = view;
                titleView = (TextView) ViewUtils.findView(view, IdRes.pref_title);
                summaryView = (TextView) ViewUtils.findView(view, IdRes.pref_summary);
                divider = ViewUtils.findView(view, IdRes.line);
            }
        }
    }

    /**
     * Phone layout: a tip, a mirrored logo, and up to three rows.
     */
    public final void initPhoneView(View view) {
        BackupLog.logInfo(TAG, "initViewPhone.");
        TextView tipView = (TextView) ViewUtils.findView(view, IdRes.backup_main_tip);
        bindTip(tipView);
        ImageView logoView = (ImageView) ViewUtils.findView(view, IdRes.log);
        AppUtil.flipViewHorizontally(logoView);

        // isCloudBackupEnabled requires contentLayout, which onCreateView assigns before calling
        // this, so that order must hold.
        if (isCloudBackupEnabled()) {
            items.add(new BackupModuleItem(
                    3011,
                    this.getString(StringIds2.cloud_backup_item_title),
                    this.getString(StringIds2.cloud_backup_tip), "", 0, true));
        }

        // The external-storage row is always added on phones.
        items.add(new BackupModuleItem(
                3012,
                this.getString(StringIds2.external_storage_title),
                this.getString(StringIds2.extra_backup_summary_new), "", 0, true));

        // The PC row is skipped for the one product brand compared here or when IS_BRAND_CUST is
        // set.
        if (!"Tianyi".equals(BackupConstant.LocalPhoneInfo.PRODUCT_BRAND)
            && !BackupConstant.LocalPhoneInfo.IS_BRAND_CUST) {
            items.add(new BackupModuleItem(
                    3014,
                    this.getString(StringIds2.hisuite),
                    this.getString(StringIds2.hisuit_summary), "", 0,false));
        }
        DisplayMetrics displayMetrics = getActivity().getApplicationContext().getResources()
                .getDisplayMetrics();
        ViewGroup.LayoutParams params = logoView.getLayoutParams();
        if (UiUtil.isPortrait(getActivity())) {
            // Shifting right by one halves the size: portrait heightPixels 2340 gives a 1170 ×
            // 1170 logo, and landscape halves the width the same way.
            params.height = displayMetrics.heightPixels >> 1;
            params.width = params.height;
        } else {
            params.width = displayMetrics.widthPixels >> 1;
            params.height = params.width;
        }
        logoView.setLayoutParams(params);
    }

    /**
     * TV layout: a title bar, a USB item that is active or dimmed, and the cloud row.
     */
    public final void initTvView(View view) {
        BackupLog.logInfo(TAG, "initViewTv.");
        initTitleBar(view);
        View itemUsb = ViewUtils.findView(view, IdRes.outer_item);
        ImageView iconImage = (ImageView) ViewUtils.findView(view, IdRes.right_arrow_ll);
        TextView connectView = (TextView) ViewUtils.findView(view, IdRes.tv_alarm);
        TextView summaryView = (TextView) ViewUtils.findView(view, IdRes.tv_outer_tip);

        // Without the TV characteristic, the USB item is disabled, dimmed to 0.38 alpha and
        // labelled as not connected.
        if (UiUtil.isTvCharacteristic()) {
            iconImage.setBackgroundResource(DrawableRes.ic_right_arrow_tv);
            itemUsb.setOnClickListener(new MainUsbClickListener(this));
            itemUsb.setOnFocusChangeListener(new MainFocusChangeListener(this, iconImage));
            UiUtil.setViewAlpha(itemUsb, 1.0f);
            summaryView.setVisibility(View.GONE);
            connectView.setText(getString(StringIds2.backup_restore_data));
        } else {
            itemUsb.setClickable(false);
            itemUsb.setEnabled(false);
            connectView.setVisibility(View.GONE);
            UiUtil.setViewAlpha(itemUsb, 0.38f);
            summaryView.setText(getString(StringIds2.notconnected));
        }

        // The TV view always adds the cloud row, unlike the phone view, which checks
        // isCloudBackupEnabled.
        items.add(new BackupModuleItem(
                3011,
                this.getString(StringIds2.cloud_backup_item_title),
                this.getString(StringIds2.cloud_backup_tip), "", 0, true));
    }

    static class NoScrollLayoutManager extends LinearLayoutManager {
        public NoScrollLayoutManager(Context contexts) {super(contexts);}

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    /**
     * Uses the activity cached by the base class in onCreate.
     */
    public final void jumpOuterMedium() {
        Intent intent = new Intent();
        intent.setClass(activity, OuterMediumSelectionActivity.class);
        startActivity(intent);
    }

    public final void bindTip(TextView tip) {
        if (tip == null) {
            return;
        }
        // Posting runs the gravity adjustment after the tip is laid out.
        tip.post(new MainTextGravityRunnable(this, tip));
    }

    public final void initTitleBar(View view) {
        View titleBar = ViewUtils.findView(view, IdRes.main_backup_title);
        HwTextView title = (HwTextView) ViewUtils.findView(titleBar, IdRes.hwappbarpattern_title);
        title.setText(getString(StringIds2.backup_name));
        View menuItem2 = ViewUtils.findView(titleBar, IdRes.hwappbarpattern_imagebutton2);
        menuItem2.setVisibility(View.GONE);
        View menuItem3 = ViewUtils.findView(titleBar, IdRes.hwappbarpattern_imagebutton3);
        menuItem3.setVisibility(View.GONE);
        View menuItem4 = ViewUtils.findView(titleBar, IdRes.hwappbarpattern_imagebutton4);
        menuItem4.setVisibility(View.GONE);
        // Of the four title-bar buttons, only the first is kept and used as the overflow menu
        // anchor.
        ImageButton menuItem1 = (HwImageButton) ViewUtils.findView(titleBar, IdRes.hwappbarpattern_imagebutton1);
        menuItem1.setImageResource(DrawableRes.ic_more_land);
        PopupMenu popupMenu = new PopupMenu(getContext(), menuItem1);
        popupMenu.setGravity(Gravity.BOTTOM);
        Menu menu = popupMenu.getMenu();
        // The popup items get ids 0 and 1, in that order.
        menu.add(0, 0, 0,
                getString(StringIds2.menu_check_update));
        menu.add(0, 1, 1,
                getString(StringIds2.about));
        popupMenu.setOnMenuItemClickListener(new MainMenuItemClickListener(this));
        menuItem1.setOnClickListener(new MainMenuClickListener(this, popupMenu));
    }

    public void handleMenuAction(int menuID) {
        final Activity activity = getActivity();
        InitializeBaseActivity currentActivity = null;
        // currentActivity stays null for other hosts, which makes cases 3010 and 3011 do nothing.
        if (activity != null && activity instanceof InitializeBaseActivity) {
            currentActivity = (InitializeBaseActivity) activity;
        }

        Intent intent = new Intent();
        switch (menuID) {
            case 3010:
                if (currentActivity != null) {
                    currentActivity.openHiCloudBackup();
                }
                break;
            case 3011:
                if (currentActivity != null) {
                    currentActivity.openHiCloudRecovery();
                }
                break;
            case 3012: {
                jumpOuterMedium();
            }
            break;
            case 3013: {
                // The file list is opened with the dbank flag false.
                intent.setClass(this.activity, FileListActivity.class);
                intent.putExtra("key_is_dbank_version", false);
                startActivity(intent);
                break;
            }
            case 3014: {
                // The external app is used only when the build is dbank, the ROM is a China ROM,
                // and the package is installed with a resolvable main activity; otherwise the
                // in-app BackupToPcActivity opens.
                boolean isDbankVersion = (BackupFileHelper.isDbank(currentActivity))
                    && (UiBaseUtils.isChinaRom());
                boolean hisuiteInstalled = AppUtil.isPackageInstalled(this.activity, "com.huawei.hisuite")
                    && AppUtil.canResolveActivity(this.activity, "com.huawei.hisuite",
                    "com.huawei.hisuite.activity.MainActivity");
                if ((currentActivity != null) && isDbankVersion && hisuiteInstalled) {
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(
                        "com.huawei.hisuite", "com.huawei.hisuite.activity.MainActivity"));
                } else {
                    intent.setClass(this.activity, BackupToPcActivity.class);
                }
                // A failed launch is only logged, so a missing target never crashes the screen.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    BackupLog.logError(TAG, "jump to HiSuite fail");
                }
                break;
            }
            default:
        }
        // The report is sent for every id, including ones matched by no case.
        BiReportUtils.reportBackupEntry(menuID);
    }

    public final boolean isCloudBackupEnabled() {
        // A null contentLayout means the view has not been created yet, so the entrance stays
        // hidden.
        if (contentLayout == null) {
            return false;
        }

        Activity activity = getActivity();
        InitializeBaseActivity currentActivity = null;
        if (activity instanceof InitializeBaseActivity) {
            currentActivity = (InitializeBaseActivity) activity;
        }
        return currentActivity != null && currentActivity.canShowHiCloudEntrance();
    }

    public final void updateActionBar() {
        String title = getString(StringIds2.backup_name);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            // On TV-characteristic devices the action bar is hidden after its title is set.
            if (UiUtil.isTvCharacteristic()) {
                actionBar.hide();
            }
        }
    }
}
