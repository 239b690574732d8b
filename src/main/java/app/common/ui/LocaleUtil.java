/*
 * Reads the system configuration locale through the activity manager and reduces it to a language
 * code, which isRtlLanguage checks against a fixed set of right-to-left codes. "pt_PT" is kept
 * whole and any other locale is cut before its first underscore, e.g. "ar_EG" gives "ar", which is
 * in the set.
 */
package app.common.ui;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public abstract class LocaleUtil {
    /**
     * "iw" is the legacy Java code for Hebrew, the form Locale.toString has used for it.
     */
    public static Set<String> rtlLanguages = new HashSet<String>();

    static {
        rtlLanguages.add("ar");
        rtlLanguages.add("fa");
        rtlLanguages.add("ur");
        rtlLanguages.add("iw");
    }

    public static String getCurrentLanguage() {
        String language = "";
        IActivityManager am = ActivityManagerNative.getDefault();
        Configuration config;
        try {
            config = am.getConfiguration();
            String localeName = config.locale.toString();
            if (localeName.split("_").length < 1) {
                return language;
            } else {
                if ("pt_PT".equals(config.locale.toString())) {
                    language = "pt_PT";
                } else {
                    language = config.locale.toString().split("_")[0];
                }
            }
        } catch (RemoteException e) {
            // A failed remote call yields "", so isRtlLanguage returns false.
            language = "";
        }
        return language;
    }

    public static boolean isRtlLanguage() {
        String language = getCurrentLanguage();
        return language != null
            && !TextUtils.isEmpty(language) && rtlLanguages.contains(language);
    }
}
