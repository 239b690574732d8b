/*
 * Adds TV focus feedback to the base HwButton. While the view and its window both have focus, it
 * draws a focus stroke and can play scale animators and raise elevation; losing either focus
 * reverses these. focused and windowFocused hold the last known state, and the focus callbacks
 * compare against them before updating, so each change animates once. With the gradient feature on
 * and both a background and a tint present, the background is wrapped in a tint drawable feeding a
 * gradient manager, a helper keeps the text color in step, and elevation changes wait for the
 * focus animator's duration. Enter or DPAD center key-ups play a press animation when scaling is
 * enabled.
 */
package com.huawei.uikit.tv.hwbutton.widget;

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
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.uikit.hwcommon.anim.HwGradientAnimatorMgr;

import widgetkit.shared.internal.buttonres.ButtonAttrs;
import widgetkit.shared.internal.buttonres.ButtonStyleables;
import focus.anim.FocusOutlineUtil;
import focus.anim.GradientColorTarget;
import focus.anim.ScaleAnimatorUtil;
import tint.drawable.TintDrawableWrapper;
import ui.kit.shared.tv.focus.FocusPathDrawer;
import widgetkit.shared.internal.tvbutton.res.TvButtonDimens;
import widgetkit.shared.internal.tvbutton.res.TvButtonStyleables;

public class HwButton extends com.huawei.uikit.hwbutton.widget.HwButton {
    public ValueAnimator focusInAnimator;
    public ValueAnimator focusOutAnimator;
    public AnimatorSet clickAnimatorSet;
    /**
     * Null until applyGradientBackground wraps a tinted background; while null, elevation changes
     * apply at once instead of after a delay.
     */
    public GradientColorTarget textColorHelper;
    // indicate whether the focused gradient animation is enabled
    public boolean focusedGradientAnimEnabled;
    // indicate whether the focused scale animation is enabled
    public boolean focusedScaleAnimEnabled;
    /**
     * This initializer is overwritten by readAttributes, whose default is false.
     */
    public boolean focusedElevationEnabled = true;
    /**
     * Animator management class for gradient animation
     */
    public HwGradientAnimatorMgr gradientAnimatorMgr = new HwGradientAnimatorMgr();
    /**
     * Last elevation passed to setElevation; with focus elevation on, it is shown only while
     * focused.
     */
    public float pendingElevation;
    public boolean tintApplied = false;
    // indicate whether the view has window focus.
    public boolean windowFocused;
    /**
     * Together with windowFocused, the state before the latest focus callback.
     */
    public boolean focused;
    // focused stroke color
    public int focusedPathColor;
    // outline path for drawing stroke
    public Path focusPath = new Path();
    public Rect focusRect = new Rect();
    // element responsible for drawing focused stroke
    public FocusPathDrawer focusPainter;
    public TextColorListener textColorListener = new TextColorListener();

    public float waitingAlpha;
    /**
     * Pending delayed elevation change, removed before a new one is posted and on detach.
     */
    public Runnable elevationRunnable;

    public HwButton(@NonNull Context context) {
        super(context);
        // Java runs this class's field initializers only after the base constructor returns, so
        // any override the base constructor calls sees default values such as false and null;
        // initView then applies the tint and elevation again.
        initView(getContext(), null, ButtonAttrs.hwButtonStyle);
    }

    public HwButton(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(getContext(), attributeSet, ButtonAttrs.hwButtonStyle);
    }

    public HwButton(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(getContext(), attributeSet, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        readAttributes(context, attributeSet, defStyleAttr);
        focusPainter = new FocusPathDrawer(getContext(), this);
        clickAnimatorSet = ScaleAnimatorUtil.createPressAnimator(this);
        focusInAnimator = ScaleAnimatorUtil.createScaleUpAnimator(this);
        focusOutAnimator = ScaleAnimatorUtil.createScaleDownAnimator(this);
        // Runs for the tint already set, since setBackgroundTintList calls made inside the base
        // constructor saw the gradient flag still false.
        applyGradientBackground(getBackgroundTintList());
        // With focus elevation on, an unfocused button starts flat; otherwise it starts at the
        // recorded pendingElevation.
        super.setElevation(focusedElevationEnabled && !isFocused() ? 0 : pendingElevation);
        waitingAlpha = loadWaitingAlpha();
    }

    public final void readAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, ButtonStyleables.HwButton, defStyleAttr, 0);

        // Every flag defaults to false and the stroke color to 0, and a 0 color means no focus
        // stroke is drawn.
        focusedGradientAnimEnabled = styledAttributes.getBoolean(ButtonStyleables.HwButton_hwFocusedGradientAnimEnabled, false);
        focusedScaleAnimEnabled = styledAttributes.getBoolean(ButtonStyleables.HwButton_hwFocusedScaleAnimEnabled, false);
        focusedPathColor = styledAttributes.getColor(TvButtonStyleables.HwButton_hwFocusedPathColor, 0);
        focusedElevationEnabled = styledAttributes.getBoolean(TvButtonStyleables.HwButton_hwFocusedElevationEnabled, false);
        styledAttributes.recycle();
    }

    /**
     * Stops whichever animators are running so a newly started one does not compete with another
     * for the scale.
     */
    public final void cancelAnimators() {
        if (focusInAnimator != null && focusInAnimator.isRunning()) {
            focusInAnimator.cancel();
        }
        if (focusOutAnimator != null && focusOutAnimator.isRunning()) {
            focusOutAnimator.cancel();
        }
        if (clickAnimatorSet != null && clickAnimatorSet.isRunning()) {
            clickAnimatorSet.cancel();
        }
    }

    public final float loadWaitingAlpha() {
        TypedValue typedValue = new TypedValue();
        // The resource is resolved through references and read as a float.
        getResources().getValue(TvButtonDimens.hwbutton_waiting_alpha, typedValue, true);
        return typedValue.getFloat();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FocusOutlineUtil.disableClipping(getParent());
        // Focus may have changed while detached, so both flags are refreshed from the live state
        // before animating; an unfocused view runs the focus-out path.
        focused = hasFocus();
        windowFocused = hasWindowFocus();
        // 添加view到界面之后，立即播放动画
        animateFocus(focused && windowFocused);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A delayed elevation change must not fire after the view leaves the window.
        removeCallbacks(elevationRunnable);
        if (focusPainter != null) {
            focusPainter.stop();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The stroke appears only when the view and its window are focused and a stroke color is
        // set; the outline path is rebuilt on each draw from the current outline provider.
        if (hasFocus() && focusedPathColor != 0 && hasWindowFocus()) {
            FocusOutlineUtil.resetOutlinePath(getContext(), getOutlineProvider(), this, focusRect, focusPath);
            focusPainter.draw(canvas, focusPath, focusRect, focusedPathColor);
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The check reads the old focused value, so the field is updated only afterwards;
        // onWindowFocusChanged keeps the same order.
        if (isFocusStateChanged(gainFocus, windowFocused)) {
            animateFocus(gainFocus);
        }
        focused = gainFocus;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFocusStateChanged(focused, hasFocus)) {
            animateFocus(hasFocus);
        }
        windowFocused = hasFocus;
    }

    /**
     * Combines view and window focus into one state and reports whether it flips. Example: focused
     * true with windowFocused false is off; gaining window focus turns it on and returns true,
     * while losing view focus in that state returns false.
     */
    public final boolean isFocusStateChanged(boolean gainFocus, boolean windowFocus) {
        boolean oldFocused = focused && windowFocused;
        boolean newFocused = gainFocus && windowFocus;

        return (oldFocused && !newFocused) || (!oldFocused && newFocused);
    }

    public final void animateFocus(boolean gainFocus) {
        if (gainFocus) {
            // Starting the stroke drawer needs a stroke color, but it is stopped on every loss.
            if (focusedPathColor != 0) {
                focusPainter.start();
            }
        } else {
            focusPainter.stop();
        }
        ValueAnimator animator = gainFocus ? focusInAnimator: focusOutAnimator;
        // The elevation delay uses the chosen animator's duration even when scale animation is
        // off.
        applyElevation(gainFocus, animator.getDuration());

        if (focusedScaleAnimEnabled) {
            cancelAnimators();
            animator.start();
        }
    }

    public final void applyElevation(final boolean gainFocus, long duration) {
        if (!focusedElevationEnabled) {
            return;
        }
        // Removing the earlier runnable keeps a stale delayed value from overriding this one.
        removeCallbacks(elevationRunnable);
        final float finalElevation = gainFocus ? pendingElevation : 0;

        if (textColorHelper == null) {
            // 按钮背景没有setTint的时候，阴影设置生效
            super.setElevation(finalElevation);
        } else {
            // Example: on gaining focus with a 200 ms animator, elevation is 0 at once and becomes
            // pendingElevation 200 ms later.
            super.setElevation(0);
            // set the elevation once the focus animator's duration has passed
            elevationRunnable = () -> super.setElevation(finalElevation);
            postDelayed(elevationRunnable, duration);
        }
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        // Each new tint runs the wrapping again so the gradient background follows it.
        super.setBackgroundTintList(tint);
        applyGradientBackground(tint);
    }

    public final void applyGradientBackground(ColorStateList tint) {
        if (!focusedGradientAnimEnabled) {
            return;
        }
        Drawable drawable = getBackground();
        // Nothing is wrapped without a background or a tint, and in that case the text color
        // helper stays null.
        if (drawable == null || tint == null) {
            return;
        }
        TintDrawableWrapper wrapper = new TintDrawableWrapper(drawable, tint);
        // The wrapper reports to gradientAnimatorMgr, whose callback is the text color helper set
        // in ensureTextColorHelper.
        wrapper.setListener(gradientAnimatorMgr);
        setBackground(wrapper);
        ensureTextColorHelper();
    }

    private void ensureTextColorHelper() {
        // The helper is created and registered once; later calls only refresh its colors.
        if (textColorHelper == null) {
            textColorHelper = new GradientColorTarget(this, null);
            gradientAnimatorMgr.setCallback(textColorHelper);
        }
        updateTextColor();
    }

    private void updateTextColor() {
        if (textColorHelper != null) {
            // The current text color list goes to the helper under the "text_color" key, with the
            // listener that writes resulting colors back to the view.
            textColorHelper.setStateColors("text_color", getTextColors(), textColorListener);
        }
    }

    @Override
    public void setTextColor(ColorStateList colorStateList) {
        // Keeps the helper's state colors matched to a newly set text color list.
        super.setTextColor(colorStateList);
        updateTextColor();
    }

    @Override
    public void setElevation(float elevation) {
        // With focus elevation on, the value is only recorded, and applyElevation shows it when
        // focus arrives; with it off, the value is also applied at once.
        pendingElevation = elevation;
        if (!focusedElevationEnabled) {
            super.setElevation(elevation);
        }
    }

    /*
     * 不在控件内部做缓存
     */
    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the view apply alpha while drawing directly, without an offscreen
        // layer.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a key-up of Enter or DPAD center triggers the press animation, and the event still
        // goes to the base class.
        if (focusedScaleAnimEnabled && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            cancelAnimators();
            clickAnimatorSet.start();
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Receives color results from the gradient helper and applies them to the text; single colors
     * and whole lists both go through setTextColor.
     */
    private class TextColorListener implements GradientColorTarget.ColorTargetCallback {
        @Override
        public void onColorChanged(int stateColor) {
            setTextColor(stateColor);
        }

        @Override
        public void onTintChanged(@NonNull ColorStateList colorList) {
            setTextColor(colorList);
        }

        @Override
        public void onColorReset() {
            // 此处不需要操作
        }
    }
}
