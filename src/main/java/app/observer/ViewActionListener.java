/*
 * Callback for an action on a View tied to a backup file and its list position.
 */
package app.observer;

import android.view.View;

import backup.model.BackupFileInfo;

public interface ViewActionListener {
    void onViewAction(View view, BackupFileInfo backupFileInfo, int position);
}
