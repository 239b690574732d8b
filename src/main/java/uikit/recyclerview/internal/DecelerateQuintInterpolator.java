/*
 * Computes 1 + (t − 1)^5, so 0 maps to 0, 0.5 to 0.96875 and 1 to 1: fast start, slow finish.
 */
package uikit.recyclerview.internal;

import android.view.animation.Interpolator;

/**
 * 插值器实现动画减速
 */
public final class DecelerateQuintInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return (t * t * t * t * t) + 1.0f;
    }
}
