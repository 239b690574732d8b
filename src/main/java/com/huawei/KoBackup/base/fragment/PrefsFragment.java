/*
 * Builds the same settings as a PreferenceFragment: onCreate loads the preference XML, then
 * initPrefs looks up its backup and version categories and appends CustomPreference rows keyed by
 * string. onPreferenceTreeClick dispatches on those keys to an update check, feedback, the about
 * screen or the reminder-period dialog, then hands the click on to the framework. The reminder
 * row's summary comes from the period stored under "notification_period", and building that
 * summary also passes the period to BackupScheduler. CustomPreference keeps its own title, summary
 * and arrow flag and applies them to whatever views it is bound to. The host activity must
 * implement ActivityCallBack.
 */
package com.huawei.KoBackup.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.activity.AboutActivity;
import com.huawei.KoBackup.base.util.ActivityCallBack;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.prefs.PrefsStore;
import com.huawei.KoBackup.schedule.BackupScheduler;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.dialog.CustomDialog;

public class PrefsFragment extends PreferenceFragment implements DialogHelper.DialogListener {
    protected ActivityCallBack callback;
    protected PreferenceCategory backupCategory;
    protected PreferenceCategory versionCategory;
    protected Activity activity;
    protected BackupScheduler scheduler;
    protected PrefsStore prefsStore;
    protected CustomPreference remindPreference;

    static final Integer PERIODS[] = { 7, 15, 30 };
    static final Integer PERIOD_DAYS[] = { 7, 15, 30 };

    public static PrefsFragment newInstance() {
        PrefsFragment fragment = new PrefsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addPrefs must run first because initPrefs finds its categories by key in the loaded XML.
        // If a key is absent, findPreference returns null and the following addPreference call
        // throws.
        addPrefs();
        initPrefs();
    }

    /**
     * A subclass overriding this must still supply the two category keys that initPrefs looks up.
     */
    protected void addPrefs() {
        addPreferencesFromResource(R2.xml.preferences);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach precedes onCreate, so callback is ready when initPrefs checks feedback
            // support.
            this.callback = (ActivityCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActivityCallBack");
        }
    }

    protected void initPrefs() {
        // getActivity is available here because onCreate runs after onAttach.
        this.activity = getActivity();
        this.scheduler = new BackupScheduler(activity);
        this.prefsStore = new PrefsStore(activity);
        this.backupCategory = (PreferenceCategory) findPreference("settings_backup_and_restore");
        this.versionCategory = (PreferenceCategory) findPreference("settings_version_info");
        // Version rows are added in display order: check update, then feedback only when
        // supported, then about.
        this.versionCategory.addPreference(createCheckUpdatePref());
        if (this.callback.isFeedbackSupported()) {
            this.versionCategory.addPreference(createFeedbackPref());
        }
        this.versionCategory.addPreference(createAboutPref());
        this.remindPreference = createRemindPreference();
        // Written straight to the private field, which the enclosing class can reach. Unlike
        // setArrowVisible, this does not update an arrow view that is already bound, so it takes
        // effect only at the next bind.
        this.remindPreference.arrowVisible = true;
        this.backupCategory.addPreference(this.remindPreference);
    }

    public CustomPreference createRemindPreference() {
        // hasArrow true selects the arrow layout, and the key set below is what
        // onPreferenceTreeClick matches to open the period dialog.
        CustomPreference remindPreference = new CustomPreference(activity,
                getString(R2.StringIds.backup_remind_title), getPeriodSummary(), true);
        remindPreference.setKey("settings_receive_notification");
        return remindPreference;
    }

    // Maps a period in days to its choice index; 3 means notifications are off.
    public int periodIndex(int days) {
        return days == 7 ? 0 : (days == 15 ? 1 : (days == 30 ? 2 : 3));
    }

    public String getPeriodSummary() {
        // Same mapping as the dialog: a stored 7 gives index 0 and the plural text for 7 days. Any
        // value outside 7, 15 and 30 gives index 3, past the end of PERIOD_DAYS, so the
        // notifications-off string is returned.
        int days = this.prefsStore.getInt("notification_period");
        // Every summary build pushes the stored period to the scheduler.
        this.scheduler.updatePeriod(days);
        int index = periodIndex(days);
        if (index >= 0 && index < PERIOD_DAYS.length) {
            return getResources().getQuantityString(R2.plurals.notif_day,
                    PERIOD_DAYS[index].intValue(), PERIOD_DAYS[index]);
        } else {
            return getResources().getString(R2.StringIds.close_notif_tips);
        }
    }

    public Preference createCheckUpdatePref() {
        CustomPreference pref = new CustomPreference(activity, getString(R2.StringIds.menu_check_update), null,
                false);
        // Each of these keys must equal a string compared in onPreferenceTreeClick; otherwise a
        // tap on the row gets only the framework's default handling.
        pref.setKey("settings_check_update");
        return pref;
    }

    public Preference createFeedbackPref() {
        CustomPreference pref = new CustomPreference(activity, getString(R2.StringIds.online_feedback), null,
                false);
        pref.setKey("settings_feedback");
        return pref;
    }

    public Preference createAboutPref() {
        CustomPreference pref = new CustomPreference(activity, getString(R2.StringIds.about), null, false);
        pref.setKey("settings_about");
        return pref;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        // The comparisons are made on the literal, so a preference with a null key matches none of
        // them.
        if ("settings_check_update".equals(key)) {
            if (callback != null) {
                callback.checkUpdate();
            }
        } else if ("settings_feedback".equals(key)) {
            if (callback.isFeedbackSupported()) {
                callback.openFeedback();
            }
        } else if ("settings_about".equals(key)) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if ("settings_receive_notification".equals(key)) {
            showPeriodDialog();
        }
        // Every click, handled here or not, is passed to the framework, and its result is
        // returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public void showPeriodDialog() {
        // The entries below follow periodIndex order, so the stored period's index preselects the
        // matching entry, and an unknown value preselects the off entry at position 3.
        int selectedIndex = periodIndex(PrefsFragment.this.prefsStore.getInt("notification_period"));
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
                new PeriodListener(this));
        // Cancel closes the dialog without a listener; the dialog is cancelable, so back also
        // dismisses it without a choice.
        dialog.withNegativeButton(getString(R2.StringIds.cancel), null);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty DialogListener callbacks; the period choice goes to the PeriodListener given to the
     * dialog instead.
     */
    @Override
    public void onDialogButtonClick(int requestcode, View viewBack, int position_or_button) {
    }

    @Override
    public void onDialogDismiss(int requestcode) {
    }

    /**
     * A preference row that uses one of two layouts and fills its title, summary and arrow views
     * itself on each bind, keeping the values in fields so they are reapplied when the row is
     * rebound.
     */
    public static class CustomPreference extends Preference {

        private TextView titleView;
        private TextView summaryView;
        private ImageView arrowView;
        private boolean arrowVisible = true;
        private String title;
        private String summary;

        @Override
        protected void onBindView(View view) {
            super.onBindView(view);
            // Views are looked up again on every bind because the framework may supply a different
            // view each time, so both layouts must contain right_arrow, pref_title and
            // pref_summary.
            arrowView = (ImageView) view.findViewById(R2.id.right_arrow);
            if (arrowVisible) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.GONE);
            }

            titleView = (TextView) view.findViewById(R2.id.pref_title);
            titleView.setText(title);
            summaryView = (TextView) view.findViewById(R2.id.pref_summary);
            // A null summary leaves the summary view at whatever visibility the layout gives it.
            if (summary != null) {
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(summary);
            }
        }

        /**
         * Overloads Preference.setTitle(CharSequence) rather than overriding it, so only calls
         * with a String argument store into this field. Before the first bind the value is only
         * stored, and onBindView shows it later.
         */
        public void setTitle(String title) {
            this.title = title;
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        public void setSummary(String summary) {
            this.summary = summary;
            if (summaryView != null) {
                summaryView.setText(summary);
            }
        }

        /**
         * Same pattern as the other setters: store the flag, and change the arrow now only if a
         * view has already been bound.
         */
        public void setArrowVisible(boolean arrowVisible) {
            this.arrowVisible = arrowVisible;
            if (arrowView != null) {
                if (arrowVisible) {
                    arrowView.setVisibility(ImageView.VISIBLE);
                } else {
                    arrowView.setVisibility(ImageView.GONE);
                }
            }
        }

        /**
         * hasArrow only chooses the layout; arrow visibility itself comes from arrowVisible, which
         * is true unless changed.
         */
        public CustomPreference(Context context, String title, String summary, boolean hasArrow) {
            super(context);
            this.title = title;
            this.summary = summary;
            if (hasArrow) {
                setLayoutResource(R2.layout.settings_app_restore_location_view);
            } else {
                setLayoutResource(R2.layout.settings_view);
            }
        }

    }

}
