/*
 * Makes a TV LinearLayout react when view focus and window focus are both held: it scales up, with
 * an animation or at once to 1.05, can change elevation, and starts a drawer that outlines the
 * view in onDraw. The constructor reads the styled attributes once and then builds the drawer and
 * the scale and press animators that every later focus callback uses. The focused and
 * windowFocused fields hold the last seen state, and isFocusStateChanged compares new values
 * against them. Each callback therefore updates them only after comparing. When gradient animation
 * is on, the background is wrapped so tint changes reach gradientManager, and from then on
 * elevation changes are posted with a delay.
 */
package com.huawei.uikit.tv.hwlistpattern.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tint.drawable.TintDrawableWrapper;
import focus.anim.FocusOutlineUtil;
import focus.anim.GradientColorTarget;
import focus.anim.ScaleAnimatorUtil;
import app.ui.kit.theme.util.ThemeOverlayUtils;
import ui.kit.shared.tv.focus.FocusPathDrawer;
import uikit.common.ui.tv.listpattern.AttrResources;
import uikit.common.ui.tv.listpattern.StyleResources;
import uikit.common.ui.tv.listpattern.StyleableResources;
import uikit.common.ui.tv.listpattern.task.ElevationRunnable;

import com.huawei.uikit.hwcommon.anim.HwGradientAnimatorMgr;

public class HwFocusGradientLinearLayout extends LinearLayout {
    public FocusPathDrawer focusDrawer;

    public Path focusPath = new Path();

    public Rect focusRect = new Rect();

    /**
     * A value of 0 turns the outline off, both in onDraw and when starting the drawer.
     */
    public int focusedPathColor;

    public boolean focused;

    public boolean windowFocused;

    /**
     * When false, scaling follows view focus alone and ignores window focus; the outline always
     * needs both.
     */
    public boolean scaleOnFocus = true;

    public boolean elevationEnabled;

    public boolean gradientAnimEnabled;

    public int focusedElevation;

    public int normalElevation;

    /**
     * Pending delayed elevation task; it is removed before a new one is posted and on detach.
     */
    public Runnable elevationRunnable;

    public ValueAnimator focusInAnimator;

    public ValueAnimator focusOutAnimator;

    public AnimatorSet clickAnimator;

    public boolean clickAnimEnabled;

    public boolean scaleAnimEnabled;

    public HwGradientAnimatorMgr gradientManager = new HwGradientAnimatorMgr();

    public GradientColorTarget focusListener;

    /**
     * <p>The constructor method. </p>
     *
     * @param context context
     */
    public HwFocusGradientLinearLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * <p>The constructor method. </p>
     *
     * @param context context
     * @param attrs   attribute set
     */
    public HwFocusGradientLinearLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, AttrResources.hwFocusGradientLinearLayoutStyle);
    }

    /**
     * <p>The constructor method. </p>
     *
     * @param context      context
     * @param attrs        attribute set
     * @param defStyleAttr parameter definition Style Attr
     */
    public HwFocusGradientLinearLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // The theme-wrapped context goes to super, so super.getContext() in readAttributes returns
        // that wrapped context.
        super(getThemedContext(context, defStyleAttr), attrs, defStyleAttr);
        readAttributes(super.getContext(), attrs, defStyleAttr);
    }

    public static Context getThemedContext(Context context, int defStyleAttr) {
        return ThemeOverlayUtils.wrapContext(context, defStyleAttr,
            StyleResources.Theme_Emui_HwFocusGradientLinearLayout);
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context
            .obtainStyledAttributes(attrs, StyleableResources.HwFocusGradientLinearLayout,
                defStyleAttr, StyleResources.Widget_Emui_HwFocusGradientLinearLayout);

        focusedPathColor =
            typedArray.getColor(StyleableResources.HwFocusGradientLinearLayout_hwFocusedPathColor, 0);
        elevationEnabled = typedArray
            .getBoolean(StyleableResources.HwFocusGradientLinearLayout_hwFocusedElevationEnabled, false);
        scaleAnimEnabled = typedArray
            .getBoolean(StyleableResources.HwFocusGradientLinearLayout_hwFocusedScaleAnimEnabled, false);
        clickAnimEnabled = typedArray
            .getBoolean(StyleableResources.HwFocusGradientLinearLayout_hwFocusedItemClickAnimEnabled, false);
        gradientAnimEnabled = typedArray
            .getBoolean(StyleableResources.HwFocusGradientLinearLayout_hwFocusedGradientAnimEnabled, false);
        focusedElevation = (int) typedArray
            .getDimension(StyleableResources.HwFocusGradientLinearLayout_hwFocusGradientFocusedElevation, 0f);
        normalElevation = (int) typedArray
            .getDimension(StyleableResources.HwFocusGradientLinearLayout_hwFocusGradientNormalElevation, 0f);

        typedArray.recycle();
        // A view group without a background would skip onDraw, which draws the focus path.
        setWillNotDraw(false);
        // Built after the attributes are read and before any focus callback, since
        // changeFocusState and setFocusPathVisible dereference these without null checks.
        focusDrawer = new FocusPathDrawer(getContext(), this);
        focusInAnimator = ScaleAnimatorUtil.createScaleUpAnimator(this);
        focusOutAnimator = ScaleAnimatorUtil.createScaleDownAnimator(this);
        clickAnimator = ScaleAnimatorUtil.createPressAnimator(this);
        // Runs the tint wrapping for the initial tint once gradientAnimEnabled is known; it does
        // nothing unless a background and a tint both exist.
        applyBackgroundTint(getBackgroundTintList());
    }

    public final void changeFocusState(boolean focused) {
        // The chosen animator's duration doubles as the elevation delay, so a delayed elevation
        // lands when the scale animation would end.
        ValueAnimator animator = focused ? focusInAnimator : focusOutAnimator;
        animateElevation(focused, animator.getDuration());
        if (scaleAnimEnabled) {
            // Cancelling first keeps an earlier scale or press animation from fighting the new one
            // over scaleX and scaleY.
            cancelAnimations();
            animator.start();
        } else {
            if (focused) {
                setScaleX(1.05f);
                setScaleY(1.05f);
            } else {
                setScaleX(1.0f);
                setScaleY(1.0f);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (parent == null) {
            return;
        }

        // Turns off clipping in the parent so the scaled-up view is not cut at its parent's
        // bounds.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
        }

        // The initial state is read from the live focus flags, because no focus callback may have
        // fired before attach.
        focused = hasFocus();
        windowFocused = hasWindowFocus();
        boolean isFocus = focused && windowFocused;
        changeFocusState(isFocus);
        setFocusPathVisible(isFocus);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending elevation task so it cannot run on a detached view.
        removeCallbacks(elevationRunnable);
        if (focusDrawer != null) {
            focusDrawer.stop();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // This is the same gate that setFocusPathVisible uses to start the drawer, so drawing and
        // animation stay in step.
        if (hasFocus() && focusedPathColor != 0 && hasWindowFocus()) {
            // The path is rebuilt on every draw from the outline provider, so it follows size
            // changes.
            FocusOutlineUtil.resetOutlinePath(getContext(), getOutlineProvider(), this, focusRect, focusPath);
            focusDrawer.draw(canvas, focusPath, focusRect, focusedPathColor);
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The scale check honours scaleOnFocus, while the outline check always counts window
        // focus.
        if (isFocusStateChanged(gainFocus, windowFocused, scaleOnFocus)) {
            changeFocusState(gainFocus);
        }
        if (isFocusStateChanged(gainFocus, windowFocused, true)) {
            setFocusPathVisible(gainFocus);
        }
        // Stored last because isFocusStateChanged reads the old value of focused.
        focused = gainFocus;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The press animation plays only on key up of centre or enter, and the event still goes to
        // super.
        if (clickAnimEnabled && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            cancelAnimations();
            clickAnimator.start();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (isFocusStateChanged(focused, hasWindowFocus, scaleOnFocus)) {
            changeFocusState(hasWindowFocus);
        }
        if (isFocusStateChanged(focused, hasWindowFocus, true)) {
            setFocusPathVisible(hasWindowFocus);
        }
        // Stored last, for the same reason as focused in onFocusChanged.
        windowFocused = hasWindowFocus;
    }

    public final void ensureAnimListener() {
        if (focusListener == null) {
            // Created once, lazily; once it exists, animateElevation switches from setting
            // elevation at once to posting it with a delay.
            focusListener = new GradientColorTarget(this, null);
            gradientManager.setCallback(focusListener);
        }
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        super.setBackgroundTintList(tint);
        applyBackgroundTint(tint);
    }

    public final void applyBackgroundTint(ColorStateList tint) {
        if (!gradientAnimEnabled) {
            return;
        }

        Drawable background = getBackground();
        if (background != null && tint != null) {
            // The wrapper reports tint changes to gradientManager, which then calls back into
            // focusListener.
            TintDrawableWrapper drawable = new TintDrawableWrapper(background, tint);
            drawable.setListener(gradientManager);
            setBackground(drawable);
            ensureAnimListener();
        }
    }

    /**
     * Returns true only when the combined state flips. When useWindowFocus is false, window focus
     * is ignored. Example: focused=true, windowFocused=false, new values both true: with
     * useWindowFocus true the old state is false and the new is true, so it returns true. With
     * useWindowFocus false both states are true, so it returns false.
     */
    public final boolean isFocusStateChanged(boolean newFocus, boolean newWindowFocus,
        boolean useWindowFocus) {
        boolean oldState = focused && (windowFocused || !useWindowFocus);
        boolean newState = newFocus && (newWindowFocus || !useWindowFocus);
        // Acts as an exclusive-or: true when exactly one of the old and new states is true.
        return (oldState && !newState) || (!oldState && newState);
    }

    public final void setFocusPathVisible(boolean visible) {
        if (visible) {
            if (focusedPathColor != 0) {
                // Starting needs a nonzero colour, but stopping always happens, so losing focus
                // clears the outline whatever the colour.
                focusDrawer.start();
            }
        } else {
            focusDrawer.stop();
        }
    }

    public final void animateElevation(boolean gainFocus, long delay) {
        if (!elevationEnabled) {
            return;
        }

        removeCallbacks(elevationRunnable);
        // Example: with focusedElevation 8 and normalElevation 2, gaining focus aims for 8.0 and
        // losing it aims for 2.0.
        float elevation = gainFocus ? focusedElevation : normalElevation;
        if (this.focusListener == null) {
            super.setElevation(elevation);
        } else {
            // With a gradient listener, elevation drops to 0 at once and the target is applied
            // after the delay. Example: a 200 ms focus-in animator puts elevation at 8.0 after 200
            // ms.
            super.setElevation(0.0f);
            elevationRunnable = new ElevationRunnable(this, elevation);
            postDelayed(elevationRunnable, delay);
        }
    }

    /**
     * <p>Sets the elevation through the LinearLayout implementation; used by the delayed elevation task. </p>
     *
     * @param layout    target layout
     * @param elevation elevation to apply
     */
    public static void setSuperElevation(HwFocusGradientLinearLayout layout, float elevation) {
        // A static bridge that lets the delayed task reach LinearLayout's setElevation through the
        // private helper.
        layout.superSetElevation(elevation);
    }

    private void superSetElevation(float elevation) {
        super.setElevation(elevation);
    }

    /**
     * <p>cancel Animations. </p>
     */
    public final void cancelAnimations() {
        // Only running animators are cancelled; the null checks guard these public, reassignable
        // fields.
        if (focusInAnimator != null && focusInAnimator.isRunning()) {
            focusInAnimator.cancel();
        }
        if (focusOutAnimator != null && focusOutAnimator.isRunning()) {
            focusOutAnimator.cancel();
        }
        if (clickAnimator != null && clickAnimator.isRunning()) {
            clickAnimator.cancel();
        }
    }
}
