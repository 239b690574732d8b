/*
 * Forwards every frame of an animator to a loading drawable, passing the animated value to
 * setProgress.
 */
package uikit.progressbar.drawable;

import android.animation.ValueAnimator;

import com.huawei.uikit.hwprogressbar.graphics.drawable.HwLoadingDrawableImpl;

/**
 * 进度监听
 */
public class LoadingUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final HwLoadingDrawableImpl loadingDrawable;

    /**
     * 加载监听
     *
     * @param loadingDrawable 接收进度的Drawable
     */
    public LoadingUpdateListener(HwLoadingDrawableImpl loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // A null animator is ignored rather than dereferenced.
        if (valueAnimator == null) {
            return;
        }
        // The cast needs a Float value, so the animator must animate floats; an Integer value
        // would throw ClassCastException.
        this.loadingDrawable.setProgress(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}
