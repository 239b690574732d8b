/*
 * Uses the selected state, not input focus, to drive the inherited scale, elevation and light-ring
 * effects, and keeps a checked flag mirrored to a radio button. setSelected, onWindowFocusChanged
 * and onAttachedToWindow each pass the combined selected-and-window-focus state to the scale and
 * race handlers. shouldDispatchFocus compares that state with the last recorded pair in
 * mIsOldViewGainFocus and mIsOldWindowGainFocus, and callers update the pair only after
 * dispatching.
 */
package com.huawei.uikit.tv.hwdialogpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwcommon.anim.HwFocusAnimatorUtil;
import com.huawei.uikit.tv.hwcommon.widget.HwFocusLinearLayout;
import com.huawei.uikit.tv.hwdialogpattern.R;

/**
 * A checkable focus layout driven by the selected state.
 *
 * The checked state is mirrored to the RadioButton with id hwdialogpattern_radiobutton
 */
public class HwCheckableFocusLinearLayout extends HwFocusLinearLayout implements Checkable {
    public boolean checked = false;
    public RadioButton radioButton;
    public boolean mIsOldViewGainFocus;
    public boolean mIsOldWindowGainFocus;

    public HwCheckableFocusLinearLayout(@NonNull Context context) {
        super(context);
    }

    public HwCheckableFocusLinearLayout(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public HwCheckableFocusLinearLayout(@NonNull Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = this.getParent();
        // The grandparent call is guarded because getParent() returns null for a view that has no
        // parent.
        HwFocusAnimatorUtil.disableViewClipChildren(parent);
        if (parent != null) {
            HwFocusAnimatorUtil.disableViewClipChildren(parent.getParent());
        }
        // Seeds the recorded pair from the current state so the next change is compared against
        // the real state, then applies that combined state at once.
        mIsOldViewGainFocus = isSelected();
        mIsOldWindowGainFocus = hasWindowFocus();
        boolean hasFocus = mIsOldViewGainFocus && mIsOldWindowGainFocus;
        onListPatternScaleFocusChanged(hasFocus);
        onListPatternRaceFocusChanged(hasFocus);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The ring follows selection here, and drawFocusAnimation still needs a nonzero outline
        // color and window focus before it draws.
        drawFocusAnimation(canvas, isSelected());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        radioButton = findViewById(R.id.hwdialogpattern_radiobutton);
    }

    @Override
    public void onWindowFocusChanged(boolean gainFocus) {
        super.onWindowFocusChanged(gainFocus);
        // Both checks read the same recorded pair, so they agree, and the pair is updated only
        // after them.
        if (shouldDispatchFocus(isSelected(), gainFocus)) {
            onListPatternScaleFocusChanged(gainFocus);
        }
        if (shouldDispatchFocus(isSelected(), gainFocus)) {
            onListPatternRaceFocusChanged(gainFocus);
        }
        mIsOldWindowGainFocus = gainFocus;
    }

    @Override
    public void setChecked(boolean value) {
        if (checked != value) {
            checked = value;
            // The field is null when no child has that id, and then only the checked flag changes.
            if (radioButton != null) {
                radioButton.setChecked(value);
            }
        }
    }

    @Override
    public void setSelected(boolean gainSelect) {
        super.setSelected(gainSelect);
        // Example: the recorded pair is (true, true), and setSelected(false) with window focus
        // gives a new state of false against an old state of true, so both handlers receive false.
        if (shouldDispatchFocus(gainSelect, hasWindowFocus())) {
            onListPatternScaleFocusChanged(gainSelect);
        }
        if (shouldDispatchFocus(gainSelect, hasWindowFocus())) {
            onListPatternRaceFocusChanged(gainSelect);
        }
        mIsOldViewGainFocus = gainSelect;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Returns true when the old combined state bothGainFocus differs from the new one
     * bothLostFocus. For example, old (false, true) gives false and new (true, true) gives true,
     * so the call dispatches.
     */
    private boolean shouldDispatchFocus(boolean gainFocus, boolean windowGainFocus) {
        // dispatch only when the combined selected and window focus state changes
        boolean bothGainFocus = mIsOldViewGainFocus && mIsOldWindowGainFocus;
        boolean bothLostFocus = gainFocus && windowGainFocus;
        return bothGainFocus && !bothLostFocus || !bothGainFocus && bothLostFocus;
    }
}
