/*
 * Persists the user's backup selections as strings in the selectdata_info preference file. Each
 * list is joined with the two-character separator " ," and split on it again when read. Readers
 * return an empty array for a null context, and most also do so when nothing is stored;
 * getBackupModules and getSelectModules fall back to default module names instead. Writers ignore
 * null or empty input, so stored values go away only through clearSelectData. Document types pass
 * through a static list, so setSelectDocTypes must run before saveSelectDocTypes.
 */
package com.huawei.android.backup.base.uihelp;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.backup.base.preferences.PreferenceStore;
import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;
import com.huawei.android.backup.common.config.PreferenceHelper;
import com.huawei.android.common.backup.DataGridSelectOperation;
import com.huawei.archive.tar.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DataSelectUtil {
    /**
     * Every reader and writer here uses this file except saveAutoBackupRandom, which writes to
     * config_info_service.
     */
    private static final String BACKUP_PREFERENCE = "selectdata_info";

    public static final String SELECT_DOC_TYPE = "select_doc_type";

    public static final String SELECT_MODULES = "select_modules";

    public static final String SELECT_BACKUP_MODULES = "select_backup_modules";

    public static final String APP_INFO = "app_info";

    public static final String SYSTEM_DATA_INFO = "systemdata_info";

    public static final String BACKUP_PIC_PATHS = "pic_paths";

    public static final String BACKUP_AUDIO_PATHS = "audio_paths";

    public static final String BACKUP_VIDEO_PATHS = "video_paths";

    public static final String BACKUP_DOC_PATHS = "doc_paths";

    /**
     * Shared by the whole process; it holds the document types between setSelectDocTypes and
     * saveSelectDocTypes.
     */
    private static List<String> selectDocTypes = new ArrayList<>();

    public static void setSelectDocTypes(List<String> selectDocTypes) {
        // A null or empty list leaves the old contents untouched. Otherwise the elements are
        // copied in, so later changes to the caller's list do not show up here.
        if (selectDocTypes != null && !selectDocTypes.isEmpty()) {
            DataSelectUtil.selectDocTypes.clear();
            DataSelectUtil.selectDocTypes.addAll(selectDocTypes);
        }
    }

    public static void clearSelectData(Context context) {
        if (context != null) {
            PreferenceStore preferences = new PreferenceStore( context, BACKUP_PREFERENCE);
            // Removes every key in the file, including paths, app info and system data, not only
            // the selections.
            preferences.clear();
        }
    }

    private static String[] getDefaultDocTypes() {
        return DataGridSelectOperation.getDefaultModuleNames();
    }

    public static String[] getSelectDocTypes(Context context) {
        String[] types;
        if (context == null) {
            types = new String[0];
        } else {
            PreferenceStore sharedPre = new PreferenceStore(context, BACKUP_PREFERENCE);
            String docType = sharedPre.getStringOrDefault(SELECT_DOC_TYPE, null);
            // Unlike getBackupModules, there is no default here. A stored empty string splits to a
            // one-element array holding an empty string.
            if (docType == null) {
                types = new String[0];
            } else {
                types = docType.split(" ,");
            }
        }
        return types;
    }

    public static void saveSelectDocTypes(Context context) {
        if (context != null) {
            PreferenceStore preferences = new PreferenceStore(context, BACKUP_PREFERENCE);

            int size = selectDocTypes.size();
            // With an empty list nothing is written, so any previously stored value remains.
            if (size <= 0) {
                LogUtil.logError("DataSelectUtil", "saveSelectDocTypes: size <= 0");
                return;
            }

            StringBuilder builder = new StringBuilder();
            // Joins the values the same way buildSeparatedString does, including how null entries
            // are handled.
            for (int index = 0; index < size; index++) {
                if (selectDocTypes.get(index) != null) {
                    builder.append(selectDocTypes.get(index));
                    if (index < size - 1) {
                        builder.append(" ,");
                    }
                }
            }
            preferences.putString(SELECT_DOC_TYPE, builder.toString());
        }
    }

    /**
     * Accepts eight codes, but only 503 to 506 have storage keys in getPathsByType and
     * savePathsByType, so the other four always read back empty.
     */
    public static boolean isPathType(int type) {
        return type == 503
                || type == 504
                || type == 505
                || type == 506
                || type == 512
                || type == 513
                || type == 514
                || type == 515;
    }

    public static String[] getDefaultModules() {
        return DataGridSelectOperation.getDefaultModuleNamesCopy();
    }

    public static String[] getBackupModules(Context context) {
        String[] types;
        if (context == null) {
            types = new String[0];
        } else {
            PreferenceStore sharedPre = new PreferenceStore(context, BACKUP_PREFERENCE);
            String docType = sharedPre.getStringOrDefault(SELECT_BACKUP_MODULES, null);
            if (docType == null) {
                // When nothing has been saved yet, the default module names from
                // DataGridSelectOperation are returned.
                types = getDefaultDocTypes();
            } else {
                types = docType.split(" ,");
            }
        }
        return types;
    }

    public static void saveAutoBackupRandom() {
        // Stores the current time in milliseconds as a decimal string, taking the application
        // instance instead of a caller's context.
        String random = String.valueOf(new Date().getTime());
        PreferenceHelper sharedPre = new PreferenceHelper(
                HwBackupServiceBaseApplication.getInstance(),
                "config_info_service");
        sharedPre.putString("auto_backup_setting_random", random);
    }

    public static boolean isSelectionChanged(String[] selectionModuels, String[] backupModules) {
        boolean isChanged = false;
        // A null backupModules always gives false, whatever the selection. A null or empty
        // selection against a non-null backup list gives true.
        if (backupModules != null) {
            if (selectionModuels == null || selectionModuels.length == 0) {
                isChanged = true;
            } else {
                // media types are left out of the comparison
                List<String> selectModulesList = new ArrayList<>(Arrays.asList(selectionModuels));
                List<String> backupModulesList = new ArrayList<>(Arrays.asList(backupModules));
                String[] legacyDate = {
                    "video",
                    "photo",
                    "audio",
                    "doc"
                };
                for (int index = 0; index < legacyDate.length; index++) {
                    // List.remove(Object) drops only the first occurrence, so a media name listed
                    // twice keeps one copy in the comparison.
                    selectModulesList.remove(legacyDate[index]);
                    backupModulesList.remove(legacyDate[index]);
                }
                // Equal sizes plus containsAll count as unchanged. For example, selection
                // [contact, sms, photo] against backup [sms, contact] leaves two entries on each
                // side, so the result is false.
                if (selectModulesList.size() != backupModulesList.size()
                        || !selectModulesList.containsAll(backupModulesList)) {
                    isChanged = true;
                }
            }
        }
        return isChanged;
    }

    public static String[] getSelectModules(Context context) {
        String[] modules;
        if (context == null) {
            modules = new String[0];
        } else {
            PreferenceStore sharedPre = new PreferenceStore(context, BACKUP_PREFERENCE);
            String docType = sharedPre.getStringOrDefault(SELECT_MODULES, null);
            if (docType == null) {
                modules = getDefaultModules();
            } else {
                modules = docType.split(" ,");
            }
        }
        return modules;
    }

    public static String[] getPathsByType(Context context, int type) {
        String[] paths;
        if (context == null) {
            paths = new String[0];
        } else {
            PreferenceStore sharedPre = new PreferenceStore(context, BACKUP_PREFERENCE);
            String pathsString = null;
            // Any other type leaves pathsString null, so the result is an empty array.
            switch (type) {
                case 503:
                    pathsString = sharedPre.getStringOrDefault(BACKUP_PIC_PATHS, null);
                    break;
                case 504:
                    pathsString = sharedPre.getStringOrDefault(BACKUP_AUDIO_PATHS, null);
                    break;
                case 505:
                    pathsString = sharedPre.getStringOrDefault(BACKUP_VIDEO_PATHS, null);
                    break;
                case 506:
                    pathsString = sharedPre.getStringOrDefault(BACKUP_DOC_PATHS, null);
                    break;
                default:
                    break;
            }

            // TextUtils.isEmpty covers both null and an empty string, so neither produces a
            // one-element array.
            if (TextUtils.isEmpty(pathsString)) {
                paths = new String[0];
            } else {
                paths = pathsString.split(" ,");
            }
        }
        return paths;
    }

    public static void saveBackupModules(Context context, String[] backupModules) {
        // A null or empty array is skipped, so an empty selection never overwrites one saved
        // earlier.
        if (context != null && backupModules != null && backupModules.length != 0) {
            PreferenceStore preferences = new PreferenceStore(context, BACKUP_PREFERENCE);

            StringBuilder builder = buildSeparatedString(backupModules);
            preferences.putString(SELECT_BACKUP_MODULES, builder.toString());
        }
    }

    public static void saveSelectModules(Context context, String[] selectModules) {
        if (context != null && selectModules != null && selectModules.length != 0) {
            PreferenceStore preferences = new PreferenceStore(context, BACKUP_PREFERENCE);

            StringBuilder builder = buildSeparatedString(selectModules);
            preferences.putString(SELECT_MODULES, builder.toString());
        }
    }

    public static void saveAppInfo(Context context, String[] appInfos) {
        if (context != null && appInfos != null && appInfos.length != 0) {
            PreferenceStore preferences = new PreferenceStore(context, BACKUP_PREFERENCE);

            StringBuilder builder = buildSeparatedString(appInfos);
            preferences.putString(APP_INFO, builder.toString());
        }
    }

    public static String[] getAppInfo(Context context) {
        String[] appInfos;
        if (context == null) {
            appInfos = new String[0];
        } else {
            PreferenceStore preferences = new PreferenceStore(context, BACKUP_PREFERENCE);
            String appInfoStr = preferences.getStringOrDefault(APP_INFO, null);

            if (TextUtils.isEmpty(appInfoStr)) {
                appInfos = new String[0];
            } else {
                appInfos = appInfoStr.split(" ,");
            }
        }
        return appInfos;
    }

    public static void savePathsByType(Context context, int type, String[] paths) {
        if (context != null && paths != null && paths.length != 0) {
            PreferenceStore preferences = new PreferenceStore(context, BACKUP_PREFERENCE);
            StringBuilder builder = buildSeparatedString(paths);
            // For types outside 503 to 506 the string is built but never stored.
            switch (type) {
                case 503:
                    preferences.putString(BACKUP_PIC_PATHS, builder.toString());
                    break;
                case 504:
                    preferences.putString(BACKUP_AUDIO_PATHS, builder.toString());
                    break;
                case 505:
                    preferences.putString(BACKUP_VIDEO_PATHS, builder.toString());
                    break;
                case 506:
                    preferences.putString(BACKUP_DOC_PATHS, builder.toString());
                    break;
                default:
                    break;
            }
        }
    }

    private static StringBuilder buildSeparatedString(String[] infos) {
        StringBuilder builder = new StringBuilder();
        if (infos != null && infos.length != 0) {
            // Null entries are skipped, but the separator depends only on the index. For example,
            // ["a", null] becomes "a ," and ["a", null, "b"] becomes "a ,b". Both read back
            // without the null, because split drops trailing empty strings.
            for (int index = 0 ; index < infos.length; ++index) {
                if (infos[index] != null) {
                    builder.append(infos[index]);
                    if (index < infos.length - 1) {
                        builder.append(" ,");
                    }
                }
            }
        }
        return builder;
    }

    public static void saveSystemDataInfo(Context context, String[] systemDatas) {
        if (context != null && systemDatas != null && systemDatas.length != 0) {
            PreferenceStore preferences = new PreferenceStore(context, BACKUP_PREFERENCE);
            StringBuilder builder = buildSeparatedString(systemDatas);
            preferences.putString(SYSTEM_DATA_INFO, builder.toString());
        }
    }

    public static String[] getSystemDataInfo(Context context) {
        String[] systemData;
        if (context == null) {
            systemData = new String[0];
        } else {
            PreferenceStore preferences = new PreferenceStore(context, BACKUP_PREFERENCE);
            String systemDataStr = preferences.getStringOrDefault(SYSTEM_DATA_INFO, null);
            // An empty stored string counts as absent, so it gives an empty array.
            if (TextUtils.isEmpty(systemDataStr)) {
                systemData = new String[0];
            } else {
                systemData = systemDataStr.split(" ,");
            }
        }
        return systemData;
    }
}
