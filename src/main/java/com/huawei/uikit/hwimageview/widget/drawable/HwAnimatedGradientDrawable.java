/*
 * Draws a rectangle filled with a translucent black that starts fully transparent. onStateChange
 * fades its alpha to 255 over 100 ms when the state set gains state_pressed, and back to 0 when it
 * loses it.
 */
package com.huawei.uikit.hwimageview.widget.drawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Click effect: a translucent dark layer that fades in while its view is pressed and out again.
 */
public class HwAnimatedGradientDrawable extends GradientDrawable {
    private static final int PRESSED_COLOR = 0x1A000000;

    private static final long FADE_DURATION = 100L;

    private ValueAnimator fade;

    private boolean pressed;

    public HwAnimatedGradientDrawable(Context context) {
        setShape(RECTANGLE);
        setColor(PRESSED_COLOR);
        setAlpha(0);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowPressed = false;
        for (int item : state) {
            if (item == android.R.attr.state_pressed) {
                nowPressed = true;
            }
        }
        // Returning false when the pressed state is unchanged keeps other state changes, such as
        // focus, from restarting the fade.
        if (nowPressed == pressed) {
            return false;
        }
        pressed = nowPressed;
        if (fade != null) {
            fade.cancel();
        }
        // Cancelling the running fade and starting from the current alpha lets a quick release
        // reverse a half-done fade without a jump.
        fade = ValueAnimator.ofInt(getAlpha(), pressed ? 255 : 0);
        fade.setDuration(FADE_DURATION);
        fade.addUpdateListener(animation -> setAlpha((Integer) animation.getAnimatedValue()));
        fade.start();
        return true;
    }
}
