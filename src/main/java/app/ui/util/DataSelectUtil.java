/*
 * Persists backup selections as single strings in the selectdata_info preferences: joinPaths joins
 * each array with the separator " ,", and readers split on it. Readers return an empty array for a
 * null context or a missing value, except the module readers, which fall back to default module
 * lists. Document types also pass through the static selectedDocTypes list, which
 * setSelectedDocTypes fills and saveSelectDocTypes writes. isSelectionChanged and isMediaType
 * compare selections and classify type codes without touching storage.
 */
package app.ui.util;

import android.content.Context;
import android.text.TextUtils;

import app.backup.media.load.DataGridSelectOperation;
import app.backup.storage.PreferenceStore;
import app.log.BackupLog;
import backup.prefs.BackupPrefs;

import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DataSelectUtil {
    private static final String APP_INFO = "app_info";
    private static final String AUDIO_DATA_FILES = "audio_paths";
    private static final String AUTO_BACKUP_SETTING_RANDOM = "auto_backup_setting_random";
    private static final String CONFIG_INFO_SERVICE = "config_info_service";
    private static final String DATA_FILES = "doc_paths";
    /**
     * split treats this as a regular expression, but it holds no special characters, so it matches
     * literally: "a ,b" splits into a and b.
     */
    private static final String EQUAT_MARK = " ,";
    private static final String MODULE_INFO = "selectdata_info";
    private static final String PICTURE_FILES = "pic_paths";
    private static final String SELECT_BACKUP_MODULES = "select_backup_modules";
    private static final String SELECT_DOC_TYPE = "select_doc_type";
    private static final String SELECT_MODULES = "select_modules";
    private static final String SYSTEM_DATA_INFO = "systemdata_info";
    private static final String VIDEO_DATA_FILES = "video_paths";
    /**
     * Shared by all callers in the process; within this class only saveSelectDocTypes reads it.
     */
    public static List<String> selectedDocTypes = new ArrayList();

    public static void setSelectedDocTypes(List<String> docTypes) {
        // A null or empty list leaves the previous contents in place instead of clearing them.
        if (docTypes != null && !docTypes.isEmpty()) {
            selectedDocTypes.clear();
            selectedDocTypes.addAll(docTypes);
        }
    }

    public static String[] getDefaultModules() {
        return DataGridSelectOperation.getDefaultModuleNames();
    }

    public static String[] getSystemDataInfo(Context context) {
        if (context == null) {
            return new String[0];
        }
        // A new BackupPrefs over selectdata_info is built on each call; nothing is cached here.
        String infoTmp = new BackupPrefs(context, MODULE_INFO).getString(SYSTEM_DATA_INFO, null);
        if (TextUtils.isEmpty(infoTmp)) {
            return new String[0];
        }
        return infoTmp.split(EQUAT_MARK);
    }

    public static void saveSystemDataInfo(Context context, String[] datas) {
        // Null or empty input writes nothing, so the stored value is kept, not cleared. The other
        // array save methods here follow the same rule.
        if (context != null && datas != null && datas.length != 0) {
            StringBuilder builder = joinPaths(datas);
            BackupPrefs prefs = new BackupPrefs(context, MODULE_INFO);
            prefs.putString(SYSTEM_DATA_INFO, builder.toString());
        }
    }

    public static String[] getAppInfo(Context context) {
        if (context == null) {
            return new String[0];
        }
        String valTmp = new BackupPrefs(context, MODULE_INFO).getString(APP_INFO, null);
        if (TextUtils.isEmpty(valTmp)) {
            return new String[0];
        }
        return valTmp.split(EQUAT_MARK);
    }

    public static void saveAppInfo(Context context, String[] datas) {
        if (context != null && datas != null && datas.length != 0) {
            StringBuilder builder = joinPaths(datas);
            BackupPrefs prefs = new BackupPrefs(context, MODULE_INFO);
            prefs.putString(APP_INFO, builder.toString());
        }
    }

    /**
     * Types 503 to 506 select the picture, audio, video or document key. Any other type reads
     * nothing and returns an empty array.
     */
    public static String[] getSelectPaths(Context context, int type) {
        if (context == null) {
            return new String[0];
        }
        String pathsTemp = null;
        BackupPrefs prefs = new BackupPrefs(context, MODULE_INFO);
        switch (type) {
            case 503:
                pathsTemp = prefs.getString(PICTURE_FILES, null);
                break;
            case 504:
                pathsTemp = prefs.getString(AUDIO_DATA_FILES, null);
                break;
            case 505:
                pathsTemp = prefs.getString(VIDEO_DATA_FILES, null);
                break;
            case 506:
                pathsTemp = prefs.getString(DATA_FILES, null);
                break;
        }
        if (TextUtils.isEmpty(pathsTemp)) {
            return new String[0];
        }
        return pathsTemp.split(EQUAT_MARK);
    }

    public static void saveSelectPaths(Context context, int type, String[] paths) {
        if (context != null && paths != null && paths.length != 0) {
            StringBuilder builder = joinPaths(paths);
            BackupPrefs prefs = new BackupPrefs(context, MODULE_INFO);
            // An unlisted type writes nothing, even though the joined string was already built.
            switch (type) {
                case 503:
                    prefs.putString(PICTURE_FILES, builder.toString());
                    return;
                case 504:
                    prefs.putString(AUDIO_DATA_FILES, builder.toString());
                    return;
                case 505:
                    prefs.putString(VIDEO_DATA_FILES, builder.toString());
                    return;
                case 506:
                    prefs.putString(DATA_FILES, builder.toString());
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Skips null entries and appends the separator after each non-null entry not at the last
     * index; for example, {"a","b","c"} gives "a ,b ,c". Null or empty input gives an empty
     * builder.
     */
    public static StringBuilder joinPaths(String[] paths) {
        StringBuilder builder = new StringBuilder();
        if (!(paths == null || paths.length == 0)) {
            for (int i = 0; i < paths.length; i++) {
                if (paths[i] != null) {
                    builder.append(paths[i]);
                    if (i < paths.length - 1) {
                        builder.append(EQUAT_MARK);
                    }
                }
            }
        }
        return builder;
    }

    public static void saveSelectModules(Context context, String[] moduleDatas) {
        if (context != null && moduleDatas != null && moduleDatas.length != 0) {
            StringBuilder moduleString = joinPaths(moduleDatas);
            BackupPrefs prefs = new BackupPrefs(context, MODULE_INFO);
            prefs.putString(SELECT_MODULES, moduleString.toString());
        }
    }

    public static String[] getSelectModules(Context context) {
        if (context == null) {
            return new String[0];
        }
        BackupPrefs prefs = new BackupPrefs(context, MODULE_INFO);
        String storedModules = prefs.getString(SELECT_MODULES, null);
        // Only a missing value falls back to getDefaultModules; a stored value is split as it is.
        if (storedModules == null) {
            return getDefaultModules();
        }
        return storedModules.split(EQUAT_MARK);
    }

    public static void saveSelectBackupModules(Context context, String[] moduleDatas) {
        if (context != null && moduleDatas != null && moduleDatas.length != 0) {
            StringBuilder moduleString = joinPaths(moduleDatas);
            BackupPrefs prefs = new BackupPrefs(context, MODULE_INFO);
            prefs.putString(SELECT_BACKUP_MODULES, moduleString.toString());
        }
    }

    public static String[] getSelectBackupModules(Context context) {
        if (context == null) {
            return new String[0];
        }
        BackupPrefs prefs = new BackupPrefs(context, MODULE_INFO);
        String storedModules = prefs.getString(SELECT_BACKUP_MODULES, null);
        // A missing value falls back to getDefaultDocTypes, the full module name list, not to
        // getDefaultModules.
        if (storedModules == null) {
            return getDefaultDocTypes();
        }
        return storedModules.split(EQUAT_MARK);
    }

    public static void clearSelectData(Context context) {
        if (context != null) {
            BackupPrefs prefs = new BackupPrefs(context, MODULE_INFO);
            // Clears the whole selectdata_info store, so paths, modules, app data, system data and
            // document types all go together.
            prefs.clear();
        }
    }

    public static void saveAutoBackupRandom() {
        // Writes the current time in milliseconds as a decimal string to the separate
        // config_info_service store. It uses the application instance instead of a caller's
        // context.
        new PreferenceStore(HwBackupServiceBaseApplication.getInstance(), CONFIG_INFO_SERVICE).putString(AUTO_BACKUP_SETTING_RANDOM, String.valueOf(new Date().getTime()));
    }

    public static void saveSelectDocTypes(Context context) {
        if (context != null) {
            BackupPrefs prefs = new BackupPrefs(context, MODULE_INFO);
            int resultSize = selectedDocTypes.size();
            // An empty list logs an error and keeps the value stored earlier.
            if (resultSize <= 0) {
                BackupLog.logError("DataSelectUtil", "saveSelectDocTypes: size <= 0");
                return;
            }
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < resultSize; i++) {
                if (selectedDocTypes.get(i) != null) {
                    joined.append(selectedDocTypes.get(i));
                    // Same joining rule as joinPaths, applied to the shared list.
                    if (i < resultSize - 1) {
                        joined.append(EQUAT_MARK);
                    }
                }
            }
            prefs.putString(SELECT_DOC_TYPE, joined.toString());
        }
    }

    public static String[] getDefaultDocTypes() {
        return DataGridSelectOperation.getAllModuleNames();
    }

    public static String[] getSelectDocTypes(Context context) {
        if (context == null) {
            return new String[0];
        }
        BackupPrefs prefs = new BackupPrefs(context, MODULE_INFO);
        String storedDocTypes = prefs.getString(SELECT_DOC_TYPE, null);
        // Unlike the module readers, a missing value here gives an empty array, not defaults.
        if (storedDocTypes == null) {
            return new String[0];
        }
        return storedDocTypes.split(EQUAT_MARK);
    }

    /**
     * Returns false when there is no old selection, and true when the new one is null or empty.
     * Otherwise, one occurrence each of video, photo, audio and doc is removed from copies of
     * both, and the rest are compared by size and content. For example, old {"video","contact"}
     * against new {"contact","photo"} leaves {"contact"} in each, which gives false.
     */
    public static boolean isSelectionChanged(String[] newSelected, String[] oldSelected) {
        if (oldSelected == null) {
            return false;
        }
        if (newSelected == null || newSelected.length == 0) {
            return true;
        }
        List<String> oldSelectedArray = new ArrayList(Arrays.asList(oldSelected));
        List<String> newSelectArray = new ArrayList(Arrays.asList(newSelected));
        String[] mediaGroupNames = new String[]{"video", "photo", "audio", "doc"};
        for (int i = 0; i < mediaGroupNames.length; i++) {
            oldSelectedArray.remove(mediaGroupNames[i]);
            newSelectArray.remove(mediaGroupNames[i]);
        }
        if (oldSelectedArray.size() == newSelectArray.size() && newSelectArray.containsAll(oldSelectedArray)) {
            return false;
        }
        return true;
    }

    public static boolean isMediaType(int type) {
        boolean isPathType;
        // Codes 503 to 506 are the path types that getSelectPaths also uses; codes 512 to 515
        // count as media too.
        if (type == 503 || type == 504 || type == 505 || type == 506) {
            isPathType = true;
        } else {
            isPathType = false;
        }
        if (isPathType || type == 512 || type == 513 || type == 514 || type == 515) {
            return true;
        }
        return false;
    }
}
