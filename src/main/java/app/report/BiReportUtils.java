/*
 * Builds analytics events for backup, restore and settings screens as insertion-ordered string
 * maps, writes each to the backup log through logEvent and hands it to BiEventSender.send under
 * its numeric event id through sendToAnalytics. Many report methods return at once unless the
 * static enabled flag is true, and that flag is set only in the static initializer; several others
 * build and send whatever the flag says. initBiReport configures the event builder at most once,
 * and reportToServer and reportStoragePsi call BiEventSender.flush after it. Backup size and start
 * times live in static fields that callers must set before the completed and speed reports read
 * them. Details text comes from describeItem, summarizeItems and summarizeSelectedItems as
 * key:value pairs joined by "," and " ; ".
 */
package app.report;

import android.content.Context;
import android.os.Build;

import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupReporter;
import app.backup.storage.BackupMateUtils;
import app.cache.model.BaseModule;
import app.cache.model.SortableModule;
import app.log.BackupLog;
import app.ui.util.UiUtil;
import app.util.AppUtil;
import app.util.DeviceInfoUtils;
import app.util.GrsUrlUtils;
import app.backup.client.common.model.BackupItemInfo;
import app.backup.analytics.bi.BiEventBuilder;
import app.backup.analytics.bi.BiEventSender;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.bi.bopd.BopdBiDateUtils;
import com.huawei.android.bi.bopd.CompleteBoPDBackupBIData;
import com.huawei.android.bi.bopd.CompleteBoPDRestoreBIData;
import com.huawei.android.bi.bopd.CompleteBopdRestoreXmlInfo;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * All members are static, so callers use the class through calls such as
 * BiReportUtils.reportClickEvent and never need an instance; the static fields below are shared by
 * every caller in the process.
 */
public abstract class BiReportUtils {

    /**
     * Indicates whether or not be enable.
     */
    public static boolean enabled = false;

    /**
     * The init is success.
     */
    public static boolean reportInitialized = false;

    /**
     * Auto-backup mode.
     */
    private static final String AUTO_BACKUP_MODE = "auto_backup_notify";

    /**
     * Backup-type.
     */
    private static final String BACKUP_TYPE_AUTO = "auto";
    /**
     * BACKUP_TYPE_ONE_KEY is written only by reportBackupFrequency and reportAutoBackupSpeed;
     * getBackupType itself only ever chooses between auto and normal.
     */
    private static final String BACKUP_TYPE_ONE_KEY = "one_key_backup";
    private static final String BACKUP_TYPE_NORMAL = "normal";

    /**
     * report click-event.
     */
    private static final String EVENT_TYPE_CLICK_BACKUP = "click_backup";
    private static final String EVENT_TYPE_CLICK_RESTORE = "click_restore";
    private static final String EVENT_TYPE_CLICK_SETTING = "click_setting";
    private static final String EVENT_TYPE_CLICK_BACKUP_CANCEL = "click_backup_cancel";
    private static final String EVENT_TYPE_CLICK_RESTORE_CANCEL = "click_restore_cancel";
    private static final String EVENT_TYPE_CLICK_RECORD_DELETE = "click_record_delete";
    private static final String EVENT_TYPE_CLICK_SEARCHED_DEVICE = "click_searched_device";
    private static final String EVENT_TYPE_CLICK_BACKUP_MANAGEMENT = "click_backup_managemen";
    private static final String EVENT_TYPE_BACKUP_FAIL = "backup_fail";
    private static final String EVENT_TYPE_RESTORE_FAIL = "restore_fail";
    private static final String EVENT_TYPE_BACKUP_COMPLETED = "backup_completed";
    private static final String EVENT_TYPE_RESTORE_COMPLETED = "restore_completed";
    private static final String EVENT_TYPE_AUTO_BACKUP_LIST = "auto_backup_list";
    private static final String EVENT_TYPE_AUTO_BACKUP_TIMER = "auto_backup_timer";
    private static final String EVENT_TYPE_FAQ = "settings_faq";
    private static final String EVENT_TYPE_RESTORE_INTERNAL = "settings_restore_from_internal";
    private static final String EVENT_TYPE_UPDATE = "settings_update";
    private static final String EVENT_TYPE_ABOUT = "settings_about";
    private static final String EVENT_TYPE_CLICK_CLOUD_BACKUP = "click_cloud_backup";
    private static final String EVENT_TYPE_CLICK_EXTERNAL_BACKUP = "click_external_backup";
    private static final String EVENT_TYPE_CLICK_HISUITE_BACKUP = "click_hisuite_backup";

    private static final String EVENT_TYPE_MODIFY_PASSWD = "modify_passwd";
    private static final String EVENT_TYPE_INPUT_USERNAME = "input_username";
    private static final String EVENT_TYPE_DELETE_MEDIA_FILE = "delete_mediafile";
    private static final String EVENT_TYPE_LINK_ERROR_DIALOG = "link_error_dialog";
    private static final String EVENT_TYPE_MATE_AUTO_BACKUP_TYPE = "mate_auto_backup_type";
    private static final String EVENT_TYPE_SELECT_BACKUP_RECORD = "select_backup_record";
    private static final String EVENT_TYPE_SELECT_BACKUP_RECORD_MORE = "select_backup_record_more";
    private static final String EVENT_TYPE_SELECT_BACKUP_RECORD_DETAIL_DELETE = "select_backup_record_detail_delete";
    private static final String EVENT_TYPE_SELECT_BACKUP_RECORD_DETAIL_RESTORE = "select_backup_record_detail_restore";
    private static final String EVENT_TYPE_SMART_STORAGE_AUTO_BACKUP_NOTIFY = "huawei_smart_storage_auto_backup_notify";
    private static final String EVENT_TYPE_SMART_STORAGE_ONE_KEY_BACKUP = "huawei_smart_storage_onekey_backup";
    private static final String EVENT_TYPE_SMART_STORAGE_AUTO_BACKUP_SET = "huawei_smart_storage_auto_backup_set";
    private static final String EVENT_TYPE_SMART_STORAGE_AUTO_BACKUP_CANCEL = "huawei_smart_storage_auto_backup_cancel";
    private static final String EVENT_TYPE_SMART_STORAGE_AUTO_BACKUP_SPEED = "huawei_smart_storage_auto_backup_speed";
    private static final String EVENT_TYPE_SMART_STORAGE_BACKUP_FAIL = "huawei_smart_storage_backup_fail";
    private static final String EVENT_TYPE_BACKUP_START = "backup_start";
    private static final String EVENT_TYPE_RESTORE_START = "restore_start";
    private static final String EVENT_TYPE_BACKUP_START_WHEN_LOADING = "backup_start_when_loading";
    private static final String EVENT_TYPE_SMART_STORAGE_BACKUP_FREQUENCY = "huawei_smart_storage_backup_frequency";
    private static final String EVENT_TYPE_SMART_STORAGE_AUTO_BACKUP_STAT = "huawei_smart_storage_auto_backup_stat";

    /**
     * Event ids reported for the backup entries.
     */
    private static final int BACKUP_ENTRY_EXTERNAL = 322;
    /**
     * These three ids are what reportBackupEntry forwards to reportClickEvent, whose switch maps
     * the same numbers 322, 323 and 324 to its own click event type strings.
     */
    private static final int BACKUP_ENTRY_DEFAULT = 323;
    private static final int BACKUP_ENTRY_HISUITE = 324;

    /**
     * Report data keys.
     */
    private static final String BACKUP_TYPE = "backup_type";
    /**
     * The same "detailsInfo" string is also held by KEY_MEDIA_FILE and KEY_DESCRIBE_INFO, so every
     * details text ends up under one key whichever constant a method uses.
     */
    private static final String DESCRIBE_INFO = "detailsInfo";

    private static final String KEY_AUTO_BACKUP_TIME = "auto_backup_timer";

    /**
     * Report type for the record page with auto backup or no auto backup .
     */
    private static final String KEY_AUTO_BACKUP_TYPE = "mate_auto_backup_type";

    /**
     * These two values are the only ones reportAutoBackupType writes under KEY_AUTO_BACKUP_TYPE:
     * timer_set for userClick 1 and connected for userClick 2.
     */
    private static final String AUTO_BACKUP_TIMER_SET = "auto_backup_timer_set";

    private static final String AUTO_BACKUP_CONNECTED = "auto_backup_connected";

    private static final String KEY_MEDIA_FILE = "detailsInfo";

    /**
     * Written only for select record event 340, with sd_card when the source type is 3 and
     * internal_storage otherwise.
     */
    private static final String KEY_SELECT_RECORD_RESTORE = "select_restore_location";

    /**
     * Report data keys for the describe info.
     */
    private static final String APP_NAME = "app";
    private static final String MODEL_NAME = "modelName";
    private static final String TOTAL_NUM = "totalNum";
    private static final String NUM_FAIL = "failNum";
    private static final String NUM_COMPLETED = "completedNum";
    private static final String NUM_NOTCOMPLETED = "uncompletedNum";
    private static final String NUM_SELECT = "selectNum";
    /**
     * Summary format: ":" joins a key to its value, "," joins the fields of one entry, " ; "
     * closes each entry in counted summaries and ";" closes each entry when counts are left out,
     * e.g. "modelName:A,selectNum:3 ; " versus "modelName:A;".
     */
    private static final String DELIMITER_ITEM = ":";
    private static final String DELIMITER = ";";
    private static final String DELIMITER_NUM = ",";
    private static final String DELIMITER_CONNECT = " ; ";
    /**
     * Reported for medium 4 unless the device check in getMediumType, reportLinkErrorDialog or
     * reportExternalBackupClick switches it to SMART_STORAGE_MEDIUM.
     */
    private static final String USB_MATE_DEVICE = "usb";

    /**
     * medium
     */
    private static final String MEDIUM_TYPE = "medium_type";
    /**
     * internal_storage is also the fallback getMediumType returns for medium 2 and any value it
     * does not list.
     */
    private static final String BACKUP_INTERNAL = "internal_storage";
    private static final String BACKUP_SD_CARD = "sd_card";
    private static final String BACKUP_NAS = "NAS";
    private static final String SMART_STORAGE_MEDIUM = "huawei_smart_storage";
    /**
     * "add" appears only in reportLinkErrorDialog and reportExternalBackupClick for value 326;
     * getMediumType never produces it and returns internal_storage for 326.
     */
    private static final String MEDIUM_TYPE_ADD = "add";

    /**
     * Used only by reportClickEvent case 353, which adds it under the extra "type" key.
     */
    private static final String ITEM_NO_SPACE = "no_space";

    /**
     * reportUsernameInput writes finish for event 351 and cancel for every other id.
     */
    private static final String USERNAME_INPUT_RESULT = "input_result";
    private static final String USERNAME_INPUT_RESULT_CANCEL = "cancel";
    private static final String USERNAME_INPUT_RESULT_FINISH = "finish";

    /**
     * default value "".
     */
    private static final String DEFAULT_VALUE = "";
    /**
     * Time the backup or restore.
     */
    private static final String OPERATOR_TIME = "time";

    /**
     * Encrypt the backup or restore.
     */
    private static final String ENCRYPT = "encrypt";

    /**
     * Backup data and backup time.
     */
    private static final String BACKUP_SIZE = "backup_size";
    private static final String BACKUP_TIME = "backup_time";

    /**
     * Device type.
     */
    private static final String DEVICE_TYPE = "device_type";

    /**
     * event auto backup statue
     */
    private static final String AUTO_BACKUP_STAT = "autobackup_stat";

    /**
     * the report key and value for modify_passwd report
     */
    private static final String MODIFY_PASSWD_STAT = "modify_passwd_stat";
    /**
     * reportModifyPasswd writes these strings rather than a boolean, so the stat value is always
     * one of the two texts.
     */
    private static final String MODIFY_PASSWD_STAT_TRUE = "true";
    private static final String MODIFY_PASSWD_STAT_FALSE = "false";

    /**
     * Added with the value "true" only for select record event 338.
     */
    private static final String KEY_CLICK_RECORD_DELETE_REPORT = "click_record_delete";

    /**
     * backup size.
     */
    public static long backupSize = 0L;

    /**
     * Backup start time.
     */
    public static long backupStartTime = 0L;

    /**
     * Start time used for the backup speed report.
     */
    public static long speedStartTime = 0L;

    static {
        // enabled starts false and is assigned only here, once when the class loads: it becomes
        // true only when the SDK is at least JELLY_BEAN and BackupFileHelper.isSpecialCarrier
        // returns true for the application instance; no method in this class writes it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (BackupFileHelper.isSpecialCarrier(HwBackupBaseApplication.getInstance())) {
                enabled = true;
            }
        }
    }

    /**
     * Set this report backup size.
     *
     * @param size the result backup size
     */
    public static void setBackupSize(long size) {
        // Kept in a static field so that a later reportBackupOrRestoreCompleted,
        // reportSmartStorageBackupFail, reportAutoBackupSpeed or write-mode reportBopdOperation
        // can read it; the value stays until set again, so each run must set it before its
        // completion report.
        backupSize = size;
    }

    /**
     * get set speedStartTime.
     *
     * @return speedStartTime
     */
    public static long getSpeedStartTime() {

        // Read by reportAutoBackupSpeed to compute backup_time; it must hold a
        // System.currentTimeMillis value for the difference to be a duration in milliseconds.
        return speedStartTime;
    }

    /**
     * get the set backupStartTime.
     *
     * @return backupStartTime
     */
    public static long getBackupStartTime() {
        // Kept public for callers; reportBackupOrRestoreCompleted reads the field directly when
        // computing backup_time for event 305.
        return backupStartTime;
    }

    /**
     * report timer for auto backup.
     */
    public static void reportAutoBackupTimer() {
        // Sent under id 332 without checking enabled; the timer value is the BackupReporter
        // timestamp taken at call time, and logEvent runs without debug so only the id reaches the
        // log.
        String time = BackupReporter.getTimestamp();
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("event_type", EVENT_TYPE_AUTO_BACKUP_TIMER);
        map.put(KEY_AUTO_BACKUP_TIME, time);
        logEvent(332, map, false);
        sendToAnalytics(332, map);
    }

    /**
     * report backup entry.
     *
     * @param eventId the entry event id
     */
    public static void reportBackupEntry(int eventId) {
        // Maps entry ids onto click ids: 3010 and 3011 both become 322, 3012 becomes 323 and 3014
        // becomes 324; any other id reports nothing, and reportClickEvent still applies the
        // enabled check.
        switch (eventId) {
            case 3010:
            case 3011:
                reportClickEvent(BACKUP_ENTRY_EXTERNAL);
                break;
            case 3012:
                reportClickEvent(BACKUP_ENTRY_DEFAULT);
                break;
            case 3014:
                reportClickEvent(BACKUP_ENTRY_HISUITE);
                break;
            default:
                break;
        }
    }

    public static void reportUsernameInput(int eventId) {
        if (!enabled) {
            return;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("event_type", EVENT_TYPE_INPUT_USERNAME);
        // Only 351 counts as finish; any other id is reported as cancel, and the incoming id is
        // also the id the event is logged and sent under.
        if (351 == eventId) {
            map.put(USERNAME_INPUT_RESULT, USERNAME_INPUT_RESULT_FINISH);
        } else {
            map.put(USERNAME_INPUT_RESULT, USERNAME_INPUT_RESULT_CANCEL);
        }
        logEvent(eventId, map, false);
        sendToAnalytics(eventId, map);
    }

    /**
     * Gets backup size.
     *
     * @return the backup size
     */
    public static long getBackupSize() {
        return backupSize;
    }

    /**
     * setSpeedStartTime.
     *
     * @param startTime the speed start time
     */
    public static void setSpeedStartTime(long startTime) {

        speedStartTime = startTime;
    }

    /**
     * setBackupStartTime.
     *
     * @param startTime the backup start time
     */
    public static void setBackupStartTime(long startTime) {
        backupStartTime = startTime;
    }

    /**
     * Config node params.
     *
     * @param context the context
     */
    public static void initBiReport(Context context) {
        // Does nothing while enabled is false, so a later call after the flag turns true would
        // still configure the builder once.
        if (!enabled) {
            return;
        }
        if (!reportInitialized) {
            // Both builder slots 0 and 1 get the same URL from GrsUrlUtils, and caching, upload
            // and encryption are switched off before send() is called on the builder.
            String hianalyticsGrsUrl = GrsUrlUtils.getHiAnalyticsUrl(context);
            BiEventBuilder eventBuilder = new BiEventBuilder(context);
            eventBuilder.put(0, hianalyticsGrsUrl);
            eventBuilder.put(1, hianalyticsGrsUrl);
            eventBuilder.setCacheEnabled(false);
            eventBuilder.setUploadEnabled(false);
            eventBuilder.setEncryptEnabled(false);
            eventBuilder.send();
            // Set only after send() returns, so if any builder step throws, the flag stays false
            // and the next call repeats the setup.
            reportInitialized = true;
        }
    }

    /**
     * report to server once
     *
     * @param context the context
     */
    public static void reportToServer(Context context) {
        // initBiReport runs first so the builder is configured before any flush; the flush also
        // needs enabled and an available network, otherwise only the log line is written.
        initBiReport(context);
        if (enabled && AppUtil.isNetworkAvailable(context)) {
            BackupLog.logInfo("BdReportUtils", "` BI to Server once");
            BiEventSender.flush();
        } else {
            BackupLog.logInfo("BdReportUtils", "not need onEvent to Server");
        }
    }

    /**
     * report entry information at click backup or recover.
     * the click, total number of statistical users.
     *
     * @param userClick backup or recover
     */
    public static void reportClickEvent(int userClick) {
        // Ids not listed below fall to the default and are still logged and sent with an empty
        // event_type; case 353 is the only one that adds an extra field.
        if (!enabled) {
            return;
        }
        String type;
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        switch (userClick) {
            case 301:
                type = EVENT_TYPE_CLICK_BACKUP;
                break;
            case 302:
                type = EVENT_TYPE_CLICK_RESTORE;
                break;
            case 316:
                type = EVENT_TYPE_CLICK_SETTING;
                break;
            case 306:
                type = EVENT_TYPE_CLICK_BACKUP_CANCEL;
                break;
            case 310:
                type = EVENT_TYPE_CLICK_RESTORE_CANCEL;
                break;
            case 319:
                type = EVENT_TYPE_CLICK_RECORD_DELETE;
                break;
            case 317:
                type = EVENT_TYPE_CLICK_BACKUP_MANAGEMENT;
                break;
            case 347:
                type = EVENT_TYPE_CLICK_SEARCHED_DEVICE;
                break;
            case 342:
                type = EVENT_TYPE_FAQ;
                break;
            case 344:
                type = EVENT_TYPE_UPDATE;
                break;
            case 343:
                type = EVENT_TYPE_RESTORE_INTERNAL;
                break;
            case 345:
                type = EVENT_TYPE_ABOUT;
                break;
            case 353:
                type = AUTO_BACKUP_MODE;
                map.put("type", ITEM_NO_SPACE);
                break;
            case 354:
                type = EVENT_TYPE_SMART_STORAGE_AUTO_BACKUP_NOTIFY;
                break;
            case 355:
                type = EVENT_TYPE_SMART_STORAGE_ONE_KEY_BACKUP;
                break;
            case 356:
                type = EVENT_TYPE_SMART_STORAGE_AUTO_BACKUP_SET;
                break;
            case 357:
                type = EVENT_TYPE_SMART_STORAGE_AUTO_BACKUP_CANCEL;
                break;
            case 322:
                type = EVENT_TYPE_CLICK_CLOUD_BACKUP;
                break;
            case 323:
                type = EVENT_TYPE_CLICK_EXTERNAL_BACKUP;
                break;
            case 324:
                type = EVENT_TYPE_CLICK_HISUITE_BACKUP;
                break;
            default:
                type = DEFAULT_VALUE;
                break;
        }
        // event_type is put after the switch, so for 353 the map order is type then event_type,
        // which is the order the JSON in logEvent shows.
        map.put("event_type", type);
        logEvent(userClick, map, true);
        sendToAnalytics(userClick, map);
    }

    /**
     * report the medium type of a link error dialog.
     *
     * @param type the medium type
     */
    public static void reportLinkErrorDialog(int type) {
        // Unlike getMediumType, an unlisted type here yields an empty medium string rather than
        // internal_storage, and 326 yields "add"; the event always goes out under id 346 and
        // enabled is not checked.
        String eventMediumType = DEFAULT_VALUE;
        switch (type) {
            case 8:
                eventMediumType = BACKUP_NAS;
                break;
            case 3:
                eventMediumType = BACKUP_SD_CARD;
                break;
            case 4:
                if (BackupMateUtils.hasHwMateDevice(HwBackupBaseApplication.getInstance())) {
                    eventMediumType = SMART_STORAGE_MEDIUM;
                } else {
                    eventMediumType = USB_MATE_DEVICE;
                }
                break;
            case 326:
                eventMediumType = MEDIUM_TYPE_ADD;
                break;
            default:
                break;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("event_type", EVENT_TYPE_LINK_ERROR_DIALOG);
        // The literal "medium_type" is the same string as MEDIUM_TYPE, so this field matches the
        // key used by the other reporters.
        map.put("medium_type", eventMediumType);
        logEvent(346, map,false);
        sendToAnalytics(346, map);
    }

    /**
     * report the result of modifying the password.
     *
     * @param opStat the result of the modify
     */
    public static void reportModifyPasswd(boolean opStat) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        String eventType = EVENT_TYPE_MODIFY_PASSWD;
        // Example: reportModifyPasswd(false) sends event_type modify_passwd with
        // modify_passwd_stat "false" under id 330; enabled is not checked.
        String stat = opStat ? MODIFY_PASSWD_STAT_TRUE : MODIFY_PASSWD_STAT_FALSE;
        map.put("event_type", eventType);
        map.put(MODIFY_PASSWD_STAT, stat);
        logEvent(330, map,false);
        sendToAnalytics(330, map);
    }

    /**
     * report the deletion of media files.
     *
     * @param modelName the model name
     * @param eventNum  the number of deleted files
     */
    public static void reportDeleteMediaFile(String modelName, int eventNum) {
        // A null modelName drops the report even when enabled is true.
        if (!enabled || null == modelName) {
            return;
        }

        String eventType;
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        eventType = EVENT_TYPE_DELETE_MEDIA_FILE;
        map.put("event_type", eventType);
        // Example: modelName "X" and eventNum 4 give the details value "modelName:X,deldteNum:4".
        String key = String.format("%s:%s,%s:%s", MODEL_NAME, modelName, "deldteNum",
                String.valueOf(eventNum));
        map.put(KEY_MEDIA_FILE, key);

        // Unlike most reporters, this one sends under id 320 without a matching logEvent call.
        sendToAnalytics(320, map);

    }

    public static void reportAutoBackupType(int userClick) {
        String eventType = null;
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        eventType = EVENT_TYPE_MATE_AUTO_BACKUP_TYPE;
        map.put("event_type", eventType);
        // userClick 1 adds auto_backup_timer_set and 2 adds auto_backup_connected; any other value
        // sends the event with only event_type. enabled is not checked here.
        if (userClick == 1) {
            map.put(KEY_AUTO_BACKUP_TYPE, AUTO_BACKUP_TIMER_SET);
        } else if (userClick == 2) {
            map.put(KEY_AUTO_BACKUP_TYPE, AUTO_BACKUP_CONNECTED);
        }
        logEvent(333, map, false);
        sendToAnalytics(333, map);

    }

    /**
     * report fail information for backup or recover or auto backup.
     * the event for single backup and one key backup.
     *
     * @param eventId      backup or recover or auto backup event id.
     * @param bItemInfo    the fail backup or restore item.
     * @param mediumType   the source for backup and restore.
     * @param isAutoBackup this backup is auto backup or not auto backup
     * @param isEncrypt    the backup file is encrypt or not
     */
    public static void reportBackupOrRestoreFail(int eventId, BackupItemInfo bItemInfo,
                                                 int mediumType, boolean isAutoBackup, boolean isEncrypt) {
        if (bItemInfo == null) {
            return;
        }

        // An item whose getEnabled() is true is treated as completed, as in summarizeItems, so
        // only unfinished items produce a fail report.
        if (bItemInfo.getEnabled() || !enabled) {
            return;
        }
        String eventType = DEFAULT_VALUE;
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Only a backup failure (311) carries backup_type; an id other than 311 or 312 is still
        // sent, with an empty event_type.
        if (eventId == 311) {
            // backup
            map.put(BACKUP_TYPE, getBackupType(isAutoBackup));
            eventType = EVENT_TYPE_BACKUP_FAIL;
        } else if (eventId == 312) {
            // restore
            eventType = EVENT_TYPE_RESTORE_FAIL;
        }
        map.put("event_type", eventType);
        map.put(ENCRYPT, String.valueOf(isEncrypt));
        map.put(DEVICE_TYPE, DeviceInfoUtils.getModel());
        map.put(MEDIUM_TYPE, getMediumType(mediumType));
        map.put(OPERATOR_TIME, BackupReporter.getTimestamp());
        map.put(DESCRIBE_INFO, describeItem(bItemInfo));
        logEvent(eventId, map, true);
        sendToAnalytics(eventId, map);
    }

    /**
     * build the describe info for fail/success item.
     *
     * @param bItemInfo the fail/success item info.
     * @return the describe info.
     */
    public static String describeItem(BackupItemInfo bItemInfo) {
        // Expects a non-null item; both callers here check for null first. With a non-null file
        // path only the package name is written, as "app:pkg"; otherwise the failed count is data
        // size minus progress, e.g. size 10 and progress 7 give
        // "modelName:pkg,totalNum:10,failNum:3".
        StringBuilder sb = new StringBuilder();
        int num = bItemInfo.getProgress();
        int totalNum = bItemInfo.getDataSize();
        int failNum = totalNum - num;
        if (null != bItemInfo.getFilepath()) {
            sb.append(APP_NAME).append(DELIMITER_ITEM).append(bItemInfo.getPkgName());
        } else {
            sb.append(MODEL_NAME).append(DELIMITER_ITEM).append(bItemInfo.getPkgName())
                    .append(DELIMITER_NUM).append(TOTAL_NUM).append(DELIMITER_ITEM).append(totalNum)
                    .append(DELIMITER_NUM).append(NUM_FAIL).append(DELIMITER_ITEM).append(failNum);
        }
        return sb.toString();
    }

    /**
     * report sucess information for backup or recover or auto backup.
     * the event for backup completed or restore completed.
     *
     * @param eventId      backup or recover or auto backup event id.
     * @param isEncrypt    the backup file is encrypt or not
     * @param list         the all backup or restore item.
     * @param mediumType   the source for backup and restore.
     * @param isAutoBackup this backup is auto backup or not auto backup
     */
    public static void reportBackupOrRestoreCompleted(int eventId, boolean isEncrypt,
                                                      List<BackupItemInfo> list, int mediumType, boolean isAutoBackup) {
        // success -> report
        if (!enabled) {
            return;
        }
        String eventType = DEFAULT_VALUE;
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Only event 305 adds size, elapsed time and backup_type; an id other than 305 or 309 is
        // still sent with an empty event_type.
        if (eventId == 305) {
            // backup completed
            map.put(BACKUP_SIZE, String.valueOf(getBackupSize()));
            // Elapsed time is now minus backupStartTime in milliseconds, e.g. start 1000 and now
            // 61000 give "60000"; if setBackupStartTime was never called the start is 0 and the
            // value is the whole current clock.
            map.put(BACKUP_TIME,
                    String.valueOf(System.currentTimeMillis() - backupStartTime));
            map.put(BACKUP_TYPE, getBackupType(isAutoBackup));
            eventType = EVENT_TYPE_BACKUP_COMPLETED;
        } else if (eventId == 309) {
            // restore completed
            eventType = EVENT_TYPE_RESTORE_COMPLETED;
        }
        map.put("event_type", eventType);
        map.put(ENCRYPT, String.valueOf(isEncrypt));
        map.put(DEVICE_TYPE, DeviceInfoUtils.getModel());
        map.put(MEDIUM_TYPE, getMediumType(mediumType));
        map.put(DESCRIBE_INFO, summarizeItems(list));
        map.put(OPERATOR_TIME, BackupReporter.getTimestamp());
        logEvent(eventId, map, true);
        sendToAnalytics(eventId, map);
    }

    /**
     * build the describe info for backup or restore list.
     *
     * @param itemList the all backup or restore item.
     * @return the describe info.
     */
    public static String summarizeItems(List<BackupItemInfo> itemList) {
        // A null or empty list gives an empty string rather than a zero-count summary.
        if ((itemList == null) || (itemList.isEmpty())) {
            return DEFAULT_VALUE;
        }
        StringBuilder completedItemsStringBuilder = new StringBuilder();
        StringBuilder nocompletedItemsStringBuilder = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        int completedApps = 0;
        int completedNum = 0;
        int noCompletedApps = 0;
        int noCompletedNum = 0;
        // Example: A done with task type 507, B done with data size 10, C not done with size 5 and
        // progress 3 give "completedNum:2 ; modelName:B,totalNum:10 ; app:1 ; uncompletedNum:1 ;
        // modelName:C,totalNum:5,failNum:2 ; ".
        for (BackupItemInfo item : itemList) {
            String pkgName = item.getPkgName();
            // enabled:true-> completed
            if (item.getEnabled()) {
                // completed
                if (item.getTaskType() == 507) {
                    completedApps++;
                } else {
                    completedItemsStringBuilder.append(MODEL_NAME).append(DELIMITER_ITEM)
                            .append(pkgName).append(DELIMITER_NUM).append(TOTAL_NUM)
                            .append(DELIMITER_ITEM).append(item.getDataSize())
                            .append(DELIMITER_CONNECT);
                }
                completedNum++;
            } else {
                // no completed
                noCompletedNum++;
                // Items of task type 507 are only counted, never listed by name, and the count is
                // written once per group as an "app:N" entry.
                if (item.getTaskType() == 507) {
                    noCompletedApps++;
                } else {
                    int failNum = item.getDataSize() - item.getProgress();
                    nocompletedItemsStringBuilder.append(MODEL_NAME).append(DELIMITER_ITEM)
                            .append(pkgName).append(DELIMITER_NUM).append(TOTAL_NUM)
                            .append(DELIMITER_ITEM).append(item.getDataSize())
                            .append(DELIMITER_NUM).append(NUM_FAIL).append(DELIMITER_ITEM)
                            .append(failNum).append(DELIMITER_CONNECT);
                }
            }
        }
        // The app count is appended after the loop, so within each group it always follows the
        // listed modules, and it is left out when the count is 0.
        if (completedApps != 0) {
            completedItemsStringBuilder.append(APP_NAME).append(DELIMITER_ITEM)
                    .append(completedApps).append(DELIMITER_CONNECT);
        }
        if (noCompletedApps != 0) {
            nocompletedItemsStringBuilder.append(APP_NAME).append(DELIMITER_ITEM)
                    .append(noCompletedApps).append(DELIMITER_CONNECT);
        }
        // Both totals count every item, including the 507 ones that are only summarised as a
        // number, so completedNum plus uncompletedNum equals the list size.
        return sb.append(NUM_COMPLETED).append(DELIMITER_ITEM).append(completedNum)
                .append(DELIMITER_CONNECT).append(completedItemsStringBuilder.toString())
                .append(NUM_NOTCOMPLETED).append(DELIMITER_ITEM).append(noCompletedNum)
                .append(DELIMITER_CONNECT).append(nocompletedItemsStringBuilder.toString())
                .toString();
    }

    /**
     * Report data keys.
     */
    private static final String KEY_DEVICE_TYPE = "device_type";
    private static final String KEY_BACKUP_TYPE = "backup_type";
    private static final String KEY_ENCRYPT = "encrypt";
    private static final String KEY_BACKUP_SIZE = "backup_size";
    private static final String KEY_DESCRIBE_INFO = "detailsInfo";
    private static final String KEY_OPERATOR_TIME = "time";
    private static final String KEY_MEDIUMTYPE = "medium_type";

    /**
     * report fail information for auto backup.
     * the event for auto one key backup.
     *
     * @param bItemInfo    the fail backup or restore item.
     * @param mediumType   the source for backup and restore.
     * @param isAutoBackup this backup is auto backup or not auto backup
     * @param isEncrypt    the backup file is encrypt or not
     */
    public static void reportSmartStorageBackupFail(BackupItemInfo bItemInfo, int mediumType,
                                                    boolean isAutoBackup, boolean isEncrypt) {
        // Same gate as reportBackupOrRestoreFail in one test: a null item, a completed item or
        // disabled reporting sends nothing.
        if (bItemInfo == null || bItemInfo.getEnabled() || !enabled) {
            return;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("event_type", EVENT_TYPE_SMART_STORAGE_BACKUP_FAIL);
        map.put(KEY_DEVICE_TYPE, DeviceInfoUtils.getModel());
        map.put(KEY_BACKUP_TYPE, getBackupType(isAutoBackup));
        map.put(KEY_ENCRYPT, String.valueOf(isEncrypt));
        // Reads the static backupSize, so the size of the last setBackupSize call is reported even
        // for a failure.
        map.put(KEY_BACKUP_SIZE, String.valueOf(getBackupSize()));
        map.put(KEY_DESCRIBE_INFO, describeItem(bItemInfo));
        map.put(KEY_OPERATOR_TIME, BackupReporter.getTimestamp());
        map.put(KEY_MEDIUMTYPE, getMediumType(mediumType));
        logEvent(361, map, true);

        sendToAnalytics(361, map);
    }

    /**
     * report backup operation.
     *
     * @param context       context.
     * @param bType         operation type
     * @param isEncrypt     encrypt flag
     * @param itemInfoList  the item information list
     * @param itemInfo      the item information
     * @param isOneKeyMode  one key backup mode flag
     * @param mediumType    medium type
     * @param isAutoBackup  is auto backup
     * @param isWriteMode   is write backup mode
     * @param isBopdRestore is bopd restore
     * @param info          bopd restoreXmlInfo
     */
    public static void reportBopdOperation(Context context, int bType, boolean isEncrypt,
                                           List<BackupItemInfo> itemInfoList, BackupItemInfo itemInfo,
                                           boolean isOneKeyMode, int mediumType, boolean isAutoBackup, boolean isWriteMode,
                                           boolean isBopdRestore, CompleteBopdRestoreXmlInfo info) {
        CompleteBoPDBackupBIData backupBIData;
        String encrypt = String.valueOf(isEncrypt);
        // bType 2 and 3 report a failed backup or restore item, 4 a finished backup and 5 a
        // finished restore; any other value reports nothing.
        switch (bType) {
            case 2:
                // Non one-key failures go out as the generic fail event 311; one-key failures as
                // event 361 through reportSmartStorageBackupFail.
                if (!isOneKeyMode) {
                    reportBackupOrRestoreFail(311, itemInfo,
                            mediumType, isAutoBackup, isEncrypt);
                } else {
                    //auto backup or one key backup fail
                    reportSmartStorageBackupFail(itemInfo, mediumType, isAutoBackup, isEncrypt);
                }
                break;
            case 3:
                reportBackupOrRestoreFail(312, itemInfo,
                        mediumType, isAutoBackup, isEncrypt);
                break;
            case 4:
                // In write mode nothing is sent now: encrypt flag, size, medium and summary are
                // packed by CompleteBoPDBackupBIData.generateSelf and handed to
                // BopdBiDateUtils.writeBopdDataByThread, and enabled is not checked on this path.
                if (isWriteMode) {
                    backupBIData = CompleteBoPDBackupBIData.generateSelf(encrypt, String.valueOf(getBackupSize()),
                            getMediumType(mediumType), summarizeItems(itemInfoList));
                    BopdBiDateUtils.writeBopdDataByThread(context, mediumType, backupBIData);
                } else {
                    //auto backup or one key backup success
                    if (isOneKeyMode) {
                        reportAutoBackupSpeed(itemInfoList, mediumType, isAutoBackup, isEncrypt,
                                isOneKeyMode);
                    } else {
                        reportBackupOrRestoreCompleted(305,
                                isEncrypt, itemInfoList, mediumType, isAutoBackup);
                    }
                }
                break;
            case 5:
                // Event 366 needs both the flag and a non-null info; a null map from
                // getCompleteBoPDRestoreBIDataMap sends nothing, and the fallback is the generic
                // restore completed event 309.
                if (isBopdRestore && info != null) {
                    String describeInfo = summarizeItems(itemInfoList);
                    LinkedHashMap<String, String> bopdReportDataMap = BopdBiDateUtils.getCompleteBoPDRestoreBIDataMap(
                            CompleteBoPDRestoreBIData.generateSelf(encrypt, getMediumType(mediumType), describeInfo, info));
                    if (bopdReportDataMap != null) {
                        logEvent(366, bopdReportDataMap, true);
                        sendToAnalytics(366, bopdReportDataMap);
                    }
                } else {
                    reportBackupOrRestoreCompleted(309, isEncrypt,
                            itemInfoList, mediumType,
                            isAutoBackup);
                }
                break;
            default:
                break;
        }
    }

    /**
     * report start information for backup or recover.
     *
     * @param eventId    backup or recover.
     * @param isEncrypt  this backup is encrypt or not encrypt
     * @param mediumType medium type
     * @param reportInfo report information
     */
    public static void reportBackupStart(int eventId, boolean isEncrypt, int mediumType, BackupReportInfo reportInfo) {
        // report the start times for backup or restore
        if (!enabled || reportInfo == null) {
            return;
        }
        String eventType;
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // The summary is built before the id is checked and always with counts, and restoreItems
        // serves as the sub item lookup list.
        String item = summarizeSelectedItems(reportInfo.getBackupItems(),
                reportInfo.getRestoreItems(), reportInfo.getSelectedAppItems(), true);
        // An id other than 304, 308 or 368 is still logged and sent, with an empty event_type.
        switch (eventId) {
            case 304:
                eventType = EVENT_TYPE_BACKUP_START;
                break;
            case 308:
                eventType = EVENT_TYPE_RESTORE_START;
                break;
            case 368:
                eventType = EVENT_TYPE_BACKUP_START_WHEN_LOADING;
                break;
            default:
                eventType = DEFAULT_VALUE;
        }
        map.put("event_type", eventType);
        map.put(ENCRYPT, String.valueOf(isEncrypt));
        map.put(OPERATOR_TIME, BackupReporter.getTimestamp());
        map.put(MEDIUM_TYPE, getMediumType(mediumType));
        map.put(DESCRIBE_INFO, item);
        logEvent(eventId, map, true);
        sendToAnalytics(eventId, map);
    }

    /**
     * build the describe info for the selected items and filter the empty type
     *
     * @param itemList               select item list
     * @param initialSubTabItemsList the application or record
     * @param selectedAppList        the selected appList
     * @param hasNum                 the backup flag
     * @return the describe item info
     */
    public static String summarizeSelectedItems(List<BaseModule> itemList,
                                                List<BaseModule> initialSubTabItemsList,
                                                List<SortableModule> selectedAppList, boolean hasNum) {
        // Returns "" when the module list is null or empty, even if the sub item or app lists have
        // entries.
        if ((itemList == null) || (itemList.isEmpty())) {
            return DEFAULT_VALUE;
        }
        StringBuilder sb = new StringBuilder();
        // The sub item summary appended at the end of the loop body runs for every module,
        // including those skipped by the checked count filter.
        for (BaseModule module : itemList) {
            if (module.getCheckedCount() > 0) {                 //filter the empty type
                // A module of type 508 is not written under its own name: each read-only entry of
                // selectedAppList is written instead, using getTotalNum as the count when hasNum
                // is set. A null selectedAppList reaches continue, which also skips
                // appendSubItemSummary for that module.
                if (module.getType() == 508) {
                    if (selectedAppList == null) {
                        continue;
                    }
                    int selectedSize = selectedAppList.size();
                    for (int i = 0; i < selectedSize; i++) {
                        SortableModule appModule = selectedAppList.get(i);
                        // Entries whose isReadOnly() is false are left out of the summary.
                        if (appModule.isReadOnly()) {
                            if (hasNum) {
                                sb.append(MODEL_NAME).append(DELIMITER_ITEM)
                                        .append(appModule.getLogicName()).append(DELIMITER_NUM)
                                        .append(NUM_SELECT).append(DELIMITER_ITEM)
                                        .append(appModule.getTotalNum()).append(DELIMITER_CONNECT);
                            } else {
                                sb.append(MODEL_NAME).append(DELIMITER_ITEM)
                                        .append(appModule.getLogicName()).append(DELIMITER);
                            }
                        }
                    }
                } else {
                    // the checked count is written as the selected count. With hasNum, an entry reads
                    // "modelName:A,selectNum:3 ; "; without it, "modelName:A;".
                    if (hasNum) {
                        sb.append(MODEL_NAME).append(DELIMITER_ITEM).append(module.getLogicName())
                                .append(DELIMITER_NUM).append(NUM_SELECT).append(DELIMITER_ITEM)
                                .append(String.valueOf(module.getCheckedCount()))
                                .append(DELIMITER_CONNECT);
                    } else {
                        sb.append(MODEL_NAME).append(DELIMITER_ITEM).append(module.getLogicName())
                                .append(DELIMITER);
                    }
                }
            }
            // read the sub item value
            sb = appendSubItemSummary(module, initialSubTabItemsList, sb, hasNum);
        }
        // Example with hasNum: module A of type 503 with 2 checked and a type 512 sub item B with
        // 1 checked give "modelName:A,selectNum:2 ; modelName:B,selectNum:1 ; "; without hasNum,
        // "modelName:A;modelName:B;".
        return sb.toString();
    }

    /**
     * report the click on the external backup entry.
     *
     * @param eventId    event id
     * @param mediumType medium type
     */
    public static void reportExternalBackupClick(int eventId, int mediumType) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Id 327 gets a combined event type string; every other id, 326 included, is reported as
        // click_external_backup. enabled is not checked.
        if (eventId == 327) {
            map.put("event_type", "click_external_backup + new_record");
        } else {
            map.put("event_type", EVENT_TYPE_CLICK_EXTERNAL_BACKUP);
        }
        String eventMediumType;
        // Same mapping as reportLinkErrorDialog: unlisted values give an empty string, not
        // internal_storage as in getMediumType.
        switch (mediumType) {
            case 3:
                eventMediumType = BACKUP_SD_CARD;
                break;
            case 4:
                if (BackupMateUtils.hasHwMateDevice(HwBackupBaseApplication.getInstance())) {
                    eventMediumType = SMART_STORAGE_MEDIUM;
                } else {
                    eventMediumType = USB_MATE_DEVICE;
                }
                break;
            case 8:
                eventMediumType = BACKUP_NAS;
                break;
            case 326:
                eventMediumType = MEDIUM_TYPE_ADD;
                break;
            default:
                eventMediumType = DEFAULT_VALUE;
                break;
        }
        // the network share event reports its action instead of the medium
        if (eventId == 326) {
            map.put("net_share_action", eventMediumType);
        } else {
            map.put(MEDIUM_TYPE, eventMediumType);
        }
        logEvent(eventId, map, false);
        sendToAnalytics(eventId, map);
    }

    /**
     * report auto backup list
     *
     * @param reportInfo report information
     */
    public static void reportAutoBackupList(BackupReportInfo reportInfo) {
        // enabled is not checked; the summary omits counts, so entries read "modelName:A;" and are
        // sent under 331.
        if (reportInfo == null) {
            return;
        }
        String eventType;
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        eventType = EVENT_TYPE_AUTO_BACKUP_LIST;
        String item = summarizeSelectedItems(reportInfo.getBackupItems(),
                reportInfo.getRestoreItems(), reportInfo.getSelectedAppItems(), false);
        map.put("event_type", eventType);
        map.put(DESCRIBE_INFO, item);
        logEvent(331, map, false);
        sendToAnalytics(331, map);
    }

    public static StringBuilder appendSubItemSummary(BaseModule moduleInfo,
                                                     List<BaseModule> initialSubTabItemsList, StringBuilder sb, boolean hasNum) {
        // Appends into the given builder and returns that same builder, so the caller's
        // reassignment keeps the same object; a null or empty sub item list adds nothing.
        if ((initialSubTabItemsList == null) || (initialSubTabItemsList.isEmpty())) {
            return sb;
        }
        BaseModule subItem = null;
        // Only module types 503 to 506 have a partner, 512 to 515 in the same order; any other
        // type leaves subItem null and adds nothing.
        switch (moduleInfo.getType()) {
            case 503:
                subItem = findItemByType(512, initialSubTabItemsList);
                break;
            case 504:
                subItem = findItemByType(513, initialSubTabItemsList);
                break;
            case 505:
                subItem = findItemByType(514, initialSubTabItemsList);
                break;
            case 506:
                subItem = findItemByType(515, initialSubTabItemsList);
                break;
            default:
                break;
        }
        // A sub item with a checked count below 1 counts as not selected and adds nothing.
        if ((subItem == null) || (subItem.getCheckedCount() < 1)) {
            return sb;
        }
        if (hasNum) {
            sb.append(MODEL_NAME).append(DELIMITER_ITEM).append(subItem.getLogicName())
                    .append(DELIMITER_NUM).append(NUM_SELECT).append(DELIMITER_ITEM)
                    .append(String.valueOf(subItem.getCheckedCount())).append(DELIMITER_CONNECT);
        } else {
            sb.append(MODEL_NAME).append(DELIMITER_ITEM).append(subItem.getLogicName())
                    .append(DELIMITER);
        }
        return sb;
    }

    /**
     * Linear scan returning the first module of the given type, or null when none matches; the
     * list must be non-null, which appendSubItemSummary checks before calling.
     */
    public static BaseModule findItemByType(int classType, List<BaseModule> list) {
        for (BaseModule module : list) {
            if (module.getType() == classType) {
                return module;
            }
        }
        return null;
    }

    /**
     * report the select backup record events.
     *
     * @param eventId    event id
     * @param mediumType medium type
     * @param sourceType the restore location type
     */
    public static void reportSelectBackupRecord(int eventId, int mediumType, int sourceType) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // An id outside 335 to 340 leaves event_type out of the map but still sends medium_type
        // under that id; enabled is not checked.
        switch (eventId) {
            case 335:
                map.put("event_type", EVENT_TYPE_SELECT_BACKUP_RECORD);
                break;
            case 336:
                map.put("event_type", EVENT_TYPE_SELECT_BACKUP_RECORD_MORE);
                break;
            case 337:
                map.put("event_type", EVENT_TYPE_SELECT_BACKUP_RECORD_DETAIL_DELETE);
                break;
            case 338:
                // 338 reuses the detail delete event type and tells the two apart with
                // click_record_delete set to "true".
                map.put("event_type", EVENT_TYPE_SELECT_BACKUP_RECORD_DETAIL_DELETE);
                map.put(KEY_CLICK_RECORD_DELETE_REPORT, "true");
                break;
            case 339:
                map.put("event_type", EVENT_TYPE_SELECT_BACKUP_RECORD_DETAIL_RESTORE);
                break;
            case 340:
                map.put("event_type", EVENT_TYPE_SELECT_BACKUP_RECORD_DETAIL_RESTORE);
                // Only sourceType 3 is reported as sd_card; every other value is reported as
                // internal storage.
                if (3 == sourceType) {
                    map.put(KEY_SELECT_RECORD_RESTORE, BACKUP_SD_CARD);
                } else {
                    map.put(KEY_SELECT_RECORD_RESTORE, BACKUP_INTERNAL);
                }
                break;
            default:
                break;
        }
        map.put(MEDIUM_TYPE, getMediumType(mediumType));
        logEvent(eventId, map, false);
        sendToAnalytics(eventId, map);
    }

    public static void reportAutoBackupStatus(boolean autoBackupStatus, int backupSource) {
        if (!enabled) {
            return;
        }
        // The status goes out as the text "ON" or "OFF", together with the medium name from
        // getMediumType, under id 359.
        String stat = (autoBackupStatus == true) ? "ON" : "OFF";
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("event_type", EVENT_TYPE_SMART_STORAGE_AUTO_BACKUP_STAT);
        map.put(KEY_DEVICE_TYPE, DeviceInfoUtils.getModel());
        map.put(AUTO_BACKUP_STAT, stat);
        map.put(KEY_MEDIUMTYPE, getMediumType(backupSource));
        map.put(KEY_OPERATOR_TIME, BackupReporter.getTimestamp());
        logEvent(359, map, false);
        sendToAnalytics(359, map);
    }

    public static void reportBackupFrequency(int onKeyBackup, int backupMode, boolean singleItem) {
        if (!enabled) {
            return;
        }
        String backupType = DEFAULT_VALUE;
        // onKeyBackup 0 gives auto, and 1 gives one_key_backup for a single item or normal
        // otherwise; any other value sends an empty backup_type.
        if (onKeyBackup == 0) {
            backupType = BACKUP_TYPE_AUTO;
        } else if (1 == onKeyBackup) {
            if (singleItem) {
                backupType = BACKUP_TYPE_ONE_KEY;
            } else {
                backupType = BACKUP_TYPE_NORMAL;
            }
        }

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("event_type", EVENT_TYPE_SMART_STORAGE_BACKUP_FREQUENCY);
        map.put(DEVICE_TYPE, DeviceInfoUtils.getModel());
        map.put(BACKUP_TYPE, backupType);
        map.put(MEDIUM_TYPE, getMediumType(backupMode));
        map.put(OPERATOR_TIME, BackupReporter.getTimestamp());
        logEvent(358, map, true);
        sendToAnalytics(358, map);
    }

    public static void reportAutoBackupSpeed(List<BackupItemInfo> itemInfoList, int backupMode,
                                             boolean isAutoBackup, boolean isEncrypt, boolean isOneKeyBackup) {
        if (!enabled) {
            return;
        }
        String backupSize = String.valueOf(getBackupSize());
        // Timed from speedStartTime, not backupStartTime, so the duration starts at the last
        // setSpeedStartTime call; at the default 0 it equals the whole current clock.
        String backupTime = String.valueOf(System.currentTimeMillis() - getSpeedStartTime());
        String deviceType = DeviceInfoUtils.getModel();
        String backupType;
        String mediumType = getMediumType(backupMode);
        // The one-key flag wins over isAutoBackup, so a one-key run is never reported as auto
        // here.
        if (isOneKeyBackup) {
            backupType = BACKUP_TYPE_ONE_KEY;
        } else {
            backupType = getBackupType(isAutoBackup);
        }
        String encrypt = String.valueOf(isEncrypt);
        String describeInfo = summarizeItems(itemInfoList);
        String time = BackupReporter.getTimestamp();
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("event_type", EVENT_TYPE_SMART_STORAGE_AUTO_BACKUP_SPEED);
        map.put(BACKUP_SIZE, backupSize);
        map.put(BACKUP_TIME, backupTime);
        map.put(DEVICE_TYPE, deviceType);
        map.put(MEDIUM_TYPE, mediumType);
        map.put(BACKUP_TYPE, backupType);
        map.put(ENCRYPT, encrypt);
        map.put(DESCRIBE_INFO, describeInfo);
        map.put(OPERATOR_TIME, time);
        logEvent(360, map, true);

        sendToAnalytics(360, map);
    }

    public static String getMediumType(int bMediumType) {
        // Defaults to internal_storage, so 2 and every unlisted value, 326 included, map to it;
        // e.g. 8 gives "NAS" and 3 gives "sd_card".
        String mediumType = BACKUP_INTERNAL;
        switch (bMediumType) {
            case 3:
                mediumType = BACKUP_SD_CARD;
                break;
            case 4:
                mediumType = USB_MATE_DEVICE;
                // For 4 the USB string is replaced by the smart storage string when
                // BackupMateUtils.hasHwMateDevice returns true for the application instance.
                if (BackupMateUtils.hasHwMateDevice(HwBackupBaseApplication.getInstance())) {
                    mediumType = SMART_STORAGE_MEDIUM;
                }
                break;
            case 8:
                mediumType = BACKUP_NAS;
                break;
            case 2:
            default:
                break;
        }
        return mediumType;
    }

    public static String getBackupType(boolean isAutoBackup) {
        // Only two results are possible: auto when the flag is set, normal otherwise.
        String backupType = "";
        if (isAutoBackup) {
            backupType = BACKUP_TYPE_AUTO;
        } else {
            backupType = BACKUP_TYPE_NORMAL;
        }
        return backupType;
    }

    /**
     * Log for event report.
     */
    public static void logEvent(int eventId, LinkedHashMap<String, String> map, boolean isDebug) {
        // A null map logs nothing.
        if (null == map) {
            return;
        }
        // Gson writes the map in insertion order, e.g. {"event_type":"click_backup"}; with isDebug
        // that JSON follows the id in the log, otherwise only the id is logged and the event
        // contents stay out of it.
        String eventName = new Gson().toJson(map);
        if (isDebug) {
            BackupLog.logInfo("BdReportUtils", "eventId = " + eventId + "：："
                    + eventName);
        } else {
            BackupLog.logInfo("BdReportUtils", "eventId = " + eventId);
        }
    }

    /**
     * Report storage status information to analytics.
     */
    private static final String BACKUP_STORAGE_PSI_EVENT_ID = "huawei_backup_storage_psi";
    private static final String EXT_EVENT_STATUS = "huawei_backup_storage_type";
    private static final String DEVICE_STATUS = "huawei_backup_storage_product";
    private static final String EMUI_VERSION = "huawei_iphone_emui_version";

    /**
     * Report storage info.
     *
     * @param context    context
     * @param backupType type
     * @param product     name
     */
    public static void reportStoragePsi(Context context, int backupType, String product) {
        // The event is sent and logged before initBiReport and the enabled check, so it reaches
        // BiEventSender even when reporting is off; only the final flush depends on enabled.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // BiReport type
        map.put("event_type", BACKUP_STORAGE_PSI_EVENT_ID);
        map.put(KEY_OPERATOR_TIME, BackupReporter.getTimestamp());
        map.put(EMUI_VERSION, UiUtil.getEmuiVersion(context));
        // backupType is sent as its raw number, not mapped through getMediumType.
        map.put(EXT_EVENT_STATUS, String.valueOf(backupType));
        map.put(DEVICE_STATUS, product);
        map.put(KEY_DEVICE_TYPE, DeviceInfoUtils.getModel());
        sendToAnalytics(367, map);
        logEvent(367, map, true);
        // Configures the builder first so the flush that follows runs against a set-up sender.
        initBiReport(context);
        if (!enabled) {
            return;
        }
        BiEventSender.flush();
    }

    /**
     * Report event information to analytics.
     *
     * @param eventId eventId
     * @param map   Data.
     */
    public static void sendToAnalytics(int eventId, LinkedHashMap<String, String> map) {
        // A null map sends nothing; the numeric id becomes the event name string, e.g. 305 is sent
        // as "305".
        if (map == null) {
            return;
        }
        BiEventSender.send(String.valueOf(eventId), map);
    }
}
