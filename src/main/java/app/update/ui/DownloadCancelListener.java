package app.update.ui;

import android.content.DialogInterface;

/**
 * Negative-button handler for the download dialog. Whichever button index is passed, it sets the
 * controller's downloading flag to true.
 */
public class DownloadCancelListener implements DialogInterface.OnClickListener {
    public final DownloadDialogController dialog;

    public DownloadCancelListener(DownloadDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadDialogController.setDownloading(this.dialog, true);
    }
}
