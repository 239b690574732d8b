/*
 * Binds a list of modules: top-level modules with a name, icon, count or size and a hint line, and
 * sub-entries described by a ModuleInfo. A module is usable when it has entries and is visible, or
 * when it is loaded, and selectAll and isEnabled both apply that rule. bindItem routes each row:
 * loaded rows show a size and others a count, then rows without info get a label, an icon and
 * either a hint or a disabled look, while rows with info go to bindSubItem.
 */
package app.backup.list;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import app.backup.execute.ModuleMultiChoiceAdapter;
import app.cache.model.BaseModule;
import app.cache.model.SortableModule;
import app.common.ui.DialogConfig;
import app.resource.drawable.ColorRes;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.StringIds2;
import app.sharefolder.UiBaseUtils;
import app.ui.util.NumberFormatUtil;
import app.ui.util.UiUtil;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SettingsListAdapter extends ModuleMultiChoiceAdapter {
    /**
     * Logic names that get the cover-data hint in bindSpecialItem; addSpecialNames fills the set
     * once, from the constructor.
     */
    public Set<String> specialPackages = new HashSet<>();
    public Application application = null;
    public SettingsListAdapter(Bundle bundle, Activity activity) {
        super(activity);
        application = (Application) HwBackupBaseApplication.getInstance().getApplicationContext();
        addSpecialNames();
    }

    public final void addSpecialNames() {
        specialPackages.add("alarm");
        specialPackages.add("weather");
        specialPackages.add("HWlanucher");
    }

    @Override
    public void selectAll() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            BaseModule module = getItem(i);
            long id = i;
            // A row is added when it has entries and is visible, or when it is loaded, matching
            // isEnabled; the isSelected checks keep a row that passes both tests from being added
            // twice.
            if ((module.getTotalNum() > 0 && module.isVisible()) && !isSelected(id)) {
                selectedIds.add(id);
            }
            if (module.isLoaded() && !isSelected(id)) {
                selectedIds.add(id);
            }
        }
        notifyDataSetChanged();
        notifyListener();
    }

    @Override
    public boolean isEnabled(int position) {
        BaseModule module = getItem(position);
        // A loaded module stays enabled even with a total of zero or while not visible.
        return (module.getTotalNum() > 0 && module.isVisible()) || module.isLoaded();
    }

    @Override
    public void bindItem(ViewHolder holder, SortableModule item) {
        if (item == null || holder == null) {
            return;
        }
        SortableModule.ModuleInfo info = item.getModule();
        int total = item.getTotalNum();
        // Loaded items show their byte size; all others show their entry count through showCount.
        if (item.isLoaded()) {
            bindLoadedItem(holder, item);
        } else {
            showCount(holder, total);
        }

        // A null ModuleInfo marks a top-level module row; a non-null one is bound as a sub-entry
        // and skips the label, icon and hint steps below.
        if (info == null) {
            // This runs after the count or size was set, so a module outside the show-count list
            // hides that view even when it is loaded.
            if (!BackupConstant.getShowCountModules().contains(item.getLogicName())) {
                holder.getCountView().setVisibility(View.GONE);
            }
            holder.setNameText(UiUtil.getModuleAppLabel(item.getLogicName(),
                    resources.getString(item.getTitleResId())));
            String packageName = BackupConstant.getModulePackageMap().get(item.getLogicName());
            // A module mapped to a package that is not a config key shows that package's icon,
            // with its own icon passed as the default; every other module uses its icon resource
            // directly.
            if (packageName != null && !DialogConfig.isConfigKey(item.getLogicName())) {
                Drawable defaultIcon = resources.getDrawable(item.getIconResId());
                Drawable appIcon = UiUtil.getAppIcon(packageName, defaultIcon);
                holder.getIconView().setImageDrawable(appIcon);
            } else {
                holder.getIconView().setImageResource(item.getIconResId());
            }
            // Visible or loaded modules get the special hints; the rest show the unsupported text
            // and are disabled.
            if (item.isVisible() || item.isLoaded()) {
                bindSpecialItem(holder, item);
            } else {
                bindDisabledItem(holder);
            }
        } else {
            bindSubItem(holder, info);
        }
    }

    /**
     * A loaded item holds bytes without counted entries, so it shows its size and stays enabled.
     */
    public void bindLoadedItem(ViewHolder holder, SortableModule item) {
        holder.countView.setText(Formatter.formatFileSize(this.activity, item.getRealSize()));
        holder.countView.setVisibility(View.VISIBLE);
        setItemEnabled(true, holder);
    }

    public void bindSpecialItem(ViewHolder holder, SortableModule item) {
        if (holder == null || item == null) {
            return;
        }
        // Names in specialPackages get the cover-data warning in the alert color; wifiConfig gets
        // the open hint filled with the wlan string under isHwOptbMode or a German default locale,
        // and with the wifi string otherwise.
        if (specialPackages.contains(item.getLogicName())) {
            holder.setExtraText(View.VISIBLE);
            TextView extraTextView = holder.getExtraView();
            extraTextView.setText(resources.getString(StringIds2.cover_data));
            extraTextView.setTextColor(resources.getColor(ColorRes.emui_color_8));
        } else if ("wifiConfig".equals(item.getLogicName())) {
            String extraTextAlert = null;
            if (UiBaseUtils.isHwOptbMode() || Locale.getDefault().getLanguage().equals("de")) {
                extraTextAlert = resources.getString(StringIds2.restore_wifi_open_hint,
                        resources.getString(StringIds2.wlan));
            } else {
                extraTextAlert = resources.getString(StringIds2.restore_wifi_open_hint,
                        resources.getString(StringIds2.wifi));
            }
            holder.setExtraText(View.VISIBLE);
            TextView extraTextView = holder.getExtraView();
            extraTextView.setText(extraTextAlert);
        } else {
            // Every other module hides the hint line, which a recycled holder could still be
            // showing.
            holder.setExtraText(View.GONE);
        }
    }

    public void bindDisabledItem(ViewHolder holder) {
        if (holder == null) {
            return;
        }
        // The hint line carries the unsupported text in gray, and the row is set disabled.
        holder.setExtraText(View.VISIBLE);
        TextView extraTextView = holder.getExtraView();
        extraTextView.setText(getUnsupportedText());
        extraTextView.setTextColor(resources.getColor(ColorRes.emui_color_gray_5));
        setItemEnabled(false, holder);
    }

    @Override
    public void bindSubItem(ViewHolder holder, SortableModule.ModuleInfo info) {
        if (holder == null || info == null) {
            return;
        }
        holder.getIconView().setImageDrawable(info.getIcon());
        // File count picks the layout: 0 shows the string at info.getOrder() alone, 1 and 3 append
        // formatNumber(1) and formatNumber(2) to it, 2 uses path and name, and any other count
        // leaves name and hint as they were.
        switch (info.getFileCount()) {
            case 0:
                holder.setNameText(resources.getString(info.getOrder()));
                holder.setExtraText(View.GONE);
                break;
            case 1:
                holder.setNameText(
                        new StringBuilder().append(resources.getString(info.getOrder())).append(NumberFormatUtil.formatNumber(1)));
                holder.setExtraText(View.GONE);
                break;
            case 2:
                String extraText = info.getPath();
                String nameText = info.getName();
                // With a path, the path becomes the name line and the name moves to the hint line;
                // without one only the name shows and the hint is hidden.
                if (extraText != null) {
                    holder.setNameText(extraText);
                    holder.setExtraText(View.VISIBLE);
                    // A non-visible entry gets the unlogin alert in the alert color only when
                    // hasPermission is set; otherwise it looks the same as a visible entry.
                    if (info.isVisible()) {
                        ColorDrawable colorDrawable = (ColorDrawable) activity.
                                getResources().getDrawable(DrawableRes.android_color_textcolorsecondary, activity.getTheme());
                        holder.getExtraView().setTextColor(colorDrawable.getColor());
                        holder.getExtraView().setText(nameText);
                    } else {
                        if (hasPermission) {
                            holder.getExtraView().setText(getUnloginAlert(nameText));
                            holder.getExtraView().setTextColor(resources.getColor(ColorRes.emui_color_8));
                            holder.setExtraText(View.VISIBLE);
                        } else {
                            ColorDrawable colorDrawable = (ColorDrawable) activity.getResources().getDrawable(DrawableRes.android_color_textcolorsecondary, activity.getTheme());
                            holder.getExtraView().setTextColor(colorDrawable.getColor());
                            holder.getExtraView().setText(nameText);
                        }

                    }
                } else {
                    holder.setNameText(nameText);
                    holder.setExtraText(View.GONE);
                }
                break;
            case 3:
                holder.setNameText(
                        new StringBuilder().append(resources.getString(info.getOrder()))
                                .append(NumberFormatUtil.formatNumber(2)));
                holder.setExtraText(View.GONE);
                break;
            default:
                break;
        }
    }

    public String getUnloginAlert(String title) {
        // The given title is filled into the unlogin alert format string.
        return resources.getString(StringIds2.unlogin_alert, title);
    }

    public String getUnsupportedText() {
        return resources.getString(StringIds2.not_supported);
    }
}
