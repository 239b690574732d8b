/*
 * Binds an app list for restore in a RecyclerView: title rows and app rows, select-all checks that
 * leave hidden modules out, and a status message per app chosen from its install state, version
 * status, app risk and two flags. Usually the status goes into a separate state view with its own
 * color through bindItemStatus. When UiUtil.isTvCharacteristic is true it is instead appended to
 * the size text through setSizeText and bindStatusText, which share the sizeBuilder field. Both
 * paths pick messages by the same rules, so a change to one usually needs the matching change in
 * the other.
 */
package app.backup.list;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.file2.ArrayUtils;
import app.cache.model.AppModule;
import app.log.BackupLog;
import app.resource.drawable.ColorRes;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.sharefolder.UiBaseUtils;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.uikit.hwtextview.widget.HwTextView;

public class RestoreAppListAdapter extends AppMultiChoiceAdapter {
    /**
     * Count the select-all checks compare against; it stays 0 until setTotal is called, and at 0
     * neither check can return true, since the selected count must then be positive and equal a
     * number no greater than zero.
     */
    public int total;
    /**
     * Replaced in the constructor by ArrayUtils.isShowSize(), so the initial true holds only until
     * construction finishes.
     */
    public boolean showSize = true;
    /**
     * Size text plus status suffix for the TV path; setSizeText seeds a fresh builder on every
     * bind, so suffixes never pile up when a row is rebound, and the text methods that append to
     * it need setSizeText to have run first.
     */
    public StringBuilder sizeBuilder;

    public RestoreAppListAdapter(Bundle bundle, Activity activity) {
        super(bundle, activity);
        this.showSize = ArrayUtils.isShowSize();
    }

    /**
     * Appends the status suffix to sizeBuilder, so setSizeText must create sizeBuilder first. Each
     * branch adds a single space and then the message, e.g. "12 MB" becomes "12 MB " plus the
     * version-match text. A version status other than 1, 0 or -1 leaves the size text unchanged.
     */
    public final void bindStatusText(AppModule appModule, boolean isInstallDefaultAlert,
                                     boolean isSelect, final TextView statusTextView) {
        if (appModule.isInstalled()) {
            // A hidden module shows only "not supported" after the size, whatever its version status.
            if (appModule.isHidden()) {
                statusTextView.setText(sizeBuilder.append(" ").append(resources.getString(StringIds2.not_supported)).toString());
                return;
            }
            // Status 1 leads to the installed-version-high texts, 0 to the match text, and -1 to
            // the low-version or incompatible texts depending on app risk.
            switch (appModule.getVersionStatus()) {
                case 1: //app版本
                    bindVersionText(isInstallDefaultAlert, isSelect, statusTextView);
                    break;
                case 0: //app版本匹配
                    statusTextView.setText(sizeBuilder.append(" ").append(getVersionMatch()));
                    break;
                case -1:
                    bindSizeText(appModule, isInstallDefaultAlert, isSelect, statusTextView);
                    break;
                default:
                    break;
            }
        } else {
            // For modules not installed, app risk 0 gets the not-installed alert and any other
            // app risk gets the incompatible message. When the flags rule both out, the size text
            // stays alone.
            if (appModule.getAppRisk() == 0) {
                showSelectedSuffix(isInstallDefaultAlert, isSelect, statusTextView);
            } else {
                bindSizeOnly(isInstallDefaultAlert, isSelect, statusTextView);
            }
        }
    }

    public final void bindVersionText(boolean isInstallDefaultAlert, boolean isSelect,
                                      final TextView statusTextView) {
        // The condition reduces to !isInstallDefaultAlert, so isSelect never changes the result:
        // without the alert flag the plain higher-version text is appended, with it the alert that
        // wraps that text.
        if (!isInstallDefaultAlert && (!isSelect || !isInstallDefaultAlert)) {
            statusTextView.setText(sizeBuilder.append(" ").append(getInstalledVersionHigh()));
        } else {
            statusTextView.setText(sizeBuilder.append(" ").append(getInstalledHighAlert()));
        }
    }

    public final void bindSizeText(AppModule appModule, boolean isInstallDefaultAlert, boolean isSelect,
                                   final TextView statusTextView) {
        // With app risk 0 the low-version alert is appended only for isSelect true and the alert
        // flag false, else the plain low-version text; any other risk appends the incompatible
        // message when either flag is set, else the plain low-version text.
        if (appModule.getAppRisk() == 0) {
            if (isSelect && !isInstallDefaultAlert) {
                statusTextView.setText(sizeBuilder.append(" ").append(getInstalledLowAlert()));
            } else {
                statusTextView.setText(sizeBuilder.append(" ").append(getInstalledLow()));
            }
        } else if (isInstallDefaultAlert || isSelect) {
            statusTextView.setText(sizeBuilder.append(" ").append(UiBaseUtils.getIncompatibleMessage(resources)));
        } else {
            statusTextView.setText(sizeBuilder.append(" ").append(getInstalledLow()));
        }
    }

    public final void bindSizeOnly(boolean isInstallDefaultAlert, boolean isSelect, final TextView statusTextView) {
        // With neither flag set nothing is appended, and the view keeps the bare size text that
        // setSizeText put there.
        if (isInstallDefaultAlert || isSelect) {
            statusTextView.setText(sizeBuilder.append(" ").append(UiBaseUtils.getIncompatibleMessage(resources)));
        }
    }

    public final void showSelectedSuffix(boolean isInstallDefaultAlert, boolean isSelect, final TextView statusTextView) {
        // Only isSelect true together with the alert flag false appends the not-installed alert;
        // every other combination leaves the size text alone.
        if (isSelect && !isInstallDefaultAlert) {
            statusTextView.setText(sizeBuilder.append(" ").append(getNotInstalledAlert()));
        }
    }

    @Override
    public void unselectItemAt(int position) {
        // Only the checked state at this position is cleared; unlike selectAllItems this does not
        // call updateSelectionUi.
        setItemChecked(position, false);
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public boolean isAllCountSelected() {
        // Hidden modules can never count toward select-all, so they are subtracted from total.
        // Example: total 10 with 2 hidden is all-selected only at exactly 8 selected; 0 selected
        // is never all-selected, even if every module is hidden.
        int hiddenTotal = 0;
        for (AppModule module : items) {
            if (module.isHidden()) {
                hiddenTotal++;
            }
        }
        int selectCount = getBaseCount();
        return selectCount > 0 && selectCount == total - hiddenTotal;
    }

    @Override
    public boolean isAllIdsSelected() {
        int hiddenTotal = 0;
        for (AppModule module : items) {
            if (module.isHidden()) {
                hiddenTotal++;
            }
        }
        // This repeats isAllCountSelected, but counts selected ids through getRightSelectedCount
        // instead of getBaseCount.
        int selectCount = getRightSelectedCount();
        return selectCount > 0 && selectCount == total - hiddenTotal;
    }

    @Override
    public void selectAllItems() {
        // The base selection must run first so updateSelectionUi counts the rows it just chose.
        super.selectAllItems();
        updateSelectionUi();
    }

    @Override
    public void updateSelectionUi() {
        // Walks positions 0 to getItemCount() - 1, counts those that isChosen reports, and hands
        // the count to the listener when one is set.
        int count = getItemCount();
        int selectedCount = 0;
        for (int i = 0; i < count; i++) {
            boolean isChecked = isChosen((long) i);
            if (isChecked) {
                selectedCount++;
            }
        }
        if (listener != null) {
            listener.onIndexPicked(selectedCount);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The module decides whether the row is a title or an app row; onCreateViewHolder turns
        // that type into a layout.
        AppModule module = getItem(position);
        return module.getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final AppModule module = items.get(position);
        if (holder instanceof TitleHolder) {
            TitleHolder titleHold = (TitleHolder) holder;
            UiUtil.fixTextDirection(titleHold.nameView);
            if (titleHold.nameView != null) {
                // The title text comes from the module's title resource id.
                titleHold.nameView.setText(resources.getString(module.getTitleResId()));
            }
        } else if (holder instanceof AppItemHolder) {
            final AppItemHolder appItemHolder = (AppItemHolder) holder;
            // The adapter position is used as the id for both the checked state and the browse
            // state.
            long id = position;
            boolean isChecked = isItemChecked(id);
            boolean isCanBrowse = isRightSelected(id);
            // The last row gets no divider: with 5 rows, position 4 hides it and positions 0 to 3
            // show it. The else branch is needed because a recycled holder keeps its earlier
            // visibility.
            if (position >= getItemCount() - 1) {
                appItemHolder.dividerLine.setVisibility(View.GONE);
            } else {
                appItemHolder.dividerLine.setVisibility(View.VISIBLE);
            }
            // A new listener per bind captures the current position, so a recycled holder does not
            // report the position it had before.
            appItemHolder.infoContainer.setOnClickListener(new RestoreAppListClickListener(this, position));
            bindItemView(appItemHolder, module, position, isChecked, isCanBrowse);
            // Off the TV characteristic the status goes into stateView; on it, setSizeText appends
            // the status to the size text instead.
            if (!UiUtil.isTvCharacteristic()) {
                bindItemStatus(module, isChecked, isCanBrowse, appItemHolder);
            }
            // The tip view is hidden for every package except the one named here when it can be
            // browsed; in that case this method only logs and leaves the tip's visibility as it
            // was.
            if ("com.tencent.mm".equals(module.getPackageName()) && isCanBrowse) {
                BackupLog.logInfo("RestoreAppSelectAdapter", "after 20181122, now show this.");
            } else {
                ViewUtils.setVisibility(appItemHolder.wechatTipView, View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 509 gets the title layout and a TitleHolder; any other value gets the app item
        // layout and an AppItemHolder.
        if (viewType == 509) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.frag_app_list_title, parent, false);
            return new TitleHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.frag_app_list_item, parent, false);
            return new AppItemHolder(view);
        }
    }

    /**
     * stateView is made visible for every installed module. For the others, showItemStatus and
     * bindSizeItem decide the visibility.
     */
    public final void bindItemStatus(AppModule module, boolean flag, boolean selected, AppItemHolder viewHolder) {
        if (module.isInstalled()) {
            viewHolder.stateView.setVisibility(View.VISIBLE);
            if (module.isHidden()) {
                viewHolder.stateView.setText(resources.getString(StringIds2.not_supported));
                return;
            }
            switch (module.getVersionStatus()) {
                case 1: //app版本
                    bindVersionItem(flag, selected, viewHolder);
                    break;
                case 0: //app版本匹配
                    viewHolder.stateView.setText(getVersionMatch());
                    // The secondary text color is read from a drawable resource cast to
                    // ColorDrawable, so that resource has to be a plain color.
                    ColorDrawable colorDrawable = (ColorDrawable) activity.getResources().getDrawable(DrawableRes.android_color_textcolorsecondary, activity.getTheme());
                    viewHolder.stateView.setTextColor(colorDrawable.getColor());
                    break;
                case -1:
                    bindItemText(module, flag, selected, viewHolder);
                    break;
                default:
                    break;
            }
        } else {
            if (module.getAppRisk() == 0) {
                showItemStatus(flag, selected, viewHolder);
            } else {
                bindSizeItem(flag, selected, viewHolder);
            }
        }
    }

    public final void bindVersionItem(boolean flag, boolean isSelected, AppItemHolder viewHolder) {
        // As in bindVersionText this reduces to !flag: without the flag the plain higher-version
        // text in the secondary color, with it the wrapped alert in the alert color.
        if (!flag && (!isSelected || !flag)) {
            viewHolder.stateView.setText(getInstalledVersionHigh());
            ColorDrawable drawableColor = (ColorDrawable) activity.
                    getResources().getDrawable(DrawableRes.android_color_textcolorsecondary, activity.getTheme());
            viewHolder.stateView.setTextColor(drawableColor.getColor());
        } else {
            viewHolder.stateView.setText(getInstalledHighAlert());
            viewHolder.stateView.setTextColor(resources.getColor(ColorRes.emui_color_8));
        }
    }

    public final void bindItemText(final AppModule appModule, boolean isInstallDefaultAlert,
                                   boolean isSelect, AppItemHolder viewHolder) {
        // Same message choice as bindSizeText; alert texts are colored emui_color_8 and plain
        // texts take the secondary text color.
        if (appModule.getAppRisk() == 0) {
            if (isSelect && !isInstallDefaultAlert) {
                viewHolder.stateView.setText(getInstalledLowAlert());
                viewHolder.stateView.setTextColor(resources.getColor(ColorRes.emui_color_8));
            } else {
                viewHolder.stateView.setText(getInstalledLow());
                ColorDrawable colorDrawable = (ColorDrawable) activity.getResources().getDrawable(DrawableRes.android_color_textcolorsecondary, activity.getTheme());
                viewHolder.stateView.setTextColor(colorDrawable.getColor());
            }
        } else if (isInstallDefaultAlert || isSelect) {
            viewHolder.stateView.setText(UiBaseUtils.getIncompatibleMessage(resources));
            viewHolder.stateView.setTextColor(resources.getColor(ColorRes.emui_color_8));
        } else {
            viewHolder.stateView.setText(getInstalledLow());
            ColorDrawable colorDrawable = (ColorDrawable) activity.getResources().getDrawable(DrawableRes.android_color_textcolorsecondary, activity.getTheme());
            viewHolder.stateView.setTextColor(colorDrawable.getColor());
        }
    }

    public final void bindSizeItem(boolean isInstallDefaultAlert, boolean isSelect, AppItemHolder viewHolder) {
        // Unlike bindSizeOnly, the no-flag case hides stateView, because for modules not installed
        // bindItemStatus leaves the visibility to this method.
        if (isInstallDefaultAlert || isSelect) {
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText(UiBaseUtils.getIncompatibleMessage(resources));
            viewHolder.stateView.setTextColor(resources.getColor(ColorRes.emui_color_8));
        } else {
            viewHolder.stateView.setVisibility(View.GONE);
        }
    }

    public final void showItemStatus(boolean isInstallDefaultAlert, boolean isSelect, AppItemHolder viewHolder) {
        // The not-installed alert shows only for isSelect true with the alert flag false; every
        // other combination hides stateView.
        if (isSelect && !isInstallDefaultAlert) {
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText(getNotInstalledAlert());
            viewHolder.stateView.setTextColor(resources.getColor(ColorRes.emui_color_8));
        } else {
            viewHolder.stateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSizeText(final TextView statusTextView, final AppModule appModule, boolean isInstallDefaultAlert,
                            boolean isSelect) {
        if (statusTextView == null || appModule == null) {
            return;
        }
        // The byte count becomes a short unit string such as "12 MB" and is shown alone first, so
        // without the TV characteristic the view holds just the size.
        String sizeText = Formatter.formatFileSize(HwBackupBaseApplication.getInstance(), appModule.getSize());
        statusTextView.setText(sizeText);
        // Only on the TV characteristic is a status appended; the builder seeded with the size
        // text must exist before bindStatusText appends to it.
        if (UiUtil.isTvCharacteristic()) {
            sizeBuilder = new StringBuilder(sizeText);
            bindStatusText(appModule, isInstallDefaultAlert, isSelect, statusTextView);
        }
    }

    public String getNotInstalledAlert() {
        return resources.getString(StringIds2.not_installed_alert);
    }

    public String getInstalledVersionHigh() {
        return resources.getString(StringIds2.installed_version_high);
    }

    public String getInstalledHighAlert() {
        // The alert format string takes the plain higher-version text as its argument, so the
        // alert embeds that text.
        return resources.getString(StringIds2.installed_high_alert, resources.getString(StringIds2.installed_version_high));
    }

    public String getInstalledLow() {
        return resources.getString(StringIds2.installed_low);
    }

    public String getInstalledLowAlert() {
        // The low-version alert likewise embeds the plain low-version text through its format
        // argument.
        return resources.getString(StringIds2.installed_low_alert, resources.getString(StringIds2.installed_low));
    }

    public String getVersionMatch() {
        return resources.getString(StringIds2.version_match);
    }

    /**
     * Both holder types share AppViewHolder; onBindViewHolder tells them apart with instanceof to
     * choose title or app binding.
     */
    class AppItemHolder extends AppViewHolder {
        public AppItemHolder(View infoView) {
            super(infoView);
        }
    }

    class TitleHolder extends AppViewHolder {
        public TitleHolder(View infoView) {
            super(infoView);
            // Only the title holder looks up nameView, from the cata_name id.
            nameView = (HwTextView) ViewUtils.findView(infoView, IdRes.cata_name);
        }
    }

}
