/*
 * Adapts a swipeable list of backup records, each row showing a formatted time, a detail line and
 * an optional lock icon. Records arrive as two lists, and setDataNewAndOld merges and sorts them
 * into mFilesNewAndOld, the only list that getCount, getItem and fillValues read. Selection is
 * held twice, as each record's checked flag and as membership in mCheckedItems. The selection
 * methods update both, and most of them report the selected count to mCallback. setDataNew and
 * setDataOld change nothing shown until setDataNewAndOld runs again.
 */
package com.huawei.android.backup.base.adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.backup.crypto.EncryptManager;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.backup.list.DeleteClickListener;
import app.backup.file.BackupFileOperation;
import backup.model.BackupFileInfo;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.callback.IndexCallback;
import app.common.ui.LocaleUtil;
import app.observer.ViewActionListener;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;

import huawei.android.widget.BaseSwipeAdapter;
import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Swipeable list adapter for backup records.
 */
public class SwipeListAdapter extends BaseSwipeAdapter {
    public final String TAG = "SwipeListAdapter";

    /**
     * This and the other row view fields refer to the most recently bound row, because fillValues
     * reassigns them for each position.
     */
    public ImageView fileLock;

    public ImageView rightArrow;

    public LinearLayout bottomLine;

    public TextView fileName;

    public TextView detailModule;

    public RelativeLayout totalItem;

    public RelativeLayout delete_view;

    public HwDialogInterface mDialog;

    public HwDialogInterface tipsDialog;

    public List<BackupFileInfo> mFilesNew = new ArrayList<BackupFileInfo>();

    public List<BackupFileInfo> mFilesOld = new ArrayList<BackupFileInfo>();

    /**
     * Merged, sorted list behind every position the list view asks about.
     */
    public List<BackupFileInfo> mFilesNewAndOld = new ArrayList<BackupFileInfo>();

    // for multi operation,store checked item
    public List<BackupFileInfo> mCheckedItems = new ArrayList<>();

    public ViewActionListener mDeleteFileListener;

    // for multi operations
    public HwCheckBox checkBox;

    // for multi operations
    public boolean isMultiMode = false;

    public Activity mContext;

    public int mActionType;

    public LayoutInflater mInflater;

    public View.OnClickListener mListener;

    /**
     * Receives the number of checked records after refreshes and selection changes.
     */
    public IndexCallback mCallback;

    public SwipeLayout swipelayout;

    public int mStorageType;

    /**
     * SwipeListAdapter
     *
     * @param context
     *            Activity
     * @param listener
     *            OnClickListener
     * @param deleteFileListener
     *            ViewActionListener
     */
    public SwipeListAdapter(Activity context, View.OnClickListener listener, ViewActionListener deleteFileListener) {
        mContext = context;
        mListener = listener;
        mInflater = LayoutInflater.from(mContext);
        this.mDeleteFileListener = deleteFileListener;
    }

    /**
     *
     * @param context
     *            Activity
     */
    public SwipeListAdapter(Activity context) {
        // This constructor leaves the click and delete listeners null.
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * setDataNew.
     *
     * @param filesNew
     *            List<BackupFileInfo>
     */
    public void setDataNew(List<BackupFileInfo> filesNew) {
        // The records are copied into the adapter's own list, replacing earlier contents, before
        // refreshing.
        mFilesNew.clear();
        mFilesNew.addAll(filesNew);
        refresh();
    }

    /**
     * setDataOld.
     *
     * @param filesOld
     *            List<BackupFileInfo>
     */
    public void setDataOld(List<BackupFileInfo> filesOld) {
        mFilesOld.clear();
        mFilesOld.addAll(filesOld);
        refresh();
    }

    /**
     * setDataNewAndOld.
     */
    public void setDataNewAndOld() {
        // New records come first, then old ones, and the comparator orders the combined list; a
        // record present in both lists appears twice.
        mFilesNewAndOld.clear();
        mFilesNewAndOld.addAll(mFilesNew);
        mFilesNewAndOld.addAll(mFilesOld);
        Collections.sort(mFilesNewAndOld, new BackupFileOperation.ModifiedTimeComparator());
        refresh();
    }

    /**
     * limitDataNewAndOld.
     *
     * @param size
     *            int
     */
    public void limitDataNewAndOld(int size) {
        // Truncates only when the limit is below the current count: with 10 records and size 3,
        // the first 3 remain, while size 12 leaves all 10.
        if (size < mFilesNewAndOld.size()) {
            mFilesNewAndOld = mFilesNewAndOld.subList(0, size);
        }
        refresh();
    }

    /**
     * refresh.
     */
    public void refresh() {
        // Besides redrawing, this reports the current checked count, so listeners stay in sync
        // after data changes.
        notifyDataSetChanged();
        int selectedNum = mCheckedItems.size();
        if (null != mCallback) {
            mCallback.onIndexPicked(selectedNum);
        }
    }

    /**
     * fillValuesInView.
     *
     * @param position
     *            int
     * @param convertView
     *            View
     */
    @Override
    public void fillValues(int position, View convertView) {
        // Views are looked up on each bind. The swipe drag edge is left for right-to-left
        // languages and right otherwise, revealing the bottom wrapper in pull-out mode, and a
        // click closes it.
        totalItem = (RelativeLayout) ViewUtils.findView(convertView, IdRes.total_item);
        delete_view = (RelativeLayout) ViewUtils.findView(convertView, IdRes.delete_view);
        fileLock = (ImageView) ViewUtils.findView(convertView, IdRes.restore_file_lock_img);
        rightArrow = (ImageView) ViewUtils.findView(convertView, IdRes.file_right_arrow);
        bottomLine = (LinearLayout) ViewUtils.findView(convertView, IdRes.bottom_line);
        fileName = (TextView) ViewUtils.findView(convertView, IdRes.filename_title);
        detailModule = (TextView) ViewUtils.findView(convertView, IdRes.file_detail);
        checkBox = (HwCheckBox) ViewUtils.findView(convertView, IdRes.file_right_checkbox);
        UiUtil.fixTextDirection(detailModule);
        swipelayout = (SwipeLayout) ViewUtils.findView(convertView, IdRes.swipelayout_content);
        if (LocaleUtil.isRtlLanguage()) {
            swipelayout.addDrag(SwipeLayout.DragEdge.Left, IdRes.bottom_wrapper);
        } else {
            swipelayout.addDrag(SwipeLayout.DragEdge.Right, IdRes.bottom_wrapper);
        }
        swipelayout.setShowMode(SwipeLayout.ShowMode.PullOut);// pull out
        swipelayout.setClickToClose(true);
        setBottomLineState(position);
        BackupFileInfo currentBackup = getItem(position);
        delete_view.setOnClickListener(new DeleteClickListener(this, currentBackup, position));
        // In multi mode the checkbox replaces the arrow and mirrors the record's checked flag;
        // single mode shows the arrow instead.
        if (isMultiMode) {
            rightArrow.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            if (currentBackup.isChecked()) {
                BackupLog.logInfo(TAG, "this record is checked");
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            rightArrow.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        }
        // build the record's title and details
        String backupTime =
                DateUtils.formatDateTime(mContext, currentBackup.getBackupTime(), 2581);
        // The title is the backup time formatted with the flags 2581; the model number feeds the
        // device name below.
        String sourceDeviceName = currentBackup.getModelNumber();
        fileName.setText(backupTime);
        // The formatted time is written back onto the record as its backup time text, so it changes
        // whenever the row is bound.
        currentBackup.setBackupTimeText(backupTime);
        long totalSize = currentBackup.getDataSize();
        String deviceName = "";
        boolean isAutoBackup = currentBackup.isAutoBackup();
        boolean isBopdBackup = currentBackup.isBopdBackup();
        String dataSize = "";
        // A zero size leaves dataSize empty, and the detail text then uses the variant without a
        // size.
        if (totalSize != 0) {
            dataSize = Formatter.formatFileSize(mContext, totalSize);
        }
        BackupLog.logInfo(TAG, "dataSize is ", totalSize);
        // The device name is the current device string when verifyPassword matches the product
        // device id against the record's device number. Otherwise it is the cmcc string when the
        // model number is null or empty, else the model number itself.
        if (EncryptManager.verifyPassword(BackupConstant.LocalPhoneInfo.PRODUCT_DEVICE_ID,
                currentBackup.getDeviceNumber(), 3, 0)) {
            deviceName = mContext.getString(StringIds2.current_device);
        } else if (null == sourceDeviceName || sourceDeviceName.isEmpty()) {
            deviceName = mContext.getString(StringIds2.cmcc);
        } else {
            deviceName = sourceDeviceName;
        }
        // Three record kinds give three detail texts: bopd, manual or auto, each with or without
        // the size. A manual backup with a nonzero size, for example, becomes manualbackup
        // wrapping details_two of the size and the device name.
        if (isBopdBackup) {
            if (totalSize != 0) {
                detailModule.setText(mContext.getString(StringIds2.details_three, dataSize, deviceName,
                        mContext.getString(StringIds2.emergency_backup_new)));
            } else {
                detailModule.setText(mContext.getString(StringIds2.details_two, deviceName,
                        mContext.getString(StringIds2.emergency_backup_new)));
            }
        } else if (!isAutoBackup) {
            if (totalSize != 0) {
                detailModule.setText(mContext.getString(StringIds2.manualbackup,
                        mContext.getString(StringIds2.details_two, dataSize, deviceName)));
            } else {
                detailModule.setText(mContext.getString(StringIds2.manualbackup, deviceName));
            }
        } else {
            if (totalSize != 0) {
                detailModule.setText(mContext.getString(StringIds2.details_three, dataSize, deviceName,
                        mContext.getString(StringIds2.auto_backup)));
            } else {
                detailModule.setText(mContext.getString(StringIds2.details_two, deviceName,
                        mContext.getString(StringIds2.auto_backup)));
            }
        }

        // The lock icon follows isEncrypted and carries the encryption label for
        // accessibility.
        if (currentBackup.isEncrypted()) {
            fileLock.setVisibility(View.VISIBLE);
            fileLock.setContentDescription(HwBackupBaseApplication.getInstance().getString(
                    StringIds2.encryption));
        } else {
            fileLock.setVisibility(View.GONE);
        }
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Each row is inflated without a parent from the same layout.
        View v = mInflater.inflate(LayoutRes.swipelayout_item, null);
        return v;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same swipe layout id.
        return IdRes.swipelayout_content;
    }

    @Override
    public BackupFileInfo getItem(int position) {
        // Positions outside the merged list give null.
        if (mFilesNewAndOld != null && position >= 0 && position < mFilesNewAndOld.size()) {
            return mFilesNewAndOld.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mFilesNewAndOld.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift when the list changes.
        return position;
    }

    /**
     * setStorageType.
     *
     * @param storageType
     *            int
     */
    public void setStorageType(int storageType) {
        mStorageType = storageType;
    }

    /**
     * get all checked item as a list
     *
     * @return mCheckedItems
     */
    public List<BackupFileInfo> getmCheckedItems() {
        // Returns the adapter's own list, so callers changing it change the selection state.
        return mCheckedItems;
    }

    /**
     * when delete item clear the checkedItems
     */
    public void clearCheckedItems() {
        // Only the list is cleared; the records' checked flags stay as they were.
        mCheckedItems.clear();
    }

    /**
     * this interface could be register into adapter
     *
     * @param callback
     *            IndexCallback
     */
    public void setmCallback(IndexCallback callback) {
        mCallback = callback;
    }

    /**
     * singleModel and multiModel,change view contentby this variable
     *
     * @param isMulti
     *            boolean
     */
    public void setMultiMode(boolean isMulti) {
        // No redraw happens here; the new mode shows on the next bind.
        isMultiMode = isMulti;
    }

    /**
     * get View is singleModel and multiModel.
     *
     * @return boolean
     */
    public boolean isMultiMode() {
        return isMultiMode;
    }

    /**
     * allSelected.
     */
    public void allSelected() {
        // Acts as a toggle. If all records count as selected, every flag is cleared along with the
        // list; otherwise every record is checked and added once. With an empty list, 0 equals 0,
        // so the clear branch runs.
        if (isAllSelected()) {
            for (BackupFileInfo backupFileInfo : mFilesNewAndOld) {
                backupFileInfo.setChecked(false);
            }
            mCheckedItems.clear();
        } else {
            for (BackupFileInfo backupFileInfo : mFilesNewAndOld) {
                backupFileInfo.setChecked(true);
                if (!mCheckedItems.contains(backupFileInfo)) {
                    mCheckedItems.add(backupFileInfo);
                }
            }
        }
        notifyDataSetChanged();
        if (null != mCallback) {
            mCallback.onIndexPicked(mCheckedItems.size());
        }
    }

    /**
     * all bSelectedTrue.
     *
     * @return Boolean
     */
    public Boolean isAllSelected() {
        // Compares counts only, for example 3 checked of 3 records gives true.
        return mCheckedItems.size() == mFilesNewAndOld.size() ? true : false;
    }

    /**
     * multiChoice deal with.
     *
     * @param isMultiChoosing
     *            Boolean
     */
    public void multiChoosingRecord(Boolean isMultiChoosing) {
        // True clears the checked list but leaves checked flags set. False also resets the flags and
        // leaves multi mode.
        if (isMultiChoosing) {
            mCheckedItems.clear();
        } else {
            for (BackupFileInfo backupFileInfo : mFilesNewAndOld) {
                backupFileInfo.setChecked(false);
            }
            mCheckedItems.clear();
            isMultiMode = false;
            notifyDataSetChanged();
        }
    }

    /**
     * singleChoice deal with.
     *
     * @param position
     *            int
     */
    public void oneRecordChecked(int position) {
        // Only selects when nothing is checked yet, and it neither redraws nor reports the count.
        if (!mCheckedItems.isEmpty()) {
            return;
        }
        if (position >= 0 && position < mFilesNewAndOld.size()) {
            if (!mCheckedItems.contains(mFilesNewAndOld.get(position))) {
                mCheckedItems.add(mFilesNewAndOld.get(position));
                mFilesNewAndOld.get(position).setChecked(true);
            }
        }
    }

    /**
     * hide the separator line below the last item.
     *
     * @param position
     *            int
     */
    private void setBottomLineState(int position) {
        // The last row (position at or past getCount() - 1) hides its separator, and every other
        // row shows it.
        if (position >= getCount() - 1) {
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onRecordCheckBoxOnClick.
     *
     * @param position
     *            int
     */
    public void onRecordCheckBoxOnClick(int position) {
        // Out-of-range positions are ignored. The checked flag and list membership flip together,
        // then the new count is reported.
        if (position < 0 || position >= mFilesNewAndOld.size()) {
            return;
        }
        BackupFileInfo backupFileInfo = mFilesNewAndOld.get(position);
        if (backupFileInfo.isChecked()) {
            backupFileInfo.setChecked(false);
            if (mCheckedItems.contains(backupFileInfo)) {
                mCheckedItems.remove(backupFileInfo);
            }
        } else {
            backupFileInfo.setChecked(true);
            if (!mCheckedItems.contains(backupFileInfo)) {
                mCheckedItems.add(backupFileInfo);
            }
        }
        // The count is reported before the redraw, for example 2 after checking a second record.
        int selectedNum = mCheckedItems.size();
        if (null != mCallback) {
            mCallback.onIndexPicked(selectedNum);
        }
        notifyDataSetChanged();
    }
}
