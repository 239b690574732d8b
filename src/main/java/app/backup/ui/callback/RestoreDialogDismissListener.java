/*
 * Button handler for the fragment's gd error dialog: any button dismisses it, with no null check,
 * so that dialog must exist before a click.
 */
package app.backup.ui.callback;

import android.content.DialogInterface;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreDialogDismissListener implements DialogInterface.OnClickListener {
    public final RestoreGridSelectFragment fragment;

    public RestoreDialogDismissListener(RestoreGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RestoreGridSelectFragment.getGdErrorDialog(fragment).dismiss();
    }
}
