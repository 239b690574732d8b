/*
 * Reports a backup event through MonitorBridge and offers two helpers for building report values:
 * the app's version code and a formatted current time. reportEvent opens a stream for the event
 * code and fills numbered parameter slots from the event id and an optional ReportEntry. It then
 * sends the stream, logs the send result and closes the stream. ReportEntry is a plain holder for
 * the four per-event values.
 */
package app.backup.file2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.log.BackupLog;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings({"checkstyle:LineLength", "checkstyle:EmptyLineSeparator"})
public class BackupReporter {
    private static final String TAG = "KeyBackupMonitor";

    // 上报关键备份事件结果
    public static void reportEvent(int eventInfoCode, String eventId, ReportEntry params) {
        // A null stream ends the call with nothing sent or logged, so the caller gets no sign that
        // the event was dropped.
        MonitorBridge.EventStream ges = MonitorBridge.openStream(eventInfoCode);
        if (ges == null) {
            return;
        }
        // Slot 0 always carries eventId, and slots 1 to 4 are filled only when params is non-null,
        // so a null params sends an event holding just the id.
        ges.setStringParam((short) 0, eventId);
        if (params != null) {
            ges.setIntParam((short) 1, params.getResultCode());
            ges.setStringParam((short) 2, params.getAppVersion());
            ges.setStringParam((short) 3, params.getDeviceModel());
            ges.setStringParam((short) 4, params.getErrorMessage());
        }
        // sendEvent runs inside the log call, so its result is recorded before the stream is
        // closed.
        BackupLog.logInfo(TAG, "envent 1 report result = " + MonitorBridge.sendEvent(ges));
        MonitorBridge.closeStream(ges);
    }

    public static String getAppVersionCode(Context context) {
        String versionCode = null;
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                // Returns null when context is null, when getPackageInfo gives null, or when any
                // exception is caught, including a failed package lookup. Otherwise it returns the
                // integer code as text, so 120 becomes "120".
                PackageInfo pkg = pm.getPackageInfo(context.getPackageName(), 0);
                if (pkg != null) {
                    versionCode = String.valueOf(pkg.versionCode);
                }
            }
        } catch (InvalidParameterException e) {
            BackupLog.logError(TAG, "getAppVersionCode error");
        } catch (Exception e) {
            BackupLog.logError(TAG, "getAppVersionCode error");
        }
        return versionCode;
    }

    public static String getTimestamp() {
        // Gives a 19-character local time with a 24-hour clock. A new formatter is built on each
        // call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return timeFormat.format(new Date());
    }

    /**
     * 上报参数封装
     */
    public static class ReportEntry {
        public int resultCode;

        public String appVersion;

        public String deviceModel;

        public String errorMessage;

        public ReportEntry(int resultCode, String appVersion, String deviceModel, String errorMessage) {
            this.resultCode = resultCode;
            this.appVersion = appVersion;
            this.deviceModel = deviceModel;
            this.errorMessage = errorMessage;
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getAppVersion() {
            return appVersion;
        }
    }
}
