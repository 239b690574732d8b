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
     * Run this after the buttons are measured. Before measurement the width is 0, which always
     * makes the layout vertical.
     */
    public final View container;
    public final int containerId;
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
        LinearLayout ll = ViewUtils.findView(container, containerId);
        ViewGroup.LayoutParams params = firstButton.getLayoutParams();
        ViewGroup.LayoutParams params2 = secondButton.getLayoutParams();

        LinearLayout.LayoutParams layoutParams = (params instanceof LinearLayout.LayoutParams)
                ? (LinearLayout.LayoutParams) params : null;
        LinearLayout.LayoutParams layoutParams2 = (params2 instanceof LinearLayout.LayoutParams)
                ? (LinearLayout.LayoutParams) params2 : null;

        // Both buttons must have LinearLayout params, otherwise nothing changes.
        if (layoutParams == null || layoutParams2 == null) {
            return;
        }

        CharSequence firstText = firstButton.getText();
        CharSequence secondText = secondButton.getText();
        TextPaint paint = firstButton.getPaint();
        TextPaint paint2 = secondButton.getPaint();

        float secondTextWidth = paint2.measureText(String.valueOf(secondText));
        float firstTextWidth = paint.measureText(String.valueOf(firstText));

        int length = firstText.length();
        // An empty first text would divide by zero in the per-character width.
        if (length == 0) {
            return;
        }

        // Average character width, rounded up. Example: 200px over 8 chars gives 25.
        int strWidth = (int) Math.ceil(firstTextWidth / length);
        int space = context.getResources()
                .getDimensionPixelOffset(EmuiIds.emui_dimens_element_horizontal_middle);

        float buttonTotalWidth = space + strWidth +
                (firstButton.getPaddingStart() + firstButton.getPaddingEnd());
        // Usable text width: measured width minus spacing, one character of slack and horizontal
        // padding. Example: 400 − (16 + 25 + 48) = 311.
        float index = firstButton.getMeasuredWidth() - buttonTotalWidth;

        // If either text does not fit, the buttons are stacked with space between them. The
        // vertical branch replaces all margins, while the horizontal one keeps the other margins.
        if (firstTextWidth >= index || secondTextWidth >= index) {
            ll.setOrientation(LinearLayout.VERTICAL);
            layoutParams.setMargins(0, 0, 0, space);
            layoutParams2.setMargins(0, space,0,0);
            firstButton.setLayoutParams(layoutParams);
            secondButton.setLayoutParams(layoutParams2);
        } else {
            ll.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams.setMarginEnd(space);
            firstButton.setLayoutParams(layoutParams);
            // Each button adds space, so the gap between them is 2 × space.
            layoutParams2.setMarginStart(space);
            secondButton.setLayoutParams(layoutParams2);
        }
    }
}
