package com.huawei.uikit.tv.hwcommon.widget;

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

import com.huawei.uikit.hwcommon.anim.HwFocusAnimatorUtil;
import com.huawei.uikit.hwcommon.anim.HwFocusClickAnimatorUtil;
import com.huawei.uikit.hwcommon.anim.HwFocusColorGradientAnimListener;
import com.huawei.uikit.hwcommon.anim.HwGradientAnimatorMgr;
import com.huawei.uikit.hwcommon.drawable.HwDrawableWrapper;
import com.huawei.uikit.hwresources.utils.HwWidgetCompat;
import com.huawei.uikit.tv.effect.FocusAnimation;
import com.huawei.uikit.tv.hwcommon.R;

/**
 * A LinearLayout control, which has an outer light ring and height scale transition when focused
 */
public class HwFocusLinearLayout extends LinearLayout {
    /**
     * max scale size when this view is focused
     */
    public static final float DEFAULT_MAX_SCALE = 1.05f;
    /**
     * scale size when this view is clicked
     */
    public static final float CLICK_SCALE = 0.95f;
    public static final float NORMAL_SCALE = 1.0f;
    public int focusedOutlineColor;
    public boolean windowFocusSensitive = true;
    public boolean focusedElevationEnabled;
    public int focusedElevation;
    public int normalElevation;
    public boolean focusedScaleAnimEnabled;
    public boolean focusedItemClickAnimEnabled;
    public float focusedMaxScale;
    public boolean focusedGradientAnimEnabled;
    public boolean viewHasFocus;
    public boolean windowHasFocus;
    public Path outlinePath = new Path();
    public Rect outlineRect = new Rect();
    public HwGradientAnimatorMgr gradientAnimatorMgr = new HwGradientAnimatorMgr();
    public HwFocusColorGradientAnimListener colorGradientAnimListener;
    public Runnable elevationRunnable;
    public ValueAnimator enterFocusedAnimator;
    public ValueAnimator exitFocusedAnimator;
    public AnimatorSet clickAnimatorSet;
    public FocusAnimation mFocusAnimation;

    /**
     * Default constructor
     *
     * @param context context of this view
     */
    public HwFocusLinearLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * called when a view created by a layout file with attribute parameters
     *
     * @param context context of this view
     * @param attr   xml attributes as a set, they are specified in xml layout
     */
    public HwFocusLinearLayout(@NonNull Context context, AttributeSet attr) {
        this(context, attr, R.attr.hwFocusGradientLinearLayoutStyle);
    }

    /**
     * Used for creating the View
     * The second and third parameters are used to apply style templates.If they are both 0,
     * no style is used
     * @param context context of this view
     * @param attr xml attributes as a set, they are specified in xml layout
     * @param defStyle default style attribute
     */
    public HwFocusLinearLayout(@NonNull Context context, AttributeSet attr, int defStyle) {
        // The context is wrapped with the widget theme before the super call, and
        // readStyleAttributes reads from this wrapped context.
        super(wrapThemeContext(context, defStyle), attr, defStyle);
        readStyleAttributes(super.getContext(), attr, defStyle);
    }

    /**
     * Lets ElevationRunnable set elevation through LinearLayout's setElevation while
     * superSetElevation stays private.
     */
    public static void applyElevation(HwFocusLinearLayout view, float elevation) {
        view.superSetElevation(elevation);
    }

    public static Context wrapThemeContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Emui_HwFocusGradientLinearLayout);
    }

    private void readStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Values missing from XML and the theme fall back to the
        // Widget_Emui_HwFocusGradientLinearLayout style, then to the defaults passed to each
        // getter below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwFocusLinearLayout, defStyle,
                R.style.Widget_Emui_HwFocusGradientLinearLayout);
        // A fully transparent outline color (0) turns the light ring off, since both
        // drawFocusAnimation and onListPatternRaceFocusChanged skip it.
        focusedOutlineColor = a.getColor(R.styleable.HwFocusLinearLayout_hwFocusedPathColor,
                0x00000000);
        focusedElevationEnabled = a.getBoolean(R.styleable.HwFocusLinearLayout_hwFocusedElevationEnabled, false);
        focusedScaleAnimEnabled = a.getBoolean(R.styleable
                .HwFocusLinearLayout_hwFocusedScaleAnimEnabled, false);
        focusedItemClickAnimEnabled = a.getBoolean(R.styleable
                .HwFocusLinearLayout_hwFocusedItemClickAnimEnabled, false);
        focusedGradientAnimEnabled = a.getBoolean(R.styleable
                .HwFocusLinearLayout_hwFocusedGradientAnimEnabled, false);
        // Elevations are truncated to whole pixels, so 2.6px becomes 2.
        focusedElevation = (int) a.getDimension(R.styleable.HwFocusLinearLayout_hwFocusGradientFocusedElevation, 0);
        normalElevation = (int) a.getDimension(R.styleable.HwFocusLinearLayout_hwFocusGradientNormalElevation, 0);
        focusedMaxScale = a.getFloat(R.styleable.HwFocusLinearLayout_hwFocusGradientFocusedMaxScale,
                DEFAULT_MAX_SCALE);
        a.recycle();
        // A view group without a background would skip onDraw, which draws the light ring.
        setWillNotDraw(false);
        // This must exist before any focus callback, because onListPatternRaceFocusChanged uses it
        // without a null check.
        mFocusAnimation = new FocusAnimation(getContext(), this);
        // The animators capture focusedMaxScale when they are built, so this must follow the
        // attribute reads.
        initAnimators();
        // This applies the tint set at construction; later tint changes go through the
        // setBackgroundTintList override.
        applyGradientBackground(getBackgroundTintList());
    }

    private void initAnimators() {
        enterFocusedAnimator = HwFocusClickAnimatorUtil.getEnterFocusedAnimator(this, focusedMaxScale);
        exitFocusedAnimator = HwFocusClickAnimatorUtil.getExitFocusedAnimator(this, focusedMaxScale);
        clickAnimatorSet = HwFocusClickAnimatorUtil.getClickAnimatorSet(this, focusedMaxScale, CLICK_SCALE);
    }

    private void initGradientListener() {
        // The listener is created only once and reused. Once it exists, animateElevation switches
        // to the delayed path.
        if (colorGradientAnimListener == null) {
            colorGradientAnimListener = new HwFocusColorGradientAnimListener(this, null);
            gradientAnimatorMgr.setOnAnimatorListener(colorGradientAnimListener);
        }
    }

    /**
     * Only running animators are cancelled, so the next animator starts from the current scale
     * instead of competing with another.
     */
    private void cancelAnimators() {
        if (enterFocusedAnimator != null && enterFocusedAnimator.isRunning()) {
            enterFocusedAnimator.cancel();
        }
        if (exitFocusedAnimator != null && exitFocusedAnimator.isRunning()) {
            exitFocusedAnimator.cancel();
        }
        if (clickAnimatorSet != null && clickAnimatorSet.isRunning()) {
            clickAnimatorSet.cancel();
        }
    }

    /**
     * draw the focus animation
     *
     * @param canvas  the canvas which draw on
     * @param focused true if the view is focused, else false
     */
    public void drawFocusAnimation(Canvas canvas, boolean focused) {
        // The ring is drawn only while focused, with a non-transparent color, in a focused window.
        // The outline path is rebuilt on every draw from the current outline provider.
        if (focused && focusedOutlineColor != 0x00000000 && this.hasWindowFocus()) {
            HwFocusAnimatorUtil.resetOutlinePath(getContext(), getOutlineProvider(),
                    this, outlineRect, outlinePath);
            mFocusAnimation.drawFocusAnimation(canvas, outlinePath, outlineRect, focusedOutlineColor);
        }
    }

    /**
     * Get the max scale size when this view has focused
     *
     * @return the max size of this view
     */
    public float getFocusedMaxScale() {
        return focusedMaxScale;
    }

    /**
     * Get the color of the light ring when focused
     *
     * @return ring's color
     */
    public int getFocusedOutlineColor() {
        return focusedOutlineColor;
    }

    /**
     * get whether the click animation is enabled when the focused property is set
     *
     * @return true if the animation is enabled, else false
     */
    public boolean isFocusedItemClickAnimEnabled() {
        return focusedItemClickAnimEnabled;
    }

    /**
     * get whether the scale transition animation is enabled when the focused property is set
     *
     * @return true if the animation is enabled, else false
     */
    public boolean isFocusedScaleAnimEnabled() {
        return focusedScaleAnimEnabled;
    }

    /**
     * Get whether this view is sensitive to widow focus
     *
     * @return true if this view is sensitive to widow focus
     */
    public boolean isWindowFocusSensitive() {
        return windowFocusSensitive;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parentView = getParent();
        // With no parent, both the clipping change and the initial focus dispatch are skipped.
        if (parentView == null) {
            return;
        }
        if (parentView instanceof ViewGroup) {
            ((ViewGroup) parentView).setClipChildren(false);
        }
        // These cached states are the old values that shouldDispatchFocus compares against. The
        // dispatch below applies the state unconditionally, so an unfocused view is also reset to
        // normal scale.
        viewHasFocus = hasFocus();
        windowHasFocus = hasWindowFocus();
        boolean hasFocus = viewHasFocus && windowHasFocus;
        onListPatternScaleFocusChanged(hasFocus);
        onListPatternRaceFocusChanged(hasFocus);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A pending delayed elevation is dropped so it cannot run after detach.
        removeCallbacks(elevationRunnable);
        if (mFocusAnimation != null) {
            mFocusAnimation.stopAnimation();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        drawFocusAnimation(canvas, hasFocus());
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Scale follows windowFocusSensitive, while the ring always requires window focus, since
        // true is passed.
        if (shouldDispatchFocus(gainFocus, windowHasFocus, windowFocusSensitive)) {
            onListPatternScaleFocusChanged(gainFocus);
        }
        if (shouldDispatchFocus(gainFocus, windowHasFocus, true)) {
            onListPatternRaceFocusChanged(gainFocus);
        }
        // Updated only after both checks, because shouldDispatchFocus compares against the
        // previous value.
        viewHasFocus = gainFocus;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing ENTER or DPAD_CENTER plays the click animation. The key event is still passed
        // to super either way.
        if (focusedItemClickAnimEnabled && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            cancelAnimators();
            clickAnimatorSet.start();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * on focus changed for ListPattern
     *
     * @param gainFocus true if this view has focus, else false
     */
    public void onListPatternRaceFocusChanged(boolean gainFocus) {
        if (gainFocus) {
            if (focusedOutlineColor != 0x00000000) {
                mFocusAnimation.startAnimation();
            }
        } else {
            mFocusAnimation.stopAnimation();
        }
    }

    /**
     * Call when the focus of this control changes. This control changes its scale and elevation according
     * to the focus state.
     *
     * @param gainFocus focus state of the control. true means in focused, false means not
     */
    public void onListPatternScaleFocusChanged(boolean gainFocus) {
        // The animator's duration is used as the elevation delay even when scale animation is
        // disabled.
        ValueAnimator animator = gainFocus ? enterFocusedAnimator : exitFocusedAnimator;
        animateElevation(gainFocus, animator.getDuration());
        if (focusedScaleAnimEnabled) {
            cancelAnimators();
            animator.start();
        } else {
            // Without animation the scale jumps directly, e.g. focusedMaxScale 1.05 shows the view
            // at 105%.
            if (gainFocus) {
                this.setScaleX(focusedMaxScale);
                this.setScaleY(focusedMaxScale);
            } else {
                this.setScaleX(NORMAL_SCALE);
                this.setScaleY(NORMAL_SCALE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean gainFocus) {
        super.onWindowFocusChanged(gainFocus);
        if (shouldDispatchFocus(viewHasFocus, gainFocus, windowFocusSensitive)) {
            onListPatternScaleFocusChanged(gainFocus);
        }
        if (shouldDispatchFocus(viewHasFocus, gainFocus, true)) {
            onListPatternRaceFocusChanged(gainFocus);
        }
        // Updated after both checks so they see the old window state.
        windowHasFocus = gainFocus;
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        super.setBackgroundTintList(tint);
        // Each tint change re-applies the gradient wrapper to the background.
        applyGradientBackground(tint);
    }

    /**
     * Set whether the click animation is enabled when the focused property is set
     *
     * @param isFocusedItemClickAnimEnabled true if enable it, else false
     */
    public void setFocusedItemClickAnimEnabled(boolean isFocusedItemClickAnimEnabled) {
        this.focusedItemClickAnimEnabled = isFocusedItemClickAnimEnabled;
    }

    /**
     * Set the max size of view when focused
     *
     * @param size max size of this view
     */
    public void setFocusedMaxScale(float size) {
        // The animators must be rebuilt after the assignment, since they hold the scale they were
        // created with.
        this.focusedMaxScale = size;
        // reset animators
        initAnimators();
    }

    /**
     * Set the color of light ring when this view is focused
     *
     * @param color the color of light ring
     */
    public void setFocusedOutlineColor(int color) {
        focusedOutlineColor = color;
    }

    /**
     * Set whether the scale transition animation is enabled when the focused property is set
     *
     * @param isFocusedScaleAnimEnabled true if enable it, else false
     */
    public void setFocusedScaleAnimEnabled(boolean isFocusedScaleAnimEnabled) {
        this.focusedScaleAnimEnabled = isFocusedScaleAnimEnabled;
    }

    /**
     * Set whether this view is sensitive to widow focus
     *
     * @param isWindowFocusSensitive true if this view is sensitive to widow focus
     */
    public void setWindowFocusSensitive(boolean isWindowFocusSensitive) {
        this.windowFocusSensitive = isWindowFocusSensitive;
    }

    /**
     * The windowFocusSensitive parameter shadows the field. When it is false, a window focus
     * change alone never changes the effective state.
     */
    private boolean shouldDispatchFocus(boolean gainFocus, boolean windowGainFocus, boolean windowFocusSensitive) {
        // old effective focus state compared with the new one; dispatch only when it changes
        boolean viewGainFocus = viewHasFocus && (windowHasFocus || !windowFocusSensitive);
        gainFocus = gainFocus && (windowGainFocus || !windowFocusSensitive);
        // True exactly when the old and new effective states differ. For example, with the view
        // focused and sensitive, a window going from unfocused to focused makes old false and new
        // true, so it dispatches.
        return viewGainFocus && !gainFocus || !viewGainFocus && gainFocus;
    }

    private void animateElevation(boolean focused, long delay) {
        if (!focusedElevationEnabled) {
            return;
        }
        // Any earlier pending elevation is removed so quick focus flips cannot apply a stale
        // value.
        removeCallbacks(elevationRunnable);
        float elevation = focused ? focusedElevation : normalElevation;
        // Without the gradient listener, elevation changes at once. With it, elevation stays 0 for
        // the animator's duration, then the target is applied.
        if (colorGradientAnimListener == null) {
            super.setElevation(elevation);
        } else {
            super.setElevation(0f);
            elevationRunnable = new ElevationRunnable(this, elevation);
            postDelayed(elevationRunnable, delay);
        }
    }

    private void applyGradientBackground(ColorStateList tint) {
        if (!focusedGradientAnimEnabled) {
            return;
        }
        Drawable background = getBackground();
        // With gradient animation off, or with no background or tint, the background is left
        // unwrapped.
        if (background == null || tint == null) {
            return;
        }
        HwDrawableWrapper hwWrapper = new HwDrawableWrapper(background, tint);
        hwWrapper.setOnStateChangedListener(gradientAnimatorMgr);
        setBackground(hwWrapper);
        initGradientListener();
    }

    /**
     * Reached only through applyElevation, which ElevationRunnable calls after the delay.
     */
    private void superSetElevation(float elevation) {
        super.setElevation(elevation);
    }
}
