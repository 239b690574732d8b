/*
 * Runs UpdateChecker.checkUpdate twice against the UpdateSdkAPI test hook: first with no upgrade
 * set, then with one set through setAvailableUpgrade. Answers go to a Handler on the main looper,
 * which records each message code. The test idles the looper after each check, so queued work runs
 * before the codes and the latest AlertDialog are inspected.
 */
package backup.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The update check answers "newest version" to the screen's handler, or shows the offered upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @After
    public void tearDown() {
        // The upgrade is static state in UpdateSdkAPI; clearing it keeps it out of other tests.
        UpdateSdkAPI.setAvailableUpgrade(null);
    }

    @Test
    public void noUpgradeTellsTheScreenAndAnUpgradeShowsItsDialog() {
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Integer> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        };

        new UpdateChecker(activity, handler).checkUpdate(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        // With no upgrade the handler gets exactly one message, code 28678, and no dialog is
        // shown.
        assertEquals(28678, (int) answers.get(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        UpdateSdkAPI.setAvailableUpgrade(new ApkUpgradeInfo("2.0", "Faster backups"));
        new UpdateChecker(activity, handler).checkUpdate(false);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Faster backups", shadowOf(dialog).getMessage().toString());
        // With an upgrade, the dialog shows the offered text and the count stays at 1, so this
        // check sent the handler nothing.
        assertEquals(1, answers.size());
    }
}
