package com.huawei.cp3.widget.custom.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

/**
 * Progress dialog of the plain builder: the platform progress dialog in the given theme.
 */
public class HwProgressDialogCustom extends ProgressDialog implements HwProgressDialogInterface {
    public HwProgressDialogCustom(Context context, int theme) {
        super(context, theme);
    }
}
