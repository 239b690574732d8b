package hwbackup.core.backup.base.dialog;

import android.content.DialogInterface;

import app.resource.drawable.StringIds2;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

/**
 * The use declaration as a dialog: agreeing goes on as the welcome page does, cancelling closes
 * the screen.
 */
public class AgreementDialog implements DialogInterface.OnClickListener {
    private final InitializeBaseActivity activity;

    private HwDialogInterface dialog;

    public AgreementDialog(InitializeBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the dialog once; on a tablet a touch outside it does not close it.
     */
    public void show(boolean isPad) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = WidgetBuilder.createDialog(activity);
        dialog.setMessage(activity.getString(StringIds2.backup_app_use_declaration2,
                activity.getString(StringIds2.connect_network),
                activity.getString(StringIds2.apply_permission_description_new),
                activity.getString(StringIds2.permission_description)));
        dialog.setPositiveButton(activity.getString(StringIds2.agree_btn), this);
        dialog.setNegativeButton(activity.getString(StringIds2.cancel), this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(!isPad);
        // On a phone the touch outside makes the dialog cancelable again, by back too; a cancel
        // closes the screen.
        dialog.setOnCancelListener(dialogInterface -> activity.finish());
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.onAgreeChinaWelcome();
        } else {
            activity.finish();
        }
    }

    /**
     * Closes the dialog when the screen goes away.
     */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
