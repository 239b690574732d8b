package app.imageview.touch;

import android.graphics.Canvas;
import android.widget.ImageView;

import androidx.annotation.NonNull;

/**
 * Draw listener for ImageView.
 *
 */
public interface ImageViewDrawListener {
    /**
     * Called when the effect is removed from the ImageView.
     *
     * @param view the ImageView to draw;
     */
    void onEffectRemoved(@NonNull ImageView view);

    /**
     * Process while drawing the ImageView.
     *
     * @param view reference of ImageView to draw;
     * @param canvas reference of canvas;
     * @param locationInWindow the view's x and y in its window;
     * @param windowSize the window's width and height;
     */
    void onDraw(@NonNull ImageView view, @NonNull Canvas canvas,
            int[] locationInWindow, int[] windowSize);

    /**
     * Called when the effect is set on the ImageView.
     *
     * @param view the ImageView to draw;
     */
    void onEffectSet(@NonNull ImageView view);
}
