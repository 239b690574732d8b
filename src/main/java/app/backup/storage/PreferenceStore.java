/*
 * Wraps one named SharedPreferences file with string and boolean getters and setters. The file is
 * opened from the application context in private multi-process mode. Writes use commit, so each
 * put blocks until the value is stored.
 */
package app.backup.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.log.BackupLog;

public class PreferenceStore {
    public SharedPreferences preferences;

    /**
     * Both a null context and an empty name throw NullPointerException. An IllegalStateException
     * from opening the file is logged and rethrown, so construction either yields a store or
     * fails.
     */
    public PreferenceStore(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            throw new NullPointerException("context is null!");
        }
        try {
            preferences = context.getApplicationContext().getSharedPreferences(name,
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        } catch (IllegalStateException e) {
            BackupLog.logError("-------------PreferencesUtil---------------", "get sp error");
            throw e;
        }
    }

    public String getString(String key, String defValue) {
        if (preferences != null) {
            return preferences.getString(key, defValue);
        }
        return defValue;
    }

    /**
     * A null editor skips the write silently, while a null preferences throws.
     */
    public void putBoolean(String key, boolean value) {
        if (preferences == null) {
            throw new NullPointerException("SharedPreferences is null!");
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putBoolean(key, value).commit();
        }
    }

    /**
     * When preferences is null this returns true rather than false; with preferences present, a
     * missing key reads as false.
     */
    public boolean getBoolean(String key) {
        if (preferences != null) {
            return preferences.getBoolean(key, false);
        }
        return true;
    }

    /**
     * As with the one-argument form, a null preferences yields true and ignores defValue.
     */
    public boolean getBoolean(String key, boolean defValue) {
        if (preferences != null) {
            return preferences.getBoolean(key, defValue);
        }
        return true;
    }

    public void putString(String key, String value) {
        if (preferences == null) {
            throw new NullPointerException("SharedPreferences is null!");
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putString(key, value).commit();
        }
    }
}
