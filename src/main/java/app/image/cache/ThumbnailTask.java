/*
 * Produces a thumbnail bitmap for one media path and posts it to a Handler. `run` looks in the
 * shared `ImageCache` memory cache first, then the disk cache, and only then generates a bitmap:
 * `createThumbnail` handles kind 503 and `loadVideoThumbnail` handles kind 505. A generated bitmap
 * is stored back in memory before it is sent as a `Message`. The `path` and `isLarge` fields drive
 * every method: `isLarge` picks the MINI or MICRO source kind, the larger size limits and the
 * separate "true"-suffixed cache key. `run` clears `path` and `handler` when it finishes, so an
 * instance serves a single run.
 */
package app.image.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import app.common.ui.TaskRunner;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class ThumbnailTask implements Runnable {

    private static final String TAG = "CreateThumbnailBaseThread";

    /**
     * Only column the video query needs: the row id that matches `path`, which is then used to
     * fetch the stored thumbnail.
     */
    public static final String[] PROJECTION = new String[] {
            MediaStore.Video.Media._ID
    };

    /**
     * Receives the result message; `release` nulls it, so `sendResult` must happen before
     * `release`, as it does in `run`.
     */
    public Handler handler;

    public String path;

    /**
     * Selects the generation route in `run` when both caches miss; any value other than 503 or
     * 505, including the default -1, yields no bitmap.
     */
    public int kind = -1;

    /**
     * Copied into `arg1` of the result message so the receiver can tell which request it answers.
     */
    public int messageArg = -1;

    public boolean isLarge;

    /**
     * Constructor Method
     * 
     * @param kind kind
     * @param messageArg message argument
     * @param path path
     * @param handler handler
     * @param isLarge is large picture
     */
    public ThumbnailTask(int kind, int messageArg, String path, Handler handler, boolean isLarge) {
        this.handler = handler;
        this.path = path;
        this.kind = kind;
        this.messageArg = messageArg;
        this.isLarge = isLarge;
    }

    /**
     * Get thumbnail
     * 
     * @param context application context
     * @return bitmap
     */
    public final Bitmap getVideoThumb(Context context) {
        if (!isLarge) {
            // The small variant uses the MICRO frame as is, with no resizing.
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        } else {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            float densityScale = context.getResources().getDisplayMetrics().density;
            // Converts a 78x50 dp box to pixels; for example, density 2.0 gives 156x100. The
            // option recycles the MINI frame once the crop is made.
            int width = (int) (78.0F * densityScale);
            int height = (int) (densityScale * 50.0F);
            return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
    }

    /**
     * Rotate bitmap
     * @param bitmap bitmap
     * @return rotated bitmap
     */
    public final Bitmap rotateBitmap(Bitmap bitmap) {
        try {
            // An unreadable file throws IOException, which is logged, and the input bitmap is
            // returned unrotated.
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Orientations other than 90, 180 and 270, including undefined and the flips, reach
            // `createBitmap` with an identity matrix.
            if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                Matrix matrix = new Matrix();
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;

                    default:
                        break;
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            BackupLog.logError(TAG, "rotateBitmapForJPG");
        }
        return bitmap;
    }

    public final Bitmap loadVideoThumbnail(Context context) {
        if (context == null) {
            return null;
        }
        Bitmap oldBitmap = null;
        Bitmap newBitmap = null;
        Bitmap finalBitmap = null;
        try {
            oldBitmap = queryVideoThumbnail(context);
            if (oldBitmap == null) {
                // When the media store has no thumbnail, the query is retried once after a 2 s
                // pause. Only after that does the code decode a frame from the file itself. An
                // interrupt during the sleep restores the thread's interrupt flag and returns
                // null.
                Thread.sleep(2000L);
                oldBitmap = queryVideoThumbnail(context);
                if (oldBitmap == null) {
                    oldBitmap = getVideoThumb(context);
                }
                if (oldBitmap == null) {
                    return null;
                }
            }
            // Canvas drawing needs a mutable bitmap, so the source is copied into an ARGB_8888
            // mutable copy.
            newBitmap = Bitmap.createBitmap(oldBitmap).copy(Bitmap.Config.ARGB_8888, true);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.argb(255, 172, 172, 172));
            paint.setStyle(Paint.Style.STROKE);
            Canvas canvas = new Canvas(newBitmap);
            // Draws a grey outline around the copy; a stroke paint with the default width draws a
            // hairline.
            canvas.drawRect(0F, 0F, (float) oldBitmap.getWidth(), (float) oldBitmap.getHeight(), paint);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            if ((newBitmap != null) && (!newBitmap.isRecycled())) {
                if (!isLarge) {
                    // The small variant saves the outlined copy to disk and also returns it.
                    DiskBitmapCache.getInstance().saveBitmapAsync(newBitmap, path);
                } else {
                    Matrix matrix = new Matrix();
                    // The large variant scales the copy to three quarters; for example, 156x100
                    // becomes 117x75. That scaled bitmap is saved and returned.
                    matrix.postScale(0.75F, 0.75F);
                    finalBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(),
                            matrix, true);
                    DiskBitmapCache.getInstance().saveThumbnailAsync(finalBitmap, path, true);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            BackupLog.logError(TAG, "getVideoThumbnailExt InterruptedException.");
        } catch (Exception e) {
            BackupLog.logError(TAG, "getVideoThumbnailExt");
        } finally {
            // Runs on every exit, including the early null return. It recycles the source, and the
            // outlined copy only when `isLarge`, because the small variant returns that copy.
            recycleBitmaps(oldBitmap, newBitmap);
        }
        return isLarge ? finalBitmap : newBitmap;
    }

    /**
     * Get max file size
     * 
     * @return the file size to get
     */
    public final int getMaxFileSize() {
        // Byte thresholds of 100 KB for large and 10 KB for small; `createThumbnail` decodes files
        // below this size directly.
        return isLarge ? 102400 : 10240;
    }

    @Override
    public void run() {
        ImageCache cache = ImageCache.getInstance();
        Bitmap bitmap = null;
        try {
            if (!isLarge) {
                // The memory-cache key differs by variant, so a small and a large thumbnail of one
                // path are cached separately.
                bitmap = cache.getBitmap(path);
            } else {
                bitmap = cache.getBitmapAs(path, true);
            }

            // A recycled cached bitmap counts as a miss, just like an absent one.
            if (null == bitmap || bitmap.isRecycled()) {
                if (!isLarge) {
                    bitmap = DiskBitmapCache.getInstance().loadBitmap(path);
                } else {
                    bitmap = DiskBitmapCache.getInstance().loadBitmap(path, true);
                }
                if (null == bitmap || bitmap.isRecycled()) {
                    if (kind == 503) {
                        bitmap = createThumbnail();
                    } else if (kind == 505) {
                        bitmap = loadVideoThumbnail(HwBackupBaseApplication.getInstance()
                                .getApplicationContext());
                    } else {
                        bitmap = null;
                    }
                }
                // Only usable bitmaps are cached; `putBitmapAs` keeps any entry already stored
                // under the key.
                if ((null != bitmap) && (!bitmap.isRecycled())) {
                    if (!isLarge) {
                        cache.putBitmap(bitmap, path);
                    } else {
                        cache.putBitmapAs(bitmap, path, true);
                    }
                }
            }
            // No message is sent when nothing was produced, so the receiver hears nothing on
            // failure.
            if ((null != bitmap) && (!bitmap.isRecycled())) {
                sendResult(bitmap);
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "run, IllegalArgument error");
        } catch (Exception e) {
            BackupLog.logError(TAG, "run, error");
        } finally {
            // Runs even after an exception, so the task drops its path and handler in every case.
            release();
        }
    }

    /**
     * The second bitmap is recycled only when `isLarge`, since in the small case it is the value
     * handed back to the caller.
     */
    public final void recycleBitmaps(Bitmap oldBitmap, Bitmap finalBitmap) {
        if ((oldBitmap != null) && (!oldBitmap.isRecycled())) {
            oldBitmap.recycle();
        }
        if (isLarge) {
            if ((finalBitmap != null) && (!finalBitmap.isRecycled())) {
                finalBitmap.recycle();
            }
        }
    }

    public final Bitmap queryVideoThumbnail(Context context) {
        if (context == null) {
            return null;
        }
        int videoId = 0;
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        Bitmap oldBitmap = null;
        Bitmap newBitmap = null;
        try {
            // Looks up media-store video rows whose DATA column equals `path` exactly.
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Video.Media.DATA + " = ? ", new String[] {
                            path
                    }, null);
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                // If several rows match, the id of the last row wins.
                do {
                    videoId = cursor.getInt(idColumn);
                } while (cursor.moveToNext());
            }
            if (!isLarge) {
                oldBitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoId,
                        MediaStore.Video.Thumbnails.MICRO_KIND, null);
            } else {
                oldBitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoId,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
                // For the large variant, the MINI thumbnail is cropped and scaled to 78x50 dp
                // using `TaskRunner`'s density, and the MINI source is recycled. The query cursor
                // is closed in `finally` on every path.
                newBitmap = oldBitmap;
                if (newBitmap != null && !newBitmap.isRecycled()) {
                    float density = TaskRunner.getDensity();
                    int width = (int) (78.0F * density);
                    int height = (int) (density * 50.0F);
                    oldBitmap = ThumbnailUtils.extractThumbnail(newBitmap, width, height,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "getVideoThumbnail() IllegalArgumentException.");
        } catch (Exception e) {
            BackupLog.logError(TAG, "getVideoThumbnail()");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return oldBitmap;
    }

    public final Bitmap decodeFile(File file) {
        FileInputStream fis = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A bounds-only decode reads the dimensions without allocating pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getCanonicalPath(), opt);
            int width = opt.outWidth;
            int height = opt.outHeight;
            BackupLog.logInfo(TAG, "Original width = ", width, ", Original height = ", height);
            // An image wider or taller than `getThumbnailSize` returns null; for example, 100x80
            // in small mode exceeds 96. This sends `createThumbnail` to its thumbnail fallback.
            if (width > getThumbnailSize() || height > getThumbnailSize()) {
                BackupLog.logInfo(TAG, "decodeFile: ", file.getCanonicalPath());
                return null;
            }
            opt.inJustDecodeBounds = false;
            // Decodes at full resolution from the SD-card stream, because the bounds check above
            // already capped the size.
            opt.inSampleSize = 1;
            fis = SdCardFileUtils.getSdCardFileInputStream(file);
            return BitmapFactory.decodeStream(fis, null, opt);
        } catch (IOException e) {
            BackupLog.logError(TAG, "decodeFile1, IOException.");
        } catch (Exception e) {
            BackupLog.logError(TAG, "decodeFile");
        } finally {
            // The stream is closed on both the success and the failure path; a close error is only
            // logged.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                BackupLog.logError(TAG, "close fis error!");
            }
        }
        return null;
    }

    public final Bitmap createThumbnail() {
        Bitmap image = null;
        Bitmap bitmapRotate = null;
        File file = SdCardFileUtils.getSdCardFile(path);

        // A missing path, or one that is not a regular file, yields null.
        if (!file.exists() || !file.isFile()) {
            return image;
        }

        // small file: decode directly, else fall back to a thumbnail
        if (file.length() < getMaxFileSize()) {
            // Bitmaps produced in this small-file branch are neither EXIF-rotated nor written to
            // the disk cache.
            image = decodeFile(file);
            if (image != null) {
                return image;
            }
            if (!isLarge) {
                return ThumbnailUtils.createImageThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            } else {
                Bitmap bitmap = ThumbnailUtils.createImageThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                // The large fallback is cropped to a 128x128 square, and the MINI source is
                // recycled.
                return ThumbnailUtils.extractThumbnail(bitmap, getThumbnailSize(), getThumbnailSize(),
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } else {
            // load big file,get thumbnail direct
            if (!isLarge) {
                image = ThumbnailUtils.createImageThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            } else {
                Bitmap bitmap = ThumbnailUtils.createImageThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                image = ThumbnailUtils.extractThumbnail(bitmap, getThumbnailSize(), getThumbnailSize(),
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }

            // Only `.jpg` and `.jpeg` paths, matched case-insensitively, get EXIF rotation.
            if (image != null && (path.toLowerCase(Locale.getDefault()).endsWith(".jpg")
                    || path.toLowerCase(Locale.getDefault()).endsWith(".jpeg"))) {
                bitmapRotate = rotateBitmap(image);
            } else {
                bitmapRotate = image;
            }

            // Save the image locally
            if (!isLarge) {
                // Large-file results are written to the disk cache, so later runs find them before
                // regenerating.
                DiskBitmapCache.getInstance().saveBitmapAsync(bitmapRotate, path);
            } else {
                DiskBitmapCache.getInstance().saveThumbnailAsync(bitmapRotate, path, true);
            }
        }
        return bitmapRotate;
    }

    public final int getThumbnailSize() {
        // Pixel limit per side, used both by the bounds check in `decodeFile` and by the square
        // crop.
        return isLarge ? 128 : 96;
    }

    public final void release() {
        path = null;
        handler = null;
    }

    /**
     * Callback the result
     * 
     * @param bitmap bitmap
     */
    public final void sendResult(Bitmap bitmap) {
        // Takes a pooled `Message` carrying the bitmap and the caller's argument, then posts it to
        // the handler's thread.
        Message message = Message.obtain();
        message.obj = bitmap;
        message.arg1 = messageArg;
        handler.sendMessage(message);
    }
}
