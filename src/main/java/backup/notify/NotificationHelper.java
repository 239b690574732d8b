/*
 * Posts backup notifications on the status bar and routes a tap on them to an activity. Both
 * constructors register the same channel group and channel on API 26 and later. The first call to
 * updateTicker or configureContent creates one shared builder, and later calls reuse it, so
 * settings from earlier calls carry over. updateProgress posts under a caller-chosen id with a
 * progress bar, and its tap reopens the context's own class. showNotification posts under the
 * fixed id 2000, with a tap target picked from the stored storage type, and
 * cancelBackupNotification removes it.
 */
package backup.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import app.resource.drawable.DrawableRes;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.StorageVolumeUtil;
import app.util.AppUtil;
import app.util.DeviceInfoUtils;
import backup.prefs.BackupPrefs;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.OuterMediumSelectionActivity;
import com.huawei.android.backup.base.activity.peripheral.BackupToMateActivity;
import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;
import com.huawei.android.backup.base.activity.peripheral.BackupToSdActivity;

public class NotificationHelper {
    /**
     * Null until the first updateTicker or configureContent call, then shared by both posting
     * paths. Setters applied in one call, such as the ticker or default sound, stay on the builder
     * for every later notification.
     */
    public Notification.Builder builder;

    public Context context;

    public NotificationManager notificationManager;

    /**
     * Built once by initIntent and reused by every later updateProgress call.
     */
    public Intent intent;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The string passed as the channel id here must match the one given to
        // Notification.Builder, or the notification has no registered channel on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup group = new NotificationChannelGroup(
                    "hwBackupNotify_id", "hwBackupNotify_name");
            notificationManager.createNotificationChannelGroup(group);
            NotificationChannel channel = new NotificationChannel("hwBackupNotify_id",
                "hwBackupNotify_name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * update current ticker.
     *
     * @param tickerInfo current ticker
     * @param strPercent percent of current ticker; when null the default sound is used.
     */
    public final void updateTicker(String tickerInfo, String strPercent) {
        // Created lazily so that a helper which only ever cancels never builds a notification.
        if (builder == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, "hwBackupNotify_id");
            } else {
                builder = new Notification.Builder(context);
            }

            builder.setAutoCancel(true);
            // The icon comes from a bitmap rather than a resource id, so Icon.createWithBitmap
            // wraps it for setSmallIcon.
            Bitmap bitmap = AppUtil.loadMirroredBitmap(context, DrawableRes.statusbar_blue);
            builder.setSmallIcon(Icon.createWithBitmap(bitmap));
        }

        // With this set, repeated updates to the same id change the progress without sounding or
        // vibrating again.
        builder.setOnlyAlertOnce(true);
        builder.setTicker(tickerInfo);
        // Because the builder is reused, once the default sound is set here it stays for every
        // later notification from this helper.
        if (null == strPercent) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
    }

    /**
     * show or update notification on status bar.
     *
     * @param id notification id.
     * @param activity not used.
     * @param barInfo status bar info.
     * @param percent progress percent; a negative value shows no progress bar.
     */
    public void updateProgress(int id, int activity, String barInfo, int percent) {
        String strPercent;
        // A negative percent still fills the subtext, using the formatted 100: for example -1
        // gives formatPercent(100), while 42 gives formatPercent(42).
        if (percent >= 0) {
            strPercent = DeviceInfoUtils.formatPercent(percent);
        } else {
            strPercent = DeviceInfoUtils.formatPercent(100);
        }
        updateTicker(barInfo, strPercent);

        // build notification.
        initIntent();
        // FLAG_UPDATE_CURRENT with request code 0 makes a matching existing PendingIntent take the
        // new intent's extras instead of keeping the old ones.
        PendingIntent op = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentTitle(barInfo).setSubText(strPercent);

        // The maximum is fixed at 100, so percent is read as 0..100; for example, 42 draws the bar
        // at 42 of 100. With a negative percent any bar from an earlier call on this builder is
        // removed.
        if (percent >= 0) {
            builder.setProgress(100, percent, false);
        } else {
            builder.setProgress(0, 0, false);
        }

        builder.setContentIntent(op);

        // Posting with an id that is already shown replaces that notification in place, so
        // repeated calls move one bar rather than stacking entries.
        notificationManager.notify(id, builder.getNotification());
    }

    /**
     * remove the notification from the notification bar.
     *
     * @param id notification id.
     */
    public void cancel(int id) {
        notificationManager.cancel(id);
    }

    /**
     * The target is the runtime class of the stored context, fixed on the first call.
     * FLAG_ACTIVITY_NEW_TASK is required when the intent is started from outside an activity.
     */
    public final void initIntent() {
        if (intent == null) {
            intent = new Intent(context, context.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Sets up the same channel group and channel as the one-argument constructor.
     */
    public NotificationHelper(Context context, final int type) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup group = new NotificationChannelGroup(
                    "hwBackupNotify_id", "hwBackupNotify_name");
            notificationManager.createNotificationChannelGroup(group);
            NotificationChannel channel = new NotificationChannel("hwBackupNotify_id",
                "hwBackupNotify_name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public final void configureContent(String contentTitle, String text, final int type) {
        if (builder == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, "hwBackupNotify_id");
            } else {
                builder = new Notification.Builder(context);
            }

            builder.setAutoCancel(true);
            Bitmap bitmap = AppUtil.loadMirroredBitmap(context, DrawableRes.statusbar_blue);
            builder.setSmallIcon(Icon.createWithBitmap(bitmap));
        }
        // A fresh local intent each call, separate from the intent field, so the updateProgress
        // path keeps its own target.
        final Intent intent = new Intent();
        // Only type 106 reads the stored storage type. getInt returns 0 for a missing key, which
        // matches none of 8, 3 or 4 and falls to the selection activity.
        if (106 == type) {
            int type_tmp = new BackupPrefs(context.getApplicationContext(), "config_info")
                .getInt("cur_backupstoragetype");
            if (8 == type_tmp) {
                intent.setClass(context, BackupToNasActivity.class);
                intent.putExtra("outside_device_type", 8);
            } else if ((3 == type_tmp)
                && (StorageVolumeUtil.hasStoragePath(context, 3))) {
                intent.setClass(context, BackupToSdActivity.class);
                intent.putExtra("outside_device_type", 3);
            } else if ((4 == type_tmp)
                && (StorageVolumeUtil.hasStoragePath(context, 4))) {
                // A stored 4 with a path still needs this device check; if it fails, the selection
                // activity is used instead.
                if (BackupMateUtils.hasHwMateDevice(context)) {
                    intent.setClass(context, BackupToMateActivity.class);
                    intent.putExtra("outside_device_type", 4);
                    intent.putExtra("key_is_backup_mate_type", true);
                } else {
                    intent.setClass(context, OuterMediumSelectionActivity.class);
                }
            } else {
                intent.setClass(context, OuterMediumSelectionActivity.class);
            }
        } else {
            intent.setClass(context, OuterMediumSelectionActivity.class);
        }
        // Built from the application instance rather than the stored context.
        PendingIntent mPendingIntent = PendingIntent.getActivity(HwBackupBaseApplication.getInstance(), 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(mPendingIntent);
        builder.setContentTitle(contentTitle);
        builder.setContentText(text);
    }

    /**
     * show or update notification on status bar.
     */
    public void showNotification(String contentTitle, String text, final int type) {
        configureContent(contentTitle, text, type);
        // The fixed id 2000 is the one cancelBackupNotification removes; an updateProgress call
        // with id 2000 would replace this notification.
        notificationManager.notify(2000, builder.getNotification());
    }

    public void cancelBackupNotification() {
        this.cancel(2000);
    }
}
