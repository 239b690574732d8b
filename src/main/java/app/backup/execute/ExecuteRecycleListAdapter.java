/*
 * Feeds a RecyclerView with one row per backup item, folding every item of type 507 into a single
 * first group row and every item of type 508 into a single second group row. setData rebuilds two
 * parallel lists: modules holds the rows and groupedModules holds each row's child items.
 * refreshGroupModule then recomputes each group row's totals and status code from its children,
 * using shared counter fields. onBindViewHolder sends rows of type 510 or 518 to bindChildState
 * and all other rows to bindByType, which picks a bind method by the item's error code. The
 * canceled, paused, hidden and finished flags and operation are only read at bind time, and their
 * setters do not notify, so a rebind is needed for a change to show.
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Locale;

public class ExecuteRecycleListAdapter extends RecyclerView.Adapter<ExecuteRecycleListAdapter.ModuleViewHolder> {
    private static final String TAG = "ExecuteRecycleListAdapter";

    /**
     * Synthetic row standing for all type 507 items; it is created on the first such item in
     * setData and kept at firstGroupIndex.
     */
    public BackupItemInfo firstGroup;

    public BackupItemInfo secondGroup;

    public boolean finished = false;

    public boolean paused = false;

    /**
     * Rows shown by the list, one per position; kept index-aligned with groupedModules.
     */
    public List<BackupItemInfo> modules;

    /**
     * Child items per row, at the same index as the row in modules; ungrouped rows get an empty
     * list, so the two lists always have equal size after setData.
     */
    public List<List<BackupItemInfo>> groupedModules;

    public Context context;

    /**
     * Scratch counters filled by countGroupItems and cleared by resetCounters; they only hold
     * meaningful values during a refreshGroupModule call.
     */
    public int normalCount;

    public int operation;

    public int pendingCount;

    public int appCount;

    public Resources resources;

    public boolean hasFirstGroup;

    public boolean hasSecondGroup;

    /**
     * Read in bindNormalCompletedState: when true the install button stays hidden; when false it
     * can appear for unselected items.
     */
    public boolean supportsNewUi = true;

    /**
     * Position of firstGroup in both modules and groupedModules, captured when the group row is
     * first appended.
     */
    public int firstGroupIndex;

    public int secondGroupIndex;

    /**
     * Sum of getTimestamp over the first group's children, written back into the group row with
     * setTimestamp so the size summaries can format it as a file size.
     */
    public long firstGroupBytes;

    public long secondGroupBytes;

    public List<BackupItemInfo> firstGroupItems;

    public List<BackupItemInfo> secondGroupItems;

    /**
     * When true, bindChildState returns without touching the holder.
     */
    public boolean hidden = false;

    public boolean canceled;

    /**
     * resources stays null when context is null, and the bind methods that call
     * resources.getString rely on it being set.
     */
    public ExecuteRecycleListAdapter(Context context, int operation) {
        modules = new ArrayList<BackupItemInfo>();
        groupedModules = new ArrayList<List<BackupItemInfo>>();
        this.context = context;
        this.operation = operation;
        if (context != null) {
            resources = context.getResources();
        }
        supportsNewUi = PermissionUtils.hasInstallPermission(this.context);
    }

    /**
     * Rebuilds rows from scratch. For example, input types [x, 507, y, 507] give modules [x, G1,
     * y] and groupedModules [[], [item1, item3], []], with firstGroupIndex 1. A group row takes
     * the position of its first child, and later children only add to its list and byte sum.
     */
    public void setData(List<BackupItemInfo> modules) {
        if (modules == null) {
            BackupLog.logError(TAG, "modules should not be null");
            return;
        }
        // Fresh group lists and zeroed sums must come first, so that the has-group flags let
        // addSystemModule and addAppModule create new group rows for this data.
        resetGroups();
        this.modules.clear();
        groupedModules.clear();
        final int size = modules.size();
        for (int i = 0; i < size; i++) {
            BackupItemInfo module = modules.get(i);
            // Null entries are skipped without adding a row, so they shift later rows but leave
            // modules and groupedModules aligned.
            if (module == null) {
                BackupLog.logError(TAG, "setData: module == null");
                continue;
            }
            // entries of type 507 and 508 are collapsed into one group row each
            int type = module.getType();
            switch (type) {
                case 507:
                    addSystemModule(i, module, type);
                    break;

                case 508:
                    addAppModule(i, module, type);
                    break;

                default:
                    this.modules.add(module);
                    groupedModules.add(new ArrayList<BackupItemInfo>());
                    break;
            }
        }

        // The sums are only final after the loop, so they are stored here rather than while adding
        // children.
        if (firstGroup != null) {
            firstGroup.setTimestamp(firstGroupBytes);
        }
        if (secondGroup != null) {
            secondGroup.setTimestamp(secondGroupBytes);
        }
        // Group status must be computed before notifyDataSetChanged, because binding reads the
        // counts and code that updateCounts writes.
        refreshGroupModule(firstGroup, firstGroupIndex);
        refreshGroupModule(secondGroup, secondGroupIndex);
        notifyDataSetChanged();
    }

    /**
     * 设置是否已取消
     *
     * @param canceled 是否已取消
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * set PauseFlag
     *
     * @param paused boolean
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isFinished() {
        return finished;
    }

    public final int getPendingTextRes() {
        return R.string.execute_pending;
    }


    /**
     * Replaces the lists rather than clearing them, so a group list added to groupedModules
     * earlier is never emptied by a later reset.
     */
    public final void resetGroups() {
        hasFirstGroup = false;
        hasSecondGroup = false;
        firstGroupItems = new ArrayList<BackupItemInfo>();
        secondGroupItems = new ArrayList<BackupItemInfo>();
        firstGroupBytes = 0;
        secondGroupBytes = 0;
    }

    /**
     * Picks the plural form from quantity and passes formatArg and formatArgTxt as the format
     * arguments; returns null when there is no context.
     */
    public final String getQuantityText(int resId, int quantity, int formatArg, String formatArgTxt) {
        if (context != null) {
            return context.getResources().getQuantityString(resId, quantity, formatArg, formatArgTxt);
        }
        return null;
    }


    /**
     * Only type 507 rows spin the progress bar here; other rows hide it. The text depends on
     * whether operation is 113.
     */
    public final void bindStartingState(ModuleViewHolder holder, BackupItemInfo module) {
        holder.progressText.setVisibility(View.GONE);
        if (module.getType() == 507) {
            showProgressBar(holder.progressBar);
            if (operation == 113) {
                holder.statusText.setText(R.string.text_backuping_app);
            } else {
                holder.statusText.setText(R.string.text_restoring_app);
            }
        } else {
            hideProgressBar(holder.progressBar);
            holder.progressText.setVisibility(View.GONE);
            if (operation == 113) {
                holder.statusText.setText(R.string.text_backuping_data);
            } else {
                holder.statusText.setText(R.string.text_restoring_data);
            }
        }
    }

    /**
     * Checks run in a fixed order: canceled wins over paused, and paused wins over the error code.
     * The progress bar is shown only for code 11 when neither flag is set. When paused, a code 12
     * row keeps its size summary and any other code is shown as failed.
     */
    public final void bindChildState(ModuleViewHolder holder, BackupItemInfo module) {
        if (hidden) {
            return;
        }
        boolean shouldShowProgress = false;
        if (canceled) {
            bindSystemState(holder, module);
        } else if (paused) {
            if (module.getErrorCode() == 12) {
                holder.progressText.setVisibility(View.VISIBLE);
                bindSizeSummary(holder, module);
            } else {
                bindFailedState(holder, module);
            }
        } else if (module.getErrorCode() == 10) {
            bindNotStartedState(holder, module);
        } else if (module.getErrorCode() == 11) {
            shouldShowProgress = true;
            bindProgressCount(holder, module);
        } else if (module.getErrorCode() == 12) {
            holder.progressText.setVisibility(View.VISIBLE);
            bindSizeSummary(holder, module);
        } else {
            BackupLog.logDebug(TAG, "nothing to do");
        }

        if (shouldShowProgress) {
            showProgressBar(holder.progressBar);
        } else {
            hideProgressBar(holder.progressBar);
        }
    }

    /**
     * Splits the text only when some progress exists and is below the data size. For example,
     * dataSize 10 and progress 4 give status "completed 4" and detail "unfinished" plus
     * formatNumber(6). Otherwise the detail line is hidden and only the unfinished text shows.
     */
    public final void bindFailedState(ModuleViewHolder holder, BackupItemInfo module) {
        hideProgressBar(holder.progressBar);
        holder.progressText.setVisibility(View.VISIBLE);
        holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
        if (module.getDataSize() > 0 && module.getProgress() > 0 && module.getDataSize() > module
                .getProgress()) {
            String completedString = resources.getString(R.string.completed_msg);
            int progress = module.getProgress();
            holder.statusText.setText(completedString + " " + progress + "  ");

            String unfinishedString = resources.getString(R.string.unfinish_text);
            String capacityString = DeviceInfoUtils.formatNumber(module.getDataSize() - module
                    .getProgress());
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(unfinishedString + " " + capacityString);
        } else {
            holder.detailText.setVisibility(View.GONE);
            String unfinishedString = resources.getString(R.string.unfinish_text);
            holder.statusText.setText(unfinishedString);
        }
    }

    /**
     * Used for error code 10. The same row reads as canceled, failed or pending depending on the
     * adapter flags at bind time.
     */
    public final void bindNotStartedState(ModuleViewHolder holder, BackupItemInfo module) {
        holder.installButton.setVisibility(View.GONE);
        if (canceled) {
            bindCanceledState(holder);
        } else if (paused || isFinished()) {
            bindFailedState(holder, module);
        } else {
            holder.statusText.setText(getPendingTextRes());
            holder.progressText.setVisibility(View.GONE);
            hideProgressBar(holder.progressBar);
        }
    }

    public final void bindCanceledState(ModuleViewHolder holder) {
        hideProgressBar(holder.progressBar);
        holder.progressText.setVisibility(View.VISIBLE);
        holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
        holder.statusText.setText(resources.getString(R.string.canceled_msg));
    }

    public final void bindUnfinishedState(ModuleViewHolder holder) {
        holder.installButton.setVisibility(View.GONE);
        holder.statusText.setText(R.string.unfinish_text);
    }

    /**
     * binding a group row after the task was canceled
     *
     * @param holder viewholder
     * @param module item object
     */
    public final void bindSystemState(ModuleViewHolder holder, BackupItemInfo module) {
        if (operation == 113) {
            bindCanceledState(holder);
        } else if (module.getErrorCode() != 12) {
            bindCanceledState(holder);
        } else {
            hideProgressBar(holder.progressBar);
            holder.progressText.setVisibility(View.VISIBLE);
            bindSizeSummary(holder, module);
        }
    }

    /**
     * When supportsNewUi is false, the selected flag decides between an installed look with the
     * confirm icon and a completed look with the install button shown.
     */
    public final void bindNormalCompletedState(ModuleViewHolder holder, BackupItemInfo module) {
        if (supportsNewUi) {
            holder.installButton.setVisibility(View.GONE);
            holder.progressText.setBackgroundResource(R.drawable.ic_comfirm_tv);
            holder.statusText.setText(R.string.completed_msg);
        } else if (module.isSelected()) {
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText("");
            holder.progressText.setBackgroundResource(R.drawable.ic_comfirm_tv);
            holder.statusText.setText(R.string.installed_apk_version);
            holder.installButton.setVisibility(View.GONE);
        } else {
            holder.progressText.setVisibility(View.GONE);
            holder.statusText.setText(R.string.completed_msg);
            holder.installButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * detailText is made INVISIBLE rather than GONE, so it keeps its layout space. Only package
     * names in the countable set get the plural count with the size from getTimestamp.
     */
    public final void bindCompletedSize(ModuleViewHolder holder, BackupItemInfo module) {
        holder.detailText.setVisibility(View.INVISIBLE);
        holder.progressText.setBackgroundResource(R.drawable.ic_comfirm_tv);
        if (BackupConstant.getCountableModules().contains(module.getPkgName())) {
            String sizeString = Formatter.formatFileSize(context, module.getTimestamp());
            holder.statusText.setText(getQuantityText(R.plurals.grid_activity_unselected, module.getProgress(), module.getProgress(), sizeString));
        } else {
            holder.statusText.setText(resources.getString(R.string.completed_msg));
        }
    }

    /**
     * For the "ar" language the two count arguments are swapped. With successCount 3 and dataSize
     * 10, the format gets (execType, 3, 10) normally and (execType, 10, 3) for "ar". Locale.ROOT
     * keeps the number formatting independent of the device locale.
     */
    public final void bindProgressCount(ModuleViewHolder holder, BackupItemInfo module) {
        String progressText;
        String status = resources.getString(R.string.executing_num_progress);
        String execType;
        if (operation == 113) {
            execType = resources.getString(R.string.text_backuping_data);
        } else {
            execType = resources.getString(R.string.text_restoring_data);
        }
        if (!"ar".equals(LocaleUtil.getCurrentLanguage())) {
            progressText = String.format(Locale.ROOT, status, execType, module.getSuccessCount(), module.getDataSize());
        } else {
            progressText = String.format(Locale.ROOT, status, execType, module.getDataSize(), module.getSuccessCount());
        }
        holder.statusText.setText(progressText);
    }

    /**
     * The count breakdown only applies to countable packages with a positive dataSize. A
     * difference of zero shows completed with the formatted progress; partial progress splits into
     * completed and unfinished lines; no progress shows unfinished.
     */
    public final void bindExecutingText(ModuleViewHolder holder, BackupItemInfo module) {
        if (BackupConstant.getCountableModules().contains(module.getPkgName()) && module.getDataSize() > 0) {
            if ((module.getDataSize() - module.getProgress()) == 0) {
                String completedString = resources.getString(R.string.completed_msg);
                String capacityString = DeviceInfoUtils.formatNumber(module.getProgress());
                holder.statusText.setText(completedString + " " + capacityString);
            } else {
                if (module.getProgress() > 0) {
                    String completedString = resources.getString(R.string.completed_msg);
                    int progress = module.getProgress();
                    holder.statusText.setText(completedString + " " + progress + "  ");

                    String unfinishedString = resources.getString(R.string.unfinish_text);
                    String capacityString = DeviceInfoUtils.formatNumber(module.getDataSize() - module.getProgress());
                    holder.detailText.setVisibility(View.VISIBLE);
                    holder.detailText.setText(unfinishedString + " " + capacityString);
                } else {
                    holder.statusText.setText(resources.getString(R.string.unfinish_text));
                }
            }
        } else {
            holder.statusText.setText(resources.getString(R.string.unfinish_text));
        }
    }

    /**
     * Non-countable packages get a plain in-progress word and return early. Countable ones get the
     * same swapped-argument count text as bindProgressCount.
     */
    public final void bindRunningText(ModuleViewHolder holder, BackupItemInfo module) {
        String operatingType;
        if (operation == 113) {
            if (!BackupConstant.getCountableModules().contains(module.getPkgName())) {
                holder.statusText.setText(resources.getString(R.string.backuping));
                return;
            }
            operatingType = resources.getString(R.string.text_backuping_data);
        } else {
            if (!BackupConstant.getCountableModules().contains(module.getPkgName())) {
                holder.statusText.setText(resources.getString(R.string.restoring));
                return;
            }
            operatingType = resources.getString(R.string.text_restoring_data);
        }
        String operationText = resources.getString(R.string.executing_num_progress);
        String progressText;
        if (!"ar".equals(LocaleUtil.getCurrentLanguage())) {
            progressText = String.format(Locale.ROOT, operationText, operatingType, module.getSuccessCount(), module.getDataSize());
        } else {
            progressText = String.format(Locale.ROOT, operationText, operatingType, module.getDataSize(), module.getSuccessCount());
        }
        holder.statusText.setText(progressText);
    }

    /**
     * Equal success count and progress count as full success, and this includes both being 0,
     * which gives a plural with quantity 0 and the confirm icon. Otherwise any progress shows the
     * completed and unfinished split with the fail icon. No progress shows unfinished with the
     * fail icon.
     */
    public final void bindSizeSummary(ModuleViewHolder holder, BackupItemInfo module) {
        BackupLog.logInfo(TAG, "module.getType = ", module.getType(), " : module.getCompleted = ",
                module.getSuccessCount(), " : module.getSuccess = ", module.getProgress(),
                " : module.getIsNormal = ", module.isEnabled());
        String unfinishedString;
        if (module.getSuccessCount() == module.getProgress()) {
            String capsity = Formatter.formatFileSize(context, module.getTimestamp());
            holder.statusText.setText(getQuantityText(R.plurals.grid_activity_unselected, module.getProgress(), module.getProgress(), capsity));
            holder.progressText.setBackgroundResource(R.drawable.ic_comfirm_tv);

        } else if (module.getProgress() > 0) {
            holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
            String completedString = resources.getString(R.string.completed_msg);
            int progress = module.getProgress();
            holder.statusText.setText(completedString + " " + progress + "  ");

            String unfinishString = resources.getString(R.string.unfinish_text);
            String capacityString = DeviceInfoUtils.formatNumber(module.getDataSize() - module.getProgress());
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(unfinishString + " " + capacityString);
        } else {
            unfinishedString = resources.getString(R.string.unfinish_text);
            holder.statusText.setText(unfinishedString);
            holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
        }
    }

    /**
     * Used for error code 11. Type 507 rows switch from the app text to the data text once the
     * item reports finished. For other types the running text is set first and may then be
     * overwritten: type 521 gets the canceled or unfinished look when a flag is set, and finished,
     * or paused for any other type, ends in bindFailedState.
     */
    public final void bindModuleState(ModuleViewHolder holder, BackupItemInfo module) {
        showProgressBar(holder.progressBar);
        holder.progressText.setVisibility(View.GONE);
        int type = module.getType();
        if (type == 507) {
            if (!module.isFinished()) {
                if (operation == 113) {
                    holder.statusText.setText(R.string.text_backuping_app);
                } else {
                    holder.statusText.setText(R.string.text_restoring_app);
                }
            } else {
                if (operation == 113) {
                    holder.statusText.setText(resources.getString(R.string.text_backuping_data));
                } else {
                    holder.statusText.setText(resources.getString(R.string.text_restoring_data));
                }
            }
        } else {
            bindRunningText(holder, module);
            if (canceled && (type == 521)) {
                // The bar is hidden directly instead of through hideProgressBar, so on the
                // non-EMUI50 path its animation and tag are left in place.
                holder.progressBar.setVisibility(View.GONE);
                if (WidgetBuilder.isEmui50()) {
                    holder.progressBar.onVisibilityAggregated(false);
                }
                holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.canceled_msg);
            } else if (paused && (type == 521)) {
                holder.progressBar.setVisibility(View.GONE);
                if (WidgetBuilder.isEmui50()) {
                    holder.progressBar.onVisibilityAggregated(false);
                }
                holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.unfinish_text);
            } else {
                BackupLog.logDebug(TAG, "do nothing");
            }
            if ((isFinished()) || (paused && type != 521)) {
                bindFailedState(holder, module);
            }
        }
    }

    /**
     * Used for error code 12. The progress bar is hidden and the icon view shown before the type
     * decides between bindGroupStatus (507) and bindModuleType.
     */
    public final void bindGroupState(ModuleViewHolder holder, BackupItemInfo module) {
        hideProgressBar(holder.progressBar);
        holder.progressText.setVisibility(View.VISIBLE);
        int type = module.getType();
        if (type == 507) {
            bindGroupStatus(holder, module, type);
        } else {
            bindModuleType(holder, module, type);
        }
    }

    /**
     * isEnabled splits completed items from the rest. When operation is 113, canceled replaces the
     * result with the canceled look. For other operations the text is computed first, and canceled
     * only sets the fail icon.
     */
    public final void bindModuleType(ModuleViewHolder holder, BackupItemInfo module, int type) {
        holder.installButton.setVisibility(View.GONE);
        if (module.isEnabled()) {
            if (operation == 113) {
                if (canceled) {
                    holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
                    holder.statusText.setText(R.string.canceled_msg);
                } else {
                    bindCompletedSize(holder, module);
                }
            } else {
                bindCompletedSize(holder, module);
            }
        } else if (operation == 113) {
            if (canceled) {
                holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
                holder.statusText.setText(R.string.canceled_msg);
            } else {
                holder.progressText.setVisibility(View.GONE);
                bindExecutingText(holder, module);
            }
        } else {
            bindExecutingText(holder, module);
            if (canceled) {
                holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
            } else {
                holder.progressText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * set the Hidden flag, if hidden, group rows are not refreshed
     *
     * @param hidden bool
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Used for error code 14. canceled takes precedence over finished; otherwise the starting text
     * is shown.
     */
    public final void bindWaitingState(ModuleViewHolder holder, BackupItemInfo module) {
        if (canceled) {
            bindCanceledState(holder);
        } else if (isFinished()) {
            bindFailedState(holder, module);
        } else {
            bindStartingState(holder, module);
        }
    }

    /**
     * The first call for a data set appends the group row and its child list together, so both
     * lists get the same index. Every call adds the child's getTimestamp to the byte sum.
     */
    public final void addSystemModule(int index, BackupItemInfo module, int type) {
        if (!hasFirstGroup) {
            firstGroup = createGroupModule(type);
            modules.add(firstGroup);
            groupedModules.add(firstGroupItems);
            firstGroupIndex = groupedModules.size() - 1;
            hasFirstGroup = true;
        }
        firstGroupBytes = firstGroupBytes + module.getTimestamp();
        firstGroupItems.add(module);
    }

    /**
     * Same as addSystemModule, for the second group row.
     */
    public final void addAppModule(int index, BackupItemInfo module, int type) {
        if (!hasSecondGroup) {
            secondGroup = createGroupModule(type);
            modules.add(secondGroup);
            groupedModules.add(secondGroupItems);
            secondGroupIndex = groupedModules.size() - 1;
            hasSecondGroup = true;
        }
        secondGroupBytes = secondGroupBytes + module.getTimestamp();
        secondGroupItems.add(module);
    }

    /**
     * Recomputes both group rows from their current children without notifying the RecyclerView.
     */
    public void refreshGroups() {
        refreshGroupModule(firstGroup, firstGroupIndex);
        refreshGroupModule(secondGroup, secondGroupIndex);
    }

    /**
     * On non-EMUI50 the view tag marks a running animation, so rebinding a shown bar does not
     * restart it. If the animation cannot be loaded the method returns before changing visibility.
     * On EMUI50 no animation is used, and onVisibilityAggregated is called after the visibility
     * change.
     */
    public final void showProgressBar(View progressView) {
        if (progressView == null) {
            BackupLog.logError(TAG, "showProgressBar progressView null pointer");
            return;
        }
        if (!WidgetBuilder.isEmui50()) {
            if ((progressView.getAnimation() == null) && (progressView.getTag() == null)) {
                Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.animation_progress_bar);
                if (operatingAnim == null) {
                    BackupLog.logError(TAG, "showProgressBar operatingAnim null pointer");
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
     * Clearing the tag lets the next showProgressBar start a new animation on this view.
     */
    public final void hideProgressBar(View progressView) {
        if (progressView == null) {
            return;
        }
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
     * Adds to the counters without resetting them, so resetCounters must run first. Codes 14 and
     * 11 count as pending; code 12 always counts toward appCount and also toward normalCount when
     * enabled. An index outside groupedModules leaves the counters unchanged.
     */
    public final void countGroupItems(int index) {
        if ((groupedModules == null) || (index < 0) || (index >= groupedModules.size())) {
            return;
        }
        final int groupSize = groupedModules.get(index).size();
        for (int i = 0; i < groupSize; i++) {
            BackupItemInfo module = groupedModules.get(index).get(i);
            int status = module.getErrorCode();
            if (status == 14) {
                pendingCount = pendingCount + 1;
            }
            if (status == 12) {
                if (module.isEnabled()) {
                    normalCount = normalCount + 1;
                    appCount = appCount + 1;
                } else {
                    appCount = appCount + 1;
                }
            }
            if (status == 11) {
                pendingCount = pendingCount + 1;
            }
        }
    }

    /**
     * Status starts at 10, becomes 11 when anything is pending or counted but not every child has
     * code 12, and becomes 12 when all do. For example, five children with two at code 12 (one
     * enabled) and one at code 11 give updateCounts(5, 1, 2, 11).
     */
    public void refreshGroupModule(BackupItemInfo module, int index) {
        if ((module == null) || (index >= groupedModules.size())) {
            return;
        }
        final int total = groupedModules.get(index).size();
        int status = 10;
        resetCounters();
        countGroupItems(index);

        if (pendingCount >= 1 || appCount >= 1) {
            if (total != appCount) {
                status = 11;
            }
        }

        if (total == appCount) {
            status = 12;
        }
        module.updateCounts(total, normalCount, appCount, status);
        BackupLog.logDebug(TAG, new Object[]{"refreshAppGroupModule final state: ", module.getErrorCode()});
    }

    public final void resetCounters() {
        normalCount = 0;
        appCount = 0;
        pendingCount = 0;
    }

    /**
     * Any type other than 507 or 508 gets a default item.
     */
    public final BackupItemInfo createGroupModule(int type) {
        switch (type) {
            case 507:
                return new BackupItemInfo(R.string.apps_datas, 10, 510,
                        R.drawable.ic_list_app_data);
            case 508:
                return new BackupItemInfo(R.string.system_settings, 10, 518,
                        R.drawable.ic_list_system_data);
            default:
                return new BackupItemInfo();
        }
    }

    /**
     * Group rows of type 507 that completed: when operation is 113 the result is completed or
     * canceled. Other operations defer to bindNormalCompletedState, which may show the install
     * button.
     */
    public final void bindGroupStatus(ModuleViewHolder holder, BackupItemInfo module, int type) {
        if (module.isEnabled()) {
            if (operation == 113) {
                holder.installButton.setVisibility(View.GONE);
                if (canceled) {
                    holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
                    holder.statusText.setText(R.string.canceled_msg);
                } else {
                    holder.progressText.setBackgroundResource(R.drawable.ic_comfirm_tv);
                    holder.statusText.setText(R.string.completed_msg);
                }
            } else {
                bindNormalCompletedState(holder, module);
            }
        } else if (operation == 113) {
            holder.installButton.setVisibility(View.GONE);
            if (canceled) {
                holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
                holder.statusText.setText(R.string.canceled_msg);
            } else {
                holder.statusText.setText(R.string.unfinish_text);
                holder.progressText.setVisibility(View.GONE);
            }
        } else {
            bindUnfinishedState(holder);
            if (canceled) {
                holder.progressText.setBackgroundResource(R.drawable.ic_fail_tv);
            } else {
                holder.progressText.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public ModuleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Item views are inflated without attaching to the parent, as RecyclerView requires. The
        // progress view id depends on isEmui50, which matches the two paths in showProgressBar and
        // hideProgressBar.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.act_exe_activity_list_item, viewGroup, false);
        ModuleViewHolder holder = new ModuleViewHolder(view);
        holder.moduleRoot = ViewUtils.findView(view, R.id.module);
        holder.moduleTitle = ViewUtils.findView(view, R.id.module_tx);
        UiUtil.fixTextDirection(holder.moduleTitle);
        holder.moduleLogo = ViewUtils.findView(view, R.id.module_logo);
        if (WidgetBuilder.isEmui50()) {
            holder.progressBar = view.findViewById(R.id.progressBar_app);
        } else {
            holder.progressBar =
                    view.findViewById(R.id.iv_progress_bar);
        }
        holder.statusText = ViewUtils.findView(view, R.id.module_print);
        UiUtil.fixTextDirection(holder.statusText);
        holder.detailText = ViewUtils.findView(view, R.id.module_print_two);
        holder.installButton = ViewUtils.findView(view, R.id.install_button);
        holder.progressText = ViewUtils.findView(view, R.id.progress_tx);
        holder.leftDivider = ViewUtils.findView(view, R.id.ll_item_left_divider);
        view.setTag(holder);
        holder.moduleRoot.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);
        // The detail line starts hidden, and only the failure or partial-progress binds make it
        // visible.
        holder.detailText.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ModuleViewHolder holder, int position) {
        // getTaskId and getRetryCount are used as the title string and logo drawable resource ids.
        BackupItemInfo module = modules.get(position);
        if (module == null) {
            BackupLog.logError(TAG, "getGroupView: module == null.");
            return;
        }
        holder.itemRoot.setClickable(false);
        holder.moduleTitle.setText(resources.getString(module.getTaskId()));
        holder.moduleLogo.setImageResource(module.getRetryCount());
        int type = module.getType();
        AppUtil.applyLayoutDirection(holder.moduleLogo, type);
        // Rows of type 510 or 518 use the child-state logic, and createGroupModule passes those
        // same values to its constructor. Every other row is bound by its error code.
        if ((type == 518) || (type == 510)) {
            bindChildState(holder, module);
        } else {
            bindByType(holder, module);
        }

        // The divider is hidden only on the last row.
        if (position >= getItemCount() - 1) {
            holder.leftDivider.setVisibility(View.GONE);
        } else {
            holder.leftDivider.setVisibility(View.VISIBLE);
        }
    }

    public final void bindByType(ModuleViewHolder holder, BackupItemInfo module) {
        int status = module.getErrorCode();
        // Codes other than 10, 14, 11 and 12 leave the holder as it was last bound.
        switch (status) {
            case 10:
                bindNotStartedState(holder, module);
                break;
            case 14:
                bindWaitingState(holder, module);
                break;
            case 11:
                bindModuleState(holder, module);
                break;
            case 12:
                bindGroupState(holder, module);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    /**
     * Holds the row views that onCreateViewHolder looks up once, so binding does not search the
     * layout again; itemRoot is the inflated root itself.
     */
    class ModuleViewHolder extends RecyclerView.ViewHolder {
        public View moduleRoot;

        public View itemRoot;

        public HwTextView moduleTitle;

        public ImageView moduleLogo;

        public View progressBar;

        public HwTextView statusText;

        public HwTextView detailText;

        public HwButton installButton;

        public HwTextView progressText;

        public View leftDivider;

        public ModuleViewHolder(@NonNull View itemView) {
            super(itemView);
            itemRoot = itemView;
        }
    }
}
