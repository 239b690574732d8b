package app.backup.ui.callback;

import android.view.View;
import android.widget.CheckedTextView;

import app.report.BiReportUtils;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreCheckedClickListener implements View.OnClickListener {
    public final RestoreGridSelectFragment fragment;
    public final CheckedTextView checkedTextView1;
    public final CheckedTextView checkedTextView2;

    public RestoreCheckedClickListener(RestoreGridSelectFragment fragment, CheckedTextView checkedTextView1, CheckedTextView checkedTextView2) {
        this.fragment = fragment;
        this.checkedTextView1 = checkedTextView1;
        this.checkedTextView2 = checkedTextView2;
    }

    @Override
    public void onClick(View view) {
        // Clicking this option while it is already selected and the other is off does nothing, so
        // one option always stays selected.
        if (!checkedTextView1.isChecked() && checkedTextView2.isChecked()) {
            return;
        }
        checkedTextView2.toggle();
        if (checkedTextView2.isChecked()) {
            checkedTextView1.setChecked(false);
            // Option 3 is stored before reporting event 340, which reads it back together with the
            // storage selection.
            RestoreGridSelectFragment.setRestoreOption(fragment, 3);
            BiReportUtils.reportSelectBackupRecord(340, RestoreGridSelectFragment.getStorageType(fragment),
                    RestoreGridSelectFragment.getRestoreOption(fragment));
        }
    }
}
