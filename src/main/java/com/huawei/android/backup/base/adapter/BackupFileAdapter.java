/*
 * Renders backup list rows by reusing the parent adapter's binding and selection helpers. The
 * parent binds each row in bindItem and supplies the items list, the checked and locked lookups
 * and the selection setters. This class only adds a size subtitle, divider and tip-view visibility
 * per row, and ties the selectable flag to the checked flag.
 */
package com.huawei.android.backup.base.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.base.uihelp.ViewUtils;
import com.huawei.android.backup.common.module.ExtendedModule;
import com.huawei.android.backup.service.logic.installedapps.PmsUtil;

public class BackupFileAdapter extends AppListAdapter {
    public BackupFileAdapter(Bundle savedInstanceState, Activity activity) {
        super(savedInstanceState, activity);
    }

    @Override
    public void bindSubtitle(TextView textView, ExtendedModule item, boolean realSize, boolean selected) {
        // A null view or item leaves the subtitle unchanged.
        if (textView == null || item == null) {
            return;
        }
        // The real size is shown only when both flags are true; any other combination shows the
        // data size.
        if (realSize && selected) {
            textView.setText(Formatter.formatFileSize(HwBackupBaseApplication.getAppInstance(), item.getRealSize()));
        } else {
            textView.setText(Formatter.formatFileSize(HwBackupBaseApplication.getAppInstance(), item.getDataSize()));
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup root) {
        final ExtendedModule item = items.get(position);
        boolean isSelectable = isItemLocked(position);
        boolean isChecked = isIdChecked(position);
        ViewHolder vh;
        // Recycled rows keep their holder in the view tag, so inflation happens only for new rows.
        if (view == null) {
            vh = new ViewHolder();
            view = inflateHolder(vh);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Every path hides the state view, so a recycled row never shows a stale state.
        ViewUtils.setVisibilityOf(vh.stateView, View.GONE);

        // Hides the divider under the last row only; with 5 items, position 4 hides it and
        // positions 0 to 3 show it.
        if (position == getCount() - 1) {
            ViewUtils.setVisibilityOf(vh.lineView, View.GONE);
        } else {
            ViewUtils.setVisibilityOf(vh.lineView, View.VISIBLE);
        }
        bindItem(vh, item, position, isSelectable, isChecked);

        // Each branch sets the tip view's visibility, because a recycled row may still show it
        // from another item.
        if ("com.tencent.mm".equals(item.getAlias())) {
            if (!PmsUtil.isFinishBackupSessionAvailable()) {
                ViewUtils.setVisibilityOf(vh.wechatView, View.VISIBLE);
                vh.wechatView.setText(activity.getString(ResourceIds.StringIds.wechat_backup_tips));
            } else {
                ViewUtils.setVisibilityOf(vh.wechatView, View.GONE);
            }
        } else {
            ViewUtils.setVisibilityOf(vh.wechatView, View.GONE);
        }
        return view;
    }

    @Override
    public void onItemUnchecked(final int position) {
        // Unchecking clears the selectable flag too, so the two flags stay in step.
        setItemSelectable(position, false);
        setItemChecked(position, false);
    }

    @Override
    public void onItemChecked(final int position) {
        setItemSelectable(position, true);
        setItemChecked(position, true);
    }
}
