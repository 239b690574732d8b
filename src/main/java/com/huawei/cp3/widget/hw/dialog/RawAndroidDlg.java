package com.huawei.cp3.widget.hw.dialog;

import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

/**
 * Dialog type of the system-theme builder, which only a phone with that theme registers. The
 * padding set here is applied to the content view that such a dialog is given next.
 */
public abstract class RawAndroidDlg implements HwDialogInterface {
    private static int paddingForEmui305 = -1;

    /**
     * Sets the content padding in pixels; a negative value keeps the theme's padding.
     *
     * @param padding the padding
     */
    public static void setPaddingForEMUI305(int padding) {
        paddingForEmui305 = padding;
    }

    protected static int getPaddingForEmui305() {
        return paddingForEmui305;
    }
}
