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
     * Process before drawing the ImageView.
     *
     * @param view the ImageView to draw;
     */
    void onPreDraw(@NonNull ImageView view);

    /**
     * Process while drawing the ImageView.
     *
     * @param view reference of ImageView to draw;
     * @param canvas reference of canvas;
     * @param src reference of src array;
     * @param dst reference of dst array;
     */
    void onDraw(@NonNull ImageView view, @NonNull Canvas canvas,
            int[] src, int[] dst);

    /**
     * Process after drawing the ImageView.
     *
     * @param view the ImageView which has been drawn over;
     */
    void onPostDraw(@NonNull ImageView view);
}
