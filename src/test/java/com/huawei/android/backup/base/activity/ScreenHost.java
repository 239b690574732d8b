package com.huawei.android.backup.base.activity;

import static app.backup.modules.EngineHost.calendarWith;
import static app.backup.modules.EngineHost.event;
import static app.backup.modules.EngineHost.provider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.host.keystore.HostKeyStoreProvider;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.TelephonyProvider;
import com.huawei.KoBackup.R;
import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.activity.ExecuteActivity;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * What the screen tests share: a Wi-Fi network in the system's store for the Wi-Fi module to back
 * up (a rule: written before the test when the host has none, removed after it), the test's
 * application as the app's own (the app keeps the first of its process; the host makes one a
 * test), the engine
 * service bound and running as the system would have it, the password steps of an encrypted backup
 * and waiting for the work of other threads.
 */
public class ScreenHost extends ExternalResource {
    /** The system's Wi-Fi store, which the Wi-Fi module backs up. */
    private static final File WIFI_STORE = new File("/data/misc/wifi/WifiConfigStore.xml");

    private boolean wroteStore;

    private boolean addedKeyStore;

    @Override
    protected void before() throws IOException {
        if (RuntimeEnvironment.getApplication() instanceof HwBackupBaseApplication) {
            HwBackupBaseApplication.instance = (HwBackupBaseApplication) RuntimeEnvironment.getApplication();
        }
        if (!WIFI_STORE.exists()) {
            assertTrue(WIFI_STORE.getParentFile().isDirectory() || WIFI_STORE.getParentFile().mkdirs());
            Files.write(WIFI_STORE.toPath(), ("<WifiConfigStoreData><NetworkList><Network><WifiConfiguration>"
                    + "<string name=\"SSID\">&quot;HomeNet&quot;</string>"
                    + "<string name=\"PreSharedKey\">&quot;secret123&quot;</string>"
                    + "<byte-array name=\"AllowedKeyMgmt\" num=\"1\">02</byte-array>"
                    + "</WifiConfiguration></Network></NetworkList></WifiConfigStoreData>")
                    .getBytes(StandardCharsets.UTF_8));
            wroteStore = true;
        }
    }

    @Override
    protected void after() {
        if (wroteStore) {
            assertTrue(WIFI_STORE.delete());
        }
        if (addedKeyStore) {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    /**
     * Sets a password on the password page that the opener started, confirms the hint page with the
     * hint (left empty when null) and hands the pages' results back to the opener. The host's key
     * store keeps the password's key until the test ends.
     */
    public void encrypt(Activity opener, Intent toPassword, String hint) {
        Activity password = Robolectric.buildActivity(BackupEncryptActivity.class, toPassword).setup().get();
        ((EditText) password.findViewById(R.id.encryption_password)).setText("Secret123");
        ((EditText) password.findViewById(R.id.encryption_re_password)).setText("Secret123");
        Security.addProvider(new HostKeyStoreProvider());
        addedKeyStore = true;
        password.findViewById(R.id.layout_right).performClick();
        Intent toHint = shadowOf(password).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(BackupEncryptHintActivity.class, toHint).setup().get();
        if (hint != null) {
            ((EditText) page.findViewById(R.id.encryption_password_prompt)).setText(hint);
        }
        page.findViewById(R.id.hint_complete_button).performClick();
        shadowOf(password).receiveResult(toHint, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
        shadowOf(opener).receiveResult(toPassword, shadowOf(password).getResultCode(), null);
    }

    /** The modules of the phone's data that phoneData puts on the phone. */
    public static final String[] MODULES = {"calendar", "sms", "contact"};

    /**
     * Puts two events, two messages and two contacts on the phone.
     *
     * @return their rows, to compare after a restore
     */
    public static List<String> phoneData() throws Exception {
        calendarWith(event("Review"));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(CalendarContract.Events.CONTENT_URI, event("Lunch"));
        provider(TelephonyProvider.class, "sms;mms;mms-sms");
        provider(ContactsProvider.class, ContactsContract.AUTHORITY);
        for (String name : new String[] {"Li Lei", "Han Meimei"}) {
            ContentValues sms = new ContentValues();
            sms.put("address", "10086");
            sms.put("body", "Hello " + name);
            sms.put("date", 1700000000000L + name.length());
            resolver.insert(Uri.parse("content://sms/inbox"), sms);
            ContentValues data = new ContentValues();
            data.put("raw_contact_id", ContentUris.parseId(
                    resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues())));
            data.put("mimetype", "vnd.android.cursor.item/name");
            data.put("data1", name);
            resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        }
        return phoneRows();
    }

    /** The titles of the phone's events, the texts of its messages and its contacts' data. */
    public static List<String> phoneRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> rows = new ArrayList<>();
        Object[][] tables = {{CalendarContract.Events.CONTENT_URI, "title"}, {Uri.parse("content://sms"), "body"},
            {ContactsContract.Data.CONTENT_URI, "data1"}};
        for (Object[] table : tables) {
            try (Cursor cursor = resolver.query((Uri) table[0], new String[] {(String) table[1]}, null, null,
                    table[1] + "")) {
                while (cursor.moveToNext()) {
                    rows.add(cursor.getString(0));
                }
            }
        }
        return rows;
    }

    /** Removes the phone's events, messages and contacts. */
    public static void clearPhoneData() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        resolver.delete(Uri.parse("content://sms"), null, null);
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        assertEquals(new ArrayList<>(), phoneRows());
    }

    /**
     * Checks that the restore grid counts the two entries of each module of phoneData, and taps
     * its restore button.
     */
    public static void restoreAll(Activity grid) throws InterruptedException {
        AbsGridSelectFragment modules =
                (AbsGridSelectFragment) grid.getFragmentManager().getFragments().get(0);
        waitFor(() -> Stream.of(MODULES).allMatch(name ->
                modules.worker.getGridModuleByName(name).getTotalNum() == 2));
        for (String name : MODULES) {
            assertEquals(name, 2, modules.worker.getGridModuleByName(name).getTotalNum());
        }
        tap(grid.findViewById(R.id.btn_execute));
    }

    /** Taps the button once it is shown and enabled and no dialog covers it, as a person can. */
    public static void tap(View button) throws InterruptedException {
        waitFor(() -> button.isEnabled() && button.isShown()
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(button.isEnabled() && button.isShown());
        button.performClick();
    }

    /**
     * Waits until the records page shows what it read: neither its scan of the medium nor a read or
     * write of its record database, each on a thread of its own and each ending in a new list or a
     * new read, is under way, and the looper has run what they left.
     */
    public static void waitForRecords(BackupToOutsideDeviceActivity page) throws InterruptedException {
        List<String> work = Arrays.asList("getRecordInDbThread", "writeBackupRecordThread",
                "deleteRecorderThread");
        waitFor(() -> !page.isGettingRecords && shadowOf(Looper.getMainLooper()).isIdle()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> work.contains(t.getName())));
    }

    /**
     * Touches the view as a finger does, through its window: down at the middle of its part shown on
     * the screen, dx pixels sideways in moves and up, the looper run after each. With a state given,
     * the finger is held down, the clock running on, until the state holds (a long press). While the
     * finger is down, frames wait for the clock: else each run of the looper plays the screen's
     * animations to their end, the clock with them, and holds the finger past the long-press timeout.
     */
    public static void touch(View view, int dx, BooleanSupplier held) {
        Rect shown = new Rect();
        assertTrue(view.isShown() && view.isEnabled() && view.getGlobalVisibleRect(shown));
        long down = SystemClock.uptimeMillis();
        ShadowChoreographer.setPaused(true);
        try {
            for (int step = 0; step <= 10; step++) {
                finger(view, down, step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                        shown.exactCenterX() + dx * step / 10f, shown.exactCenterY());
            }
            for (int i = 0; held != null && i < 100 && !held.getAsBoolean(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            finger(view, down, MotionEvent.ACTION_UP, shown.exactCenterX() + dx, shown.exactCenterY());
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    private static void finger(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog on top, once it is shown and enabled. */
    public static void tapDialogButton(int which) {
        Button button = ((HwDialogInterface) ShadowDialog.getLatestDialog()).getButton(which);
        assertTrue(button.isShown() && button.isEnabled());
        button.performClick();
    }

    /** Taps the shown view that holds the text, as a person does. */
    public static void tap(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                assertTrue(view.isEnabled());
                view.performClick();
                return;
            }
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        throw new AssertionError(text + " is not shown");
    }

    /** Runs the execute page that the intent opens until it shows its result; the page. */
    public static ExecuteActivity execute(Intent intent) throws InterruptedException {
        assertEquals(ExecuteActivity.class.getName(), intent.getComponent().getClassName());
        ExecuteActivity run = Robolectric.buildActivity(ExecuteActivity.class, intent).setup().get();
        View finished = run.findViewById(R.id.ll_backup_finsh);
        waitFor(() -> finished.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, finished.getVisibility());
        return run;
    }

    /** The result that the execute page's list shows beside the module's title. */
    public static String result(ExecuteActivity execute, int title) {
        ExpandableListView list = execute.findViewById(R.id.list_lv);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            List<String> texts = texts(list.getExpandableListAdapter().getGroupView(i, false, null, list),
                    new ArrayList<>());
            if (texts.contains(execute.getString(title))) {
                return texts.get(texts.indexOf(execute.getString(title)) + 1);
            }
        }
        throw new AssertionError(execute.getString(title) + " is not listed");
    }

    /** Checks that the result page shows each module of phoneData done with its two entries. */
    public static void assertRestoredRows(ExecuteActivity run) {
        for (int title : new int[] {R.string.contact, R.string.sms, R.string.calendar}) {
            assertTrue(result(run, title), result(run, title).startsWith("2 items"));
        }
    }

    /** Waits until the page starts the execute page, then runs that until it shows its result. */
    public static void executeNext(Activity page) throws InterruptedException {
        Intent[] toExecute = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && ExecuteActivity.class.getName().equals(next.getComponent().getClassName())) {
                toExecute[0] = next;
            }
            return toExecute[0] != null;
        });
        execute(toExecute[0]);
    }

    /**
     * Creates the engine service, lets the screens bind it and reports it running.
     *
     * @return the engine's remote interface, for a test to drive it as a client would
     */
    public static IRemoteService bindEngine() {
        Context app = RuntimeEnvironment.getApplication();
        BackupLogicService service = Robolectric.buildService(BackupLogicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackupLogicService.class), service.onBind(new Intent()));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BackupLogicService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        return IRemoteService.Stub.asInterface(service.onBind(new Intent()));
    }

    /**
     * Backs the modules up into a record of the folder through the engine, as a client of it does,
     * and waits until the record is written.
     */
    public static void backUp(IRemoteService engine, File folder, String name, String... modules)
            throws Exception {
        backUp(engine, () -> engine.doBackup(990, folder.getPath(), name, modules, new Bundle()) == 0,
                () -> new File(folder, name + "/info.xml").isFile());
        assertTrue(new File(folder, name + "/info.xml").isFile());
    }

    /**
     * Starts a backup through the engine as its client does (start says whether the engine took it),
     * and waits until the engine reports it done and the condition holds.
     */
    public static void backUp(IRemoteService engine, Callable<Boolean> start, BooleanSupplier written)
            throws Exception {
        boolean[] done = new boolean[1];
        IRemoteServiceCallback backupDone = new IRemoteServiceCallback.Stub() {
            @Override
            public void callback(int what, int arg1, int arg2, String text, Bundle data,
                    IRemoteClientCallback client) {
                done[0] |= what == 4;
            }
        };
        engine.registerCallback(990, 1, backupDone);
        assertTrue(start.call());
        waitFor(() -> done[0] && written.getAsBoolean());
        engine.unregisterCallback(990, backupDone);
        engine.releaseCurrentBindingAppID();
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds the texts of the visible text views under the view, depth first, to the list.
     */
    public static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
