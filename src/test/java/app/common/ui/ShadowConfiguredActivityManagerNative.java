/*
 * Shadows ActivityManagerNative.getDefault with a dynamic proxy of IActivityManager.
 * getConfiguration answers with the application's current resources configuration, boolean methods
 * answer false, and other methods answer zero or null by return type.
 */
package app.common.ui;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * The host's activity manager answers the global configuration, as a device does; LocaleUtil reads
 * the language from it. Other calls answer nothing.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowConfiguredActivityManagerNative {
    @Implementation
    protected static IActivityManager getDefault() {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                    if ("getConfiguration".equals(method.getName())) {
                        // Fetched on each call, so a configuration change made to the
                        // application's resources is seen at once.
                        return RuntimeEnvironment.getApplication().getResources().getConfiguration();
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    return type.isPrimitive() && type != void.class ? 0 : null;
                });
    }
}
