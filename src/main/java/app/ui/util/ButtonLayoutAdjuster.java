/*
 * Chooses whether two buttons sit side by side or stacked, based on how wide their labels draw. It
 * reads the first button's measured width, so it is meant to run after that button has been
 * measured. It then finds the LinearLayout holding both buttons, sets that layout's orientation
 * and rewrites each button's margins around one shared gap taken from a dimension resource.
 */
package app.ui.util;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.EmuiIds;

import com.huawei.uikit.hwbutton.widget.HwButton;

/**
 * 调整两个水平线性排列的 HwButton 的布局方式。
 * 如果按钮文本长度较长，则切换为垂直布局；否则保持水平布局。
 *
 */
public final class ButtonLayoutAdjuster implements Runnable {
    /**
     * Root view searched on each run for the LinearLayout whose id is containerId.
     */
    public final View container;
    public final int containerId;
    /**
     * Both labels are measured against the first button's width only.
     */
    public final HwButton firstButton;
    public final HwButton secondButton;
    public final Context context;



    public ButtonLayoutAdjuster(View container, int containerId,
                                HwButton firstButton, HwButton secondButton,
                                Context context) {
        this.container = container;
        this.containerId = containerId;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.context = context;
    }

    @Override
    public void run() {
        LinearLayout buttonLayout = ViewUtils.findView(container, containerId);
        ViewGroup.LayoutParams firstParams = firstButton.getLayoutParams();
        ViewGroup.LayoutParams secondParams = secondButton.getLayoutParams();

        // Margins can only be changed when both buttons are direct LinearLayout children;
        // otherwise run leaves the layout untouched.
        LinearLayout.LayoutParams firstLayoutParams = (firstParams instanceof LinearLayout.LayoutParams)
                ? (LinearLayout.LayoutParams) firstParams : null;
        LinearLayout.LayoutParams secondLayoutParams = (secondParams instanceof LinearLayout.LayoutParams)
                ? (LinearLayout.LayoutParams) secondParams : null;

        if (firstLayoutParams == null || secondLayoutParams == null) {
            return;
        }

        CharSequence firstText = firstButton.getText();
        CharSequence secondText = secondButton.getText();
        TextPaint firstPaint = firstButton.getPaint();
        TextPaint secondPaint = secondButton.getPaint();

        float secondTextWidth = secondPaint.measureText(String.valueOf(secondText));
        float firstTextWidth = firstPaint.measureText(String.valueOf(firstText));

        // An empty first label gives no per-character width to derive, so the layout is left as it
        // is.
        int length = firstText.length();
        if (length == 0) {
            return;
        }

        // Average width of one character of the first label, rounded up; one such character is
        // held back as slack.
        int charWidth = (int) Math.ceil(firstTextWidth / length);
        int space = context.getResources()
                .getDimensionPixelOffset(EmuiIds.emui_dimens_element_horizontal_middle);

        float buttonTotalWidth = space + charWidth +
                (firstButton.getPaddingStart() + firstButton.getPaddingEnd());
        // Room left for a label. For example, a 90 px label of 6 characters gives charWidth 15;
        // with a 16 px gap and paddings of 24 + 24 the reserve is 79, so a 200 px button leaves
        // 121.
        float availableWidth = firstButton.getMeasuredWidth() - buttonTotalWidth;

        // If either label reaches that room, both buttons stack; with 121 available, a first label
        // of 90 fits but a second label of 130 forces the vertical layout.
        if (firstTextWidth >= availableWidth || secondTextWidth >= availableWidth) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            // When stacked, the gap goes below the first button and above the second, so the
            // buttons end up two gaps apart.
            firstLayoutParams.setMargins(0, 0, 0, space);
            secondLayoutParams.setMargins(0, space,0,0);
            firstButton.setLayoutParams(firstLayoutParams);
            secondButton.setLayoutParams(secondLayoutParams);
        } else {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            // When side by side, the gap goes after the first button and before the second.
            firstLayoutParams.setMarginEnd(space);
            firstButton.setLayoutParams(firstLayoutParams);
            secondLayoutParams.setMarginStart(space);
            secondButton.setLayoutParams(secondLayoutParams);
        }
    }
}
