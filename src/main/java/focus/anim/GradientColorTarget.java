/*
 * Decides which colour channels (background, icon, text) animate when a view gains or loses focus,
 * and pushes each colour through ColorTargetCallback. buildGradientPairs compares old and new
 * drawable state, fills the map with (old, new) colour pairs, and returns true only when something
 * should animate; otherwise it applies the new background colour at once. GradientAnimatorListener
 * then calls onTargetStart, onTargetEnd or onTargetCancel once for each key in that map.
 * applyColor delivers intermediate colours, and onTargetEnd hands back the full ColorStateList so
 * later state changes resolve normally.
 */
package focus.anim;

import android.animation.Animator;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.huawei.uikit.hwcommon.anim.HwGradientAnimatorMgr;

import java.util.Map;

/**
 * setting the gradient animator settings
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class GradientColorTarget implements HwGradientAnimatorMgr.GradientColorListener {
    public View view;

    /**
     * Set only by the constructor; when null, background colours go straight to
     * view.getBackground().setTint.
     */
    public ColorTargetCallback backgroundCallback;

    /**
     * Set with iconColorList by setStateColors; a channel acts only when its callback, its list
     * and its enabled flag are all set.
     */
    public ColorTargetCallback iconCallback;

    public ColorTargetCallback textCallback;

    public ColorStateList iconColorList;

    public ColorStateList textColorList;

    /**
     * When false, buildGradientPairs returns false and applies no tint at all; iconEnabled and
     * textEnabled gate only their own channel in every callback.
     */
    public boolean enabled = true;

    public boolean iconEnabled = true;

    public boolean textEnabled = true;

    public GradientColorTarget(@NonNull View view, ColorTargetCallback callback) {
        this.view = view;
        this.backgroundCallback = callback;
    }

    public interface ColorTargetCallback {
        /**
         * on tint changed
         *
         * @param colorList the latest ColorStateList to set
         */
        void onTintChanged(@NonNull ColorStateList colorList);

        /**
         * on color changed
         *
         * @param stateColor the latest Color to set
         */
        void onColorChanged(int stateColor);

        /**
         * on color reset
         */
        void onColorReset();
    }

    /**
     * Only "icon_color" and "text_color" are stored; any other type is ignored. Passing a null
     * list turns that channel off, because every callback checks both list and callback.
     */
    public void setStateColors(@NonNull String type, ColorStateList colorList, ColorTargetCallback callback) {
        if ("icon_color".equals(type)) {
            this.iconColorList = colorList;
            this.iconCallback = callback;
        }
        if ("text_color".equals(type)) {
            this.textColorList = colorList;
            this.textCallback = callback;
        }

    }

    /**
     * Cancelling finishes exactly like ending, so the full tint list is restored even if the
     * animation stops midway.
     */
    @Override
    public void onTargetCancel(@NonNull Animator animator, @NonNull String type) {
        onTargetEnd(animator, type);
    }

    /**
     * The background is reset whenever backgroundCallback exists, without any enabled check.
     */
    @Override
    public void onTargetStart(@NonNull Animator animator, @NonNull String type) {
        if (iconEnabled && "icon_color".equals(type) && iconCallback != null && iconColorList != null) {
            iconCallback.onColorReset();
        }
        if (textEnabled && "text_color".equals(type) && textCallback != null && textColorList != null) {
            textCallback.onColorReset();
        }
        if ("background_color".equals(type) && backgroundCallback != null) {
            backgroundCallback.onColorReset();
        }
    }

    /**
     * collects the old and new colors to animate when the focus state changes
     */
    @Override
    public boolean buildGradientPairs(@NonNull int[] newState, @NonNull int[] oldState, int newColor, int oldColor,
        @NonNull Map<String, Pair<Integer, Integer>> gradientPairs) {
        // Returns without touching the map or applying any tint.
        if (!enabled) {
            return false;
        }

        boolean oldFocus = hasFocusState(oldState);
        boolean newFocus = hasFocusState(newState);
        // Focus means state_focused and state_window_focused together, so only a change in that
        // combined value animates.
        boolean isDifferentFocus = (oldFocus && !newFocus) || (!oldFocus && newFocus);

        // Any other state change, for example a press, tints the background immediately with
        // newColor.
        if (!isDifferentFocus) {
            applyTint(newColor);
            return false;
        }
        boolean backgroundChanged = newColor != oldColor;

        boolean iconChanged = false;
        int oldIconColor = 0;
        int newIconColor = 0;
        // Reads icon colours only when iconEnabled is set and both iconColorList and iconCallback
        // are non-null. Example: a list mapping focused to white and the default to grey gives
        // grey for the old unfocused state and white for the new one, so iconChanged is true.
        if (!(!iconEnabled || iconColorList == null || iconCallback == null)) {
            oldIconColor = getStateColor(oldState, iconColorList);
            newIconColor = getStateColor(newState, iconColorList);
            iconChanged = (oldIconColor != newIconColor);
        }

        boolean textChanged = false;
        int oldTextColor = 0;
        int newTextColor = 0;
        if (!(!textEnabled || textColorList == null || textCallback == null)) {
            oldTextColor = getStateColor(oldState, textColorList);
            newTextColor = getStateColor(newState, textColorList);
            textChanged = (oldTextColor != newTextColor);
        }

        // A focus change whose colours all match is applied without animating.
        if (!(backgroundChanged || iconChanged || textChanged)) {
            applyTint(newColor);
            return false;
        }

        // Entries are added to the caller's map, which is not cleared here; each key is one
        // channel to animate.
        if (backgroundChanged) {
            gradientPairs.put("background_color", new Pair<>(oldColor, newColor));
        }
        if (iconChanged) {
            gradientPairs.put("icon_color", new Pair<>(oldIconColor, newIconColor));
        }
        if (textChanged) {
            gradientPairs.put("text_color", new Pair<>(oldTextColor, newTextColor));
        }
        return true;
    }

    @Override
    public void onTargetEnd(@NonNull Animator animator, @NonNull String type) {
        // The whole list is restored rather than the last frame's colour.
        if (iconEnabled && "icon_color".equals(type) && iconCallback != null && iconColorList != null) {
            iconCallback.onTintChanged(iconColorList);
        }
        if (textEnabled && "text_color".equals(type) && textCallback != null && textColorList != null) {
            textCallback.onTintChanged(textColorList);
        }
        if ("background_color".equals(type)) {
            // The background uses the view's own tint list, so nothing is passed back if the view
            // has none.
            ColorStateList colorList = view.getBackgroundTintList();
            if (backgroundCallback != null && colorList != null) {
                backgroundCallback.onTintChanged(colorList);
            }
        }
    }

    @Override
    public void applyColor(@NonNull Animator animator, @NonNull String type, int color) {
        if (iconEnabled && "icon_color".equals(type) && iconCallback != null && iconColorList != null) {
            iconCallback.onColorChanged(color);
        }
        if (textEnabled && "text_color".equals(type) && textCallback != null && textColorList != null) {
            textCallback.onColorChanged(color);
        }
        if ("background_color".equals(type)) {
            // Goes through applyTint, so each frame also invalidates the view.
            applyTint(color);
        }
    }

    /**
     * Returns 0 for a null list; a state the list does not match falls back to its default colour.
     */
    public final int getStateColor(int[] state, ColorStateList colorStateList) {
        int resultColor = 0;
        if (colorStateList != null) {
            resultColor = colorStateList.getColorForState(state, colorStateList.getDefaultColor());
        }
        return resultColor;
    }

    /**
     * Example: {state_focused} alone gives false; both attributes are needed.
     */
    public final boolean hasFocusState(int[] states) {
        boolean focused = false;
        boolean windowFocused = false;
        for (int state : states) {
            if (state == android.R.attr.state_focused) {
                focused = true;
            }
            if (state == android.R.attr.state_window_focused) {
                windowFocused = true;
            }
        }
        return focused && windowFocused;
    }

    public final void applyTint(int color) {
        if (backgroundCallback == null) {
            view.getBackground().setTint(color);
        } else {
            backgroundCallback.onColorChanged(color);
        }
        // Invalidating makes the view redraw with the new colour.
        view.invalidate();
    }
}
