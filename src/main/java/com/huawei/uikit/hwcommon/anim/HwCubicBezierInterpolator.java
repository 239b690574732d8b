package com.huawei.uikit.hwcommon.anim;

import android.view.animation.Interpolator;

/**
 * An object of this interface is intended to be
 * provided to an Animator, to modify the animation curves. An official HwInterpolator can find the x value corresponding to the t by binary search to get the corresponding y value as the fraction value, like the curves. This parameter requires four values: ax, ay, bx, by, namely two sets of control points.
 */
public class HwCubicBezierInterpolator implements Interpolator {
    public float controlPoint1X = 0;
    public float controlPoint1Y = 0;
    public float controlPoint2X = 0;
    public float controlPoint2Y = 0;

    /**
     * Constructor of {@link HwCubicBezierInterpolator}
     *
     * @param controlPoint1X X value of the first control point.
     * @param controlPoint1Y Y value of the first control point.
     * @param controlPoint2X X value of the second control point.
     * @param controlPoint2Y Y value of the second control point.
     */
    public HwCubicBezierInterpolator(float controlPoint1X, float controlPoint1Y, float controlPoint2X,
        float controlPoint2Y) {
        this.controlPoint1X = controlPoint1X;
        this.controlPoint1Y = controlPoint1Y;
        this.controlPoint2X = controlPoint2X;
        this.controlPoint2Y = controlPoint2Y;
    }

    /**
     * find the value of t corresponding to the fraction.
     *
     * @param fraction current progress
     * @return the value of t corresponding to the fraction
     */
    public long findTForX(float fraction) {
        // Searches integer steps 0..4000, each worth t = 0.00025. This resolves t to 1/4000 over
        // 0..1 in about 12 halvings.
        long left = 0;
        long right = 4000;
        long mid;
        float x;
        // The search assumes bezierX rises with t, as it does when both control X values lie in
        // 0..1.
        while (left <= right) {
            mid = (left + right) >>> 1;
            x = bezierX(0.00025f * mid);
            if (x < fraction) {
                left = mid + 1;
            } else if (x > fraction) {
                right = mid - 1;
            } else {
                return mid;
            }
        }
        // When there is no exact hit, left is the first step whose x is not below fraction. A
        // fraction above 1 leaves it at 4001, just past t = 1.
        return left;
    }

    /**
     * Three order Bezier formula
     *
     * @param value t Numerical value
     * @return getting the x value corresponding to the Bezier function by three-order Bezier formula by t value and x parameters of the control point.
     */
    public final float bezierX(float value) {
        // The endpoints are fixed at (0,0) and (1,1). Example with both control X at 0.2 and t =
        // 0.5: 0.075 + 0.075 + 0.125 = 0.275.
        return (1.0f - value) * 3.0f * (1.0f - value) * value * controlPoint1X +
            (1.0f - value) * 3 * value * value * controlPoint2X + value * value * value;
    }

    /**
     * Three order Bezier formula
     *
     * @param value t Numerical value
     * @return getting the y value corresponding to the t value by three-order Bezier formula by t value and y parameters of the control point.
     */
    public float bezierY(float value) {
        return (1.0f - value) * 3.0f * (1.0f - value) * value * controlPoint1Y +
            (1.0f - value) * 3 * value * value * controlPoint2Y + value * value * value;
    }

    /**
     * Get y values of the current t values.
     *
     * @param input A value between 0 and 1.0 indicating our current point of elapsed time in animation which we want to convert into an animation.
     * @return The value which can be used directly by the animation as a multiplier on the default state to get the current animation value.
     */
    @Override
    public float getInterpolation(float input) {
        // Maps elapsed time to t through the x curve, then reads the y curve at that t.
        return bezierY(0.00025f * findTForX(input));
    }

    /**
     * Convert HwCubicBezierInterpolator to String type.
     *
     * @return HwCubicBezierInterpolator as a String.
     */
    @Override
    public String toString() {
        StringBuffer tString = new StringBuffer("HwCubicBezierInterpolator");
        tString.append("  mControlPoint1x = ");
        tString.append(controlPoint1X);
        tString.append(", mControlPoint1y = ");
        tString.append(controlPoint1Y);
        tString.append(", mControlPoint2x = ");
        tString.append(controlPoint2X);
        tString.append(", mControlPoint2y = ");
        tString.append(controlPoint2Y);
        return tString.toString();
    }

}
