/*
 * Builds the main page with the backup engine bound in-process, then opens each service page and
 * checks that its visible text carries an expected phrase. The about page, the licence page and
 * the computer page are built from intents that the main and about pages start, which the shadow
 * hands out in start order. The privacy and tips pages are built directly, with no intent. The
 * static helper flattens a page's visible texts into one string for the checks.
 */
package com.huawei.android.backup.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.ui.ShadowConfiguredActivityManagerNative;
import app.resource.drawable.IdRes;
import app.resource.drawable.StringIds2;
import backup.prefs.BackupPrefs;

import com.huawei.KoBackup.InitializeActivity;
import com.huawei.KoBackup.service.logic.BackupLogicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The service pages show their text: about from the main page's menu and the licences from its
 * link, the computer instructions from the main page's computer row, the privacy statement and
 * the tips.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConfiguredActivityManagerNative.class)
public class ServicePagesTest {
    /**
     * Walks the view tree breadth first, using the growing list as its queue, and joins the text
     * of every TextView whose own visibility is VISIBLE, one per line. A visible view inside a
     * hidden parent still counts, and buttons count too, since they are TextViews.
     */
    private static String textOf(Activity activity) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                text.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        return text.toString();
    }

    @Test
    public void aboutAndTheOtherPagesShowTheirText() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the main page is built, so that page starts with the agreement dialog
        // switched off.
        new BackupPrefs(app, "config_info").putBoolean("show_agreement_dialog", false);
        BackupLogicService engine = Robolectric.buildService(BackupLogicService.class).create().get();
        // Any bindService call for BackupLogicService then receives this service's binder, so the
        // pages talk to the in-process engine.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackupLogicService.class), engine.onBind(new Intent()));
        Activity main = Robolectric.setupActivity(InitializeActivity.class);

        main.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_about));
        // The intent is taken from the main page's queue of started activities, so the about page
        // gets what the menu item asked for.
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals("About", about.getActionBar().getTitle());
        // The whole page text is the failure message, which shows what the page held instead.
        assertTrue(textOf(about), textOf(about).contains("Open source licences"));
        about.findViewById(IdRes.open_source_license).performClick();
        Intent licence = shadowOf(about).getNextStartedActivity();
        assertTrue(textOf(Robolectric.buildActivity(OpenSourceLicenseActivity.class, licence).setup().get())
                .contains("Gson"));

        ScreenHost.tap(main, main.getString(StringIds2.hisuite));
        Intent pc = shadowOf(main).getNextStartedActivity();
        assertTrue(textOf(Robolectric.buildActivity(BackupToPcActivity.class, pc).setup().get())
                .contains("Start a backup from the computer."));

        assertTrue(textOf(Robolectric.setupActivity(PrivacyAndStatementActivity.class))
                .contains("How the data is used"));
        assertTrue(textOf(Robolectric.setupActivity(TipsActivity.class)).contains("Where are my backups kept?"));
    }
}
