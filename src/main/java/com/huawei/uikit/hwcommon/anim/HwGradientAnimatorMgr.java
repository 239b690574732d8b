package com.huawei.uikit.hwcommon.anim;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import focus.anim.GradientAnimatorListener;
import focus.anim.ScaleAnimatorUtil;
import tint.drawable.TintDrawableWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Animates color changes between drawable states.
 */

public class HwGradientAnimatorMgr implements TintDrawableWrapper.StateChangeListener {
    public GradientColorListener mCallback;
    public Animator mAnimator;
    public Map<String, Pair<Integer, Integer>> mGradientPairs = new HashMap<>();

    /**
     * Returns the callback of the given manager.
     *
     * @param mgr manager
     * @return callback
     */
    public static GradientColorListener getCallback(HwGradientAnimatorMgr mgr) {
        return mgr.mCallback;
    }

    /**
     * Returns the gradient pairs of the given manager.
     *
     * @param mgr manager
     * @return gradient pairs
     */
    public static Map<String, Pair<Integer, Integer>> getGradientPairs(HwGradientAnimatorMgr mgr) {
        // Returns the map the manager itself holds, not a copy. It is replaced each time a new
        // animator is created.
        return mgr.mGradientPairs;
    }

    /**
     * Callback that builds and applies the gradient colors.
     */
    public interface GradientColorListener {
        /**
         * onTargetAdded
         *
         * @param animator animator
         * @param type type
         */
        void onTargetCancel(@NonNull Animator animator, @NonNull String type);

        /**
         * onTargetStart
         *
         * @param animator animator
         * @param type type
         */
        void onTargetStart(@NonNull Animator animator, @NonNull String type);

        /**
         * onTargetEnd
         *
         * @param animator animator
         * @param type type
         */
        void onTargetEnd(@NonNull Animator animator, @NonNull String type);

        /**
         * apply Color
         *
         * @param animator animator
         * @param type key
         * @param color color
         */
        void applyColor(@NonNull Animator animator, @NonNull String type, int color);

        /**
         * buildGradientPairs
         *
         * @param newState newState
         * @param oldState oldState
         * @param newColor newColor
         * @param oldColor oldColor
         * @param gradientPairs gradientPairs
         * @return whether an animation should be started
         */
        boolean buildGradientPairs(@NonNull int[] newState, @NonNull int[] oldState, int newColor, int oldColor,
            @NonNull Map<String, Pair<Integer, Integer>> gradientPairs);
    }

    /**
     * Does nothing without a callback or when either state array is null. The callback fills a
     * fresh map on each change, and the animator is only replaced when it returns true.
     */
    @Override
    public void onStateChanged(int[] newState, int[] oldState, int newColor, int oldColor) {
        if (mCallback == null) {
            return;
        }
        if (oldState != null && newState != null) {
            Map<String, Pair<Integer, Integer>> gradientPairs = new HashMap<>();
            if (mCallback.buildGradientPairs(newState, oldState, newColor, oldColor, gradientPairs)) {
                if (mAnimator != null) {
                    if (mAnimator.isRunning()) {
                        // Stops the old run before createAnimator swaps mGradientPairs, so it
                        // cannot go on writing colors from the new pairs.
                        mAnimator.cancel();
                    }
                }
                mAnimator = createAnimator(gradientPairs);
                mAnimator.start();
            }
        }
    }

    /**
     * setCallback
     *
     * @param callback callback
     */
    public void setCallback(GradientColorListener callback) {
        mCallback = callback;
    }

    /**
     * Kept so that ObjectAnimator can find this setter by reflection from the property name
     * "GradientValue" given in createAnimator.
     */
    @Keep
    public void setGradientValue(float fraction) {
        if ((mCallback == null) || (mAnimator == null)) {
            return;
        }

        ArgbEvaluator evaluator = new ArgbEvaluator();
        // A fraction of 0 gives each pair's first color and 1 gives its second. An empty map
        // applies nothing.
        for (Map.Entry<String, Pair<Integer, Integer>> item : mGradientPairs.entrySet()) {
            Pair<Integer, Integer> pair = item.getValue();
            Integer value = (Integer) evaluator.evaluate(fraction, pair.first, pair.second);
            mCallback.applyColor(mAnimator, item.getKey(), value.intValue());
        }
    }

    /**
     * createAnimator
     *
     * @param gradientPairs gradientPairs
     * @return animator
     */
    public Animator createAnimator(@NonNull Map<String, Pair<Integer, Integer>> gradientPairs) {
        // Replaces the pairs that setGradientValue reads, even if the animator returned here is
        // never started.
        mGradientPairs = gradientPairs;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "GradientValue", 0, 1);
        animator.setInterpolator(ScaleAnimatorUtil.createInterpolator());
        // The fraction runs from 0 to 1 over 50 ms.
        animator.setDuration(50);
        animator.addListener(new GradientAnimatorListener(this));
        return animator;
    }
}
