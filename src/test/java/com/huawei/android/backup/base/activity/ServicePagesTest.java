package com.huawei.android.backup.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.ui.ShadowConfiguredActivityManagerNative;
import app.resource.drawable.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The about page and the pages it leads to open and show their text; the licences open from the
 * about page's link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConfiguredActivityManagerNative.class)
public class ServicePagesTest {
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
        Activity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("About", about.getActionBar().getTitle());
        assertTrue(textOf(about), textOf(about).contains("Open source licences"));

        about.findViewById(IdRes.open_source_license).performClick();
        Intent licence = shadowOf(about).getNextStartedActivity();
        assertTrue(textOf(Robolectric.buildActivity(OpenSourceLicenseActivity.class, licence).setup().get())
                .contains("Gson"));
        assertTrue(textOf(Robolectric.setupActivity(PrivacyAndStatementActivity.class))
                .contains("How the data is used"));
        assertTrue(textOf(Robolectric.setupActivity(TipsActivity.class)).contains("Where are my backups kept?"));
        assertTrue(textOf(Robolectric.setupActivity(BackupToPcActivity.class))
                .contains("Start a backup from the computer."));
    }
}
