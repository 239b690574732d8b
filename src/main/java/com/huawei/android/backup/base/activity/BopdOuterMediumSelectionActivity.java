/*
 * Builds the list of external backup media, an SD card row and a USB or connected-device row, and
 * routes row taps either to a backup start or to the shared-folder screen. initData3 inflates the
 * layout, binds the single adapter and clears notification 1000. onUiReady empties the inherited
 * items list and refills it through addMediumItems. The adapter reads items live and draws each
 * row from the base-class getters for that position. Type 8 rows get a shared-folder button whose
 * label depends on checkSharedFolderInfo. That label is also stored in sharedFolderName and later
 * sent as the title extra.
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

import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import backup.model.BackupModuleItem;
import backup.notify.BackupMateNotifyManager;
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

public class BopdOuterMediumSelectionActivity extends OuterMediumSelectionBaseActivity {
    /**
     * One adapter instance is bound to the list in initData3; it reads the inherited items list on
     * every call rather than holding a copy of it.
     */
    public BaseAdapter adapter = new OuterMediumAdapter();
    /**
     * Holds the label last written by getView for a type 8 row. Both click listeners send it as
     * the key_title_name extra, so it stays empty until such a row has been bound.
     */
    public String sharedFolderName = "";
    /**
     * Created lazily by ensureStorageHelper and kept, so later calls to initData3 reuse the same
     * instance.
     */
    public BackupMateNotifyManager storageHelper = null;

    /**
     * Opens AddShareFolderActivity from a row's shared-folder button, reporting click code 326
     * before starting it.
     */
    class AddShareFolderListener implements View.OnClickListener {
        public AddShareFolderListener() {
        }

        @Override
        public void onClick(View v) {
            Intent addShareFolderIntent = new Intent(BopdOuterMediumSelectionActivity.this, AddShareFolderActivity.class);
            addShareFolderIntent.putExtra("key_title_name", BopdOuterMediumSelectionActivity.this.sharedFolderName);
            BiReportUtils.reportExternalBackupClick(326, 326);
            BopdOuterMediumSelectionActivity.this.startActivity(addShareFolderIntent);
        }
    }

    /**
     * Captures the row position at bind time. Every tap reports code 325 with that row's type
     * after any navigation, whether or not the row was enabled.
     */
    class MediumItemClickListener implements View.OnClickListener {
        public int position;

        public MediumItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Enabled rows start a backup. The last argument is true only for a type 4 row while
            // hasHwMateDevice holds; a type 3 row, for example, always passes false.
            if (BopdOuterMediumSelectionActivity.this.isItemEnabled(this.position)) {
                if (4 == BopdOuterMediumSelectionActivity.this.getItemType(this.position)) {
                    if (BackupMateUtils.hasHwMateDevice(BopdOuterMediumSelectionActivity.this.getApplicationContext())) {
                        BopdOuterMediumSelectionActivity.this.startGridBackup(BopdOuterMediumSelectionActivity.this.getItemType(this.position), BopdOuterMediumSelectionActivity.this.getItemName(this.position), true);
                    } else {
                        BopdOuterMediumSelectionActivity.this.startGridBackup(BopdOuterMediumSelectionActivity.this.getItemType(this.position), BopdOuterMediumSelectionActivity.this.getItemName(this.position), false);
                    }
                } else {
                    BopdOuterMediumSelectionActivity.this.startGridBackup(BopdOuterMediumSelectionActivity.this.getItemType(this.position), BopdOuterMediumSelectionActivity.this.getItemName(this.position), false);
                }
            } else if (8 == BopdOuterMediumSelectionActivity.this.getItemType(this.position)) {
                Intent intent = new Intent(BopdOuterMediumSelectionActivity.this, AddShareFolderActivity.class);
                intent.putExtra("key_title_name", BopdOuterMediumSelectionActivity.this.sharedFolderName);
                BopdOuterMediumSelectionActivity.this.startActivity(intent);
            }
            BiReportUtils.reportExternalBackupClick(325, BopdOuterMediumSelectionActivity.this.getItemType(this.position));
        }
    }

    class OuterMediumAdapter extends BaseAdapter {
        // Item views are cached per position and never recycled.
        public HashMap<Integer, View> viewCache = new HashMap<>();

        public OuterMediumAdapter() {
        }

        @Override
        public int getCount() {
            if (BopdOuterMediumSelectionActivity.this.items != null) {
                return BopdOuterMediumSelectionActivity.this.items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position, such as -1 or items.size(), returns a fresh placeholder
            // Object instead of throwing.
            if (position < 0 || position >= BopdOuterMediumSelectionActivity.this.items.size()) {
                return new Object();
            }
            return BopdOuterMediumSelectionActivity.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            View cached = this.viewCache.get(Integer.valueOf(position));
            // A cached view is reused only while it is detached or already inside this same
            // parent. A view attached elsewhere is replaced by a new inflation, which overwrites
            // the cache entry for that position.
            if (cached != null && (cached.getParent() == null || cached.getParent() == parent)) {
                view = cached;
                holder = (ViewHolder) view.getTag();
            } else {
                // Inflated without a parent root. createViewHolder stores the holder as the view
                // tag so the cached branch above can read it back.
                view = BopdOuterMediumSelectionActivity.this.getLayoutInflater().inflate(LayoutRes.item_listview_outer, null);
                holder = createViewHolder(view);
                this.viewCache.put(Integer.valueOf(position), view);
            }
            TextView subTitle = (TextView) ViewUtils.findView(view, IdRes.tv_outer_tip);
            int type = BopdOuterMediumSelectionActivity.this.getItemType(position);
            TextView alarm = (TextView) ViewUtils.findView(view, IdRes.tv_alarm);
            alarm.setText(BopdOuterMediumSelectionActivity.this.getItemTip(position));
            holder.nameView.setPadding(0, 0, 0, 0);
            holder.logo.setBackgroundResource(BopdOuterMediumSelectionActivity.this.getItemIcon(position));
            holder.nameView.setText(BopdOuterMediumSelectionActivity.this.getItemName(position));
            // Only the last row hides its divider: with two items, position 1 gets GONE and
            // position 0 gets VISIBLE.
            if (position >= getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Disabled rows show their subtitle; non-type-8 rows are also dimmed to 0.6 with the
            // alarm hidden. Disabled type 8 rows leave alpha and alarm as they were. Enabled rows
            // reset alpha to 1.0, which a cached view needs after an earlier dimmed bind.
            if (!BopdOuterMediumSelectionActivity.this.isItemEnabled(position)) {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(BopdOuterMediumSelectionActivity.this.getItemSubtitle(position));
                if (8 != type) {
                    alarm.setVisibility(View.GONE);
                    UiUtil.setViewAlpha(view, 0.6f);
                }
            } else {
                subTitle.setVisibility(View.GONE);
                if (8 != type) {
                    alarm.setVisibility(View.VISIBLE);
                }
                UiUtil.setViewAlpha(view, 1.0f);
            }
            // Listeners are recreated on each bind so the captured position matches the row being
            // drawn.
            holder.group.setOnClickListener(new MediumItemClickListener(position));
            holder.sharedFolderView.setOnClickListener(new AddShareFolderListener());
            // The button label reflects whether the shared-folder details are complete, and the
            // chosen label also becomes sharedFolderName. Only type 8 rows make the button visible
            // here; other rows keep the visibility of the inflated layout.
            if (8 == type) {
                if (BopdOuterMediumSelectionActivity.this.checkSharedFolderInfo()) {
                    BopdOuterMediumSelectionActivity.this.sharedFolderName = BopdOuterMediumSelectionActivity.this.getString(StringIds2.modify_outersharedfolder);
                    holder.sharedFolderView.setText(BopdOuterMediumSelectionActivity.this.sharedFolderName);
                } else {
                    BopdOuterMediumSelectionActivity.this.sharedFolderName = BopdOuterMediumSelectionActivity.this.getString(StringIds2.add_outersharedfolder);
                    holder.sharedFolderView.setText(BopdOuterMediumSelectionActivity.this.sharedFolderName);
                }
                holder.sharedFolderView.setVisibility(View.VISIBLE);
            }
            return view;
        }

        /**
         * Looks up the row's child views once and stores them in the view tag, so later binds of a
         * cached view skip the lookups.
         */
        public final ViewHolder createViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.logo = (ImageView) ViewUtils.findView(view, IdRes.outer_logo);
            holder.group = (RelativeLayout) ViewUtils.findView(view, IdRes.rl_group);
            holder.divider = (LinearLayout) ViewUtils.findView(view, IdRes.ll_outer_diver);
            holder.nameView = (TextView) ViewUtils.findView(view, IdRes.tv_outer_name);
            holder.sharedFolderView = (TextView) ViewUtils.findView(view, IdRes.outer_sharedfolder);
            view.setTag(holder);
            return holder;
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
    }

    @Override
    public String getCustomTitle() {
        return getString(StringIds2.external_storage_title);
    }

    @Override
    public void onUiReady() {
        // Clearing before refilling keeps repeated calls, as from onConfigurationChanged, from
        // duplicating rows.
        this.items.clear();
        addMediumItems();
    }

    @Override
    public void onStartupReady() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a pad with orientation support, the layout is set again and the rows are rebuilt;
        // otherwise only the base class handles the change.
        if (this.supportOrientation && UiUtil.isPad(this)) {
            initData3();
            onUiReady();
        }
    }

    @Override
    public void initViews() {
        // The action bar is fetched lazily, and the title is applied only when both the title and
        // the bar exist.
        if (this.actionBar == null) {
            this.actionBar = getActionBar();
        }
        String title = getCustomTitle();
        if (title != null && this.actionBar != null) {
            this.actionBar.setTitle(title);
        }
    }

    @Override
    public void initData3() {
        // Clears notification 1000 first. Each run then attaches the adapter to the freshly
        // inflated list.
        ensureStorageHelper(HwBackupBaseApplication.getInstance());
        setContentView(LayoutRes.outermedium_selection_activity);
        listView = (ListView) ViewUtils.findActivityView(this, IdRes.listview_outermedium);
        listView.setAdapter(this.adapter);
        listView.setCacheColorHint(0);
        listView.setDivider(null);
    }

    public final void ensureStorageHelper(Context ctx) {
        // A null context skips both creation and clearing.
        if (ctx != null) {
            if (this.storageHelper == null) {
                this.storageHelper = new BackupMateNotifyManager(ctx);
            }
            this.storageHelper.clearNotification2(1000);
        }
    }

    public void addItem(BackupModuleItem item) {
        this.items.add(item);
    }

    public final void addMediumItems() {
        // Index 1 holds the SD card path, index 2 the USB storage path.
        String[] storagePath = app.log.StorageVolumeUtil.getStoragePaths(getApplicationContext());
        // The SD row is added only when BackupConstant.isSupportSdCard() holds, but the USB row is always added.
        // This method therefore adds one or two rows.
        if (BackupConstant.isSupportSdCard()) {
            // When a path exists, the status from getBackupDevStat(0) picks the row. Status 2 or 3
            // yields a row flagged false with the exception text. Any other status, such as 0,
            // yields a row flagged true that shows the formatted free space of storagePath[1]. A
            // missing path yields a row flagged false.
            if (storagePath[1] != null) {
                int cardStatus = StorageVolumeUtil.getBackupDevStat(0);
                BackupLog.logInfo("BopdOuterMediumSelectionActivity", "SD is exist, will check Status. Status = ", Integer.valueOf(cardStatus));
                if (2 == cardStatus || 3 == cardStatus) {
                    addItem(new BackupModuleItem(3, getString(StringIds2.medium_type_sdcard), getString(StringIds2.sd_exception), getString(StringIds2.medium_type_sd_tip), DrawableRes.icon_sdcard, false));
                } else {
                    addItem(new BackupModuleItem(3, getString(StringIds2.medium_type_sdcard), getString(StringIds2.available_space, new Object[]{Formatter.formatFileSize(this, StorageVolumeUtil.getStorageAvailableSize(storagePath[1]))}), getString(StringIds2.backup_restore_data), DrawableRes.icon_sdcard, true));
                }
            } else {
                addItem(new BackupModuleItem(3, getString(StringIds2.medium_type_sdcard), getString(StringIds2.sd_disable), getString(StringIds2.medium_type_sd_tip), DrawableRes.icon_sdcard, false));
            }
        }
        // Index 2 is read whether or not SD support applies, so the array must hold at least three
        // entries. With a path, the row shows free space and is flagged true. Its title and icon
        // come from the first notify title and the server icon when hasHwMateDevice holds, else
        // from the USB string and icon.
        if (storagePath[2] != null) {
            String siplayStr = getString(StringIds2.available_space, new Object[]{Formatter.formatFileSize(this, StorageVolumeUtil.getStorageAvailableSize(storagePath[2]))});
            if (BackupMateUtils.hasHwMateDevice(getApplicationContext())) {
                addItem(new BackupModuleItem(4, UiUtil.getFirstNotifyTitle(getApplicationContext()), siplayStr, getString(StringIds2.backup_restore_data), DrawableRes.icon_server, true));
            } else {
                addItem(new BackupModuleItem(4, getString(StringIds2.medium_type_usb), siplayStr, getString(StringIds2.backup_restore_data), DrawableRes.icon_usb, true));
            }
        } else {
            // Without a USB path, the row is flagged false and shows the not-connected text.
            addItem(new BackupModuleItem(4, getString(StringIds2.medium_type_usb), getString(StringIds2.notconnected), getString(StringIds2.medium_type_usb_tip), DrawableRes.icon_usb, false));
        }
    }

    public final boolean checkSharedFolderInfo() {
        // Returns true only when token, server name and folder name are all non-empty;
        // TextUtils.isEmpty treats null as empty too.
        if (TextUtils.isEmpty(ShareFolderUtil.getToken()) || TextUtils.isEmpty(ShareFolderUtil.getServerName()) || TextUtils.isEmpty(ShareFolderUtil.getFolderName())) {
            return false;
        }
        return true;
    }
}
