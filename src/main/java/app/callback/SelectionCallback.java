/*
 * Callback that reports index changes and exposes its current DataGridSelectOperation.
 */
package app.callback;

import app.backup.media.load.DataGridSelectOperation;

public interface SelectionCallback {
    void onIndexChanged(int position);

    DataGridSelectOperation getSelection();
}
