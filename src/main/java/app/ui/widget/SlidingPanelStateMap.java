/*
 * Maps each panel state's ordinal to a case number: EXPANDED gives 1, ANCHORED gives 2, and every
 * other state stays at the array default of 0.
 */
package app.ui.widget;

import com.huawei.android.backup.base.widget.SlidingUpPanelLayout;

// Ordinal lookup table used by switches over the sliding panel state.
public class SlidingPanelStateMap {
    public static final int[] PANEL_STATE_SWITCH_MAP = new int[SlidingUpPanelLayout.PanelState.values().length];

    static {
        // Catching NoSuchFieldError lets class loading finish when a constant is absent at run
        // time, leaving its slot at 0.
        try {
            PANEL_STATE_SWITCH_MAP[SlidingUpPanelLayout.PanelState.EXPANDED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            PANEL_STATE_SWITCH_MAP[SlidingUpPanelLayout.PanelState.ANCHORED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
