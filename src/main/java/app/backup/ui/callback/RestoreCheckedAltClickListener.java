package app.backup.ui.callback;

import android.view.View;
import android.widget.CheckedTextView;

import app.report.BiReportUtils;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreCheckedAltClickListener implements View.OnClickListener {
    public final RestoreGridSelectFragment fragment;
    public final CheckedTextView checkedTextView1;
    public final CheckedTextView checkedTextView2;

    public RestoreCheckedAltClickListener(RestoreGridSelectFragment fragment, CheckedTextView checkedTextView1, CheckedTextView checkedTextView2) {
        this.fragment = fragment;
        this.checkedTextView1 = checkedTextView1;
        this.checkedTextView2 = checkedTextView2;
    }

    @Override
    public void onClick(View view) {
        // Returns early when this option is already on and the other off, keeping exactly one of
        // the pair selected.
        if (!checkedTextView1.isChecked() && checkedTextView2.isChecked()) {
            return;
        }
        checkedTextView2.toggle();
        if (checkedTextView2.isChecked()) {
            checkedTextView1.setChecked(false);
            // Option 2 must be stored before the 340 report, which reads it back alongside the
            // storage check value.
            RestoreGridSelectFragment.setRestoreOption(fragment, 2);
            BiReportUtils.reportSelectBackupRecord(340, RestoreGridSelectFragment.getStorageType(fragment),
                    RestoreGridSelectFragment.getRestoreOption(fragment));
        }
    }
}
