/*
 * Shows a modal progress dialog for an update download and keeps a downloading flag, which the
 * dialog's Cancel button sets through DownloadCancelListener. showDownloadUi uses downloadState
 * and that flag to decide whether to show the dialog. showDownloadingDialog creates the dialog
 * once and reuses it on later calls.
 */
package app.update.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import app.resource.drawable.StringIds2;
import app.log.BackupLog;

/**
 * Download UI.
 */
public class DownloadDialogController {

    private static final String TAG = "---------UpdateUi----------";

    public boolean downloading = false;

    public int downloadState = -1;

    public Context context;

    public AlertDialog downloadDialog;

    public Handler handler;

    public DownloadDialogController(Context context, Handler handler) {
        this.context = context;
        this.setHandler(handler);
    }

    public void release() {
    }

    /**
     * Shows the downloading dialog unless a download is already running.
     */
    public void showDownloadUi() {
        // This returns early only when downloadState is 0 and downloading is false. Every other
        // case shows the dialog, including the initial state of -1.
        if (0 == this.downloadState) {
            if (!this.downloading) {

                if (BackupLog.isInfoEnabled()) {
                    BackupLog.logInfo(TAG, "isdownloading ...");
                }

                return;
            }
        }

        this.showDownloadingDialog();
    }

    public final void showDownloadingDialog() {

        StringBuffer sb = new StringBuffer();

        // The message is rebuilt on each call as the waiting text followed by " 0%", so a reused
        // dialog starts again at zero.
        sb.append(this.context.getString(StringIds2.update_down_waiting))
           .append(' ').append('0').append('%');

        // The dialog and its Cancel listener are created only on the first call.
        if (null == this.downloadDialog) {

            DialogInterface.OnClickListener listener = new DownloadCancelListener(this);

            this.downloadDialog = new AlertDialog.Builder(this.context)
                                       .setNegativeButton(this.context.getString(StringIds2.cancel), listener)
                                       .create();

        }

        this.downloadDialog.setMessage(sb.toString());

        // The dialog cannot be dismissed by back or outside taps, leaving the Cancel button as the
        // way to close it.
        this.downloadDialog.setCancelable(false);

        // Failures to show, such as a missing window, are caught and logged so the caller keeps
        // running.
        try {
            this.downloadDialog.show();
        } catch (IllegalArgumentException e) {
            BackupLog.logInfo(TAG, " showDownloadingDialog BadTokenException: Illegal");
        } catch (Exception e) {
            BackupLog.logInfo(TAG, " showDownloadingDialog BadTokenException: Unable to add window");
        }
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * This static helper sets the flag on the given controller and returns the value that was
     * passed in.
     */
    public static boolean setDownloading(DownloadDialogController controller, boolean downloading) {
        controller.downloading = downloading;
        return downloading;
    }
}
