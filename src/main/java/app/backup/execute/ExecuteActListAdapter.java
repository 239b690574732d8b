/*
 * Feeds an ExpandableListView with the rows of a backup or restore run and draws each row's
 * progress and outcome. setModules walks the incoming items and keeps most of them as single rows.
 * It folds items of type 507, 508 and 502 into synthesized group rows, whose children, summed
 * sizes and row positions live in shared fields, and it collapses type 521 items into one row.
 * refreshGroupModule runs from setModules and from every notifyDataSetChanged, and it rebuilds
 * each group's counts and errorCode from its children through shared counters. getGroupView and
 * getChildView reuse rows via obtainHolder and dispatch on errorCode to bind methods that read the
 * mode flags set through the setters.
 */
package app.backup.execute;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import app.backup.client.common.model.BackupItemInfo;
import app.backup.storage.PermissionUtils;
import app.common.ui.LocaleUtil;
import app.log.BackupLog;
import app.ui.R;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.util.AppUtil;
import app.util.DeviceInfoUtils;

import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ExecuteActListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ExecuteActListAdapter";

    /**
     * Top-level rows, in display order; each index here must line up with the same index in
     * mChildData, so every add to one list is paired with an add to the other.
     */
    public List<BackupItemInfo> mGroupData = new ArrayList<BackupItemInfo>();

    /**
     * Children of each row in mGroupData; plain rows get an empty list, and group rows share the
     * live mAppModuleArray, mMoreModuleArray or mSmsModuleArray objects, so later adds to those
     * arrays show up here without a second insert.
     */
    public List<List<BackupItemInfo>> mChildData = new ArrayList<List<BackupItemInfo>>();

    public Context mContext;

    // 113 表示备份，其他为恢复
    public int mModulesType;

    /**
     * Partial mode flag read through getPartialMode and written by setPartialMode; when set,
     * pending, running and mixed rows are drawn with bindPartialStatus.
     */
    public boolean mDetailShowing = false;

    /**
     * Null when the adapter is built with a null context; every getString call in the bind methods
     * goes through this field.
     */
    public Resources mResources;

    /**
     * Set by setFailedMode; switches grouped rows and mixed rows to the completed/unfinished
     * breakdown instead of live progress.
     */
    public boolean mFailedDetailShowing = false;

    /**
     * Filled once in the constructor from PermissionUtils.hasInstallPermission and read only by
     * bindAppRestoredStatus to choose between the plain completed text and the
     * installed/action-button variants.
     */
    public boolean mNeedDetailInfo = true;

    /**
     * Written by setCancelled; when true most bind paths show the fail icon with the canceled text
     * instead of progress.
     */
    public boolean mJudgeVersion;

    /**
     * Set by setListShowing; when true bindChildStatus returns right after drawing the expand
     * arrow, leaving the status texts untouched.
     */
    public boolean mListShowing = false;

    /**
     * Sum of the timestamp values of the SMS children, copied onto the SMS group row at the end of
     * setModules.
     */
    public long mModuleSize;

    /**
     * Sum of the timestamp values of the type 508 children, copied onto the "more" group row in
     * setModules.
     */
    public long mMoreSize;

    /**
     * Sum of the timestamp values of the app children, copied onto the app group row in
     * setModules.
     */
    public long mAppModuleSize;

    /**
     * Row positions of the SMS, more and app group rows in mGroupData; refreshGroupModule uses
     * them to find each group's child list in mChildData.
     */
    public int mSmsIndex;

    public int mMoreIndex;

    public int mAppIndex;

    /**
     * Synthesized group rows built by createModule; they stay null until the first item of their
     * type is seen, and refreshGroupModule skips null ones.
     */
    public BackupItemInfo mAppGroupModule;

    public BackupItemInfo mSmsGroupModule;

    public BackupItemInfo mMoreDataModule;

    /**
     * Guards so the app and more group rows are appended only once per setModules pass; cleared by
     * resetCounters.
     */
    public boolean mAppGroupModuleAdded;

    public boolean mIsMoreGroupAdded;

    /**
     * Child lists for the three group rows; resetCounters replaces them with new lists at the
     * start of each setModules call.
     */
    public List<BackupItemInfo> mAppModuleArray;

    public List<BackupItemInfo> mMoreModuleArray;

    public List<BackupItemInfo> mSmsModuleArray;

    /**
     * Last sizes seen for the "soundrecorder" and "callRecorder" rows; they live across binds so
     * that whichever record row is drawn can show the combined total.
     */
    public long mSoundRecordSize = 0;

    public long mCallRecordSize = 0;

    public long mRecordTotalSize = 0;

    /**
     * Set once the first type 521 item has been turned into a row, so later ones are counted but
     * not shown.
     */
    public boolean mHasAddedRecord;

    /**
     * Number of type 521 items seen in this pass; computeRepeatGroupIndex subtracts the ones
     * beyond the first because they produced no row.
     */
    public int mMoreModuleCount;

    public ExpandableListView mListView;

    /**
     * Shared counters filled by countModuleStatistics and read right away by refreshGroupModule;
     * resetStatistics clears them before each group is counted, so the two calls must stay back to
     * back.
     */
    public int mCompletedCount;

    public int mFinishedCount;

    public int mSmsSuccessCount;

    public int mSmsCompletedCount;

    public int mPendingCount;

    /**
     * Keeps the context, mode and list view, caches Resources when a context exists, and samples
     * the install permission once; later permission changes are not seen by this adapter.
     */
    public ExecuteActListAdapter(Context context, int modulesType, ExpandableListView listView) {
        mContext = context;
        mModulesType = modulesType;

        if (mContext != null) {
            mResources = mContext.getResources();
        }
        mNeedDetailInfo = PermissionUtils.hasInstallPermission(mContext);
        mListView = listView;
    }

    /**
     * Rebuilds the row model from a flat item list: group items are routed to the add* helpers,
     * plain items get their own row, then group sizes and statuses are finalized before the view
     * is told to redraw.
     */
    public void setModules(List<BackupItemInfo> modules) {
        // 判断数组是否为null
        if (modules == null) {
            // A null list is logged and ignored, leaving the current rows as they are.
            BackupLog.logError(TAG, "modules should not be null");
            return;
        }
        // 清空数据
        resetCounters();

        final int itemCount = modules.size();
        BackupItemInfo module;
        for (int j = 0; j < itemCount; j++) {
            module = modules.get(j);
            // Null entries are skipped but still advance j, which is the groupIndex later passed
            // to addRepeatGroup.
            if (module == null) {
                BackupLog.logError(TAG, "setData: module == null");
                continue;
            }

            int type = module.getType();
            switch (type) {
                // Type 507 items become children of one app group row, 508 items children of the
                // more group, 502 items children of the SMS group, and 521 items share a single
                // record row.
                case 507:
                    addAppGroup(j, module, type);
                    break;
                case 508:
                    addRepeatGroup(j, module, type);
                    break;
                case 502:
                    addSmsGroup(j, module, type);
                    break;
                case 521:
                    addRecordGroup(module);
                    break;
                default:
                    mGroupData.add(module);
                    mChildData.add(new ArrayList<BackupItemInfo>());
                    break;
            }
        }

        // 设置应用的大小
        if (mAppGroupModule != null) {
            // The group's timestamp field carries the summed size of its children, which
            // bindCompletedStatus later formats with Formatter.formatFileSize.
            mAppGroupModule.setTimestamp(mAppModuleSize);
        }

        // 设置短信的大小
        if (mSmsGroupModule != null) {
            mSmsGroupModule.setTimestamp(mModuleSize);
        }

        // 设置更多的大小
        if (mMoreDataModule != null) {
            mMoreDataModule.setTimestamp(mMoreSize);
        }

        // 批量更新
        refreshGroupModule(mAppGroupModule, mAppIndex);
        refreshGroupModule(mMoreDataModule, mMoreIndex);
        refreshGroupModule(mSmsGroupModule, mSmsIndex);

        // 更新数组
        notifyDataSetChanged();
    }

    public void setListShowing(boolean listIsShown) {
        mListShowing = listIsShown;
    }

    public void setCancelled(boolean cancelled) {
        mJudgeVersion = cancelled;
    }

    public boolean getPartialMode() {
        return mDetailShowing;
    }

    public void setFailedMode(boolean failedMode) {
        mFailedDetailShowing = failedMode;
    }

    /**
     * Out-of-range positions yield a fresh Object rather than null or an exception.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= mChildData.size()) {
            return new Object();
        }

        if (childPosition < 0 || childPosition >= mChildData.get(groupPosition).size()) {
            return new Object();
        }
        return mChildData.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions; this matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Draws one child of a group row: app children (type 507) use getFilePath as their title,
     * others use the resource string from getTaskId passed through UiUtil.getModuleAppLabel with
     * the package name.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
        // 校验下参数的正确性
        BackupItemInfo module = mChildData.get(groupPosition).get(childPosition);
        if (module == null) {
            BackupLog.logError(TAG, "getChildView : module == null.");
            return convertView;
        }

        // The reference lets obtainHolder hand back a newly inflated view as well as the holder.
        AtomicReference<View> viewHolderParam = new AtomicReference<View>(convertView);

        // 初始化viewholder
        ViewHolder holder = obtainHolder(viewHolderParam, parent);
        convertView = viewHolderParam.get();

        // 下面开始进行显示绑定
        if (module.getType() == 507) {
            holder.titleView.setText(module.getFilePath());
        } else {
            String name = UiUtil.getModuleAppLabel(module.getPkgName(),
                    mResources.getString(module.getTaskId()));
            holder.titleView.setText(name);
        }

        bindModuleStatus(holder, module);

        // The divider is hidden only under the very last child of the very last group; e.g. with 3
        // groups, group 2 child 1 of 2 children is the only row without it.
        if (groupPosition < getGroupCount() - 1 ||
                childPosition < getChildrenCount(groupPosition) - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only group rows of type 510 or 518 expose their children to the list view; the SMS group
     * (519) keeps its children in mChildData for counting but shows none, and plain rows return 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= mGroupData.size()) {
            return 0;
        }

        // 校验下组参数的正确性
        BackupItemInfo groupModule = mGroupData.get(groupPosition);
        // A null group row also falls through to its child list size.
        if (groupModule == null || groupModule.getType() == 510
                || groupModule.getType() == 518) {
            return mChildData.get(groupPosition).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= mGroupData.size()) {
            return new Object();
        }
        return mGroupData.get(groupPosition);
    }

    /**
     * Row count comes from mGroupData alone, so mChildData must have at least as many entries for
     * the other callbacks to index safely.
     */
    @Override
    public int getGroupCount() {
        return mGroupData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Draws a top-level row: type 509 rows are a freshly inflated title header, every other row
     * uses the shared item layout and is bound by type and errorCode.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent) {
        // 获取下组item对象
        BackupItemInfo module = mGroupData.get(groupPosition);
        if (module == null) {
            BackupLog.logError(TAG, "getGroupView: module == null.");
            return convertView;
        }

        int groupType = module.getType();
        if (groupType == 509) {
            // The header view is inflated with no holder tag, so if it is later handed back as
            // convertView, obtainHolder sees no tag and inflates a proper item view instead.
            convertView = View.inflate(mContext, R.layout.frag_app_list_title, null);
            convertView.setClickable(true);
            HwTextView tv = (HwTextView) ViewUtils.findView(convertView, R.id.cata_name);
            tv.setText((module.getTaskId()));
        } else {
            AtomicReference<View> viewHolderParam = new AtomicReference<View>(convertView);
            // 初始化viewholder，绑定listview的item和对应的子控件
            ViewHolder holder = obtainHolder(viewHolderParam, parent);

            // 绑定视图
            convertView = viewHolderParam.get();
            convertView.setClickable(true);

            // getTaskId supplies the label string id and getRetryCount the icon drawable id for
            // the row.
            holder.titleView.setText(mResources.getString(module.getTaskId()));
            holder.iconView.setImageResource(module.getRetryCount());
            AppUtil.applyLayoutDirection(holder.iconView, groupType);
            // Group rows that actually hold children show the expand arrow and aggregate status
            // and give up clickability, which the header and item rows set to true; groups that
            // hold no children are drawn like a single module.
            if ((groupType == 518
                    || groupType == 510
                    || groupType == 519) && getModuleCount(
                    groupPosition) > 0) {
                bindChildStatus(holder, module, isExpanded);
                convertView.setClickable(false);
            } else {
                bindModuleStatus(holder, module);
            }
            // 绑定结束判断下，解决最后一个item显示虚线问题
            final int childCount = getChildrenCount(groupPosition);
            boolean groupExpand = mListView.isGroupExpanded(groupPosition);
            if (groupPosition < getGroupCount() - 1 || (childCount != 0 && groupExpand)) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Group rows are refreshed before the base call, so the list always redraws from aggregates
     * that match the current children.
     */
    @Override
    public void notifyDataSetChanged() {
        refreshGroupModule(mAppGroupModule, mAppIndex);
        refreshGroupModule(mMoreDataModule, mMoreIndex);
        refreshGroupModule(mSmsGroupModule, mSmsIndex);
        super.notifyDataSetChanged();
    }

    /**
     * Recomputes one group row from its children: sums the SMS children's data sizes, counts child
     * states, derives an errorCode and passes the totals to updateCounts.
     */
    public void refreshGroupModule(BackupItemInfo groupModule, int groupPosition) {
        if (groupModule == null) {
            return;
        }

        // Also skips groups whose position lies past mChildData, such as a group index that was
        // never set.
        if (groupPosition >= mChildData.size()) {
            return;
        }

        // 短信组可能有多个子item，需要记录总数
        int memoTotal = 0;
        // Only the SMS group (519) uses the summed data sizes; other groups use their child count
        // as the total.
        if (groupModule.getType() == 519) {
            int smsSize = mChildData.get(groupPosition).size();
            for (int m = 0; m < smsSize; m++) {
                memoTotal += mChildData.get(groupPosition).get(m).getDataSize();
            }
        }

        // 计算子item包含的错误状态，以更新大组状态
        int size = mChildData.get(groupPosition).size();
        resetStatistics();
        countModuleStatistics(groupPosition);

        // 预先设置当前项目处于一般的errorCode状态
        int errorCode = 10;
        // Example: 3 children with states 12 (enabled), 12 (not enabled), 14 give finished 2 and
        // pending 1, so errorCode is 11; all three at 12 give 12; none counted gives 10. An empty
        // group has size 0 equal to finished 0 and ends at 12.
        if ((mPendingCount >= 1 || mFinishedCount >= 1) && (size != mFinishedCount)) {
            errorCode = 11;
        }
        if (size == mFinishedCount) {
            errorCode = 12;
        }

        // The SMS group reports summed per-message progress counts instead of child counts.
        if (groupModule.getType() == 519) {
            // 更新短信组的状态
            groupModule.updateCounts(memoTotal, mSmsSuccessCount, mSmsCompletedCount, errorCode);
        } else {
            // 更新组状态
            groupModule.updateCounts(size, mCompletedCount, mFinishedCount, errorCode);
        }
        BackupLog.logDebug(TAG, new Object[]{"refreshAppGroupModule final state: ",
            groupModule.getErrorCode()});
    }

    /**
     * Drawn for errorCode 12: hides the progress bar, shows the status icon area, and picks the
     * app variant for type 507 or the generic module variant otherwise.
     */
    public final void bindGroupStatus(ViewHolder holder, BackupItemInfo module) {
        hideProgressBar(holder.progressView);
        holder.statusView.setVisibility(View.VISIBLE);
        holder.rightStatusIcon.setVisibility(View.GONE);
        int type = module.getType();
        if (type == 507) {
            bindAppItemStatus(holder, module, type);
        } else {
            bindModuleEntry(holder, module, type);
        }
    }

    /**
     * Drawn for errorCode 14: the cancel flag wins over partial mode, and both win over the normal
     * running text.
     */
    public final void bindStatus(ViewHolder holder, BackupItemInfo module) {
        holder.rightStatusIcon.setVisibility(View.GONE);
        if (mJudgeVersion) {
            bindCanceledStatus(holder);
        } else if (getPartialMode()) {
            bindPartialStatus(holder, module);
        } else {
            bindRunningStatus(holder, module);
        }
    }

    /**
     * Shows the fail icon and, when 0 < progress < dataSize, splits the text into done and left
     * counts; e.g. dataSize 10 and progress 4 give "<completed> 4" and a summary "<unfinished> 6".
     * Any other combination shows only the unfinished text.
     */
    public final void bindPartialStatus(ViewHolder holder, BackupItemInfo module) {
        hideProgressBar(holder.progressView);
        holder.statusView.setVisibility(View.VISIBLE);
        holder.rightStatusIcon.setVisibility(View.GONE);
        holder.statusView.setBackgroundResource(R.drawable.ic_fail);
        if (module.getDataSize() > 0 && module.getProgress() > 0
                && module.getDataSize() > module.getProgress()) {
            String completed = mResources.getString(R.string.completed_msg);
            int num = module.getProgress();
            holder.detailText.setText(completed + " " + num + "  ");

            String unfinish = mResources.getString(R.string.unfinish_text);
            String unfinishedNum = DeviceInfoUtils
                    .formatNumber(module.getDataSize() - module.getProgress());
            holder.summaryText.setVisibility(View.VISIBLE);
            holder.summaryText.setText(unfinish + " " + unfinishedNum);
        } else {
            String unfinish = mResources.getString(R.string.unfinish_text);
            holder.detailText.setText(unfinish);
        }
    }

    /**
     * Fully done when getSuccessCount equals getProgress: confirm icon plus a plural text built
     * from the progress count and the formatted size held in the timestamp field; otherwise falls
     * back to the fail icon with a done/left split or the bare unfinished text.
     */
    public final void bindCompletedStatus(ViewHolder holder, BackupItemInfo module) {
        // 详细log记录日志
        BackupLog.logInfo(TAG, "module.getType = ", module.getType(),
                " : module.getCompleted = ", module.getSuccessCount(),
                " : module.getSuccess = ", module.getProgress(),
                " : module.getIsNormal = ", module.isEnabled());
        if (module.getSuccessCount() == module.getProgress()) {
            String sizeString = Formatter.formatFileSize(mContext, module.getTimestamp());
            holder.detailText.setText(
                    formatQuantityText(R.plurals.grid_activity_unselected, module.getProgress(),
                            module.getProgress(), sizeString));
            holder.statusView.setBackgroundResource(R.drawable.ic_comfirm);
        } else {
            if (module.getProgress() > 0) {
                holder.statusView.setBackgroundResource(R.drawable.ic_fail);
                String completed = mResources.getString(R.string.completed_msg);
                int num = module.getProgress();
                holder.detailText.setText(completed + " " + num + "  ");

                String unfinish = mResources.getString(R.string.unfinish_text);
                // The left count is dataSize minus progress, e.g. 10 and 7 give 3.
                String unfinishedNum = DeviceInfoUtils
                        .formatNumber(module.getDataSize() - module.getProgress());
                holder.summaryText.setVisibility(View.VISIBLE);
                holder.summaryText.setText(unfinish + " " + unfinishedNum);
            } else {
                String unfinish = mResources.getString(R.string.unfinish_text);
                holder.detailText.setText(unfinish);
                holder.statusView.setBackgroundResource(R.drawable.ic_fail);
            }
        }
    }

    /**
     * Finished app item (type 507); 113 is backup mode. Enabled items show completed or canceled
     * on backup and go to bindAppRestoredStatus on restore; not enabled items show unfinished and,
     * unless canceled, swap the status icon for the right arrow and open FailListLauncher with the
     * package and file path on click.
     */
    public final void bindAppItemStatus(ViewHolder holder, BackupItemInfo module, int type) {
        if (module.isEnabled()) {
            if (mModulesType == 113) {
                holder.actionButton.setVisibility(View.GONE);
                if (mJudgeVersion) {
                    holder.statusView.setBackgroundResource(R.drawable.ic_fail);
                    holder.detailText.setText(R.string.canceled_msg);
                } else {
                    holder.statusView.setBackgroundResource(R.drawable.ic_comfirm);
                    holder.detailText.setText(R.string.completed_msg);
                }
            } else {
                bindAppRestoredStatus(holder, module);
            }
        } else if (mModulesType == 113) {
            holder.actionButton.setVisibility(View.GONE);
            if (mJudgeVersion) {
                holder.statusView.setBackgroundResource(R.drawable.ic_fail);
                holder.detailText.setText(R.string.canceled_msg);
            } else {
                holder.detailText.setText(R.string.unfinish_text);
                holder.statusView.setVisibility(View.GONE);
                holder.rightStatusIcon.setVisibility(View.VISIBLE);
                holder.clickView.setOnClickListener(
                        new FailListLauncher(module.getPkgName(), module.getFilePath(), type,
                                mModulesType, mContext));
            }
        } else {
            bindUnfinishedStatus(holder);
            if (mJudgeVersion) {
                holder.statusView.setBackgroundResource(R.drawable.ic_fail);
            } else {
                holder.statusView.setVisibility(View.GONE);
                holder.rightStatusIcon.setVisibility(View.VISIBLE);
                holder.clickView.setOnClickListener(
                        new FailListLauncher(module.getPkgName(), module.getFilePath(), type,
                                mModulesType, mContext));
            }
        }
    }

    /**
     * Restore result for an enabled app: with the install permission it is simply completed;
     * without it, an installed APK shows the confirm icon with the installed version text, and
     * otherwise the status icon is hidden and the action button shown.
     */
    public final void bindAppRestoredStatus(ViewHolder holder, BackupItemInfo module) {
        if (mNeedDetailInfo) {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusView.setBackgroundResource(R.drawable.ic_comfirm);
            holder.detailText.setText(R.string.completed_msg);
        } else if (module.isApkInstalled()) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText("");
            holder.statusView.setBackgroundResource(R.drawable.ic_comfirm);
            holder.detailText.setText(R.string.installed_apk_version);
            holder.actionButton.setVisibility(View.GONE);
        } else {
            holder.statusView.setVisibility(View.GONE);
            holder.detailText.setText(R.string.completed_msg);
            holder.actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the "<label> x/y" style progress text for a grouped row; for the "ar" language the
     * two counts are passed in reverse order, e.g. 3 of 10 become (label, 10, 3) instead of
     * (label, 3, 10).
     */
    public final void bindProgressText(ViewHolder holder, BackupItemInfo module) {
        String printType;
        if (mModulesType == 113) {
            printType = mResources.getString(R.string.text_backuping_data);
        } else {
            printType = mResources.getString(R.string.text_restoring_data);
        }
        String mode = LocaleUtil.getCurrentLanguage();
        String progressString;
        if (!"ar".equals(mode)) {
            progressString = String.format(mResources.getString(R.string.executing_num_progress),
                    printType, module.getSuccessCount(), module.getDataSize());
        } else {
            progressString = String.format(mResources.getString(R.string.executing_num_progress),
                    printType, module.getDataSize(), module.getSuccessCount());
        }
        holder.detailText.setText(progressString);
    }

    public void setPartialMode(boolean tagfile) {
        mDetailShowing = tagfile;
    }

    /**
     * Called at the start of setModules so each pass rebuilds group children and sizes from zero.
     */
    public final void resetCounters() {
        // 恢复复原状态
        mAppGroupModuleAdded = false;
        mIsMoreGroupAdded = false;

        // 备份流程的大小
        mAppModuleArray = new ArrayList<BackupItemInfo>();
        mMoreModuleArray = new ArrayList<BackupItemInfo>();
        mSmsModuleArray = new ArrayList<BackupItemInfo>();
        mAppModuleSize = 0;
        mModuleSize = 0;
        mMoreSize = 0;

        // 恢复子项目已经增加过的标识更改为false
        mHasAddedRecord = false;
        mMoreModuleCount = 0;
    }

    /**
     * Must run before every countModuleStatistics call because the counters are shared by all
     * groups.
     */
    public final void resetStatistics() {
        mCompletedCount = 0;
        mFinishedCount = 0;
        mSmsSuccessCount = 0;
        mSmsCompletedCount = 0;
        mPendingCount = 0;
    }

    /**
     * Tallies one group's children by errorCode: 14 and 11 add to pending, 12 adds to finished
     * and, if the child is enabled, to completed; other codes are ignored.
     */
    public final void countModuleStatistics(int groupPosition) {
        if (mChildData == null) {
            return;
        }

        if (groupPosition < 0 || groupPosition >= mChildData.size()) {
            return;
        }

        int size = mChildData.get(groupPosition).size();
        for (int i = 0; i < size; i++) {
            BackupItemInfo item = mChildData.get(groupPosition).get(i);
            int state = item.getErrorCode();

            if (state == 14) {
                mPendingCount++;
            }

            if (state == 12) {
                if (item.isEnabled()) {
                    // For SMS children (502) the message counts are summed instead: progress goes
                    // to mSmsSuccessCount, and success count (enabled) or data size (not enabled)
                    // goes to mSmsCompletedCount.
                    if (item.getType() == 502) {
                        mSmsSuccessCount += item.getProgress();
                        mSmsCompletedCount += item.getSuccessCount();
                    }
                    mCompletedCount++;
                    mFinishedCount++;
                } else {
                    if (item.getType() == 502) {
                        mSmsSuccessCount += item.getProgress();
                        mSmsCompletedCount += item.getDataSize();
                    }
                    mFinishedCount++;
                }
            }

            if (state == 11) {
                if (item.getType() == 502) {
                    mSmsSuccessCount += item.getProgress();
                    mSmsCompletedCount += item.getSuccessCount();
                }
                mPendingCount++;
            }
        }
    }

    /**
     * Adds a type 508 item to the more group, creating that group row on the first such item and
     * working out its row position from the flat index.
     */
    public final void addRepeatGroup(int groupIndex, BackupItemInfo module, int type) {
        if (!mIsMoreGroupAdded) {
            mMoreDataModule = createModule(type);
            mGroupData.add(mMoreDataModule);
            mChildData.add(mMoreModuleArray);
            int index;
            // Every type 521 item after the first adds no row, so their number is taken off the
            // flat index; e.g. 3 record items remove 2 positions.
            if (mMoreModuleCount - 1 > 0) {
                index = mMoreModuleCount - 1;
            } else {
                index = 0;
            }
            computeRepeatGroupIndex(mAppModuleArray, mSmsModuleArray, groupIndex - index);
            BackupLog.logInfo(TAG, "isMoreGroupAdded repeatModule is ", index);
            mIsMoreGroupAdded = true;
        }
        mMoreSize += module.getTimestamp();
        mMoreModuleArray.add(module);
    }

    // 减去已合并到应用组和短信组中的子项，得到设置组的位置
    public final void computeRepeatGroupIndex(List<BackupItemInfo> appModules,
        List<BackupItemInfo> smsModules, int index) {
        if (smsModules.isEmpty() && appModules.isEmpty()) {
            mMoreIndex = index;
        } else if (!smsModules.isEmpty() && !appModules.isEmpty()) {
            // Each non-empty group collapsed several items into one row, so its size is removed
            // and one position is added back for the group row itself.
            mMoreIndex = index - smsModules.size() - appModules.size() + 2;
        } else {
            mMoreIndex = index - smsModules.size() - appModules.size() + 1;
        }
    }

    /**
     * Adds a type 507 item as a child of the app group, creating the group row once per pass and
     * accumulating the children's sizes.
     */
    public final void addAppGroup(int groupIndex, BackupItemInfo module, int type) {
        if (!mAppGroupModuleAdded) {
            mAppGroupModule = createModule(type);
            mGroupData.add(mAppGroupModule);
            mChildData.add(mAppModuleArray);
            // The app group row was just appended, so its position is the last index of
            // mGroupData, whatever items were folded or skipped before it.
            mAppIndex = mGroupData.size() - 1;
            BackupLog.logInfo(TAG, "appGroupIndex ", mAppIndex);
            mAppGroupModuleAdded = true;
        }
        // Each child's timestamp is added to the running size that setModules later writes onto
        // the group row.
        mAppModuleSize += module.getTimestamp();
        mAppModuleArray.add(module);
    }

    /**
     * Adds a type 502 item as a child of the SMS group, creating the group row when the current
     * group object is not yet in mGroupData.
     */
    public final void addSmsGroup(int groupIndex, BackupItemInfo module, int type) {
        // This checks membership in mGroupData rather than a flag. mSmsIndex is the row position
        // of the SMS group.
        if (!mGroupData.contains(mSmsGroupModule)) {
            mSmsGroupModule = createModule(type);
            mGroupData.add(mSmsGroupModule);
            mSmsIndex = mGroupData.size() - 1;
            BackupLog.logInfo(TAG, "smsGroupIndex ", mSmsIndex);
            // 更新列表数组
            mChildData.add(mSmsModuleArray);
        }
        mModuleSize += module.getTimestamp();
        mSmsModuleArray.add(module);
    }

    /**
     * All type 521 items share one row: the first is relabeled with the record string and audio
     * icon and added, later ones only raise mMoreModuleCount.
     */
    public final void addRecordGroup(BackupItemInfo module) {
        mMoreModuleCount++;
        if (!mHasAddedRecord) {
            // 固定录音列表中的item
            module.setTaskId(R.string.record);
            module.setRetryCount(R.drawable.ic_list_audio);
            mGroupData.add(module);
            mChildData.add(new ArrayList<BackupItemInfo>());
            mHasAddedRecord = true;
        }
    }

    public final void bindUnfinishedStatus(ViewHolder holder) {
        holder.actionButton.setVisibility(View.GONE);
        String unfinish = mResources.getString(R.string.unfinish_text);
        holder.detailText.setText(unfinish);
    }

    /**
     * Unlike getChildrenCount, returns the raw child count for any row type, so getGroupView can
     * tell whether a group has children even when they are not shown.
     */
    public final int getModuleCount(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= mChildData.size()) {
            return 0;
        }

        return mChildData.get(groupPosition).size();
    }

    /**
     * Routes a row by its errorCode: 10 to bindPendingStatus, 11 to bindMixedStatus, 12 to
     * bindGroupStatus, 14 to bindStatus; other codes keep the defaults set by obtainHolder.
     */
    public final void bindModuleStatus(ViewHolder holder, BackupItemInfo module) {
        holder.leftStatusIcon.setVisibility(View.GONE);
        int errorCode = module.getErrorCode();
        switch (errorCode) {
            case 10:
                bindPendingStatus(holder, module);
                break;
            case 11:
                // 绑定备份或者恢复中状态
                bindMixedStatus(holder, module);
                break;
            case 12:
                bindGroupStatus(holder, module);
                break;
            case 14:
                bindStatus(holder, module);
                break;
            default:
                // 默认不处理
                break;
        }
    }

    /**
     * Drawn for errorCode 11: starts the progress bar and hides the status icons, then writes
     * app-specific text for type 507 or executing text for the others.
     */
    public final void bindMixedStatus(ViewHolder holder, BackupItemInfo module) {
        // 进度条控件可见
        showProgressBar(holder.progressView);
        holder.statusView.setVisibility(View.GONE);
        holder.rightStatusIcon.setVisibility(View.GONE);

        int type = module.getType();
        // 应用组部分的文字描述与其他不一样
        if (type == 507) {
            // App items show the app-level running text until they are selected, then the
            // data-level text.
            if (!module.isSelected()) {
                if (mModulesType == 113) {
                    holder.detailText.setText(R.string.text_backuping_app);
                } else {
                    holder.detailText.setText(R.string.text_restoring_app);
                }
            } else {
                if (mModulesType == 113) {
                    holder.detailText
                            .setText(mResources.getString(R.string.text_backuping_data));
                } else {
                    holder.detailText
                            .setText(mResources.getString(R.string.text_restoring_data));
                }
            }
        } else {
            bindExecutingText(holder, module);
            // A type 521 row stops its progress bar and shows the fail icon with canceled text
            // when cancelled, or unfinished text in failed mode.
            if (mJudgeVersion && type == 521) {
                // 进度条progressBar不进行显示
                holder.progressView.setVisibility(View.GONE);
                if (WidgetBuilder.isEmui50()) {
                    holder.progressView.onVisibilityAggregated(false);
                }
                // 对错误标识进行设置为异常状态
                holder.statusView.setBackgroundResource(R.drawable.ic_fail);

                holder.statusView.setVisibility(View.VISIBLE);
                holder.detailText.setText(R.string.canceled_msg);
            } else if ((mFailedDetailShowing) && type == 521) {
                holder.progressView.setVisibility(View.GONE);
                if (WidgetBuilder.isEmui50()) {
                    holder.progressView.onVisibilityAggregated(false);
                }
                // 对错误标识进行设置为异常状态
                holder.statusView.setBackgroundResource(R.drawable.ic_fail);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.detailText.setText(R.string.unfinish_text);
            } else {
                BackupLog.logDebug(TAG, "do nothing");
            }
            // 部分详情处理
            if (getPartialMode() || mFailedDetailShowing && type != 521) {
                bindPartialStatus(holder, module);
            }
        }
    }

    /**
     * Drawn for errorCode 10: canceled when cancelled, partial breakdown in failed or partial
     * mode, otherwise the pending text with no status icon or progress bar.
     */
    public final void bindPendingStatus(ViewHolder holder, BackupItemInfo module) {
        holder.actionButton.setVisibility(View.GONE);
        holder.rightStatusIcon.setVisibility(View.GONE);

        // 如果界面显示已经取消，则对item显示已经取消状态
        if (mJudgeVersion) {
            bindCanceledStatus(holder);
        } else if (mFailedDetailShowing || getPartialMode()) {
            bindPartialStatus(holder, module);
        } else {
            int pendingTextId = getPendingText();
            holder.detailText.setText(pendingTextId);
            holder.statusView.setVisibility(View.GONE);
            hideProgressBar(holder.progressView);
        }
    }

    public final int getPendingText() {
        return R.string.execute_pending;
    }

    /**
     * Used for grouped rows when cancelled: backup always shows canceled, restore keeps a
     * completed group (errorCode 12) as completed and shows canceled otherwise.
     */
    public final void bindWaitingStatus(ViewHolder holder, BackupItemInfo module) {
        if (mModulesType == 113) {
            bindCanceledStatus(holder);
        } else {
            if (module.getErrorCode() != 12) {
                bindCanceledStatus(holder);
            } else {
                hideProgressBar(holder.progressView);
                holder.statusView.setVisibility(View.VISIBLE);
                bindCompletedStatus(holder, module);
            }
        }
    }

    public final void bindCanceledStatus(ViewHolder holder) {
        hideProgressBar(holder.progressView);
        holder.statusView.setVisibility(View.VISIBLE);
        holder.statusView.setBackgroundResource(R.drawable.ic_fail);
        holder.detailText.setText(mResources.getString(R.string.canceled_msg));
    }

    /**
     * Running text for a row drawn with errorCode 14; only app items (507) spin the progress bar.
     */
    public final void bindRunningStatus(ViewHolder holder, BackupItemInfo module) {
        holder.statusView.setVisibility(View.GONE);
        int type = module.getType();
        if (type == 507) {
            showProgressBar(holder.progressView);
            // 执行项目提醒文字内容
            if (mModulesType == 113) {
                holder.detailText.setText(R.string.text_backuping_app);
            } else {
                holder.detailText.setText(R.string.text_restoring_app);
            }
        } else {
            hideProgressBar(holder.progressView);
            holder.statusView.setVisibility(View.GONE);
            if (mModulesType == 113) {
                holder.detailText.setText(R.string.text_backuping_data);
            } else {
                holder.detailText.setText(R.string.text_restoring_data);
            }
        }
    }

    /**
     * Returns null when there is no context, which the callers pass straight to setText.
     */
    public final String formatQuantityText(int labelId, int quantity, int number, String sizeString) {
        String cacheinfo = null;
        Context context = mContext;
        if (context != null) {
            cacheinfo = context.getResources()
                    .getQuantityString(labelId, quantity, number, sizeString);
        }
        return cacheinfo;
    }

    public final int getArrowIcon(boolean isExpanded) {
        if (isExpanded) {
            return R.drawable.ic_arrow_up;
        } else {
            return R.drawable.ic_arrow_down;
        }
    }

    /**
     * On the non-EMUI 5.0 path the animation and its tag are cleared so the next showProgressBar
     * starts a new animation; on EMUI 5.0 the view is told it is no longer visible.
     */
    public final void hideProgressBar(View progressView) {
        if (progressView == null) {
            return;
        }
        // 清除动画，清除动画tag
        if (!WidgetBuilder.isEmui50()) {
            progressView.clearAnimation();
            progressView.setTag(null);
        }
        progressView.setVisibility(View.GONE);
        if (WidgetBuilder.isEmui50()) {
            progressView.onVisibilityAggregated(false);
        }
    }

    /**
     * Makes the progress view visible; below EMUI 5.0 it also starts the progress animation once.
     */
    public final void showProgressBar(View progressView) {
        if (progressView == null) {
            BackupLog.logError(TAG, "showProgressBar progressView null pointer");
            return;
        }
        //  EMUI5.0以下才需要动画,且要避免重复加载
        if (!WidgetBuilder.isEmui50()) {
            // The tag holds the running animation, so a rebind of a row already spinning does not
            // restart it.
            if (progressView.getAnimation() == null && progressView.getTag() == null) {
                Animation operatingAnim = AnimationUtils
                        .loadAnimation(mContext, R.anim.animation_progress_bar);
                if (operatingAnim == null) {
                    BackupLog
                            .logError(TAG, "showProgressBar operatingAnim null pointer");
                    return;
                }
                operatingAnim.setInterpolator(new LinearInterpolator());
                progressView.startAnimation(operatingAnim);
                progressView.setTag(operatingAnim);
            }
        }
        progressView.setVisibility(View.VISIBLE);

        if (WidgetBuilder.isEmui50()) {
            progressView.onVisibilityAggregated(true);
        }
    }

    /**
     * Countable modules (per BackupConstant.getCountableModules) show "<label> x/y" with success
     * count and data size, swapped for "ar" as in bindProgressText; other modules show only the
     * backing-up or restoring text.
     */
    public final void bindExecutingText(ViewHolder holder, BackupItemInfo module) {
        if (mModulesType == 113) {
            if (!BackupConstant.getCountableModules().contains(module.getPkgName())) {
                holder.detailText.setText(mResources.getString(R.string.backuping));
            } else {
                String mode = LocaleUtil.getCurrentLanguage();
                String progressString;
                if (!"ar".equals(mode)) {
                    progressString = String.format(
                            mResources.getString(R.string.executing_num_progress),
                            mResources.getString(R.string.text_backuping_data),
                            module.getSuccessCount(), module.getDataSize());
                } else {
                    progressString = String.format(
                            mResources.getString(R.string.executing_num_progress),
                            mResources.getString(R.string.text_backuping_data),
                            module.getDataSize(), module.getSuccessCount());
                }
                holder.detailText.setText(progressString);
            }
        } else {
            if (!BackupConstant.getCountableModules().contains(module.getPkgName())) {
                holder.detailText.setText(mResources.getString(R.string.restoring));
            } else {
                String mode = LocaleUtil.getCurrentLanguage();
                String progressString;
                if (!"ar".equals(mode)) {
                    progressString = String.format(
                            mResources.getString(R.string.executing_num_progress),
                            mResources.getString(R.string.text_restoring_data),
                            module.getSuccessCount(), module.getDataSize());
                } else {
                    progressString = String.format(
                            mResources.getString(R.string.executing_num_progress),
                            mResources.getString(R.string.text_restoring_data),
                            module.getDataSize(), module.getSuccessCount());
                }
                holder.detailText.setText(progressString);
            }
        }
    }

    /**
     * Finished non-app row: enabled rows show completed details unless a backup was cancelled; not
     * enabled rows show progress details and, unless cancelled, the right arrow that opens
     * FailListLauncher with the row's label string.
     */
    public final void bindModuleEntry(ViewHolder holder, BackupItemInfo module, int type) {
        holder.actionButton.setVisibility(View.GONE);

        if (module.isEnabled()) {
            if (mModulesType == 113) {
                if (mJudgeVersion) {
                    // 对错误标识进行设置为异常状态
                    holder.statusView.setBackgroundResource(R.drawable.ic_fail);
                    holder.detailText.setText(R.string.canceled_msg);
                } else {
                    bindRecordStatus(holder, module);
                }
            } else {
                bindRecordStatus(holder, module);
            }
        } else {
            if (mModulesType == 113) {
                if (mJudgeVersion) {
                    // 对错误标识进行设置为异常状态
                    holder.statusView.setBackgroundResource(R.drawable.ic_fail);
                    holder.detailText.setText(R.string.canceled_msg);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                    holder.rightStatusIcon.setVisibility(View.VISIBLE);
                    holder.clickView.setOnClickListener(
                            new FailListLauncher(module.getPkgName(),
                                    mResources.getString(module.getTaskId()), type,
                                    mModulesType, mContext));
                    bindProgressStatus(holder, module);
                }
            } else {
                bindProgressStatus(holder, module);
                if (mJudgeVersion) {
                    // 对错误标识进行设置为异常状态
                    holder.statusView.setBackgroundResource(R.drawable.ic_fail);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                    holder.rightStatusIcon.setVisibility(View.VISIBLE);
                    holder.clickView.setOnClickListener(
                            new FailListLauncher(module.getPkgName(),
                                    mResources.getString(module.getTaskId()), type,
                                    mModulesType, mContext));
                }
            }
        }
    }

    /**
     * Completed details: countable modules show the plural count with formatted size, the two
     * recorder packages show the combined size of both, and others show the plain completed text.
     */
    public final void bindRecordStatus(ViewHolder holder, BackupItemInfo module) {
        holder.statusView.setBackgroundResource(R.drawable.ic_comfirm);

        if (BackupConstant.getCountableModules().contains(module.getPkgName())) {
            String sizeString = Formatter.formatFileSize(mContext, module.getTimestamp());
            holder.detailText.setText(formatQuantityText(R.plurals.grid_activity_unselected,
                    module.getProgress(), module.getProgress(), sizeString));
        } else {
            if ("soundrecorder"
                    .equals(module.getPkgName()) || "callRecorder"
                    .equals(module.getPkgName())) {

                if ("soundrecorder"
                        .equals(module.getPkgName())) {
                    mSoundRecordSize = module.getTimestamp();
                } else if ("callRecorder"
                        .equals(module.getPkgName())) {
                    mCallRecordSize = module.getTimestamp();
                } else {
                    BackupLog.logDebug(TAG, "nothing to do");
                }

                // The total mixes this row's size with the last value stored for the other
                // recorder; e.g. 1 MB sound plus a stored 2 MB call size shows 3 MB formatted.
                mRecordTotalSize = mCallRecordSize + mSoundRecordSize;
                String filePath = Formatter.formatFileSize(mContext, mRecordTotalSize);
                String completed = mResources.getString(R.string.completed_msg);
                holder.detailText.setText(completed + " " + filePath);
            } else {
                holder.detailText.setText(mResources.getString(R.string.completed_msg));
            }
        }
    }

    /**
     * Draws a group row with children: sets the expand arrow, then picks the status by cancel
     * flag, failed mode and errorCode; the progress bar runs only for errorCode 11 on the normal
     * path.
     */
    public final void bindChildStatus(ViewHolder holder, BackupItemInfo module, boolean isExpanded) {
        int type = module.getType();
        // The SMS group (519) shows no left arrow because getChildrenCount gives it no visible
        // children.
        if (type != 519) {
            // 展开图标可见
            holder.leftStatusIcon.setVisibility(View.VISIBLE);
        }
        // 设置详情状态
        holder.statusView.setVisibility(View.GONE);
        holder.rightStatusIcon.setVisibility(View.GONE);

        int icon = getArrowIcon(isExpanded);
        holder.leftStatusIcon.setImageResource(icon);

        if (mListShowing) {
            return;
        }
        int errorCode = module.getErrorCode();
        boolean isDetail = false;
        if (mJudgeVersion) {
            bindWaitingStatus(holder, module);
        } else if (mFailedDetailShowing) {
            if (errorCode == 12) {
                holder.statusView.setVisibility(View.VISIBLE);
                bindCompletedStatus(holder, module);
            } else {
                bindPartialStatus(holder, module);
            }
        } else if (errorCode == 10) {
            bindPendingStatus(holder, module);
        } else if (errorCode == 11) {
            isDetail = true;
            bindProgressText(holder, module);
        } else if (errorCode == 12) {
            holder.statusView.setVisibility(View.VISIBLE);
            bindCompletedStatus(holder, module);
        } else {
            BackupLog.logDebug(TAG, "nothing to do");
        }
        if (isDetail) {
            showProgressBar(holder.progressView);
        } else {
            hideProgressBar(holder.progressView);
        }
    }

    /**
     * For countable modules with a nonzero data size, shows the completed count when all are done,
     * a done/left split when some are, or unfinished text; all other modules show unfinished text.
     */
    public final void bindProgressStatus(ViewHolder holder, BackupItemInfo module) {
        if (BackupConstant.getCountableModules().contains(module.getPkgName()) && module.getDataSize() > 0) {
            // Example: dataSize 5 and progress 5 give "<completed> 5"; progress 2 gives
            // "<completed> 2" and summary "<unfinished> 3".
            if (module.getDataSize() - module.getProgress() == 0) {
                String completed = mResources.getString(R.string.completed_msg);
                String num = DeviceInfoUtils.formatNumber(module.getProgress());
                holder.detailText.setText(completed + " " + num);
            } else {
                if (module.getProgress() > 0) {
                    String completed = mResources.getString(R.string.completed_msg);
                    int num = module.getProgress();
                    holder.detailText.setText(completed + " " + num + "  ");

                    String unfinish = mResources.getString(R.string.unfinish_text);
                    String unfinishedNum = DeviceInfoUtils
                            .formatNumber(module.getDataSize() - module.getProgress());
                    holder.summaryText.setVisibility(View.VISIBLE);
                    holder.summaryText.setText(unfinish + " " + unfinishedNum);
                } else {
                    String unfinish = mResources.getString(R.string.unfinish_text);
                    holder.detailText.setText(unfinish);
                }
            }
        } else {
            holder.detailText.setText(mResources.getString(R.string.unfinish_text));
        }
    }

    /**
     * Reuses the holder stored in a tagged convertView or inflates the item layout and looks up
     * its child views; the chosen view is passed back through the reference.
     */
    public final ViewHolder obtainHolder(AtomicReference<View> reference, ViewGroup parent) {
        ViewHolder holder;
        View view = reference.get();
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.act_exe_activity_list_item, parent, false);
            holder = new ViewHolder();
            holder.clickView = ViewUtils.findView(view, R.id.module);
            holder.titleView = ViewUtils.findView(view, R.id.module_tx);
            UiUtil.fixTextDirection(holder.titleView);
            holder.iconView = ViewUtils.findView(view, R.id.module_logo);
            // The progress widget id depends on the EMUI version, matching the two animation paths
            // in showProgressBar and hideProgressBar.
            if (WidgetBuilder.isEmui50()) {
                holder.progressView = view.findViewById(R.id.progressBar_app);
            } else {
                holder.progressView = view.findViewById(R.id.iv_progress_bar);
            }
            holder.leftStatusIcon = ViewUtils.findView(view, R.id.iv_status_left);
            holder.detailText = ViewUtils.findView(view, R.id.module_print);
            UiUtil.fixTextDirection(holder.detailText);
            holder.summaryText = ViewUtils.findView(view, R.id.module_print_two);
            holder.actionButton = ViewUtils.findView(view, R.id.install_button);
            holder.statusView = ViewUtils.findView(view, R.id.progress_tx);
            holder.rightStatusIcon = ViewUtils.findView(view, R.id.iv_status);
            holder.dividerView = ViewUtils.findView(view, R.id.ll_item_left_divider);
            view.setTag(holder);
        }
        //每次需要先清除所有可能影响item的因素
        holder.clickView.setVisibility(View.VISIBLE);
        holder.clickView.setOnClickListener(null);
        holder.detailText.setVisibility(View.VISIBLE);
        holder.leftStatusIcon.setVisibility(View.GONE);
        holder.rightStatusIcon.setVisibility(View.GONE);
        holder.summaryText.setVisibility(View.GONE);
        reference.set(view);
        return holder;
    }

    /**
     * Builds the synthesized group row for a collapsed item type: 507 becomes a 510 app data
     * group, 508 a 518 system settings group and 502 a 519 SMS group, each with its label and list
     * icon; other types get a default item.
     */
    public final BackupItemInfo createModule(int type) {
        int taskId;
        int groupType;
        int image;
        if (type == 507) {
            taskId = R.string.apps_datas;
            groupType = 510;
            image = R.drawable.ic_list_app_data;
        } else if (type == 508) {
            taskId = R.string.system_settings;
            groupType = 518;
            image = R.drawable.ic_list_system_data;
        } else if (type == 502) {
            taskId = R.string.sms;
            groupType = 519;
            image = R.drawable.ic_list_sms;
        } else {
            return new BackupItemInfo();
        }
        return new BackupItemInfo(taskId, 10, groupType, image);
    }

    /**
     * Caches the child views of act_exe_activity_list_item, stored as the row view's tag by
     * obtainHolder.
     */
    private static class ViewHolder {
        /**
         * Module icon, set from the item's getRetryCount drawable id on group rows.
         */
        public ImageView iconView;

        // Text title name
        public HwTextView titleView;

        // ProgressBar in item
        public View progressView;

        // Click event area
        public View clickView;

        // Detail text
        public HwTextView detailText;

        // Status left icon
        public ImageView leftStatusIcon;

        // Action button
        public HwButton actionButton;

        // Secondary detail text
        public HwTextView summaryText;

        // Status right icon
        public ImageView rightStatusIcon;

        // Status view
        public HwTextView statusView;

        // Divider view
        public View dividerView;
    }
}
