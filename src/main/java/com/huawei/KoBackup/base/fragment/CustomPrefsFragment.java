/*
 * Builds a settings screen by hand: onCreateView inflates a container layout, and buildPrefs fills
 * it with section titles and clickable rows, each row tagged with an int code. A tap on a row
 * reaches onClick, which reads the tag and passes it to handleClick. handleClick maps the code to
 * an update check, feedback, the about screen or the reminder-period dialog. The reminder period
 * is read from PrefsStore under "notification_period", and reading it for the row summary also
 * passes it to BackupScheduler. The hosting activity must implement ActivityCallBack, which is
 * captured in onAttach before the view is built.
 */
package com.huawei.KoBackup.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.activity.AboutActivity;
import com.huawei.KoBackup.base.util.ActivityCallBack;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.prefs.PrefsStore;
import com.huawei.KoBackup.schedule.BackupScheduler;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.dialog.CustomDialog;

public class CustomPrefsFragment extends Fragment implements View.OnClickListener, DialogHelper.DialogListener {
    protected PrefsStore prefsStore;
    protected BackupScheduler scheduler;

    protected LinearLayout container;
    protected Context context;
    protected ActivityCallBack callback;

    protected TextView summaryView;
    static final Integer PERIODS[] = { 7, 15, 30 };
    static final Integer PERIOD_DAYS[] = { 7, 15, 30 };

    public static CustomPrefsFragment newInstance() {
        CustomPrefsFragment fragment = new CustomPrefsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scheduler and store are created here, before buildPrefs, because periodSummary reads
        // both while the rows are being built.
        this.context = getActivity();
        this.scheduler = new BackupScheduler(context);
        this.prefsStore = new PrefsStore(context);
        // Inflated with no parent; the returned root is attached by the fragment framework.
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "cp3_settings_fragment"), null, false);
        this.container = (LinearLayout) view.findViewById(R2.id.prefs_layout);
        buildPrefs();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreateView, so callback is already set when buildPrefs asks
            // it about feedback support.
            this.callback = (ActivityCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActivityCallBack");
        }
    }

    protected void buildPrefs() {
        // Rows are added in display order, and the int passed to createItemView is the code
        // handleClick switches on; for example, 3002 opens the period dialog.
        container.addView(createTitleView(getString(R2.StringIds.backup_settings)));
        View remindView = createItemView(getString(R2.StringIds.backup_remind_title), periodSummary(),
                3002);
        // The reminder row's summary TextView is kept in summaryView so the period text can be
        // reached after the row is built.
        this.summaryView = (TextView) remindView.findViewById(R2.id.pref_summary);
        container.addView(remindView);
        container.addView(createTitleView(getString(R2.StringIds.settings_others)));
        container.addView(createItemView(getString(R2.StringIds.menu_check_update), null,
                3003));
        // The feedback row exists only when the host supports feedback, and handleClick checks
        // support again before opening it.
        if (this.callback.isFeedbackSupported()) {
            container.addView(createItemView(getString(R2.StringIds.online_feedback), null,
                    3004));
        }
        container.addView(createItemView(getString(R2.StringIds.about), null, 3005));
    }

    public View createTitleView(String title) {
        View titleView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "cp3_fragment_title_view"), null);
        TextView textView = (TextView) titleView.findViewById(R2.id.title);
        textView.setText(title);
        return titleView;
    }

    public View createItemView(String title, String summary, int id) {
        View childView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "cp3_fragment_child_view"), null);
        TextView title_tv = (TextView) childView.findViewById(R2.id.pref_title);
        TextView summary_tv = (TextView) childView.findViewById(R2.id.pref_summary);
        title_tv.setText(title);
        summary_tv.setText(summary);
        // The tag carries the click code, and onClick unboxes it as an Integer.
        childView.setTag(id);
        childView.setOnClickListener(this);
        return childView;
    }

    @Override
    public void onClick(View view) {
        // Only views whose id is child_view are dispatched, so the root of the inflated row layout
        // must carry that id.
        if (view.getId() == R2.id.child_view) {
            int id = (Integer) view.getTag();
            handleClick(id);
        }
    }

    protected void handleClick(int id) {
        switch (id) {
            case 3003:
                if (callback != null) {
                    callback.checkUpdate();
                }
                break;
            case 3004:
                if (callback.isFeedbackSupported()) {
                    callback.openFeedback();
                }
                break;
            case 3005:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case 3002:
                showPeriodDialog();
                break;
            default:
                break;
        }
    }

    // Maps a period in days to its choice index; 3 means notifications are off.
    private int periodIndex(int days) {
        return days == 7 ? 0 : (days == 15 ? 1 : (days == 30 ? 2 : 3));
    }

    private String periodSummary() {
        // For example, a stored 15 gives index 1 and the plural text for 15 days. Any value other
        // than 7, 15 or 30, such as 0, gives index 3, which fails the bounds check and shows the
        // notifications-off text.
        int days = this.prefsStore.getInt("notification_period");
        // The stored period is pushed to the scheduler every time the summary is built.
        this.scheduler.updatePeriod(days);
        int index = periodIndex(days);
        if (index >= 0 && index < PERIOD_DAYS.length) {
            return getResources().getQuantityString(R2.plurals.notif_day,
                    PERIOD_DAYS[index].intValue(), PERIOD_DAYS[index]);
        } else {
            return getResources().getString(R2.StringIds.close_notif_tips);
        }
    }

    private void showPeriodDialog() {
        // The list below follows the order periodIndex counts in, so a stored 30 preselects the
        // third entry and any unknown value preselects the off entry.
        int selectedIndex = periodIndex(CustomPrefsFragment.this.prefsStore.getInt("notification_period"));
        String selectList[] = {
            getResources().getQuantityString(R2.plurals.notif_day, 7, new Object[]{
                Integer.valueOf(7)
            }), getResources().getQuantityString(R2.plurals.notif_day, 15, new Object[]{
                Integer.valueOf(15)
            }), getResources().getQuantityString(R2.plurals.notif_day, 30, new Object[]{
                Integer.valueOf(30)
            }), getResources().getString(R2.StringIds.close_notif_tips)
        };
        CustomDialog.Builder dialog = ThemeUtil.createDialogBuilder(getActivity());
        dialog.withTitle(getString(R2.StringIds.backup_remind_title)).withSingleChoiceItems(selectList, selectedIndex,
                new CustomPeriodListener(this));
        // Cancel has no listener and only closes the dialog; because the dialog is cancelable, a
        // back press also closes it without a choice.
        dialog.withNegativeButton(getString(R2.StringIds.cancel), null);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Empty DialogListener callbacks; the period choice goes to the CustomPeriodListener given to
     * the dialog, not here.
     */
    @Override
    public void onDialogButtonClick(int requestcode, View viewBack, int position_or_button) {
    }

    @Override
    public void onDialogDismiss(int requestcode) {
    }
}
