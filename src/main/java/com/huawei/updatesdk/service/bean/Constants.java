/*
 * Collects the SDK's shared constants (preference names and keys, intent and broadcast actions,
 * time spans in milliseconds) and holds StoreAPI, the one part with behaviour, which resolves
 * server URLs. StoreAPI reads its primary URLs from ServerUrl when the class is first used, and
 * setHost may rewrite the store host once. After setSwitchToBackupUrl(true), each URL getter calls
 * initUrls once to copy backup URLs from ConfigHelper into DeviceSession, then prefers a non-empty
 * session value. WebViewURL builds page addresses on top of getMobileWebUrl, so those addresses
 * follow the same switch.
 */
package com.huawei.updatesdk.service.bean;

import android.text.TextUtils;

import com.huawei.updatesdk.UpdateApplication;
import com.huawei.updatesdk.sdk.foundation.log.ecs.mtk.AppLog;
import com.huawei.updatesdk.sdk.foundation.utils.StringUtils;
import com.huawei.updatesdk.support.app.ApplicationSession;
import com.huawei.updatesdk.support.common.ConfigHelper;

import java.util.Map;

/**
 * Fields of an interface are implicitly public static final, and nested types are implicitly
 * public static, so every member is reached as Constants.X with no instance.
 */
public interface Constants
{
    public static final String APP_INFOR = "appInfor";
    public static final String START_INFO = "startInfo";
    /**
     * The stored key is the string value, not the field name, so code reading it must use
     * "isFromNotification".
     */
    public static final String APPEXAMFROM = "isFromNotification";
    public static final boolean isCollectionInformation = true;
    public static final String keyPart2 = "<KEY_PART_2>";
    public static final String DOT = ".";
    public static final String TAB = "\t";
    /**
     * Always CR LF, whatever the platform's own line separator is.
     */
    public static final String LINE_SEP = "\r\n";
    public static final int NumberPerPage = 25;
    public static final int FIRST_PAGE = 1;
    public static final int SHORTCUT_VERSION = 1;
    public static final String ELLIPSIS = "...";
    public static final String CHINA_MCC = "460";
    public static final int LABEL_MAX_NUM = 2;
    public final static String ONLINE_WHITEHOST_LIST = "whitehost_list";
    public final static String ONLINE_WHITEHOST_RECORD = "online_whitehost_record_new";
    public final static String ONLINE_WHITEHOST_UPDATETIME = "updateTime";
    public final static String PARAM_WHITEHOST_LIST = "param_whitehost_list";
    /**
     * These are zero-based positions, from FIRST_ITEM at 0 up to SIXTH_ITEM at 5. ONE_ITEM is a
     * count that happens to equal SECOND_ITEM's value.
     */
    public final static int FIRST_ITEM = 0;
    public final static int SECOND_ITEM = 1;
    public final static int THIRD_ITEM = 2;
    public final static int FOURTH_ITEM = 3;
    public final static int FIFTH_ITEM = 4;
    public final static int SIXTH_ITEM = 5;
    public final static int ONE_ITEM = 1;

    /**
     * The static fields below run ServerUrl.getInstance() once, when StoreAPI is first
     * initialized, so ServerUrl must be usable by then. Later changes in ServerUrl are not seen.
     */
    public class StoreAPI
    {
        /**
         * Not final because setHost may rewrite it. Every store getter, the original one included,
         * sees the rewritten value.
         */
        private static String STORE_URL = ServerUrl.getInstance().getStoreUrl();
        
        private static String UC_URL = ServerUrl.getInstance().getUcUrl();
        
        private static String MOBLE_WEB_URL = ServerUrl.getInstance().getMobileWebUrl();
        
        
        private static String GAME_SERVER_URL = ServerUrl.getInstance().getGameServerUrl();
        
        private static String GAME_WAP_URL = ServerUrl.getInstance().getGameWapUrl();
        
        
        /**
         * Makes setHost apply at most once. Without it, a second call would insert the digit again
         * before the next dot.
         */
        private static boolean bHostChange = false;
        
        /**
         * Until set, every switchable getter returns the primary URL and never touches
         * DeviceSession.
         */
        private static boolean isSwitchToBackupUrl = false;
        
        /**
         * Checked here without the lock to skip initUrls cheaply. initUrls checks it again under
         * its lock.
         */
        private static boolean inited = false;
        
        /**
         * Ignores the backup switch but includes any host rewrite made by setHost.
         */
        public static String getOrginalStoreUrl()
        {
            return STORE_URL;
        }
        
        /**
         * Starts from the primary URL. Only when the backup switch is on does it make sure the
         * backup map has been loaded and then take DeviceSession's store URL. TextUtils.isEmpty
         * treats null and "" alike, so a missing backup entry falls back to the primary URL.
         */
        public static String getStoreUrl()
        {
            String strSetingUrl = STORE_URL;
            if (isSwitchToBackupUrl())
            {
                if (!inited)
                {
                    initUrls();
                }
                String strReturnUrl = DeviceSession.getSession().getStoreUrl();
                if (!TextUtils.isEmpty(strReturnUrl))
                {
                    strSetingUrl = strReturnUrl;
                }
            }
            
            return strSetingUrl;
        }
        
        /**
         * Same path as getStoreUrl, backed by the "uc" entry of the backup map.
         */
        public static String getUCUrl()
        {
            String strSetingUrl = UC_URL;
            if (isSwitchToBackupUrl())
            {
                if (!inited)
                {
                    initUrls();
                }
                String strReturnUrl = DeviceSession.getSession().getUCUrl();
                if (!TextUtils.isEmpty(strReturnUrl))
                {
                    strSetingUrl = strReturnUrl;
                }
            }
            
            return strSetingUrl;
        }
        
        /**
         * Same path as getStoreUrl, backed by the "mobileWeb" entry. Every WebViewURL address goes
         * through here.
         */
        public static String getMobileWebUrl()
        {
            String strSetingUrl = MOBLE_WEB_URL;
            if (isSwitchToBackupUrl())
            {
                if (!inited)
                {
                    initUrls();
                }
                String strReturnUrl = DeviceSession.getSession().getMobileWebUrl();
                if (!TextUtils.isEmpty(strReturnUrl))
                {
                    strSetingUrl = strReturnUrl;
                }
            }
            
            return strSetingUrl;
        }
        
        /**
         * Same path as getStoreUrl, backed by the "gameserver" entry.
         */
        public static String getGameServerUrl()
        {
            String strSetingUrl = GAME_SERVER_URL;
            if (isSwitchToBackupUrl())
            {
                if (!inited)
                {
                    initUrls();
                }
                String strReturnUrl = DeviceSession.getSession().getGameServerUrl();
                if (!TextUtils.isEmpty(strReturnUrl))
                {
                    strSetingUrl = strReturnUrl;
                }
            }
            
            return strSetingUrl;
        }
        
        /**
         * Always the primary mobile web URL, even when getMobileWebUrl would return a backup.
         */
        public static String getMobileWebDomainUrl()
        {
            return MOBLE_WEB_URL;
        }
        
        /**
         * Built on getStoreUrl, so it follows both the backup switch and setHost. The suffix is
         * appended directly: a store URL ending in "/" gives ".../storeApi2".
         */
        public static String getReportLogUrl()
        {
            return getStoreUrl() + "storeApi2";
        }
        
        /**
         * No backup exists for this URL, since initUrls loads no WAP entry, so it never changes
         * with the switch.
         */
        public static String getGameWapUrl()
        {
            return GAME_WAP_URL;
        }
        
        /**
         * A hostType of 0 means no change and does not use up the single allowed rewrite.
         */
        public static void setHost(int hostType)
        {
            if (bHostChange || hostType == 0)
            {
                return;
            }
            // If "192" appears anywhere in the URL, nothing is rewritten and bHostChange stays
            // false.
            if (STORE_URL.contains("192"))
            {
                return;
            }
            bHostChange = true;
            
            STORE_URL = STORE_URL.replaceFirst("\\.", hostType + ".");
            
        }
        
        /**
         * Synchronized, with the inner inited check, so that concurrent first callers load the
         * backup map only once.
         */
        private synchronized static void initUrls()
        {
            try
            {
                if (!inited)
                {
                    // Set before the lookup, so if ConfigHelper throws, no later call retries.
                    // Getters then use whatever the session already holds, or else the primary
                    // URLs.
                    inited = true;
                    Map<String, String> mapUrls = ConfigHelper.getInstance(
                            UpdateApplication.getInstance().getAppContext()).getBackupUrl();
                    // A null map stores nothing, and every getter falls back to its primary URL.
                    if (mapUrls != null)
                    {
                        String str = null;
                        str = DeviceSession.getSession().getStoreUrl();
                        // Each session URL is filled only if it is empty, so a value already in
                        // DeviceSession wins over the config map. A key missing from the map
                        // stores null, which the getters treat as empty.
                        if (StringUtils.isEmpty(str))
                        {
                            str = mapUrls.get("store");
                            DeviceSession.getSession().setStoreUrl(str);
                        }
                        str = DeviceSession.getSession().getUCUrl();
                        if (StringUtils.isEmpty(str))
                        {
                            str = mapUrls.get("uc");
                            DeviceSession.getSession().setUCUrl(str);
                        }
                        str = DeviceSession.getSession().getMobileWebUrl();
                        if (StringUtils.isEmpty(str))
                        {
                            str = mapUrls.get("mobileWeb");
                            DeviceSession.getSession().setMobileWebUrl(str);
                        }
                        str = DeviceSession.getSession().getGameServerUrl();
                        if (StringUtils.isEmpty(str))
                        {
                            str = mapUrls.get("gameserver");
                            DeviceSession.getSession().setGameServerUrl(str);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure is logged and swallowed. Callers are not told and simply keep the
                // primary URLs.
                AppLog.e("Constants", "initUrls error!");
            }
        }
        
        public static boolean isSwitchToBackupUrl()
        {
            return isSwitchToBackupUrl;
        }
        
        /**
         * Takes effect on the next getter call. Switching off again returns the primary URLs,
         * while the session values remain for a later switch back on.
         */
        public static void setSwitchToBackupUrl(boolean isSwitchToBackupUrl)
        {
            StoreAPI.isSwitchToBackupUrl = isSwitchToBackupUrl;
        }
    }
    
    /**
     * Each builder appends a page path to getMobileWebUrl() at call time, so the result follows
     * the backup switch. Most end in "?" so callers can append query parameters directly.
     */
    public class WebViewURL
    {
        public static final String getMyScoresExchangeUrl()
        {
            return StoreAPI.getMobileWebUrl() + "uc/scoremall?";
        }
        
        public static final String getScoreCertificateUrl()
        {
            return StoreAPI.getMobileWebUrl() + "uc/pointExchange?";
        }
        
        public static final String getMyAwardUrl()
        {
            return StoreAPI.getMobileWebUrl() + "uc/myaward?";
        }
        
        public static final String getBandPhoneUrl()
        {
            return StoreAPI.getMobileWebUrl() + "uc/bindSecurePhone?";
        }
        
        public static final String getLuckyDrawUrl()
        {
            return StoreAPI.getMobileWebUrl() + "uc/raffleList?";
        }
        
        /**
         * Unlike its siblings, this path has no trailing "?", so a caller adding parameters must
         * add the separator itself.
         */
        public static final String getForumEntranceUrl()
        {
            return StoreAPI.getMobileWebUrl() + "forum/enter";
        }
        
        public static final String getFansGiftUrl()
        {
            return StoreAPI.getMobileWebUrl() + "uc/mygift?";
        }
        
        public static final String getScoreRuleUrl()
        {
            return StoreAPI.getMobileWebUrl() + "uc/rule?";
        }
        
        public static final String getScoreHistoryUrl()
        {
            return StoreAPI.getMobileWebUrl() + "uc/scoreHistoryList?";
        }
        
        public static final String getExchangeHistoryUrl()
        {
            return StoreAPI.getMobileWebUrl() + "uc/myexchange?";
        }
        
        /**
         * These literals and their concatenations are compile-time constants, so they are inlined
         * where used and never trigger class initialization.
         */
        public static final String club_url_release = "http://forum.example/";
        
        public static final String url_release = "http://portal.example/";
        
        public static final String url_release_https = "https://forum.example/";
        
        public static final String FORUMNICKNAME_STRING = club_url_release + "nickAuth.php?mobile=yes";
        
        /**
         * Holds the same value as LOGIN_CALLBACK_URL.
         */
        public static final String FORUMHTTPSURL = url_release_https + "emuiAuth.php";
        
        public static final String LOGIN_CALLBACK_URL = url_release_https + "emuiAuth.php";
    }
    
    public interface EntranceType
    {
        String CLIENT = "client";
        
        String MODEL = "model";
        
        String FAMOUS = "famous";
        
        String WAP = "wap";
    }
    
    /**
     * String keys for stored timestamps and flags, plus durations in milliseconds.
     */
    public interface UpdateConstans
    {
        public static final String UPDATENOTI_AFTER_4H30S = "updatenotification_after_4h30s";
        
        public static final String UPDATE_CYCLE_LASTTIME = "lastTime";
        
        public static final String LASTTIME_CYCLE_OTA_CHECKUPDATE = "last_ota_checkupdate";
        
        public static final String LAST_APP_CHECK_TIME = "last_app_check_time";
        
        public static final String KEYUPDATE_CYCLE_TIME_FLAG = "interval_keyUpdate";
        
        public static final String LAST_KEY_UPDATE_TIME = "lastTime_keyUpdate";
        
        public static final String KEYUPDATE_POOL_CYCLE_TIME_FLAG = "keyupdate_pool_cycle_time_flag";
        
        /**
         * 5 * 60 * 1000 = 300,000 ms, five minutes.
         */
        public static final long ALLOW_CYCLE_TIME_DEVIATIONS = 5 * 60 * 1000L;
        
        /**
         * 21,594,000 ms is 21,594 s, that is 5 h 59 min 54 s, six seconds short of six hours.
         */
        public static final long CHECK_UPDATE_CYCLE_TIME = 21594000L;
        
        /**
         * 20 * 3,600,000 = 72,000,000 ms.
         */
        public static final long TWENTY_HOURS_CYCLE_TIME = 20 * 60 * 60 * 1000L;
        
        /**
         * 30 days is 2,592,000,000 ms, more than Integer.MAX_VALUE (2,147,483,647), so it is
         * computed in long; the cast makes the product long from the second factor on.
         */
        public static final long KEYUPDATE_POOL_CYCLE_TIME = 30 * (long)24 * 60 * 60 * 1000L;
        
        /**
         * 86,400,000 ms.
         */
        public static final long TWENTYFOUR_HOURS_CYCLE_TIME = 24 * 60 * 60 * 1000L;
        
        /**
         * 3 * 86,400,000 = 259,200,000 ms.
         */
        public static final long THREE_DAY_CYCLE_TIME = 3 * 24 * 60 * 60 * 1000L;
        
        public static final String UPDATE_CYCLE_2G_LASTDAY = "update_cycle_2g_lastday";
        
        public static final String DONOT_DISTURB_FLAG = "donot_disturb_flag";
        
        public enum UpdateType
        {
            FLAG_CYCLE_UPDATE,
            FLAG_4H30S_UPDATE,
            FLAG_OTHER_UPDATE,
        }
    }
    
    /**
     * Intent action strings. A receiver matches the exact text, so each value must stay unchanged.
     */
    public static class ExtranceOfApp
    {
        public static final String DOOR_TO_ALLY_OF_DETAIL = "com.huawei.appmarket.intent.action.AppDetail";
        
        public static final String TO_DETAIL_INTENT_WITH_ID = "com.huawei.appmarket.appmarket.intent.action.AppDetail.withid";
        
        public static final String TO_DETAIL_INTENT_WITH_APP = "com.huawei.appmarket.appmarket.intent.action.AppDetail.withapp";
        
        public static final String TO_DETAIL_INTENT_WITH_URL = "com.huawei.appmarket.appmarket.intent.action.AppDetail.withURL";
        
        public static final String TO_DETAIL_INTENT_WITH_DETAIL_ID = "com.huawei.appmarket.appmarket.intent.action.AppDetail.withdetailId";
    }
    
    /**
     * Shortcut labels in two languages, plus keys recording that a shortcut was already created.
     */
    public class CreateShortcust
    {
        public static final String shortcut_gamename_ch = "华为游戏中心";
        
        public static final String shortcut_gamename_eng = "HiGame";
        
        public static final String old_shortcut_gamename_ch = "游戏中心";
        
        public static final String old_shortcut_gamename_eng = "HiGame";
        
        public static final String shortcut_appname_ch = "华为应用市场";
        
        public static final String shortcut_appname_eng = "HiApp";
        
        public static final String shortcut_managername_ch = "应用管理";
        
        public static final String shortcut_managername_eng = "Manager apps";
        
        public static final String APP_SHORTCUT_FIRST = "created_appman_shortcut_firstTime";
        
        public static final String GAME_SHORTCUT_FIRST = "created_gamecenter_shortcut_firstTime";
        
        public static final String MANAGER_SHORTCUT_FIRST = "created_manager_shortcut_firstTime";
        
        /**
         * Shadows the outer SHORTCUT_VERSION inside this class. Both equal 1.
         */
        public static final int SHORTCUT_VERSION = 1;
    }
    
    public class PROTOCOL_AGREE
    {
        /**
         * The old_version_* values 13, 20 and 21 are all below this 26.
         */
        public static final int protocol_version = 26;
        
        public static final String AGREE_PROTOCOL = "agree_protocol";
        
        public static final int old_version_5_0 = 13;
        
        public static final int old_version_5_1 = 20;
        public static final int old_version_6_0 = 21;
        
        public static final String IS_ESSENTIALAPP_SHOWED = "id_nec_showed";
    }
    
    /**
     * Unlike the literal-only fields, the package-prefixed actions are not compile-time constants.
     * They are evaluated once, when this interface is initialized on first access to one of them,
     * so ApplicationSession.getPackageName() must already return the right name.
     */
    public static interface BroadcastConstants
    {
        public static final String ACTION_LOGIN_DETAIL = "com.huawei.appmarket.service.broadcast.LoginForDetail";
        
        public static final String ACTION_PARAM_LOGIN_DETAIL_TYPE = "ACTION_LOGIN_DETAIL_PARAM_TYPE";
        
        /**
         * Login is 1 and logout is 2, sent under ACTION_PARAM_LOGIN_DETAIL_TYPE.
         */
        public static final int ACTION_PARAM_LOGIN_DETAIL_TYPE_LOGIN = 1;
        
        public static final int ACTION_PARAM_LOGIN_DETAIL_TYPE_LOGOUT = 2;
        
        public static final String ACTION_PARAM_LOGIN_DETAIL_RESULT = "ACTION_LOGIN_DETAIL_PARAM_RESULT";
        
        public static final String ACTION_COMMENT_ADDED = "com.huawei.appmarket.service.broadcast.CommentAdded";
        
        public static final String ACTION_PARAM_COMMENT_ADDED_TYPE_RATING = "ACTION_PARAM_COMMENT_ADDED_TYPE_RATING";
        
        public static final String ACTION_PARAM_COMMENT_ADDED_TYPE_CONTENT = "ACTION_PARAM_COMMENT_ADDED_TYPE_CONTENT";
        
        public static final String ACTION_PARAM_COMMENT_ADDED_TYPE_APPID = "ACTION_PARAM_COMMENT_ADDED_TYPE_APPID";
        
        public static final String ACTION_COMMENT_REPLY_ADDED = "com.huawei.appmarket.service.broadcast.CommentReplyAdded";
        
        public static final String ACTION_PARAM_COMMENT_REPLY_ADDED_TYPE_COMMENTID = "ACTION_PARAM_COMMENT_REPLY_ADDED_TYPE_COMMENTID";
        
        public static final String ACTION_COMMENT_APPROVED = "com.huawei.appmarket.service.broadcast.Approved";
        
        public static final String ACTION_PARAM_COMMENT_APPROVED = "ACTION_PARAM_COMMENT_APPROVED";
        
        public static final String ACTION_FAVORITE_CHANGED = "com.huawei.appmarket.service.broadcast.FavoriteChanged";
        
        public static final String ACTION_PARAM_FAVORITE_CHANGED_RESULT = "ACTION_PARAM_FAVORITE_CHANGED_RESULT";
        
        public static final String ACTION_PARAM_FAVORITE_CHANGED_TYPE = "ACTION_PARAM_FAVORITE_CHANGED_TYPE";
        
        /**
         * Add is 1 and delete is 2, sent under ACTION_PARAM_FAVORITE_CHANGED_TYPE.
         */
        public static final int ACTION_PARAM_FAVORITE_CHANGED_TYPE_ADD = 1;
        
        public static final int ACTION_PARAM_FAVORITE_CHANGED_TYPE_DEL = 2;
        
        public static final String REFRESH_ALL_CARD_ACTION = ApplicationSession.getPackageName()
                + ".refresh.all.cards.action";
        
        public static final String REFRESH_HISTORY_CARDS_BROADCAST = ApplicationSession.getPackageName()
                + ".refresh.history.cards.action";
        
        public static final String REFRESH_UPDATE_MGR_ACTION = ApplicationSession.getPackageName()
                + ".refresh.update.mgr.action";
        
        public static final String REFRESH_UPDATE_ALLCARDS_ACTION = ApplicationSession.getPackageName()
                + ".refresh.update.allcards.action";
        
        /**
         * The package name is prefixed to a dotted path, so the action reads
         * "<package>.com...userInfoChange".
         */
        public static final String PERSONAL_INFO_CHANGE_BROADCAST = ApplicationSession.getPackageName()
                + ".com.huawei.appmarket.service.surprise.view.widget.PrizeDialog.userInfoChange";
        
        public static final String REFRESH_SCORE_BROADCAST = ApplicationSession.getPackageName()
                + ".com.huawei.appmarket.service.usercenter.score.view.getscoreactivity.scorechange";
        
        public static final String REFRESH_INSTALLED_GAMES_BROADCAST = ApplicationSession.getPackageName()
                + ".refresh.installed.dynamics.games.action";
        
        public static final String PUBLISH_SOCIALNEWS_SUCCESS_ACTION = ApplicationSession.getPackageName()
                + ".publish.socialnews.success.action";
        
        public static final String DEL_SOCIALNEWS_ACTION = ApplicationSession.getPackageName() + ".delete.socialnews.action";
    }
    
    /**
     * Install origins from 0, unknown, up to 3, user press.
     */
    public interface InstallSource
    {
        public static final int UN_KNOWN = 0;
        
        public static final int AUTO_SILENT_INSTALL = 1;
        
        public static final int AUTO_SYSTEM_INSTALL = 2;
        
        public static final int USER_PRESS_INSTALL = 3;
    }
    
    public interface SharedPrefName
    {
        String AUTO_CHECKIN = "auto_check_in";
        
        String PHONENUMBYUSERID = "phoneNumByUserId";
        
        String IntegrateData = "IntegrateData";
        
        String SettingDB = "settingDB";
        
        // App store 首页一些starPage的参数信息
        String StartInfo = "startInfo";
        
        String RecordHomeInfo = "recordHomeInfo";
        
        String HasNewClientUpdate = "has_new_client_update";
        
        String IsFlag = "is_flag";
        
        String CommonFunction = "CommonFunction";
        
        String StartImageCount = "startImagecount";
        
        String SaveTime = "save_time";
        
        String StartImageHor = "startImageHor";
        
        String StartImageVer = "startImageVer";
        
        String TelphoneInfo = "TelInfo";
        
        String PluginInfo = "PluginInfo";
        
        String WebViewConfig = "WebViewConfig";
        
        String SearchCache = "searchcache";
        
        // 保存启动页面中的图片信息
        String StartImage = "startImage";
        
        // shake信息
        String shakeInfo = "shakeInfo";
        
        String IsFunnelMaskShowFlag = "isFunnelMaskShowFlag";
        
        String IsDiscoverDialogShowFlag = "isDiscoverDialogShowFlag";
        
        String OTAUpdateCacheSP = "otaUpdateCacheSP";
    }
    
    public interface SharedFieldName
    {
        String IS_FIRST_START = "isfirststart";
        
        String SP_TAB_ID = "tabId";
        
        String SP_AREA_ID = "areaId";
        
        //记录EREDAR系统产品的字段
        static final String SP_EREDAR_SID = "eredar_sid";
        
        /**
         * The static final modifiers are redundant in an interface. This field behaves like the
         * others.
         */
        static final String SP_EREDAR_SECRETKEY = "eredar_secretKey";
        
        String CREATED_APPSTORE_SHORT_CUT = "created_appstore_short_cut";
        
        String AGREE_WIFI_UPDATE_APPS = "agree_wifi_update_apps";
        
    }
    
    public interface Encoding
    {
        String UTF_8 = "UTF-8";
    }
    
    public interface AutoCheckInField
    {
        String CHECK_IN_USER_INFO = "check_in_info";
    }
    
    public interface AppProperty
    {
        String PackageName = "packageName";
        
        String Title = "itemTitle";
        
        String Intro = "itemText";
        
        String Rating = "stars";
        
        String DownloadURL = "downloadUrl";
        
        String Icon = "appIcon";
        
        String IconFlag = "appIconFlag";
        
        String URI = "uri";
    }
    
    public interface KeyConstant
    {
        // 用于识别key是每个包名的key
        String CARD_BEAN_PKG = "card_packageName";
        
        // 用于标识每个包名折叠或者展开的标志
        String CARD_BEAN_ISEXPAND = "card_isExpand";
        
        // 用于标识数目
        String CARD_NUM = "card_num";
    }
    
    interface ClientUpdateConstant
    {
        /**
         * Update states are strings "0" to "2", not ints, so they must be compared with equals.
         */
        public final static String APP_NO_UPDATE = "0";
        
        public final static String APP_HAVE_UPDATE = "1";
        
        public final static String APP_MUST_UPDATE = "2";
        
        public final static String CLIENTUPDATEINFO = "checkClientUpdateAppInfor";
    }
    
    /**
     * Implicitly public static as a member of an interface. final only blocks subclassing.
     */
    final class BatchReportInstallResultConstants
    {
        public static final String LAST_REPORT_TIME = "batch_report_time";
    }
    
    public interface IntentParameter
    {
        public static final String ISSEARCHPAGE = "isSearchPage";
    }
    
    public interface AppDetail
    {
        public final static String DESC_TITLE = "descTitle"; // 应用描述标题
        
        public final static String DESC_BODY = "descBody"; // 应用描述文本
        
        /**
         * PRIZE_AWARD_DOING is the string "1" while PRIZE_AWARD is the int 1, so compare each
         * against a value of the same type.
         */
        public static final String PRIZE_AWARD_DOING = "1";
        
        public static final int PRIZE_AWARD = 1;
    }
}
