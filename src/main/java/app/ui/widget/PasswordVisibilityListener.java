/*
 * On each click, flips the dialog's stored password visibility flag, then updates the toggle icon
 * and the password field's input type from the new value.
 */
package app.ui.widget;

import android.view.View;

public class PasswordVisibilityListener implements View.OnClickListener {
    public final SambaLoginDialog dialog;

    public PasswordVisibilityListener(SambaLoginDialog loginDialog) {
        dialog = loginDialog;
    }

    @Override
    public void onClick(View view) {
        SambaLoginDialog.storePasswordVisible(dialog, !SambaLoginDialog.isPasswordVisible(dialog));
        SambaLoginDialog.setPasswordVisible(dialog, SambaLoginDialog.isPasswordVisible(dialog));
    }
}
