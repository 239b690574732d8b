/*
 * Fills a ModuleMultiChoiceAdapter.ViewHolder row with label, icon and hint text, either for a
 * top-level backup module or for one of its sub-entries. The adapter's bindItem calls bindModule
 * when the item carries no ModuleInfo and bindSubItemWithResources otherwise. The sub-entry path
 * hands a file count of 2 on to bindSubItemText. Each method returns without touching the row when
 * any of its arguments is null.
 */
package app.backup.execute;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.cache.model.SortableModule;
import app.common.ui.DialogConfig;
import app.resource.drawable.StringIds2;
import app.sharefolder.UiBaseUtils;
import app.ui.util.NumberFormatUtil;
import app.ui.util.UiUtil;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.Locale;

public class ModuleItemBinder {

    /**
     * The label comes from UiUtil.getModuleAppLabel, which gets the module's title string as its
     * second argument. The icon is the resource icon when the logic name has no entry in the
     * module package map or is a dialog config key. Otherwise it is the installed app's icon, with
     * the resource drawable passed along as the second argument.
     */
    public static void bindModule(Resources res, ModuleMultiChoiceAdapter.ViewHolder holder, SortableModule item) {
        if (res != null && holder != null && item != null) {
            String logicName = item.getLogicName();
            holder.setNameText(UiUtil.getModuleAppLabel(logicName, res.getString(item.getTitleResId())));
            String pkg = BackupConstant.getModulePackageMap().get(logicName);
            if (pkg == null || DialogConfig.isConfigKey(logicName)) {
                holder.getIconView().setImageResource(item.getIconResId());
            } else {
                Drawable iconDrawable = UiUtil.getAppIcon(pkg, res.getDrawable(item.getIconResId()));
                holder.getIconView().setImageDrawable(iconDrawable);
            }
            // The hint is chosen by first match: three fixed logic names each get their own text,
            // then app-locked modules get a cannot-back-up notice. Any other module hides the
            // extra line, so a recycled row does not keep an earlier hint visible.
            if ("wifiConfig".equals(logicName)) {
                String wifi;
                // The WLAN wording is used when UiBaseUtils.isHwOptbMode is true or the default
                // locale language is German. Otherwise the Wi-Fi wording is used, and the chosen
                // word is then inserted into the open-hint format string.
                if (UiBaseUtils.isHwOptbMode() || "de".equals(Locale.getDefault().getLanguage())) {
                    wifi = res.getString(StringIds2.wlan);
                } else {
                    wifi = res.getString(StringIds2.wifi);
                }
                String tips = res.getString(StringIds2.wifi_open_hint, wifi);
                holder.getExtraView().setText(tips);
                holder.setExtraText(View.VISIBLE);
            } else if ("phoneManager".equals(logicName)) {
                holder.getExtraView().setText(res.getString(StringIds2.privacy_manage));
                holder.setExtraText(View.VISIBLE);
            } else if ("sns".equals(logicName)) {
                holder.getExtraView().setText(res.getString(StringIds2.Social_messagestr));
                holder.setExtraText(View.VISIBLE);
            } else if (item.isAppLocked()) {
                holder.getExtraView().setText(res.getString(StringIds2.backup_app_lock_cannot_backup));
                holder.setExtraText(View.VISIBLE);
            } else {
                holder.setExtraText(View.GONE);
            }
        }
    }

    /**
     * Dispatches on the sub-entry's file count, using the string resource id held in getOrder as
     * the title. A count of 0 shows the title alone, 1 and 3 append a formatted number, and 2
     * defers to bindSubItemText. Any other count returns after setting only the icon.
     */
    public static void bindSubItemWithResources(Resources res, ModuleMultiChoiceAdapter.ViewHolder holder, SortableModule.ModuleInfo info) {
        if (holder != null && info != null && res != null) {
            holder.getIconView().setImageDrawable(info.getIcon());
            switch (info.getFileCount()) {
                case 0:
                    holder.setNameText(res.getString(info.getOrder()));
                    holder.setExtraText(View.GONE);
                    return;
                case 1:
                    // The formatted number is appended straight onto the title with no separator,
                    // and it is the constant 1 rather than the file count.
                    holder.setNameText(new StringBuilder().append(res.getString(info.getOrder())).append(NumberFormatUtil.formatNumber(Integer.valueOf(1))));
                    holder.setExtraText(View.GONE);
                    return;
                case 2:
                    bindSubItemText(holder, info);
                    return;
                case 3:
                    // A file count of 3 appends the constant 2, not 3.
                    holder.setNameText(new StringBuilder().append(res.getString(info.getOrder())).append(NumberFormatUtil.formatNumber(Integer.valueOf(2))));
                    holder.setExtraText(View.GONE);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The path decides the layout: with a path the row shows the path as its name and the entry
     * name on the extra line, and without one only the name is shown, with the extra line hidden.
     */
    public static void bindSubItemText(ModuleMultiChoiceAdapter.ViewHolder holder, SortableModule.ModuleInfo info) {
        if (holder != null && info != null) {
            String path = info.getPath();
            if (path != null) {
                holder.setNameText(path);
                holder.getExtraView().setText(info.getName());
                holder.setExtraText(View.VISIBLE);
                return;
            }
            holder.setNameText(info.getName());
            holder.setExtraText(View.GONE);
        }
    }
}
