package com.huawei.cp3.widget.widgetinterfce.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Dialog contract. The setters for text, buttons, items and content return HwDialogInterface so
 * calls can be chained. show, the listener setters and the plain setters return void.
 */
public interface HwDialogInterface {

    HwDialogInterface setMessage(String s);

    HwDialogInterface setTitle(String s);

    Button getButton(int id);

    void cancel();

    void dismiss();

    Window getDialogWindow();

    Window getWindow();

    void hide();

    void setCancelable(boolean f);

    void setSearchRequestedReturn(boolean searchRequested);

    boolean onSearchRequested();

    void setCanceledOnTouchOutside(boolean b);

    boolean isShowing();

    ListView getListView();

    /**
     * Each button and message setter also has an int id overload declared further down.
     */
    HwDialogInterface setNeutralButton(CharSequence s, android.content.DialogInterface.OnClickListener o);

    HwDialogInterface setNegativeButton(CharSequence s, android.content.DialogInterface.OnClickListener o);

    HwDialogInterface setPositiveButton(CharSequence s, android.content.DialogInterface.OnClickListener o);

    void setCustomTitle(View v);

    void setTitle(int id);

    void show();

    void setOnCancelListener(DialogInterface.OnCancelListener listener);

    void setOnDismissListener(DialogInterface.OnDismissListener listener);

    void setOnKeyListener(DialogInterface.OnKeyListener listener);

    void setOnShowListener(DialogInterface.OnShowListener shownListener);

    void setShowingOnClick(boolean f);

    HwDialogInterface setCustomContentView(View v);

    HwDialogInterface setMessage(int id);

    HwDialogInterface setNeutralButton(int id, android.content.DialogInterface.OnClickListener o);

    HwDialogInterface setNegativeButton(int id, android.content.DialogInterface.OnClickListener o);

    HwDialogInterface setPositiveButton(int id, android.content.DialogInterface.OnClickListener o);

    HwDialogInterface setSingleChoiceItems(CharSequence[] s, int i,
            android.content.DialogInterface.OnClickListener listener);

    HwDialogInterface setAdapter(ListAdapter a, android.content.DialogInterface.OnClickListener l);

    HwDialogInterface setItems(CharSequence[] items, android.content.DialogInterface.OnClickListener l);
}
