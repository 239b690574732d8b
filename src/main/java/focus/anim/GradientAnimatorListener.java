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
     * Dispatch {@link HwGradientAnimatorMgr.a_2#b(Animator, String)} for each gradient type
     *
     * @param animation the target animation to be canceled
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        // Nothing is dispatched while HwGradientAnimatorMgr.a(mgr) is null.
        if (HwGradientAnimatorMgr.a(mgr) != null) {
            // The callback runs once for each key of HwGradientAnimatorMgr.b(mgr), so only types
            // that were animated are reset.
            for (String type : HwGradientAnimatorMgr.b(mgr).keySet()) {
                HwGradientAnimatorMgr.a(mgr).b(animation, type);
            }
        }
    }

    /**
     * Dispatch {@link HwGradientAnimatorMgr.a_2#a(Animator, String)} for each gradient type
     *
     * @param animation the target animation to be end
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // Same null guard and per-key dispatch as on cancel, but through a(Animator, String).
        if (HwGradientAnimatorMgr.a(mgr) != null) {
            for (String type : HwGradientAnimatorMgr.b(mgr).keySet()) {
                HwGradientAnimatorMgr.a(mgr).a(animation, type);
            }
        }
    }

    /**
     * Dispatch {@link HwGradientAnimatorMgr.a_2#c(Animator, String)} for each gradient type
     *
     * @param animation the target animation to be started
     */
    @Override
    public void onAnimationStart(Animator animation) {
        // Same per-key dispatch, through c(Animator, String) before the first frame.
        if (HwGradientAnimatorMgr.a(mgr) != null) {
            for (String type : HwGradientAnimatorMgr.b(mgr).keySet()) {
                HwGradientAnimatorMgr.a(mgr).c(animation, type);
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
