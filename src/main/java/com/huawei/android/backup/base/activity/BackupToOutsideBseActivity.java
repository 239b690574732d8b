/*
 * Base activity for the screen that lists backup files and opens the restore flow for the one the
 * user picks. The inner FileListAdapter merges local and cloud items into one sorted display list
 * and binds each row with a date, a size, a device label and a lock icon. A click goes through
 * handleItemClick, which stores the item in selectedInfo, then to handleFileSelected and
 * startRestoreActivity, which sends the file's metadata as intent extras. toContentValues writes
 * much of the same metadata into ContentValues, with paths made relative to the storage root for
 * storageType. Several hook methods are left empty here.
 */
package com.huawei.android.backup.base.activity;

import android.annotation.NonNull;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.drawable.StringIds2;
import app.backup.crypto.EncryptManager;
import app.backup.storage.StorageVolumeUtil;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.backup.file.BackupFileOperation;
import app.backup.activity.listener.BackupToOutsideClickListener;
import app.backup.activity.listener.BackupToOutsideFocusListener;
import backup.model.BackupFileInfo;
import backup.prefs.BackupPrefs;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.common.ui.DialogUtil;
import app.observer.MessageListener;
import app.observer.ViewActionListener;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.adapter.SwipeListAdapter;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.bi.bopd.CompleteBopdRestoreXmlInfo;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.android.common.fragment.MoreFileListFragment;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.hwswitch.widget.HwSwitch;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.tv.hwlistpattern.widget.HwFocusGradientLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * BackupToOutsideBseActivity <br>
 */
public class BackupToOutsideBseActivity extends BindServiceBaseActivity {
    /**
     * Request code passed to startActivityForResult when the restore screen is opened, so results
     * from that screen come back with code 0.
     */
    protected static final int BACKUP_REQUEST_CODE = 0;
    private static final String TAG = "BackupToOutsideBseActivity";
    /**
     * Dialog ids passed to DialogUtil; onButtonClick compares the dialog id with 777 to recognise
     * the password-reset dialog.
     */
    private static final int DIALOG_DELETE_REQUEST_CODE = 102;
    private static final int PASSWORD_RESET_DIALOG_REQUEST_CODE = 777;

    /**
     * Created lazily by getConfigStore and may still be null after that call if construction
     * throws IllegalStateException.
     */
    public BackupPrefs configStore;
    public boolean isRunning = false;
    public boolean isVisible = true;
    /**
     * Declared volatile, so a write on one thread is visible to reads of these flags on other
     * threads.
     */
    public volatile boolean isCancelled = false;
    public BackupFileInfo selectedInfo;

    public ListView listView;
    public int storageType;
    public MoreFileListFragment moreFileFragment;
    public LinearLayout emptyLayout;
    public View headerView;
    public HwRecyclerView recordRecyclerView;
    public FileListAdapter padFileListAdapter;
    public SwipeListAdapter swipeAdapter;
    public MessageListener dataManager;
    public HwTextView summaryText;
    public HwProgressBar loadingBar;
    /**
     * Each list starts empty rather than null, so code can iterate or add to it without a null
     * check.
     */
    public List<BackupFileInfo> allNewFiles = new ArrayList<>();
    public List<BackupFileInfo> allOldFiles = new ArrayList<>();
    public List<BackupFileInfo> displayNewFiles = new ArrayList<>();
    public List<BackupFileInfo> displayOldFiles = new ArrayList<>();
    public List<BackupFileInfo> oldPathFiles = new ArrayList<>();
    public List<BackupFileInfo> newPathFiles = new ArrayList<>();
    public List<BackupFileInfo> duplicateFiles = new ArrayList<>();
    public String savedPath;
    public volatile boolean isDeleting = false;
    public volatile boolean isRestoring = false;
    public boolean isEncrypted = false;
    public HwSwitch encryptSwitch;
    public boolean isFirstLoad = true;
    public HwProgressBar progressBar;
    public HwTextView titleText;
    public HwTextView tipText;
    public View leftView;
    public View middleView;
    public View rightView;
    public ScrollView scrollView;
    public SwipeListAdapter allFileListAdapter;
    public BackupFileOperation helper;

    /**
     * Returns a new mutable list holding exactly the given element; a null argument gives a
     * one-element list containing null.
     */
    public List<BackupFileInfo> wrapInList(BackupFileInfo file) {
        List<BackupFileInfo> fileList = new ArrayList<>(1);

        fileList.add(file);

        return fileList;
    }

    /**
     * End of the row-click path from the adapter; a null item is logged and ignored instead of
     * reaching startRestoreActivity, which requires a non-null file.
     */
    public void handleFileSelected(BackupFileInfo backupFile) {
        if (backupFile == null) {
            BackupLog.logError(TAG, "backupFilesInfo is null.");
            return;
        }

        startRestoreActivity(backupFile);
    }

    /**
     * Creates the "config_info" preferences on first use; if that throws IllegalStateException the
     * error is logged and null is returned, and the field stays null so the next call tries again.
     */
    public BackupPrefs getConfigStore() {
        if (configStore == null) {
            try {
                configStore = new BackupPrefs(getApplicationContext(), "config_info");
            } catch (IllegalStateException stateException) {
                BackupLog.logError(TAG, "get sp error");
            }

        }

        return configStore;
    }

    /**
     * Empty hooks with no behaviour in this class.
     */
    public void refreshView() {}

    public void handleDeactive() {}

    public void handleActive() {}

    public void updateTitle() {}

    public void closeConnectingDialog() {}

    /**
     * backupFile must not be null. toContentValues writes the same pairs, so change both together.
     */
    public final void startRestoreActivity(BackupFileInfo backupFile) {
        // The explicit intent targets RestoreGridSelectActivity. key_action is always 114, and
        // key_storage comes from this activity's storageType rather than from the file.
        Intent intent = new Intent();
        intent.setClass(this, RestoreGridSelectActivity.class);
        intent.putExtra("key_save_path", backupFile.getBackupFilePath())
                .putExtra("key_file_name", backupFile.getFileName())
                .putExtra("key_action", 114)
                .putExtra("key_backup_time", backupFile.getBackupTimeText())
                .putExtra("key_storage", storageType)
                .putExtra("key_is_encrypt", backupFile.isEncrypted())
                .putExtra("key_password_check", backupFile.getPasswordCheck())
                .putExtra("key_encrypt_type", backupFile.getEncryptType())
                .putExtra("key_softversion", backupFile.getSoftVersion())
                .putExtra("key_is_delete_mediadata", backupFile.isAvailable())
                .putExtra("key_bopd_record", backupFile.isBopdBackup());
        // Only BOPD backups carry key_restoreinfo, built from the file's reason, running mode,
        // info and uuid.
        if (backupFile.isBopdBackup()) {
            CompleteBopdRestoreXmlInfo restoreXmlInfo = new CompleteBopdRestoreXmlInfo(backupFile.getBopdReason(),
                    backupFile.getBopdRunningMode(), backupFile.getBopdInfo(), backupFile.getBopdUuid());
            intent.putExtra("key_restoreinfo", restoreXmlInfo);
        }
        // Password prompt, salt and per-backup key are added only when non-null, so the restore
        // screen finds these keys absent rather than mapped to null.
        if (backupFile.getPasswordPrompt() != null) {
            intent.putExtra("key_password_promptmsg", backupFile.getPasswordPrompt());
        }
        if (backupFile.getSalt() != null) {
            intent.putExtra("key_pwkeysalt", backupFile.getSalt());
        }
        if (backupFile.getPerBackupKey() != null) {
            intent.putExtra("key_perbackupkey", backupFile.getPerBackupKey());
        }
        // The request code 0 lets this activity tell the restore screen's result apart from other
        // results.
        startActivityForResult(intent, BACKUP_REQUEST_CODE);
    }

    /**
     * Uses the request code 777 so that onButtonClick can react to this dialog's positive button.
     */
    public void showPasswordResetDialog() {
        DialogUtil.showTextButtonDialog(this, getString(StringIds2.password_reset),
                getString(StringIds2.password_reset_tips), getString(StringIds2.install_now), getString(StringIds2.cancel),
                this, PASSWORD_RESET_DIALOG_REQUEST_CODE, false, false);
    }

    /**
     * Progress dialog with no title, tagged with request code 102.
     */
    public void showDeletingDialog() {
        DialogUtil.showProgressDialog(this, null, getString(StringIds2.deleting), null, DIALOG_DELETE_REQUEST_CODE);
    }

    /**
     * Returns false only when the list holds an automatic backup whose getAutoBackupRandom equals
     * deviceName, and a null name or list counts as available. For example, "A" matched only by a
     * manual backup still returns true.
     */
    public boolean isNameAvailable(String deviceName, List<BackupFileInfo> backupFiles) {
        if (deviceName == null || backupFiles == null) {
            return true;
        }
        for (BackupFileInfo backupFileInfo : backupFiles) {
            if (deviceName.equals(backupFileInfo.getAutoBackupRandom()) && backupFileInfo.isAutoBackup()) {
                return false;
            }
        }
        return true;
    }

    public void updateButtons() {

    }

    @Override
    public void onBackupAction(String message) {

    }

    public void showMessage(String message) {

    }

    @Override
    public void onButtonClick(int dialogId, View dialogContent, int which) {
        // Only the positive button of the password-reset dialog acts, opening
        // BackupEncryptActivity; other dialogs and buttons are ignored.
        if (dialogId == PASSWORD_RESET_DIALOG_REQUEST_CODE) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                startActivity(new Intent(getApplicationContext(), BackupEncryptActivity.class));
            }
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData3() {

    }

    public void bindViews(View view, View tipView) {
    }

    /**
     * The first entry of getOpenItems is read as the open marker, with -1 meaning no item is open,
     * so that list must hold at least one entry.
     */
    public void closeOpenItems(SwipeListAdapter swipeListAdapter) {
        if (swipeListAdapter == null) {
            return;
        }

        List<Integer> openedIndexes = swipeListAdapter.getOpenItems();
        if (openedIndexes.get(0) != -1) {
            swipeListAdapter.closeAllItems();
        }
    }


    /**
     * A null file yields empty ContentValues. Otherwise the same metadata is written under column
     * names, with paths stored relative to the storage root.
     */
    public ContentValues toContentValues(BackupFileInfo backupFile, long rawTime, String backupTime) {
        ContentValues values = new ContentValues();
        if (backupFile == null) {
            return values;
        }

        boolean isEncrypted = backupFile.isEncrypted();
        String modelNumber = backupFile.getModelNumber();
        boolean isAutoBackup = backupFile.isAutoBackup();
        boolean isBopdBackup = backupFile.isBopdBackup();
        String deviceNumber = backupFile.getDeviceNumber();
        long dataSize = backupFile.getDataSize();

        values.put("raw_time", rawTime);
        values.put("create_time", backupTime);
        values.put("key_is_encrypt", isEncrypted);
        values.put("model_number", modelNumber);
        values.put("type_auto_backup", isAutoBackup);
        values.put("key_isbackup_bopd", isBopdBackup);
        values.put("device_number", deviceNumber);
        values.put("data_size", dataSize);
        String fileDevice = backupFile.getRecordPath();
        // A record path containing "/Huawei/Backup" is flagged as the new path layout, and any
        // other path, including null, as false.
        if (null != fileDevice && fileDevice.contains("/Huawei/Backup")) {
            values.put("is_new_path", true);
        } else {
            values.put("is_new_path", false);
        }
        // The storage root for storageType is cut off the front of each path. For example, root
        // "/storage/emulated/0" and file path "/storage/emulated/0/Huawei/Backup/x" store
        // "/Huawei/Backup/x". When a path does not contain the root, its key is left out.
        String basePath = StorageVolumeUtil.getStoragePath(this, storageType);
        if (null != fileDevice && null != basePath && fileDevice.contains(basePath)) {
            values.put("absolute_path", fileDevice.substring(basePath.length()));
        }
        String filePath = backupFile.getBackupFilePath();
        if (null != basePath && null != filePath && filePath.contains(basePath)) {
            values.put("key_save_path", filePath.substring(basePath.length()));
        }
        String fileName = backupFile.getFileName();
        String checkPath = backupFile.getPasswordCheck();
        int encryptType = backupFile.getEncryptType();
        int softVersion = backupFile.getSoftVersion();
        values.put("key_file_name", fileName);
        values.put("key_password_check", checkPath);
        values.put("key_encrypt_type", encryptType);
        values.put("key_softversion", softVersion);
        return values;
    }

    /**
     * File list adapter for restore file selection.
     */
    public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
        public Activity activity;
        /**
         * localItems and cloudItems are the two sources, and displayItems, which getItem and
         * getItemCount read, is rebuilt from them only by mergeAndSort.
         */
        public List<BackupFileInfo> localItems = new ArrayList<>();
        public List<BackupFileInfo> cloudItems = new ArrayList<>();
        public List<BackupFileInfo> displayItems = new ArrayList<>();

        public FileListAdapter(Activity activity, View.OnClickListener listener, ViewActionListener dataManager) {
            this.activity = activity;
        }

        /**
         * Returns null for any position outside displayItems, such as -1 or size().
         */
        public BackupFileInfo getItem(int position) {
            BackupFileInfo backupFilesInfo = null;

            if (this.displayItems != null && position >= 0 && position < displayItems.size()) {
                backupFilesInfo = displayItems.get(position);
            }

            return backupFilesInfo;
        }

        @Override
        public int getItemCount() {
            return displayItems.size();
        }

        /**
         * Refresh the file list.
         */
        public void refreshItems() {
            notifyDataSetChanged();
        }

        /**
         * Merges local and cloud items into the sorted display list.
         */
        public void mergeAndSort() {
            // Local items are added before cloud items, and Collections.sort is stable, so items
            // that compare equal keep local before cloud.
            displayItems.clear();
            displayItems.addAll(localItems);
            displayItems.addAll(cloudItems);
            Collections.sort(displayItems, new BackupFileOperation.ModifiedTimeComparator());
            refreshItems();
        }

        /**
         * Copies the given list into the adapter's own list, and a null argument throws from
         * addAll. The rows shown do not change until mergeAndSort rebuilds displayItems.
         */
        public void setLocalItems(List<BackupFileInfo> localItems) {
            this.localItems.clear();
            this.localItems.addAll(localItems);
            refreshItems();
        }

        public void setCloudItems(List<BackupFileInfo> cloudItems) {
            this.cloudItems.clear();
            this.cloudItems.addAll(cloudItems);
            refreshItems();
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            // Text direction is fixed before the null check, so even rows with no item get it.
            UiUtil.fixTextDirection(holder.detailText);
            final BackupFileInfo backupFile = getItem(position);
            if (backupFile == null) {
                return;
            }

            // The formatted date is stored back on the item through setBackupTimeText and later sent as
            // key_backup_time.
            final String date = DateUtils.formatDateTime(activity, backupFile.getBackupTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT);
            String modelNumber = backupFile.getModelNumber();

            holder.titleText.setText(date);
            // Without this write, the restore intent's key_backup_time would lack the text shown
            // in the row.
            backupFile.setBackupTimeText(date);

            long dataSize = backupFile.getDataSize();
            boolean isAutoBackup = backupFile.isAutoBackup();
            boolean isBopdBackup = backupFile.isBopdBackup();
            String fmFileSize = formatSize(dataSize);

            BackupLog.logInfo("SwipeListRecycleAdapter", "dataSize is ", dataSize);
            // The device label fills the same slot in every detail template below.
            String manualBackupMode = getDeviceLabel(backupFile, modelNumber);

            // The template depends on the backup kind (BOPD, manual or automatic) and on whether
            // the size is known. For example, an automatic backup with dataSize 0 shows
            // details_two(label, auto_backup) with no size.
            if (isBopdBackup) {
                if (dataSize != 0L) {
                    holder.detailText.setText(
                            activity.getString(StringIds2.details_three, fmFileSize, manualBackupMode,
                                    activity.getString(StringIds2.emergency_backup_new)));
                } else {
                    holder.detailText.setText(activity.getString(StringIds2.details_two, manualBackupMode,
                            activity.getString(StringIds2.emergency_backup_new)));
                }
            } else if (!isAutoBackup) {
                if (dataSize != 0L) {
                    holder.detailText.setText(activity.getString(StringIds2.manualbackup,
                            activity.getString(StringIds2.details_two, fmFileSize, manualBackupMode)));
                } else {
                    holder.detailText.setText(activity.getString(StringIds2.manualbackup, manualBackupMode));
                }
            } else {
                if (dataSize != 0L) {
                    holder.detailText.setText(activity.getString(StringIds2.details_three, fmFileSize, manualBackupMode,
                            activity.getString(StringIds2.auto_backup)));
                } else {
                    holder.detailText.setText(activity.getString(StringIds2.details_two, manualBackupMode,
                            activity.getString(StringIds2.auto_backup)));
                }
            }

            // The arrow background is set on every bind.
            holder.arrowImage.setBackgroundResource(DrawableRes.ic_right_arrow_tv_black);
            updateEncryptIcon(holder, backupFile);
            bindClickListeners(holder);
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutRes.swipelayout_item, parent, false);
            return new FileViewHolder(view);
        }

        /**
         * Both branches set the visibility because holders are recycled, so a lock left over from
         * an encrypted row must be hidden again.
         */
        public final void updateEncryptIcon(@NonNull FileViewHolder holder, BackupFileInfo backupFile) {
            if (backupFile.isEncrypted()) {
                holder.lockImage.setVisibility(View.VISIBLE);
                holder.lockImage.setContentDescription(HwBackupBaseApplication.getInstance().
                        getString(StringIds2.encryption));
            } else {
                holder.lockImage.setVisibility(View.GONE);
            }
        }

        /**
         * New listeners are installed on every bind and replace those from the holder's previous
         * item.
         */
        public final void bindClickListeners(@NonNull FileViewHolder holder) {
            holder.contentLayout.setOnClickListener(new BackupToOutsideClickListener(this, holder));
            holder.contentLayout.setOnFocusChangeListener(new BackupToOutsideFocusListener(this, holder));
        }

        // Labels the backup as from this device when its device number matches, else by its model
        public final String getDeviceLabel(BackupFileInfo backupFile, String modelNumber) {
            if (EncryptManager.verifyPassword(BackupConstant.LocalPhoneInfo.PRODUCT_DEVICE_ID,
                backupFile.getDeviceNumber(), 3, 0)) {
                return activity.getString(StringIds2.current_device);
            } else {
                // A null or empty model number falls back to the cmcc string.
                return (modelNumber == null || modelNumber.isEmpty()) ?
                    activity.getString(StringIds2.cmcc) : modelNumber;
            }
        }

        /**
         * A zero size gives an empty string instead of a formatted "0" size, and onBindViewHolder
         * uses a template without the size in that case.
         */
        public final String formatSize(long size) {
            return size != 0L ? Formatter.formatFileSize(activity, size) : "";
        }

        /**
         * Static entry point that forwards a click on a row to the given adapter.
         */
        public static void dispatchClick(FileListAdapter adapter, View view, int position) {
            adapter.handleItemClick(view, position);
        }

        public final void handleItemClick(View view, int position) {
            BackupLog.logInfo("SwipeListRecycleAdapter", "onItemClick");
            // A rapid repeat click on the same view id is logged and dropped.
            if (view != null && UiUtil.isRapidClick(view.getId())) {
                BackupLog.logError("SwipeListRecycleAdapter", "onItemClick UiUtil.isFastClick() = true position = ",
                        position);
                return;
            }

            // Only positions past the end are rejected here. A negative position reaches getItem,
            // which returns null, so handleFileSelected logs it and does nothing, though
            // selectedInfo is still set to null.
            if (position >= this.getItemCount()) {
                BackupLog.logError("SwipeListRecycleAdapter", "mService == null or position >= listAdapter.getCount()");
                return;
            }

            // The item is looked up in the activity's padFileListAdapter and kept in selectedInfo
            // before the restore flow starts.
            selectedInfo = padFileListAdapter.getItem(position);
            handleFileSelected(selectedInfo);
        }

        /**
         * View holder of a backup file item.
         */
        public class FileViewHolder extends RecyclerView.ViewHolder {
            public ImageView lockImage;
            public HwTextView titleText;
            public HwTextView detailText;
            public HwImageView arrowImage;
            public HwFocusGradientLinearLayout contentLayout;

            /**
             * Static accessor for a holder's arrow image.
             */
            public static HwImageView getArrowImage(FileViewHolder holder) {
                return holder.arrowImage;
            }

            public FileViewHolder(@NonNull View itemView) {
                super(itemView);
                // Each child view is looked up once per holder, and onBindViewHolder reuses the
                // references.
                lockImage = (ImageView) ViewUtils.findView(itemView, IdRes.restore_file_lock_img);
                titleText = (HwTextView) ViewUtils.findView(itemView, IdRes.filename_title);
                detailText = (HwTextView) ViewUtils.findView(itemView, IdRes.file_detail);
                arrowImage = (HwImageView) ViewUtils.findView(itemView, IdRes.file_right_arrow);
                contentLayout = (HwFocusGradientLinearLayout) ViewUtils.findView(itemView, IdRes.content_tv);
            }
        }
    }
}
