package app.ui.kit.theme.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Gives a widget the kit's theme overlay when the app's theme does not set the widget's style.
 */
public final class ThemeOverlayUtils {
    private ThemeOverlayUtils() {
    }

    /**
     * Returns the context as it is when its theme resolves the style attribute, else the context
     * wrapped in the overlay theme, which does.
     *
     * @param context the widget's context
     * @param defStyleAttr the widget's style attribute
     * @param themeOverlay the overlay theme that sets the style attribute
     * @return the context to build the widget in
     */
    public static Context wrapContext(Context context, int defStyleAttr, int themeOverlay) {
        TypedValue value = new TypedValue();
        if (defStyleAttr == 0 || context.getTheme().resolveAttribute(defStyleAttr, value, true)) {
            return context;
        }
        return new ContextThemeWrapper(context, themeOverlay);
    }
}
