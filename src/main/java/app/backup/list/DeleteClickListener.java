/*
 * Forwards a delete click on a list row to the adapter's delete listener, passing the file and
 * position captured when the row was bound, and reports a click event just before. With no delete
 * listener set on the adapter, a click does nothing and nothing is reported.
 */
package app.backup.list;

import android.view.View;

import backup.model.BackupFileInfo;
import app.report.BiReportUtils;

import com.huawei.android.backup.base.adapter.SwipeListAdapter;

public class DeleteClickListener implements View.OnClickListener {
    public final SwipeListAdapter adapter;
    /**
     * The file the click refers to. It is passed through to onViewAction.
     */
    public final BackupFileInfo fileInfo;
    public final int position;

    public DeleteClickListener(SwipeListAdapter adapter, BackupFileInfo fileInfo, int position) {
        this.adapter = adapter;
        this.fileInfo = fileInfo;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.mDeleteFileListener != null) {
            BiReportUtils.reportClickEvent(319);
            this.adapter.mDeleteFileListener.onViewAction(view, this.fileInfo, this.position);
        }
    }
}
