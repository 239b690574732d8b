/*
 * Adapts the two-box app list so that a row's info area toggles both boxes at once, and a left-box
 * uncheck clears both boxes. It also shows each module's real size, formatted as a file size, as
 * the size text. Each bind first lets the base class fix text direction and check-box icons. It
 * then hides the state view, shows a divider on every row but the last, and binds the shared row
 * content. Last, it shows the tip text only for the package held in WECHAT_PKG, and only while
 * PmsUtil reports the finish-backup-session check as unavailable.
 */
package app.backup.list;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.install.PmsUtil;
import app.cache.model.AppModule;
import app.resource.drawable.StringIds2;
import app.ui.util.ViewUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;

/**
 * module list adapter
 */
public class AppListAdapter extends AppMultiChoiceAdapter {
    private static final String WECHAT_PKG = "com.tencent.mm";

    public AppListAdapter(Bundle argument, Activity activity) {
        super(argument, activity);
    }

    @Override
    public void setSizeText(TextView subTitleView, AppModule model, boolean isLeftChecked, boolean isRightChecked) {
        // Null views or models are skipped. The checked flags are not read, so the text is the
        // same whether or not the row is selected.
        if ((subTitleView != null) && (model != null)) {
            subTitleView.setText(Formatter.formatFileSize(HwBackupBaseApplication.getInstance(), model.getRealSize()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void unselectItemAt(int index) {
        // The base onLayoutClick calls this only when the left box was checked, so a left-box
        // click on a checked row empties both boxes.
        setItemChecked(index, false);
        setRightSelected(index, false);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AppViewHolder appHolder = null;
        if (holder instanceof AppViewHolder) {
            appHolder = (AppViewHolder) holder;
        }
        if (appHolder == null) {
            return;
        }
        AppModule model = items.get(position);
        boolean isLeftChecked = isItemChecked(position);
        boolean isRightChecked = isRightSelected(position);

        // A new listener holding this position is set on every bind, so a recycled holder always
        // toggles the row it now shows.
        appHolder.infoContainer.setOnClickListener(new AppListClickListener(this, position));

        ViewUtils.setVisibility(appHolder.stateView, View.GONE);

        // no divider after the last item
        if (position == getItemCount() - 1) {
            ViewUtils.setVisibility(appHolder.dividerLine, View.GONE);
        } else {
            ViewUtils.setVisibility(appHolder.dividerLine, View.VISIBLE);
        }

        bindItemView(appHolder, model, position, isLeftChecked, isRightChecked);

        // The WeChat tip is shown only when the backup session check fails
        boolean isWechat = WECHAT_PKG.equals(model.getPackageName());
        // Every branch sets the tip's visibility, because a recycled holder that once showed the
        // tip must hide it for other rows.
        if (isWechat) {
            if (!PmsUtil.isFinishBackupSessionAvailable()) {
                ViewUtils.setVisibility(appHolder.wechatTipView, View.VISIBLE);
                appHolder.wechatTipView.setText(activity.getString(StringIds2.wechat_backup_tips));
            } else {
                ViewUtils.setVisibility(appHolder.wechatTipView, View.GONE);
            }
        } else {
            ViewUtils.setVisibility(appHolder.wechatTipView, View.GONE);
        }
    }
}
