package app.imageview.touch;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import c.c.i.r.events.CompoundEventDetector;
import com.huawei.uikit.hwimageview.widget.HwImageView;

/**
 * Scroll listener of ImageView.
 *
 */
public class ImageViewTouchListener implements CompoundEventDetector.ScrollListener {
    public final HwImageView view;

    /**
     * Constructor of scroll listener for ImageView.
     *
     * @param view reference of ImageView;
     */
    public ImageViewTouchListener(final HwImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScroll(final float delta, @NonNull final MotionEvent event) {
        // The second call runs only when the first returns false, with delta > 0 as its direction
        // flag.
        if (!view.nearlyEqual(delta, 0)) {
            view.handleScaleEvent(delta > 0, event);
        }
        // Always reports the scroll as handled, whichever branch ran.
        return true;
    }
}
