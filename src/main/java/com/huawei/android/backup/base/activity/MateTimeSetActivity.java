/*
 * Lets the user set the start and end times of scheduled backups and returns them to the caller.
 * initData3 reads both Calendars from the intent. A click on either row opens a TimePickerDialog
 * whose TimeSetListener feeds updateTimeText with type 1 for start or 2 for end. Back and the home
 * button return the times under result code 38. If the storage this screen belongs to disappears,
 * onBackupAction closes the screen or moves to OuterMediumSelectionActivity, and defers that move
 * to onRestart while the app is in the background.
 */
package com.huawei.android.backup.base.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.storage.StorageVolumeUtil;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.backup.activity.listener.MateTimeSetDismissListener;
import app.backup.activity.listener.TimeSetListener;
import backup.prefs.BackupPrefs;
import app.ui.util.TimeFormatUtils;
import app.ui.util.ViewUtils;
import app.util.AppUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.activity.BaseActivity;

import java.util.Calendar;

public class MateTimeSetActivity extends BaseActivity {
    private static final String TAG = "MateTimeSetActivity";

    /**
     * One end of the backup window: filled from the intent extras, replaced by updateTimeText and
     * sent back in onBackPressed.
     */
    public Calendar endTime = null;

    public TextView endTimeView;

    /**
     * Set when the storage was removed while the app was in the background; onRestart then clears
     * it and opens the medium selection.
     */
    public boolean openOuterMediumOnRestart = false;

    public Calendar startTime = null;

    public TextView startTimeView;

    public TimePickerDialog timePicker;

    /**
     * Storage the times apply to, from key_storage, or 4 when that extra is absent.
     */
    public int storageType;

    @Override
    public String getCustomTitle() {
        return getString(StringIds2.scheduled_backups);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Returns both times, which may be null if the intent lacked them, under result code 38
        // before finishing.
        Intent intent = new Intent();
        intent.putExtra("key_is_from_mate_time_set", true);
        intent.putExtra("key_mate_time_set_start", startTime);
        intent.putExtra("key_mate_time_set_end", endTime);
        MateTimeSetActivity.this.setResult(38, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        super.onClick(view);
        int id = view.getId();
        if (id == IdRes.ll_autoback_time_start) {
            showTimePicker(startTime, 1);
        } else if (id == IdRes.ll_autoback_time_end) {
            showTimePicker(endTime, 2);
        } else {
            BackupLog.logWarn(TAG, "MateTimeSetActivity not process the click event");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        int itemId = item.getItemId();
        // Home goes through onBackPressed, so the times are returned the same way.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (openOuterMediumOnRestart) {
            openOuterMediumOnRestart = false;
            Intent intent = new Intent(getApplicationContext(), OuterMediumSelectionActivity.class);
            MateTimeSetActivity.this.startActivity(intent);
            finish();
        }
    }

    @Override
    public void initViews() {
        if (actionBar == null) {
            actionBar = getActionBar();
        }
        String title = getCustomTitle();
        if (title != null && actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void initData3() {
        Intent intent = getIntent();
        if (intent != null) {
            storageType = intent.
                    getIntExtra("key_storage", 4);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                startTime = (Calendar) extras.get("key_mate_time_set_start");
                endTime = (Calendar) extras.get("key_mate_time_set_end");
            }
        }

        setContentView(LayoutRes.act_matetimeset);
        startTimeView = (TextView) ViewUtils.findActivityView(this, IdRes.tv_autobackup_time_start);
        endTimeView = (TextView) ViewUtils.findActivityView(this, IdRes.tv_autobackup_time_end);
        startTimeView.setText(TimeFormatUtils.formatTime(getApplicationContext(), startTime));
        // When start is not before end, the end label uses the next-day string around the
        // formatted end time.
        if (TimeFormatUtils.isBefore(startTime, endTime)) {
            endTimeView.setText(TimeFormatUtils.formatTime(getApplicationContext(), endTime));
        } else {
            endTimeView.setText(getString(StringIds2.scheduled_backups_end_nextday,
                TimeFormatUtils.formatTime(getApplicationContext(), endTime)));
        }

        LinearLayout ll_start_time = (LinearLayout) ViewUtils.findActivityView(this, IdRes.ll_autoback_time_start);
        ll_start_time.setOnClickListener(this);
        LinearLayout ll_end_time = (LinearLayout) ViewUtils.findActivityView(this, IdRes.ll_autoback_time_end);
        ll_end_time.setOnClickListener(this);
    }

    public final void showTimePicker(Calendar time, int timeType) {
        // At most one picker is shown at a time, and a null time opens nothing.
        boolean isTimePickerDialogShowing = timePicker != null && timePicker.isShowing();

        if (null != time && !isTimePickerDialogShowing) {
            // The listener gets the Calendar and the type, so the chosen time comes back through
            // updateTimeText with the matching type.
            timePicker = new TimePickerDialog(this,
                    new TimeSetListener(this, time, timeType), time.get(Calendar.HOUR_OF_DAY),
                    time.get(Calendar.MINUTE), TimeFormatUtils
                    .is24HourFormat(getApplicationContext()));
            timePicker.setOnDismissListener(new MateTimeSetDismissListener(this));
            timePicker.setTitle(StringIds2.scheduled_backups_timeset);
            timePicker.show();
        }
    }

    public final void updateTimeText(int timeSetType, Calendar calendar) {
        if (calendar != null && startTimeView != null && endTimeView != null) {
            // The start label is set here, while the end label is rewritten below after either
            // change, because the next-day wording depends on both times.
            if (timeSetType == 1) {
                startTimeView.setText(
                        TimeFormatUtils.formatTime(getApplicationContext(), calendar));
                startTime = calendar;
            } else if (timeSetType == 2) {
                endTime = calendar;
            } else {
                BackupLog.logInfo(TAG, "type is not TYPE_MATE_TIME_START or TYPE_MATE_TIME_END");
            }

            if (TimeFormatUtils.isBefore(startTime, endTime)) {
                endTimeView.setText(TimeFormatUtils.formatTime(getApplicationContext(), endTime));
            } else {
                endTimeView.setText(getString(StringIds2.scheduled_backups_end_nextday, TimeFormatUtils
                        .formatTime(getApplicationContext(), endTime)));
            }
        }
    }

    @Override
    public void onBackupAction(String action) {
        // Acts only when the storage for this screen is gone and this activity is on top.
        boolean isCurrentStorageTypeRemove = !StorageVolumeUtil.
                hasStoragePath(this, storageType);

        if (isCurrentStorageTypeRemove
                && HwBackupBaseApplication.getInstance().isTopActivity(this)) {

            // 读取当前备份存储类型
            BackupPrefs spf
                    = new BackupPrefs(this, "config_info");
            int backupStorageType
                    = spf.getInt("cur_backupstoragetype");

            // If the missing storage is the current backup storage, the screen just closes.
            // Otherwise the user goes to choose another medium, at once in the foreground or on
            // the next onRestart.
            if (storageType == backupStorageType) {
                finish();
            } else {
                if (AppUtil.isAppOnForeground(getApplicationContext())) {
                    openOuterMediumOnRestart = false;

                    Intent intent
                            = new Intent(
                            getApplicationContext(), OuterMediumSelectionActivity.class);
                    MateTimeSetActivity.this.startActivity(intent);
                    finish();
                } else {
                    BackupLog.logInfo(TAG,
                            "Backup on Background, goto OMSActivity when onRestart.");
                    openOuterMediumOnRestart = true;
                }
            }
        }
    }
}
