/*
 * Stores small JPEG bitmaps as files in one cache directory on external storage and reads them
 * back, naming each file by a SHA-256 hex hash of its key. Writes go through WriteTask on a
 * single-thread executor or straight through saveBitmap, while loadBitmap rebuilds the same path
 * and returns null for a missing, empty, too large or oversized file, deleting the last three. The
 * constructor, run once by getInstance, checks the directory and sets the shared digest, so
 * hashKey returns null until then. The static lock serialises both singleton creation and every
 * use of the digest.
 */
package app.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import app.backup.storage.IoUtils;
import app.backup.storage.StorageVolumeUtil;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DiskBitmapCache {
    public static volatile DiskBitmapCache mInstance;
    public static ReentrantLock lock = new ReentrantLock();
    /**
     * API levels above N use one folder layout and older ones the other; the value is fixed at
     * class load, so the choice is made once per process.
     */
    public static final String mImageCacheDir = StorageVolumeUtil
        .getExternalStoragePath() + ((Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
        ? "/Acme/Backup/.temp/" : "/AcmeBackup/.temp/");
    /**
     * Result of the last directory check; writeBitmap rechecks only while it is true, so once a
     * check fails every later write returns early.
     */
    public static boolean mExist;
    public static final Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Shared by all hashKey calls; a MessageDigest keeps state between updates, so hashKey resets
     * it and holds lock while hashing. Left null if SHA-256 is unavailable.
     */
    public static MessageDigest digest = null;
    /**
     * 创建线程池
     */
    public ExecutorService executor;

    public DiskBitmapCache() {
        // Seeds mExist for writeBitmap on each construction.
        mExist = ensureDirectory(mImageCacheDir);
        // Core size 0, maximum 1 and an unbounded queue give at most one worker thread, so queued
        // writes run one at a time in submission order; the thread ends after 60 seconds idle and
        // a new one starts with the next task.
        executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            BackupLog.logError("DiskBitmapCache", "MessageDigest error, NoSuchAlgorithm");
        } catch (Exception ex) {
            digest = null;
            BackupLog.logError("DiskBitmapCache", "MessageDigest error.");
        }
    }

    public static String getCacheDir() {
        return mImageCacheDir;
    }

    /**
     * 获取sd卡缓存图片的单实例
     *
     * @return DiskBitmapCache
     */
    public static DiskBitmapCache getInstance() {
        // Double-checked locking: the volatile mInstance lets later calls skip the lock, and the
        // second check stops two threads that both saw null from building two instances.
        if (mInstance == null) {
            lock.lock();
            try {
                if (mInstance == null) {
                    mInstance = new DiskBitmapCache();
                }
            } finally {
                lock.unlock();
            }
        }
        return mInstance;
    }

    /**
     * 同步存储图标
     *
     * @param bitmap 图标
     * @param key key
     */
    public static void saveBitmap(Bitmap bitmap, String key) {
        // Runs on the calling thread; key must already be the full file path, as WriteTask builds
        // it.
        writeBitmap(bitmap, key);
    }

    /**
     * 异步存储图标
     *
     * @param thumbnailKey 缩略图标key
     * @param bitmap 图标
     * @param key key
     */
    public void saveThumbnailAsync(Bitmap bitmap, String key, boolean thumbnailKey) {
        // A true thumbnailKey makes WriteTask append 128 to the hashed name, matching the path
        // loadBitmap(key, true) reads.
        WriteTask task = new WriteTask(key, bitmap, thumbnailKey);
        executor.execute(task);
    }

    /**
     * 异步存储图标
     *
     * @param bitmap 图标
     * @param key key
     */
    public void saveBitmapAsync(Bitmap bitmap, String key) {
        WriteTask task = new WriteTask(key, bitmap);
        executor.execute(task);
    }

    /**
     * 存储图标
     *
     * @param key key
     * @param bitmap 图标
     */
    public static void writeBitmap(Bitmap bitmap, String key) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            if (mExist) {
                mExist = ensureDirectory(mImageCacheDir);
            }
            if (!mExist) {
                BackupLog.logError("DiskBitmapCache", "create cache file error!", mImageCacheDir);
                return;
            }
            // key is used directly as a path here, unlike loadBitmap, which hashes it first.
            File thumbnailFile = SdCardFileUtils.getSdCardFile(key);
            if (!thumbnailFile.exists()) {
                if (!thumbnailFile.createNewFile()) {
                    BackupLog.logError("DiskBitmapCache", "create cache file error!", key);
                    return;
                }
            } else {
                // An existing empty file is reused as is; a non-empty one is deleted and recreated
                // so the write starts from an empty file.
                long size = thumbnailFile.length();
                if (size != 0) {
                    BackupLog.logError("DiskBitmapCache", "file exists ,delete and recreate!", mImageCacheDir);
                    if (!thumbnailFile.delete()) {
                        return;
                    }
                    if (!thumbnailFile.createNewFile()) {
                        BackupLog.logError("DiskBitmapCache", "createFile error!", key);
                        return;
                    }
                }
            }

            fileOutputStream = SdCardFileUtils.getSdCardFileOutputStream(thumbnailFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // A null or recycled bitmap leaves a zero-length file behind, which loadBitmap later
            // treats as invalid and deletes.
            if (bitmap != null && !bitmap.isRecycled()) {
                // Quality 100 is the highest JPEG quality setting.
                bitmap.compress(mCompressFormat, 100, bufferedOutputStream);
                bufferedOutputStream.flush();
            }
        } catch (FileNotFoundException e) {
            BackupLog.logError("DiskBitmapCache", "writeBitmapToFile writer error, FileNotFoundException");
        } catch (IOException e) {
            BackupLog.logError("DiskBitmapCache", "writeBitmapToFile writer error, IOException");
        } catch (Exception exception) {
            BackupLog.logError("DiskBitmapCache", "writeBitmapToFile writer error");
        } finally {
            // Closing the buffered stream also closes fileOutputStream beneath it.
            IoUtils.closeQuietly(bufferedOutputStream);
        }
    }

    /**
     * 读取图标
     *
     * @param key key
     * @return 图标
     */
    public Bitmap loadBitmap(String key) {
        return loadBitmap(key, false);
    }

    /**
     * 获取Bitmap
     *
     * @param key key
     * @param originSize originSize
     * @return Bitmap
     */
    public Bitmap loadBitmap(String key, boolean originSize) {
        // The path must match WriteTask.run: cache dir, separator, hash, optional 128, then
        // .cache. A null hash, when no digest exists, is appended as the text null.
        StringBuilder sBuilder = new StringBuilder(mImageCacheDir);
        sBuilder.append(File.separator);
        sBuilder.append(hashKey(key));
        if (originSize) {
            sBuilder.append(128);
        }
        sBuilder.append(".cache");
        File bitmapFile = SdCardFileUtils.getSdCardFile(sBuilder.toString());
        if (!bitmapFile.exists()) {
            return null;
        }
        long fileLength = bitmapFile.length();
        // Files over 100 KiB or empty are deleted and reported as missing; a 102400-byte file
        // passes, a 102401-byte file does not.
        if (fileLength > (100 * 1024) || fileLength == 0) {
            if (!bitmapFile.delete()) {
                BackupLog.logError("DiskBitmapCache", "delete fail1!", sBuilder);
            }
            return null;
        }
        FileInputStream inputStream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decode reads the width and height without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bitmapFile.getCanonicalPath(), options);
            int thumbWidth = options.outWidth;
            int thumbHeight = options.outHeight;
            // Either side over 168 pixels rejects the file: 200x100 is deleted, 168x168 goes on to
            // be decoded.
            if (thumbWidth > 168 || thumbHeight > 168) {
                BackupLog.logInfo("DiskBitmapCache", "decodeFile(File f) ", bitmapFile.getCanonicalPath());
                if (!bitmapFile.delete()) {
                    BackupLog.logError("DiskBitmapCache", "delete fail2!", sBuilder);
                }
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            inputStream = SdCardFileUtils.getSdCardFileInputStream(bitmapFile);
            // decodeStream returns null if the bytes are not a decodable image; the stream is
            // closed in finally either way.
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            BackupLog.logError("DiskBitmapCache", "decodeFile error, IOException.");
        } catch (Exception e) {
            BackupLog.logError("DiskBitmapCache", "decodeFile error ");
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * 计算key的SHA-256摘要
     *
     * @param key key
     * @return key
     */
    public static String hashKey(String key) {
        String cacheKey;
        // Returns null before any instance exists or when SHA-256 was unavailable.
        if (digest == null) {
            return null;
        }
        DiskBitmapCache.lock.lock();

        try {
            digest.reset();
            // BigInteger with signum 1 reads the digest bytes as a positive number; toString(16)
            // drops leading zeros, so a digest starting with byte 0x0a gives a 63-character name
            // starting with a. Reads and writes both use this method, so names still match.
            cacheKey = (key == null ? null : new BigInteger(1, digest.digest(key.getBytes(Charset.defaultCharset()))).toString(16));
        } finally {
            DiskBitmapCache.lock.unlock();
        }

        return cacheKey;
    }

    /**
     * 判断路径是否存在,不存在是否创建文件夹
     *
     * @param folderPath 文件夹
     * @return boolean
     */
    public static boolean ensureDirectory(String folderPath) {
        BackupLog.logInfo("DiskBitmapCache", "folderPath = ", folderPath);
        if (folderPath == null) {
            return false;
        }
        boolean exist = false;
        File folder = SdCardFileUtils.getSdCardFile(folderPath);
        // An existing directory returns true at once without checking for .nomedia.
        if (folder.exists() && folder.isDirectory()) {
            return true;
        } else {
            File fileParent = folder.getParentFile();
            if (!fileParent.exists() && !fileParent.mkdirs()) {
                BackupLog.logError("DiskBitmapCache", "create .parent file error!");
            }
            // mkdirs also builds any missing parents, so a failed parent creation above is only
            // logged.
            if ((folder.exists() && folder.isDirectory()) || folder.mkdirs()) {
                exist = true;
            }
        }
        if (exist) {
            // An empty .nomedia file tells the Android media scanner to skip this folder, keeping
            // cached images out of media listings.
            File noMedia = SdCardFileUtils.getSdCardFile(folderPath + File.separator
                + ".nomedia");
            BackupLog.logInfo("DiskBitmapCache", "noMedia path = ", noMedia.getPath());
            if (!noMedia.exists()) {
                try {
                    if (!noMedia.createNewFile()) {
                        BackupLog.logError("DiskBitmapCache", "create .noMedia file error!");
                    }
                } catch (IOException exception) {
                    BackupLog.logError("DiskBitmapCache", "create .noMedia file error!");
                }
            }
        }
        return exist;
    }

    /**
     * 写任务类
     */
    static class WriteTask implements Runnable {
        public String key;

        public boolean thumbnailKey;

        public Bitmap bitmap;

        public WriteTask(String key, Bitmap bitmap) {
            this.key = key;
            this.bitmap = bitmap;
        }

        public WriteTask(String key, Bitmap bitmap, boolean thumbnailKey) {
            this.key = key;
            this.bitmap = bitmap;
            this.thumbnailKey = thumbnailKey;
        }

        @Override
        public void run() {
            StringBuilder sBuilder = new StringBuilder(DiskBitmapCache.getCacheDir());
            sBuilder.append(File.separator);
            sBuilder.append(hashKey(key));
            if (thumbnailKey) {
                sBuilder.append(128);
            }
            sBuilder.append(".cache");
            DiskBitmapCache.saveBitmap(bitmap, sBuilder.toString());
            // Drops the task's reference so the bitmap is not held by it after the write.
            bitmap = null;
        }
    }
}
