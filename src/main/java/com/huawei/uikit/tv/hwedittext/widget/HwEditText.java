/*
 * An edit text for TV that keeps its cursor hidden until a key press or touch. It draws a focus
 * outline while it has focus, its window has focus and the device is not in touch mode. View focus
 * and window focus are cached; onFocusChanged and onWindowFocusChanged test the new pair with
 * isFocusChanged and call updateFocus on a flip. updateFocus starts or stops the FocusPathDrawer
 * and, once the view no longer has focus, hides the cursor and scrolls the text back to its start.
 */
package com.huawei.uikit.tv.hwedittext.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import focus.anim.FocusOutlineUtil;
import ui.kit.shared.edittext.Attr;
import ui.kit.shared.edittext.Styleable;
import ui.kit.shared.tv.focus.FocusPathDrawer;

public class HwEditText extends com.huawei.uikit.hwedittext.widget.HwEditText {

    /**
     * Cached view focus and window focus; isFocusChanged compares new values against these before
     * they are overwritten.
     */
    public boolean lastHasFocus;
    public boolean lastWindowFocus;
    /**
     * Zero disables the outline in both onDraw and updateFocus.
     */
    public int pathColor;
    public Path path = new Path();
    public Rect rect = new Rect();
    public FocusPathDrawer focusHelper;

    public HwEditText(@NonNull Context context) {
        super(context);
        // The one- and two-argument constructors fall back to the hwEditTextStyle attribute as
        // their default style.
        initView(super.getContext(), null, Attr.hwEditTextStyle);
    }

    public HwEditText(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(super.getContext(), attrs, Attr.hwEditTextStyle);
    }

    public HwEditText(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(super.getContext(), attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The cursor starts hidden; onKeyDown and onTouchEvent make it visible.
        setCursorVisible(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.HwEditText, defStyleAttr, 0);
        pathColor = typedArray.getColor(Styleable.HwEditText_hwFocusedPathColor,
                0);
        typedArray.recycle();
        focusHelper = new FocusPathDrawer(getContext(), this);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The check runs before super and before lastHasFocus is written, so the old view focus is
        // still cached when the two are compared.
        if (isFocusChanged(focused, lastWindowFocus)) {
            updateFocus(focused);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        this.lastHasFocus = focused;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Pairs the cached view focus with the new window focus.
        if (isFocusChanged(lastHasFocus, hasWindowFocus)) {
            updateFocus(hasWindowFocus);
        }
        this.lastWindowFocus = hasWindowFocus;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A null event is reported as handled without reaching super.
        if (event == null) {
            return true;
        }
        // Any key down shows the cursor before the event is passed on.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            setCursorVisible(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unlike the relative layout, only the direct parent has clipping disabled.
        FocusOutlineUtil.disableClipping(getParent());
        lastHasFocus = hasFocus();
        lastWindowFocus = hasWindowFocus();
        updateFocus(lastHasFocus && lastWindowFocus);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (focusHelper != null) {
            focusHelper.stop();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Touch mode also suppresses the outline here, matching the check in updateFocus.
        if (hasFocus() && pathColor != 0 && hasWindowFocus() && !isInTouchMode()) {
            FocusOutlineUtil.resetOutlinePath(getContext(),
                    getOutlineProvider(), this, rect, path);
            focusHelper.draw(canvas, path, rect, pathColor);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every touch event shows the cursor, whatever its action.
        setCursorVisible(true);
        return super.onTouchEvent(event);
    }

    /**
     * An exclusive-or of the old and new "focused and window-focused" values; it is true only when
     * exactly one of them holds.
     */
    public final boolean isFocusChanged(boolean isFocused, boolean hasWindowFocus) {
        boolean oldFocused = lastHasFocus && lastWindowFocus;
        boolean currentFocused = isFocused && hasWindowFocus;
        return (oldFocused && !currentFocused) || (!oldFocused && currentFocused);
    }

    public final void updateFocus(boolean isFocus) {
        // Even with isFocus true, the drawer is stopped when the color is 0 or the device is in
        // touch mode.
        if (isFocus && pathColor != 0 && !isInTouchMode()) {
            focusHelper.start();
        } else {
            focusHelper.stop();
        }
        // This depends on the view's own focus, not on isFocus. If only the window loses focus,
        // the outline stops but the cursor and scroll position stay.
        if (!hasFocus()) {
            // In RTL the scroll target is 1 << 20 minus the width inside the start and end
            // padding. For example, a width of 400 with padding 20 and 20 gives 1048576 - 360 =
            // 1048216; in LTR the target is 0.
            setCursorVisible(false);
            // scroll to start
            scrollTo(isRtl() ? (1 << 20) - (getWidth() - (getPaddingStart() + getPaddingEnd())) : 0, 0);
        }
    }

    public final boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
