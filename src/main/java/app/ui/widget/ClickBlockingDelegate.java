/*
 * Accessibility delegate that reports click and long-click actions as handled without performing
 * them; all other actions get the default handling.
 */
package app.ui.widget;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public class ClickBlockingDelegate extends View.AccessibilityDelegate {
    @Override
    public boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        if ((action == AccessibilityNodeInfo.ACTION_CLICK)
            || (action == AccessibilityNodeInfo.ACTION_LONG_CLICK)) {
            return true;
        }
        return super.performAccessibilityAction(view, action, arguments);
    }
}
