/*
 * Runs the app's self-update flow by forwarding calls to one lazily created selfupdate instance
 * and turning its callbacks into Handler messages. checkForUpdate records the package name, and
 * through CheckResultHandler the remote version name, in static fields that DownloadCallback and
 * VersionCheckCallback read later. Until those have been set on some instance, they are null.
 * Check, changelog, download, cancel and install all reuse the same selfUpdateManager field and
 * create it only when it is still null. getValidApkPath accepts a downloaded file only after an
 * existence check, a package-name match against the archive and an MD5 comparison.
 */
package com.huawei.android.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.service.utils.FileHelper;
import com.huawei.android.selfupdate.request.d;
import com.huawei.android.selfupdate.util.HwSelfUpdateUtility;
import com.huawei.archive.tar.LogUtil;
import com.huawei.archive.tar.SdCardFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

public class UpdateManager {
    /**
     * Static, so every UpdateManager shares it; checkForUpdate sets it and DownloadCallback reads
     * it when building the download-finished message.
     */
    private static String packageName;
    /**
     * Static and written only by CheckResultHandler when the remote version code is higher;
     * VersionCheckCallback copies it into both of its messages.
     */
    private static String versionName;
    public CheckResultHandler checkResultHandler;
    private Context context;
    private Handler handler;
    /**
     * The first public method that needs this creates it, and later calls reuse it, so
     * cancelDownload and installPackage reach the instance that downloadApk used.
     */
    private com.huawei.android.selfupdate.b.a selfUpdateManager;

    /**
     * Turns check results into Handler messages; a null handler is tolerated, and then nothing is
     * sent.
     */
    public static class CheckResultHandler extends com.huawei.android.selfupdate.e.a {
        private Context context;
        private Handler handler;

        CheckResultHandler(Handler aHandler, Context aContext) {
            this.handler = aHandler;
            this.context = aContext;
        }

        @Override
        public void a(com.huawei.android.selfupdate.a.b updateInfo) {
            Message msg = Message.obtain();
            PackageManager pm = this.context.getPackageManager();
            try {
                // Example: installed versionCode 121 and remote "121" give 121 >= 121, so 8192 is
                // sent; installed 120 against "121" continues below.
                if (pm.getPackageInfo(this.context.getPackageName(), 0).versionCode >= Integer.parseInt(updateInfo.f)) {
                    sendResultMessage(msg);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.logError("UpdateManager", "NameNotFoundException");
                }
            }
            // Reached when the remote code is higher and also when the own package lookup failed,
            // so a failed lookup is reported like an available update.
            UpdateManager.versionName = updateInfo.e;
            if (this.handler != null) {
                this.handler.sendEmptyMessage(8224);
            }
        }

        /**
         * Fills in the caller's obtained Message with what 8192; both the up-to-date path and
         * status 0 share it.
         */
        private void sendResultMessage(Message msg) {
            msg.what = 8192;
            if (this.handler != null) {
                this.handler.sendMessage(msg);
            }
        }

        @Override
        public void a(int stausCode) {
            LogUtil.logInfo("UpdateManager", "handleCheckFailed stausCode = " + stausCode);
            Message msg = Message.obtain();
            // Status 0 sends the same 8192 message as an up-to-date result, and 1 to 3 send 8208.
            // Any other status only logs and sends nothing.
            switch (stausCode) {
                case 0:
                    sendResultMessage(msg);
                    return;
                case 1:
                case 2:
                case 3:
                    msg.what = 8208;
                    if (this.handler != null) {
                        this.handler.sendMessage(msg);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sends progress, failure and completion to the handler without a null check, unlike the other
     * callbacks, so it needs a non-null Handler.
     */
    public static class DownloadCallback extends com.huawei.android.selfupdate.e.b {
        private Handler handler;
        private int progress;

        public DownloadCallback(Handler aHandler) {
            this.handler = aHandler;
            this.progress = 0;
        }

        @Override
        public void a(com.huawei.android.selfupdate.a.a progressInfo) {
            if (progressInfo != null) {
                long completeSize = progressInfo.a;
                long fileSize = progressInfo.b;
                Message msg = Message.obtain();
                msg.what = 8194;
                // Float division then truncation, e.g. 1023 of 1024 gives 99.9 and so 99. With
                // fileSize 0, a completeSize of 0 yields NaN and so 0, while a positive one yields
                // Infinity and so Integer.MAX_VALUE.
                this.progress = (int) (((float) completeSize) / ((float) fileSize) * 100.0f);
                Bundle data = new Bundle();
                data.putInt("progress", this.progress);
                msg.setData(data);
                this.handler.sendMessage(msg);
            }
        }

        @Override
        public void a(int code) {
            LogUtil.logInfo("UpdateManager", "doDownloadFailed code= " + code);
            // Codes 1 to 6 all map to a single 8196 message that carries no code; other codes are
            // only logged.
            switch (code) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    Message msg = Message.obtain();
                    msg.what = 8196;
                    this.handler.sendMessage(msg);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void b(com.huawei.android.selfupdate.a.a downloadInfo) {
            if (downloadInfo != null) {
                String md5 = downloadInfo.c;
                String storagePath = downloadInfo.e;
                Message msg = Message.obtain();
                msg.what = 8195;
                Bundle data = new Bundle();
                data.putString("download_file_md5", md5);
                data.putString("storagePath", storagePath);
                // This is the static value from checkForUpdate; it is null if no check has run in
                // this process.
                data.putString("packageName", UpdateManager.packageName);
                msg.setData(data);
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Packs the static versionName and a changelog into an 8193 message for the handler.
     */
    public static class VersionCheckCallback extends d {
        private Handler handler;

        public VersionCheckCallback(Handler aHandler) {
            this.handler = aHandler;
        }

        @Override
        public void a(List<com.huawei.android.selfupdate.c.c> changeLogInfos) {
            // Entries are joined as a(), newline, b(), with a newline between entries. For
            // example, ("1.1","Fix") and ("1.2","New") give "1.1\nFix\n1.2\nNew". A null list or
            // null entries give an empty string, not null.
            StringBuffer sbChangeLogContent = new StringBuffer();
            if (changeLogInfos != null) {
                for (com.huawei.android.selfupdate.c.c changeLogInfo : changeLogInfos) {
                    if (changeLogInfo != null) {
                        if (sbChangeLogContent.length() > 0) {
                            sbChangeLogContent.append('\n');
                        }
                        sbChangeLogContent.append(changeLogInfo.a());
                        sbChangeLogContent.append('\n');
                        sbChangeLogContent.append(changeLogInfo.b());
                    }
                }
            }
            Bundle data = new Bundle();
            data.putString("versionName", UpdateManager.versionName);
            data.putString("changelog", sbChangeLogContent.toString());
            Message msg = Message.obtain();
            msg.what = 8193;
            msg.setData(data);
            if (this.handler != null) {
                this.handler.sendMessage(msg);
            }
        }

        @Override
        public void a() {
            // Sends the same 8193 message with a null changelog, so the receiver must handle both
            // null and empty.
            Bundle data = new Bundle();
            data.putString("versionName", UpdateManager.versionName);
            data.putString("changelog", null);
            Message msg = Message.obtain();
            msg.what = 8193;
            msg.setData(data);
            if (this.handler != null) {
                this.handler.sendMessage(msg);
            }
        }
    }

    public UpdateManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void checkForUpdate() {
        // Passes the UpdateConstants value before any other step of the check.
        HwSelfUpdateUtility.a(UpdateConstants.BACKUP_ID);
        // A new handler is built on each call, replacing the previous one in the public field.
        this.checkResultHandler = new CheckResultHandler(this.handler, this.context);
        PackageInfo pi = null;
        try {
            // If the lookup fails, pi stays null and the method ends without sending any message
            // to the handler.
            pi = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 1);
        } catch (PackageManager.NameNotFoundException e) {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.logError("UpdateManager", "NameNotFoundException");
            }
        }
        if (pi != null) {
            setPackageName(pi.packageName);
            String region = FileHelper.getOperatorChannel(this.context);
            if (this.selfUpdateManager == null) {
                this.selfUpdateManager = new com.huawei.android.selfupdate.b.a();
            }
            // The region pair goes to the same instance before the call that receives
            // checkResultHandler.
            this.selfUpdateManager.a("region", region);
            this.selfUpdateManager.a(packageName, this.context, this.checkResultHandler);
        }
    }

    private static void setPackageName(String aPackageName) {
        packageName = aPackageName;
    }

    public void fetchChangelog() {
        if (this.selfUpdateManager == null) {
            this.selfUpdateManager = new com.huawei.android.selfupdate.b.a();
        }
        this.selfUpdateManager.a(this.context, new VersionCheckCallback(this.handler));
    }

    public void downloadApk() {
        if (this.selfUpdateManager == null) {
            this.selfUpdateManager = new com.huawei.android.selfupdate.b.a();
        }
        this.selfUpdateManager.a(this.context, new DownloadCallback(this.handler));
    }

    // Returns the path only if the file exists, belongs to this app and matches the MD5; otherwise "false".
    public String getValidApkPath(String md5, String filePath) throws Exception {
        boolean result = false;
        // The conditions short-circuit left to right, so the MD5 hash, the costliest check, is
        // computed only for an existing file whose archive reports this app's package.
        if (SdCardFileUtils.getFile(filePath).exists() && isSamePackage(filePath) && compareMd5(md5, filePath)) {
            result = true;
        }
        if (!result) {
            // Callers get the literal string "false" rather than null as the rejection sentinel.
            filePath = String.valueOf(false);
        }
        return filePath;
    }

    private String computeMd5(String filePath) throws Exception {
        byte[] checksum = createChecksum(filePath);
        StringBuffer result = new StringBuffer();
        // Two lowercase hex digits per byte
        for (byte b : checksum) {
            // Adding 256 makes the value three hex digits with a leading 1, which substring(1)
            // drops. For example, byte -1 gives 255+256=511, which is "1ff" and becomes "ff"; byte
            // 10 gives 266, which is "10a" and becomes "0a".
            result.append(Integer.toString((b & 255) + 256, 16).substring(1));
        }
        return result.toString();
    }

    private byte[] createChecksum(String filePath) throws Exception {
        InputStream fis = SdCardFileUtils.openFileInputStream(filePath);
        if (fis == null) {
            // An unopenable file yields an empty digest and thus an empty hex string, which
            // matches no non-empty server MD5.
            return new byte[0];
        }
        byte[] buffer;
        try {
            byte[] MD5;
            buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            // Reads 1024-byte chunks until read returns -1; a zero-length read adds nothing and
            // the loop continues.
            while (true) {
                int numRead = fis.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
                if (numRead == -1) {
                    break;
                }
            }
            MD5 = complete.digest();
            return MD5;
        } finally {
            try {
                // A failure while closing is logged, not rethrown, so a computed digest is still
                // returned.
                fis.close();
            } catch (IOException e) {
                LogUtil.logError("UpdateManager", "createChecksum close file IOException", e);
            }
        }
    }

    private boolean isSamePackage(String apkFilePath) {
        boolean isSamePackage = false;
        // Uses the application context from HwBackupBaseApplication rather than this.context; if
        // it is null, the result is false.
        Context mContext = HwBackupBaseApplication.getAppContext();
        if (mContext != null) {
            String packageName = mContext.getPackageName();
            String apkPackageName = null;
            // If the archive cannot be parsed or lacks applicationInfo, apkPackageName stays null
            // and the equals check fails.
            PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apkFilePath, 1);
            ApplicationInfo appliInfo = null;
            if (info != null) {
                appliInfo = info.applicationInfo;
            }
            if (appliInfo != null) {
                apkPackageName = info.applicationInfo.packageName;
            }
            if (packageName != null && packageName.equals(apkPackageName)) {
                isSamePackage = true;
            }
        }
        return isSamePackage;
    }

    public boolean compareMd5(String md5FromServer, String filePath) {
        try {
            // Case-insensitive, so an uppercase server hash matches the lowercase local one; a
            // null server value yields false.
            if (computeMd5(filePath).equalsIgnoreCase(md5FromServer)) {
                return true;
            }
            return false;
        } catch (IllegalArgumentException e) {
            LogUtil.logError("UpdateManager", "compareMD5 error");
            return false;
        } catch (Exception e2) {
            // Every failure returns false; this branch logs only when error logging is enabled.
            if (!LogUtil.isErrorEnabled()) {
                return false;
            }
            LogUtil.logError("UpdateManager", "compareMD5 error");
            return false;
        }
    }

    public void cancelDownload() {
        // If no download ran on this object, a fresh instance is created and receives the cancel
        // call.
        if (this.selfUpdateManager == null) {
            this.selfUpdateManager = new com.huawei.android.selfupdate.b.a();
        }
        this.selfUpdateManager.a();
    }

    public void installPackage(String downloadPath, String packName) {
        // Expects the storagePath and packageName values that DownloadCallback put in its 8195
        // message, ideally after getValidApkPath accepted that path.
        if (this.selfUpdateManager == null) {
            this.selfUpdateManager = new com.huawei.android.selfupdate.b.a();
        }
        this.selfUpdateManager.a(this.context, downloadPath, packName);
    }
}
