/*
 * Builds, shows and tracks dialogs for the UI, one tracked dialog per Context. The show methods
 * other than createWaitDialog first dismiss the dialog tracked under context.toString(), store the
 * caller's mode in the static currentMode, and wire click and dismiss listeners that each receive
 * the callback and the mode. Message dialogs are built by createDialog and view dialogs by
 * createCustomDialog or createCustomContentDialog; most then finish in showDialogAndRegister,
 * which shows the dialog and keeps a WeakReference in dialogCache so that getDialog, dismissDialog
 * and dismissProgressDialog can reach it later. The timed variants start a Timer that fires after
 * the given number of seconds.
 */
package app.common.ui;

import android.annotation.NonNull;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;

import app.log.BackupLog;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.hw.dialog.RawAndroidDlg;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public abstract class DialogUtil {
    /**
     * Filled in the static block with 1001 and 101; showDialog uses isSpecialCode against it to
     * pick the btn_ok text instead of know_btn.
     */
    public static final int[] configArray;
    /**
     * Keyed by context.toString(), so each context has at most one entry and registering a new
     * dialog for it overwrites the old reference; weak references let a dialog be collected even
     * while its entry remains.
     */
    public static Map<String, WeakReference<Dialog>> dialogCache;
    /**
     * Holds the mode of the latest show call; dismissDialog resets it to 0 only when it actually
     * closes a showing dialog.
     */
    public static int currentMode;

    /**
     * Returns null for a null callback or context before touching any state; otherwise the old
     * dialog is dismissed and currentMode is set before the new dialog even exists. An empty title
     * sets no title, while the message is set whatever it is.
     */
    public static HwDialogInterface createDialog(Context context, String title, String message, DialogCallback callback, int mode) {
        if (callback == null) return null;
        if (context == null) return null;
        dismissDialog(context);
        currentMode = mode;

        HwDialogInterface dialog = WidgetBuilder.createDialog(context);
        if (!TextUtils.isEmpty(title)) dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }

    public static void setCurrentMode(int mode) {
        currentMode = mode;
    }

    /**
     * The context must not be null because its toString() is the key. A reference whose dialog has
     * been collected is removed here, so the next lookup misses at containsKey.
     */
    public static Dialog getDialog(@NonNull Context context) {
        String key = context.toString();
        if (!dialogCache.containsKey(key)) return null;
        WeakReference<Dialog> ref = dialogCache.get(key);
        if (ref == null) return null;
        Dialog dialog = ref.get();
        if (dialog == null) dialogCache.remove(key);
        return dialog;
    }

    /**
     * Unlike createDialog there is no context check, and dismissDialog calls context.toString(),
     * so its callers showViewDialog and showMultiButtonViewDialog test the context first.
     */
    public static HwDialogInterface createCustomDialog(Context context, String title, View view, DialogCallback callback, int mode) {
        if (callback == null) return null;
        dismissDialog(context);
        currentMode = mode;

        HwDialogInterface dialog = WidgetBuilder.createDialog(context);
        dialog.setTitle(title).setCustomContentView(view);
        return dialog;
    }

    public static OnDismissListener createDismissListener(DialogCallback callback, int mode) {
        return new PositionDismissListener(callback, mode);
    }

    /**
     * For HwDialogCustom the previous content view is read before the new view replaces it and
     * then gets zero padding; for RawAndroidDlg the static padding is set to -1 before the view
     * goes in. A dialog of neither type gets no content view from this method.
     */
    public static HwDialogInterface createCustomContentDialog(Context context, String title, View view, DialogCallback callback, int mode) {
        if (callback == null) return null;
        dismissDialog(context);
        currentMode = mode;

        HwDialogInterface dialog = WidgetBuilder.createDialog(context);
        dialog.setTitle(title);

        if (dialog instanceof HwDialogCustom) {
            View oldContent = ((HwDialogCustom) dialog).getContentView();
            dialog.setCustomContentView(view);

            if (oldContent != null) {
                oldContent.setPadding(0, 0, 0, 0);
            }
        }

        if (dialog instanceof RawAndroidDlg) {
            RawAndroidDlg.setPaddingForEMUI305(-1);
            dialog.setCustomContentView(view);
        }
        return dialog;
    }
    public static int getCurrentMode() {
        return currentMode;
    }

    /**
     * Linear scan over configArray: isSpecialCode(101) is true, isSpecialCode(100) is false.
     */
    public static boolean isSpecialCode(int mode) {
        for (int code : configArray) if (mode == code) return true;
        return false;
    }

    /**
     * btnCount 0 adds no button, 1 adds only the positive one, 2 or more add positive and
     * negative; both buttons share one click listener, which tells them apart by the which value
     * it receives.
     */
    public static HwDialogInterface showDialog(Context context, String title, String message, DialogCallback callback, int mode, int btnCount, boolean canceledOnTouchOutsideVal, boolean cancelVal) {
        HwDialogInterface dialog = (context != null) ? createDialog(context, title, message, callback, mode) : null;
        if (dialog == null) return null;

        OnClickListener clickListener = createIndexedClickListener(callback, mode);
        OnDismissListener dismissListener = createDismissListener(callback, mode);

        if (btnCount >= 1) {
            dialog.setPositiveButton(isSpecialCode(mode) ? context.getResources().getString(StringIds2.btn_ok) : context.getResources().getString(StringIds2.know_btn), clickListener);
        }
        if (btnCount >= 2) {
            dialog.setNegativeButton(context.getResources().getString(StringIds2.cancel), clickListener);
        }

        return showDialogAndRegister(context, canceledOnTouchOutsideVal, cancelVal, dialog, dismissListener);
    }

    public static void showSimpleDialog(Context context, String title, String message, DialogCallback callback, int mode) {
        // Passes a 600-second timeout (600000 ms once multiplied by 1000L), no key listener and no
        // handler, so on a TV device the timed wait dialog opens and elsewhere the progress dialog
        // with msg 0.
        showDialogByMode(context, title, message, callback, null, mode, 600, null);
    }

    /**
     * A button is added only for non-empty text, so null or empty texts for both leave a dialog
     * with no buttons; the null-context check happens inside createDialog.
     */
    public static HwDialogInterface showTextButtonDialog(Context context, String title, String message, CharSequence okText, CharSequence cancelText, DialogCallback callback, int mode, boolean canceledOnTouchOutsideVal, boolean cancelVal) {
        HwDialogInterface dialog = createDialog(context, title, message, callback, mode);
        if (dialog == null) return null;

        OnClickListener clickListener = createIndexedClickListener(callback, mode);
        OnDismissListener dismissListener = createDismissListener(callback, mode);

        if (!TextUtils.isEmpty(okText)) dialog.setPositiveButton(okText, clickListener);
        if (!TextUtils.isEmpty(cancelText)) dialog.setNegativeButton(cancelText, clickListener);

        return showDialogAndRegister(context, canceledOnTouchOutsideVal, cancelVal, dialog, dismissListener);
    }

    /**
     * When listener is null a NonHomeKeyBlockListener is installed. The second argument to
     * showDialogAndRegister is always true here.
     */
    public static HwDialogInterface showKeyDialog(Context context, String title, String message, DialogCallback callback, OnKeyListener listener, int mode, int btnCount, boolean cancelVal) {
        if (context == null) return null;
        HwDialogInterface dialog = createDialog(context, title, message, callback, mode);
        if (dialog == null) return null;

        OnClickListener clickListener = createIndexedClickListener(callback, mode);

        // Same button count rule as showDialog, but the positive label is always btn_ok, whatever
        // isSpecialCode would say for the mode.
        if (btnCount >= 1) {
            dialog.setPositiveButton(context.getResources().getString(StringIds2.btn_ok), clickListener);
        }
        if (btnCount >= 2) {
            dialog.setNegativeButton(context.getResources().getString(StringIds2.cancel), clickListener);
        }

        dialog.setOnKeyListener(listener != null ? listener : new NonHomeKeyBlockListener());
        return showDialogAndRegister(context, true, cancelVal, dialog, createDismissListener(callback, mode));
    }

    public static HwDialogInterface showViewDialog(Context context, String title, View view, DialogCallback callback, int mode, int btnCount, boolean canceledOnTouchOutsideVal, boolean cancelVal) {
        if (context == null) return null;
        HwDialogInterface dialog = createCustomDialog(context, title, view, callback, mode);
        if (dialog == null) return null;

        // The custom view is given to the click listener along with callback and mode, which is
        // what separates this from the indexed listener used by the message dialogs.
        OnClickListener clickListener = createViewClickListener(view, callback, mode);
        OnDismissListener dismissListener = createDismissListener(callback, mode);

        if (btnCount >= 1) dialog.setPositiveButton(context.getResources().getString(StringIds2.btn_ok), clickListener);
        if (btnCount >= 2) dialog.setNegativeButton(context.getResources().getString(StringIds2.cancel), clickListener);

        return showDialogAndRegister(context, canceledOnTouchOutsideVal, cancelVal, dialog, dismissListener);
    }

    /**
     * Returns null when context or callback is null. With customContentFlag the dialog comes from
     * createCustomContentDialog, otherwise from createCustomDialog.
     */
    public static HwDialogInterface showMultiButtonViewDialog(Context context, String title, View view, DialogCallback callback, int mode, String okText, String cancelText, String defaultText, boolean canceledOnTouchOutsideVal, boolean cancelVal, boolean customContentFlag) {
        if (context == null) return null;
        // Only one dialog takes the view: a view can have one parent.
        HwDialogInterface dialog = customContentFlag ? createCustomContentDialog(context, title, view, callback, mode)
                : createCustomDialog(context, title, view, callback, mode);
        if (dialog == null) return null;

        OnClickListener clickListener = createViewClickListener(view, callback, mode);
        if (!TextUtils.isEmpty(okText)) dialog.setPositiveButton(okText, clickListener);
        if (!TextUtils.isEmpty(cancelText)) dialog.setNegativeButton(cancelText, clickListener);
        if (!TextUtils.isEmpty(defaultText)) dialog.setNeutralButton(defaultText, clickListener);

        return showDialogAndRegister(context, canceledOnTouchOutsideVal, cancelVal, dialog, createDismissListener(callback, mode));
    }

    public static HwDialogInterface showMultiButtonDialog(Context context, String title, String message, DialogCallback callback, OnKeyListener listener, int mode, String okText, String cancelText, String defaultText, boolean canceledOnTouchOutsideVal, boolean cancelVal) {
        if (context == null) return null;
        HwDialogInterface dialog = createDialog(context, title, message, callback, mode);
        if (dialog == null) return null;

        OnClickListener clickListener = createIndexedClickListener(callback, mode);
        // The listener is set exactly as passed, null included; unlike showKeyDialog no default
        // key listener is put in its place.
        dialog.setOnKeyListener(listener);

        // an empty button text falls back to the default resource text
        if (okText != null) dialog.setPositiveButton(TextUtils.isEmpty(okText) ? context.getResources().getString(StringIds2.btn_ok) : okText, clickListener);
        // A null text omits the button altogether, while an empty one gets the resource text.
        if (cancelText != null) dialog.setNegativeButton(TextUtils.isEmpty(cancelText) ? context.getResources().getString(StringIds2.cancel) : cancelText, clickListener);
        // The neutral button falls back to the same cancel string as the negative button, so with
        // both texts empty the two buttons read alike.
        if (defaultText != null) dialog.setNeutralButton(TextUtils.isEmpty(defaultText) ? context.getResources().getString(StringIds2.cancel) : defaultText, clickListener);

        return showDialogAndRegister(context, canceledOnTouchOutsideVal, cancelVal, dialog, createDismissListener(callback, mode));
    }

    /**
     * Any of the four missing makes it log and return before dismissing anything; this path builds
     * a platform AlertDialog.Builder dialog instead of going through WidgetBuilder.
     */
    public static void showAlertDialog(Context context, String title, View view, DialogCallback callback, int mode, int btnCount) {
        if (callback == null || context == null || title == null || view == null) {
            BackupLog.logInfo("DialogUtil", "has null parameter");
            return;
        }

        dismissDialog(context);
        currentMode = mode;

        OnClickListener clickListener = new ViewClickDispatcher(callback, mode, view);
        OnDismissListener dismissListener = new IndexDismissListener(callback, mode);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view);

        // The range check comes after dismissDialog and the currentMode update, so a count such as
        // 4 or -1 still closes the previous dialog and changes the mode, yet shows nothing.
        if (btnCount > 3 || btnCount < 0) {
            BackupLog.logError("DialogUtil", "parameter buttonNum is error!");
            return;
        }
        if (btnCount >= 1) builder.setPositiveButton(context.getResources().getString(StringIds2.btn_ok), clickListener);
        if (btnCount >= 2) builder.setNegativeButton(context.getResources().getString(StringIds2.cancel), clickListener);

        try {
            // builder.show() creates and shows in one step, so the settings below apply to a
            // dialog already on screen; the cache entry is written only when show() returned, so a
            // throwing show leaves no entry.
            Dialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(dismissListener);
            dialog.setCancelable(true);
            dialogCache.put(context.toString(), new WeakReference<>(dialog));
        } catch (InvalidParameterException e) {
            BackupLog.logError("DialogUtil", "showDialog failed, InvalidParameterException");
        } catch (Exception e) {
            BackupLog.logError("DialogUtil", "showDialog failed, unknown Exception");
        }
    }

    public static OnClickListener createIndexedClickListener(DialogCallback callback, int mode) {
        return new IndexedClickListener(callback, mode);
    }

    public static OnClickListener createViewClickListener(View view, DialogCallback callback, int mode) {
        return new ViewClickListener(callback, mode, view);
    }

    /**
     * The flags and dismiss listener are set before show() so they hold from the first display.
     * The dialog is returned even when show() threw, so a non-null result does not prove it is
     * visible, and it is cached only when the object is a Dialog.
     */
    public static HwDialogInterface showDialogAndRegister(Context context, boolean canceledOnTouchOutsideVal, boolean cancelableVal, HwDialogInterface dialog, OnDismissListener dismissListener) {
        if (context == null) return null;
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutsideVal);
        dialog.setOnDismissListener(dismissListener);
        dialog.setCancelable(cancelableVal);
        try {
            dialog.show();
            if (dialog instanceof Dialog) dialogCache.put(context.toString(), new WeakReference<>((Dialog) dialog));
        } catch (InvalidParameterException e) {
            BackupLog.logError("DialogUtil", "show dialog failed, InvalidParameterException");
        } catch (Exception e) {
            BackupLog.logError("DialogUtil", "show dialog failed, Exception");
        }
        return dialog;
    }

    /**
     * UiUtil.isTvCharacteristic() decides; the timed wait branch takes no title, key listener or
     * handler.
     */
    public static void showDialogByMode(Context context, String title, String message, DialogCallback callback, OnKeyListener listener, int mode, int timeout, Handler handler) {
        if (UiUtil.isTvCharacteristic()) {
            showTimedWaitDialog(context, message, callback, mode, timeout);
        } else {
            showProgressDialog(context, title, message, callback, listener, mode, timeout, handler, 0);
        }
    }

    /**
     * The context is not checked for null here. The timeout is in seconds, e.g. 5 becomes 5000 ms,
     * and a value of 0 or below schedules nothing, so the dialog stays until something else
     * dismisses it.
     */
    public static void showTimedWaitDialog(Context context, String message, DialogCallback callback, int mode, int timeout) {
        currentMode = mode;
        Timer timer = new Timer();
        View dialogView = View.inflate(context, LayoutRes.wait_dialog_layout, null);
        TextView msgTextView = (TextView) ViewUtils.findView(dialogView, IdRes.dialog_text);
        if (msgTextView != null) msgTextView.setText(message);

        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        dialog.setCanceledOnTouchOutside(false);
        DialogDismissHandler dialogHandler = new DialogDismissHandler(dialog);
        // The multiplication uses 1000L so it runs in long: 3000000 seconds times 1000 would pass
        // the int maximum.
        if (timeout > 0) timer.schedule(new DismissTimerTask(dialogHandler), timeout * 1000L);

        // The same Timer goes to the dismiss listener together with callback and mode.
        OnDismissListener listener = new TimerDismissListener(timer, callback, mode);
        // The previous dialog is dismissed only after the new one is built, and the new one is
        // cached before it is shown, so dismissDialog on this context can already find it.
        dismissDialog(context);
        dialog.setOnDismissListener(listener);
        dialog.setCanceledOnTouchOutside(false);
        dialogCache.put(context.toString(), new WeakReference<>(dialog));
        dialog.show();
    }

    /**
     * Neither dismisses the tracked dialog nor registers this one, so dismissDialog never sees it;
     * the caller must keep the returned dialog and close it, since it is not cancelable.
     */
    public static AlertDialog createWaitDialog(Context context, String message) {
        View dialogView = View.inflate(context, LayoutRes.wait_dialog_layout, null);
        TextView msgTextView = (TextView) ViewUtils.findView(dialogView, IdRes.dialog_text);
        if (msgTextView != null) msgTextView.setText(message);

        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Follows the same order as showTimedWaitDialog: schedule the timeout, dismiss the old dialog,
     * then register and show. Without a listener, BackSearchKeyListener handles keys.
     */
    public static void showProgressDialog(Context context, String title, String message, DialogCallback callback, OnKeyListener listener, int mode, int timeout, Handler handler, int msg) {
        currentMode = mode;
        Timer timer = new Timer();
        HwProgressDialogInterface progressDialog = WidgetBuilder.createProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        // The caller's handler and msg are passed along with the dialog into the object the timer
        // task later uses.
        ProgressDismissHandler dialogHandler = new ProgressDismissHandler(progressDialog, handler, msg);
        if (timeout > 0) timer.schedule(new DelayedDismissTask(dialogHandler), timeout * 1000L);
        OnDismissListener dismissListener = new TimerCancelDismissListener(timer, callback, mode);
        dismissDialog(context);
        progressDialog.setOnKeyListener(listener != null ? listener : new BackSearchKeyListener());
        progressDialog.setOnDismissListener(dismissListener);
        if (title != null) progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // Only a Dialog instance is cached; any other implementation is shown but stays out of
        // reach of dismissDialog and dismissProgressDialog.
        if (progressDialog instanceof Dialog) {
            ((Dialog) progressDialog).setCanceledOnTouchOutside(false);
            dialogCache.put(context.toString(), new WeakReference<>((Dialog) progressDialog));
        }
        progressDialog.show();
    }

    /**
     * Progress dialog with no key listener and no timeout.
     */
    public static void showProgressDialog(Context context, String title, String message, DialogCallback callback,
            int mode) {
        // A timeout of 0 fails the timeout > 0 test, so no timer task is scheduled.
        showProgressDialog(context, title, message, callback, null, mode, 0, null, 0);
    }

    /**
     * The entry is removed before the showing check, so a hidden or collected dialog also loses
     * its entry; only a dialog with a window that is showing is dismissed, its dismiss message
     * cleared and currentMode reset to 0.
     */
    public static void dismissDialog(Context context) {
        String key = context.toString();
        if (!dialogCache.containsKey(key)) return;
        WeakReference<Dialog> ref = dialogCache.get(key);
        if (ref != null) {
            Dialog dialog = ref.get();
            dialogCache.remove(key);
            if (dialog != null && dialog.getWindow() != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog.setDismissMessage(null);
                setCurrentMode(0);
            }
        }
    }

    /**
     * Closes the dialog tracked for the context when it is a progress dialog; any other stays.
     */
    public static void dismissProgressDialog(Context context) {
        // getDialog returns null when nothing is tracked, and null is no instance of any type, so
        // then nothing happens.
        if (getDialog(context) instanceof HwProgressDialogInterface) {
            dismissDialog(context);
        }
    }

    static {
        // Runs once when the class loads, before any static method can use these fields.
        configArray = new int[]{1001, 101};
        dialogCache = new HashMap<>();
        currentMode = 0;
    }

    /**
     * Callers implement this; every listener built above receives it together with the mode of its
     * dialog.
     */
    public interface DialogCallback {
        void onButtonClick(int mode, View view, int which);
        void onDismiss(int mode);
    }
}
