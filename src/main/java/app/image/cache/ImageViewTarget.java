/*
 * Wraps an ImageView in a weak reference so a pending thumbnail request does not keep the view
 * alive, and sets bitmaps or drawables on it only from the main thread. Each setter returns false
 * when it did nothing, either off the main thread or after the view was collected.
 */
package app.image.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.huawei.android.backup.base.widget.MultiImageView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 图片视图类
 */
public class ImageViewTarget implements ImageTarget {
    /**
     * 视图
     */
    public Reference<ImageView> viewRef;

    public boolean replaceExisting;

    /**
     * ImageViewTarget构造函数
     *
     * @param imageView imageView
     */
    public ImageViewTarget(ImageView imageView) {
        this(imageView, true);
    }

    public ImageViewTarget(ImageView imageView, boolean replaceExisting) {
        super();
        this.viewRef = new WeakReference<ImageView>(imageView);
        this.replaceExisting = replaceExisting;
    }

    public boolean setBitmap(Bitmap bitmap) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        ImageView imageView = viewRef.get();
        if (imageView == null) {
            return false;
        }

        // A MultiImageView gets the bitmap as its main image and passed twice to setBitmaps.
        if (imageView instanceof MultiImageView) {
            ((MultiImageView) imageView).setMainBitmap(bitmap);
            ((MultiImageView) imageView).setBitmaps(bitmap, bitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        return true;
    }

    public boolean setDrawable(Drawable drawable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null once the view is collected, which ImageLoader.isTagMismatch treats as not
     * stale.
     */
    public Object getTag() {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            return imageView.getTag();
        } else {
            return null;
        }
    }

}
