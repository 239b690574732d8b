/*
 * Dialog button listener that sets the controller's downloading flag to true through
 * DownloadDialogController.setDownloading when clicked.
 */
package app.update.ui;

import android.content.DialogInterface;

public class DownloadCancelListener implements DialogInterface.OnClickListener {
    public final DownloadDialogController controller;

    public DownloadCancelListener(DownloadDialogController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadDialogController.setDownloading(this.controller, true);
    }
}
