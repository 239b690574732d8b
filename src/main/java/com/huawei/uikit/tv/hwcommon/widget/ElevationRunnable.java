/*
 * Holds a layout and a target elevation so that a delayed post can later apply that elevation
 * through HwFocusLinearLayout.applyElevation, which calls the superclass setElevation.
 */
package com.huawei.uikit.tv.hwcommon.widget;

/**
 * Used to set the elevation of HwFocusLinearLayout in delay
 */
public class ElevationRunnable implements Runnable {
    public final HwFocusLinearLayout layout;
    public final float elevation;

    public ElevationRunnable(HwFocusLinearLayout layout, float elevation) {
        this.layout = layout;
        this.elevation = elevation;
    }

    @Override
    public void run() {
        HwFocusLinearLayout.applyElevation(layout, elevation);
    }
}
