package app.backup.list;

import android.view.View;

import backup.model.BackupFileInfo;
import app.report.BiReportUtils;

import com.huawei.android.backup.base.adapter.SwipeListAdapter;

public class DeleteClickListener implements View.OnClickListener {
    public final SwipeListAdapter adapter;
    /**
     * Despite its name, this field holds the file the click refers to. It is passed through to
     * onViewAction.
     */
    public final BackupFileInfo listener;
    public final int position;

    public DeleteClickListener(SwipeListAdapter swipeListAdapter, BackupFileInfo backupFileInfo, int i) {
        this.adapter = swipeListAdapter;
        this.listener = backupFileInfo;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while no delete listener is set, and event 319 is reported only when
        // the click is delivered.
        if (this.adapter.mDeleteFileListener != null) {
            BiReportUtils.reportClickEvent(319);
            this.adapter.mDeleteFileListener.onViewAction(view, this.listener, this.position);
        }
    }
}
