package backup.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.BackupLog;

/**
 * Null-tolerant wrapper. When the context or name is null, prefs stays null, reads fall back to
 * their defaults and writes do nothing.
 */
public class BackupPrefs {

    public SharedPreferences prefs;

    public BackupPrefs(Context context, String prefsName) {
        if (context == null || prefsName == null) {
            return;
        }
        // MODE_MULTI_PROCESS makes the file reload when another process has changed it. The
        // IllegalStateException is logged and then rethrown, so callers still receive it.
        try {
            prefs = context.getApplicationContext()
                    .getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        } catch (IllegalStateException e) {
            BackupLog.logError("BackupPreferences","get sp error");
            throw e;
        }
    }

    /**
     * get boolean value with key parameter.
     *
     * @param key key
     * @return boolean return result
     */
    public boolean getBoolean(String key) {
        if (null == key) {
            return false;
        }
        // default value is false
        return null != prefs && prefs.getBoolean(key, false);
    }

    /**
     * get boolean value with key, defValue parameter.
     *
     * @param key key
     * @param defValue default value
     * @return boolean return result
     */
    public boolean getBoolean(String key, boolean defValue) {
        if (null == key) {
            return defValue;
        }
        return null != prefs ? prefs.getBoolean(key, defValue) : defValue;
    }

    /**
     * get string value with key parameter.
     *
     * @param key key
     * @return String return result
     */
    public String getString(String key) {
        if (null == key) {
            return "";
        }
        // A missing key, a null prefs and a stored "" all return the same empty string.
        String value = "";
        if (null != prefs) {
            value = prefs.getString(key, "");
        }
        return value;
    }

    /**
     * get string value with key, defValue parameter.
     *
     * @param key key
     * @param defValue default value
     * @return String return result
     */
    public String getString(String key, String defValue) {
        if (null == key) {
            return defValue;
        }
        return null != prefs ? prefs.getString(key, defValue) : defValue;
    }

    /**
     * get integer value with key parameter.
     *
     * @param key key
     * @return integer return result
     */
    public int getInt(String key) {
        // A missing key also returns 0. Use contains() to tell it apart from a stored 0.
        if (null == key) {
            return 0;
        }
        // default value is 0
        return null != prefs ? prefs.getInt(key, 0) : 0;
    }

    /**
     * get integer value with key, defValue parameter.
     *
     * @param key key
     * @param defValue default value
     * @return integer return result
     */
    public int getInt(String key, int defValue) {
        if (null == key) {
            return defValue;
        }
        return null != prefs ? prefs.getInt(key, defValue) : defValue;
    }

    /**
     * get long value with key parameter.
     *
     * @param key key
     * @return long return result
     */
    public long getLong(String key) {
        if (null == key) {
            return 0;
        }
        // default value is 0
        return null != prefs ? prefs.getLong(key, 0) : 0;
    }

    /**
     * get long value with key, defValue parameter.
     *
     * @param key key
     * @param defValue default value
     * @return long return result
     */
    public long getLong(String key, long defValue) {
        if (null == key) {
            return defValue;
        }
        return null != prefs ? prefs.getLong(key, defValue) : defValue;
    }

    /**
     * check if key is in preferences.
     *
     * @param key key
     * @return boolean return result
     */
    public boolean contains(String key) {
        // Returns false whenever prefs could not be opened.
        if (null == key) {
            return false;
        }
        return null != prefs && prefs.contains(key);
    }

    /**
     * remove preference with key parameter.
     *
     * @param key remove key
     */
    public void remove(String key) {
        // Writes use apply(). The in-memory value changes at once, the disk write is asynchronous,
        // and no failure is reported.
        if (null != prefs && null != key) {
            SharedPreferences.Editor edit = prefs.edit();
            if (null != edit) {
                edit.remove(key).apply();
            }
        }
    }

    /**
     * put string value with key, value parameter.
     *
     * @param key putting key
     * @param value putting value
     */
    public void putString(String key, String value) {
        if (null != prefs && null != key) {
            SharedPreferences.Editor edit = prefs.edit();
            if (null != edit) {
                edit.putString(key, value).apply();
            }
        }
    }

    /**
     * put integer value with key, value parameter.
     *
     * @param key putting key
     * @param value putting value
     */
    public void putInt(String key, int value) {
        if (null != prefs && null != key) {
            SharedPreferences.Editor edit = prefs.edit();
            if (null != edit) {
                edit.putInt(key, value).apply();
            }
        }
    }

    /**
     * put boolean value with key, value parameter.
     *
     * @param key putting key
     * @param value putting value
     */
    public void putBoolean(String key, boolean value) {
        if (null != prefs && null != key) {
            SharedPreferences.Editor edit = prefs.edit();
            if (null != edit) {
                edit.putBoolean(key, value).apply();
            }
        }
    }

    /**
     * put long value with key, value parameter.
     *
     * @param key putting key
     * @param value putting value
     */
    public void putLong(String key, long value) {
        if (null != prefs && null != key) {
            SharedPreferences.Editor edit = prefs.edit();
            if (null != edit) {
                edit.putLong(key, value).apply();
            }
        }
    }

    /**
     * clear preference.
     */
    public void clear() {
        // Removes every key in this preferences file, including keys written elsewhere.
        if (null != prefs) {
            SharedPreferences.Editor edit = prefs.edit();
            if (null != edit) {
                edit.clear().apply();
            }
        }
    }
}
