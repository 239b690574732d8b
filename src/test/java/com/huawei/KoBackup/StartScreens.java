package com.huawei.KoBackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.base.activity.ScreenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * Starts the app as the launcher does: the manifest's launcher activity with the manifest's
 * application. Saves each screen as a PNG under target/ and prints its texts: first the
 * agreement page, then, after agreeing, the main page with its options menu. The region is set to
 * China, where the app shows its one-page agreement.
 *
 * <p>Run: mvn -B test -Dtest=StartScreens -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartScreens.HostActivityManager.class, qualifiers = "w360dp-h760dp")
public class StartScreens {
    @Test
    public void start() throws IOException {
        prepareHost();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(InitializeActivity.class, launch).setup().get();
        show(activity, "start-agreement");

        activity.findViewById(R.id.agree_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, "start-main");
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("  menu: " + menu.getItem(i).getTitle());
            }
        }
    }

    /**
     * What the device gives the app and this host lacks: the China region, a system of the version
     * level the app's cloud entry asks for (11), the cloud app that offers that entry, and the
     * binding of the app's engine service. Run before the application is created (LazyApplication).
     */
    static void prepareHost() {
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "11");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = "com.huawei.hidisk";
        cloud.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(cloud);
        ResolveInfo entrance = new ResolveInfo();
        entrance.activityInfo = new ActivityInfo();
        entrance.activityInfo.packageName = cloud.packageName;
        entrance.activityInfo.name = "com.huawei.android.hicloud.ui.activity.WelcomeToBackupMainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.huawei.android.intent.action.otherapp.HICLOUD_ENTTRANCE"), entrance);
        BackupLogicService engine = Robolectric.buildService(BackupLogicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackupLogicService.class), engine.onBind(new Intent()));
    }

    /**
     * The system's activity manager as far as the app asks it: its current configuration is the
     * application's. Register with @Config(shadows = ...).
     */
    @Implements(ActivityManagerNative.class)
    public static class HostActivityManager {
        @Implementation
        protected static IActivityManager getDefault() {
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] {IActivityManager.class}, (proxy, method, args) ->
                    "getConfiguration".equals(method.getName())
                            ? RuntimeEnvironment.getApplication().getResources().getConfiguration() : null);
        }
    }

    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + " (" + file + "), title: " + activity.getActionBar().getTitle());
        for (String text : ScreenHost.texts(root, new ArrayList<>())) {
            System.out.println("  " + text);
        }
    }
}
