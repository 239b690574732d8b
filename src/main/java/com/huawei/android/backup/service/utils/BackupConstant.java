package com.huawei.android.backup.service.utils;

import android.os.Build;

import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Constants of the backup engine: module names and the classes that back them up, the store
 * handler classes, package names of the system modules and the backup folder layout.
 */
public final class BackupConstant {
    /**
     * Module name to the class that backs it up. Only modules whose classes stand in the tree.
     */
    public static final Map<String, String> MODULE_CLASS_MAP = new LinkedHashMap<>();

    /**
     * Store handler type to the class that implements it.
     */
    public static final Map<String, String> STORE_HANDLER_CLASS_NAMES = new HashMap<>();

    /**
     * Modules of the carrier backup format and their classes.
     */
    public static final Map<String, String> SYSTEM_MODULE_MAP = new LinkedHashMap<>();

    /**
     * Module classes of the older per-module handlers; the same classes as MODULE_CLASS_MAP.
     */
    public static final Map<String, String> MODULE_CLASS_NAMES = MODULE_CLASS_MAP;

    /**
     * Media module name to its media branch class.
     */
    public static final Map<String, String> MEDIA_BRANCH_CLASSES = new HashMap<>();

    /**
     * System module name to its display name key; these modules are counted in a backup summary.
     */
    public static final Map<String, String> MODULE_NAME_MAP = new LinkedHashMap<>();

    /**
     * Modules whose records are counted in the module size bundle.
     */
    public static final Map<String, String> COUNT_MODULE_MAP = MODULE_NAME_MAP;

    /**
     * Module name to the packages whose data it holds.
     */
    public static final Map<String, String[]> MODULE_PACKAGE_MAP = new HashMap<>();

    private static final Map<String, String> PACKAGE_MAP = new HashMap<>();

    private static final Map<String, String> DATA_PACKAGE_MAP = new HashMap<>();

    private static final Set<String> COUNTABLE_MODULES = new HashSet<>(Arrays.asList("contact", "sms",
        "calllog", "calendar", "wifiConfig", "Memo", "notepad", "alarm", "bookmark", "harassment",
        "soundrecorder", "callRecorder"));

    private static final Set<String> SINGLE_STEP_MODULES = new HashSet<>(Arrays.asList("wifiConfig",
        "alarm", "setting", "weather", "clock"));

    private static final List<String> SDCARD_DIR_TAGS = Arrays.asList("DCIM", "Pictures", "Music",
        "Movies", "Download", "Documents", "Sounds", "Recordings");

    private static final Set<String> APP_MODULES = new HashSet<>(Arrays.asList("Memo", "notepad",
        "calendar", "weather", "clock", "phoneManager", "smartcare", "harassment"));

    static {
        MODULE_CLASS_MAP.put("wifiConfig",
            "com.huawei.android.backup.service.logic.wificonfig.BackupWifiConfigImp");
        MODULE_CLASS_MAP.put("calendar",
            "com.huawei.android.backup.service.logic.calendar.cmcc.CMCCBackupCalendarCMCCImp");
        MODULE_CLASS_MAP.put("contact", "app.backup.contact.BackupContactVCardCmcc");
        MODULE_CLASS_MAP.put("sms", "app.sms.backup.CmccSmsBackup");
        MODULE_CLASS_MAP.put("soundrecorder", "backup.soundrecorder.BackupSoundRecorderModule");
        MODULE_CLASS_MAP.put("callRecorder", "backup.soundrecorder.NoMediaModule");
        MODULE_CLASS_MAP.put("photo", "app.backup.media2.PhotoBackupModule");
        MODULE_CLASS_MAP.put("photo_sd", "app.backup.media2.SdPhotoBackupModule");
        MODULE_CLASS_MAP.put("audio", "app.backup.media2.AudioBackupModule");
        MODULE_CLASS_MAP.put("audio_sd", "app.backup.media2.AudioSdBranch");
        MODULE_CLASS_MAP.put("video", "app.backup.media2.VideoBranchBase");
        MODULE_CLASS_MAP.put("video_sd", "app.backup.media2.VideoSdBranch");
        MODULE_CLASS_MAP.put("doc", "app.backup.media2.BaseBackupModule");
        MODULE_CLASS_MAP.put("doc_sd", "app.backup.media2.SdDocumentBackupModule");
        MODULE_CLASS_MAP.put("wechat_record", "app.backup.media2.WeChatMediaBranch");

        SYSTEM_MODULE_MAP.put("contact", "app.backup.contact.BackupContactVCardCmcc");
        SYSTEM_MODULE_MAP.put("sms", "app.sms.backup.CmccSmsBackup");
        SYSTEM_MODULE_MAP.put("Mms", "app.backup.mms.cmcc.BackupMmsCmccImp");
        SYSTEM_MODULE_MAP.put("calendar",
            "com.huawei.android.backup.service.logic.calendar.cmcc.CMCCBackupCalendarCMCCImp");

        for (String media : BackupObject.BACKUP_MEDIA_SET) {
            String branch = MODULE_CLASS_MAP.get(media);
            if (branch != null) {
                MEDIA_BRANCH_CLASSES.put(media, branch);
            }
        }

        STORE_HANDLER_CLASS_NAMES.put("storHandlerForData", "c.c.c.b.backup.store.StoreHandlerSql");
        STORE_HANDLER_CLASS_NAMES.put("storHandlerForVFile", "c.c.c.b.backup.store.StoreHandlerVirtualFile");
        STORE_HANDLER_CLASS_NAMES.put("storHandlerForInfo", "c.c.c.b.backup.store.StoreHandlerInfo");
        STORE_HANDLER_CLASS_NAMES.put("storHandler", "c.c.c.b.backup.store.BackupRecorderSql");

        for (String module : new String[]{"contact", "sms", "calllog", "calendar", "wifiConfig",
            "soundrecorder", "callRecorder", "Memo", "notepad", "alarm", "bookmark", "harassment"}) {
            MODULE_NAME_MAP.put(module, module);
        }

        PACKAGE_MAP.put("contact", "com.android.providers.contacts");
        PACKAGE_MAP.put("calllog", "com.android.providers.contacts");
        PACKAGE_MAP.put("sms", "com.android.providers.telephony");
        PACKAGE_MAP.put("calendar", "com.android.providers.calendar");
        PACKAGE_MAP.put("calendarSeting", "com.android.calendar");
        PACKAGE_MAP.put("wifiConfig", "com.android.settings");
        PACKAGE_MAP.put("alarm", "com.android.deskclock");
        PACKAGE_MAP.put("clock", "com.android.deskclock");
        PACKAGE_MAP.put("soundrecorder", "com.android.soundrecorder");
        PACKAGE_MAP.put("callRecorder", "com.android.phone.recorder");
        PACKAGE_MAP.put("Memo", "com.example.android.notepad");
        PACKAGE_MAP.put("notepad", "com.example.android.notepad");
        PACKAGE_MAP.put("weather", "com.huawei.android.totemweather");
        PACKAGE_MAP.put("phoneManager", "com.huawei.systemmanager");
        PACKAGE_MAP.put("harassment", "com.huawei.systemmanager");
        PACKAGE_MAP.put("smartcare", "com.huawei.smartcare");
        for (Map.Entry<String, String> entry : PACKAGE_MAP.entrySet()) {
            MODULE_PACKAGE_MAP.put(entry.getKey(), new String[]{entry.getValue()});
        }
        DATA_PACKAGE_MAP.put("Memo", "com.example.android.notepad");
        DATA_PACKAGE_MAP.put("calendar", "com.android.providers.calendar");
        DATA_PACKAGE_MAP.put("contact", "com.android.providers.contacts");
        DATA_PACKAGE_MAP.put("sms", "com.android.providers.telephony");
    }

    private BackupConstant() {
    }

    public static Map<String, String> getPackageMap() {
        return PACKAGE_MAP;
    }

    public static Map<String, String> getModulePackageMap() {
        return PACKAGE_MAP;
    }

    public static Map<String, String> getPackageNameMap() {
        return PACKAGE_MAP;
    }

    /**
     * Modules whose package size is data minus cache.
     */
    public static Map<String, String> p() {
        return DATA_PACKAGE_MAP;
    }

    /**
     * Whether backup to a memory card is offered; the card's own state decides whether it can
     * be used.
     */
    public static boolean isSupportSdCard() {
        return true;
    }

    public static Set<String> getCountableModules() {
        return COUNTABLE_MODULES;
    }

    public static Set<String> getShowCountModules() {
        return COUNTABLE_MODULES;
    }

    public static Set<String> getModulesShowingCount() {
        return COUNTABLE_MODULES;
    }

    public static Set<String> getSingleStepModules() {
        return SINGLE_STEP_MODULES;
    }

    public static Set<String> getSingleStepPackages() {
        return new HashSet<>(Arrays.asList(PACKAGE_MAP.get("wifiConfig"), PACKAGE_MAP.get("alarm")));
    }

    public static List<String> getSdcardDirTags() {
        return SDCARD_DIR_TAGS;
    }

    public static Set<String> getAppModules() {
        return APP_MODULES;
    }

    /**
     * Module groups by kind.
     */
    public static final class BackupObject {
        public static final Set<String> BACKUP_MEDIA_SET = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("photo", "photo_sd", "audio", "audio_sd", "video", "video_sd", "doc", "doc_sd",
                "wechat_record")));

        /**
         * Modules whose records live in their store, which must hold them. Contacts, messages and
         * the calendar keep theirs in their own files beside it.
         */
        public static final Set<String> BACKUP_SYSTEM_SET = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("contact_net", "calllog", "wifiConfig", "alarm",
                "Memo", "notepad", "bookmark", "harassment", "soundrecorder", "callRecorder", "setting",
                "weather", "clock", "systemUI", "smsSetting")));

        private BackupObject() {
        }
    }

    /**
     * Folder names of the backups on a storage volume.
     */
    public static final class BackupPath {
        private BackupPath() {
        }

        public static String getHuaweiBackupDirP() {
            return "/Huawei/Backup";
        }
    }

    /**
     * Facts of this device, written into every backup.
     */
    public static final class LocalPhoneInfo {
        public static final String PRODUCT_MODEL = Build.MODEL;
        public static final String PRODUCT_BRAND = Build.BRAND;
        public static final String PRODUCT_MANUFACTURER = Build.MANUFACTURER;
        public static final String BOARD_PLATFORM = Build.HARDWARE;
        public static final int VERSION_SDK = Build.VERSION.SDK_INT;
        public static final String VERSION_RELEASE = Build.VERSION.RELEASE;
        public static final String DISPLAY_ID = Build.DISPLAY;
        public static final String PRODUCT_DEVICE_ID = Build.DEVICE;
        public static final boolean IS_K_VERSION = VERSION_SDK >= 19;
        public static final boolean IS_BRAND_CUST = false;

        private LocalPhoneInfo() {
        }
    }

    /**
     * A service message text with the client callback that answers it.
     */
    public static class MsgData {
        private final String message;
        private final IRemoteClientCallback callback;

        public MsgData(String message, IRemoteClientCallback callback) {
            this.message = message;
            this.callback = callback;
        }

        public String getMessage() {
            return message;
        }

        public IRemoteClientCallback getCallback() {
            return callback;
        }
    }
}
