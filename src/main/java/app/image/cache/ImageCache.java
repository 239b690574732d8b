package app.image.cache;

import android.graphics.Bitmap;

import java.util.concurrent.locks.ReentrantLock;

public final class ImageCache {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile ImageCache instance = null;

    public static ReentrantLock lock = new ReentrantLock();

    public BitmapLruCache cache;

    /**
     * Constructor Method
     */
    public ImageCache() {
        // 8 MB of bitmap memory
        cache = new BitmapLruCache(8388608);
    }

    /**
     * Get a unique instance
     */
    public static ImageCache getInstance() {
        if (instance == null) {
            lock.lock();
            try {
                // Rechecked under the lock so two threads passing the first check build only one
                // instance.
                if (instance == null) {
                    instance = new ImageCache();
                }
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    /**
     * Put the bitmap into the cache
     *
     * @param bitmap bitmap
     * @param key bitmap key
     */
    public void putBitmap(Bitmap bitmap, String key) {
        putBitmapAs(bitmap, key, false);
    }

    /**
     * Put the bitmap into the cache
     *
     * @param bitmap bitmap
     * @param key bitmap key
     * @param isLarge is large picture
     */
    public void putBitmapAs(Bitmap bitmap, String key, boolean isLarge) {
        lock.lock();
        try {
            // change KEY to saveKey
            String saveKey = DiskBitmapCache.hashKey(key);

            // A null hashed key caches nothing.
            if (saveKey != null) {
                if (isLarge) {
                    // Large entries use the hashed key with "true" appended, e.g. "abc" becomes
                    // "abctrue", so the small and large bitmaps of one path sit apart.
                    StringBuilder sb = new StringBuilder(saveKey);
                    sb.append(isLarge);
                    String largeSaveKey = sb.toString();
                    // The first bitmap for a key wins; a later one is not cached and stays with
                    // the caller.
                    if (cache.get(largeSaveKey) == null) {

                        cache.put(largeSaveKey, bitmap);
                    }
                } else {
                    if (cache.get(saveKey) == null) {
                        cache.put(saveKey, bitmap);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get bitmap
     *
     * @param key bitmap key
     * @return the bitmap
     */
    public Bitmap getBitmap(String key) {
        return getBitmapAs(key, false);
    }

    /**
     * Get bitmap
     *
     * @param key bitmap key
     * @param isLarge is large picture
     * @return the bitmap
     */
    public Bitmap getBitmapAs(String key, boolean isLarge) {
        // change KEY to saveKey
        String saveKey = DiskBitmapCache.hashKey(key);

        if (saveKey == null) {
            return null;
        } else {
            if (isLarge) {
                // Must build the key exactly as putBitmapAs does, or large lookups miss.
                StringBuilder sb = new StringBuilder(saveKey);
                sb.append(isLarge);
                String largeSaveKey = sb.toString();
                return cache.getBitmap(largeSaveKey);
            } else {
                return cache.getBitmap(saveKey);
            }
        }
    }
}
