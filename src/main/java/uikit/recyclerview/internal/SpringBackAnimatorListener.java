/*
 * Listener for the spring-back animator of one HwRecyclerView. On start it calls HwRecyclerView.l,
 * and on end it logs the final animated value and calls HwRecyclerView.m.
 */
package uikit.recyclerview.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;

import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * SpringBackAnimatorListener
 *
 * @see android.animation.AnimatorListenerAdapter
 */
public class SpringBackAnimatorListener extends AnimatorListenerAdapter {
    public final HwRecyclerView recyclerView;

    /**
     * 监听器
     *
     * @param recyclerView RecyclerView
     */
    public SpringBackAnimatorListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        Log.d("data0519", "onAnimationStart: we start start start animation in up");
        HwRecyclerView.l(this.recyclerView);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The double cast means this listener may only be attached to a ValueAnimator that
        // animates floats; any other animator throws ClassCastException when it ends.
        Log.d("data0519", "onAnimationEnd: we end animation in up, value is "
                + ((Float) ((ValueAnimator) animator).getAnimatedValue()).floatValue());
        Log.d("HwRecyclerView", "onAnimationEnd: ");
        // This call is reached only after the logging lines, so a failed cast also skips it.
        HwRecyclerView.m(this.recyclerView);
    }
}
