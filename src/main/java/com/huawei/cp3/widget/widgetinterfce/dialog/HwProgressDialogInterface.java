/*
 * Declares what a progress dialog must answer: its text and style, how it may be cancelled,
 * listeners for dismissal and keys, and showing, dismissing or cancelling it.
 */
package com.huawei.cp3.widget.widgetinterfce.dialog;

import android.content.DialogInterface;

/**
 * Progress dialog contract: a spinning or horizontal progress with a message.
 */
public interface HwProgressDialogInterface {
    void setMessage(CharSequence message);

    void setTitle(CharSequence title);

    void setProgressStyle(int style);

    void setCancelable(boolean flag);

    void setCanceledOnTouchOutside(boolean cancel);

    void setOnDismissListener(DialogInterface.OnDismissListener listener);

    void setOnKeyListener(DialogInterface.OnKeyListener listener);

    boolean isShowing();

    void show();

    void dismiss();

    void cancel();
}
