package ui.kit.shared.tv.focus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.ui.common.widget.R;

/**
 * Draws the outline that marks a focused view. While started, the outline's opacity breathes
 * between full and half; stopping resets it to full.
 */
public class FocusPathDrawer {
    private static final int FULL_ALPHA = 255;

    private static final int HALF_ALPHA = 128;

    private static final long BREATH_DURATION = 1000L;

    private final View view;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ValueAnimator breathAnimator;

    private int alpha = FULL_ALPHA;

    public FocusPathDrawer(Context context, View view) {
        this.view = view;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.hwcommon_focused_path_width));
    }

    /**
     * Starts the breathing of the outline.
     */
    public void start() {
        stop();
        breathAnimator = ValueAnimator.ofInt(FULL_ALPHA, HALF_ALPHA);
        breathAnimator.setDuration(BREATH_DURATION);
        breathAnimator.setRepeatMode(ValueAnimator.REVERSE);
        breathAnimator.setRepeatCount(ValueAnimator.INFINITE);
        breathAnimator.addUpdateListener(animation -> {
            alpha = (Integer) animation.getAnimatedValue();
            view.invalidate();
        });
        breathAnimator.start();
    }

    /**
     * Stops the breathing and shows the outline at full opacity.
     */
    public void stop() {
        if (breathAnimator != null) {
            breathAnimator.cancel();
            breathAnimator = null;
        }
        alpha = FULL_ALPHA;
    }

    /**
     * Draws the outline path in the given colour.
     *
     * @param canvas the canvas of the view
     * @param path the outline, around the view's bounds
     * @param rect the outline's bounds
     * @param color the colour, whose own alpha is scaled by the breathing
     */
    public void draw(Canvas canvas, Path path, Rect rect, int color) {
        if (path.isEmpty() || rect.isEmpty()) {
            return;
        }
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / FULL_ALPHA);
        canvas.drawPath(path, paint);
    }
}
