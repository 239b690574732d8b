/*
 * Keeps one shared set of lookup tables and selection state for the backup item dialogs, reached
 * through getInstance. It holds the selected BackupItemInfo list, an extras Bundle, two maps from
 * item key to a three-element Integer array (string resource id, drawable resource id, type
 * number), and eight path maps chosen by type number in getPathList and setPathList. The info maps
 * stay null until initCategoryInfo or initSettingInfo runs, and each path map stays null until
 * setPathList stores one, so callers must fill a table before reading it. clearLists empties the
 * path maps in place and keeps their references.
 */
package app.common.ui;

import android.os.Bundle;

import app.resource.drawable.DrawableRes;
import app.resource.drawable.StringIds2;

import app.sharefolder.UiBaseUtils;
import app.backup.client.common.model.BackupItemInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DialogConfig {
    /**
     * The field is public and not final, so getInstance returns whatever object it holds when
     * called, not necessarily the one created here.
     */
    public static DialogConfig instance = new DialogConfig();
    /**
     * Each value is {string resource id, drawable resource id, type number}; the numbers of
     * "photo", "audio", "video" and "doc" (503 to 506) are the same values getPathList switches
     * on.
     */
    public Map<String, Integer[]> categoryInfo;
    public List<BackupItemInfo> itemList;
    public Bundle extras;
    /**
     * Same array layout as categoryInfo; every entry that initSettingInfo and initSoundConfig put
     * here carries 508 as its third element.
     */
    public Map<String, Integer[]> settingInfo;

    /**
     * The path maps are only assigned in setPathList, which stores the reference it receives, so
     * clearLists also empties a map the caller still holds.
     */
    public Map<String, List<String>> audioPaths;   // 音频
    public Map<String, List<String>> videoPaths;   // 视频
    public Map<String, List<String>> photoPaths;   // 图片
    public Map<String, List<String>> docPaths;     // 文档
    public Map<String, List<String>> otherPaths;
    public Map<String, List<String>> phonePaths;
    public Map<String, List<String>> appPaths;
    public Map<String, List<String>> systemPaths;

    /**
     * isConfigKey checks against these three keys, and each of them also appears as a key in
     * settingInfo: "wifiConfig" and "harassment" from initSettingInfo, "callRecorder" from
     * initSoundConfig.
     */
    public static final String[] configKeys = {"wifiConfig", "harassment", "callRecorder"};

    public static DialogConfig getInstance() {
        return instance;
    }

    public void setExtras(Bundle extraData) {
        this.extras = extraData;
    }

    /**
     * Clears the contents instead of nulling the fields, so getPathList afterwards returns the
     * same, now empty map rather than null; fields that were never set are skipped.
     */
    public void clearLists() {
        if (audioPaths != null) audioPaths.clear();
        if (videoPaths != null) videoPaths.clear();
        if (photoPaths != null) photoPaths.clear();
        if (docPaths != null) docPaths.clear();
        if (otherPaths != null) otherPaths.clear();
        if (phonePaths != null) phonePaths.clear();
        if (appPaths != null) appPaths.clear();
        if (systemPaths != null) systemPaths.clear();
    }

    public List<BackupItemInfo> getItemList() {
        return itemList;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Null until initCategoryInfo has run.
     */
    public Map<String, Integer[]> getCategoryInfo() {
        return categoryInfo;
    }

    public Map<String, Integer[]> getSettingInfo() {
        return settingInfo;
    }

    public void initCategoryInfo() {
        // A fresh HashMap on every call, so calling again drops entries added since, while a
        // reference handed out earlier keeps pointing at the old map.
        categoryInfo = new HashMap<String, Integer[]>();
        // The local is reassigned to a new array before each put, so no two category keys share an
        // array object.
        Integer[] intarry;
        intarry = new Integer[]{StringIds2.contact, DrawableRes.contact_phone, 500};
        categoryInfo.put("contact", intarry);
        intarry = new Integer[]{StringIds2.sms, DrawableRes.ic_list_sms, 502};
        categoryInfo.put("sms", intarry);
        intarry = new Integer[]{StringIds2.calllog, DrawableRes.ic_list_calllog, 501};
        categoryInfo.put("calllog", intarry);
        // The key is "Memo" with a capital M and HashMap lookups are case-sensitive, so "memo"
        // finds nothing.
        intarry = new Integer[]{StringIds2.notepad, DrawableRes.notepad_backup, 520};
        categoryInfo.put("Memo", intarry);
        intarry = new Integer[]{StringIds2.record, DrawableRes.ic_list_audio, 521};
        categoryInfo.put("recorder", intarry);
        intarry = new Integer[]{StringIds2.calendar, DrawableRes.calendar_backup, 522};
        categoryInfo.put("calendar", intarry);
        intarry = new Integer[]{StringIds2.item_photo, DrawableRes.ic_list_pic, 503};
        categoryInfo.put("photo", intarry);
        intarry = new Integer[]{StringIds2.media_music, DrawableRes.avatar_picture, 504};
        categoryInfo.put("audio", intarry);
        intarry = new Integer[]{StringIds2.item_video, DrawableRes.ic_list_video, 505};
        categoryInfo.put("video", intarry);
        intarry = new Integer[]{StringIds2.doc, DrawableRes.ic_list_doc, 506};
        categoryInfo.put("doc", intarry);
        intarry = new Integer[]{StringIds2.apps_datas, DrawableRes.ic_list_app_data, 507};
        categoryInfo.put("app", intarry);
        // "other" carries type 508, the number every settingInfo entry uses, not 512, which
        // getPathList maps to otherPaths.
        intarry = new Integer[]{StringIds2.system_settings, DrawableRes.ic_list_system_data, 508};
        categoryInfo.put("other", intarry);
        intarry = new Integer[]{StringIds2.clone_wecart_record, DrawableRes.ic_app_selector, 517};
        categoryInfo.put("wechat_record", intarry);
    }

    public void initSettingInfo() {
        // Rebuilt from scratch on each call, like categoryInfo in initCategoryInfo.
        settingInfo = new HashMap<String, Integer[]>();
        Integer[] intarry;
        intarry = new Integer[]{StringIds2.clock, DrawableRes.alarm, 508};
        settingInfo.put("alarm", intarry);
        intarry = new Integer[]{StringIds2.bookmark, DrawableRes.bookmark, 508};
        settingInfo.put("bookmark", intarry);
        intarry = new Integer[]{StringIds2.calendar, DrawableRes.calendar_backup, 508};
        settingInfo.put("calendar", intarry);
        intarry = new Integer[]{StringIds2.notepad, DrawableRes.notepad_backup, 508};
        settingInfo.put("notepad", intarry);
        // "notepad" and "Memo" map to the very same array object, so changing an element through
        // one key changes it for the other.
        settingInfo.put("Memo", intarry);
        intarry = new Integer[]{StringIds2.weather, DrawableRes.wheatherclock, 508};
        settingInfo.put("weather", intarry);
        // The wlan_and_password text is used when UiBaseUtils.isHwOptbMode() is true or the
        // default locale language is "de"; only when neither holds does wifi_and_password appear.
        if (!UiBaseUtils.isHwOptbMode() && !"de".equals(Locale.getDefault().getLanguage())) {
            intarry = new Integer[]{StringIds2.wifi_and_password, DrawableRes.wifi_icon, 508};
        } else {
            intarry = new Integer[]{StringIds2.wlan_and_password, DrawableRes.wifi_icon, 508};
        }
        settingInfo.put("wifiConfig", intarry);
        intarry = new Integer[]{StringIds2.home_layout, DrawableRes.homesetting, 508};
        settingInfo.put("HWlanucher", intarry);
        intarry = new Integer[]{StringIds2.harassment, DrawableRes.harassment, 508};
        settingInfo.put("harassment", intarry);
        intarry = new Integer[]{StringIds2.smartcare, DrawableRes.smartcare, 508};
        settingInfo.put("smartcare", intarry);
        intarry = new Integer[]{StringIds2.manager_settings, DrawableRes.phone_manager, 508};
        settingInfo.put("phoneManager", intarry);
        intarry = new Integer[]{StringIds2.camera, DrawableRes.ic_list_app_data, 508};
        settingInfo.put("camera", intarry);
        intarry = new Integer[]{StringIds2.hms_app_name, DrawableRes.ic_list_app_data, 508};
        settingInfo.put("sns", intarry);
        intarry = new Integer[]{StringIds2.clock_timer, DrawableRes.alarm, 508};
        settingInfo.put("clock", intarry);
        intarry = new Integer[]{StringIds2.backup_setting, DrawableRes.ic_list_app_data, 508};
        settingInfo.put("setting", intarry);
        intarry = new Integer[]{StringIds2.sms_setting, DrawableRes.ic_list_app_data, 508};
        settingInfo.put("smsSetting", intarry);
        intarry = new Integer[]{StringIds2.system_ui, DrawableRes.ic_list_app_data, 508};
        settingInfo.put("systemUI", intarry);
        // Must stay after the map is created above: initSoundConfig writes straight into
        // settingInfo.
        initSoundConfig();
    }

    /**
     * Adds to settingInfo without creating it; called on its own before initSettingInfo has ever
     * run, the put on the null map throws NullPointerException.
     */
    public final void initSoundConfig() {
        Integer[] intarry;
        intarry = new Integer[]{StringIds2.recodering, DrawableRes.ic_list_app_data, 508};
        settingInfo.put("soundrecorder", intarry);
        intarry = new Integer[]{StringIds2.call_recorder, DrawableRes.ic_call_recording, 508};
        settingInfo.put("callRecorder", intarry);
        intarry = new Integer[]{StringIds2.baidu_input, DrawableRes.ic_list_app_data, 508};
        settingInfo.put("baiduInput", intarry);
        intarry = new Integer[]{StringIds2.clone_thememanager, DrawableRes.ic_wallpaper, 508};
        settingInfo.put("wallpaper", intarry);
        intarry = new Integer[]{StringIds2.clone_phoneservice, DrawableRes.ic_list_app_data, 508};
        settingInfo.put("phoneservice", intarry);
        intarry = new Integer[]{StringIds2.driver_model, DrawableRes.ic_list_app_data, 508};
        settingInfo.put("vdriver", intarry);
    }

    public static boolean isConfigKey(String key) {
        // Wraps the array in a list on each call and compares with equals; a null key or any key
        // outside the three returns false.
        return Arrays.asList(configKeys).contains(key);
    }

    public void setItemList(List<BackupItemInfo> selectItems) {
        itemList = selectItems;
    }

    /**
     * Picks the field by type number, e.g. getPathList(503) returns photoPaths and
     * getPathList(512) returns otherPaths; any other number such as 507 or 508 falls to default
     * and returns null, and a known number returns null too until setPathList has stored a map for
     * it.
     */
    public Map<String, List<String>> getPathList(int listItemType) {
        Map<String, List<String>> list = null;
        switch (listItemType) {
            case 503:
                list = photoPaths;
                break;
            case 504:
                list = audioPaths;
                break;
            case 505:
                list = videoPaths;
                break;
            case 506:
                list = docPaths;
                break;
            case 512:
                list = otherPaths;
                break;
            case 513:
                list = phonePaths;
                break;
            case 514:
                list = appPaths;
                break;
            case 515:
                list = systemPaths;
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Uses the same eight numbers as getPathList; any other number is ignored, e.g.
     * setPathList(507, m) stores nothing and getPathList(507) still returns null. Passing null as
     * the map resets that field to null.
     */
    public void setPathList(int listItemType, Map<String, List<String>> listStr) {
        switch (listItemType) {
            case 503:
                photoPaths = listStr;
                break;
            case 504:
                audioPaths = listStr;
                break;
            case 505:
                videoPaths = listStr;
                break;
            case 506:
                docPaths = listStr;
                break;
            case 513:
                phonePaths = listStr;
                break;
            case 514:
                appPaths = listStr;
                break;
            case 515:
                systemPaths = listStr;
                break;
            case 512:
                otherPaths = listStr;
                break;
            default:
                break;
        }
    }
}
