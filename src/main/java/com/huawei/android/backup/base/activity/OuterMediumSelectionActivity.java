/*
 * Builds and shows the list of external backup targets: an SD card row, a USB row and a shared
 * folder row. Each time the UI is ready, items is cleared and loadMediums refills it in that
 * order. It first reads the saved share folder settings and the current storage paths into
 * ShareFolderUtil and the base class snapshot. MediumAdapter draws rows from the base class items
 * list. ItemClickListener turns a tap into startBackupActivity, or into AddShareFolderActivity
 * when the shared folder is not fully set up. Type codes 3, 4 and 8 mark the SD, USB and shared
 * folder rows everywhere in the file.
 */
package com.huawei.android.backup.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resource.drawable.StringIds2;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import backup.model.BackupModuleItem;
import backup.notify.BackupMateNotifyManager;
import app.security.token.TokenCrypto;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.StorageVolumeUtil;
import app.sharefolder.ShareFolderUtil;
import app.report.BiReportUtils;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.HashMap;

public class OuterMediumSelectionActivity extends OuterMediumSelectionBaseActivity {
    /**
     * Stays null until initHelper runs from initData3, and is then created once and kept.
     */
    public BackupMateNotifyManager helper = null;
    /**
     * A single adapter instance, with its viewCache, is reattached each time initData3 re-inflates
     * the layout.
     */
    public BaseAdapter adapter = new MediumAdapter();
    /**
     * Holds the label that getView last chose for the shared folder row's button.
     */
    public String scanStatus = "";

    public static String setScanStatus(OuterMediumSelectionActivity activity, String status) {
        activity.scanStatus = status;
        return status;
    }

    public static String getScanStatus(OuterMediumSelectionActivity activity) {
        return activity.scanStatus;
    }

    /**
     * Copies the saved server name, folder name, token and Wi-Fi BSSID from the ShareFolderUtil
     * prefs into ShareFolderUtil, and a missing key reads as an empty string. Every value except
     * the folder name passes through TokenCrypto.decryptToken. This must run before addNasItem,
     * which tests the token and folder name.
     */
    public final void loadSavedSettings() {
        ShareFolderUtil.setServerName(TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), ShareFolderUtil.getPrefs().getString("ServerName", "")));
        ShareFolderUtil.setFolderName(ShareFolderUtil.getPrefs().getString("fileName", ""));
        ShareFolderUtil.setToken(TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), ShareFolderUtil.getPrefs().getString("share_folder_auto_login_token", "")));
        ShareFolderUtil.setWifiBssid(TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), ShareFolderUtil.getPrefs().getString("WifiBssid", "")));
    }

    public final void loadMediums() {
        loadSavedSettings();
        // Replaces the snapshot that addSdCardItem reads at slot 1 and addUsbItem reads at slot 2,
        // and that hasStoragePathChanged later compares against.
        setStoragePaths(app.log.StorageVolumeUtil.getStoragePaths(getApplicationContext()));
        // The order of these calls sets the row order: SD first, then USB, then the shared folder.
        addSdCardItem();
        addUsbItem();
        addNasItem();
    }

    public final void addNasItem() {
        // Only a result of 0 enables the shared folder feature and adds its row. Any other result
        // disables the feature, and the list then has no type 8 row.
        int initCmdTask = ShareFolderUtil.initCmdTask();
        if (initCmdTask == 0) {
            ShareFolderUtil.setEnabled(true);
            String folderName = ShareFolderUtil.getFolderName();
            // The row is enabled and titled with the folder name only when both the token and the
            // folder name are non-empty. Otherwise a disabled placeholder is added, and a tap on
            // it opens AddShareFolderActivity.
            if (!TextUtils.isEmpty(ShareFolderUtil.getToken()) && !TextUtils.isEmpty(folderName)) {
                addItem(new BackupModuleItem(8, folderName, folderName, getString(StringIds2.medium_type_sharedfile_tip), DrawableRes.icon_cloud, true));
            } else {
                addItem(new BackupModuleItem(8, getString(StringIds2.home_nas_name), getString(StringIds2.share_device_no), getString(StringIds2.medium_type_sharedfile_tip), DrawableRes.icon_cloud, false));
            }
        } else {
            ShareFolderUtil.setEnabled(false);
        }
    }

    public final void addSdCardItem() {
        // Without SD support no SD row is added at all. When support exists but no card is
        // present, a disabled row is still shown.
        if (!BackupConstant.isSupportSdCard()) {
            return;
        }
        if (getStoragePaths()[1] != null) {
            int backupDevStat = StorageVolumeUtil.getBackupDevStat(0);
            BackupLog.logInfo("OuterMediumSelectionActivity", "SD is exist, will check Status. Status = ", Integer.valueOf(backupDevStat));
            // A status of 2 or 3 from getBackupDevStat(0) shows a disabled error row in place of
            // the free space.
            if (backupDevStat == 2 || backupDevStat == 3) {
                addItem(new BackupModuleItem(3, getString(StringIds2.medium_type_sdcard), getString(StringIds2.sd_exception), getString(StringIds2.medium_type_sd_tip), DrawableRes.icon_sdcard, false));
                return;
            }
            // Reads the free space at the card path and formats it with Formatter into a readable
            // size string for the available_space text.
            String formatFileSize = Formatter.formatFileSize(this, StorageVolumeUtil.getStorageAvailableSize(getStoragePaths()[1]));
            String availableSpace = getString(StringIds2.available_space, new Object[]{formatFileSize});
            addItem(new BackupModuleItem(3, getString(StringIds2.medium_type_sdcard), availableSpace, getString(StringIds2.backup_restore_data), DrawableRes.icon_sdcard, true));
        } else {
            addItem(new BackupModuleItem(3, getString(StringIds2.medium_type_sdcard), getString(StringIds2.sd_disable), getString(StringIds2.medium_type_sd_tip), DrawableRes.icon_sdcard, false));
        }
    }

    public final void addUsbItem() {
        // A non-null path in slot 2 means a USB device is mounted. A null path falls through to
        // the disabled "not connected" row.
        if (getStoragePaths()[2] != null) {
            String formatFileSize = Formatter.formatFileSize(this, StorageVolumeUtil.getStorageAvailableSize(getStoragePaths()[2]));
            String availableSpace = getString(StringIds2.available_space, new Object[]{formatFileSize});
            // When a mate device is present, the row takes its title from
            // UiUtil.getFirstNotifyTitle and uses the server icon. Both branches build an enabled
            // row with the same free-space text.
            if (BackupMateUtils.hasHwMateDevice(getApplicationContext())) {
                addItem(new BackupModuleItem(4, UiUtil.getFirstNotifyTitle(getApplicationContext()), availableSpace, getString(StringIds2.backup_restore_data), DrawableRes.icon_server, true));
                return;
            } else {
                addItem(new BackupModuleItem(4, getString(StringIds2.medium_type_usb), availableSpace, getString(StringIds2.backup_restore_data), DrawableRes.icon_usb, true));
                return;
            }
        }
        addItem(new BackupModuleItem(4, getString(StringIds2.medium_type_usb), getString(StringIds2.notconnected), getString(StringIds2.medium_type_usb_tip), DrawableRes.icon_usb, false));
    }

    /**
     * A null context leaves helper unchanged. Otherwise the manager is created once, and every
     * call clears notification 1000.
     */
    public final void initHelper(Context context) {
        if (context == null) {
            return;
        }
        if (this.helper == null) {
            this.helper = new BackupMateNotifyManager(context);
        }
        this.helper.clearNotification2(1000);
    }

    @Override
    public String getCustomTitle() {
        return getString(StringIds2.external_storage_title);
    }

    @Override
    public void onUiReady() {
        // Clearing first stops repeated calls, on each resume or each pad rotation, from appending
        // duplicate rows.
        this.items.clear();
        loadMediums();
    }

    @Override
    public void onStartupReady() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only on pads with supportOrientation set is the layout inflated again and the list
        // rebuilt. Other devices keep their current views.
        if (this.supportOrientation && UiUtil.isPad(this)) {
            initData3();
            onUiReady();
        }
    }

    @Override
    public void onResume() {
        // The base onResume already calls onUiReady, so items is rebuilt before the adapter is
        // told to redraw below.
        super.onResume();
        // listView stays null until initData3 has run.
        if (this.listView != null && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initViews() {
        // Looks up the action bar once and caches it. The title is set only when both the title
        // and the bar exist.
        if (this.actionBar == null) {
            this.actionBar = getActionBar();
        }
        String customTitle = getCustomTitle();
        if (customTitle != null && this.actionBar != null) {
            this.actionBar.setTitle(customTitle);
        }
    }

    @Override
    public void initData3() {
        // This assigns listView, which onResume checks, and attaches the shared adapter to the
        // newly inflated list.
        initHelper(HwBackupBaseApplication.getInstance());
        setContentView(LayoutRes.outermedium_selection_activity);
        this.listView = (ListView) ViewUtils.findActivityView(this, IdRes.listview_outermedium);
        this.listView.setAdapter(this.adapter);
        // The list draws no divider or cache hint of its own. Each row carries its own divider
        // view, which getView hides on the last row.
        this.listView.setCacheColorHint(0);
        this.listView.setDivider(null);
    }

    public void addItem(BackupModuleItem item) {
        this.items.add(item);
    }

    /**
     * Captures the row position at bind time. Every tap reads type, name and enabled state from
     * items at that position again.
     */
    class ItemClickListener implements View.OnClickListener {
        public int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // An enabled shared folder row starts the backup only when token, server name and
            // folder name are all set, and otherwise opens AddShareFolderActivity. An enabled USB
            // row sets the mate flag from hasHwMateDevice at tap time. A disabled shared folder
            // row also opens AddShareFolderActivity, and other disabled rows start nothing.
            if (OuterMediumSelectionActivity.this.isItemEnabled(this.position)) {
                if (OuterMediumSelectionActivity.this.getItemType(this.position) == 8) {
                    if (!TextUtils.isEmpty(ShareFolderUtil.getToken()) && !TextUtils.isEmpty(ShareFolderUtil.getServerName()) && !TextUtils.isEmpty(ShareFolderUtil.getFolderName())) {
                        BackupLog.logInfo("OuterMediumSelectionActivity", "type = ", Integer.valueOf(OuterMediumSelectionActivity.this.getItemType(this.position)));
                        OuterMediumSelectionActivity.this.startBackupActivity(
                            OuterMediumSelectionActivity.this.getItemType(this.position),
                            OuterMediumSelectionActivity.this.getItemName(this.position), false);
                    } else {
                        Intent intent = new Intent(OuterMediumSelectionActivity.this, AddShareFolderActivity.class);
                        OuterMediumSelectionActivity.this.startActivity(intent);
                    }
                } else if (OuterMediumSelectionActivity.this.getItemType(this.position) == 4) {
                    if (BackupMateUtils.hasHwMateDevice(OuterMediumSelectionActivity.this.getApplicationContext())) {
                        OuterMediumSelectionActivity.this.startBackupActivity(
                            OuterMediumSelectionActivity.this.getItemType(this.position),
                            OuterMediumSelectionActivity.this.getItemName(this.position), true);
                    } else {
                        OuterMediumSelectionActivity.this.startBackupActivity(
                            OuterMediumSelectionActivity.this.getItemType(this.position),
                            OuterMediumSelectionActivity.this.getItemName(this.position), false);
                    }
                } else {
                    OuterMediumSelectionActivity.this.startBackupActivity(
                        OuterMediumSelectionActivity.this.getItemType(this.position),
                        OuterMediumSelectionActivity.this.getItemName(this.position), false);
                }
            } else if (OuterMediumSelectionActivity.this.getItemType(this.position) == 8) {
                Intent intent = new Intent(OuterMediumSelectionActivity.this, AddShareFolderActivity.class);
                OuterMediumSelectionActivity.this.startActivity(intent);
            }
            // Code 325 with the item type is reported for every tap, including taps on disabled
            // rows that open nothing.
            BiReportUtils.reportExternalBackupClick(325, OuterMediumSelectionActivity.this.getItemType(this.position));
        }
    }

    class AddFolderClickListener implements View.OnClickListener {
        public AddFolderClickListener() {
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(OuterMediumSelectionActivity.this, AddShareFolderActivity.class);
            // Reports code 326 before the add folder screen opens.
            BiReportUtils.reportExternalBackupClick(326, 326);
            OuterMediumSelectionActivity.this.startActivity(intent);
        }
    }

    class MediumAdapter extends BaseAdapter {
        /**
         * Keeps one inflated row per position for the adapter's lifetime. getView ignores the
         * recycled view that ListView passes in and uses this cache instead.
         */
        public HashMap<Integer, View> viewCache;

        public MediumAdapter() {
            this.viewCache = new HashMap<>();
        }

        @Override
        public int getCount() {
            if (OuterMediumSelectionActivity.this.items != null) {
                return OuterMediumSelectionActivity.this.items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // A position outside items, or a null list, gives null instead of an exception.
            if (OuterMediumSelectionActivity.this.items == null || position < 0 || position >= OuterMediumSelectionActivity.this.items.size()) {
                return null;
            }
            return OuterMediumSelectionActivity.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            View cached = this.viewCache.get(Integer.valueOf(position));
            // A cached row is reused only if it is detached or already belongs to this parent. For
            // example, after initData3 inflates a new list, a row still attached to the old list
            // is inflated again and replaces its cache entry.
            if (cached != null && (cached.getParent() == null || cached.getParent() == parent)) {
                view = cached;
                viewHolder = (ViewHolder) view.getTag();
            } else {
                // The row is inflated with a null root, so ListView supplies its layout params
                // when the row is added.
                view = OuterMediumSelectionActivity.this.getLayoutInflater().inflate(LayoutRes.item_listview_outer, null);
                viewHolder = createHolder(view);
                this.viewCache.put(Integer.valueOf(position), view);
            }
            TextView subTitle = (TextView) ViewUtils.findView(view, IdRes.tv_outer_tip);
            int itemType = OuterMediumSelectionActivity.this.getItemType(position);
            TextView alarm = (TextView) ViewUtils.findView(view, IdRes.tv_alarm);
            alarm.setText(OuterMediumSelectionActivity.this.getItemTip(position));
            viewHolder.nameView.setPadding(0, 0, 0, 0);
            viewHolder.logo.setBackgroundResource(OuterMediumSelectionActivity.this.getItemIcon(position));
            viewHolder.nameView.setText(OuterMediumSelectionActivity.this.getItemName(position));
            // Hides the divider on the last row only. With 3 rows, positions 0 and 1 show it and
            // position 2 hides it.
            if (position >= getCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            // A disabled row shows its subtitle text. For rows other than the shared folder, it
            // also hides the alarm tip and drops the row to half alpha. A disabled shared folder
            // row keeps its alarm text, and its alpha is not set here.
            if (!OuterMediumSelectionActivity.this.isItemEnabled(position)) {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(OuterMediumSelectionActivity.this.getItemSubtitle(position));
                if (itemType != 8) {
                    alarm.setVisibility(View.GONE);
                    UiUtil.setViewAlpha(view, 0.5f);
                }
            } else {
                subTitle.setVisibility(View.GONE);
                if (itemType != 8) {
                    alarm.setVisibility(View.VISIBLE);
                }
                UiUtil.setViewAlpha(view, 1.0f);
            }
            // New listeners are made on every bind, so the position each one carries always
            // matches the row being drawn.
            viewHolder.group.setOnClickListener(new ItemClickListener(position));
            viewHolder.sharedFolderView.setOnClickListener(new AddFolderClickListener());
            // Only the shared folder row makes sharedFolderView visible. Its label is the scan
            // prompt while any of the three settings is empty, and the scan-again prompt once all
            // three are set.
            if (itemType == 8) {
                if (TextUtils.isEmpty(ShareFolderUtil.getToken()) || TextUtils.isEmpty(ShareFolderUtil.getServerName()) || TextUtils.isEmpty(ShareFolderUtil.getFolderName())) {
                    OuterMediumSelectionActivity.setScanStatus(OuterMediumSelectionActivity.this, OuterMediumSelectionActivity.this.getString(StringIds2.scan_outersharedfolder));
                } else {
                    OuterMediumSelectionActivity.setScanStatus(OuterMediumSelectionActivity.this, OuterMediumSelectionActivity.this.getString(StringIds2.scan_outersharedfolder_again));
                }
                viewHolder.sharedFolderView.setText(OuterMediumSelectionActivity.getScanStatus(OuterMediumSelectionActivity.this));
                viewHolder.sharedFolderView.setVisibility(View.VISIBLE);
            }
            return view;
        }

        class ViewHolder {
            public ImageView logo;
            public LinearLayout divider;
            public RelativeLayout group;
            public TextView nameView;
            public TextView sharedFolderView;

            public ViewHolder() {
            }
        }

        /**
         * Looks up the row's child views once and stores the holder as the view's tag. The cached
         * path in getView reads the holder back from that tag.
         */
        public final ViewHolder createHolder(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.logo = (ImageView) ViewUtils.findView(view, IdRes.outer_logo);
            viewHolder.group = (RelativeLayout) ViewUtils.findView(view, IdRes.rl_group);
            viewHolder.divider = (LinearLayout) ViewUtils.findView(view, IdRes.ll_outer_diver);
            viewHolder.nameView = (TextView) ViewUtils.findView(view, IdRes.tv_outer_name);
            viewHolder.sharedFolderView = (TextView) ViewUtils.findView(view, IdRes.outer_sharedfolder);
            view.setTag(viewHolder);
            return viewHolder;
        }
    }
}
