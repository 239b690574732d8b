/*
 * Closes the fragment's gd error dialog on any button click; getGdErrorDialog is dereferenced
 * directly, so the dialog must be set whenever this listener can fire.
 */
package app.backup.ui.callback;

import android.content.DialogInterface;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreDismissClickListener implements DialogInterface.OnClickListener {
    public final RestoreGridSelectFragment fragment;

    public RestoreDismissClickListener(RestoreGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        RestoreGridSelectFragment.getGdErrorDialog(fragment).dismiss();
    }
}
