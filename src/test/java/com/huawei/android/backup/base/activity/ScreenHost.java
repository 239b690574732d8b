package com.huawei.android.backup.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: a Wi-Fi network in the system's store for the Wi-Fi module to back
 * up (a rule: written before the test when the host has none, removed after it), the engine
 * service bound and running as the system would have it, and waiting for the work of other threads.
 */
public class ScreenHost extends ExternalResource {
    /** The system's Wi-Fi store, which the Wi-Fi module backs up. */
    private static final File WIFI_STORE = new File("/data/misc/wifi/WifiConfigStore.xml");

    private boolean wroteStore;

    @Override
    protected void before() throws IOException {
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
        boolean[] done = new boolean[1];
        IRemoteServiceCallback backupDone = new IRemoteServiceCallback.Stub() {
            @Override
            public void callback(int what, int arg1, int arg2, String text, Bundle data,
                    IRemoteClientCallback client) {
                done[0] |= what == 4;
            }
        };
        engine.registerCallback(990, 1, backupDone);
        assertEquals(0, engine.doBackup(990, folder.getPath(), name, modules, new Bundle()));
        waitFor(() -> done[0] && new File(folder, name + "/info.xml").isFile());
        engine.unregisterCallback(990, backupDone);
        engine.releaseCurrentBindingAppID();
        assertTrue(new File(folder, name + "/info.xml").isFile());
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
}
