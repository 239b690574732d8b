/*
 * Wraps one named SharedPreferences file, opened private and multi-process, with typed reads and
 * writes that tolerate null. The constructor resolves the file once. If the context or name is
 * null, no file is opened. In that case, and also when the key name is null, each getter returns
 * its default and each setter, remove and clear does nothing.
 */
package com.huawei.android.backup.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

/**
 * Convenience wrapper for SharedPreference which get Context.MODE_MULTI_PROCESS
 *
 */
@SuppressWarnings("unused")
public class PreferenceStore {
    /**
     * Stays null when the constructor got a null context or name. Every member checks it before
     * use.
     */
    private SharedPreferences prefs = null;

    public PreferenceStore(Context context, String name) {
        if (context == null || name == null) {
            return;
        }
        // 设备加密适配，使用device protected storage目录下的sharedPreferences文件
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Device-protected storage can be read before the user first unlocks the device. It
            // keeps its own file, separate from the one the else branch opens under the same name.
            Context deviceProtectedContext = context.getApplicationContext().createDeviceProtectedStorageContext();
            prefs = deviceProtectedContext.getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
    }

    public boolean getBoolean(String prefName) {
        if (prefName == null) {
            return false;
        } else {
            // A missing key, a null name and an unopened store all yield false, so callers cannot
            // tell these cases apart.
            return prefs != null && prefs.getBoolean(prefName, false);
        }
    }

    public boolean getBooleanOrDefault(String prefName, boolean defValue) {
        if (prefName == null) {
            return defValue;
        } else {
            return prefs == null ? defValue : prefs.getBoolean(prefName, defValue);
        }
    }

    public String getString(String prefName) {
        if (prefName == null) {
            return "";
        } else {
            // A missing key gives the empty string rather than null. Use getStringOrDefault or
            // contains to detect absence.
            return prefs == null ? "" : prefs.getString(prefName, "");
        }
    }

    public String getStringOrDefault(String prefName, String defValue) {
        if (prefName == null) {
            return defValue;
        } else {
            return prefs == null ? defValue : prefs.getString(prefName, defValue);
        }
    }

    public int getIntOrDefault(String prefName, int defValue) {
        if (prefName == null) {
            return defValue;
        } else {
            return prefs == null ? defValue : prefs.getInt(prefName, defValue);
        }
    }

    public int getInt(String prefName) {
        if (prefName == null) {
            return 0;
        } else {
            return prefs == null ? 0 : prefs.getInt(prefName, 0);
        }
    }

    public long getLong(String prefName) {
        if (prefName == null) {
            return 0;
        } else {
            return prefs == null ? 0 : prefs.getLong(prefName, 0);
        }
    }

    public void putString(String prefName, String value) {
        if (prefs == null || prefName == null) {
            return;
        }

        Editor editor = prefs.edit();
        if (editor != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after sees the new value.
            editor.putString(prefName, value).apply();
        }
    }

    public void putInt(String prefName, int value) {
        if (prefs == null || prefName == null) {
            return;
        }

        Editor editor = prefs.edit();
        if (editor != null) {
            editor.putInt(prefName, value).apply();
        }
    }

    public void putBoolean(String prefName, boolean value) {
        if (prefs == null || prefName == null) {
            return;
        }

        Editor editor = prefs.edit();
        if (editor != null) {
            editor.putBoolean(prefName, value).apply();
        }
    }

    public void putLong(String prefName, long value){
        if (prefs == null || prefName == null) {
            return;
        }

        Editor editor = prefs.edit();
        if (editor != null) {
            editor.putLong(prefName, value).apply();
        }
    }

    public boolean contains(String prefName) {
        // Unlike the getters, this tells a stored false, 0 or empty string apart from a missing
        // entry.
        return prefName != null && prefs != null && prefs.contains(prefName);
    }

    public void clear() {
        if (this.prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                // Removes every key in the file, not only those this class wrote.
                editor.clear().apply();
            }
        }
    }

    public void remove(String prefName) {
        if (prefs == null || prefName == null) {
            return;
        }

        Editor editor = prefs.edit();
        if (editor != null) {
            editor.remove(prefName).apply();
        }
    }
}
