/*
 * Retitles and refills the backup grid fragment around an animation, reaching all its state
 * through the fragment's static accessors. At the start the action bar title, and on
 * TV-characteristic devices the title text, switch to the preparing-data string, and the complete
 * button reads cancel. At the end the fragment is flagged as updating, gets its display data and
 * list, has its adapter set to pending load, and shows the prepare tip instead of the select-all
 * row.
 */
package app.backup.ui.callback;

import android.view.View;
import android.view.animation.Animation;

import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;

import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;

public class BackupGridAnimationListener implements Animation.AnimationListener {
    public final BackupGridSelectFragment fragment;

    public BackupGridAnimationListener(BackupGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        BackupGridSelectFragment.getActionBar(fragment).setTitle(StringIds2.is_prepare_data);
        // The title text view is only touched once the title view is confirmed non-null.
        if (UiUtil.isTvCharacteristic() && BackupGridSelectFragment.getTitleView(fragment) != null) {
            BackupGridSelectFragment.getTitleTextView(fragment).setText(StringIds2.is_prepare_data);
        }

        BackupGridSelectFragment.getCompleteButton(fragment).setText(StringIds2.cancel);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        BackupGridSelectFragment.setUpdatingFlag(fragment, true);
        BackupGridSelectFragment.setModuleList(fragment, BackupGridSelectFragment.getDisplayData(fragment));
        BackupGridSelectFragment.getListAdapter(fragment).setItems(BackupGridSelectFragment.getDisplayList(fragment));
        BackupGridSelectFragment.getModuleAdapter(fragment).setPendingLoad(true);
        BackupGridSelectFragment.getSelectAllLayout(fragment).setVisibility(View.GONE);
        BackupGridSelectFragment.getPrepareTipLayout(fragment).setVisibility(View.VISIBLE);
        BackupGridSelectFragment.getRecyclerView(fragment).setVerticalScrollBarEnabled(true);
        BackupGridSelectFragment.triggerAutoBackupTip(fragment);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
