package focus.anim;

import android.animation.Animator;

import com.huawei.uikit.hwcommon.anim.HwGradientAnimatorMgr;

/**
 * the gradient animator listener
 */
public class GradientAnimatorListener implements Animator.AnimatorListener {
    public final HwGradientAnimatorMgr mgr;

    public GradientAnimatorListener(HwGradientAnimatorMgr mgr) {
        this.mgr = mgr;
    }

    /**
     * Dispatch {@link HwGradientAnimatorMgr.GradientColorListener#onTargetCancel(Animator, String)} for
     * each gradient type
     *
     * @param animation the target animation to be canceled
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        // Nothing is dispatched while HwGradientAnimatorMgr.getCallback(mgr) is null.
        if (HwGradientAnimatorMgr.getCallback(mgr) != null) {
            // The callback runs once for each key of HwGradientAnimatorMgr.getGradientPairs(mgr), so
            // only types that were animated are reset.
            for (String type : HwGradientAnimatorMgr.getGradientPairs(mgr).keySet()) {
                HwGradientAnimatorMgr.getCallback(mgr).onTargetCancel(animation, type);
            }
        }
    }

    /**
     * Dispatch {@link HwGradientAnimatorMgr.GradientColorListener#onTargetEnd(Animator, String)} for
     * each gradient type
     *
     * @param animation the target animation to be end
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // Same null guard and per-key dispatch as on cancel, but through onTargetEnd(Animator, String).
        if (HwGradientAnimatorMgr.getCallback(mgr) != null) {
            for (String type : HwGradientAnimatorMgr.getGradientPairs(mgr).keySet()) {
                HwGradientAnimatorMgr.getCallback(mgr).onTargetEnd(animation, type);
            }
        }
    }

    /**
     * Dispatch {@link HwGradientAnimatorMgr.GradientColorListener#onTargetStart(Animator, String)} for
     * each gradient type
     *
     * @param animation the target animation to be started
     */
    @Override
    public void onAnimationStart(Animator animation) {
        // Same per-key dispatch, through onTargetStart(Animator, String) before the first frame.
        if (HwGradientAnimatorMgr.getCallback(mgr) != null) {
            for (String type : HwGradientAnimatorMgr.getGradientPairs(mgr).keySet()) {
                HwGradientAnimatorMgr.getCallback(mgr).onTargetStart(animation, type);
            }
        }

    }

    /**
     * no other operation
     *
     * @param animation animation that repeats
     */
    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
