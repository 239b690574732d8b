/*
 * A relative layout that works as a checkable, selectable row. It copies its checked state into a
 * child radio button and draws a focus outline while it is both selected and in a focused window.
 * Selection and window focus are cached in lastSelected and lastWindowFocus. setSelected and
 * onWindowFocusChanged test the new pair against that cache with isFocusChanged and call
 * updateFocus only when the combined value flips, which starts or stops the FocusPathDrawer.
 * onDraw then paints the outline along a path rebuilt from the outline provider.
 */
package com.huawei.uikit.tv.hwdialogpattern.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import focus.anim.FocusOutlineUtil;
import ui.kit.shared.tv.dialogpattern.Id;
import ui.kit.shared.tv.dialogpattern.Styleable;
import ui.kit.shared.tv.focus.FocusPathDrawer;

public class HwFocusedRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * Reused buffers that FocusOutlineUtil.resetOutlinePath refills on each onDraw pass that
     * paints the outline, so drawing allocates no new path or rect.
     */
    public Path path = new Path();

    public Rect rect = new Rect();

    /**
     * Zero means no outline: onDraw skips drawing and updateFocus never starts the drawer.
     */
    public int pathColor;

    public FocusPathDrawer focusHelper;

    /**
     * Previous selection and window focus; isFocusChanged compares against them, and they are
     * updated only after that comparison.
     */
    public boolean lastSelected;

    public boolean lastWindowFocus;

    public RadioButton radioButton;

    /**
     * The layout's own checked state; the radio button only copies it.
     */
    public boolean checked = false;

    public HwFocusedRelativeLayout(@NonNull Context context) {
        this(context, null);
    }

    public HwFocusedRelativeLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwFocusedRelativeLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Each shorter constructor chains down to this one, so initAttributes runs exactly once per
     * instance.
     */
    public HwFocusedRelativeLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * The drawer is created before the attributes are read. A missing hwFocusedPathColor yields 0,
     * which turns the outline off.
     */
    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        focusHelper = new FocusPathDrawer(getContext(), this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                Styleable.HwFocusedRelativeLayout, defStyleAttr, 0);
        pathColor = typedArray.getColor(
                Styleable.HwFocusedRelativeLayout_hwFocusedPathColor,
                0);
        typedArray.recycle();
        // A view group without a background would skip onDraw, which draws the focus path.
        setWillNotDraw(false);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Clipping is disabled on the parent and the grandparent; the grandparent call is guarded
        // because getParent may return null.
        FocusOutlineUtil.disableClipping(parent);
        if (parent != null) {
            FocusOutlineUtil.disableClipping(parent.getParent());
        }
        // Snapshots the real state at attach, so the first later comparison starts from true
        // values and a row already selected in a focused window starts its drawer at once.
        lastSelected = isSelected();
        lastWindowFocus = hasWindowFocus();
        updateFocus(lastSelected && lastWindowFocus);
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
        // All three conditions must hold; pathColor 0 skips the outline even while selected.
        if (isSelected() && hasWindowFocus() && pathColor != 0) {
            FocusOutlineUtil.resetOutlinePath(getContext(),
                    getOutlineProvider(), this, rect, path);
            focusHelper.draw(canvas, path, rect, pathColor);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // If no child has this id, radioButton stays null and setChecked changes only the field. A
        // child with this id that is not a RadioButton throws ClassCastException.
        radioButton = (RadioButton) findViewById(Id.hwdialogpattern_radiobutton);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Uses the current selection with the new window focus. lastWindowFocus is written only
        // afterwards, so the comparison still sees the old value.
        if (isFocusChanged(isSelected(), hasWindowFocus)) {
            updateFocus(hasWindowFocus);
        }
        lastWindowFocus = hasWindowFocus;
    }

    /**
     * Change the checked state of the view
     *
     * @param checked The new checked state
     */
    @Override
    public void setChecked(boolean checked) {
        // Setting the same state again does nothing, so the radio button is not set again.
        if (this.checked != checked) {
            this.checked = checked;
            if (radioButton != null) {
                radioButton.setChecked(checked);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // For example, with lastSelected and lastWindowFocus both true, setSelected(false) makes
        // the old value true and the new one false, so updateFocus(false) stops the drawer.
        super.setSelected(selected);
        if (isFocusChanged(selected, hasWindowFocus())) {
            updateFocus(selected);
        }
        this.lastSelected = selected;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * An exclusive-or of the old and new "selected and window-focused" values. Old true with new
     * false, or old false with new true, returns true; equal values return false.
     */
    public final boolean isFocusChanged(boolean isSelected, boolean hasWindowFocus) {
        boolean oldFocused = lastSelected && lastWindowFocus;
        boolean currentFocused = isSelected && hasWindowFocus;
        return (oldFocused && !currentFocused) || (!oldFocused && currentFocused);
    }

    /**
     * Starting needs a nonzero path color, but stopping always runs. focusHelper is set during
     * construction, so it is not null here.
     */
    public final void updateFocus(boolean isFocus) {
        if (isFocus) {
            if (pathColor != 0) {
                focusHelper.start();
            }
        } else {
            focusHelper.stop();
        }
    }
}
