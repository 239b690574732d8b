/*
 * Runs a countdown that keeps the activity's emergency backup button disabled and shows the
 * remaining whole seconds after its label. When the time runs out it re-enables the button with
 * the plain label. The button is fetched from the activity on every callback, so the timer holds
 * no view of its own.
 */
package app.backup.activity.listener;

import android.os.CountDownTimer;

import app.resource.drawable.StringIds2;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.EmergencyBaseBackupActivity;

import java.util.Locale;

public class BackupCountDownTimer extends CountDownTimer {
    public final EmergencyBaseBackupActivity activity;

    public BackupCountDownTimer(EmergencyBaseBackupActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        BackupLog.logInfo("EmergencyBaseBackupActivity", "onFinish, set enable");
        EmergencyBaseBackupActivity.getEmergencyBackupButton(activity).setEnabled(true);
        EmergencyBaseBackupActivity.getEmergencyBackupButton(activity)
            .setText(activity.getResources().getText(StringIds2.data_backup));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        BackupLog.logInfo("EmergencyBaseBackupActivity", "onTick: ", millisUntilFinished);
        EmergencyBaseBackupActivity.getEmergencyBackupButton(activity).setEnabled(false);
        // Integer division truncates, so 4999 ms left shows as 4.
        int second = (int) (millisUntilFinished / 1000);
        StringBuilder sb = new StringBuilder(activity.getResources().getText(StringIds2.data_backup));
        // Locale.ROOT keeps the digits ASCII whatever the device locale, and the count is wrapped
        // in parentheses right after the label text.
        sb.append("(").append(String.format(Locale.ROOT, "%d", second)).append(")");
        EmergencyBaseBackupActivity.getEmergencyBackupButton(activity).setText(sb.toString());
    }
}
