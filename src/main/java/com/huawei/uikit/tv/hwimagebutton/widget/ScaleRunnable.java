/*
 * Captures a button and a scale factor at construction, so that run can later pass both unchanged
 * to the static HwImageButton.applyElevation.
 */
package com.huawei.uikit.tv.hwimagebutton.widget;

/**
 * 图片按钮过渡效果实现
 */
public class ScaleRunnable implements Runnable {

    public final HwImageButton button;

    public final float scale;

    /**
     * 图片按钮过渡效果实现构造函数
     *
     * @param button 图片按钮
     * @param scale  放大、缩小比例
     */
    public ScaleRunnable(HwImageButton button, float scale) {
        this.button = button;
        this.scale = scale;
    }

    @Override
    public void run() {
        HwImageButton.applyElevation(button, scale);
    }
}
