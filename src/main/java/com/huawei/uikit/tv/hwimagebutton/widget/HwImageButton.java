/*
 * Image button for TV that ties focus to several effects on top of the shared image button: a
 * focus outline, optional scale and press animations, optional elevation, and an optional gradient
 * tint on background and icon. View focus and window focus are cached, and onFocusChanged and
 * onWindowFocusChanged call updateFocus only when their combined value flips. updateFocus then
 * drives the outline, the elevation and the scale animators. A value passed to setElevation is
 * stored and, when elevation handling is on, applied only while focused. While waiting is true,
 * each layout places an HwProgressBar over the icon area in the parent's overlay.
 */
package com.huawei.uikit.tv.hwimagebutton.widget;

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
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tint.drawable.TintDrawableWrapper;
import focus.anim.FocusOutlineUtil;
import focus.anim.GradientColorTarget;
import focus.anim.ScaleAnimatorUtil;
import ui.kit.shared.tv.focus.FocusPathDrawer;
import ui.kit.shared.tv.imagebutton.Attr;
import ui.kit.shared.tv.imagebutton.Dimen;
import ui.kit.shared.tv.imagebutton.Styleable;

import com.huawei.uikit.hwcommon.anim.HwGradientAnimatorMgr;
import com.huawei.uikit.hwprogressbar.graphics.drawable.HwLoadingDrawableImpl;
import com.huawei.uikit.hwprogressbar.widget.HwProgressBar;

/**
 * Image button for TV that draws a focus path and can animate scale, elevation
 * and background tint when focused.
 */
public class HwImageButton extends com.huawei.uikit.hwimagebutton.widget.HwImageButton {

    /**
     * When true, onLayout positions the progress bar, and onColorChanged leaves the icon untinted.
     */
    public boolean waiting = false;
    /**
     * Colour given to the progress bar's loading drawable.
     */
    public int waitingIconColor;
    public boolean gradientAnimEnabled;
    public HwProgressBar progressBar;
    public boolean scaleAnimEnabled;
    /**
     * Set as listener on the wrapped background; tintHelper is registered with it as a color
     * target.
     */
    public HwGradientAnimatorMgr gradientMgr = new HwGradientAnimatorMgr();
    public AnimatorSet pressAnimator;
    public ValueAnimator showAnimator;
    public ValueAnimator hideAnimator;
    public int focusPathColor;
    public Path path = new Path();
    public Rect rect = new Rect();
    public FocusPathDrawer focusHelper;
    public GradientColorTarget tintHelper;
    public boolean lastHasFocus;
    public boolean lastWindowFocus;
    /**
     * Receives tint and color updates from tintHelper and applies them to the icon.
     */
    public TintCallback tintListener = new TintCallback();
    /**
     * Overwritten in loadAttributes, where the attribute default is false.
     */
    public boolean elevationEnabled = true;
    /**
     * Pending delayed elevation change; it is removed before each new update and on detach.
     */
    public Runnable elevationRunnable;
    /**
     * Requested elevation, kept even while the view shows 0 because it is unfocused.
     */
    public float elevation;
    public float waitingAlpha;

    public HwImageButton(@NonNull Context context) {
        super(context);
        initView(super.getContext(), null, Attr.hwImageButtonStyle);
    }

    public HwImageButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(super.getContext(), attrs, Attr.hwImageButtonStyle);
    }

    public HwImageButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(super.getContext(), attrs, defStyleAttr);
    }

    /**
     * Attributes load first because applyBackgroundTint and the initial elevation read the flags
     * they set. With elevation handling on and no focus, the button starts at elevation 0.
     */
    public final void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        loadAttributes(context, attrs, defStyleAttr);
        focusHelper = new FocusPathDrawer(getContext(), this);
        pressAnimator = ScaleAnimatorUtil.createPressAnimator(this);
        showAnimator = ScaleAnimatorUtil.createScaleUpAnimator(this);
        hideAnimator = ScaleAnimatorUtil.createScaleDownAnimator(this);
        applyBackgroundTint(getBackgroundTintList());
        super.setElevation(elevationEnabled && !isFocused() ? 0 : elevation);
        waitingAlpha = getWaitingAlpha();
    }

    /**
     * Missing attributes default to color 0 and false, which leave the outline, gradient, scale
     * and elevation features off.
     */
    public final void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.HwImageButton,
                defStyleAttr, 0);
        this.waitingIconColor = array.getColor(Styleable.HwImageButton_hwImageButtonWaitingIconColor,
                0);
        this.gradientAnimEnabled = array.getBoolean(
                Styleable.HwImageButton_hwFocusedGradientAnimEnabled, false);
        this.scaleAnimEnabled = array.getBoolean(
                Styleable.HwImageButton_hwFocusedScaleAnimEnabled, false);
        this.focusPathColor = array.getColor(Styleable.HwImageButton_hwFocusedPathColor,
                0);
        this.elevationEnabled = array.getBoolean(
                Styleable.HwImageButton_hwFocusedElevationEnabled, false);
        array.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FocusOutlineUtil.disableClipping(getParent());
        lastHasFocus = hasFocus();
        lastWindowFocus = hasWindowFocus();
        updateFocus(lastHasFocus && lastWindowFocus);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching clears all three pieces of focus-driven state: the overlay progress bar, any
        // pending elevation change and the outline drawer.
        removeProgressBar();
        removeCallbacks(elevationRunnable);
        FocusPathDrawer focusPathDrawer = focusHelper;
        if (focusPathDrawer != null) {
            focusPathDrawer.stop();
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (hasFocus() && focusPathColor != 0 && hasWindowFocus()) {
            FocusOutlineUtil.resetOutlinePath(getContext(),
                    getOutlineProvider(), this, rect, path);
            focusHelper.draw(canvas, path, rect, focusPathColor);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (scaleAnimEnabled) {
            // Only center and enter key-up events play the press animation, and only when scale
            // animation is on. Running animators are cancelled first so two scale animations do
            // not run at once.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                cancelAnimators();
                pressAnimator.start();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (isFocusChanged(gainFocus, lastWindowFocus)) {
            updateFocus(gainFocus);
        }
        this.lastHasFocus = gainFocus;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (isFocusChanged(lastHasFocus, hasWindowFocus)) {
            updateFocus(hasWindowFocus);
        }
        this.lastWindowFocus = hasWindowFocus;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The progress bar is laid out again on every layout pass while waiting.
        if (waiting) {
            layoutProgressBar();
        }
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        super.setBackgroundTintList(tint);
        // A new tint list wraps the background again for the gradient animation.
        applyBackgroundTint(tint);
    }

    @Override
    public void setElevation(float elevation) {
        // With elevation handling on, the value is only stored; updateElevation applies it when
        // focus changes.
        this.elevation = elevation;
        if (!elevationEnabled) {
            super.setElevation(elevation);
        }
    }

    /**
     * An exclusive-or of the old and new "focused and window-focused" values; it returns true only
     * on a flip.
     */
    public final boolean isFocusChanged(boolean isFocused, boolean hasWindowFocused) {
        boolean lastFocus = lastHasFocus && lastWindowFocus;
        boolean newFocus = isFocused && hasWindowFocused;
        return (lastFocus && !newFocus) || (!lastFocus && newFocus);
    }

    public final void updateFocus(boolean isFocus) {
        if (isFocus) {
            if (focusPathColor != 0) {
                focusHelper.start();
            }
        } else {
            focusHelper.stop();
        }
        // The animator is chosen even when scaling is off, because its duration sets the elevation
        // delay.
        ValueAnimator animator = isFocus ? showAnimator : hideAnimator;
        updateElevation(isFocus, animator.getDuration());
        if (scaleAnimEnabled) {
            cancelAnimators();
            animator.start();
        }
    }

    /**
     * Without tintHelper the elevation changes at once. With it, the elevation drops to 0 now and
     * the target is applied after the animator's duration; for example, with a duration of 200 ms
     * and focus gained, the stored elevation appears 200 ms later.
     */
    public final void updateElevation(boolean hasFocus, long duration) {
        if (!elevationEnabled) {
            return;
        }
        removeCallbacks(elevationRunnable);
        float value = hasFocus ? elevation : 0;
        if (tintHelper == null) {
            super.setElevation(value);
        } else {
            super.setElevation(0);
            elevationRunnable = () -> super.setElevation(value);
            postDelayed(elevationRunnable, duration);
        }
    }

    /**
     * Creates the progress bar lazily and logs then gives up if it cannot be created. The bar is
     * centered on the scaled icon: a 100-wide button at scale 1.1 is 110 wide, a 40-wide icon
     * becomes 44, so left is 55 - 22 = 33 and right is 77.
     */
    public final void layoutProgressBar() {
        if (!waiting) {
            return;
        }
        if (progressBar == null) {
            progressBar = HwProgressBar.instantiate(getContext());
            if (progressBar == null) {
                Log.e("HwImageButton", "createProgressbar: HwProgressBar instantiate null!");
                return;
            }
        }
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        float drawableWidth = getIconWidth() * scaleX;
        float drawableHeight = getIconHeight() * scaleY;
        float width = getWidth() * scaleX;
        float height = getHeight() * scaleY;
        float top = height / 2 - drawableHeight / 2;
        float bottom = height / 2 + drawableHeight / 2;
        float left = width / 2 - drawableWidth / 2;
        float right = width / 2 + drawableWidth / 2;
        progressBar.layout((int) left, (int) top, (int) right, (int) bottom);

        ViewGroup parent = null;
        ViewParent p = getParent();
        if (p instanceof ViewGroup) {
            parent = (ViewGroup) p;
        }

        if (parent == null) {
            Log.w("HwImageButton", "HwImageButton::create progressbar fail");
            return;
        }

        // The bounds above are in this view's frame; the screen-position difference between this
        // view and the parent shifts them into parent coordinates.
        int[] pos1 = new int[2];
        int[] pos2 = new int[2];
        getLocationOnScreen(pos1);
        parent.getLocationOnScreen(pos2);
        // Converts this view's position into the parent's coordinates. Screen locations are left
        // edges in RTL too, so the offset is the same in both directions.
        int xOffset = pos1[0] - pos2[0];
        int yOffset = pos1[1] - pos2[1];
        progressBar.offsetLeftAndRight(xOffset);
        progressBar.offsetTopAndBottom(yOffset);
        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        if (indeterminateDrawable instanceof HwLoadingDrawableImpl) {
            HwLoadingDrawableImpl drawable = (HwLoadingDrawableImpl) indeterminateDrawable;
            drawable.setColor(waitingIconColor);
        }
        // Drawn in the parent's overlay, so the bar is not a child of this button and stays
        // outside its layout.
        parent.getOverlay().add(progressBar);
    }

    /**
     * Removes the bar from whatever ViewGroup holds it and clears the field, so the next
     * layoutProgressBar creates a fresh one.
     */
    public final void removeProgressBar() {
        if (progressBar != null) {
            ViewParent p = progressBar.getParent();
            ViewGroup parent = null;
            if (p instanceof ViewGroup) {
                parent = (ViewGroup) p;
            }
            if (parent != null) {
                parent.removeView(progressBar);
            }
            progressBar = null;
        }
    }

    /**
     * This does nothing unless the gradient is enabled and both the background and the tint exist.
     * Each call wraps whatever background is current at that moment.
     */
    public final void applyBackgroundTint(ColorStateList tintList) {
        if (!gradientAnimEnabled) {
            return;
        }
        Drawable background = getBackground();
        if (background != null && tintList != null) {
            TintDrawableWrapper drawable = new TintDrawableWrapper(background, tintList);
            drawable.setListener(gradientMgr);
            setBackground(drawable);
            ensureTintHelper();
        }
    }

    /**
     * The helper is created and registered once. Once it exists, updateElevation takes the delayed
     * path.
     */
    public final void ensureTintHelper() {
        if (tintHelper == null) {
            tintHelper = new GradientColorTarget(this, null);
            gradientMgr.addColorTarget(tintHelper);
        }
        updateTint();
    }

    /**
     * applies the tint to the image button icon drawable
     *
     * @param tint the tint list.
     */
    public void setTintList(ColorStateList tint) {
        // Applies the list to the icon, then passes it to the gradient helper if one exists.
        super.setImageTintList(tint);
        updateTint();
    }

    public final void updateTint() {
        GradientColorTarget helper = tintHelper;
        if (helper != null) {
            // Hands the icon tint list to the helper under the "text_color" key, with tintListener
            // as the callback.
            helper.setStateColors("text_color", getImageTintList(), tintListener);
        }
    }

    /**
     * Cancels only animators that are running; null animators are skipped.
     */
    public final void cancelAnimators() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        if (pressAnimator != null && pressAnimator.isRunning()) {
            pressAnimator.cancel();
        }
    }

    /**
     * Chooses the icon height by matching the button height against the default, large and small
     * heights, each truncated to an int. Any other height keeps the default icon height.
     */
    public final float getIconHeight() {
        float iconHeight;
        int buttonHeight = getHeight();
        iconHeight = getResources().getDimension(Dimen.hwimagebutton_circle_default_icon_height);
        if (buttonHeight == (int) getResources().getDimension(Dimen.hwimagebutton_circle_default_height)) {
            // do nothing
        } else if (buttonHeight == (int) getResources().getDimension(Dimen.hwimagebutton_circle_large_height)) {
            iconHeight = getResources().getDimension(Dimen.hwimagebutton_circle_large_icon_height);
        } else if (buttonHeight == (int) getResources().getDimension(Dimen.hwimagebutton_circle_small_height)) {
            iconHeight = getResources().getDimension(Dimen.hwimagebutton_circle_small_icon_height);
        }
        return iconHeight;
    }

    /**
     * Uses the same matching as getIconHeight, but on width.
     */
    public final float getIconWidth() {
        float iconWidth;
        int buttonWidth = getWidth();
        iconWidth = getResources().getDimension(Dimen.hwimagebutton_circle_default_icon_width);
        if (buttonWidth == (int) getResources().getDimension(Dimen.hwimagebutton_circle_default_width)) {
            // do nothing
        } else if (buttonWidth == (int) getResources().getDimension(Dimen.hwimagebutton_circle_large_width)) {
            iconWidth = getResources().getDimension(Dimen.hwimagebutton_circle_large_icon_width);
        } else if (buttonWidth == (int) getResources().getDimension(Dimen.hwimagebutton_circle_small_width)) {
            iconWidth = getResources().getDimension(Dimen.hwimagebutton_circle_small_icon_width);
        }
        return iconWidth;
    }

    /**
     * Reads the resource as a raw float value, not as a scaled dimension.
     */
    public final float getWaitingAlpha() {
        TypedValue value = new TypedValue();
        getResources().getValue(Dimen.hwimagebutton_waiting_alpha, value, true);
        return value.getFloat();
    }

    /**
     * onTintChanged sets the icon tint list. onColorChanged tints the current drawable unless
     * waiting is true or there is no drawable. onColorReset does nothing.
     */
    private class TintCallback implements GradientColorTarget.ColorTargetCallback {
        @Override
        public void onTintChanged(@NonNull ColorStateList tint) {
            setTintList(tint);
        }

        @Override
        public void onColorChanged(int color) {
            Drawable drawable = getDrawable();
            if (!waiting && drawable != null) {
                drawable.setTint(color);
            }
        }

        @Override
        public void onColorReset() {
        }
    }
}
