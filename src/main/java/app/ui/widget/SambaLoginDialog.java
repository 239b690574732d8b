/*
 * Shows a login dialog for a network share device and writes input straight into that device
 * object. Text watchers copy the user name and password, and the checkbox listener sets the
 * remember-password choice. The device's stored credentials are cleared before the dialog is
 * built. Both text fields use this object as their accessibility delegate. The password field has
 * long press and text selection turned off and a SelectionModeBlocker as its selection action mode
 * callback. The toggle icon flips passwordVisible through PasswordVisibilityListener, and
 * updatePasswordView keeps the icon and input type matching that flag.
 */
package app.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.core.backup.base.ui.widget.SelectionModeBlocker;

import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.hidisk.samba.model.SambaDevice;

public class SambaLoginDialog extends View.AccessibilityDelegate {
    public CheckBox autoLoginBox;
    public Context context;
    public SambaDevice device;
    public HwDialogInterface dialog;
    public Window dialogWindow;
    public EditText passwordEdit;
    /**
     * Starts false, so the password is hidden when the dialog opens.
     */
    public boolean passwordVisible;
    public EditText userNameEdit;
    public ImageView toggleIcon;

    public SambaLoginDialog(SambaDevice sambaDevice, Context ctx, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        device = sambaDevice;
        // Runs first, so the device holds no credentials until the user types them; with a null
        // device nothing is cleared.
        clearCredentials();
        context = ctx;
        dialog = WidgetBuilder.createDialog(context);
        View contentView = LayoutInflater.from(context).inflate(LayoutRes.share_folder_login_dialog, null);
        // Without a device the dialog has no title, and the watchers and checkbox listener below
        // change nothing.
        if (sambaDevice != null) {
            String title = String.format(ctx.getString(StringIds2.login_title), sambaDevice.getServerName());
            dialog.setTitle(title);
        }
        userNameEdit = ((EditText) ViewUtils.findView(contentView, IdRes.login_edtId));
        passwordEdit = (EditText) ViewUtils.findView(contentView, IdRes.login_edtPwd);
        toggleIcon = (ImageView) ViewUtils.findView(contentView, IdRes.iv_isshoewpwd);
        autoLoginBox = (CheckBox) ViewUtils.findView(contentView, IdRes.cb_auto_login);
        UiUtil.setCheckBoxIcon(context, autoLoginBox);
        // This is the same input type the password field gets when its text is shown.
        userNameEdit.setInputType(145);
        userNameEdit.setAccessibilityDelegate(this);
        // This keeps the field out of what accessibility services report. The same is done for
        // the password field below.
        userNameEdit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Called after the views are looked up, so both the icon and the password field exist;
        // called earlier, the null checks would skip both.
        updatePasswordView(passwordVisible);
        passwordEdit.setAccessibilityDelegate(this);
        passwordEdit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        passwordEdit.setTextIsSelectable(false);
        passwordEdit.setLongClickable(false);
        passwordEdit.setCustomSelectionActionModeCallback(new SelectionModeBlocker());
        toggleIcon.setOnClickListener(new PasswordVisibilityListener(this));
        userNameEdit.addTextChangedListener(new UserNameWatcher());
        passwordEdit.addTextChangedListener(new PasswordWatcher());
        autoLoginBox.setOnCheckedChangeListener(new AutoLoginListener());
        userNameEdit.requestFocus();
        dialog.setCustomContentView(contentView);
        dialog.setNegativeButton(StringIds2.cancel, cancelListener);
        dialog.setPositiveButton(StringIds2.btn_ok, confirmListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Read only after show. A null window skips the flag changes here and also in dismiss.
        dialogWindow = dialog.getDialogWindow();
        if (dialogWindow != null) {
            UiUtil.setWindowHwFlags(dialogWindow, false);
            // Keeps the login form out of screenshots
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static boolean isPasswordVisible(SambaLoginDialog loginDialog) {
        return loginDialog.passwordVisible;
    }

    public static void setPasswordVisible(SambaLoginDialog loginDialog, boolean visible) {
        loginDialog.updatePasswordView(visible);
    }

    public final void clearCredentials() {
        if (null != device) {
            device.setPwd("");
            device.setUserName("");
        }
    }

    /**
     * Returns the value it stored; PasswordVisibilityListener calls this before
     * setPasswordVisible.
     */
    public static boolean storePasswordVisible(SambaLoginDialog loginDialog, boolean visible) {
        loginDialog.passwordVisible = visible;
        return visible;
    }

    /**
     * Visible shows the pass_undisplay icon and hidden shows pass_display; either branch skips the
     * icon when it is null.
     */
    public final void updatePasswordView(boolean visible) {
        if (visible) {
            if (toggleIcon != null) {
                Resources resources = context.getResources();
                Drawable drawable = resources.getDrawable(DrawableRes.pass_undisplay);
                toggleIcon.setImageDrawable(drawable);
            }
        } else if (toggleIcon != null) {
            Resources resources = context.getResources();
            Drawable drawable = resources.getDrawable(DrawableRes.pass_display);
            toggleIcon.setImageDrawable(drawable);
        }
        if (passwordEdit != null) {
            // 129: text password, 145: visible text password
            int inputType = 129;
            if (visible) {
                inputType = 145;
            }
            passwordEdit.setInputType(inputType);
            // After the input type changes, the cursor is placed at the end of the text.
            passwordEdit.setSelection(passwordEdit.getText().length());
        }
    }

    public HwDialogInterface getDialog() {
        return dialog;
    }

    public void dismiss() {
        // Only a showing dialog is dismissed. dialog is then set to null, so a second call does
        // nothing and getDialog returns null.
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
            dialog = null;
            // Undoes the window changes made after show: FLAG_SECURE is cleared and the window
            // flags are restored.
            if (dialogWindow != null) {
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                UiUtil.setWindowHwFlags(dialogWindow, true);
            }
        }
    }

    public static SambaDevice getDevice(SambaLoginDialog loginDialog) {
        return loginDialog.device;
    }

    class AutoLoginListener implements CompoundButton.OnCheckedChangeListener {
        public AutoLoginListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // The id check ties this listener to the auto-login checkbox; any other button is
            // ignored.
            if ((button != null) && (button.getId() == IdRes.cb_auto_login)) {
                SambaDevice sambaDevice = SambaLoginDialog.getDevice(SambaLoginDialog.this);
                if (sambaDevice != null) {
                    sambaDevice.setRememberPWD(isChecked);
                }
            }
        }
    }

    private class UserNameWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            SambaDevice sambaDevice = getDevice(SambaLoginDialog.this);
            if (sambaDevice == null) {
                return;
            }
            String text = editable.toString();
            sambaDevice.setUserName(text);
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        public UserNameWatcher() {
        }

    }

    private class PasswordWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            SambaDevice sambaDevice = getDevice(SambaLoginDialog.this);
            if (sambaDevice == null) {
                return;
            }
            String text = editable.toString();
            sambaDevice.setPwd(text);
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        public PasswordWatcher() {
        }

    }
}
