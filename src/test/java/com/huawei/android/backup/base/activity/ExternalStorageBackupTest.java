/*
 * Follows the memory card from the external storage page to the backup's module grid. Before each
 * test, the logic service is created and its binder is registered for that component, so pages
 * that bind to it get it at once. The card row is checked twice: once with no card, when a click
 * opens nothing, and once after a temporary folder is mounted as the card through
 * ShadowStorageWithDisks with sizes set through ShadowStatFs. The card's page then shows the used
 * and total space worked out from those sizes. Its "back up now" button starts the grid for a
 * result with the action and storage extras.
 */
package com.huawei.android.backup.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.storage.ShadowStorageWithDisks;

import com.huawei.KoBackup.R;
import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.base.activity.peripheral.BackupToSdActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;

/**
 * The way from the external storage page to the backup of a memory card: the card row, the card's
 * record page with its used space, and "back up now" opening the module grid for the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStorageWithDisks.class)
public class ExternalStorageBackupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate before its binder is taken.
        BackupLogicService engine = Robolectric.buildService(BackupLogicService.class).create().get();
        // Any bindService call for this component gets this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackupLogicService.class), engine.onBind(new Intent()));
    }

    @Test
    public void memoryCardRowLeadsToItsRecordPageAndTheModuleGrid() throws IOException {
        Activity medium = Robolectric.buildActivity(OuterMediumSelectionActivity.class).setup().get();
        ListView rows = medium.findViewById(R.id.listview_outermedium);
        // The row is built straight from the adapter, so the list needs no layout.
        View cardRow = rows.getAdapter().getView(0, null, rows);
        assertEquals(medium.getString(R.string.medium_type_sdcard),
                ((TextView) cardRow.findViewById(R.id.tv_outer_name)).getText().toString());
        // Without a card the row is disabled: a click opens nothing.
        cardRow.findViewById(R.id.rl_group).performClick();
        // Nothing was started.
        assertEquals(null, shadowOf(medium).getNextStartedActivity());

        File card = tmp.newFolder("card");
        ShadowStorageWithDisks.mount(card, "CARD-1", true);
        // 262144 blocks in all, with 65536 free and 65536 available.
        ShadowStatFs.registerStats(card, 262144, 65536, 65536);
        // The page is built again so its rows are made with the card mounted.
        medium = Robolectric.buildActivity(OuterMediumSelectionActivity.class).setup().get();
        rows = medium.findViewById(R.id.listview_outermedium);
        cardRow = rows.getAdapter().getView(0, null, rows);
        // With a card mounted, the row's tip is hidden.
        assertEquals(View.GONE, cardRow.findViewById(R.id.tv_outer_tip).getVisibility());
        cardRow.findViewById(R.id.rl_group).performClick();
        Intent cardPage = shadowOf(medium).getNextStartedActivity();
        assertEquals(BackupToSdActivity.class.getName(), cardPage.getComponent().getClassName());
        // The card page is told which kind of device it serves.
        assertEquals(3, cardPage.getIntExtra("outside_device_type", -1));

        Activity page = Robolectric.buildActivity(BackupToSdActivity.class, cardPage).setup().get();
        // Runs the posted work that fills in the sizes.
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowStatFs counts blocks of 4096 bytes. Here total = 262144 × 4096 = 1073741824 bytes
        // and free = 65536 × 4096 = 268435456 bytes, so used is 805306368 bytes.
        long total = 262144L * 4096;
        long free = 65536L * 4096;
        assertEquals(page.getString(R.string.storage_used, Formatter.formatFileSize(page, total - free),
                Formatter.formatFileSize(page, total)),
                ((TextView) page.findViewById(R.id.text_totalsize)).getText().toString());
        assertTrue(page.findViewById(R.id.text_backup_now).isEnabled());
        // With the card present, the page stays open.
        assertFalse(page.isFinishing());

        page.findViewById(R.id.text_backup_now).performClick();
        // The grid is started for a result, so it reports back to the card page.
        Intent grid = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(GridSelectDataActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(113, grid.getIntExtra("key_action", 0));
        assertEquals(3, grid.getIntExtra("key_storage", 0));
    }
}
