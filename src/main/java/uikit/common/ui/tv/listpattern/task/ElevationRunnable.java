/*
 * Bundles a layout and a target elevation so the change can be posted and run later. run hands
 * both to the layout's static setSuperElevation helper, and the layout stays referenced until the
 * runnable is dropped.
 */
package uikit.common.ui.tv.listpattern.task;

import com.huawei.uikit.tv.hwlistpattern.widget.HwFocusGradientLinearLayout;

/**
 * Sets the elevation of a HwFocusGradientLinearLayout after a delay.
 */
public class ElevationRunnable implements Runnable {
    private final HwFocusGradientLinearLayout layout;

    private final float elevation;

    public ElevationRunnable(HwFocusGradientLinearLayout layout, float elevation) {
        this.layout = layout;
        this.elevation = elevation;
    }

    @Override
    public void run() {
        HwFocusGradientLinearLayout.setSuperElevation(layout, elevation);
    }
}
