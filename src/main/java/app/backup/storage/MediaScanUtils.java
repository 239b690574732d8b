/*
 * Asks the media scanner to index a file or folder, picking a route by what the device supports.
 * scanMedia is the entry point. When hasScanReceivers finds a receiver for a folder-scan
 * broadcast, scanPath builds a file or folder scan intent, and sendRealBroadcast sends it with
 * StrictMode's file-URI exposure check switched off around the send. Otherwise, from KitKat on,
 * MediaScannerConnection is called directly, per file or per entry of a folder through scanFolder.
 * Below KitKat a media-mounted broadcast is sent. The two StrictMode methods are resolved once by
 * reflection at class load. If either is missing, hasScanReceivers returns false, so scanMedia
 * falls back to the direct or mounted routes.
 */
package app.backup.storage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.huawei.android.content.IntentExEx;

import app.log.BackupLog;
import app.log.HuaweiRomFlags;
import app.log.SdCardFileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 通知媒体库扫描特定文件或者目录.
 */
public abstract class MediaScanUtils {

    /**
     * Captured once at class load. scanMedia compares it against KITKAT.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Stays null if StrictMode or either method cannot be resolved. Both broadcast helpers treat a
     * null as no broadcast support.
     */
    public static Method disableDeathMethod = null;

    public static Method enableDeathMethod = null;

    static {
        try {
            // The methods are looked up by name, since they are not part of the public SDK.
            Class<?> clsStrictMode = Class.forName("android.os.StrictMode");
            disableDeathMethod = clsStrictMode.getMethod("disableDeathOnFileUriExposure");
            enableDeathMethod = clsStrictMode.getMethod("enableDeathOnFileUriExposure");
        } catch (ClassNotFoundException e) {
            BackupLog.logError("MediaScanUtils",
                "load class android.os.StrictMode error: ClassNotFoundException!");
        } catch (NoSuchMethodException e) {
            BackupLog.logError("MediaScanUtils",
                "load class android.os.StrictMode method error : NoSuchMethodException!");
        } catch (SecurityException e) {
            BackupLog.logError("MediaScanUtils",
                "load class android.os.StrictMode method error : SecurityException !");
        }
    }

    /**
     * 发送扫描某一路径的Broadcast.
     *
     * @param context : context
     * @param srcPath 路径
     * @param isFile 文件flag
     */
    public static void scanPath(final Context context, final String srcPath, boolean isFile) {
        if ((context == null) || (srcPath == null)) {
            return;
        }

        Intent scanMediaRawIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Adds vendor flag 16 through IntentExEx from Android O on. Older releases send the
            // intent without it.
            IntentExEx.addHwFlags(scanMediaRawIntent, 16);
        }
        if (isFile) {
            scanMediaRawIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanMediaRawIntent.setData(Uri.parse("file://" + srcPath));
        } else {
            // Folder scans use the vendor action above N and the android-prefixed action at N and
            // below. hasScanReceivers chooses its action by the same test, so the probe matches
            // the intent that is sent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                scanMediaRawIntent.setAction("huawei.intent.action.MEDIA_SCANNER_SCAN_FOLDER");
            } else {
                scanMediaRawIntent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FOLDER");
            }
            scanMediaRawIntent.setData(Uri.parse("file://" + srcPath));
        }

        sendRealBroadcast(context, scanMediaRawIntent);
    }

    public static void sendMountedBroadcast(Context context) {
        if(context != null){
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Intent.ACTION_MEDIA_MOUNTED);
            // Bare file scheme with no path, so receivers filtering on the file scheme match.
            broadcastIntent.setData(Uri.parse("file://"));
            broadcastIntent.putExtra("filemanager.flag", true);
            context.sendBroadcast(broadcastIntent);
        }
    }

    public static void sendRealBroadcast(final Context myContext, Intent scanMediaRawIntent) {
        // Returns without sending if reflection failed. scanMedia only gets here after
        // hasScanReceivers, which already returns false in that case.
        if ((disableDeathMethod == null) || (enableDeathMethod == null)) {
            return;
        }

        try {
            disableDeathMethod.invoke(null);
            // 通知media发送广播
            myContext.sendBroadcast(scanMediaRawIntent);
        } catch (IllegalAccessException e) {
            BackupLog.logError("MediaScanUtils", "sendRealBroadcast IllegalAccessException ");
        } catch (IllegalArgumentException e) {
            BackupLog.logError("MediaScanUtils", "sendRealBroadcast IllegalArgumentException ");
        } catch (InvocationTargetException e) {
            BackupLog.logError("MediaScanUtils", "sendRealBroadcast InvocationTargetException ");
        } finally {
            // Re-enabled in finally so the check is restored even when the send throws.
            try {
                enableDeathMethod.invoke(null);
            } catch (IllegalAccessException e) {
                BackupLog.logError("MediaScanUtils", "sendRealBroadcast IllegalAccessException ");
            } catch (IllegalArgumentException e) {
                BackupLog.logError("MediaScanUtils", "sendRealBroadcast IllegalArgumentException ");
            } catch (InvocationTargetException e) {
                BackupLog.logError("MediaScanUtils", "sendRealBroadcast InvocationTargetException ");
            }
        }
    }

    /**
     * 是否有接收scan_folder广播的接收者.
     *
     * @return boolean, 判断结果
     */
    public static boolean hasScanReceivers(Context context) {

        boolean result = false;
        if ((disableDeathMethod == null) || (enableDeathMethod == null)) {
            return result;
        }

        // Context is dereferenced without a check; scanMedia guards it before calling.
        PackageManager pm = context.getPackageManager();
        Intent sanfolderRawIntent = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            sanfolderRawIntent = new Intent("huawei.intent.action.MEDIA_SCANNER_SCAN_FOLDER");
        } else {
            sanfolderRawIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FOLDER");
        }
        sanfolderRawIntent.setData(Uri.parse("file://"));

        // Only receivers whose filters accept the action together with file-scheme data are
        // counted in this first query.
        List<ResolveInfo> receiversWithData = pm.queryBroadcastReceivers(sanfolderRawIntent, 0);
        if (!receiversWithData.isEmpty()) {
            return true;
        } else if (HuaweiRomFlags.isEnabled()) {
            List<ResolveInfo> receiversWithoutData = pm.queryBroadcastReceivers(
                    new Intent("huawei.intent.action.MEDIA_SCANNER_SCAN_FOLDER"), 0);
            if (!CollectionUtils.isEmpty(receiversWithoutData)){
                BackupLog.logInfo("MediaScanUtils", "receiversWithoutData");
                return true;
            }
        }
        return result;
    }

    /**
     * 扫描Sdcard目录下的文件.
     *
     * @param context : context
     * @param fid sdcard中的目录
     */
    public static void scanFolder(Context context, String fid) {
        if ((context == null) || (fid == null)) {
            return;
        }

        File sdcardfolder = SdCardFileUtils.getSdCardFile(fid);
        // A path that is not a directory, or does not exist, scans nothing.
        if (sdcardfolder.isDirectory()) {

            // listFiles returns null on an I/O error or when the directory is unreadable, which
            // also ends the scan.
            File[] files = sdcardfolder.listFiles();
            if (files == null) {
                return;
            }

            for (File sdcardfile : files) {
                // Only direct regular files are scanned; subdirectories are not descended into.
                if ((sdcardfile != null) && sdcardfile.exists() && sdcardfile.isFile()) {
                    try {
                        // Each file is submitted separately. A canonical-path IOException skips
                        // just that file and the loop continues.
                        MediaScannerConnection.scanFile(context, new String[]{
                                sdcardfile.getCanonicalPath(),
                        }, null, null);
                    } catch (IOException e) {
                        BackupLog.logError("MediaScanUtils", "get secFile error " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 发送扫描某一路径文件的Broadcast.
     *
     * @param context : context
     * @param fid 需要扫描的目录（或者文件）
     * @param isFile 文件flag
     * @param forceScan 强制扫描
     */
    public static void scanMedia(Context context, String fid, boolean isFile, boolean forceScan) {
        if (context == null) {
            return;
        }

        // The broadcast route comes first whenever a receiver exists; a null fid then sends
        // nothing.
        if (hasScanReceivers(context)) {
            if (fid != null) {
                scanPath(context, fid, isFile);
            }
        } else if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            // A file is scanned by its SdCardFileUtils absolute path, while a folder is expanded
            // by scanFolder.
            if ((fid != null) && isFile) {
                MediaScannerConnection.scanFile(context, new String[]{
                        SdCardFileUtils.getSdCardFile(fid).getAbsolutePath(),
                }, null, null);
            } else if (fid != null) {
                scanFolder(context, fid);
            }
        } else {
            // Reached only below KitKat with no scan receiver, and fid is ignored on this route.
            sendMountedBroadcast(context);
        }
    }
}
