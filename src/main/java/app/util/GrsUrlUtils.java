package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.log.BackupLog;

import app.report.ReportConstants;

import app.sharefolder.UrlConfigUtils;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * get url based on the specified serviceName and serviceKey
 *
 */
public class GrsUrlUtils {
    public static final String primaryDefault = UrlConfigUtils.getPrivacyPolicyUrl();
    public static final String secondaryDefault = UrlConfigUtils.getPrivacyIssuesUrl();
    /**
     * The key is serviceName and serviceKey joined with no separator. The map is written from
     * request threads and read by waiting callers.
     */
    public static Map<String, String> urlCache = new ConcurrentHashMap<>();

    /**
     * get urlCache
     *
     * @return urlCache
     */
    public static Map getUrlCache() {
        return urlCache;
    }

    /**
     * get hianalytics url from grs server using serviceName: com.huawei.cloud.hianalytics
     * and serviceKey: ROOT,it will return default url when the result is empty
     *
     * @param context Context of the caller
     * @return String Url for hianalytics
     */
    public static String getHiAnalyticsUrl(Context context) {
        // A null context skips the GRS lookup entirely.
        if (context == null) {
            BackupLog.logWarn("GrsUtil", "getHiAnalyticsUrlFromGrsServer:context is null, use default url.");
            return ReportConstants.reportSource;
        }
        // The issue country is always "CN" for this lookup.
        String url = getUrlFromGrs(context, "hwbackup", "CN", "com.huawei.cloud.hianalytics", "ROOT");
        if (TextUtils.isEmpty(url)) {
            BackupLog.logWarn("GrsUtil", "getHiAnalyticsUrlFromGrsServer:url from grs server is null, use default url.");
            url = ReportConstants.reportSource;
        }
        return url;
    }

    /**
     * get url based on serviceName and serviceKey
     *
     * @param context     Context of the caller
     * @param name        of grs
     * @param country     of user app
     * @param serviceName of sp server
     * @param serviceKey  of request
     * @return String to url
     */
    public static String getUrlFromGrs(Context context, String name, String country,
                                       String serviceName, String serviceKey) {
        String urlKey = serviceName + serviceKey;
        String res = urlCache.get(urlKey);
        // A cached non-empty URL is returned without starting a request.
        if (!TextUtils.isEmpty(res)) {
            return res;
        }
        // Every cache miss starts a new request thread, while the caller blocks in waitForUrl.
        new Thread(new GrsRequestTask(context, name, country, serviceName, serviceKey),
                "GrsRequestThread").start();
        // This can still be null or empty if the request has not finished within the wait. A later
        // result still fills the cache for the next call.
        waitForUrl(urlKey);
        return urlCache.get(urlKey);
    }

    public static void waitForUrl(String urlKey) {
        // Polls every 100 ms, at most 20 times, so about 2 seconds. It returns early once a
        // non-empty value appears.
        long timeOut = 2000;
        while (timeOut > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and polling continues.
                BackupLog.logError("GrsUtil", "waitRequestUrl interrupt.");
            }
            if (!TextUtils.isEmpty(urlCache.get(urlKey))) {
                return;
            }
            timeOut -= 100;
        }
    }

    private static class GrsRequestTask implements Runnable {
        public Context context;
        public String appName;
        public String issueCountry;
        public String serviceName;
        public String serviceKey;

        public GrsRequestTask(Context context, String code, String country, String name,
                              String key) {
            this.context = context;
            this.appName = code;
            this.issueCountry = country;
            this.serviceName = name;
            this.serviceKey = key;
        }

        @Override
        public void run() {
            GrsBaseInfo info = new GrsBaseInfo();
            info.setAppName(appName);
            info.setIssueCountry(issueCountry);
            // The SDK is initialised with the app name and country before the synchronous query.
            GrsApi.grsSdkInit(context, info);
            BackupLog.logInfo("GrsUtil", "begin grs request, serviceName = ", serviceName, " serviceKey = ", serviceKey);
            String url = GrsApi.synGetGrsUrl(serviceName, serviceKey);
            BackupLog.logInfo("GrsUtil", "end grs request, serviceName = ", serviceName, " serviceKey = ", serviceKey, " url =", url);
            // Uses the same key format as getUrlFromGrs, so the waiting caller finds it.
            getUrlCache().put(serviceName + serviceKey, url);
        }

    }
}
