/*
 * Builds and posts the status-bar notifications for a backup flow: a first prompt with two action
 * buttons, low storage, a result, preparing or no data, and progress with a cancel button. Each
 * public notify method fills the shared notificationBuilder through a build method, attaches a tap
 * PendingIntent made from contentIntent, and posts it under the caller's id. A non-null context is
 * needed at construction, because the constructor also creates the high-importance channel that
 * every builder names on API 26 and later. clearNotification2 and isNotificationExist2 act on
 * notifications already posted.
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
import android.service.notification.StatusBarNotification;

import app.resource.drawable.DrawableRes;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.util.AppUtil;
import app.util.DeviceInfoUtils;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.HwMateAlertActivity;
import com.huawei.android.backup.base.activity.peripheral.BackupToMateActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;

public class BackupMateNotifyManager {

    public Context context;
    public NotificationManager notifyManager;

    /**
     * Shared by all build methods. buildFirstNotifyBuilder and buildProgressBuilder reuse a
     * non-null builder, the other build methods always replace it, and notifyBackup clears it
     * after posting, so which builder a call starts from depends on the previous call.
     */
    public Notification.Builder notificationBuilder;

    /**
     * Created on first need and then kept. notifyBackup fills it with an intent for the alert
     * activity and ensureContentIntent with one for the context's own class, so whichever runs
     * first decides where every later tap leads.
     */
    public Intent contentIntent;

    /**
     * A null context leaves context and notifyManager null. Only clearNotification2 and
     * isNotificationExist check for that.
     */
    public BackupMateNotifyManager(Context context) {
        if (context == null) {
            BackupLog.logError("BackupMateNotifyManager", "BackupMateNotifyManager, context is null.");
            return;
        }

        this.context = context;
        notifyManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel, and a group with the same id, are created up front because on API 26 and
        // later every builder here names that channel id, and a notification naming a missing
        // channel is not shown. Repeating this on each construction does no harm, as the platform
        // keeps an existing channel with that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建一个渠道组
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("hwBackupMateNotify_id", "hwBackupMateNotify_name");
            notifyManager.createNotificationChannelGroup(notificationChannelGroup);
            // 创建一个渠道
            NotificationChannel notificationChannel = new NotificationChannel("hwBackupMateNotify_id", "hwBackupMateNotify_name", NotificationManager.IMPORTANCE_HIGH);
            notifyManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Posts the first prompt. The content intent is set here only if none is held yet, so a
     * contentIntent created earlier by ensureContentIntent is reused instead of the alert page.
     * Auto-cancel removes the notification once tapped.
     */
    public void notifyBackup(int notificationId) {
        BackupLog.logInfo("BackupMateNotifyManager", "sendBackupNotification");
        buildFirstNotifyBuilder();
        if (contentIntent == null) {
            contentIntent = new Intent(context, HwMateAlertActivity.class);
            contentIntent.putExtra("key_target_mate_page", 2);
            contentIntent.putExtra("key_show_mate_or_agreement", false);
        }

        // Request code 2 is shared by every content intent here. With FLAG_UPDATE_CURRENT, a
        // matching existing PendingIntent is kept and its extras are replaced, rather than a
        // second one being made.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        // 发送通知
        notifyManager.notify(notificationId, notificationBuilder.getNotification());
        // Dropping the builder makes the next buildFirstNotifyBuilder or buildProgressBuilder
        // start from a fresh builder instead of reusing this one and its two buttons.
        notificationBuilder = null;
    }

    /**
     * Builds only when no builder is held. A held builder is left untouched, with its title, text
     * and actions, so calling again never adds the two buttons twice.
     */
    public final void buildFirstNotifyBuilder() {
        if (notificationBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new Notification.Builder(context, "hwBackupMateNotify_id");
            } else {
                notificationBuilder = new Notification.Builder(context);
            }

            Bitmap smallIconBitmap = AppUtil.loadMirroredBitmap(context, DrawableRes.statusbar_blue);
            notificationBuilder.setSmallIcon(Icon.createWithBitmap(smallIconBitmap));

            notificationBuilder.setContentTitle(UiUtil.getFirstNotifyTitle(context));
            notificationBuilder.setContentText(context.getString(StringIds2.hwmate_first_notify_text));

            // Actions appear in the order they are added, so the one-key button comes before the
            // custom one.
            addOnekeyBackupButton();
            addDefineBackupButton();
        }
    }

    /**
     * Fallback tap target that reopens the context's own class. The new-task flag lets it start
     * from a non-activity context such as a service.
     */
    public final void ensureContentIntent() {
        if (contentIntent == null) {
            contentIntent = new Intent(context, context.getClass());
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public final void addOnekeyBackupButton() {
        if (context == null) {
            BackupLog.logError("BackupMateNotifyManager", "buildOnekeyBackupBtn Error, context is null.");
            return;
        }
        Intent notifyIntent = new Intent(context, HwMateAlertActivity.class);
        notifyIntent.putExtra("key_target_mate_page", 1);
        notifyIntent.putExtra("key_show_mate_or_agreement", false);
        // The two buttons target the same activity and differ only in extras, which play no part
        // in PendingIntent matching. Distinct request codes 0 and 1 keep them separate; one shared
        // code with FLAG_UPDATE_CURRENT would give both buttons the last extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(DrawableRes.btn_notify_onekeymate,
                context.getString(StringIds2.hwmate_onekey_backup),
                pendingIntent);
    }

    public final void addDefineBackupButton() {
        if (context == null) {
            BackupLog.logError("BackupMateNotifyManager", "buildDefineBackupBtn Error, context is null.");
            return;
        }
        Intent notifyIntent = new Intent(context, HwMateAlertActivity.class);
        notifyIntent.putExtra("key_target_mate_page", 2);
        notifyIntent.putExtra("key_show_mate_or_agreement", false);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(DrawableRes.btn_notify_backupmate,
                context.getString(StringIds2.hwmate_define_backup_new),
                pendingIntent);
    }

    /**
     * Added only by buildResultBuilder, when the result text contains the reminder string. Request
     * code 0 matches the one-key button, but the target class differs, so the two PendingIntents
     * do not collide.
     */
    public final void addAutoBackupButton() {
        if (context == null) {
            BackupLog.logError("BackupMateNotifyManager", "buildOpenAutoBackupBtn Error, context is null.");
            return;
        }
        Intent intent = new Intent(context, BackupToMateActivity.class);
        intent.putExtra("outside_device_type", 4);
        intent.putExtra("key_is_backup_mate_type", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(DrawableRes.btn_notify_backupmate,
                context.getString(StringIds2.open_auto_backup),
                pendingIntent);
        notificationBuilder.setAutoCancel(true); //用户点击后自动取消
    }

    /**
     * Always replaces the builder, so no buttons carry over, and sets no auto-cancel. Tapping
     * opens contentIntent but leaves the notification until it is cancelled or dismissed.
     */
    public void notifySpaceNotEnough(int notificationId) {
        BackupLog.logInfo("BackupMateNotifyManager", "sendSpaceNotEnoughNotify");
        buildStorageNotEnoughBuilder();
        ensureContentIntent();

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        // 发送通知
        notifyManager.notify(notificationId, notificationBuilder.getNotification());
    }

    public final void buildStorageNotEnoughBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(context, "hwBackupMateNotify_id");
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        Bitmap smallIconBitmap = AppUtil.loadMirroredBitmap(context, DrawableRes.statusbar_blue);
        notificationBuilder.setSmallIcon(Icon.createWithBitmap(smallIconBitmap));

        notificationBuilder.setContentTitle(context.getString(StringIds2.backup_friend_storage_not_enough));
        notificationBuilder.setContentText(context.getString(StringIds2.backup_friend_storage_not_enough_text));
    }

    /**
     * text must not be null, because buildResultBuilder searches it for the reminder string.
     */
    public void notifyBackupResult(int notificationId, String title, String text) {
        BackupLog.logInfo("BackupMateNotifyManager", "sendBackupResultNotification");
        buildResultBuilder(title, text);
        // 配置PendingIntent
        ensureContentIntent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notifyManager.notify(notificationId, notificationBuilder.getNotification());
    }

    public final void buildResultBuilder(String title, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(context, "hwBackupMateNotify_id");
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        Bitmap smallIconBitmap = AppUtil.loadMirroredBitmap(context, DrawableRes.statusbar_blue);
        notificationBuilder.setSmallIcon(Icon.createWithBitmap(smallIconBitmap));

        notificationBuilder.setContentTitle(title);

        String unfinishText = context.getString(StringIds2.unfinish_text);
        // When the title equals the unfinished string, only the title is shown, and text is used
        // solely for the reminder check below.
        if (!(unfinishText.equals(title))) {
            notificationBuilder.setContentText(text);
        }

        String remindOpenAutoText = context.getString(StringIds2.remind_open_auto);
        // Example: a text that includes the reminder sentence gets an extra button opening
        // BackupToMateActivity; any other text gets none.
        if (text.contains(remindOpenAutoText)) {
            addAutoBackupButton();
        }
    }

    /**
     * percent works as a switch, not a progress value. 0 posts the preparing notification with a
     * cancel button, and any other value, 50 included, posts the no-data notification.
     */
    public void notifyPrepareProgress(int notificationId, int percent) {
        BackupLog.logInfo("BackupMateNotifyManager", "sendPrepareNotification");
        if (percent == 0) {
            buildPrepareBuilder();
        } else {
            buildNoDataBuilder();
        }

        ensureContentIntent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        // 发送通知
        notifyManager.notify(notificationId, notificationBuilder.getNotification());
    }

    /**
     * Always starts a new builder and always shows 0 percent, whatever the caller passed.
     */
    public final void buildPrepareBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(context, "hwBackupMateNotify_id");
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        Bitmap smallIconBitmap = AppUtil.loadMirroredBitmap(context, DrawableRes.statusbar_blue);
        notificationBuilder.setSmallIcon(Icon.createWithBitmap(smallIconBitmap));

        notificationBuilder.setContentTitle(context.getString(StringIds2.is_prepare_data));
        notificationBuilder.setSubText(DeviceInfoUtils.formatPercent(0));
        notificationBuilder.setProgress(100, 0, false);
        addCancelPrepareButton();
    }

    /**
     * Broadcasts an intent that carries only an action. This method and addCancelBackupButton
     * build identical intents with request code 0, so both buttons resolve to the same
     * PendingIntent.
     */
    public final void addCancelPrepareButton() {
        if (context == null) {
            BackupLog.logError("BackupMateNotifyManager", "buildCancelPrepareBtn Error, context is null.");
            return;
        }
        Intent notifyIntent = new Intent("com.huawei.backup.mate");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(DrawableRes.btn_notify_backupmate,
                context.getString(StringIds2.backup_cancel),
                pendingIntent);
    }

    /**
     * Unlike the other notify methods, it checks context first and returns without posting when it
     * is null.
     */
    public void notifyBackupProgress(int notificationId, int percent) {
        BackupLog.logInfo("BackupMateNotifyManager", "sendBackupDataNotification percent = " + percent);
        if (context == null) {
            BackupLog.logInfo("BackupMateNotifyManager", "mContext is null, when sendBackupDataNotification()");
            return;
        }
        buildProgressBuilder(percent);
        ensureContentIntent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        // 发送通知
        notifyManager.notify(notificationId, notificationBuilder.getNotification());
    }

    /**
     * Reuses whatever builder is held, including one left by another notify method, so repeated
     * progress calls update the same notification. The cancel button is added only when a new
     * builder is made, and setOnlyAlertOnce keeps each update from alerting again. percent is
     * drawn against a maximum of 100.
     */
    public final void buildProgressBuilder(int percent) {
        if (notificationBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new Notification.Builder(context, "hwBackupMateNotify_id");
            } else {
                notificationBuilder = new Notification.Builder(context);
            }
            addCancelBackupButton();
        }
        notificationBuilder.setOnlyAlertOnce(true);

        Bitmap smallIconBitmap = AppUtil.loadMirroredBitmap(context, DrawableRes.statusbar_blue);
        notificationBuilder.setSmallIcon(Icon.createWithBitmap(smallIconBitmap));

        // Storage flag 0 selects one title string, and any other value selects the alternative.
        if (UiUtil.getStorageFlag(context) == 0) {
            notificationBuilder.setContentTitle(context.getString(StringIds2.backup_friend_process_data));
        } else {
            notificationBuilder.setContentTitle(context.getString(StringIds2.backup_friend_process_data_honor));
        }
        notificationBuilder.setSubText(DeviceInfoUtils.formatPercent(percent));
        notificationBuilder.setProgress(100, percent, false);
    }

    public final void addCancelBackupButton() {
        if (context == null) {
            BackupLog.logError("BackupMateNotifyManager", "buildCancelBackupBtn Error, context is null.");
            return;
        }
        Intent notifyIntent = new Intent("com.huawei.backup.mate");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(DrawableRes.btn_notify_backupmate,
                context.getString(StringIds2.backup_cancel),
                pendingIntent);
    }

    /**
     * Builds the auto-cancelling no-data notification on a new builder, discarding any builder
     * already held.
     */
    public final void buildNoDataBuilder() {
        notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(context, "hwBackupMateNotify_id");
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        Bitmap smallIconBitmap = AppUtil.loadMirroredBitmap(context, DrawableRes.statusbar_blue);
        notificationBuilder.setSmallIcon(Icon.createWithBitmap(smallIconBitmap));

        notificationBuilder.setContentTitle(context.getString(StringIds2.no_datas));
        notificationBuilder.setAutoCancel(true);
    }

    /**
     * Cancels the posted notification with this id; the platform ignores an id that is not
     * showing.
     */
    public void clearNotification2(int notificationId) {
        if (notifyManager == null) {
            BackupLog.logError("BackupMateNotifyManager", "mManager is null, when clearNotification().");
            return;
        }
        BackupLog.logInfo("BackupMateNotifyManager", "clear notification id is " + notificationId);
        notifyManager.cancel(notificationId);
    }

    /**
     * Searches this app's active notifications for the id. On a match it retargets the tap to
     * GridSelectDataActivity with single-top and reposts under the same id, which updates the
     * notification in place. It returns true on a match even when the notification object is null
     * and nothing is reposted, and false otherwise.
     */
    public boolean isNotificationExist2(int viewId) {
        if (notifyManager == null || context == null) {
            BackupLog.logError("BackupMateNotifyManager",
                    "mManager or mContext is null, when isNotificationExist().");
            return false;
        }

        StatusBarNotification[] notifycationList = notifyManager.getActiveNotifications();
        if (notifycationList == null) {
            BackupLog.logError("BackupMateNotifyManager", "notifycationList is null.");
            return false;
        }
        for (StatusBarNotification notification : notifycationList) {
            if (notification == null) {
                // do nothing
            } else if (notification.getId() == viewId) {
                BackupLog.logInfo("BackupMateNotifyManager", "Notification is Exist with viewID = " + viewId);

                Intent notifyIntent = new Intent(context, GridSelectDataActivity.class);
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent customNotifyIntent = PendingIntent.getActivity(context,
                        0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (notification.getNotification() != null) {
                    notification.getNotification().contentIntent = customNotifyIntent;
                    notifyManager.notify(viewId, notification.getNotification());
                }
                return true;
            } else {
                // do nothing
            }
        }
        return false;
    }
}
