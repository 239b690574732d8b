/*
 * Receives a thumbnail Bitmap in msg.obj on its Looper's thread and sets it on the target, unless
 * the view's tag shows a newer request, the bitmap is null, or it was recycled.
 */
package app.image.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class ThumbnailHandler extends Handler {
    public final ImageViewTarget target;

    public final ImageLoader loader;

    public final int requestId;

    public ThumbnailHandler(ImageLoader loader, ImageViewTarget target, int requestId) {
        this.loader = loader;
        this.target = target;
        this.requestId = requestId;
    }

    @Override
    public void handleMessage(Message msg) {
        if (ImageLoader.isStale(loader, target, requestId)) {
            return;
        }
        if (msg.obj == null) {
            return;
        }
        // msg.obj must be a Bitmap; any other type throws ClassCastException here.
        Bitmap bitmap = (Bitmap) msg.obj;
        if (!bitmap.isRecycled()) {
            target.setBitmap(bitmap);
        }
    }
}
