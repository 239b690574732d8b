package com.huawei.KoBackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import app.resource.drawable.IdRes;

import com.huawei.android.backup.base.activity.BopdOuterMediumSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/**
 * The emergency screen: its backup button goes through the agreement to the medium choice, and the
 * device buttons hand their requests to the system.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyBackupActivityTest {
    @Test
    public void backupGoesThroughAgreementToMediumChoiceAndResetGoesToTheSystem() {
        ShadowSystemProperties.override("backup.bopd.supported", "true");
        Application app = RuntimeEnvironment.getApplication();
        EmergencyBackupActivity emergency = Robolectric.setupActivity(EmergencyBackupActivity.class);

        emergency.findViewById(IdRes.btn_emergency_backup).performClick();
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(InitializeActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getBooleanExtra("is_from_emergency", false));

        Intent welcomeDone = new Intent(app, EmergencyBackupActivity.class);
        welcomeDone.putExtra("is_emergency_welcome_done", true);
        emergency = Robolectric.buildActivity(EmergencyBackupActivity.class, welcomeDone).setup().get();
        Intent medium = shadowOf(app).getNextStartedActivity();
        assertEquals(BopdOuterMediumSelectionActivity.class.getName(), medium.getComponent().getClassName());

        emergency.findViewById(IdRes.btn_restore_factory_settings).performClick();
        emergency.onButtonClick(525, null, DialogInterface.BUTTON_POSITIVE);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("android.intent.action.FACTORY_RESET", broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
