/*
 * Wraps a single EditText in a RelativeLayout and shows an error tip TextView beneath it, in a
 * BUBBLE or LINEAR shape mode read from attributes. The constructor themes the context, loads
 * background and text-appearance resource ids, and builds a LinearLayout container. During
 * inflation the EditText passes through addView to setEditText, which styles it and creates the
 * error view. In LINEAR mode the EditText sits inside the container and the tip is placed below
 * the container; otherwise the tip is placed below the EditText itself. setErrorMessage fades the
 * tip in or out, and setErrorBackground swaps the EditText background between its normal and error
 * resources.
 */
package com.huawei.uikit.hwedittext.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import app.ui.kit.edittext.Attr;
import app.ui.kit.edittext.Dimen;
import app.ui.kit.edittext.Id;
import app.ui.kit.edittext.Style;
import app.ui.kit.edittext.Styleable;
import app.edittext.animation.ErrorTipAnimListener;
import app.edittext.animation.TipShapeMode;
import app.ui.kit.theme.util.ThemeOverlayUtils;

/**
 * This class provides error tip UI
 *
 */
public class HwErrorTipTextLayout extends RelativeLayout {

    public static final String TAG = HwErrorTipTextLayout.class.getSimpleName();

    /**
     * Set once by setEditText; a later EditText is logged and not taken.
     */
    public EditText editText;

    /**
     * Created by createErrorView only after an EditText is set, so it stays null until then and
     * the error methods return early.
     */
    public TextView errorView;

    /**
     * Each id defaults to 0 when its attribute is missing, and setBackgroundResource(0) then
     * clears the background. editTextBackgroundRes and errorBackgroundRes serve BUBBLE mode; the
     * two linear ids serve LINEAR mode.
     */
    public int editTextBackgroundRes;

    public int linearEditBackgroundRes;

    public int errorBackgroundRes;

    public int errorLinearBackgroundRes;

    public int errorTextAppearance;

    /**
     * Read from hwErrorEnabled, default true; when false setErrorMessage does nothing, while
     * setErrorBackground still works.
     */
    public boolean errorEnabled;

    public TipShapeMode shapeMode;

    /**
     * Holds the EditText in LINEAR mode only; it is created in the constructor and added at index
     * 0 the first time an EditText arrives.
     */
    public LinearLayout linearLayout;

    public HwErrorTipTextLayout(@NonNull Context context) {
        this(context, null);
    }

    public HwErrorTipTextLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, Attr.hwErrorTextStyle);
    }

    public HwErrorTipTextLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(createThemedContext(context, defStyleAttr), attrs, defStyleAttr);
        // super.getContext() is the wrapped context, so attributes resolve against the theme
        // overlay, while initLinearLayout gets the context as passed in.
        loadAttributes(super.getContext(), attrs, defStyleAttr);
        initLinearLayout(context);
    }

    /**
     * Static because it runs inside the super(...) argument, before the instance exists.
     */
    public static Context createThemedContext(Context context, int style) {
        return ThemeOverlayUtils.wrapContext(context, style, Style.Theme_Emui_HwEditText);
    }

    public final void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Lets this layout's drawable state include its children's states, such as a focused
        // EditText.
        setAddStatesFromChildren(true);
        // Falls back to the widget style when neither attrs nor the theme attribute supply a
        // value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.HwErrorTipTextLayout, defStyleAttr,
                Style.Widget_Emui_HwErrorTipTextLayout);
        editTextBackgroundRes = typedArray
                .getResourceId(Styleable.HwErrorTipTextLayout_hwEditTextBg, 0);
        linearEditBackgroundRes = typedArray
                .getResourceId(Styleable.HwErrorTipTextLayout_hwLinearEditBg, 0);
        errorBackgroundRes = typedArray
                .getResourceId(Styleable.HwErrorTipTextLayout_hwErrorResBg, 0);
        errorTextAppearance = typedArray
                .getResourceId(Styleable.HwErrorTipTextLayout_hwErrorTextAppearance, 0);
        errorLinearBackgroundRes = typedArray
                .getResourceId(Styleable.HwErrorTipTextLayout_hwErrorLinearEditBg, 0);
        errorEnabled = typedArray.getBoolean(Styleable.HwErrorTipTextLayout_hwErrorEnabled, true);
        // The stored int is used as a TipShapeMode ordinal; a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        int index = typedArray.getInt(Styleable.HwErrorTipTextLayout_hwShapeMode, 0);
        shapeMode = TipShapeMode.values()[index];
        typedArray.recycle();
        // The delegate makes accessibility events carry this layout's class name.
        setAccessibilityDelegate(new ErrorTipAccessibilityDelegate());
    }

    public final void initLinearLayout(Context context) {
        linearLayout = new LinearLayout(context);
        linearLayout.setId(Id.hwedittext_error_layout_linear);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Full-width params with no position rules, so the container sits at the top of this
        // layout.
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int minHeight = getResources().getDimensionPixelOffset(Dimen.hwedittext_linear_combination_min_height);
        linearLayout.setMinimumHeight(minHeight);
        linearLayout.setLayoutParams(params);
    }

    public void setEditText(EditText editText) {
        // Only the first EditText is kept; later calls log and return, leaving the first one and
        // its error view unchanged.
        if (this.editText != null) {
            /**
             * Error:We already have an EditText, can only have one !
             */
            Log.e(TAG, "We already have an EditText, can only have one");
            return;
        }
        this.editText = editText;
        // ORing keeps the EditText's existing IME options and adds the no-fullscreen flag.
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        if (shapeMode == TipShapeMode.BUBBLE) {
            editText.setBackgroundResource(editTextBackgroundRes);
        } else {
            editText.setBackgroundResource(linearEditBackgroundRes);
        }
        // Must run after editText is assigned, because createErrorView copies its padding and, in
        // BUBBLE mode, its id.
        createErrorView();
    }

    /**
     * View system interface, invoked when the layout is inflated.
     *
     * @param child child view
     * @param index index
     * @param params viewGroup layoutParams
     */
    @Override
    public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
        // setEditText runs before the EditText is added, so the error view is already a child;
        // adding the EditText, or its container, at index 0 places it ahead of the tip.
        if (child instanceof EditText) {
            setEditText((EditText) child);
            if (shapeMode == TipShapeMode.LINEAR) {
                linearLayout.addView(child, toRelativeLayoutParams(params));
                // The container is added only on first use, with the full-width params from
                // initLinearLayout.
                if (linearLayout.getParent() == null) {
                    super.addView(linearLayout, 0);
                }
            } else {
                super.addView(child, 0, toRelativeLayoutParams(params));
            }
        } else {
            // Other children, including the error view added by createErrorView, keep the caller's
            // index and params.
            super.addView(child, index, params);
        }
    }

    /**
     * Wraps the given params in RelativeLayout params through the ViewGroup.LayoutParams copy
     * constructor; null yields generateDefaultLayoutParams().
     */
    public ViewGroup.LayoutParams toRelativeLayoutParams(ViewGroup.LayoutParams params) {
        if (params != null) {
            return new RelativeLayout.LayoutParams(params);
        } else {
            return generateDefaultLayoutParams();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    @Nullable
    public CharSequence getErrorText() {
        // Null until an EditText has been set, since errorView is created then.
        return errorView != null ? errorView.getText() : null;
    }

    /**
     * Show the error message
     *
     * @param error CharSequence defines the error information
     */
    public void setErrorMessage(CharSequence error) {
        // Silently ignored before an EditText is attached, or when hwErrorEnabled is false.
        if (editText == null || errorView == null || !errorEnabled) {
            return;
        }
        // Null or empty text counts as hiding: the text is still set, then alpha animates to 0
        // over 200 ms; any other text animates alpha to 1.
        boolean isErrorShow = !TextUtils.isEmpty(error);
        errorView.setText(error);
        // animate
        errorView.animate()
                .setInterpolator(new LinearInterpolator())
                .setDuration(200)
                .alpha(isErrorShow ? 1.0f : 0.0f)
                .setListener(new ErrorTipAnimListener(this, isErrorShow))
                .start();
        // Sent after every accepted call, whether the tip is being shown or hidden.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
    }

    /**
     * Set the error status of editText,to change the background of editText.
     *
     * @param isError true is on error status,false is not
     */
    public void setErrorBackground(boolean isError) {
        // Needs the EditText and the error view but not errorEnabled, so it works even when tips
        // are disabled.
        if (editText == null || errorView == null) {
            return;
        }
        // Four ids cover shape mode times state; for example LINEAR with isError true uses
        // errorLinearBackgroundRes. The tip text is not touched.
        if (shapeMode == TipShapeMode.BUBBLE) {
            int resId = isError ? errorBackgroundRes : editTextBackgroundRes;
            editText.setBackgroundResource(resId);
        } else {
            int resId = isError ? errorLinearBackgroundRes : linearEditBackgroundRes;
            editText.setBackgroundResource(resId);
        }
    }

    public void createErrorView() {
        errorView = new TextView(getContext());
        // Starts GONE, so it takes no space in the RelativeLayout until shown.
        errorView.setVisibility(GONE);
        // LINEAR mode uses no top padding; BUBBLE adds a dimension resource above the text.
        int topPadding = (shapeMode == TipShapeMode.LINEAR ? 0 :
                getResources().getDimensionPixelSize(Dimen.hwedittext_dimens_text_margin_fifth));
        // Left and right padding copy the EditText's, so the tip text lines up with the field's
        // text.
        errorView.setPaddingRelative(editText.getPaddingLeft(), topPadding,
                editText.getPaddingRight(), 0);
        TextViewCompat.setTextAppearance(errorView, errorTextAppearance);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (shapeMode == TipShapeMode.LINEAR) {
            // Anchored below the container in LINEAR mode, because there the EditText is inside
            // the container and not a direct sibling.
            params.addRule(RelativeLayout.BELOW, linearLayout.getId());
        } else {
            params.addRule(RelativeLayout.BELOW, editText.getId());
        }
        errorView.setLayoutParams(params);
        // Goes through the overridden addView; a TextView takes the plain super.addView path.
        addView(errorView);
    }

    private class ErrorTipAccessibilityDelegate extends AccessibilityDelegate {
        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            // A null host or event returns before the superclass sees it.
            if ((host == null) || (event == null)) {
                return;
            }
            super.onInitializeAccessibilityEvent(host, event);
            // Reports this layout's simple class name in place of RelativeLayout's.
            event.setClassName(HwErrorTipTextLayout.class.getSimpleName());
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onPopulateAccessibilityEvent(host, event);
        }
    }
}
