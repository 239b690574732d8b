/*
 * One of two mutually exclusive restore-destination options; checking it clears the other, sets
 * restore option 2 and reports event 340 with the storage type and option.
 */
package app.backup.ui.callback;

import android.view.View;
import android.widget.CheckedTextView;

import app.report.BiReportUtils;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreStorageOptionClickListener implements View.OnClickListener {
    public final RestoreGridSelectFragment fragment;
    public final CheckedTextView otherOption;
    public final CheckedTextView option;

    public RestoreStorageOptionClickListener(RestoreGridSelectFragment fragment, CheckedTextView otherOption,
        CheckedTextView option) {
        this.fragment = fragment;
        this.otherOption = otherOption;
        this.option = option;
    }

    @Override
    public void onClick(View view) {
        // A click on the only checked option is ignored, so the pair never ends with both
        // unchecked; with this one checked and the other not, the method returns here.
        if (!otherOption.isChecked() && option.isChecked()) {
            return;
        }
        option.toggle();
        // When both were checked, the toggle unchecks this option, leaving the other checked and
        // reporting nothing.
        if (option.isChecked()) {
            otherOption.setChecked(false);
            RestoreGridSelectFragment.setRestoreOption(fragment, 2);
            BiReportUtils.reportSelectBackupRecord(340, RestoreGridSelectFragment.getStorageType(fragment),
                    RestoreGridSelectFragment.getRestoreOption(fragment));
        }
    }
}
