/*
 * Persists the auto-backup tip checkbox: each click writes the box's current checked state to the
 * config store under the do-not-tip key, so the stored flag always matches the box after a click.
 */
package app.backup.ui.callback;

import android.view.View;
import android.widget.CheckBox;

import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;

public class BackupGridTipCheckClickListener implements View.OnClickListener {
    public final BackupGridSelectFragment fragment;
    public final CheckBox checkBox;

    public BackupGridTipCheckClickListener(BackupGridSelectFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        BackupGridSelectFragment.getConfigStore(fragment).putBoolean("do_not_tip_auto_backup_setting_change", checkBox.isChecked());
    }
}
