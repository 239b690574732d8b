/*
 * Stand-in for the framework extension's window layout parameters: keeps the extra window flags
 * in a field, as this host's windows have no such flags.
 */
package com.huawei.android.view;

import android.view.WindowManager;

/**
 * Extra flags on a window's layout parameters.
 */
public class LayoutParamsEx {
    private int hwFlags;

    public LayoutParamsEx(WindowManager.LayoutParams params) {
    }

    public void addHwFlags(int flags) {
        hwFlags |= flags;
    }

    public void clearHwFlags(int flags) {
        hwFlags &= ~flags;
    }
}
