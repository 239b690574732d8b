/*
 * Time picker callback that writes the chosen hour and minute into the held calendar and asks the
 * activity to refresh the time text at the stored index.
 */
package app.backup.activity.listener;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.log.BackupLog;

import com.huawei.android.backup.base.activity.MateTimeSetActivity;

import java.util.Calendar;

public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final MateTimeSetActivity activity;
    public final Calendar calendar;
    public final int index;

    public TimeSetListener(MateTimeSetActivity activity, Calendar calendar, int index) {
        this.activity = activity;
        this.calendar = calendar;
        this.index = index;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The calendar is changed in place, so the instance passed to the constructor holds the
        // new time, and its date fields stay as they were. For example, picking 7:05 sets
        // HOUR_OF_DAY to 7 and MINUTE to 5.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        BackupLog.logInfo("MateTimeSetActivity", "format = ", calendar.get(Calendar.HOUR_OF_DAY), ":",
            calendar.get(Calendar.MINUTE));
        activity.updateTimeText(index, calendar);
        BackupLog.logInfo("MateTimeSetActivity", "after refresh");
    }
}
