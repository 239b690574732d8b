/*
 * Declares the dialog operations the widget layer exposes: content (title, message, custom views,
 * item lists), buttons, visibility, and lifecycle listeners. Setters that return HwDialogInterface
 * can be chained in builder style, while the void ones, including setTitle(int) and
 * setCustomTitle, cannot. Text setters come in a CharSequence or String form and an int form
 * (titleId, messageId, textId). Listener types are the standard android.content.DialogInterface
 * callbacks.
 */
package com.huawei.cp3.widget.widgetinterfce.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

public interface HwDialogInterface {

    HwDialogInterface setMessage(String message);

    HwDialogInterface setTitle(String title);

    Button getButton(int whichButton);

    void cancel();

    void dismiss();

    Window getDialogWindow();

    Window getWindow();

    void hide();

    void setCancelable(boolean cancelable);

    void setSearchRequestedReturn(boolean searchRequested);

    boolean onSearchRequested();

    void setCanceledOnTouchOutside(boolean cancel);

    boolean isShowing();

    ListView getListView();

    HwDialogInterface setNeutralButton(CharSequence text,
            android.content.DialogInterface.OnClickListener listener);

    HwDialogInterface setNegativeButton(CharSequence text,
            android.content.DialogInterface.OnClickListener listener);

    HwDialogInterface setPositiveButton(CharSequence text,
            android.content.DialogInterface.OnClickListener listener);

    void setCustomTitle(View view);

    void setTitle(int titleId);

    void show();

    void setOnCancelListener(DialogInterface.OnCancelListener listener);

    void setOnDismissListener(DialogInterface.OnDismissListener listener);

    void setOnKeyListener(DialogInterface.OnKeyListener listener);

    void setOnShowListener(DialogInterface.OnShowListener shownListener);

    void setShowingOnClick(boolean showOnClick);

    HwDialogInterface setCustomContentView(View view);

    HwDialogInterface setMessage(int messageId);

    HwDialogInterface setNeutralButton(int textId, android.content.DialogInterface.OnClickListener listener);

    HwDialogInterface setNegativeButton(int textId, android.content.DialogInterface.OnClickListener listener);

    HwDialogInterface setPositiveButton(int textId, android.content.DialogInterface.OnClickListener listener);

    /**
     * Same parameter shape as AlertDialog.Builder.setSingleChoiceItems, with checkedItem as an
     * index into items; it returns the interface, so it can be chained.
     */
    HwDialogInterface setSingleChoiceItems(CharSequence[] items, int checkedItem,
            android.content.DialogInterface.OnClickListener listener);

    HwDialogInterface setAdapter(ListAdapter adapter,
            android.content.DialogInterface.OnClickListener listener);

    HwDialogInterface setItems(CharSequence[] items,
            android.content.DialogInterface.OnClickListener listener);
}
