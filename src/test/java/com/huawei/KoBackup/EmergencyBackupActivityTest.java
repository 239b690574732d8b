/*
 * Walks the emergency screen from its backup button through the agreement, the medium choice and
 * the module grid to a backup on a mounted card, and checks its device buttons. Robolectric does
 * not start activities on its own, so each step takes the Intent that the previous screen started
 * from the application shadow and builds the next activity from it. After the backup, the test
 * restarts the application until the event log files on the card are gone, then checks the event
 * ids it logged. ScreenHost supplies the engine binding, the encrypt step and the waits for
 * background work.
 */
package com.huawei.KoBackup;

import static com.huawei.android.backup.base.activity.ScreenHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.storage.DiskInfo;
import android.widget.ListView;

import app.backup.modules.EngineHost;
import app.backup.remote.BackupServiceJobTest;
import app.backup.storage.ShadowStorageWithDisks;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import app.resource.drawable.IdRes;
import backup.prefs.BackupPrefs;

import com.android.providers.telephony.TelephonyProvider;
import com.huawei.android.backup.base.activity.BopdOuterMediumSelectionActivity;
import com.huawei.android.backup.base.activity.ScreenHost;
import com.huawei.android.bi.bopd.RxFileUtils;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emergency screen: its backup button goes through the agreement and the medium choice to the
 * module grid of a backup to the memory card, which writes a record with the phone's messages there,
 * and the device buttons hand their requests to the system. The next start reports the run's events
 * and clears them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStorageWithDisks.class, ShadowConfiguredActivityManagerNative.class,
        BackupServiceJobTest.SleepingClock.class})
public class EmergencyBackupActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The Wi-Fi module has a network to back up. */
    @Rule
    public ScreenHost host = new ScreenHost();

    /**
     * Presses the button, then the positive button of the confirmation it opens.
     */
    private static void confirm(EmergencyBackupActivity emergency, int button) {
        // Takes the latest dialog, so the click must have opened a HwDialogCustom at once.
        emergency.findViewById(button).performClick();
        ((HwDialogCustom) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Intent lastBroadcast(Application app) {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Each confirm is checked right after it runs, so the last broadcast is the one that
        // confirm sent.
        return broadcasts.get(broadcasts.size() - 1);
    }

    /** The texts of the event record files in the card's backup folders and its users' folders. */
    private static List<String> eventRecords(File card) {
        // Looks one level into both the card's top folder and its Backup folder. The event logs
        // sit under different user folders before and after the password names one.
        List<File> users = new ArrayList<>(Arrays.asList(new File(card, "Huawei").listFiles()));
        users.addAll(Arrays.asList(new File(card, "Huawei/Backup").listFiles()));
        List<String> texts = new ArrayList<>();
        for (File user : users) {
            File log = new File(user, "backupFiles/BoPD_Backup.log");
            if (log.isFile()) {
                texts.add(RxFileUtils.readFile2String(log, "UTF-8"));
            }
        }
        return texts;
    }

    @Test
    public void backupGoesThroughAgreementAndMediumChoiceToTheGridAndDeviceButtonsGoToTheSystem() throws Exception {
        ShadowSystemProperties.override("backup.bopd.supported", "true");
        Application app = RuntimeEnvironment.getApplication();
        File card = tmp.newFolder("card");
        // Mounts the temporary folder as an SD-flagged disk and registers StatFs figures for it,
        // so the medium choice can list it with its space.
        ShadowStorageWithDisks.mount(card, "CARD-" + DiskInfo.FLAG_SD, true);
        ShadowStatFs.registerStats(card, 262144, 65536, 65536);
        EmergencyBackupActivity emergency = Robolectric.setupActivity(EmergencyBackupActivity.class);

        emergency.findViewById(IdRes.btn_emergency_backup).performClick();
        // The first press only starts InitializeActivity, marked as coming from the emergency
        // screen. The test plays the agreement's return by building the screen again with
        // is_emergency_welcome_done.
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(InitializeActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getBooleanExtra("is_from_emergency", false));

        Intent welcomeDone = new Intent(app, EmergencyBackupActivity.class);
        welcomeDone.putExtra("is_emergency_welcome_done", true);
        // Built with that extra, the screen goes straight on to start the medium choice.
        emergency = Robolectric.buildActivity(EmergencyBackupActivity.class, welcomeDone).setup().get();
        Intent medium = shadowOf(app).getNextStartedActivity();
        assertEquals(BopdOuterMediumSelectionActivity.class.getName(), medium.getComponent().getClassName());
        BopdOuterMediumSelectionActivity choice =
                Robolectric.buildActivity(BopdOuterMediumSelectionActivity.class, medium).setup().get();
        ListView rows = choice.findViewById(IdRes.listview_outermedium);
        // Only one disk is mounted, so row 0 is the card. Clicking its group view starts the grid.
        rows.getAdapter().getView(0, null, rows).findViewById(IdRes.rl_group).performClick();
        Intent grid = shadowOf(app).getNextStartedActivity();
        assertEquals(GridSelectDataActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(3, grid.getIntExtra("key_storage", 0));
        assertTrue(grid.getBooleanExtra("key_isbackup_bopd", false));

        // Factory reset and reboot are checked as broadcasts from the app, while power off is
        // checked as an activity started by the emergency screen.
        confirm(emergency, IdRes.btn_restore_factory_settings);
        assertEquals("android.intent.action.FACTORY_RESET", lastBroadcast(app).getAction());
        confirm(emergency, IdRes.btn_restart);
        assertEquals(Intent.ACTION_REBOOT, lastBroadcast(app).getAction());
        confirm(emergency, IdRes.btn_power_off);
        assertEquals(Intent.ACTION_REQUEST_SHUTDOWN, shadowOf(emergency).getNextStartedActivity().getAction());

        // The engine is bound only here, after the device buttons and before the grid screen is
        // built.
        ScreenHost.bindEngine();
        // Three messages, which the backup takes along.
        ContentResolver messages = EngineHost.provider(TelephonyProvider.class, "sms;mms;mms-sms");
        // The messages are inserted before the grid is built, so they exist when the backup reads
        // SMS.
        for (String from : new String[] {"10086", "10010", "+86138000"}) {
            ContentValues message = new ContentValues();
            message.put("address", from);
            message.put("body", "Hello from " + from);
            messages.insert(Uri.parse("content://sms/inbox"), message);
        }
        GridSelectDataActivity modules =
                Robolectric.buildActivity(GridSelectDataActivity.class, grid).setup().get();
        AbsGridSelectFragment fragment =
                (AbsGridSelectFragment) modules.getFragmentManager().getFragments().get(0);
        // The complete button is pressed only once the fragment reports its worker ready.
        waitFor(fragment::isWorkerReady);
        modules.findViewById(R.id.btn_complete).performClick();
        // The complete button starts an activity for a result. host.encrypt answers that request,
        // and executeNext runs the pending step.
        host.encrypt(modules, shadowOf(modules).getNextStartedActivityForResult().intent, null);
        ScreenHost.executeNext(modules);
        // The password names the user's folder after its salt.
        String salt = new BackupPrefs(app, "config_info").getString("encrypt_salt");
        // The user folder name joins the model and the salt. Exactly one record must be in it,
        // with info.xml and Sms/sms.vmsg.
        File[] records = new File(card, "Huawei/Backup/" + Build.MODEL + "__" + salt + "/backupFiles1")
                .listFiles();
        assertEquals(1, records.length);
        assertTrue(new File(records[0], "info.xml").isFile());
        assertTrue(new File(records[0], "Sms/sms.vmsg").isFile());

        // The test waits until a log file holds the completed event, so all of the run's events
        // are on the card before the log is cleared.
        waitFor(() -> String.join("", eventRecords(card)).contains("bopd_backup_completed"));
        // Clearing the log leaves only the reports from the starts below to be counted.
        ShadowLog.clear();
        // The screens wrote the enter and start records before the password named the user's
        // folder, where the completed record went: each start reads and clears one file.
        for (int start = 0; start < 2 && !eventRecords(card).isEmpty(); start++) {
            // Each start must reduce the number of files. The loop makes at most two starts and
            // stops early once none are left.
            int files = eventRecords(card).size();
            app.onCreate();
            waitFor(() -> eventRecords(card).size() < files);
        }
        assertTrue(eventRecords(card).isEmpty());
        // The eventId lines under the HwBackup tag are reduced to their numbers by the regex and
        // sorted. They must be exactly 362, 363 and 364, so each event is reported once.
        assertArrayEquals(new String[] {"362", "363", "364"}, ShadowLog.getLogsForTag("HwBackup").stream()
                .filter(log -> log.msg.contains("[BdReportUtils]: eventId = "))
                .map(log -> log.msg.replaceAll(".*eventId = (\\d+).*", "$1")).sorted().toArray());
    }
}
