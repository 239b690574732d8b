/*
 * Shrinks a TextView's text size during measurement so the text fits the available width, or a
 * maximum line count in uniform mode, and then trims maxLines when the laid-out text is taller
 * than the available height. The constructor wraps the context in a theme overlay and reads the
 * minimum size, the step and the mode from styled attributes. When it borrows the platform's
 * auto-size values, it also turns platform auto-sizing off. Each onMeasure call runs
 * autoSizeForMeasure, which clamps the spec sizes, refreshes a private paint copy and calls
 * shrinkTextToFit; that method uses needsShrink, countLines and limitLinesToHeight. Each sizing
 * pass starts from the text size captured at construction, so the text can grow back when more
 * room appears.
 */
package com.huawei.uikit.hwtextview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import c.c.i.textviewres.TextViewAttrs;
import c.c.i.textviewres.TextViewStyleables;
import c.c.i.textviewres.TextViewStyles;
import app.ui.kit.theme.util.ThemeOverlayUtils;

public class HwTextView extends TextView {
    /**
     * Text size read once at construction; each shrink pass steps down from this value rather than
     * from the size the previous pass set.
     */
    public float currentTextSize;
    /**
     * Layout built by the most recent height check, kept after limitLinesToHeight returns.
     */
    public StaticLayout staticLayout;
    /**
     * True when the hwAutoSizeTextType attribute is 1; shrinking then targets the line limit
     * instead of a single-line width.
     */
    public boolean autoSizeUniform;
    public float autoSizeStepGranularity;
    public float autoSizeMinTextSize;
    /**
     * Copy of the view's paint used only for measuring, so trial sizes never change the paint the
     * view draws with.
     */
    public TextPaint layoutPaint;

    public HwTextView(@NonNull Context context) {
        this(context, null);
    }

    public HwTextView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, TextViewAttrs.hwTextViewStyle);
    }

    public HwTextView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        // wrapContext runs before the base constructor so the theme overlay is already in place
        // when the base class reads its attributes.
        super(wrapContext(context, defStyle), attrs, defStyle);
        initAttributes(super.getContext(), attrs, defStyle);
    }

    public static Context wrapContext(Context context, int defStyle) {
        return ThemeOverlayUtils.wrapContext(context, defStyle, TextViewStyles.Theme_Emui_HwTextView);
    }

    /**
     * Missing attributes read as 0, which turns shrinking off unless the platform fallback below
     * supplies values; that fallback applies only when both values are 0 on API 26 or later.
     */
    public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, TextViewStyleables.HwTextView, defStyle, TextViewStyles.Widget_Emui_HwTextView);
        this.autoSizeMinTextSize = attributes.getDimension(TextViewStyleables.HwTextView_hwAutoSizeMinTextSize, 0);
        this.autoSizeStepGranularity = attributes.getDimension(TextViewStyleables.HwTextView_hwAutoSizeStepGranularity, 0);
        this.autoSizeUniform = (attributes.getInt(TextViewStyleables.HwTextView_hwAutoSizeTextType, 0) == 1);
        attributes.recycle();
        if (this.autoSizeMinTextSize == 0 && this.autoSizeStepGranularity == 0
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.autoSizeMinTextSize = getAutoSizeMinTextSize();
            this.autoSizeStepGranularity = getAutoSizeStepGranularity();
            // The platform values are copied first and platform auto-sizing is switched off
            // afterwards, so the two sizing mechanisms don't both change the text size.
            setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_NONE);
        }
        this.layoutPaint = new TextPaint();
        this.layoutPaint.set(getPaint());
        this.currentTextSize = getTextSize();
    }

    @Override
    public void setTextAppearance(@StyleRes int resId) {
        // The one-argument base method exists from API 23; older versions use the context overload
        // with the same style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.setTextAppearance(resId);
        } else {
            super.setTextAppearance(getContext(), resId);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizing runs before the base measure so the base class measures with the final text size
        // and line limit.
        autoSizeForMeasure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec),
            MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void autoSizeForMeasure(int widthSize, int heightSize, int heightMode) {
        int measuredWidth = widthSize;
        int measuredHeight = heightSize;
        // A max width or height of -1 means no limit, so only a real, smaller limit replaces the
        // spec size; for example spec width 300, max width 200 and padding 10 on each side give a
        // content width of 180.
        int maxWidth = getMaxWidth();
        int maxHeight = getMaxHeight();
        if (maxWidth != -1 && maxWidth < measuredWidth) {
            measuredWidth = maxWidth;
        }
        if (maxHeight != -1 && maxHeight < measuredHeight) {
            measuredHeight = maxHeight;
        }
        int width = measuredWidth - getTotalPaddingLeft() - getTotalPaddingRight();
        // A negative content width means the padding exceeds the width; sizing is skipped and the
        // current size stays.
        if (width < 0) {
            return;
        }
        if (this.layoutPaint == null) {
            this.layoutPaint = new TextPaint();
        }
        // The paint is copied again on each pass so paint settings changed since construction are
        // measured too.
        this.layoutPaint.set(getPaint());
        shrinkTextToFit(measuredWidth, measuredHeight, width, heightMode);
    }

    public final void shrinkTextToFit(int measuredWidth, int measuredHeight, int availableWidth, int heightMode) {
        // In uniform mode without a line limit there is no target to shrink toward.
        if (this.autoSizeUniform && getMaxLines() == Integer.MAX_VALUE) {
            return;
        }
        // A zero step would never lower the size, so a nonpositive step or minimum turns sizing
        // off.
        if (this.autoSizeMinTextSize <= 0 || this.autoSizeStepGranularity <= 0) {
            return;
        }
        float newTextSize = this.currentTextSize;
        CharSequence measuredText;
        measuredText = getText();
        // Width is measured on the transformed text, the form a transformation method such as a
        // password mask displays.
        TransformationMethod method = getTransformationMethod();
        if (null != method) {
            measuredText = method.getTransformation(measuredText, this);
        }
        this.layoutPaint.setTextSize(newTextSize);
        float textWidth = this.layoutPaint.measureText(measuredText.toString());
        // step the size down until the text fits or the minimum size is reached
        while (needsShrink(textWidth, availableWidth, newTextSize)) {
            newTextSize -= this.autoSizeStepGranularity;
            this.layoutPaint.setTextSize(newTextSize);
            textWidth = this.layoutPaint.measureText(measuredText.toString());
        }
        // The loop can step below the minimum: starting at 20 with step 3 and minimum 10, text
        // that is still too wide goes 20, 17, 14, 11, 8, and this clamp sets 10.
        if (newTextSize < this.autoSizeMinTextSize) {
            newTextSize = this.autoSizeMinTextSize;
        }
        // Pixel units are used because attribute dimensions and getTextSize are already pixel
        // values.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        limitLinesToHeight(measuredHeight, measuredWidth, heightMode);
    }

    public final boolean needsShrink(float textWidth, int availableWidth, float newTextSize) {
        // In uniform mode with a line limit other than one, the test compares the laid-out line
        // count against maxLines; otherwise it compares the single-line width against the
        // available width. Both tests stop once the size is no longer above the minimum.
        if (this.autoSizeUniform && 1 != getMaxLines()) {
            return countLines(availableWidth) > getMaxLines() && newTextSize > this.autoSizeMinTextSize;
        } else {
            return textWidth > availableWidth && newTextSize > this.autoSizeMinTextSize;
        }
    }

    /**
     * Lines are counted with layoutPaint, whose size the caller has just set, so the count
     * reflects the trial size; null text gives 0.
     */
    public final int countLines(int availableWidth) {
        int linesCount = 0;
        CharSequence text = getText();
        if (null == text) {
            return linesCount;
        }
        TransformationMethod method = getTransformationMethod();
        if (null != method) {
            text = method.getTransformation(text, this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The builder path uses the builder's default line spacing, while the older
            // constructor passes the view's multiplier and extra spacing.
            StaticLayout.Builder staticLayoutBuilder = StaticLayout.Builder.obtain(text, 0, text.length(), layoutPaint, availableWidth);
            linesCount = staticLayoutBuilder.build().getLineCount();
        } else {
            linesCount = new StaticLayout(text, this.layoutPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false).getLineCount();
        }
        return linesCount;
    }

    public final void limitLinesToHeight(int measuredHeight, int measuredWidth, int heightMode) {
        // An unspecified height gives no bound to fit, so the line limit is left alone.
        if (MeasureSpec.UNSPECIFIED == heightMode) {
            return;
        }
        int maxLines = getMaxLines();
        // A limit of one line or fewer is never reduced.
        if (maxLines > 1) {
            int width = measuredWidth - getTotalPaddingLeft() - getTotalPaddingRight();
            int extendedPaddingBottom = 0;
            int extendedPaddingTop = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                extendedPaddingBottom = getExtendedPaddingBottom();
                extendedPaddingTop = getExtendedPaddingTop();
            }
            // Before API 26 the extended paddings stay 0 and the full spec height is used.
            int height = measuredHeight - extendedPaddingBottom - extendedPaddingTop;
            if (height <= 0) {
                return;
            }
            // This layout uses the untransformed text and the paint at the last trial size.
            this.staticLayout = new StaticLayout(getText(), this.layoutPaint, width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
            int linesCount = this.staticLayout.getLineCount();
            // drop one line when the laid-out text is taller than the available height
            if (this.staticLayout.getHeight() > height && linesCount > 1 && linesCount <= maxLines + 1) {
                // setMaxLines persists, so later passes start from the lower limit and only one
                // line goes per pass; for example a limit of 3 with 3 lines that are too tall
                // becomes 2, while counts above maxLines + 1 are left unchanged.
                setMaxLines(linesCount - 1);
            }
        }
    }
}
