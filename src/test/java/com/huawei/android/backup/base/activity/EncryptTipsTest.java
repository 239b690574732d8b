/*
 * Runs the tips flow for a one-key backup to a mate, from the tips dialog to the module grid.
 * Encryption is switched on in the "config_info" preferences before the tips start, so the flow
 * that asks for the media choice is taken. The dialog's positive button starts the choose page
 * with the backup type passed on. Ticking the check box and pressing done stores the choice, and
 * the module grid is started with the extras the backup needs. Each page must be finishing once it
 * has started the next one.
 */
package com.huawei.android.backup.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import app.common.ui.ShadowConfiguredActivityManagerNative;
import backup.prefs.BackupPrefs;

import com.huawei.KoBackup.R;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The one-key backup to the mate with encryption on but media encryption not yet chosen: the tips
 * ask for the media choice, the choice is kept, and the backup's module grid opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConfiguredActivityManagerNative.class)
public class EncryptTipsTest {
    @Test
    public void mediaChoiceIsKeptAndTheOneKeyBackupGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        BackupPrefs config = new BackupPrefs(app, "config_info");
        // Without this flag the tips flow being tested is not taken.
        config.putBoolean("encrypt_enable", true);
        // As the mate alert starts the tips from the application.
        Intent tips = new Intent(app, EncryptTipsDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("backup_mate_has_encrypt", "type_one_key_backup");
        // Building the page shows its dialog, which is then read as the latest one shown.
        EncryptTipsDialogActivity dialog = Robolectric.buildActivity(EncryptTipsDialogActivity.class, tips)
                .setup().get();
        ((HwDialogInterface) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        assertTrue(dialog.isFinishing());
        // The choose page is read from the application's record of started pages.
        Intent choose = shadowOf(app).getNextStartedActivity();
        assertEquals(EncryptTipsChooseActivity.class.getName(), choose.getComponent().getClassName());
        // The backup type travels on, so the choose page knows which backup to go on with.
        assertEquals("type_one_key_backup", choose.getStringExtra("backup_mate_has_encrypt"));

        EncryptTipsChooseActivity page = Robolectric.buildActivity(EncryptTipsChooseActivity.class, choose)
                .setup().get();
        ((CheckBox) page.findViewById(R.id.choose_encrypt_checkBox)).setChecked(true);
        assertEquals(page.getString(R.string.media_encrypt_tips),
                ((TextView) page.findViewById(R.id.choose_encrypt_text)).getText().toString());
        page.findViewById(R.id.choose_encrypt_done).performClick();
        // Both keys default to false here, so each must have been written as true: one holds the
        // choice and the other shows that a choice was made.
        assertTrue(config.getBoolean("is_mate_encrypt_media", false));
        assertTrue(config.getBoolean("is_setted_mate_encrypt_media", false));
        Intent grid = shadowOf(app).getNextStartedActivity();
        assertEquals(GridSelectDataActivity.class.getName(), grid.getComponent().getClassName());
        // These are the storage value and flag that the grid is started with for this backup.
        assertEquals(4, grid.getIntExtra("key_storage", 0));
        assertTrue(grid.getBooleanExtra("key_backup_friend", false));
        assertTrue(page.isFinishing());
    }
}
