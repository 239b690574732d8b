package app.ui.kit.imageview.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.imageview.touch.ImageViewDrawListener;

/**
 * Parallax effect: the picture is drawn a little taller than its view and slides inside it as the
 * view moves up or down the window.
 */
public class ParallaxDrawListener implements ImageViewDrawListener {
    /**
     * Share of the view's height by which the picture overhangs at each edge.
     */
    private static final float OVERHANG = 0.1f;

    private ImageView.ScaleType savedScaleType;

    private final Matrix matrix = new Matrix();

    /**
     * Called when the effect is removed: gives the view its scale type back.
     */
    @Override
    public void onEffectRemoved(@NonNull ImageView view) {
        if (savedScaleType != null) {
            view.setScaleType(savedScaleType);
        }
    }

    @Override
    public void onDraw(@NonNull ImageView view, @NonNull Canvas canvas, int[] locationInWindow,
        int[] windowSize) {
        Drawable drawable = view.getDrawable();
        int width = view.getWidth();
        int height = view.getHeight();
        if (drawable == null || windowSize[1] == 0 || width == 0 || height == 0
            || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) width / drawable.getIntrinsicWidth(),
            height * (1 + 2 * OVERHANG) / drawable.getIntrinsicHeight());
        float extra = drawable.getIntrinsicHeight() * scale - height;
        // -0.5 at the top of the window, 0.5 at its bottom.
        float position = (locationInWindow[1] + height / 2f) / windowSize[1] - 0.5f;
        position = Math.max(-0.5f, Math.min(0.5f, position));
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f, -extra * (0.5f + position));
        if (!matrix.equals(view.getImageMatrix())) {
            view.setImageMatrix(matrix);
        }
    }

    /**
     * Called when the effect is set: the view then draws through its own image matrix.
     */
    @Override
    public void onEffectSet(@NonNull ImageView view) {
        savedScaleType = view.getScaleType();
        view.setScaleType(ImageView.ScaleType.MATRIX);
    }
}
