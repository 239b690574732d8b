/*
 * Commits the final state of an error tip once its show or hide animation ends, setting the
 * layout's error background, the error view's alpha and its visibility from the stored flag.
 */
package app.edittext.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.huawei.uikit.hwedittext.widget.HwErrorTipTextLayout;

public class ErrorTipAnimListener extends AnimatorListenerAdapter {
    public final HwErrorTipTextLayout layout;
    public final boolean shown;

    public ErrorTipAnimListener(HwErrorTipTextLayout layout, boolean shown) {
        this.layout = layout;
        this.shown = shown;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        layout.setErrorBackground(shown);
        layout.errorView.setAlpha(shown ? 1 : 0);
        // Hiding uses GONE rather than INVISIBLE, so a hidden tip takes up no layout space.
        layout.errorView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
