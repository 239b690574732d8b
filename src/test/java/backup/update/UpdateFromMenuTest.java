/*
 * Starts the main activity with the engine service bound, selects the check-update menu item and
 * expects a toast. The engine is created directly, and its binder is registered for
 * BackupLogicService's component name. When the activity binds that service, it gets this binder
 * in-process. Idling the main looper after the selection lets posted work, including the toast,
 * run before the assertion.
 */
package backup.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.common.ui.ShadowConfiguredActivityManagerNative;
import app.resource.drawable.IdRes;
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
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * The main page's check-update entry tells the user that this is the latest version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConfiguredActivityManagerNative.class)
public class UpdateFromMenuTest {
    @Test
    public void menuEntryAnswersLatestVersion() {
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        Application app = RuntimeEnvironment.getApplication();
        // The preference is written before setupActivity, so the activity sees it as it starts.
        new BackupPrefs(app, "config_info").putBoolean("show_agreement_dialog", false);
        BackupLogicService engine = Robolectric.buildService(BackupLogicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackupLogicService.class), engine.onBind(new Intent()));
        InitializeActivity main = Robolectric.setupActivity(InitializeActivity.class);

        main.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_check_update));
        // The toast comes from work posted to the main looper, which runs only when the looper is
        // idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This is the latest version.", ShadowToast.getTextOfLatestToast());
    }
}
