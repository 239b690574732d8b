package app.image.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

@SuppressLint("NewApi")
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // Removed bitmaps may still be drawn or written by their holders; the
        // garbage collector reclaims them once no longer referenced.
        super.entryRemoved(evicted, key, oldValue, newValue);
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
