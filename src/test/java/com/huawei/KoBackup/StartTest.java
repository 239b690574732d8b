/*
 * Drives the app's start page through its agreement step with Robolectric. Both tests call
 * StartScreens.prepareHost() before building InitializeActivity, and the class swaps in the
 * StartScreens.HostActivityManager shadow. The first test agrees on the page, runs the main
 * looper, lays the window out and reads the texts under the storage list. The second test shows
 * the agreement dialog on its own and leaves it with back.
 */
package com.huawei.KoBackup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.ScreenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backup.prefs.BackupPrefs;

import hwbackup.core.backup.base.dialog.AgreementDialog;

/**
 * The start: the agreement page shows first, and agreeing to it shows the main page's rows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartScreens.HostActivityManager.class)
public class StartTest {
    @Test
    public void agreementThenMainPage() {
        StartScreens.prepareHost();
        Activity activity = Robolectric.buildActivity(InitializeActivity.class).setup().get();
        // With the application loaded lazily, this checks that the base application's static
        // instance is the application object Robolectric made.
        assertSame(RuntimeEnvironment.getApplication(), HwBackupBaseApplication.getInstance());
        TextView declaration = activity.findViewById(R.id.use_declaration_text_view);
        // The declaration must mention the network use.
        assertTrue(declaration.getText().toString().contains(activity.getString(R.string.connect_network)));
        assertNotNull(activity.findViewById(R.id.cancel_button));

        activity.findViewById(R.id.agree_button).performClick();
        // Runs the work the click posted, so the main page replaces the agreement before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Views are not laid out by themselves here. Measuring and laying out the whole window at
        // 480 by 2000 creates children that exist only after layout, such as adapter rows, so
        // their texts can be collected.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        // Gathers every text under the storage list into the given list, which starts empty.
        List<String> texts = ScreenHost.texts(activity.findViewById(R.id.outer_storage_type), new ArrayList<>());
        assertTrue(texts.contains(activity.getString(R.string.cloud_backup_item_title)));
        assertTrue(texts.contains(activity.getString(R.string.external_storage_title)));
        assertTrue(texts.contains(activity.getString(R.string.hisuite)));
        // The agreement's views have left the window.
        assertNull(activity.findViewById(R.id.use_declaration_text_view));
        // The default true makes this fail if agreeing never wrote the key, so agreeing must store
        // false.
        assertFalse(new BackupPrefs(activity, "config_info").getBoolean("show_agreement_dialog", true));
    }

    @Test
    public void agreementDialogOnAPhoneLeavesOnlyWithTheScreen() {
        StartScreens.prepareHost();
        InitializeActivity activity = Robolectric.buildActivity(InitializeActivity.class).setup().get();
        // The dialog is shown over the start page, which acts as its host.
        new AgreementDialog(activity).show(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The user presses back on the dialog, not agreeing.
        dialog.onBackPressed();
        // Lets the dismissal and the host's finish run before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Leaving the dialog without agreeing also closes the page under it.
        assertTrue(activity.isFinishing());
    }
}
