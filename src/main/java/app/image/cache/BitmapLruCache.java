package app.image.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Removed bitmaps are not recycled: their holders may still draw or write them, and the garbage
 * collector reclaims them once no longer referenced.
 */
@SuppressLint("NewApi")
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    @SuppressLint("NewApi")
    public int sizeOf(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        } else {
            return bitmap.getByteCount();
        }
    }
}
