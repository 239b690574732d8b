/*
 * Adapts the shared error-tip layout for TV by showing the error message in a view pinned to the
 * end edge and centered vertically. While a message shows, the edit text's end padding grows to
 * reserve room for it. setErrorMessage sets the text, background and visibility, then resizes that
 * padding from the measured message width. Finally it posts a scroll of the edit text back to its
 * start, which runs after the padding change. editText, errorView and errorTextAppearance come
 * from the superclass, and createErrorView builds errorView from the edit text's padding.
 */
package com.huawei.uikit.tv.hwedittext.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;

import focus.anim.FocusOutlineUtil;

public class HwErrorTipTextLayout extends com.huawei.uikit.hwedittext.widget.HwErrorTipTextLayout {
    public HwErrorTipTextLayout(@NonNull Context context) {
        super(context);
    }

    public HwErrorTipTextLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwErrorTipTextLayout(
        @NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the direct parent has clipping disabled.
        FocusOutlineUtil.disableClipping(getParent());
    }

    @Override
    public void setErrorMessage(CharSequence text) {
        // A null message is treated as empty, so it takes the clearing path.
        text = text == null ? "" : text;
        // While the edit text is focused with equal left and right padding, a call that clears the
        // message returns early, as no error is shown.
        if (TextUtils.isEmpty(text) && editText.isFocused()
                && editText.getPaddingLeft() == editText.getPaddingRight()) {
            return;
        }
        // Any non-empty text counts as an error, and that flag drives the background, the
        // visibility and the padding.
        boolean enable = !TextUtils.isEmpty(text);
        errorView.setText(text);
        setErrorBackground(enable);
        errorView.setVisibility(enable ? VISIBLE : GONE);
        int startPadding = editText.getPaddingStart();
        int topPadding = editText.getPaddingTop();
        if (enable) {
            // For example, a start padding of 24 and a text width of 100 give 148. If the edit
            // text is 120 wide, the cap is 96, so the end padding becomes 96.
            int padding = startPadding * 2 + (int) measureTextWidth(text);
            int maxPadding = editText.getWidth() - startPadding;
            padding = Math.min(padding, maxPadding);
            editText.setPaddingRelative(startPadding, topPadding, padding, topPadding);
        } else {
            // Clearing restores end padding equal to start padding; the early-return check above
            // tests for that symmetry.
            editText.setPaddingRelative(startPadding, topPadding, startPadding, topPadding);
        }
        // scroll the edit text back to its start
        post(() -> editText.scrollTo(isRtl()
                ? (1 << 20) - (editText.getWidth() - (editText.getPaddingStart() + editText.getPaddingEnd()))
                : 0, 0));
    }

    /**
     * Measures with the error view's own paint, so its text appearance sets the width. It needs
     * errorView to exist.
     */
    public final float measureTextWidth(CharSequence text) {
        return errorView.getPaint().measureText(text.toString());
    }

    @Override
    public void createErrorView() {
        // The view starts hidden, and its horizontal padding is copied from the edit text's left
        // and right padding. editText must already be set when this runs.
        errorView = new TextView(getContext());
        errorView.setVisibility(GONE);
        errorView.setPaddingRelative(editText.getPaddingLeft(), 0, editText.getPaddingRight(), 0);
        TextViewCompat.setTextAppearance(errorView, errorTextAppearance);
        RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the message to the layout's end edge, centered vertically, which is where the end
        // padding reserves room.
        errorParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        errorParams.addRule(RelativeLayout.CENTER_VERTICAL);
        errorView.setLayoutParams(errorParams);
        errorView.setMaxLines(2); // max support 2 lines
        addView(errorView);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Decides which scroll target setErrorMessage posts.
     */
    public final boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
