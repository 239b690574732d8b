/*
 * Shows thumbnails in ImageViews: a cached bitmap is set at once, otherwise a placeholder chosen
 * by file type is shown and, unless requests are paused, a ThumbnailTask is started whose result
 * comes back through a ThumbnailHandler. Each request carries a requestId that is compared with
 * the view's Integer tag, so results for a view that has since been reused are dropped. check()
 * must run before displayInto, since it fills mResources and mCache lazily from the application.
 */
package app.image.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.common.ui.TaskRunner;
import app.log.BackupLog;
import app.resource.drawable.DrawableRes;

import com.huawei.android.backup.base.HwBackupBaseApplication;

public class ImageLoader {
    public static volatile ImageLoader mInstance;

    public boolean mRequestsPaused = false;

    public ImageCache mCache;

    public Resources mResources;

    public static ImageLoader getInstance() {
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader();
                }
            }
        }
        return mInstance;
    }

    /**
     * synchronized so concurrent first calls assign each field only once; later calls find both
     * set and do nothing.
     */
    public final synchronized void check() {
        if (mResources == null) {
            mResources = HwBackupBaseApplication.getInstance().getResources();
        }
        if (mCache == null) {
            mCache = ImageCache.getInstance();
        }
    }

    public void pauseRequests() {
        this.mRequestsPaused = true;
    }

    public void resumeRequests() {
        this.mRequestsPaused = false;
    }

    public final synchronized ImageCache getCache() {
        return mCache;
    }

    public void display(String key, int requestId, ImageView imageView, int fileType, boolean isLarge) {
        check();
        displayInto(key, requestId, new ImageViewTarget(imageView), fileType, isLarge);
    }

    /**
     * Callers other than display must have called check() first, or cache and mResources are null.
     */
    public final void displayInto(String key, int requestId, ImageViewTarget target, int fileType, boolean isLarge) {
        ImageCache cache = getCache();
        // isLarge is passed both to the cache lookup and to any ThumbnailTask started below.
        Bitmap bitmap = cache.getBitmapAs(key, isLarge);
        if (bitmap != null && !bitmap.isRecycled()) {
            target.setBitmap(bitmap);
        } else {
            setPlaceHolderOfThumbnail(fileType, target);
            // Requests are made only while mRequestsPaused is false, that is, before pauseRequests()
            // or after resumeRequests().
            if (!mRequestsPaused) {
                requestThumbnail(key, requestId, target, fileType, isLarge);
            }
        }
    }

    // 按文件类型设置占位图标
    private void setPlaceHolderOfThumbnail(int fileType, ImageViewTarget target) {
        // Each listed fileType has its own drawable; any other value falls back to ic_video.
        switch (fileType) {
            case 504:
                target.setDrawable(mResources.getDrawable(DrawableRes.ic_music));
                break;
            case 5066:
                target.setDrawable(mResources.getDrawable(DrawableRes.ic_file_document_normal));
                break;
            case 5065:
                target.setDrawable(mResources.getDrawable(DrawableRes.icon_compress));
                break;
            case 503:
                target.setDrawable(mResources.getDrawable(DrawableRes.ic_gallery));
                break;
            case 5064:
                target.setDrawable(mResources.getDrawable(DrawableRes.pdf));
                break;
            case 5063:
                target.setDrawable(mResources.getDrawable(DrawableRes.icon_ppt));
                break;
            case 5061:
                target.setDrawable(mResources.getDrawable(DrawableRes.icon_xls));
                break;
            case 5062:
                target.setDrawable(mResources.getDrawable(DrawableRes.icon_word));
                break;
            default:
                target.setDrawable(mResources.getDrawable(DrawableRes.ic_video));
                break;
        }
    }

    public final void requestThumbnail(String key, int requestId, ImageViewTarget target, int fileType,
        boolean isLarge) {
        try {
            // ThumbnailHandler uses the no-argument Handler constructor, which binds to the
            // calling thread's Looper and throws if it has none, logged below; since setBitmap
            // acts only on the main thread, results show only when this runs there.
            ThumbnailHandler handler = new ThumbnailHandler(this, target, requestId);
            ThumbnailTask task = new ThumbnailTask(fileType, requestId, key, handler, isLarge);
            TaskRunner.execute(task);
        } catch (IllegalArgumentException exception) {
            BackupLog.logError("ImageLoader", "getThumbnail IllegalArgumentException.");
        } catch (Exception exception) {
            BackupLog.logError("ImageLoader", "getThumbnail");
        }
    }

    public static boolean isStale(final ImageLoader loader, final ImageViewTarget target, final int currentRequestId) {
        return loader.isTagMismatch(target, currentRequestId);
    }

    public final boolean isTagMismatch(final ImageViewTarget target, final int currentRequestId) {
        Object tag = target.getTag();
        // A null tag, from a collected or untagged view, or a non-Integer tag never counts as
        // stale; tag 7 with request 5 is stale and the result is dropped.
        return tag instanceof Integer && (int) tag != currentRequestId;
    }
}
