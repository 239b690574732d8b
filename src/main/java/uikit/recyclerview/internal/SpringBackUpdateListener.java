/*
 * Passes each frame value of the spring-back animator to HwRecyclerView.a(view, value).
 */
package uikit.recyclerview.internal;

import android.animation.ValueAnimator;
import android.util.Log;

import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * SpringBackUpdateListener
 *
 * @see android.animation.ValueAnimator.AnimatorUpdateListener
 */

public class SpringBackUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final HwRecyclerView recyclerView;

    /**
     * SpringBackUpdateListener 监听器
     *
     * @param recyclerView RecyclerView
     */
    public SpringBackUpdateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // A null animator is logged as an error and skipped.
        if (valueAnimator == null) {
            Log.e("HwRecyclerView", "mSpringBackAnimator: onAnimationUpdate: animation is null");
            return;
        }
        // The animated value is cast to Float, so the animator must produce floats; this call
        // receives every frame in turn.
        HwRecyclerView.a(this.recyclerView, ((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}
