/*
 * Creates scale animators for a view's scaleX and scaleY. These are one-way animations between 1.0
 * and a focus scale, plus a two-step pulse between a focus scale and a press scale. Every animator
 * lasts SCALE_DURATION and uses a HwCubicBezierInterpolator built from the four X/Y constants; the
 * pulse's two steps share one such instance. The one-argument overloads pass the default scales.
 */
package focus.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwcommon.anim.HwCubicBezierInterpolator;

/**
 * create scale animations
 */
public class ScaleAnimatorUtil {
    /**
     * Default focus scale: 1.05 makes the view 5% larger on each axis.
     */
    private static final float DEFAULT_SCALE = 1.05F;

    /**
     * Default press scale, 5% smaller than the view's normal size.
     */
    private static final float DEFAULT_PRESS_SCALE = 0.95F;

    /**
     * Milliseconds, as setDuration takes them; the pulse runs two such steps back to back, 200 ms
     * in all.
     */
    private static final long SCALE_DURATION = 100;

    /**
     * Passed in the order X1, Y1, X2, Y2 to HwCubicBezierInterpolator by createInterpolator.
     */
    private static final float X1 = 0.2F;

    private static final float Y1 = 0F;

    private static final float X2 = 0.2F;

    private static final float Y2 = 1F;

    /**
     * create press animator
     *
     * @param target the view for animation
     * @return the animatorset
     */
    public static AnimatorSet createPressAnimator(@NonNull View target) {
        return createPulseAnimator(target, DEFAULT_SCALE, DEFAULT_PRESS_SCALE);
    }

    /**
     * create scale up animator
     *
     * @param target the view for animation
     * @return the valueAnimator
     */
    public static ValueAnimator createScaleUpAnimator(@NonNull View target) {
        return createScaleUpAnimator(target, DEFAULT_SCALE);
    }

    /**
     * create scale down animator
     *
     * @param target the view for animation
     * @return the valueAnimator
     */
    public static ValueAnimator createScaleDownAnimator(@NonNull View target) {
        return createScaleDownAnimator(target, DEFAULT_SCALE);
    }

    /**
     * With the defaults, the first step goes from 1.05 to 0.95 and the second from 0.95 back to
     * 1.05, so the view ends at scale, not at 1.0. ObjectAnimator writes the values through
     * View.setScaleX and setScaleY.
     */
    public static AnimatorSet createPulseAnimator(@NonNull View target, float scale, float pressScale) {
        PropertyValuesHolder scaleXUp = PropertyValuesHolder.ofFloat("scaleX", scale, pressScale);
        PropertyValuesHolder scaleYUp = PropertyValuesHolder.ofFloat("scaleY", scale, pressScale);
        PropertyValuesHolder scaleXDown = PropertyValuesHolder.ofFloat("scaleX", pressScale, scale);
        PropertyValuesHolder scaleYDown = PropertyValuesHolder.ofFloat("scaleY", pressScale, scale);

        ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(target, scaleYUp, scaleXUp);
        HwCubicBezierInterpolator interpolator = createInterpolator();
        scaleUp.setInterpolator(interpolator);
        scaleUp.setDuration(SCALE_DURATION);

        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(target, scaleYDown, scaleXDown);
        scaleDown.setInterpolator(interpolator);
        scaleDown.setDuration(SCALE_DURATION);

        AnimatorSet animatorSet = new AnimatorSet();
        // before() makes scaleDown start only after scaleUp has finished.
        animatorSet.play(scaleUp).before(scaleDown);
        return animatorSet;
    }

    /**
     * Runs from scale back to 1.0 (1.05 to 1.0 by default), the reverse of createScaleUpAnimator.
     * The start value is fixed, so the view first jumps to scale if it is elsewhere.
     */
    public static ValueAnimator createScaleDownAnimator(@NonNull View target, float scale) {
        ObjectAnimator result = ObjectAnimator.ofPropertyValuesHolder(
            target,
            PropertyValuesHolder.ofFloat("scaleY", scale, 1.0F),
            PropertyValuesHolder.ofFloat("scaleX", scale, 1.0F)
        );
        result.setInterpolator(createInterpolator());
        result.setDuration(SCALE_DURATION);
        return result;
    }

    /**
     * Runs from 1.0 to scale; with the default, the view ends 5% larger.
     */
    public static ValueAnimator createScaleUpAnimator(@NonNull View target, float scale) {
        ObjectAnimator result = ObjectAnimator.ofPropertyValuesHolder(
            target,
            PropertyValuesHolder.ofFloat("scaleY", 1.0F, scale),
            PropertyValuesHolder.ofFloat("scaleX", 1.0F, scale)
        );
        result.setInterpolator(createInterpolator());
        result.setDuration(SCALE_DURATION);
        return result;
    }

    public static HwCubicBezierInterpolator createInterpolator() {
        return new HwCubicBezierInterpolator(X1, Y1, X2, Y2);
    }
}
