/*
 * Builds and shows a two-button dialog as soon as it is constructed and exposes it through
 * getDialog. Because setCancelable is false, the dialog cannot be cancelled and the user has to
 * press one of its buttons.
 */
package app.ui.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

public class ConfirmDialogHelper {
    public Context context;
    public HwDialogInterface dialog;

    public ConfirmDialogHelper(Boolean hasTitle, String title, String cancelText, String confirmText, String message, Context context, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        this.context = context;
        dialog = WidgetBuilder.createDialog(this.context);
        dialog.setMessage(message);
        dialog.setNegativeButton(cancelText, cancelListener);
        dialog.setPositiveButton(confirmText, confirmListener);
        dialog.setCancelable(false);
        // hasTitle is a Boolean that is unboxed here, so null throws NullPointerException before
        // show runs.
        if (hasTitle) {
            dialog.setTitle(title);
        }
        dialog.show();
    }

    public HwDialogInterface getDialog() {
        return dialog;
    }
}
