package app.imageview.touch;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.huawei.uikit.hwimageview.widget.HwImageView;

/**
 * Outline provider of ImageView.
 *
 */
public class ImageViewOutline extends ViewOutlineProvider {
    public final HwImageView view;
    public final Drawable drawable;

    /**
     * Constructor of provider for outline.
     *
     * @param view reference of view to do outline;
     * @param drawable reference of drawable;
     */
    public ImageViewOutline(final HwImageView view, final Drawable drawable) {
        this.view = view;
        this.drawable = drawable;
    }

    /**
     * The outline always comes from the drawable given at construction. The view argument, which
     * shadows the field, does not affect the result.
     */
    @Override
    public void getOutline(final View view, final Outline outline) {
        drawable.getOutline(outline);
    }
}
