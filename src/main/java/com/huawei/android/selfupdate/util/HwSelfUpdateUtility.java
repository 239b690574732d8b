/*
 * Static helper state and routines for an app self-update flow. It holds process-wide settings
 * that other classes read and write, such as the server URLs, download directory, retry count,
 * status and `UpdateConfig`. It also loads a native patch library from the app's assets, applies
 * binary patches, reports network and device identifiers, posts JSON over Apache HttpClient and
 * picks storage directories for downloads. `loadSoLibrary` must run before `applyPatch` so that
 * the native `patch` method can link. `install` and `loadOucConfig` read preset XML that sets
 * `isHapCommon`, and that flag steers how the pre-Android-M download root is chosen.
 */
package com.huawei.android.selfupdate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import com.huawei.android.selfupdate.model.UpdateConfig;
import com.huawei.android.selfupdate.install.InstallTask;

public class HwSelfUpdateUtility {
    /**
     * Absolute path of the native library under the app's files directory; set by `loadSoLibrary`
     * and required by `copySoFromAssets`, which writes to it.
     */
    private static String soFilePath = null;
    /**
     * Download directory chosen by the caller; only stored here, via `loadSoLibrary` or
     * `setDownloadDir`.
     */
    private static String downloadDir = null;
    private static String userAgent = null;
    /**
     * Starts true and is changed only by `loadPresets`; it decides which storage volume
     * `getInternalDownloadRootPathBeforeAndroidM` prefers.
     */
    private static boolean isHapCommon = true;
    private static UpdateConfig config = new UpdateConfig();
    /**
     * Default endpoints built from a fixed host plus an action path; `setCheckUrl` can replace the
     * check URL for every later caller in the process.
     */
    private static String checkUrl = "https://query.cloud.example" + "/sp_ard_app_common/v2/CheckEx.action";
    private static String reportUrl = "https://query.cloud.example" + "/sp_ard_app_common/v2/UpdateReport.action";
    /**
     * Shared update-progress values with sentinel defaults (-1 for status and timestamp, 0
     * retries, upgrade not allowed); this class only stores them and never interprets them.
     */
    private static int status = -1;
    private static int retryNum = 0;
    private static long timestamp = -1L;
    private static boolean upgradeAllowed = false;

    public static String getCheckUrl() {
        SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("checkUrl is ").append(checkUrl).toString());
        return checkUrl;
    }

    public static void setCheckUrl(String checkUrl1) {
        checkUrl = checkUrl1;
    }

    public static String getReportUrl() {
        SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("reportUrl is ").append(reportUrl).toString());
        return reportUrl;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static void setTimestamp(long timestamp1) {
        timestamp = timestamp1;
    }

    public static boolean getUpgradeAllowed() {
        return upgradeAllowed;
    }

    public static void setUpgradeAllowed(boolean upgradeAllowed1) {
        upgradeAllowed = upgradeAllowed1;
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int status1) {
        status = status1;
    }

    public static int getRetryNum() {
        return retryNum;
    }

    public static void setRetryNum(int retryNum1) {
        SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("setRetryNum retryNum is ").append(retryNum1).toString());
        retryNum = retryNum1;
    }

    /**
     * Runs the installation on a new background thread and returns without waiting for it to
     * finish.
     */
    public static void install(Context context, String mimeType, String strFilePath) {
        SelfUpdateLog.debug("HwSelfUpdate", "install begin");

        // Reading the presets runs synchronously on the caller's thread, so `isHapCommon` is
        // updated before the install thread starts.
        loadOucConfig(context);
        InstallTask installTask = new InstallTask(context, mimeType, strFilePath);
        new Thread(installTask).start();
    }

    /**
     * Builds `<dataDir>/files/libbspatchforselfupdate.so`, creating the files directory first so
     * that a later copy into it can open the output file; a failed mkdirs is only logged.
     */
    private static String buildSoFilePath(Context context) {
        String applicationInfoDataDir = context.getApplicationInfo().dataDir;
        String strFileDicName = new StringBuilder().append(applicationInfoDataDir)
                .append("/files").toString();
        SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("strFileDicName is ").append(strFileDicName).toString());
        // For example, with dataDir `/data/data/app`, this checks `/data/data/app/files` and
        // returns `/data/data/app/files/libbspatchforselfupdate.so`.
        if (!fileExists(strFileDicName)) {
            File strDir = new File(strFileDicName);
            if (strDir.mkdirs()) {
                SelfUpdateLog.debug("HwSelfUpdate", "makedirs success");
            } else {
                SelfUpdateLog.debug("HwSelfUpdate", "makedirs failed");
            }
        }
        String strFileName = new StringBuilder().append
                (strFileDicName).append("/libbspatchforselfupdate.so").toString();
        return strFileName ;
    }

    private static boolean fileExists(String strFile) {
        File soFile = new File(strFile);
        return soFile.exists();
    }

    /**
     * Streams the library asset into `soFilePath`, so `soFilePath` must already be set by
     * `loadSoLibrary`; exceptions are rethrown to that caller, and both streams are closed in
     * every case.
     */
    private static void copySoFromAssets(Context context) throws Exception {
        OutputStream strDicByteStream=null;
        InputStream strOldSoByteStream = null;
        try {
            strOldSoByteStream = context.getResources().getAssets().open("libbspatchforselfupdate.so",3);
            File soFile= new File(soFilePath);
            strDicByteStream = new FileOutputStream(soFile);
            byte[] b = new byte[8192];
            int len;
            // Copies in 8192-byte chunks until read returns -1; a 20000-byte asset, for example,
            // takes three writes of 8192, 8192 and 3616 bytes.
            while ((len = strOldSoByteStream.read(b, 0, 8192)) != -1) {
                strDicByteStream.write(b, 0, len);
            }
        } catch (SecurityException e1) {
            throw e1;
        } catch (IOException e2) {
            // A partly written file is removed so that the existence check in `loadSoLibrary` does
            // not treat it as complete and the next call copies the asset again.
            new File(soFilePath).delete();
            throw e2;
        } finally {
           if (strDicByteStream != null) {
               try {
                   strDicByteStream.close();
               } catch (IOException e) {
                   SelfUpdateLog.error("HwSelfUpdate", e.getMessage());
               }
            }
            if (strOldSoByteStream != null) {
                try {
                    strOldSoByteStream.close();
                } catch (IOException e) {
                    SelfUpdateLog.error("HwSelfUpdate", e.getMessage());
                }
            }
        }
    }

    /**
     * Checks the same path that `buildSoFilePath` produces, without creating the directory; it
     * only tells whether the file is present, not whether it was loaded.
     */
    public static boolean soFileExists(Context context) {
        boolean soFileExists = false;
        String applicationInfoDataDir = context.getApplicationInfo().dataDir;
        String strSoFilePath = new StringBuilder().append(applicationInfoDataDir)
                .append("/files")
                .append("/libbspatchforselfupdate.so")
                .toString();
        SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("strSoFilePath is ").append(strSoFilePath).toString());
        if (fileExists(strSoFilePath)) {
            soFileExists = true;
            SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("soFile exist under:")
                    .append(strSoFilePath).toString());
        } else {
            soFileExists = false;
            SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("soFile not exist under:" )
                    .append(strSoFilePath).toString());
        }
        return soFileExists;
    }

    /**
     * Records the download directory, copies the library out of the assets only when it is absent,
     * then loads it by absolute path; exceptions are logged and not rethrown, so callers get no
     * result to check.
     */
    public static void loadSoLibrary(Context context, String strDownloadDir) {
        try {
            downloadDir = strDownloadDir;
            soFilePath = buildSoFilePath(context);
            SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("destination soFilePath:").append(soFilePath).toString());
            // An existing file is reused as is, so a copy that was left complete from an earlier
            // run skips the asset read.
            if(!fileExists(soFilePath)){
                 SelfUpdateLog.debug("HwSelfUpdate", "copySOFile");
                 copySoFromAssets(context) ;
            }
            // Loading here is what binds the native `patch` method; `applyPatch` relies on it
            // having happened.
            System.load(soFilePath);
            SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("copy soFile to ").append(soFilePath).append("success!").toString());
        } catch (Exception e) {
            SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("copy soFile to ").append(soFilePath).append("failed!").toString());
            SelfUpdateLog.error("HwSelfUpdate", e.getMessage());
        }
    }

    /**
     * Returns -1 without calling native code when the library file is missing; otherwise it
     * returns whatever the native `patch` returns for the old, patch and new file paths.
     */
    public int applyPatch(Context context, String oldFile, String patchFile, String newFile) {
        int patchResult = -1;
        if (soFileExists(context)) {
            patchResult = patch(oldFile, patchFile, newFile);
        }
        SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("patchResult= ").append(patchResult).toString());
        return patchResult;
    }

    /**
     * Implemented in the library loaded by `loadSoLibrary`; calling it before that load cannot
     * link.
     */
    public native int patch(String oldFile, String patchFile, String newFile);

    public static String getDownloadDir() {
        return downloadDir;
    }

    public static void setDownloadDir(String strDownloadDir) {
        downloadDir = strDownloadDir;
        return;
    }

    /**
     * Returns the free bytes usable by the app on the file system holding the path, or 0 when
     * `StatFs` rejects the path.
     */
    public static long getAvailableSize(String strPath) {
        long size = 0L;
        try {
            StatFs stat = new StatFs(strPath);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // The byte count is block size times available blocks; for example, 4096 × 250000 =
            // 1,024,000,000 bytes.
            size = Long.valueOf(blockSize * availableBlocks).longValue();
            SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("availableBlocks size:")
                    .append(availableBlocks).append(",availableSize=").append(size).toString());
            SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("available size:")
                    .append(size).append(",path=").append(strPath).toString());
        } catch (IllegalArgumentException e) {
            SelfUpdateLog.error("HwSelfUpdate", new StringBuilder().append(strPath)
                    .append(" not access!").toString());
        }
        return size;
    }

    /**
     * Returns false both when the file does not exist and when deletion fails.
     */
    public static boolean deleteFile(String strPath) {
        File file = new File(strPath);
        return file.exists() && file.delete();
    }

    /**
     * Returns true as soon as any network of any type reports CONNECTED; returns false when the
     * manager is unavailable, when the list is null, or when no entry is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        if (cm == null) {
            SelfUpdateLog.debug("HwSelfUpdate", "couldn't get connectivity manager");
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            int i;
            if (info != null) {
                for (i = 0; i < info.length; i++) {
                    // The first connected entry is enough, so later networks are not examined.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder()
                                .append("network is available,").append(info[i].getTypeName())
                                .append(":").append(info[i].getState()).toString());
                        return true;
                    }
                }
            }
        }
        SelfUpdateLog.debug("HwSelfUpdate", "network is not available");
        return available;
    }

    /**
     * Sets a proxy on the request only off Wi-Fi and only when the system reports a non-empty host
     * and a port other than -1; otherwise the request keeps its direct route.
     */
    public static void applyProxy(HttpRequest request, HttpClient client, Context context) {
        String proxyHost = Proxy.getHost(context);
        int proxyPort = Proxy.getPort(context);
        NetworkInfo netInfo = getActiveNetworkInfo(context);

        // Type 1 is `ConnectivityManager.TYPE_WIFI`, which the log line also names; on Wi-Fi the
        // system proxy is ignored.
        if (netInfo != null && netInfo.getType() == 1) {
            SelfUpdateLog.debug("HwSelfUpdate", "Wi-Fi network, don't use proxy");
        } else if ((proxyHost != null) && (proxyHost.length() > 0) && (proxyPort != -1)) {
            SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("Mobile network, use proxy ")
                    .append(proxyHost).append(":").append(proxyPort).toString());
            HttpParams params = client.getParams();
            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            ConnRouteParams.setDefaultProxy(params, proxy);
            // The request now shares the client's params object, so settings made later through
            // `request.getParams()` land on the client's params as well.
            request.setParams(params);
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        if (cm != null) {
            return cm.getActiveNetworkInfo();
        }
        return null;
    }

    public static UpdateConfig getConfig() {
        return config;
    }

    public static void setConfig(UpdateConfig upgradeConfig) {
        config = upgradeConfig;
    }

    /**
     * Returns the encrypted form of a random UUID kept in the "sdk_upgrade" preferences, creating
     * and storing both forms when either one is missing; it returns null if anything throws.
     */
    public static String getUuid(Context context) {
        String encrpytUuid;
        try {
            SharedPreferences pref = context.getSharedPreferences("sdk_upgrade", 0);
            String uuid = pref.getString("UNENCRYPT_UUID", "");
            encrpytUuid = pref.getString("ENCRYPT_UUID", "");
            // Both keys must be present to reuse the cached pair; if either is empty, a new UUID
            // replaces both, so the returned value changes.
            if ((TextUtils.isEmpty(uuid)) || (TextUtils.isEmpty(encrpytUuid))) {
                uuid = UUID.randomUUID().toString();
                SelfUpdateLog.info("HwSelfUpdate", new StringBuilder().append("getUUID uuid is ")
                        .append(uuid).toString());

                encrpytUuid = StringEncryptor.encrypt(uuid);
                SelfUpdateLog.info("HwSelfUpdate", new StringBuilder().append("getUUID save encryptUuid: ")
                        .append(encrpytUuid).toString());
                // Each key is written with its own commit, and `commit` writes synchronously
                // before returning.
                pref.edit().putString("UNENCRYPT_UUID", uuid).commit();
                pref.edit().putString("ENCRYPT_UUID", encrpytUuid).commit();
            } else {
                SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                        .append("getUUID unencrypt uuid from cache is ").append(uuid)
                        .toString());
                SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                        .append("getUUID encrypt uuid from cache is ").append(encrpytUuid)
                        .toString());
            }
        } catch (SecurityException e) {
            SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                    .append("getUUID SecurityException is ")
                    .append(e.getMessage()).toString(), e);
            return null;
        } catch (Exception e) {
            SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                    .append("getUUID Exception is ")
                    .append(e.getMessage()).toString(), e);
            return null;
        }
        return encrpytUuid;
    }

    /**
     * Reads the SIM operator code (MCC plus MNC) and returns it encrypted; it returns null when
     * there is no SIM value or when the telephony lookup throws.
     */
    public static String getPlmn(Context context) {
        String plmn;
        try {
            TelephonyManager network = (TelephonyManager) context.getSystemService("phone");

            plmn = network.getSimOperator();
        } catch (SecurityException e) {
            SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                    .append("getPLMN SecurityException is ").append(e.getMessage()).toString(), e);
            return null;
        } catch (Exception e) {
            SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                    .append("getPLMN Exception is ").append(e.getMessage()).toString(), e);
            return null;
        }
        // An empty operator string, for example with no SIM inserted, is returned as null rather
        // than encrypted.
        if ((plmn == null) || (TextUtils.isEmpty(plmn))) {
            return null;
        }

        return StringEncryptor.encrypt(plmn);
    }

    /**
     * Returns the installed package's `versionCode` as a decimal string, for example "120", or
     * null when the package is not installed.
     */
    public static String getPackageVersionCode(String packageName, Context context) {
        String version = null;

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append(packageName).append("does not found").toString());
        }
        if (packageInfo != null) {
            version = String.valueOf(packageInfo.versionCode);
        }
        return version;
    }

    /**
     * Sends one POST and returns the HTTP status code, or -1 if any exception occurs; when
     * `outputStream` is given, the response body is written into it.
     */
    public static int postJson(Context context, String strUrl, ByteArrayEntity inputByteArrayEntity, OutputStream outputStream) {
        HttpClient client = new DefaultHttpClient();
        HttpPost request = new HttpPost(strUrl);
        int statusCode = -1;
        // The proxy is applied before the timeouts on purpose: `applyProxy` may replace the
        // request's params, and setting the timeouts afterward ensures they go into whichever
        // params object the request ends up using.
        applyProxy(request, client, context);
        if (inputByteArrayEntity != null) {
            // A fixed-length body with a JSON content type; with a null entity, the POST is sent
            // with no body.
            inputByteArrayEntity.setChunked(false);
            SelfUpdateLog.debug("HwSelfUpdate", "inputByteArrayEntity is not null");
            inputByteArrayEntity.setContentType("application/json");
            request.setEntity(inputByteArrayEntity);
        }
        // Both the socket and connect timeouts are 20000 ms, so a stalled server fails the call
        // with -1 after about 20 seconds.
        HttpParams params = request.getParams();
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpProtocolParams.setUserAgent(params, getUserAgent());
        try {
            HttpResponse response = client.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            SelfUpdateLog.debug("HwSelfUpdate", new StringBuilder().append("statusCode=").append(statusCode).toString());
            if (outputStream != null) {
                response.getEntity().writeTo(outputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Aborting in `finally` releases the connection whether or not the body was
                // consumed; abort errors are ignored.
                request.abort();
            } catch (Exception e) {
            }
        }
        return statusCode;
    }

    /**
     * On API levels above 24, recursively deletes `<internal root>/HwSelfUpdate`, including the
     * directory itself; on API levels up to 24 it does nothing.
     */
    public static void clearInternalDownloads(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            deleteFileAndSubFolder(new File(getInternalDownloadRootPathForAndroidM(context)), true);
        }
    }

    /**
     * Deletes depth-first, so each directory is emptied before its own delete is attempted; with
     * `deleteSelf` false, the top directory keeps existing while everything under it is removed.
     */
    public static void deleteFileAndSubFolder(File file, boolean deleteSelf) {
        SelfUpdateLog.info("HwSelfUpdate", "deleteFileAndSubFolder");
        if (file.exists()) {
            if (file.isFile()) {
                SelfUpdateLog.debug("HwSelfUpdate", "deleteFileAndSubFolder delete file " + file.getAbsolutePath());
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    SelfUpdateLog.debug("HwSelfUpdate", "deleteFileAndSubFolder isDirectory listFiles not null");
                    for (int i = 0; i < files.length; i++) {
                        // Children are always deleted along with their own entries, so only the
                        // top-level call can keep its directory.
                        deleteFileAndSubFolder(files[i], true);
                    }
                } else {
                    SelfUpdateLog.debug("HwSelfUpdate", "deleteFileAndSubFolder isDirectory listFiles is null");
                }
            }

            // A failed delete, for example on a directory that still has an undeletable child, is
            // not reported.
            if (deleteSelf) {
                SelfUpdateLog.debug("HwSelfUpdate", "deleteFileAndSubFolder delete foder " + file.getAbsolutePath());
                file.delete();
            }
        } else {
            SelfUpdateLog.debug("HwSelfUpdate", "deleteFileAndSubFolder file " + file.getAbsolutePath() + " not exist");
        }
    }

    /**
     * Chooses the layout by API level: below 23 it uses the volume scan; 23 to 24 uses
     * `<root>/HwSelfUpdate`; above 24 uses `<root>/Vendor/HwSelfUpdate`, for example
     * `/storage/emulated/0/Vendor/HwSelfUpdate`.
     */
    public static String getInternalDownloadRootPath(Context context) {
        SelfUpdateLog.debug("HwSelfUpdate", "enter getInternalDownloadRootPath!!!");
        int sdkInit = Build.VERSION.SDK_INT;
        SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                .append("enter getInternalDownloadRootPath sdkInit is ").append(sdkInit)
                .toString());

        if (sdkInit < Build.VERSION_CODES.M) {
            SelfUpdateLog.info("HwSelfUpdate", "enter getInternalDownloadRootPath sdkInit < 23");

            return getInternalDownloadRootPathBeforeAndroidM(context);
        }

        if ((sdkInit >= Build.VERSION_CODES.M) && (sdkInit <= Build.VERSION_CODES.N)) {
            SelfUpdateLog.info("HwSelfUpdate", "enter getInternalDownloadRootPath sdkInt >= 23 && <= 24");

            return getInternalDownloadRootPathForAndroidM(context);
        }

        SelfUpdateLog.info("HwSelfUpdate", "enter getInternalDownloadRootPath sdkInt > 24");

        return getInternalDownloadRootPathForAndroidO(context);
    }

    /**
     * Adds a "Vendor" directory level that the Android M layout does not have.
     */
    private static String getInternalDownloadRootPathForAndroidO(Context context) {
        String internalDownloadPath = getInternalRootPath(context) +
                File.separator +
                "Vendor" +
                File.separator +
                "HwSelfUpdate";

        SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                .append("getInternelDownloadRootPathForAndroidO internal download path is ")
                .append(internalDownloadPath).toString());

        return internalDownloadPath;
    }

    /**
     * This is also the path that `clearInternalDownloads` deletes.
     */
    private static String getInternalDownloadRootPathForAndroidM(Context context) {
        String internalDownloadPath = getInternalRootPath(context) +
                File.separator +
                "HwSelfUpdate";

        SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                .append("getInternalDownloadRootPathForAndroidM internal download path is ")
                .append(internalDownloadPath).toString());

        return internalDownloadPath;
    }

    /**
     * Scans every storage volume and returns the path of a primary or emulated volume, or null
     * when there is none or the volume list is empty.
     */
    private static String getInternalRootPath(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] sVolumes = storageManager.getVolumeList();
        String internalRootPath = null;

        if (sVolumes == null || sVolumes.length <= 0) {
            SelfUpdateLog.error("HwSelfUpdate", "enter detectStorage sVolumes is null");
        } else {
            // Iterates from the last volume to the first, and each match overwrites the previous
            // one, so the lowest-index match wins; with volumes [emulated internal, removable SD],
            // index 0 is returned.
            for (int i = sVolumes.length - 1; i >= 0; --i) {
                StorageVolume sVolume1 = sVolumes[i];
                String path = sVolume1.getPath();
                boolean isEmulated = sVolume1.isEmulated();
                boolean isRemovable = sVolume1.isRemovable();
                boolean isPrimary = sVolume1.isPrimary();

                SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                        .append("getInternalRootPathForAndroidM path is ").append(path)
                        .toString());
                SelfUpdateLog.info("HwSelfUpdate", "getInternalRootPathForAndroidM isEmulated is " + isEmulated +
                        ";isRemovable is " + isRemovable + ";isPrimary is " + isPrimary);

                // Either flag is enough; a removable volume counts if it is primary.
                if ((isPrimary) || (isEmulated)) {
                    SelfUpdateLog.info("HwSelfUpdate", "getInternalRootPathForAndroidM isPrimary or isEmulated true, set internal path: " + path
                    );
                    internalRootPath = path;
                }
            }
        }

        SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                .append("getInternalRootPathForAndroidM internalRootPath is ")
                .append(internalRootPath).toString());

        return internalRootPath;
    }

    /**
     * Looks at no more than the first two volumes and appends "/HwSelfUpdate" to the one it picks;
     * which volume qualifies depends on `isHapCommon`.
     */
    public static String getInternalDownloadRootPathBeforeAndroidM(Context context) {
        SelfUpdateLog.debug("HwSelfUpdate", "enter getInternalDownloadRootPathBeforeAndroidM!!!");
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] sVolumes = storageManager.getVolumeList();
        String result = null;

        if (sVolumes != null) {
            // A one-volume device skips index 1 through the length check instead of going out of
            // bounds.
            for (int i=0; i<2; i++) {
                if (i+1 > sVolumes.length) {
                    continue;
                }

                String path = sVolumes[i].getPath();

                // With `isHapCommon` false, any non-removable volume is taken, and a second one
                // replaces the first.
                if (!isHapCommon) {
                    boolean isRemovable = sVolumes[i].isRemovable();

                    SelfUpdateLog.info("HwSelfUpdate",
                            "getInternalDownloadRootPathBeforeAndroidM, !isHapCommon"
                                    +"path ="+path+",isRemovable="+isRemovable);

                    if (isRemovable) {
                        SelfUpdateLog.info("HwSelfUpdate",
                                "getInternalDownloadRootPathBeforeAndroidM, "
                                        +"!isHapCommonm ExternalSdcardPath="+path);
                    } else {
                        SelfUpdateLog.info("HwSelfUpdate",
                                "getInternalDownloadRootPathBeforeAndroidM, !isHapCommon"
                                        +"m mInternalSdcardPath="+path);
                        result = path;
                    }
                } else {
                    boolean isEmulated = sVolumes[i].isEmulated();
                    SelfUpdateLog.info("HwSelfUpdate",
                            "getInternalDownloadRootPathBeforeAndroidM, isHapCommon"
                                    +"path path="+path+",isEmulated="+isEmulated);

                    if (isEmulated) {
                        SelfUpdateLog.info("HwSelfUpdate", "getInternalDownloadRootPathBeforeAndroidM, "
                                +"isHapCommonm mInternalSdcardPath="+path);
                        result = path;
                    } else {
                        SelfUpdateLog.info("HwSelfUpdate", "getInternalDownloadRootPathBeforeAndroidM, "
                                +"isHapCommon"
                                +"m mExternalSdcardPath="+path);
                        // With `isHapCommon` true, an emulated volume always wins; a non-emulated,
                        // non-removable volume is used only when nothing has been chosen yet, so
                        // an emulated volume at index 1 overrides it.
                        if (result == null && !sVolumes[i].isRemovable()) {
                            result = path;
                        }
                    }
                }
            }
        }

        // The suffix is appended whatever was chosen, so when no volume qualified, the null result
        // is turned into the text "null" followed by the suffix.
        result = result + File.separator + "HwSelfUpdate";

        SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                .append("getInternalDownloadRootPathBeforeAndroidM internal download path is ")
                .append(result).toString());

        return result;
    }

    /**
     * Reads `hwouc_presets.xml` files to update `isHapCommon`, first through a configuration-file
     * class found by reflection and, when that lookup fails, from two fixed paths.
     */
    public static void loadOucConfig(Context context) {
        int expCode = 0;
        FileInputStream configFile = null;
        try {
            // Reflection lets this run on devices where the class is absent; that case is caught
            // and leads to the fallback paths.
            Class<?> clazz = Class.forName("com.huawei.cust.HwCfgFilePolicy");
            Method getCfgFileListMethod = clazz.getMethod("getCfgFileList", new Class[] { String.class, Integer.TYPE });

            List<File> configFilePathList = (List<File>) getCfgFileListMethod.invoke(clazz.newInstance(),
                    new Object[] { "xml/hwouc_presets.xml", Integer.valueOf(0) });

            // Every file in the list is parsed in order, and each one may overwrite `isHapCommon`,
            // so the last file that defines the flag decides it.
            for (File filePath : configFilePathList) {
                SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                        .append("----loadOucConfig by HwCfgFilePolicy.getCfgFileList filepath is ")
                        .append(filePath.getPath()).append(" ; AbsolutePath is ")
                        .append(filePath.getAbsolutePath()).toString());
                try {
                    configFile = new FileInputStream(filePath);
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(configFile, null);
                    loadPresets(context, parser);
                } catch (FileNotFoundException e) {
                    SelfUpdateLog.error("HwSelfUpdate", "loadOucConfig by HwCfgFilePolicy.getCfgFileList caught FileNotFoundException");
                } catch (XmlPullParserException e) {
                    SelfUpdateLog.error("HwSelfUpdate", "loadOucConfig by HwCfgFilePolicy.getCfgFileList caught XmlPullParserException");
                } finally {
                    if (configFile != null) {
                        try {
                            configFile.close();
                        } catch (IOException e) {
                            SelfUpdateLog.info("HwSelfUpdate",
                                    "loadOucConfig by HwCfgFilePolicy.getCfgFileList IOException + " +
                                            e.getMessage(), e);
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                    .append("loadOucConfig ClassNotFoundException is ")
                    .append(e.getMessage()).toString(), e);
            expCode = 1;
        } catch (NoClassDefFoundError e) {
            SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                    .append("loadOucConfig NoClassDefFoundError is ")
                    .append(e.getMessage()).toString(), e);
            expCode = 1;
        } catch (NoSuchMethodException e) {
            SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                    .append("loadOucConfig NoSuchMethodException is ")
                    .append(e.getMessage()).toString(), e);
            expCode = 1;
        } catch (Exception e) {
            SelfUpdateLog.info("HwSelfUpdate", new StringBuilder()
                    .append("loadOucConfig NoSuchMethodException is ")
                    .append(e.getMessage()).toString(), e);
            expCode = 1;
        }
        // Fall back to the fixed preset paths when the config file policy lookup failed
        if (expCode != 0) {
            SelfUpdateLog.info("HwSelfUpdate",
                    "loadOucConfig by HwCfgFilePolicy.getCfgFileList exception exist, use full path to load presets.xml");

            SelfUpdateLog.info("HwSelfUpdate", "----load system etc presets...");

            try {
                // The system file is parsed before the custom one, so a value in the custom file
                // overrides the system value.
                configFile = new FileInputStream("/system/etc/xml/hwouc_presets.xml");
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(configFile, null);
                loadPresets(context, parser);
            } catch (FileNotFoundException e) {
                SelfUpdateLog.error("HwSelfUpdate", "load system config caught FileNotFoundException");
            } catch (XmlPullParserException e) {
                SelfUpdateLog.error("HwSelfUpdate", "load system config caught XmlPullParserException");
            } finally {
                if (configFile != null) {
                    try {
                        configFile.close();
                    } catch (IOException e) {
                        SelfUpdateLog.info("HwSelfUpdate",
                                "load system config IOException + " + e.getMessage(), e);
                    }
                }
            }

            SelfUpdateLog.info("HwSelfUpdate", "----load custom presets...");

            try {
                configFile = new FileInputStream("/data/cust/xml/hwouc_presets.xml");
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(configFile, null);
                loadPresets(context, parser);
            } catch (FileNotFoundException e) {
                SelfUpdateLog.error("HwSelfUpdate", "load config caught FileNotFoundException");
            } catch (XmlPullParserException e) {
                SelfUpdateLog.error("HwSelfUpdate", "load config caught XmlPullParserException");
            } finally {
                if (configFile != null) {
                    try {
                        configFile.close();
                    } catch (IOException e) {
                        SelfUpdateLog.info("HwSelfUpdate",
                                "load custom config IOException + " +
                                        e.getMessage(), e);
                    }
                }
            }
        } else {
            SelfUpdateLog.info("HwSelfUpdate", "loadOucConfig by HwCfgFilePolicy.getCfgFileList no exception");
        }
    }

    /**
     * Skips to the first start tag and throws unless that tag has the given name; this also throws
     * when the document ends first.
     */
    private static void expectStartTag(XmlPullParser parser, String tag)
            throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
        } while ((type != XmlPullParser.START_TAG) && (type != XmlPullParser.END_DOCUMENT));

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        if (!parser.getName().equals(tag)) {
            throw new XmlPullParserException("Unexpected start tag: found " +
                    parser.getName() + ", expected " + tag);
        }
    }

    /**
     * Stops at the next start tag or at the end of the document; the caller tells them apart by
     * the tag name.
     */
    private static void advanceToStartTag(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
        } while ((type != XmlPullParser.START_TAG) && (type != XmlPullParser.END_DOCUMENT));
    }

    /**
     * Requires a `hwouc_presets` root, then walks every following start tag and applies only
     * `<bool name="is_hap_common">`; a parse or I/O error abandons the rest of the file while
     * keeping any value already set.
     */
    private static void loadPresets(Context context, XmlPullParser parser) {
        try {
            expectStartTag(parser, "hwouc_presets");
            do {
                advanceToStartTag(parser);
                String tag = parser.getName();
                // At the end of the document the parser has no element name, which ends the loop.
                if (tag == null)
                    break;

                // Only the first attribute is read, so the `name` attribute must come first to be
                // recognized.
                String _name = parser.getAttributeName(0);
                String _value = parser.getAttributeValue(0);
                String _text = null;
                // The text is taken only when the token right after the start tag is text; for an
                // empty element `_text` stays null, and the flag becomes false.
                if (parser.next() == XmlPullParser.TEXT) {
                    _text = parser.getText();
                }
                SelfUpdateLog.debug("HwSelfUpdate", "load presets, tag=" + tag +
                        ", value=" + _value + ", text=" + _text);

                // Matching ignores case for the attribute name and value but not for the tag, so
                // `<BOOL>` is skipped.
                if ((!"name".equalsIgnoreCase(_name)) ||
                        (!"bool".equals(tag)) ||
                        (!"is_hap_common".equalsIgnoreCase(_value))) {
                    continue;
                }
                // Any text other than "true" (in any case) sets the flag to false; for example,
                // "yes" gives false.
                isHapCommon = "true".equalsIgnoreCase(_text);
            }while (true);
        } catch (XmlPullParserException e) {
            SelfUpdateLog.info("HwSelfUpdate", "load presets caught " + e.getMessage(), e);
        } catch (NumberFormatException e) {
            SelfUpdateLog.info("HwSelfUpdate", "load presets caught " + e.getMessage(), e);
        } catch (IOException e) {
            SelfUpdateLog.info("HwSelfUpdate", "load presets caught " + e.getMessage(), e);
        }
    }
}
