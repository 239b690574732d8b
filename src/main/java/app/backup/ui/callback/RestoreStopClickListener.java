/*
 * Dialog button that finishes the current selection through onSelectionDone and then opens the
 * network settings screen from the fragment's activity; the selection is finished before the jump.
 */
package app.backup.ui.callback;

import android.content.DialogInterface;

import app.ui.util.UiUtil;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreStopClickListener implements DialogInterface.OnClickListener {


    public final RestoreGridSelectFragment fragment;

    public RestoreStopClickListener(RestoreGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        fragment.onSelectionDone();
        UiUtil.jumpToNetSettings(fragment.getActivity());
    }
}
