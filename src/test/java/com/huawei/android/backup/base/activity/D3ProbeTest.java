package com.huawei.android.backup.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.storage.ShadowStorageWithDisks;
import app.cache.model.BaseModule;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import app.backup.execute.GridModuleAdapter;

import com.android.providers.telephony.TelephonyProvider;
import com.huawei.KoBackup.R;
import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.base.activity.peripheral.BackupToSdActivity;
import com.huawei.android.common.activity.ExecuteActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;
import app.host.keystore.HostKeyStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.security.Security;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {app.backup.remote.BackupServiceJobTest.SleepingClock.class, ShadowStorageWithDisks.class, ShadowConfiguredActivityManagerNative.class})
public class D3ProbeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void probe() throws Exception {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        File card = tmp.newFolder("card");
        ShadowStorageWithDisks.mount(card, "CARD-1", true);
        ShadowStatFs.registerStats(card, 262144, 65536, 65536);
        ShadowStatFs.registerStats("/data", 1 << 20, 1 << 20, 1 << 20);
        BackupLogicService service = Robolectric.buildService(BackupLogicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackupLogicService.class), service.onBind(new Intent()));
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.calendar";
        Robolectric.buildContentProvider(com.android.providers.calendar.CalendarProvider.class).create(info);
        ContentResolver resolver = app.getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "Phone");
        calendar.put("account_type", "com.android.huawei.phone");
        resolver.insert(android.provider.CalendarContract.Calendars.CONTENT_URI, calendar);
        ContentValues event = new ContentValues();
        event.put("calendar_id", 1);
        event.put("title", "Review");
        event.put("dtstart", 1700000000000L);
        event.put("dtend", 1700003600000L);
        event.put("eventTimezone", "UTC");
        event.put("organizer", "Phone");
        resolver.insert(android.provider.CalendarContract.Events.CONTENT_URI, event);
        Security.addProvider(new HostKeyStoreProvider());
        File store = new File("/data/misc/wifi/WifiConfigStore.xml");
        store.getParentFile().mkdirs();
        java.nio.file.Files.write(store.toPath(), ("<WifiConfigStoreData><NetworkList><Network><WifiConfiguration>"
                + "<string name=\"SSID\">&quot;HomeNet&quot;</string>"
                + "<string name=\"PreSharedKey\">&quot;secret123&quot;</string>"
                + "<byte-array name=\"AllowedKeyMgmt\" num=\"1\">02</byte-array>"
                + "</WifiConfiguration></Network></NetworkList></WifiConfigStoreData>").getBytes());

        BackupToSdActivity page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.text_backup_now).performClick();
        Intent gridIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        GridSelectDataActivity grid = Robolectric.buildActivity(GridSelectDataActivity.class, gridIntent)
                .setup().get();
        RecyclerView list = grid.findViewById(R.id.listview);
        waitFor(() -> false);
        GridModuleAdapter adapter = (GridModuleAdapter) list.getAdapter();
        System.out.println("PROBE items " + adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseModule m = adapter.getItem(i);
            System.out.println("PROBE " + i + " " + m.getLogicName() + " " + m.getTotalNum() + " " + m.isLocked()
                    + " checked " + m.isChecked() + " ed " + m.isEditable() + " sel " + adapter.isSelected(i));
            if (m.getLogicName().equals("NONE")) {
                list.scrollToPosition(i);
                list.measure(0, 0);
                list.layout(0, 0, 1000, 4000);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                holder.itemView.findViewById(R.id.check_box).performClick();
                System.out.println("PROBE checked " + m.isChecked() + " " + m.getCheckedCount() + " ed "
                        + m.isEditable() + " listener " + holder.itemView.findViewById(R.id.check_box).hasOnClickListeners()
                        + " frags " + grid.getFragmentManager().getFragments());
                for (android.app.Fragment f : grid.getFragmentManager().getFragments()) {
                    System.out.println("PROBE frag " + f + " resumed " + f.isResumed());
                    try {
                        java.lang.reflect.Field pd = f.getClass().getDeclaredField("progressDialog");
                        pd.setAccessible(true);
                        Object d = pd.get(f);
                        System.out.println("PROBE pd " + d + " " + (d == null ? "" : ((android.app.Dialog) d).isShowing()));
                    } catch (Exception e) { System.out.println("PROBE " + e); }
                }
            }
        }
        for (android.app.Fragment f : grid.getFragmentManager().getFragments()) {
            com.huawei.android.common.fragment.AbsGridSelectFragment g = (com.huawei.android.common.fragment.AbsGridSelectFragment) f;
            System.out.println("PROBE ready lf " + g.worker.isLoadFinished() + " sys " + g.worker.isSystemModuleLoaded() + " apps " + g.appsDataDone);
        }
        grid.findViewById(R.id.btn_complete).performClick();
        Intent encrypt = shadowOf(grid).getNextStartedActivityForResult().intent;
        System.out.println("PROBE next " + encrypt);
        BackupEncryptActivity pw = Robolectric.buildActivity(BackupEncryptActivity.class, encrypt).setup().get();
        ((EditText) pw.findViewById(R.id.encryption_password)).setText("Secret123");
        ((EditText) pw.findViewById(R.id.encryption_re_password)).setText("Secret123");
        pw.findViewById(R.id.layout_right).performClick();
        Intent hint = shadowOf(pw).getNextStartedActivityForResult().intent;
        BackupEncryptHintActivity hintPage = Robolectric.buildActivity(BackupEncryptHintActivity.class, hint).setup().get();
        ((EditText) hintPage.findViewById(R.id.encryption_password_prompt)).setText("my hint");
        hintPage.findViewById(R.id.hint_complete_button).performClick();
        System.out.println("PROBE hint " + shadowOf(hintPage).getResultCode() + " " + shadowOf(hintPage).getResultIntent());
        shadowOf(pw).receiveResult(hint, shadowOf(hintPage).getResultCode(), shadowOf(hintPage).getResultIntent());
        System.out.println("PROBE pw result " + shadowOf(pw).getResultCode() + " " + pw.isFinishing());
        shadowOf(grid).receiveResult(encrypt, shadowOf(pw).getResultCode(), null);
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(grid).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(ExecuteActivity.class.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        Intent exec = found[0];
        System.out.println("PROBE exec " + exec + " " + (exec == null ? null : exec.getExtras()));
        if (exec == null) return;
        ExecuteActivity run = Robolectric.buildActivity(ExecuteActivity.class, exec).setup().get();
        File dir = new File(card, "Huawei/Backup/backupFiles1");
        waitFor(() -> dir.list() != null && dir.list().length > 0 && new File(dir.listFiles()[0], "info.xml").isFile());
        for (File f : dir.listFiles()) {
            System.out.println("PROBE rec " + f + " " + java.util.Arrays.toString(f.list()));
            File x = new File(f, "info.xml");
            if (x.isFile()) System.out.println("PROBE info " + new String(java.nio.file.Files.readAllBytes(x.toPath())));
        }
        waitFor(() -> false);
        System.out.println("PROBE title " + run.getTitle());
        for (File f : dir.listFiles()) {
            File x = new File(f, "info.xml");
            if (x.isFile()) System.out.println("PROBE info " + new String(java.nio.file.Files.readAllBytes(x.toPath())));
        }
        BackupToSdActivity page2 = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        ListView records = page2.findViewById(R.id.list_backup2out_records);
        waitFor(() -> records.getAdapter() != null);
        System.out.println("PROBE listed " + (records.getAdapter() == null ? -1 : records.getAdapter().getCount() - records.getFooterViewsCount()));
        System.out.println("PROBE finishing " + run.isFinishing());
        System.out.println("PROBE files " + java.util.Arrays.toString(new File(card, "Huawei/Backup").list()));
    }
}
