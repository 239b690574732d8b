package app.ui.widget;

import android.os.Bundle;
import android.view.View;

/**
 * Reports clicks and long clicks as handled, so accessibility services cannot trigger them. Other
 * actions proceed normally.
 */
public class ClickBlockingDelegate extends View.AccessibilityDelegate {
    @Override // android.view.View.AccessibilityDelegate
    public boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        // 16: ACTION_CLICK, 32: ACTION_LONG_CLICK are swallowed
        if ((action == 16) || (action == 32)) {
            return true;
        }
        return super.performAccessibilityAction(view, action, arguments);
    }
}
