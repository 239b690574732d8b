/*
 * Holds the selection state behind a backup or restore data-picking grid. It builds grid modules
 * from the category configuration, asks a remote service for counts and sizes, and folds the
 * module-info bundles that arrive in onResult into grid modules and into sub-item lists for
 * contacts, messages, recorders, system items and apps. UI callers then check or uncheck modules
 * through applyModulesChecked and its helpers. saveGridItems and getBackupParams turn that state
 * into execute items and the parameter bundle. gridModules must be loaded, lazily or through
 * loadGridModules, before most counting and checking methods run. LoadInfoThread instances and the
 * two handlers report progress back to the UI.
 */
package app.backup.media.load;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import app.backup.file.RestoreGridSelectOperation;
import app.backup.file2.ArrayUtils;
import app.backup.install.BundleAppBackupUtils;
import app.backup.client.common.model.BackupItemInfo;
import app.backup.media.MediaCacheHelper;
import app.backup.media.MediaCacheState;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.CollectionUtils;
import app.backup.storage.PermissionUtils;
import app.cache.model.AppModule;
import app.cache.model.BaseModule;
import app.cache.model.SortableModule;
import app.common.ui.DialogConfig;
import app.log.BackupLog;
import app.observer.ResultListener;
import app.report.BiReportUtils;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.StringIds2;
import app.ui.util.MaskConfig;
import app.ui.util.UiUtil;
import backup.crypto.AesHandler;
import backup.crypto.HexCodec;
import backup.crypto.Digest;
import backup.prefs.BackupPrefs;

import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DataGridSelectOperation extends OperationHolder implements ResultListener {
    /**
     * Maps an app package to the grid module logic names it owns. getLockedAppModules uses it to
     * turn locked package names from preferences into module names, so locking one contacts
     * package locks both "contact" and "calllog".
     */
    public static final Map<String, String[]> packageModules = new HashMap<String, String[]>();

    /**
     * Default module list, chosen once at class load from the TV characteristic; TV devices get
     * only the five media-style names. getAllModuleNames returns a filtered copy and
     * getDefaultModuleNames a raw clone.
     */
    public static String[] allModuleNames;

    /**
     * Collator for the locale that is current at class load. NameComparator and
     * AppModuleComparator both sort with it, so titles and app names follow that locale's ordering
     * rather than plain code-point order.
     */
    public static Collator collator;

    /**
     * Only read by getMediaModuleNameSet; unlike allModuleNames it includes "app".
     */
    public static final String[] mediaModuleNames;

    /**
     * Handed out as a clone by getMediaModuleTypes, in the order listed here.
     */
    public static Integer[] mediaModuleTypes;

    /**
     * Sub-bundle keys for the message module. parseSmsBundle and parseSmsModules read these keys,
     * and filterModuleNames puts them in place of "sms" when it builds the names sent to the
     * service.
     */
    public static String[] smsModuleNames;

    /**
     * Sub-bundle keys for the recorder module, read by parseRecorderBundle and
     * parseRecorderModules; filterModuleNames puts them in place of "recorder".
     */
    public static String[] recorderModuleNames;

    /**
     * Not final: sortSystemModules replaces it with a title-sorted array that every instance
     * shares, so its order changes after the first filterModuleNames call.
     */
    public static String[] systemModuleNames;

    static {
        packageModules.put("com.example.android.notepad", new String[]{"Memo"});
        packageModules.put("com.huawei.notepad", new String[]{"Memo"});
        packageModules.put("com.android.contacts", new String[]{"contact", "calllog"});
        packageModules.put("com.huawei.contacts", new String[]{"contact", "calllog"});
        packageModules.put("com.android.calendar", new String[]{"calendar"});
        packageModules.put("com.android.soundrecorder", new String[]{"recorder"});
        packageModules.put("com.huawei.soundrecorder", new String[]{"recorder"});
        packageModules.put("com.huawei.android.totemweather", new String[]{"weather"});
        packageModules.put("com.google.android.apps.messaging", new String[]{"sms"});
        packageModules.put("com.android.mms", new String[]{"sms"});
        packageModules.put("com.huawei.android.thememanager", new String[]{"wallpaper"});

        // TV builds drop the contact, message, call log, memo, recorder and calendar modules from
        // the default list.
        if (UiUtil.isTvCharacteristic()) {
            allModuleNames = new String[]{"photo", "audio", "video", "doc", "other"};
        } else {
            allModuleNames = new String[]{"contact", "sms", "calllog", "Memo", "recorder", "calendar", "photo",
                "audio", "video", "doc", "other"};
        }

        collator = Collator.getInstance(Locale.getDefault());

        mediaModuleNames = new String[]{"photo", "audio", "video", "doc", "app", "other"};

        mediaModuleTypes = new Integer[]{503, 506, 505, 504};

        smsModuleNames = new String[]{"sms", "rcs"};

        recorderModuleNames = new String[]{"soundrecorder", "callRecorder"};

        systemModuleNames = new String[]{"alarm", "harassment", "smartcare", "phoneManager", "bookmark", "weather", "HWlanucher",
            "wifiConfig", "sns", "camera", "clock", "setting", "smsSetting", "systemUI", "baiduInput", "wallpaper",
            "vdriver", "phoneservice"};
    }

    /**
     * Set by startLoadAppsInfo. A value of 4 routes the apps-ready refresh message 3 to
     * notifyHandler instead of gridHandler in setContactsLoaded and onFlagChanged.
     */
    public int appLoadType;

    /**
     * Incremented by parseOtherInfo for each system module that has entries, or that counts as
     * backupable with no entries; read back through getMoreModuleCount.
     */
    public int moreModuleCount;

    /**
     * Incremented by parseContactBundle once for each account whose ModuleCount is above zero.
     */
    public int contactModuleCount;

    /**
     * Incremented by parseSmsModules once for each message sub-bundle with a positive ModuleCount.
     */
    public int smsModuleCount;

    /**
     * Running sum, in parseSmsModules, of the entry counts of message sub-modules flagged as
     * supported.
     */
    public int supportedSmsCount;

    /**
     * Loader of type 500 started by startContactInfoLoader; non-null while one is running, and
     * cleared by stopContactLoader so another one can be started.
     */
    public LoadInfoThread contactLoader;

    /**
     * Second loader slot; stopExtraLoader stops it and clears the field.
     */
    public LoadInfoThread extraLoader;

    // 是否应用数据选择标志
    public boolean appDataFlag;

    /**
     * Copied into the backup parameters as ForceStopBackgroundFlag.
     */
    public int forceStopFlag;

    /**
     * Copied into the backup parameters as key_media_backup_location.
     */
    public int mediaBackupLocation;

    /**
     * Receives the empty message 3 when contacts or apps are ready; see setContactsLoaded and
     * LoadInfoThread.
     */
    public Handler gridHandler;

    /**
     * Receives message 8, carrying the result kind, after each onResult; it also gets message 3
     * when appLoadType is 4 or when the app list is empty.
     */
    public Handler notifyHandler;

    /**
     * Replaced on every getEncryptParams call by 16 random hex characters from Digest.randomHex,
     * or on older SDKs by the banner text from MaskConfig; sent as key_word.
     */
    public String keyWord;

    /**
     * Prompt text read from preferences or from MaskConfig footer text; sent as key_word_prompt
     * when non-null.
     */
    public String keyWordPrompt;

    /**
     * Grid modules built by loadGridModules, in moduleNames order. getTotalCheckedSize,
     * getCheckedModuleNames, saveGridItems, setAllModulesChecked and clearCheckedState index this
     * list directly, so it must be loaded before they run.
     */
    public List<BaseModule> gridModules;

    /**
     * Extra modules searched after gridModules by getModuleByType and getGridModuleByName.
     * hasMediaSdChecked does nothing while this list is null.
     */
    public List<BaseModule> mediaModules;

    /**
     * System sub-modules rebuilt by buildOtherModuleItems in systemModuleNames order; the "other"
     * grid module's counts, sizes and checked names are derived from this list.
     */
    public List<SortableModule> otherItems;

    /**
     * One SortableModule per contact account, filled and sorted by parseContactBundle; stays null
     * until a contact bundle has been parsed.
     */
    public List<SortableModule> contactItems;

    /**
     * Set once onResult has handled an "appmodule" result.
     */
    public boolean appInfoLoaded = false;

    /**
     * When true and partialSelect is false, modules with no entries may still be checked and
     * counted; see setOtherItemsChecked, parseOtherInfo and applyModulesChecked.
     */
    public boolean mediaAutoBackup = false;

    public boolean backupBopd = false;

    /**
     * Sent as key_backup_select_datasize in getBackupParams.
     */
    public long selectDataSize = 0L;

    /**
     * Turns off the mediaAutoBackup shortcut wherever both flags are tested together.
     */
    public boolean partialSelect = false;

    /**
     * saveGridItems resets this to true; buildExeItems clears it for every type except the single
     * media types 503 to 506 and 517.
     */
    public boolean selectable = true;

    /**
     * Message sub-modules, rebuilt by parseSmsModules; only sub-bundles with a positive count get
     * an entry.
     */
    public List<SortableModule> smsItems = new ArrayList<SortableModule>();

    /**
     * Recorder sub-modules, rebuilt by parseRecorderModules with one entry per recorder name.
     */
    public List<SortableModule> recorderItems = new ArrayList<SortableModule>();

    /**
     * Set to true by the contact LoadInfoThread after it refreshes the account info.
     */
    public boolean allChecked = false;

    /**
     * The apps-ready refresh in setContactsLoaded and onFlagChanged fires only once both this flag
     * and appsLoaded are true.
     */
    public boolean contactsLoaded = false;

    public boolean appsLoaded = false;

    public boolean keyWordSet = false;

    /**
     * Guards startLoadAppsInfo so a second AppInfoLoader is not started while one is pending; the
     * non-contact LoadInfoThread clears it when it finishes.
     */
    public boolean appLoading = false;

    /**
     * One AppModule per installed package, appended by initAppLeafModules. Loader threads and UI
     * code read it, hence the synchronized wrapper.
     */
    public List<AppModule> appLeafModules = Collections.synchronizedList(new ArrayList<AppModule>());

    /**
     * Set in the constructor from the install-permission check; mergeWechatRecordSize does nothing
     * while it is false.
     */
    public boolean wechatSupported = false;

    /**
     * Set once onResult has handled a "systemmodule" result.
     */
    public boolean systemModuleLoaded = false;

    public boolean loadFinished = false;

    /**
     * Record size already moved into the matching app module by mergeWechatRecordSize; a non-zero
     * value stops a second merge from adding it twice.
     */
    public long wechatSize = 0L;

    /**
     * Number of packages in the last AppPackageList received; 0 when the list is missing.
     */
    public int appPackageCount = 0;

    /**
     * Per-instance module list built in the constructor. Its order fixes the grid order in
     * loadGridModules and the parse order in parseSystemModules and parseMediaModules.
     */
    public String[] moduleNames;

    /**
     * Bundle keys and grid names read by setMediaSdModules.
     */
    public String[] sdModuleNames;

    /**
     * Package names of the installed apps, replaced by parseAppPackageInfo with the list from the
     * app bundle, which can leave it null.
     */
    public List<String> appPackageList;

    /**
     * Builds the per-instance module list from device traits. A non-TV device on SDK 23 or later
     * gets 13 names, from contact through wechat_record; SDK 22 gets 12 because recorder is left
     * out, and a TV device gets only the seven media, app, other and record names.
     */
    public DataGridSelectOperation() {
        super();
        List<String> names = new ArrayList<String>();
        if (!UiUtil.isTvCharacteristic()) {
            names.addAll(Arrays.asList("contact", "sms", "calllog", "Memo"));
            // The recorder module is listed only from SDK 23, that is when SDK_INT is above 22.
            if (Build.VERSION.SDK_INT > 22) {
                names.add("recorder");
            }
            names.add("calendar");
        }
        names.addAll(Arrays.asList("photo", "audio", "video", "doc", "app", "other", "wechat_record"));
        moduleNames = names.toArray(new String[0]);
        sdModuleNames = new String[]{"photo_sd", "audio_sd", "video_sd", "doc_sd"};
        appPackageList = Collections.synchronizedList(new ArrayList<String>());
        // The category and setting maps must be filled before loadGridModules, createSystemModule
        // or sortSystemModules read them, so they are set up here first.
        DialogConfig.getInstance().initCategoryInfo();
        DialogConfig.getInstance().initSettingInfo();
        initWechatSupport();
    }

    /**
     * Applies filterModuleNames to the static default list; as a side effect this re-sorts
     * systemModuleNames.
     */
    public static String[] getAllModuleNames() {
        return filterModuleNames(allModuleNames);
    }

    public static String[] getDefaultModuleNames() {
        return allModuleNames.clone();
    }

    /**
     * Returns a new set on each call, so callers may modify it without touching mediaModuleNames.
     */
    public static Set<String> getMediaModuleNameSet() {
        if (mediaModuleNames == null) {
            return null;
        }

        Set<String> mediaNames = new HashSet<String>();
        for (String name : mediaModuleNames) {
            mediaNames.add(name);
        }
        return mediaNames;
    }

    public static Integer[] getMediaModuleTypes() {
        return mediaModuleTypes.clone();
    }

    public static String[] getSystemModuleNames() {
        return systemModuleNames.clone();
    }

    /**
     * Static bridge used by the contact LoadInfoThread to refresh every account's icon and label.
     */
    public static void updateContactAccountsOf(DataGridSelectOperation operation) {
        operation.updateContactSelection();
    }

    /**
     * Static bridge used by the app LoadInfoThread to fill labels, icons and versions for all
     * apps.
     */
    public static void queryAppsOtherInfoOf(DataGridSelectOperation operation, HashMap<String, PackageInfo> appInfoCache) {
        operation.queryAllAppsOtherInfo(appInfoCache);
    }

    public static Collator getCollator() {
        return collator;
    }

    /**
     * Reorders systemModuleNames by localized title. Each name with a three-element setting entry
     * has its title loaded from the string resource info[0], and the title is mapped to the name.
     * A TreeMap with NameComparator then sorts the titles by collator. Names with no setting entry
     * drop out, and only one name survives for each title that compares equal. When no name
     * qualifies, the array is left as it was.
     */
    public static void sortSystemModules() {
        Map<String, String> filterSysModules = new HashMap<String, String>();
        Map<String, Integer[]> systemModules = DialogConfig.getInstance().getSettingInfo();
        for (String name : systemModuleNames) {
            if (!(name != null && systemModules.containsKey(name))) {
                continue;
            }
            Integer[] info = systemModules.get(name);
            if (info == null || info.length != 3) {
                continue;
            }
            // Keys by the display string, not the logic name, so the order follows what the user
            // reads in the current locale.
            filterSysModules.put(HwBackupBaseApplication.getInstance().getApplicationContext()
                .getString(info[0]), name);
        }
        if (filterSysModules.isEmpty()) {
            return;
        }
        // NameComparator orders keys with the shared collator, giving locale-aware order for the
        // sorted values.
        Map<String, String> map = new TreeMap<String, String>(new NameComparator());
        map.putAll(filterSysModules);
        List<String> list = new ArrayList<String>();
        Set<Map.Entry<String, String>> set = map.entrySet();
        for (Map.Entry<String, String> entry : set) {
            if (entry == null) {
                continue;
            }
            list.add(entry.getValue());
        }
        String[] sortedNames = new String[list.size()];
        int i = 0;
        // Copies every name except the four fixed tail names, keeping title order; i counts the
        // slots filled so far.
        for (int j = 0; j < list.size(); j++) {
            // 这四个模块固定排在最后
            String temp = list.get(j);
            if (temp != null && !temp.equals("HWlanucher") && !temp.equals("setting") && !temp.equals("wifiConfig")
                && !temp.equals("phoneManager")) {
                sortedNames[i] = list.get(j);
                i = i + 1;
            }
        }
        // The four names are appended in this fixed order. Example: title order alarm, setting,
        // clock, phoneManager, wifiConfig, HWlanucher becomes alarm, clock, phoneManager,
        // HWlanucher, wifiConfig, setting.
        sortedNames[i++] = "phoneManager";
        sortedNames[i++] = "HWlanucher";
        sortedNames[i++] = "wifiConfig";
        sortedNames[i++] = "setting";

        // Replaces the static array, so every instance and getSystemModuleNames see the new order.
        systemModuleNames = sortedNames;
    }

    public final void initWechatSupport() {
        // Uses the application-wide instance because this runs from the constructor, before any
        // screen context is at hand.
        wechatSupported = PermissionUtils.hasInstallPermission(HwBackupBaseApplication.getInstance());
    }

    public void markLoadFinished() {
        // Marks the end of loading; loadMediaModuleStatus calls this after media modules are
        // filled.
        loadFinished = true;
    }

    public void markLoadComplete() {
        // Sets both readiness flags directly, without the sort and refresh that setContactsLoaded
        // and onFlagChanged perform.
        contactsLoaded = true;
        appsLoaded = true;
    }

    public void stopExtraLoader() {
        // Reads the field once into a local so the stop and the clear act on the same thread
        // object; the thread leaves its loop at its next stopped check.
        LoadInfoThread loader = extraLoader;
        if (loader != null) {
            loader.stopLoading();
            extraLoader = null;
        }
    }

    public void stopContactLoader() {
        LoadInfoThread loader = contactLoader;
        if (loader != null) {
            loader.stopLoading();
            contactLoader = null;
        }
    }

    public void startContactInfoLoader() {
        // Contacts must have been parsed first, because the loader walks contactItems. Only one
        // loader runs while the field is non-null.
        if (contactItems == null) {
            return;
        }
        if (contactLoader == null) {
            // Type 500 selects the contact branch of LoadInfoThread, which refreshes account icons
            // and labels and then sends message 3 to gridHandler.
            contactLoader = new LoadInfoThread(500);
            contactLoader.start();
        }
    }

    public Bundle getCheckedContactAccounts() {
        // Returns null until contacts are parsed; with no checked account it returns an empty
        // bundle.
        if (contactItems == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (SortableModule module : contactItems) {
            if (module == null || !module.isChecked()) {
                continue;
            }
            SortableModule.ModuleInfo accountInfo = module.getAccountInfo();
            if (accountInfo != null) {
                Bundle accountBundle = new Bundle();
                accountBundle.putString("AccountName", accountInfo.getAccountName());
                accountBundle.putString("AccountType", accountInfo.getAccountType());
                accountBundle.putInt("ContactType", accountInfo.getContactType());
                // Keyed by account name plus account type, so two accounts whose joined strings
                // match leave only the later one in the bundle.
                bundle.putBundle(accountInfo.getAccountName() + accountInfo.getAccountType(), accountBundle);
            }
        }
        return bundle;
    }

    public Bundle getEncryptParams() {
        // A fresh random keyWord is made on every call, even when encryption is off and the method
        // returns an empty bundle.
        this.keyWord = Digest.randomHex(16);
        BackupPrefs prefs = new BackupPrefs(HwBackupBaseApplication.getInstance(), "config_info");
        // With encrypt_enable false or missing, no key material goes into the bundle at all.
        boolean encryptEnable = prefs.getBoolean("encrypt_enable", false);
        Bundle bundle = new Bundle();
        if (!encryptEnable) {
            return bundle;
        }
        this.keyWordPrompt = prefs.getString("encrypt_password_prompt");
        String encryptedKey = prefs.getString("encrypt_pwkey");
        // The stored GCM IV must be set before decryptPasswordKey, which decrypts the stored
        // password key with it.
        AesHandler.setGcmIv(prefs.getString("encrypt_keystore_iv"));
        String key = AesHandler.decryptPasswordKey(encryptedKey);
        String salt = prefs.getString("encrypt_salt");
        if (keyWord != null) {
            keyWordSet = true;
            bundle.putString("key_word", keyWord);
        }
        if (keyWordPrompt != null) {
            bundle.putString("key_word_prompt", keyWordPrompt);
        }
        // A new random IV is used for each call, so encrypting the same keyWord twice gives
        // different ciphertexts.
        String iv = Digest.randomHex(16);
        String cipherText = null;
        try {
            // Encrypts the per-backup keyWord under the decrypted password key; any exception only
            // logs, leaving cipherText null.
            cipherText = AesHandler.encrypt(this.keyWord, "AES/GCM/NoPadding", HexCodec.hexToBytes(key),
                HexCodec.hexToBytes(iv));
        } catch (Exception e) {
            BackupLog.e("DataGridSelectOperation", "get Backup Parameter failed");
        }
        if (iv != null && cipherText != null) {
            bundle.putString("key_perbackupkey", cipherText);
            // Stores the salt and the IV hex in one value, salt first.
            bundle.putString("key_perbackupkey_salt", salt + iv);
        } else {
            BackupLog.e("DataGridSelectOperation", "iv or cipherText is null, exit");
            // Without a ciphertext every activity is finished, though the partly filled bundle is
            // still returned to the caller.
            HwBackupBaseApplication.getInstance().finishAllActivities();
        }
        return bundle;
    }

    public Bundle getLegacyEncryptParams() {
        // Path for SDK levels below 23: the key word and prompt come from MaskConfig text, with no
        // encryption step.
        this.keyWord = MaskConfig.getInstance().getBannerText();
        this.keyWordPrompt = MaskConfig.getInstance().getFooterText();
        Bundle bundle = new Bundle();
        if (keyWord != null) {
            keyWordSet = true;
            bundle.putString("key_word", keyWord);
        }
        if (keyWordPrompt != null) {
            bundle.putString("key_word_prompt", keyWordPrompt);
        }
        return bundle;
    }

    public Bundle buildSaveBundle() {
        return getBackupParams();
    }

    public Bundle getBackupParams() {
        // ActionFlag 0 marks this bundle as a backup request. The contact and app entries may be
        // null when those lists were never loaded.
        Bundle bundle = new Bundle();
        bundle.putInt("ActionFlag", 0);
        bundle.putBundle("contact", getCheckedContactAccounts());
        bundle.putBundle("app", getCheckedAppsBundle());
        // SDK 23 and later use the encrypted key path; older levels use the MaskConfig text.
        if (Build.VERSION.SDK_INT < 23) {
            bundle.putBundle("key_encrypt", getLegacyEncryptParams());
        } else {
            bundle.putBundle("key_encrypt", getEncryptParams());
        }
        bundle.putInt("key_media_backup_location", mediaBackupLocation);
        bundle.putInt("ForceStopBackgroundFlag", forceStopFlag);
        bundle.putBoolean("key_media_backup_isautobackup", mediaAutoBackup);
        bundle.putBoolean("key_backup_isbackup_bopd", backupBopd);
        bundle.putLong("key_backup_select_datasize", selectDataSize);
        // Media file names go in last, after all other keys are set.
        putMediaFileNames(bundle);
        return bundle;
    }

    public long getAppsTotalSize() {
        // Sums getCheckedSize over unlocked apps, so the result reflects what setAppsChecked or
        // setPartOfAppsChecked stored. Example: checked apps of 10 and 20 plus a locked app of 5
        // give 30.
        if (appLeafModules == null) {
            return 0;
        }

        long totalSize = 0L;
        for (int i = 0, size = appLeafModules.size(); i < size; i++) {
            AppModule module = appLeafModules.get(i);
            if (module != null && !module.isAppLocked()) {
                totalSize += module.getCheckedSize();
            }
        }

        return totalSize;
    }

    public long getOtherTotalSize() {
        // Adds the real size of each checked, unlocked system item; unchecked or locked items add
        // nothing.
        if (otherItems == null) {
            return 0;
        }
        long totalSize = 0L;
        for (int i = 0, size = otherItems.size(); i < size; i++) {
            SortableModule module = otherItems.get(i);
            if (module != null && module.isChecked() && !module.isAppLocked()) {
                totalSize += module.getRealSize();
            }
        }
        return totalSize;
    }

    public boolean parseSmsBundle(Bundle moduleInfo, BaseModule smsSysModules) {
        // Adds up the ModuleCount and ModuleSize of the "sms" and "rcs" sub-bundles into
        // smsSysModules and returns true if either sub-bundle exists. Example: sms with 120
        // entries and 4000 bytes plus rcs with 30 and 1000 gives a count of 150 and a size of
        // 5000.
        if (moduleInfo == null || moduleInfo.isEmpty()) {
            return false;
        }

        if (smsSysModules == null) {
            return false;
        }

        boolean supported = false;
        int smsCount = 0;
        long smsSize = 0L;

        for (String name : smsModuleNames) {
            if (name == null) {
                continue;
            }
            Bundle smsBundle = moduleInfo.getBundle(name);
            if (smsBundle != null) {
                smsSysModules.setDataLoaded(true);
                if (smsBundle.containsKey("ModuleCount")) {
                    smsCount += smsBundle.getInt("ModuleCount");
                }

                if (smsBundle.containsKey("ModuleSize")) {
                    smsSize += smsBundle.getLong("ModuleSize");
                }
                supported = true;
            }
            // Written on every pass, so after the last name they hold the sums over both
            // sub-bundles; with neither present they end at zero.
            smsSysModules.setTotalCount(smsCount);
            smsSysModules.setRealSize(smsSize);
            smsSysModules.setTotalSize(smsSize);
        }
        return supported;
    }

    public boolean parseRecorderBundle(Bundle moduleInfo, BaseModule recorderModule) {
        // Same pattern as parseSmsBundle, but only sizes are summed; the count is fixed at 1
        // whatever the sub-bundles hold.
        if (moduleInfo == null || moduleInfo.isEmpty() || recorderModule == null) {
            return false;
        }

        boolean supported = false;
        long recorderSize = 0L;
        for (String name : recorderModuleNames) {
            if (name == null) {
                continue;
            }
            Bundle recorderBundle = moduleInfo.getBundle(name);
            if (recorderBundle != null) {
                recorderModule.setDataLoaded(true);
                if (recorderBundle.containsKey("ModuleSize")) {
                    recorderSize += recorderBundle.getLong("ModuleSize");
                    recorderModule.setRealSize(recorderSize);
                    recorderModule.setTotalSize(recorderSize);
                }
                supported = true;
            }
            // Count is forced to 1 and the real and total sizes are set to the running sum on
            // every pass, whether or not this name had a bundle.
            recorderModule.setTotalCount(1);
            recorderModule.setRealSize(recorderSize);
            recorderModule.setTotalSize(recorderSize);
        }
        return supported;
    }

    public int getContactModuleCount() {
        BackupLog.i("DataGridSelectOperation", "totalNumOfHasDataContactModule= " + contactModuleCount);
        return contactModuleCount;
    }

    public int getMoreModuleCount() {
        BackupLog.i("DataGridSelectOperation", "totalNumOfHasDataMoreModule= " + moreModuleCount);
        return moreModuleCount;
    }

    public int getSmsModuleCount() {
        return smsModuleCount;
    }

    public int getModuleCountByType(int module) {
        // Type 500 reads the contact count, 502 the message count, and any other type falls back
        // to the system-module count.
        if (module == 500) {
            return getContactModuleCount();
        } else if (module == 502) {
            return getSmsModuleCount();
        } else {
            return getMoreModuleCount();
        }
    }

    public void startLoadAppsInfo(int loadType) {
        BackupLog.d("DataGridSelectOperation", "loadAllAppsInfo");
        // Does nothing until initAppLeafModules has filled the list. appLoadType is updated even
        // when a load is already running, so the later request decides where the refresh goes.
        if (appLeafModules != null && appLeafModules.size() > 0) {
            appLoadType = loadType;
            if (appLoading) {
                return;
            }
            appLoading = true;
            // appLoading stays true until the app LoadInfoThread clears it, so repeated calls
            // start at most one AppInfoLoader at a time.
            new AppInfoLoader(this).start();
            return;
        }
        BackupLog.w("DataGridSelectOperation", "loadAllAppsInfo: appLeafModules is empty, appLeafModules = "
            + appLeafModules);
    }

    public final boolean hasLockedApp(AppModule info) {
        // Locked packages are read from the locked_apps preference as a semicolon-separated list;
        // a package counts as locked only on an exact string match.
        BackupPrefs pm = new BackupPrefs(HwBackupBaseApplication.getInstance().getApplicationContext(),
            "config_info");
        String lockedApps = pm.getString("locked_apps", "");
        if (TextUtils.isEmpty(lockedApps)) {
            return false;
        }
        String[] lockedAppArr = lockedApps.split(";");
        if (lockedAppArr == null || lockedAppArr.length == 0) {
            return false;
        }
        for (String lockedApp : lockedAppArr) {
            if (info.getPackageName() != null && info.getPackageName().equals(lockedApp)) {
                return true;
            }
        }
        return false;
    }

    public final ArrayList<String> getLockedAppModules() {
        // Turns each locked package into its module names through packageModules, with no
        // duplicates. Example: "com.android.contacts;com.android.calendar" gives contact, calllog,
        // calendar. An empty preference splits to one empty string, which has no mapping, so the
        // list comes back empty.
        BackupPrefs pm = new BackupPrefs(HwBackupBaseApplication.getInstance().getApplicationContext(),
            "config_info");
        String lockedApps = pm.getString("locked_apps", "");
        ArrayList<String> result = new ArrayList<String>();
        String[] lockedAppArr = lockedApps.split(";");
        if (lockedAppArr == null || lockedAppArr.length == 0) {
            return result;
        }
        for (String lockedApp : lockedAppArr) {
            String[] moduleNames = packageModules.get(lockedApp);
            if (moduleNames == null || moduleNames.length == 0) {
                continue;
            }
            for (String name : moduleNames) {
                if (!result.contains(name)) {
                    result.add(name);
                }
            }
        }
        return result;
    }

    public final List<BackupItemInfo> buildRecorderExeItems() {
        // Makes one execute item of type 521 for each checked recorder sub-module; an empty or
        // null list only logs and returns an empty list.
        List<BackupItemInfo> recorderExeItems = new ArrayList<BackupItemInfo>();

        if (recorderItems == null || recorderItems.isEmpty()) {
            BackupLog.e("DataGridSelectOperation", "getCheckedRecorderExeItems: recorderDbModules is empty.");
            return recorderExeItems;
        }

        for (SortableModule module : recorderItems) {
            if (module == null || !module.isChecked()) {
                continue;
            }
            BackupItemInfo item = new BackupItemInfo();
            item.setTitleResId(module.getTitleResId());
            item.setType(521);
            item.setSelectMode(10);
            // 设置条目名
            item.setName(module.getLogicName());
            item.setCount(module.getTotalCount());
            item.setSize(module.getRealSize());

            recorderExeItems.add(item);
        }
        return recorderExeItems;
    }

    public final List<BackupItemInfo> buildSmsExeItems() {
        // Makes one execute item of type 502 for each checked message sub-module, carrying its
        // title, logic name, entry count and real size.
        List<BackupItemInfo> smsExeItems = new ArrayList<BackupItemInfo>();

        if (smsItems == null || smsItems.isEmpty()) {
            BackupLog.e("DataGridSelectOperation", "getCheckedSmsExeItems: smsDBModules is empty.");
            return smsExeItems;
        }

        for (SortableModule module : smsItems) {
            if (module == null || !module.isChecked()) {
                continue;
            }
            BackupItemInfo item = new BackupItemInfo();
            item.setTitleResId(module.getTitleResId());
            item.setType(502);
            item.setSelectMode(10);
            // 设置条目名
            item.setName(module.getLogicName());
            item.setCount(module.getTotalCount());
            item.setSize(module.getRealSize());

            smsExeItems.add(item);
        }
        return smsExeItems;
    }

    public int getCheckedSmsLeafModuleNum() {
        // Adds the entry counts of checked message sub-modules; unchecked ones add nothing.
        if (smsItems == null || smsItems.isEmpty()) {
            BackupLog.e("DataGridSelectOperation", "getCheckedSmsLeafModuleNum: smsDBModules is empty.");
            return 0;
        }
        int count = 0;
        for (SortableModule module : smsItems) {
            if (module == null || !module.isChecked()) {
                continue;
            }
            count += module.getTotalCount();
        }
        return count;
    }

    public long getCheckedSmsLeafModuleSize() {
        // Adds the real sizes of checked message sub-modules.
        if (smsItems == null || smsItems.isEmpty()) {
            BackupLog.e("DataGridSelectOperation", "getCheckedSmsLeafModuleSize: smsDBModules is empty.");
            return 0L;
        }
        long size = 0L;
        for (SortableModule module : smsItems) {
            if (module == null || !module.isChecked()) {
                continue;
            }
            size += module.getRealSize();
        }
        return size;
    }

    public final List<BackupItemInfo> buildAppExeItems() {
        // Makes one item of type 507 for each checked app. Check type 1 reports the APK size; any
        // other check type, such as 3 from setAppsChecked, reports the real size.
        int length = appLeafModules.size();
        List<BackupItemInfo> appExeItems = new ArrayList<BackupItemInfo>();
        for (int i = 0; i < length; i++) {
            AppModule mInfo = appLeafModules.get(i);
            if (mInfo == null || !mInfo.isChecked()) {
                continue;
            }
            BackupItemInfo item = new BackupItemInfo();
            item.setSelectMode(10);
            item.setType(507);
            item.setName(mInfo.getPackageName());
            item.setAppCheckType(mInfo.getAppCheckType());
            item.setAppName(mInfo.getAppName());
            if (mInfo.getAppCheckType() == 1) {
                item.setSize(mInfo.getApkSize());
            } else {
                item.setSize(mInfo.getRealSize());
            }
            appExeItems.add(item);
        }
        return appExeItems;
    }

    public List<BackupItemInfo> buildOtherExeItems() {
        // Only checked system items that report backup data become items; their size is the real
        // size.
        List<BackupItemInfo> otherExeItems = new ArrayList<BackupItemInfo>();
        if (CollectionUtils.isEmpty(otherItems)) {
            return otherExeItems;
        }

        int size = otherItems.size();
        for (int i = 0; i < size; i++) {
            SortableModule module = otherItems.get(i);

            // 模块为空、未选中、无数据 直接返回
            if (module == null || !module.isChecked() || !module.hasBackupData()) {
                continue;
            }

            BackupItemInfo item = new BackupItemInfo();
            item.setTitleResId(module.getTitleResId());
            // 设置条目模块类型
            item.setType(508);
            // 设置全选标识符
            item.setSelectMode(10);
            // 设置条目名
            item.setName(module.getLogicName());
            // 设置条目大小
            item.setSize(module.getRealSize());
            otherExeItems.add(item);
        }
        return otherExeItems;
    }

    public final List<BackupItemInfo> buildExeItems(BaseModule modInfo) {
        // Checked single modules give one item. Types that carry sub-lists (apps 507, other 508,
        // messages 502, recorder 521) are expanded into one item per checked child instead. Any
        // type not listed gives an empty list.
        int type = modInfo.getType();
        List<BackupItemInfo> exeItems = new ArrayList<BackupItemInfo>();
        BackupItemInfo item = new BackupItemInfo();
        item.setType(type);
        item.setSelectMode(10);
        // The execute list draws a module's icon from the retry count slot, as its group rows do.
        item.setRetryCount(modInfo.getIconResId());
        switch (type) {
            case 500:
            case 501:
            case 520:
            case 522:
                item.setTitleResId(modInfo.getTitleResId());
                item.setName(modInfo.getLogicName());
                item.setSize(modInfo.getCheckedSize());
                item.setExtraInfo(modInfo.getExtraInfo());
                exeItems.add(item);
                // Contact-style and database types also clear the selectable flag, while the plain
                // media types below leave it unchanged.
                setSelectable(false);
                break;
            case 503:
            case 504:
            case 505:
            case 506:
            case 517:
                item.setTitleResId(modInfo.getTitleResId());
                item.setName(modInfo.getLogicName());
                item.setSize(modInfo.getCheckedSize());
                item.setExtraInfo(modInfo.getExtraInfo());
                exeItems.add(item);
                break;
            case 507:
                exeItems.addAll(buildAppExeItems());
                setSelectable(false);
                break;
            case 508:
                exeItems.addAll(buildOtherExeItems());
                setSelectable(false);
                break;
            case 502:
                exeItems.addAll(buildSmsExeItems());
                setSelectable(false);
                break;
            case 521:
                exeItems.addAll(buildRecorderExeItems());
                setSelectable(false);
                break;
            default:
                break;
        }
        return exeItems;
    }

    public boolean isAppDataFlag() {
        return appDataFlag;
    }

    public boolean isKeyWordSet() {
        return keyWordSet;
    }

    public String[] getModuleNamesForBackup() {
        // Returns this instance's module list, with "other", "sms" and "recorder" replaced by
        // their sub-module and system names.
        return filterModuleNames(moduleNames);
    }

    /**
     * 去掉other、sms、recorder，加入其子模块和系统模块
     */
    public static String[] filterModuleNames(String[] moduleNames) {
        // Example on a non-TV device: contact, sms, photo, other becomes contact, photo, sms, rcs,
        // soundrecorder, callRecorder, followed by the sorted system names. A null input returns
        // an empty array without sorting.
        List<String> list = new ArrayList<String>();
        if (moduleNames == null) {
            return new String[0];
        }
        for (String name : moduleNames) {
            if ((!"other".equals(name)) && (!"sms".equals(name)) && (!"recorder".equals(name))) {
                list.add(name);
            }
        }

        // On TV the message and recorder sub-names are not added, matching the TV module lists,
        // which contain neither module.
        if (!UiUtil.isTvCharacteristic()) {
            list.addAll(Arrays.asList(smsModuleNames));
            list.addAll(Arrays.asList(recorderModuleNames));
        }

        // Sorting runs on every call, so systemModuleNames is refreshed before it is appended.
        sortSystemModules();

        list.addAll(Arrays.asList(systemModuleNames));

        return list.toArray(new String[list.size()]);
    }

    public String getTitleText() {
        // Default hook values: no title or labels, every account supported, zero progress, no
        // extra bundle; the process, clear, refresh and resume hooks do nothing.
        return null;
    }

    public String getFirstLabel() {
        return null;
    }

    public String getSecondLabel() {
        return null;
    }

    public Bundle getExtraBundle(int tag) {
        return null;
    }

    public boolean isAccountSupported(String accountName) {
        return true;
    }

    public void processModule(String moduleName) {
    }

    public void clearModule(String moduleName) {
    }

    public int getProgress() {
        return 0;
    }

    public void refreshRemote() throws RemoteException {
    }

    public void onResume() {
    }

    public List<BaseModule> getMediaModules() {
        return mediaModules;
    }

    public BaseModule getModuleByType(int type) {
        // Loads gridModules if needed, then returns the first grid or media module of the given
        // type, searching grid modules first; null when there is none.
        List<BaseModule> temp = new ArrayList<BaseModule>();
        if (gridModules == null) {
            BackupLog.i("DataGridSelectOperation", "gridModules==null");
            gridModules = loadGridModules();
        }
        if (gridModules != null) {
            temp.addAll(gridModules);
        }
        if (mediaModules != null) {
            temp.addAll(mediaModules);
        }
        for (BaseModule gm : temp) {
            if (gm == null) {
                continue;
            }
            if (gm.getType() == type) {
                return gm;
            }
        }
        return null;
    }

    public boolean isSystemModuleLoaded() {
        return systemModuleLoaded;
    }

    public void setModuleCount(BaseModule module, int moduleCount) {
        // A null module is ignored.
        if (module != null) {
            module.setTotalCount(moduleCount);
        }
    }

    public void setSelectDataSize(long total) {
        this.selectDataSize = total;
    }

    /**
     * 更新系统预装模块和短信与联系人的总条数及大小
     */
    @Override
    public void onResult(Bundle savedBundle) {
        // Dispatches on the "getbackupmoduleinfo" kind: app, system, media and SD-media results
        // each go to their own parser.
        if (savedBundle == null) {
            return;
        }
        String kind = savedBundle.getString("getbackupmoduleinfo");
        BackupLog.i("DataGridSelectOperation", "setGridModulesNumAndSize start, kind = " + kind);

        // A null bundle or empty kind returns before any UI message; an unknown non-empty kind
        // still sends message 8.
        if (TextUtils.isEmpty(kind)) {
            return;
        }
        if (kind.equals("appmodule")) {
            appInfoLoaded = true;
            parseAppModules(savedBundle);
        } else if (kind.equals("systemmodule")) {
            systemModuleLoaded = true;
            parseSystemModules(savedBundle);
        } else if (kind.equals("mediamodule")) {
            parseMediaModules(savedBundle);
        } else if (kind.equals("mediasdmodule")) {
            setMediaSdModules(savedBundle);
        }

        // 通知UI层刷新
        Handler handler = notifyHandler;
        if (handler != null) {
            // Message 8 carries the kind string as obj, so the handler can tell which part of the
            // grid changed.
            handler.sendMessage(Message.obtain(null, 8, kind));
        } else {
            BackupLog.i("DataGridSelectOperation", "notifyGridHanlder is null");
        }

        BackupLog.i("DataGridSelectOperation", "setGridModulesNumAndSize end: ", kind);
    }

    public final void parseAppModules(Bundle savedBundle) {
        // With no "app" grid module the result is dropped. A missing app bundle means no apps: the
        // count is zeroed and both readiness flags are set.
        Bundle appBundle = null;
        if (savedBundle.containsKey("app")) {
            appBundle = savedBundle.getBundle("app");
        }
        BaseModule appModule = getGridModuleByName("app");
        if (appModule == null) {
            return;
        }
        if (appBundle == null) {
            appModule.setTotalCount(0);
            appModule.setEnabled(true);
            markLoadComplete();
            return;
        }
        parseAppPackageInfo(savedBundle, appBundle, appModule);
    }

    public void parseAppPackageInfo(Bundle savedBundle, Bundle packageInfo, BaseModule appModule) {
        // Reads the package list and resets appPackageCount before the appModule null check, so
        // the count is stored even when no app module exists.
        if (packageInfo == null) {
            BackupLog.e("DataGridSelectOperation", "Bundle packageInfo is null.");
            return;
        }
        try {
            // A failed read only logs and keeps the previous list.
            appPackageList = packageInfo.getStringArrayList("AppPackageList");
        } catch (ArrayIndexOutOfBoundsException e) {
            BackupLog.e("DataGridSelectOperation", "getStringArrayList error");
        }
        int size;
        if (appPackageList != null) {
            size = appPackageList.size();
        } else {
            size = 0;
        }
        appPackageCount = size;
        if (appModule == null) {
            BackupLog.e("DataGridSelectOperation", "baseModule is null.");
            return;
        }
        appModule.setTotalCount(size);
        // An empty list means nothing remains to load: the module is marked loaded and message 3
        // goes to both handlers straight away.
        if (size == 0) {
            appModule.setDataLoaded(true);
            markLoadComplete();
            Handler handler = notifyHandler;
            if (handler != null) {
                handler.sendEmptyMessage(3);
            }
            Handler grid = gridHandler;
            if (grid != null) {
                grid.sendEmptyMessage(3);
            }
        }
        // APPDataFlag 1 means app data is offered with the APK; setAppsChecked and
        // updateAppsTotalSize then use real sizes instead of APK sizes.
        if (packageInfo.getInt("APPDataFlag") == 1) {
            appDataFlag = true;
        } else {
            appDataFlag = false;
        }
        // Leaf modules are built after appDataFlag is set, whether or not the list was empty.
        initAppLeafModules(savedBundle);
    }

    public List<BaseModule> getGridModules() {
        return gridModules;
    }

    public List<BaseModule> getOrLoadGridModules() {
        // Builds the list only once; later calls return the same list.
        if (gridModules == null) {
            gridModules = loadGridModules();
        }
        return gridModules;
    }

    public BaseModule getGridModuleByName(String name) {
        // Loads grid modules on first use, then matches the logic name in the grid list and then
        // in the media list; null if neither holds it.
        if (gridModules == null) {
            gridModules = loadGridModules();
        }
        for (BaseModule gm : gridModules) {
            if (gm == null) {
                continue;
            }

            if (gm.getLogicName().equals(name)) {
                return gm;
            }
        }
        if (mediaModules != null) {
            for (BaseModule gm : mediaModules) {
                if (gm == null) {
                    continue;
                }
                if (gm.getLogicName().equals(name)) {
                    return gm;
                }
            }
        }
        return null;
    }

    /**
     * 按分类配置装载网格模块列表
     */
    public List<BaseModule> loadGridModules() {
        // Every call builds a new list, so earlier modules and their checked state are dropped. A
        // name becomes a module only when the category map has a three-element entry for it; the
        // three values go straight to the BaseModule constructor. Modules owned by locked packages
        // are flagged as locked.
        gridModules = new ArrayList<BaseModule>();
        Map<String, Integer[]> tempModuels = DialogConfig.getInstance().getCategoryInfo();
        int length = moduleNames.length;
        ArrayList<String> lockedNames = getLockedAppModules();
        for (int i = 0; i < length; i++) {
            String name = moduleNames[i];
            if (name == null || !tempModuels.containsKey(name)) {
                continue;
            }
            Integer[] info = tempModuels.get(name);
            if (info == null || info.length != 3) {
                continue;
            }
            BaseModule mInfo = new BaseModule(name, info[0].intValue(), info[1].intValue(), info[2].intValue());
            BackupLog.d("backuptest", "DataGridSelect getGridModules module:", mInfo);
            if (lockedNames.contains(mInfo.getLogicName())) {
                mInfo.setAppLocked(true);
            }
            gridModules.add(mInfo);
        }
        return gridModules;
    }

    public List<SortableModule> getContactItems() {
        return contactItems;
    }

    public List<SortableModule> getOtherItemList() {
        return otherItems;
    }

    public List<SortableModule> getOtherItems() {
        return otherItems;
    }

    public List<SortableModule> getSmsItems() {
        return smsItems;
    }

    public List<SortableModule> getRecorderItems() {
        return recorderItems;
    }

    public void parseRecorderModules(Bundle savedBundle) {
        // Runs only when the bundle has content. It then builds one recorder item per name, with
        // zero count and size when that name has no sub-bundle.
        if (savedBundle == null) {
            return;
        }
        if (savedBundle.size() > 0) {
            recorderItems.clear();
            Bundle recorderInfo;
            BaseModule recorderModle;
            for (String name : recorderModuleNames) {
                if (name == null) {
                    continue;
                }

                //获取模块bundle
                recorderInfo = savedBundle.getBundle(name);
                recorderModle = new SortableModule(521);
                if (recorderInfo != null) {
                    if (recorderInfo.containsKey("ModuleCount")) {
                        recorderModle.setTotalCount(recorderInfo.getInt("ModuleCount"));
                        // The backup-support flag and backup size are read only when ModuleCount,
                        // isSupportBackup and ModuleSize are all present.
                        if (recorderInfo.containsKey("isSupportBackup") && recorderInfo.containsKey("ModuleSize")) {
                            recorderModle.setSupportBackup(recorderInfo.getBoolean("isSupportBackup"));
                            recorderModle.setBackupSize(recorderInfo.getLong("ModuleSize"));
                        }
                    }
                    if (recorderInfo.containsKey("ModuleSize")) {
                        recorderModle.setRealSize(recorderInfo.getLong("ModuleSize"));
                    }

                }
                recorderModle.setTitleResId(StringIds2.record);
                recorderModle.setLogicName(name);

                recorderItems.add((SortableModule) recorderModle);
            }
        }

        // The grid "recorder" module is enabled and re-totalled even when the bundle was empty,
        // using whatever recorderItems now holds.
        BaseModule recorderModule = getGridModuleByName("recorder");
        if (recorderModule != null) {
            recorderModule.setEnabled(true);
            recorderModule.setDataLoaded(true);
            recorderModule.setTitleResId(StringIds2.record);
            updateRecorderTotals(recorderModule);
        }
    }

    public void updateRecorderTotals(BaseModule recorderModule) {
        // Adds real size and count over the recorder items. The support flags are only ever turned
        // on here, never off, so one supporting child is enough.
        if (recorderModule == null) {
            return;
        }
        long totalSize = 0L;
        int count = 0;
        for (SortableModule module : recorderItems) {
            if (module == null) {
                continue;
            }

            totalSize += module.getRealSize();
            count += module.getTotalCount();
            // 任一子模块支持，则整体设为支持
            if (module.isSupportBackup()) {
                recorderModule.setSupportBackup(true);
            }
            if (module.isModuleSupported()) {
                recorderModule.setModuleSupported(true);
            }
        }
        recorderModule.setTotalSize(totalSize);
        recorderModule.setTotalCount(count);
    }

    /**
     * 设置其他模块信息
     */
    public SortableModule createSystemModule(String logicName, Bundle moduleInfo) {
        // Returns null when the bundle lacks the name, or when the setting map has no
        // three-element entry for it; otherwise counts and sizes are filled by parseOtherInfo.
        SortableModule moreModule = null;
        if (moduleInfo == null || TextUtils.isEmpty(logicName) || !moduleInfo.containsKey(logicName)) {
            return moreModule;
        }
        Bundle module = moduleInfo.getBundle(logicName);
        if (module == null) {
            return null;
        }

        Map<String, Integer[]> tempOthers = DialogConfig.getInstance().getSettingInfo();
        if (tempOthers.containsKey(logicName)) {
            Integer[] info = tempOthers.get(logicName);
            if (info.length == 3) {
                moreModule = new SortableModule(logicName, info[0].intValue(), info[1].intValue(), info[2].intValue());
                parseOtherInfo(module, moreModule);
            }
        }
        return moreModule;
    }

    public void sortAppModules(List<AppModule> appInfos) {
        // Sorts in place with AppModuleComparator; a null or empty list is left as is.
        if (appInfos != null && appInfos.size() > 0) {
            Collections.sort(appInfos, new AppModuleComparator());
        }
    }

    public List<String> getAppPackageList() {
        return appPackageList;
    }

    public List<AppModule> getAppLeafModules() {
        return appLeafModules;
    }

    /**
     * 加载安装应用列表，初始化appLeafModules
     */
    public void initAppLeafModules(Bundle savedBundle) {
        // Appends one AppModule of type 507 per package to the existing list, checking the
        // locked_apps preference once for each app.
        if (appPackageList == null || appPackageList.isEmpty()) {
            BackupLog.e("DataGridSelectOperation", "initAppDbLeafModules: appPackageList is null or empty.");
            return;
        }
        if (null == appLeafModules) {
            appLeafModules = new ArrayList<AppModule>();
        }
        for (String appPackage : appPackageList) {
            AppModule appModule = new AppModule(507, appPackage);
            appLeafModules.add(appModule);
            if (hasLockedApp(appModule)) {
                appModule.setAppLocked(true);
            }
        }
        BackupLog.i("DataGridSelectOperation", "initAppDbLeafModules added OK.");
    }

    public final void queryAllAppsOtherInfo(HashMap<String, PackageInfo> appInfoCache) {
        BackupLog.i("DataGridSelectOperation", " queryAllAppsOtherInfo start.");
        // Apps of type 509 are skipped. An empty list only logs, and the loop below then runs zero
        // times.
        if (appLeafModules == null) {
            BackupLog.e("DataGridSelectOperation", " queryAllAppsOtherInfo: appLeafModules == null");
            return;
        }
        int size = appLeafModules.size();
        if (size <= 0) {
            BackupLog.e("DataGridSelectOperation", " queryAllAppsOtherInfo: size = " + size);
        }
        PackageManager packageManager = HwBackupBaseApplication.getInstance().getPackageManager();
        for (int i = 0; i < size; i++) {
            AppModule module = appLeafModules.get(i);
            if (module != null && module.getType() != 509) {
                setAppOtherInfo(module, appInfoCache, packageManager);
            }
        }
        BackupLog.i("DataGridSelectOperation", " queryAllAppsOtherInfo end.");
    }

    public void setAppOtherInfo(AppModule appInfo, HashMap<String, PackageInfo> appInfoCache, PackageManager pm) {
        // All three arguments must be non-null. Label, icon and version come from PackageManager
        // for the module's package.
        if (appInfo == null || appInfoCache == null || pm == null) {
            BackupLog.i("DataGridSelectOperation", " setAppOtherInfo: parameter is null");
            return;
        }

        BackupLog.d("DataGridSelectOperation", " setAppOtherInfo: module.getLogicName() = ", appInfo.getLogicName());
        String label = "";
        int versionCode = 0;
        Drawable icon = null;
        String versionName = "";
        try {
            String packageName = appInfo.getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // 记录应用版本号
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }
            // 应用信息标签
            label = pi.applicationInfo.loadLabel(pm).toString();
            // 应用信息图标
            icon = pi.applicationInfo.loadIcon(pm);
            // 应用信息版本号
            versionCode = pi.versionCode;
        } catch (RuntimeException e) {
            BackupLog.d("DataGridSelectOperation", "package name = " + appInfo.getPackageName(), e);
            versionCode = 0;
        } catch (Exception e) {
            BackupLog.d("DataGridSelectOperation", "package name = " + appInfo.getPackageName(), e);
            versionCode = 0;
        }

        appInfo.setIcon(icon);
        appInfo.setVersionName(versionName);
        appInfo.setAppName(label);
        appInfo.setVersionCode(versionCode);

        BackupLog.d("DataGridSelectOperation", " setAppOtherInfo: label = ", label);
    }

    public HashMap<String, PackageInfo> createPackageInfoMap() {
        return new HashMap<String, PackageInfo>();
    }

    public boolean isAllChecked() {
        return allChecked;
    }

    public void setAllChecked(boolean checked) {
        this.allChecked = checked;
    }

    public List<String> getCheckedNamesForType(int type) {
        // Flattens every path list stored in DialogConfig for the type into one list; null when
        // there is no map gives an empty list.
        List<String> names = new ArrayList<String>();
        Map<String, List<String>> map = DialogConfig.getInstance().getPathList(type);
        if (map != null) {
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                if (entry == null) {
                    continue;
                }
                names.addAll(entry.getValue());
            }
        }
        return names;
    }

    public List<String> getModuleNames(BaseModule module) {
        // Module type 508 expands to the checked, unlocked system item names; the other listed
        // types give just their own logic name, and unknown types give an empty list.
        List<String> moduleNames = new ArrayList<String>();
        if (module == null) {
            return moduleNames;
        }
        int type = module.getType();
        switch (type) {
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
                moduleNames.add(module.getLogicName());
                break;
            case 508:
                moduleNames.addAll(getCheckedOtherNames());
                break;
            case 520:
            case 521:
            case 522:
                moduleNames.add(module.getLogicName());
                break;
            default:
                break;
        }

        return moduleNames;
    }

    public long getTotalCheckedSize() {
        // gridModules must be loaded. A grid module counts when it has checked entries; the
        // recorder type 521 also counts when it is only checked. The total is reported to
        // BiReportUtils before it is returned.
        int gridModuleSize = gridModules.size();
        long totalSize = 0L;
        for (int i = 0; i < gridModuleSize; i++) {
            BaseModule module = gridModules.get(i);
            if (module == null) {
                continue;
            }

            if (module.getCheckedCount() > 0 || ((module.getType() == 521) && module.isChecked())) {
                totalSize += module.getCheckedSize();
            }
        }
        if (mediaModules != null) {
            for (BaseModule module : mediaModules) {
                if (module == null) {
                    continue;
                }

                if (module.getCheckedCount() > 0) {
                    totalSize += module.getCheckedSize();
                }
            }
        }
        BiReportUtils.setBackupSize(totalSize);
        return totalSize;
    }

    public int countCheckedModules() {
        // A module is counted when it is a marked module without sub-items, or when it is checked
        // with a positive checked count. Example: a checked photo module with 0 checked files is
        // skipped.
        int modulesNumSelected = 0;
        if (gridModules != null) {
            for (BaseModule module : gridModules) {
                if (module == null || (module.hasSubItems() || !module.isMarked())
                    && (!module.isChecked() || module.getCheckedCount() <= 0)) {
                    continue;
                }
                modulesNumSelected++;
            }
        }
        if (mediaModules != null) {
            for (BaseModule module : mediaModules) {
                if (module == null || (module.hasSubItems() || !module.isMarked())
                    && (!module.isChecked() || module.getCheckedCount() <= 0)) {
                    continue;
                }
                modulesNumSelected++;
            }
        }

        return modulesNumSelected;
    }

    public String[] getCheckedModuleNames() {
        // gridModules must be loaded; each checked module, or each with a positive checked count,
        // adds its names from getModuleNames.
        ArrayList<String> selectedNames = new ArrayList<String>();

        for (int i = 0, size = gridModules.size(); i < size; i++) {
            BaseModule module = gridModules.get(i);
            if (module == null) {
                continue;
            }
            if (module.isChecked() || module.getCheckedCount() > 0) {
                List<String> checkedNames = getModuleNames(module);
                selectedNames.addAll(checkedNames);
            }
        }
        return selectedNames.toArray(new String[selectedNames.size()]);
    }

    public List<String> getCheckedAppPackages() {
        // Null until the app list exists; otherwise the packages of checked apps, in list order.
        if (appLeafModules == null) {
            return null;
        }
        List<String> appPackges = new ArrayList<String>();
        for (int i = 0, size = appLeafModules.size(); i < size; i++) {
            AppModule module = appLeafModules.get(i);
            if (module == null || !module.isChecked()) {
                continue;
            }
            appPackges.add(module.getPackageName());
        }
        return appPackges;
    }

    public Bundle getCheckedAppsBundle() {
        // Maps each checked package to its check type, 1 or 3 as set by the checking methods.
        if (appLeafModules == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (int i = 0, size = appLeafModules.size(); i < size; i++) {
            AppModule module = appLeafModules.get(i);
            if (module != null && module.isChecked()) {
                bundle.putInt(module.getPackageName(), module.getAppCheckType());
            }
        }
        return bundle;
    }

    public int getAppPackageCount() {
        return appPackageCount;
    }

    public void setModuleSizeAndCountByName(String moduleName, long selectedSize, int checkCount) {
        setModuleSizeAndCount(getGridModuleByName(moduleName), selectedSize, checkCount);
    }

    public void setModuleFilesByName(String moduleName, long selectedSize, List<String> checkedItems) {
        setModuleFiles(getGridModuleByName(moduleName), selectedSize, checkedItems);
    }

    public void setModuleSizeAndCount(BaseModule module, long selectedSize, int checkCount) {
        // The checked flag follows the count: positive means checked, zero or negative means
        // unchecked.
        if (module == null) {
            return;
        }
        module.setCheckedSize(selectedSize);
        module.setCheckedCount(checkCount);
        if (checkCount > 0) {
            module.setChecked(true);
        } else {
            module.setChecked(false);
        }
    }

    public void setModuleFiles(BaseModule module, long selectedSize, List<String> checkedItems) {
        // The checked size and count come from the arguments. The marked and checked flags are
        // only changed for modules with sub-items or for enabled ones.
        if (module == null || checkedItems == null) {
            return;
        }

        module.setCheckedSize(selectedSize);
        int checkCount = checkedItems.size();
        module.setCheckedCount(checkCount);
        if (module.hasSubItems()
            || (module.isEnabled())) {
            if (checkCount > 0) {
                module.setMarked(true);
                module.setChecked(true);
            } else {
                module.setMarked(false);
                module.setChecked(false);
            }
        }
        Map<String, List<String>> filePaths = module.getFilePaths();
        if (filePaths == null) {
            filePaths = new HashMap<String, List<String>>();
        }
        // An existing list for the module name is refilled in place; otherwise checkedItems itself
        // is stored under that name.
        if (filePaths.containsKey(module.getLogicName())) {
            List<String> filenames = filePaths.get(module.getLogicName());
            filenames.clear();
            filenames.addAll(checkedItems);
        } else {
            filePaths.put(module.getLogicName(), checkedItems);
        }
    }

    public List<String> getCheckedOtherNames() {
        // Gives an immutable empty list when system items were never parsed, so callers must not
        // add to it.
        if (otherItems == null) {
            return Collections.EMPTY_LIST;
        }

        int size = otherItems.size();
        List<String> others = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            SortableModule mi = otherItems.get(i);
            if (mi == null) {
                continue;
            }
            // 模块未选中或者已锁定不用获取名字
            if (!mi.isChecked() || mi.isAppLocked()) {
                continue;
            }
            String name = mi.getLogicName();
            others.add(name);
        }
        return others;
    }

    public void setMediaBackupLocation(int location) {
        this.mediaBackupLocation = location;
    }

    public final void setPartOfAppsChecked(String[] moduleNames) {
        // Each entry is "package :type". Example: "com.a.b :3" checks com.a.b with type 3 and its
        // real size; any other number uses the APK size, and a type that does not parse becomes 1.
        // Only type 507 apps are touched, and apps not listed are unchecked with type -1.
        if (appLeafModules == null || moduleNames == null || moduleNames.length <= 0) {
            return;
        }
        List<String> moduleNameList = ArrayUtils.toList(moduleNames);
        Map<String, String> moduleInfoMap = new HashMap<String, String>();
        List<String> checkedPackageNames = new ArrayList<String>();
        if (moduleNameList != null) {
            for (String name : moduleNameList) {
                if (name == null) {
                    continue;
                }
                // The separator is a space followed by a colon, so entries without it are ignored.
                String[] arr = name.split(" :");
                if (arr.length > 1) {
                    moduleInfoMap.put(arr[0], arr[1]);
                    checkedPackageNames.add(arr[0]);
                }
            }
        }
        AppModule appModule;
        String moduleName;
        for (int i = 0, size = appLeafModules.size(); i < size; i++) {
            appModule = appLeafModules.get(i);
            if (appModule == null) {
                continue;
            }
            moduleName = appModule.getPackageName();
            if (appModule.getType() != 507) {
                continue;
            }

            if (checkedPackageNames.contains(moduleName)) {
                appModule.setChecked(true);
                int step;
                try {
                    step = Integer.parseInt(moduleInfoMap.get(moduleName));
                } catch (NumberFormatException nfe) {
                    BackupLog.e("DataGridSelectOperation", "setPartAppLeafModuleChecked: NumberFormatException.");
                    step = 1;
                }
                if (step == 3) {
                    appModule.setCheckedSize(appModule.getRealSize());
                } else {
                    appModule.setCheckedSize(appModule.getApkSize());
                }
                appModule.setAppCheckType(step);
            } else {
                appModule.setChecked(false);
                appModule.setAppCheckType(-1);
                appModule.setCheckedSize(0L);

            }
        }
    }

    public void setAppsChecked(boolean isChecked) {
        // Locked apps always end unchecked with type -1 and size 0. Other type 507 apps take
        // isChecked; with appDataFlag, checked apps get type 3 and the real size, otherwise type 1
        // and the APK size.
        if (appLeafModules == null) {
            return;
        }
        int length = appLeafModules.size();
        for (int i = 0; i < length; i++) {
            AppModule leafModule = appLeafModules.get(i);
            if (leafModule == null) {
                continue;
            }
            if (leafModule.getType() != 507) {
                continue;
            }
            if (leafModule.isAppLocked()) {
                leafModule.setChecked(false);
                leafModule.setAppCheckType(-1);
                leafModule.setCheckedSize(0L);
            } else {
                // The bundle-tip flag is stored on each app so the UI can show the tip next to the
                // app left unchecked.
                boolean isBundleTip = BundleAppBackupUtils.isShowBundleAppTips(leafModule);
                leafModule.setShowBundleTip(isBundleTip);
                boolean checked = isChecked;
                if (isBundleTip) {
                    // An app that shows the bundle tip is left unchecked; other apps keep
                    // isChecked.
                    checked = false;
                }
                leafModule.setChecked(checked);

                if (checked) {
                    if (appDataFlag) {
                        leafModule.setAppCheckType(3);
                        leafModule.setCheckedSize(leafModule.getRealSize());
                    } else {
                        leafModule.setAppCheckType(1);
                        leafModule.setCheckedSize(leafModule.getApkSize());
                    }
                } else {
                    leafModule.setAppCheckType(-1);
                    leafModule.setCheckedSize(0L);
                }
            }
        }
    }

    public long getContactCheckedSize() {
        // Adds the real sizes of checked accounts; 0 before contacts are parsed.
        long ret = 0;
        if (contactItems == null) {
            return 0L;
        }
        int length = contactItems.size();
        for (int i = 0; i < length; i++) {
            SortableModule module = contactItems.get(i);
            if (module == null) {
                continue;
            }
            if (module.isChecked()) {
                ret += module.getRealSize();
            }
        }
        return ret;
    }

    public int getContactCheckedCount() {
        // Adds the entry counts of checked accounts.
        int ret = 0;
        if (contactItems == null) {
            return 0;
        }
        for (int i = 0, size = contactItems.size(); i < size; i++) {
            SortableModule module = contactItems.get(i);
            if (module != null && module.isChecked()) {
                ret += module.getTotalCount();
            }
        }
        return ret;
    }

    public long getOtherCheckedSize() {
        // Same sum as getOtherTotalSize: checked and unlocked items only.
        long ret = 0;
        if (otherItems == null) {
            return 0L;
        }

        for (int i = 0, size = otherItems.size(); i < size; i++) {
            SortableModule module = otherItems.get(i);
            if (module == null) {
                continue;
            }
            if (module.isChecked() && !module.isAppLocked()) {
                ret += module.getRealSize();
            }
        }
        return ret;
    }

    public int countOtherSelected() {
        // Counts enabled items whatever their checked state; buildOtherModuleItems disables the
        // "other" module when this is zero.
        int other = 0;
        if (otherItems == null) {
            return 0;
        }
        for (SortableModule m : otherItems) {
            if (m == null) {
                continue;
            }
            if (m.isEnabled()) {
                other++;
            }
        }
        return other;
    }

    public void updateSmsItemInfo(BaseModule module, List<SortableModule> smsModules, boolean isChecked) {
        // Unsupported sub-modules are left out of every total. Example: supported sms with 120
        // entries and backup size 4000 beside an unsupported rcs gives a total of 120 and 4000.
        // The checked count equals the total only when isChecked and the total is positive.
        if (module == null || smsModules == null || smsModules.isEmpty()) {
            BackupLog.e("DataGridSelectOperation", "updateSmsItemInfo: module or smsDBModules is empty.");
            return;
        }

        long totalSize = 0L;
        int totalCount = 0;
        int checkedCount = 0;
        // 过滤不支持备份模块
        for (SortableModule subModule : smsModules) {
            if (subModule == null || !subModule.isModuleSupported()) {
                continue;
            }
            totalSize += subModule.getBackupSize();
            totalCount += subModule.getTotalCount();
            checkedCount += subModule.getTotalCount();
        }
        module.setCheckedSize(totalSize);
        if (totalCount > 0 && isChecked) {
            module.setChecked(true);
            module.setCheckedCount(totalCount);
        } else {
            module.setChecked(false);
            module.setCheckedCount(0);
        }
        module.setTotalCount(checkedCount);
        module.setTotalSize(totalSize);
    }

    public void updateRecorderItemInfo(BaseModule module, List<SortableModule> recorderModules, boolean isChecked) {
        // Only sub-modules that support backup are added. The module is checked only when
        // isChecked holds and both size and count are positive; otherwise the checked values are
        // zeroed.
        if (module == null || recorderModules == null || recorderModules.isEmpty()) {
            BackupLog.e("DataGridSelectOperation", "updateRecorderItemInfo: module or recorderDbModules is empty.");
            return;
        }

        long totalSize = 0L;
        int totalCount = 0;
        // 过滤不支持备份模块
        for (SortableModule subModule : recorderModules) {
            if (subModule == null || !subModule.isSupportBackup()) {
                continue;
            }
            totalSize += subModule.getRealSize();
            totalCount += subModule.getTotalCount();
        }
        if (totalSize > 0 && isChecked && totalCount > 0) {
            module.setCheckedSize(totalSize);
            module.setChecked(true);
            module.setCheckedCount(totalCount);
        } else {
            module.setChecked(false);
            module.setCheckedCount(0);
            module.setCheckedSize(0L);
        }
    }

    public void updateGridDbItemInfo(BaseModule dbModule, boolean isChecked) {
        // Database-type modules are all or nothing: checking stores the module's own name as its
        // only file entry and copies the total count and real size into the checked values.
        if (dbModule == null) {
            BackupLog.e("DataGridSelectOperation", "[updateGridDbItemInfo] BaseModule is null.");
            return;
        }

        dbModule.setChecked(isChecked);
        dbModule.setAllSelected(isChecked);

        Map<String, List<String>> map = dbModule.getFilePaths();
        if (map == null) {
            map = new HashMap<String, List<String>>();
        }
        if (isChecked) {
            List<String> file = new ArrayList<String>();
            file.add(dbModule.getLogicName());
            map.put(dbModule.getLogicName(), file);
            dbModule.setCheckedCount(dbModule.getTotalCount());
            dbModule.setCheckedSize(dbModule.getRealSize());
        } else {
            map.clear();
            dbModule.setCheckedCount(0);
            dbModule.setCheckedSize(0L);
        }
    }

    public final void updateAppsTotalSize(BaseModule appModule) {
        // With appDataFlag each app adds its real size, otherwise its APK size; locked apps are
        // included.
        if (appLeafModules == null) {
            return;
        }
        long appSizeAll = 0L;
        int size = appLeafModules.size();
        for (int i = 0; i < size; i++) {
            AppModule module = appLeafModules.get(i);
            if (module == null) {
                continue;
            }
            // 判断显示数据大小真实值还是APP模块 标识
            appSizeAll += appDataFlag ? module.getRealSize() : module.getApkSize();
        }
        appModule.setTotalSize(appSizeAll);
    }

    public void checkAppModule() {
        // Type 507 is the app module built by initAppLeafModules; its total size is recalculated
        // after it is marked as loaded.
        BaseModule appModule = getModuleByType(507);
        if (appModule != null) {
            appModule.setDataLoaded(true);
            updateAppsTotalSize(appModule);
        }
    }

    public void updateOtherTotalSize(BaseModule otherModule) {
        // otherItems must be non-null; locked items are left out of the total.
        long otherSizeAll = 0L;
        Iterator<SortableModule> otherIt = otherItems.iterator();
        while (otherIt.hasNext()) {
            SortableModule module = otherIt.next();
            // 模块为空或已锁定不统计
            if (module == null || module.isAppLocked()) {
                continue;
            }
            otherSizeAll += module.getRealSize();
        }
        otherModule.setTotalSize(otherSizeAll);
    }

    public void saveModuleDiff(BaseModule module) {
        // Collects the files of the module and its paired media module and writes them through
        // MediaCacheHelper. A restore operation writes plain paths; a backup operation writes path
        // and diff lines through saveDiffInfo.
        if (module == null) {
            return;
        }

        // 数量为0时，不存差异
        if (module.getCheckedCount() == 0) {
            return;
        }

        List<String> relatedFiles = getRelatedFiles(module);

        if (!relatedFiles.isEmpty()) {
            if (this instanceof RestoreGridSelectOperation) {
                BackupLog.i("DataGridSelectOperation", "Restore, will not save diff info with filepath.");
                MediaCacheHelper.writeMediaFileSet(
                    HwBackupBaseApplication.getInstance(),
                    getMediaTypeName(module),
                    relatedFiles.toArray(new String[relatedFiles.size()]));
            } else {
                BackupLog.i("DataGridSelectOperation", "Backup, will save diff info with filepath.");
                saveDiffInfo(relatedFiles, module.getType(), getMediaTypeName(module));
            }
        }
    }

    public final List<String> getRelatedFiles(BaseModule module) {
        // Media types 503 to 506 are paired with 512 to 515, both ways round. The paired module's
        // file list is appended to the list that getFileList returned, and that list is what comes
        // back.
        List<String> relatedFileAndThumbs = module.getFileList();
        BaseModule related = null;
        int type = module.getType();
        switch (type) {
            case 503:
                related = getModuleByType(512);
                break;
            case 504:
                related = getModuleByType(513);
                break;
            case 505:
                related = getModuleByType(514);
                break;
            case 506:
                related = getModuleByType(515);
                break;
            case 512:
                related = getModuleByType(503);
                break;
            case 513:
                related = getModuleByType(504);
                break;
            case 514:
                related = getModuleByType(505);
                break;
            case 515:
                related = getModuleByType(506);
                break;
            default:
                break;
        }

        if (related != null && relatedFileAndThumbs != null) {
            relatedFileAndThumbs.addAll(related.getFileList());
        }

        return relatedFileAndThumbs;
    }

    public final String getMediaTypeName(BaseModule module) {
        // The paired types 512 to 515 map to photo, audio, video and doc; every other type, such
        // as 503, uses its own logic name.
        String typeName;
        switch (module.getType()) {
            case 512:
                typeName = "photo";
                break;
            case 513:
                typeName = "audio";
                break;
            case 514:
                typeName = "video";
                break;
            case 515:
                typeName = "doc";
                break;
            default:
                typeName = module.getLogicName();
                break;
        }

        return typeName;
    }

    public final void saveDiffInfo(List<String> restoredFiles, int type, String typeName) {
        // Each line is the path, a semicolon, then the diff entry for that path. A path with no
        // diff entry gets the text "null", as Java string concatenation does.
        List<String> waitingToSave = new ArrayList<String>();

        Map<String, String> fileDiffMaps = MediaCacheHelper.getInstance().getDiffMapByType(type);
        for (String filePath : restoredFiles) {
            if (filePath == null) {
                continue;
            }
            String fileContent = filePath + ";" + fileDiffMaps.get(filePath);
            waitingToSave.add(fileContent);
        }

        MediaCacheHelper.writeMediaFileSet(HwBackupBaseApplication.getInstance(), typeName,
            waitingToSave.toArray(new String[waitingToSave.size()]));
    }

    public final int countMapItems(Map<String, List<String>> map) {
        // Sums the sizes of all value lists; null map, entries or lists add nothing. Example:
        // {a=[x, y], b=[z]} gives 3.
        int count = 0;
        if (map == null) {
            return 0;
        }
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            List<String> value = entry.getValue();
            if (value == null) {
                continue;
            }
            count += value.size();
        }
        return count;
    }

    public void updateMediaItemInfo(BaseModule module, int totalNum, long totalSize, long filesSize,
        long checkedSize) {
        // The selected paths are read back from DialogConfig for the module's type, so callers
        // must store the new path list there first, as applyModulesChecked does.
        if (module != null) {
            BackupLog.i("DataGridSelectOperation", "updateMediaItemInfo, module name = " + module.getLogicName()
                + ", realSize = " + module.getRealSize());

            module.setTotalCount(totalNum);
            module.setRealSize(totalSize);
            module.setCheckedSize(filesSize);
            module.setCheckedFilesSize(checkedSize);

            // get the selected files
            Map<String, List<String>> filePaths = DialogConfig.getInstance().getPathList(module.getType());
            module.setFilePaths(filePaths);
            int count = countMapItems(filePaths);
            module.setCheckedCount(count);
            // The marked and checked flags are only changed for modules with sub-items or for
            // enabled ones, as in setModuleFiles.
            if (module.hasSubItems() || (module.isEnabled())) {
                if (count > 0) {
                    module.setMarked(true);
                    module.setChecked(true);
                } else {
                    module.setMarked(false);
                    module.setChecked(false);
                }
            }
            // 勾选文件为全量则勾选标识设为全量标识，部分量则设为部分量标识
            if (count == totalNum) {
                module.setAllSelected(true);
            } else {
                module.setAllSelected(false);
            }
        }
    }

    public void parseAccountInfo(Bundle accountsBundle, SortableModule.ModuleInfo module) {
        // Only keys present in the bundle overwrite the account fields.
        if (accountsBundle == null || module == null) {
            return;
        }
        if (accountsBundle.containsKey("AccountName")) {
            module.setAccountName(accountsBundle.getString("AccountName"));
        }
        if (accountsBundle.containsKey("AccountType")) {
            module.setAccountType(accountsBundle.getString("AccountType"));
        }
        if (accountsBundle.containsKey("ContactType")) {
            module.setContactType(accountsBundle.getInt("ContactType"));
        }
    }

    public boolean isContactsAndAppsReady() {
        return contactsLoaded && appsLoaded;
    }

    public boolean isAppInfoLoaded() {
        return appInfoLoaded;
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    public void setPartialSelect(boolean partialSelect) {
        this.partialSelect = partialSelect;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setBackupBopd(boolean backupBopd) {
        this.backupBopd = backupBopd;
    }

    /**
     * [将其他系统分类全选中或全不选]
     */
    public void setOtherItemsChecked(boolean isChecked) {
        // Unsupported and locked items are never changed. An item takes isChecked when it has
        // entries or backup data, or for any item under auto-backup without partial select.
        if (otherItems == null) {
            return;
        }

        int size = otherItems.size();
        for (int i = 0; i < size; i++) {
            SortableModule module = otherItems.get(i);
            if (module == null) {
                continue;
            }
            // 若不支持备份则直接返回(防止本不支持备份的被点成支持备份的)
            if (!module.isModuleSupported()) {
                continue;
            }
            if (module.isAppLocked()) {
                continue;
            }

            // data or size exist
            boolean hasItem = ((module.getTotalCount() > 0) || (module.isSupportBackup()) && (module.getBackupSize() > 0));

            if (((mediaAutoBackup) && (!partialSelect)) || hasItem) {
                module.setChecked(isChecked);
            }
        }
    }

    public void setRecorderItemsChecked(boolean isChecked) {
        // A recorder item changes only when it has a positive size, supports backup and has a
        // positive count.
        if (recorderItems == null || recorderItems.isEmpty()) {
            return;
        }
        for (SortableModule module : recorderItems) {
            if (module == null) {
                continue;
            }
            if (module.getRealSize() <= 0L) {
                continue;
            }
            if (!module.isSupportBackup()) {
                continue;
            }
            if (module.getTotalCount() <= 0) {
                continue;
            }
            // 根据是否备份设置是否选中
            module.setChecked(isChecked);
        }
    }

    public void setSmsItemsChecked(boolean isChecked) {
        // A message item changes only when it has entries and is supported.
        if (smsItems == null || smsItems.isEmpty()) {
            return;
        }
        for (SortableModule module : smsItems) {
            if (module == null) {
                continue;
            }
            if (module.getTotalCount() <= 0) {
                continue;
            }
            if (!module.isModuleSupported()) {
                continue;
            }
            // 根据是否备份设置是否选中
            module.setChecked(isChecked);
        }
    }

    public void setContactItemsChecked(boolean isChecked) {
        // Accounts with no entries keep their current checked state.
        if (contactItems == null) {
            return;
        }
        int size = contactItems.size();
        for (int i = 0; i < size; i++) {
            BaseModule module = contactItems.get(i);
            if (module == null) {
                continue;
            }
            if (module.getTotalCount() <= 0) {
                continue;
            }
            // 根据是否备份设置是否选中
            module.setChecked(isChecked);
        }
    }

    public void setModuleChecked(BaseModule m, boolean isChecked) {
        // Uses the shared MediaModuleWorker singleton.
        applyModulesChecked(MediaModuleWorker.getInstance(), m, isChecked);
    }

    public final void applyModulesChecked(MediaModuleWorker mediaWorker, BaseModule m, boolean isChecked) {
        // Dispatches on type: contact, database, message, media, app, other and recorder modules
        // each refresh their children first and then copy their totals into m. Afterwards
        // allSelected follows isChecked, and auto-backup without partial select forces the checked
        // flag too.
        if (m == null) {
            BackupLog.w("DataGridSelectOperation", "setModulesChecked: m should not be null.");
            return;
        }
        int type = m.getType();
        switch (type) {
            case 500:
                // Accounts are updated first because the module's size and count are added up from
                // the resulting per-account checked state.
                setContactItemsChecked(isChecked);
                long contactSize = getContactCheckedSize();
                setModuleSizeAndCount(m, contactSize, getContactCheckedCount());
                break;

            case 501:
            case 520:
            case 522:
                updateGridDbItemInfo(m, isChecked);
                break;

            case 502:
                setSmsItemsChecked(isChecked);
                updateSmsItemInfo(m, getSmsItems(), isChecked);
                break;

            case 503:
            case 504:
            case 505:
            case 506:
            case 512:
            case 513:
            case 514:
            case 515:
                // 设置媒体文件选中状态并刷新数
                mediaWorker.setModulesChecked(type, isChecked);

                // Stored before updateMediaItemInfo because that method reads the path list back
                // from DialogConfig.
                DialogConfig.getInstance().setPathList(type, mediaWorker.getCheckedPathMap(type));

                updateMediaItemInfo(m,
                    mediaWorker.getTotalNum(type),
                    mediaWorker.getRealSizeSum(type),
                    mediaWorker.sumModuleSelectedSize(type),
                    mediaWorker.sumModuleCheckedSize(type));

                BackupLog.i("DataGridSelectOperation", "GridBaseModule setModulesChecked BaseModule:" + m);
                // 保存差异信息
                saveModuleDiff(m);
                break;

            case 507:
                // Apps are updated before setModuleFiles reads back their sizes and checked
                // package names.
                setAppsChecked(isChecked);
                setModuleFiles(m, getAppsTotalSize(), getCheckedAppPackages());
                break;

            case 508:
                // Items are updated first so the size and names below reflect the new checked
                // state.
                setOtherItemsChecked(isChecked);
                setModuleFiles(m, getOtherTotalSize(), getCheckedOtherNames());
                break;

            case 521:
                // Children go first, then the module's checked values are recalculated from them.
                setRecorderItemsChecked(isChecked);
                updateRecorderItemInfo(m, getRecorderItems(), isChecked);
                break;

            default:
                break;
        }

        m.setAllSelected(isChecked);
        if ((mediaAutoBackup) && (!partialSelect)) {
            m.setChecked(isChecked);
        }
    }

    public void setPartOfModulesChecked(BaseModule m, boolean isChecked, String[] name) {
        applyPartOfModulesChecked(MediaModuleWorker.getInstance(), m, isChecked, name);
    }

    public final void applyPartOfModulesChecked(MediaModuleWorker mediaWorker, BaseModule m, boolean isChecked,
        String[] names) {
        // The names are file paths for media types, "package :type" entries for apps and logic
        // names for system items. A partial choice always leaves allSelected false.
        if (m == null) {
            BackupLog.w("DataGridSelectOperation", "setPartOfModulesChecked: m should not be null.");
            return;
        }
        int type = m.getType();
        switch (type) {
            case 503:
            case 504:
            case 505:
            case 506:
            case 512:
            case 513:
            case 514:
            case 515:
                mediaWorker.setModulesCheckedByPath(type, names);
                DialogConfig.getInstance().setPathList(type, mediaWorker.getCheckedPathMap(type));
                updateMediaItemInfo(m,
                    mediaWorker.getTotalNum(type),
                    mediaWorker.getRealSizeSum(type),
                    mediaWorker.sumModuleSelectedSize(type),
                    mediaWorker.sumModuleCheckedSize(type));

                BackupLog.i("DataGridSelectOperation", "GridBaseModule setModulesChecked BaseModule:" + m);
                // 保存差异信息
                saveModuleDiff(m);
                break;
            case 507:
                setPartOfAppsChecked(names);
                setModuleFiles(m, getAppsTotalSize(), getCheckedAppPackages());
                break;
            case 508:
                setPartOfOtherChecked(names);
                long otherSize = getOtherCheckedSize();
                List<String> otherNames = getCheckedOtherNames();

                // Checked exactly when at least one system item is checked and unlocked;
                // otherNames is never null here because getCheckedOtherNames returns a list in
                // every case.
                if (otherNames != null) {
                    m.setCheckedSize(otherSize);
                    m.setCheckedCount(otherNames.size());
                    if (otherNames.size() > 0) {
                        m.setChecked(true);
                    } else {
                        m.setChecked(false);
                    }
                }
                break;
            default:
                break;
        }
        if (m != null) {
            m.setAllSelected(false);
        }
    }

    /**
     * The app module is checked only when marked with entries; otherwise it is unchecked.
     */
    public void setAllAppChecked() {
        // gridModules must be loaded; only type 507 modules are passed on, checked when marked and
        // holding entries.
        MediaModuleWorker mediaWorker = MediaModuleWorker.getInstance();
        int size = gridModules.size();
        BackupLog.i("DataGridSelectOperation", "setAllAppChecked, size = " + size);
        for (int i = 0; i < size; i++) {
            BaseModule module = gridModules.get(i);
            if (module != null && module.getType() == 507) {
                applyModulesChecked(mediaWorker, module, module.isMarked() && module.getTotalCount() > 0);
            }
        }
    }

    public void setAllModulesChecked() {
        // gridModules must be loaded and hold no null entries. A restore operation checks every
        // unlocked module through applyModulesChecked; a backup operation takes one of the two
        // branches below.
        MediaModuleWorker mediaWorker = MediaModuleWorker.getInstance();
        int size = gridModules.size();
        BackupLog.i("DataGridSelectOperation", "setAllModulesChecked, size = " + size);
        for (int i = 0; i < size; i++) {
            BaseModule module = gridModules.get(i);
            if (module.isAppLocked()) {
                continue;
            }
            if (this instanceof RestoreGridSelectOperation) {
                applyModulesChecked(mediaWorker, module, true);
            } else {
                // Modules without sub-items, except wechat_record, are marked and checked directly
                // without touching any children.
                if (!module.hasSubItems() && !"wechat_record".equals(module.getLogicName())) {
                    module.setMarked(true);
                    module.setChecked(true);
                }
                // Reads as: sub-items with entries, or auto-backup; either way the module is
                // marked and its children checked.
                if (module.hasSubItems() && module.getTotalCount() > 0 || mediaAutoBackup) {
                    module.setMarked(true);
                    applyModulesChecked(mediaWorker, module, true);
                }
            }
        }
    }

    public void clearCheckedState() {
        // In SD-card mode only the SD media modules are cleared; otherwise the sub-lists, media
        // types 503 to 506 and every grid module lose their checks. The DialogConfig lists are
        // cleared in both cases.
        if (!MediaCacheState.isSdCardMode()) {
            setContactItemsChecked(false);
            setAppsChecked(false);
            setOtherItemsChecked(false);
            setSmsItemsChecked(false);
            MediaModuleWorker.getInstance().setModulesChecked(503, false);
            MediaModuleWorker.getInstance().setModulesChecked(504, false);
            MediaModuleWorker.getInstance().setModulesChecked(505, false);
            MediaModuleWorker.getInstance().setModulesChecked(506, false);
            int size = gridModules.size();
            for (int i = 0; i < size; i++) {
                BaseModule module = gridModules.get(i);
                if (module != null) {
                    module.setCheckedCount(0);
                    module.setCheckedSize(0L);
                    module.setMarked(false);
                    module.setChecked(false);
                    module.setAllSelected(false);
                    Map<String, List<String>> map = module.getFilePaths();
                    if (map != null) {
                        map.clear();
                    }
                }
            }
        } else {
            clearMediaSdModules();
        }
        DialogConfig.getInstance().clearLists();
    }

    public final void clearMediaSdModules() {
        // Clears the SD media types 512 to 515 in the worker and resets every media module's
        // checked state and file map; nothing happens while mediaModules is null.
        if (mediaModules != null) {
            MediaModuleWorker.getInstance().setModulesChecked(512, false);
            MediaModuleWorker.getInstance().setModulesChecked(513, false);
            MediaModuleWorker.getInstance().setModulesChecked(514, false);
            MediaModuleWorker.getInstance().setModulesChecked(515, false);
            int size = mediaModules.size();
            for (int i = 0; i < size; i++) {
                BaseModule module = mediaModules.get(i);
                if (module != null) {
                    module.setCheckedCount(0);
                    module.setCheckedSize(0L);
                    module.setMarked(false);
                    module.setChecked(false);
                    module.setAllSelected(false);
                    Map<String, List<String>> map = module.getFilePaths();
                    if (map != null) {
                        map.clear();
                    }
                }
            }
        }
    }

    public void saveGridItems() {
        // selectable starts true for each save and may be cleared by buildExeItems. A module is
        // listed when it is supported and has checked entries, has checked SD files, or is a
        // checked recorder; the result becomes the DialogConfig item list.
        ArrayList<BackupItemInfo> exeItems = new ArrayList<BackupItemInfo>();
        int size = gridModules.size();
        setSelectable(true);
        for (int i = 0; i < size; i++) {
            BaseModule module = gridModules.get(i);
            if ((module.getCheckedCount() > 0 || hasMediaSdChecked(module)
                || module.getType() == 521 && module.isChecked()) && module.isModuleSupported()) {
                exeItems.addAll(buildExeItems(module));
            }
        }
        DialogConfig.getInstance().setItemList(exeItems);
    }

    public final boolean hasMediaSdChecked(BaseModule module) {
        // Only media types 503 to 506 have SD counterparts; with no media list the answer is
        // false.
        boolean hasChecked = false;
        if (mediaModules != null && module != null) {
            BaseModule sdModule = null;
            switch (module.getType()) {
                case 503:
                    sdModule = getModuleByType(512);
                    break;
                case 504:
                    sdModule = getModuleByType(513);
                    break;
                case 505:
                    sdModule = getModuleByType(514);
                    break;
                case 506:
                    sdModule = getModuleByType(515);
                    break;
                default:
                    break;
            }
            if (sdModule != null && sdModule.getCheckedCount() > 0) {
                hasChecked = true;
            }
        }
        return hasChecked;
    }

    public final void buildOtherModuleItems(Bundle savedBundle) {
        // A non-empty bundle rebuilds otherItems from systemModuleNames; an empty one keeps the
        // old list and only refreshes the "other" module.
        if (savedBundle.size() > 0) {
            if (otherItems == null) {
                otherItems = new ArrayList<SortableModule>();
            } else {
                otherItems.clear();
            }

            ArrayList<String> lockedApps = getLockedAppModules();
            for (String name : systemModuleNames) {
                SortableModule systemModule = createSystemModule(name, savedBundle);
                if (systemModule == null) {
                    continue;
                }

                // The "setting" item is capped at a count of 1.
                if ((systemModule.getLogicName().equals("setting")) && (systemModule.getTotalCount() > 1)) {
                    systemModule.setTotalCount(1);
                }

                // As written, this holds exactly when the item is supported; a locked item below
                // is then disabled either way.
                if ((systemModule.isModuleSupported())
                    && ((systemModule.getTotalCount() > 0) || (systemModule.isModuleSupported()))) {
                    systemModule.setEnabled(true);
                } else {
                    systemModule.setEnabled(false);
                }
                if (lockedApps.contains(name)) {
                    systemModule.setAppLocked(true);
                    systemModule.setEnabled(false);
                }

                otherItems.add(systemModule);
            }
        }

        // The "other" module's count is the number of items built, its size comes from
        // updateOtherTotalSize, and it is disabled with a zero count when no item is enabled.
        if (otherItems != null) {
            BaseModule otherModule = getGridModuleByName("other");
            int otherCount = countOtherSelected();
            if (otherModule != null) {
                otherModule.setEnabled(true);
                otherModule.setDataLoaded(true);
                setModuleCount(otherModule, otherItems.size());
                updateOtherTotalSize(otherModule);
                if (otherCount == 0) {
                    otherModule.setEnabled(false);
                    otherModule.setTotalCount(0);
                }
            }
        }
    }

    public void setPartOfOtherChecked(String[] moduleNames) {
        // Listed items that are unsupported or locked are unchecked. Listed items that have
        // entries, backup data, or fall under auto-backup without partial select are checked with
        // their real size. Other listed items keep their state, and unlisted items are unchecked.
        if (otherItems == null || moduleNames == null || moduleNames.length <= 0) {
            return;
        }
        List<String> moduleNameList = ArrayUtils.toList(moduleNames);
        int length = otherItems.size();
        for (int i = 0; i < length; i++) {
            SortableModule module = otherItems.get(i);
            if (module == null) {
                continue;
            }
            if (moduleNameList.contains(module.getLogicName())) {
                if (!module.isModuleSupported() || module.isAppLocked()) {
                    module.setChecked(false);
                    module.setCheckedSize(0L);
                } else {
                    boolean isChecked = module.getTotalCount() > 0 || ((mediaAutoBackup) && (!partialSelect));
                    boolean hasMedia = (module.isSupportBackup() && (module.getBackupSize() > 0L));
                    if (isChecked || hasMedia) {
                        module.setChecked(true);
                        module.setCheckedSize(module.getRealSize());
                    }
                }
            } else {
                module.setChecked(false);
                module.setCheckedSize(0L);
            }
        }
    }

    public void release() {
        // Aborts the running task through the parent before stopping both loaders.
        super.abortTask();
        stopContactLoader();
        stopExtraLoader();
    }

    /**
     * Closes the operation with its screen: the loaders stop, so none reports to a page that is
     * gone. Unlike release, the task on the service is not aborted.
     */
    public void close() {
        stopContactLoader();
        stopExtraLoader();
    }

    public void releaseResources() {
        // Releases the shared media worker's modules and clears the DialogConfig lists, which are
        // shared with other operations.
        MediaModuleWorker.getInstance().releaseModules();
        DialogConfig.getInstance().clearLists();
    }

    /**
     * Hook: the backup time of the record to load; the restore operation keeps it.
     */
    public void onLoadStart(String backupTime) {
    }

    /**
     * Hook: the name of the record to load; the restore operation keeps it.
     */
    public void onLoadError(String backupName) {
    }

    /**
     * Counts and sizes come from MediaModuleWorker, not from the bundle. A missing grid module
     * ends the whole loop, so later SD names are left untouched; a missing bundle marks only that
     * module as empty.
     */
    public final void setMediaSdModules(Bundle savedBundle) {
        Bundle mediaBundle;
        BaseModule mediaModule;
        MediaModuleWorker mediaWorker = MediaModuleWorker.getInstance();
        for (String mName : sdModuleNames) {
            // Names that BackupObject does not treat as media are skipped.
            if (!BackupObject.isMediaModule(mName)) {
                continue;
            }
            mediaBundle = null;
            if (savedBundle != null && savedBundle.containsKey(mName)) {
                mediaBundle = savedBundle.getBundle(mName);
            }
            mediaModule = getGridModuleByName(mName);
            if (mediaModule == null) {
                return;
            }
            if (mediaBundle == null) {
                mediaModule.setTotalCount(0);
                mediaModule.setEnabled(true);
                mediaModule.setDataLoaded(true);
                continue;
            }
            mediaModule.setDataLoaded(true);
            // The grid module's type selects the worker's totals, so the SD module types must
            // match those the worker keeps.
            mediaModule.setTotalCount(mediaWorker.getTotalNum(mediaModule.getType()));
            mediaModule.setRealSize(mediaWorker.getRealSizeSum(mediaModule.getType()));
            mediaModule.setTotalSize(mediaWorker.getRealSizeSum(mediaModule.getType()));
        }
    }

    /**
     * Media counts are read from the bundle. As with SD modules, a missing grid module ends the
     * loop for all remaining names; a missing bundle marks only that module as empty.
     */
    public final void parseMediaModules(Bundle savedBundle) {
        Bundle mediaBundle;
        BaseModule mediaModule;
        for (String mName : moduleNames) {
            if ((mName == null) || (!BackupObject.isMediaModule(mName))) {
                continue;
            }
            mediaBundle = null;
            if ((savedBundle != null) && (savedBundle.containsKey(mName))) {
                mediaBundle = savedBundle.getBundle(mName);
            }
            mediaModule = getGridModuleByName(mName);
            if (mediaModule == null) {
                return;
            }
            if (mediaBundle == null) {
                BackupLog.i("DataGridSelectOperation", "mediaBundle is null");
                mediaModule.setTotalCount(0);
                mediaModule.setEnabled(true);
                mediaModule.setDataLoaded(true);
                continue;
            }
            // Count and size come from the bundle's ModuleCount and ModuleSize keys.
            parseModuleCountAndSize(mediaBundle, mediaModule);
        }
    }

    /**
     * 根据联系人集合，设置总条数和总大小
     */
    public void parseContactModule(Bundle contactBundle, BaseModule contact) {
        if (contact == null) {
            return;
        }
        Bundle countAndSize = parseContactBundle(contactBundle);
        if (countAndSize != null) {
            // Totals are set only when parseContactBundle returns a bundle; otherwise the module
            // keeps its old values.
            contact.setTotalCount(countAndSize.getInt("ModuleCount"));
            contact.setRealSize(countAndSize.getLong("ModuleSize"));
            contact.setTotalSize(countAndSize.getLong("ModuleSize"));
        }
    }

    public Bundle parseContactBundle(Bundle contactBundle) {
        // Rebuilds contactItems with one sub-module per account bundle. Example: accounts with 100
        // entries and 2000 bytes and with 20 entries and 300 bytes give 120 and 2300, and
        // contactModuleCount grows by 2. A key whose value is not a bundle ends the loop, so
        // accounts after it are not read.
        if (contactBundle == null) {
            return null;
        }

        Bundle countAndSize = null;
        long totalSize = 0L;
        int totalNum = 0;
        if (contactItems != null) {
            contactItems.clear();
        }
        SortableModule subModule;
        Bundle accountsBundle;
        for (Iterator<String> ite = contactBundle.keySet().iterator(); ite.hasNext(); ) {
            accountsBundle = contactBundle.getBundle(ite.next());
            if (accountsBundle == null) {
                break;
            } else {
                subModule = new SortableModule(500);
                subModule.setSizeReady(true);
                // 联系人设置模块条目数
                int tempNum = accountsBundle.getInt("ModuleCount");
                subModule.setTotalCount(tempNum);
                totalNum += tempNum;
                if (tempNum > 0) {
                    contactModuleCount++;
                }
                // 联系人设置模块大小
                long tempSize = accountsBundle.getLong("ModuleSize");
                subModule.setRealSize(tempSize);
                totalSize += tempSize;
                // 解析联系人账户信息
                SortableModule.ModuleInfo accountInfo = new SortableModule.ModuleInfo();
                parseAccountInfo(accountsBundle, accountInfo);
                subModule.setAccountInfo(accountInfo);
                accountInfo.setIcon(HwBackupBaseApplication.getInstance().getResources()
                    .getDrawable(DrawableRes.contact_phone));
                // Contact type 0 gets the phone label and types 1 and 3 the SIM label; type 2
                // accounts get their label and icon later in prepareAccountInfo.
                if (accountInfo.getContactType() == 0) {
                    accountInfo.setLabelResId(StringIds2.phone_text);
                } else if (accountInfo.getContactType() == 1 || accountInfo.getContactType() == 3) {
                    accountInfo.setLabelResId(StringIds2.sim_card);
                }
                if (contactItems == null) {
                    contactItems = new ArrayList<SortableModule>();
                }
                contactItems.add(subModule);
            }
        }
        if (contactItems != null) {
            // Sorted with SortableModule's natural order. Null is returned only when contactItems
            // was null and no account was read.
            Collections.sort(contactItems);
            countAndSize = new Bundle();
            countAndSize.putInt("ModuleCount", totalNum);
            countAndSize.putLong("ModuleSize", totalSize);
        }

        return countAndSize;
    }

    public final void addContactTypes(ArrayList<Integer> modules) {
        // Types handled by parseSystemModules; every other grid type is skipped there.
        modules.add(Integer.valueOf(500));
        modules.add(Integer.valueOf(502));
        modules.add(Integer.valueOf(501));
        modules.add(Integer.valueOf(522));
        modules.add(Integer.valueOf(520));
    }

    public final void parseSystemModules(Bundle savedBundle) {
        // Walks moduleNames. A missing grid module ends the whole method, skipping the message,
        // recorder and system-item parsing below. Listed types are marked loaded; contacts,
        // messages, memo and calendar get their own parsers and the rest plain count and size.
        ArrayList<Integer> modules = new ArrayList<Integer>();
        addContactTypes(modules);

        for (String name : moduleNames) {
            if (name == null) {
                continue;
            }
            BaseModule mModule = getGridModuleByName(name);
            if (mModule == null) {
                BackupLog.e("DataGridSelectOperation", "systemModule is null");
                return;
            }

            if (!modules.contains(mModule.getType())) {
                BackupLog.e("DataGridSelectOperation", "logicName = ", name, "type = ", Integer.valueOf(mModule.getType()));
                continue;
            }

            Bundle contactBundle = null;
            if (savedBundle.containsKey(name)) {
                contactBundle = savedBundle.getBundle(name);
            }
            if (contactBundle == null) {
                mModule.setTotalCount(0);
                mModule.setEnabled(true);
                mModule.setDataLoaded(true);
            } else {
                mModule.setEnabled(true);
                mModule.setDataLoaded(true);
                if ("contact".equals(name)) {
                    parseContactModule(contactBundle, mModule);
                } else if ("sms".equals(name)) {
                    // Gets the whole result bundle because message totals combine the top-level
                    // sms and rcs sub-bundles.
                    parseSmsBundle(savedBundle, mModule);
                } else if (("Memo".equals(name)) || ("calendar".equals(name))) {
                    Bundle module = null;
                    if (savedBundle.containsKey(name)) {
                        module = savedBundle.getBundle(name);
                    }
                    updateModuleFromBundle(module, mModule);
                } else {
                    parseModuleCountAndSize(contactBundle, mModule);
                }
            }
        }
        // Only non-TV devices list message and recorder modules, so their sub-items are built only
        // there.
        if (!UiUtil.isTvCharacteristic()) {
            parseSmsModules(savedBundle);
            parseRecorderModules(savedBundle);
        }
        buildOtherModuleItems(savedBundle);
    }

    public void parseModuleCountAndSize(Bundle module, BaseModule mModule) {
        // Keys that are missing leave the module's existing count or size in place.
        if (module == null || mModule == null) {
            return;
        }
        if (module.containsKey("ModuleCount")) {
            int total = module.getInt("ModuleCount");
            BackupLog.d("DataGridSelectOperation", "parseOthersInfo:totalnum =  " + total + "...." + mModule.getLogicName());
            mModule.setTotalCount(total);
        }
        if (module.containsKey("ModuleSize")) {
            long size = module.getLong("ModuleSize");
            mModule.setRealSize(size);
            mModule.setTotalSize(size);
        }
    }

    public final void updateModuleFromBundle(Bundle module, BaseModule mModule) {
        // Like parseModuleCountAndSize, but it also reads backup support and size, then enables
        // the module when it is supported and has entries or backup support.
        if (mModule == null || module == null) {
            return;
        }
        if (module.containsKey("ModuleCount")) {
            mModule.setTotalCount(module.getInt("ModuleCount"));
            if (module.containsKey("isSupportBackup") && module.containsKey("ModuleSize")) {
                mModule.setSupportBackup(module.getBoolean("isSupportBackup"));
                mModule.setBackupSize(module.getLong("ModuleSize"));
            }
        }
        if (module.containsKey("ModuleSize")) {
            long size = module.getLong("ModuleSize");
            mModule.setRealSize(size);
            mModule.setTotalSize(size);
        }
        mModule.setDataLoaded(true);
        if (mModule.isModuleSupported() && (mModule.getTotalCount() > 0 || mModule.isSupportBackup())) {
            mModule.setEnabled(true);
        } else {
            mModule.setEnabled(false);
        }
    }

    public void parseSmsModules(Bundle savedBundle) {
        // An empty bundle leaves smsItems as they were. smsModuleCount and supportedSmsCount keep
        // growing across calls.
        if (savedBundle == null) {
            return;
        }

        if (savedBundle.size() > 0) {
            smsItems.clear();
            Bundle smsInfo;
            BaseModule smsModle;
            for (String name : smsModuleNames) {
                if (name == null) {
                    continue;
                }
                //获取模块bundle
                smsInfo = savedBundle.getBundle(name);
                long smsSize = 0L;
                int smsCount = 0;
                if (smsInfo != null) {
                    if (smsInfo.containsKey("ModuleCount")) {
                        smsCount = smsInfo.getInt("ModuleCount");
                    }
                    if (smsCount > 0) {
                        smsModuleCount++;
                        if (smsInfo.containsKey("ModuleSize")) {
                            smsSize = smsInfo.getLong("ModuleSize");
                        }
                        smsModle = new SortableModule(502);
                        if ("sms".equals(name)) {
                            smsModle.setTitleResId(StringIds2.sms_mms);
                        } else if ("rcs".equals(name)) {
                            smsModle.setTitleResId(StringIds2.chat_message);
                        }
                        if (smsInfo.containsKey("is_module_supported")) {
                            smsModle.setModuleSupported(smsInfo.getBoolean("is_module_supported"));
                        }
                        if (smsInfo.containsKey("isSupportBackup")) {
                            smsModle.setSupportBackup(smsInfo.getBoolean("isSupportBackup"));
                        }
                        // 计算短信支持备份条数
                        if (smsModle.isModuleSupported()) {
                            supportedSmsCount += smsCount;
                        }
                        smsModle.setLogicName(name);
                        smsModle.setTotalCount(smsCount);
                        smsModle.setBackupSize(smsSize);
                        smsModle.setRealSize(smsSize);
                        smsItems.add((SortableModule) smsModle);
                    }
                }
            }
        }
    }

    /**
     * 设置其他模块信息
     */
    public void parseOtherInfo(Bundle accountsBundle, SortableModule module) {
        // Marks the item parsed and size-ready. The more-module count rises once for an item with
        // entries. An item with no entries also counts when auto-backup is on without partial
        // select, or when it supports backup with a positive size. Example: 0 entries,
        // isSupportBackup true and 500 bytes adds one.
        if (accountsBundle == null || module == null) {
            BackupLog.i("DataGridSelectOperation", "bundle or module is null");
            return;
        }
        module.setParsed(true);
        module.setSizeReady(true);
        if (accountsBundle.containsKey("ModuleCount")) {
            int totalNum = accountsBundle.getInt("ModuleCount");
            module.setTotalCount(totalNum);
            if (totalNum > 0) {
                moreModuleCount++;
            }
            if (accountsBundle.containsKey("isSupportBackup") && accountsBundle.containsKey("ModuleSize")) {
                boolean isSupportBackup = accountsBundle.getBoolean("isSupportBackup");
                module.setSupportBackup(isSupportBackup);
                long totalSize = accountsBundle.getLong("ModuleSize");
                module.setBackupSize(totalSize);
                if (totalNum == 0 && ((mediaAutoBackup && !partialSelect) || (isSupportBackup && totalSize > 0))) {
                    moreModuleCount++;
                }
            } else {
                // Without backup keys, an item with no entries counts only under auto-backup, and
                // its count is then hidden from display.
                if (totalNum == 0 && mediaAutoBackup && !partialSelect) {
                    moreModuleCount++;
                    module.setShowCount(false);
                }
            }

            BackupLog.i("DataGridSelectOperation", "parseOthersInfo : total num =  ", Integer.valueOf(totalNum), "....",
                module.getLogicName());
        }

        // The real size is read whether or not ModuleCount was present.
        if (accountsBundle.containsKey("ModuleSize")) {
            long fileSize = accountsBundle.getLong("ModuleSize");
            module.setRealSize(fileSize);
            BackupLog.i("DataGridSelectOperation", "fileSize =  " + fileSize + "....", module.getLogicName());
        }
    }

    public void putMediaFileNames(Bundle bundle) {
        // Each of photo, audio, video and doc adds its logic name when it or its SD counterpart
        // has checked files; the record key is added when type 517 has checks, and the mate flag
        // is always written.
        if (bundle == null) {
            return;
        }
        BaseModule photoModule = getModuleByType(503);
        // Reads as: the module has checked files, or its SD counterpart does.
        if (photoModule != null && photoModule.getCheckedCount() > 0 || hasMediaSdChecked(photoModule)) {
            bundle.putString("key_pic_file_name", photoModule.getLogicName());
        }
        BaseModule audioModule = getModuleByType(504);
        if (audioModule != null && audioModule.getCheckedCount() > 0 || hasMediaSdChecked(audioModule)) {
            bundle.putString("key_audio_file_name", audioModule.getLogicName());
        }
        BaseModule videoModule = getModuleByType(505);
        if (videoModule != null && videoModule.getCheckedCount() > 0 || hasMediaSdChecked(videoModule)) {
            bundle.putString("key_video_file_name", videoModule.getLogicName());
        }
        BaseModule docModule = getModuleByType(506);
        if (docModule != null && docModule.getCheckedCount() > 0 || hasMediaSdChecked(docModule)) {
            bundle.putString("key_doc_file_name", docModule.getLogicName());
        }
        BaseModule wechatModule = getModuleByType(517);
        if (wechatModule != null && wechatModule.getCheckedCount() > 0) {
            bundle.putString("key_wechat_file_name", "wechat_record");
        }
        BackupLog.i("DataGridSelectOperation", "KEY_IS_BACKUP_TO_MATE=", Boolean.valueOf(BackupMateUtils.isBackupMateActive()));
        bundle.putBoolean("key_is_backup_to_mate", BackupMateUtils.isBackupMateActive());
    }

    // 将微信聊天记录大小并入微信应用大小
    public void mergeWechatRecordSize() {
        // Runs only while wechatSize is 0 and support is on. The record module's real size moves
        // into the app with the matching package, adding to both its real and checked sizes.
        // Example: a record of 300 and an app of 1000 give an app of 1300 and a record of 0.
        if (wechatSize == 0L && wechatSupported) {
            for (AppModule module : appLeafModules) {
                if (module != null && module.getPackageName() != null
                    && module.getPackageName().equals("com.tencent.mm")) {
                    BaseModule wechatModule = getModuleByType(517);
                    if (wechatModule != null) {
                        wechatSize = wechatModule.getRealSize();
                        wechatModule.setRealSize(0L);
                        wechatModule.setCheckedSize(0L);
                        module.setRealSize(module.getRealSize() + wechatSize);
                        module.setCheckedSize(module.getCheckedSize() + wechatSize);
                    }
                }
            }
        }
    }

    public final void updateContactSelection() {
        // contactItems must be non-null; each account's icon and label come from its
        // authenticator.
        int size = contactItems.size();
        for (int i = 0; i < size; i++) {
            SortableModule module = contactItems.get(i);
            if (module == null) {
                continue;
            }
            prepareAccountInfo(module.getAccountInfo());
        }
    }

    public void prepareAccountInfo(SortableModule.ModuleInfo accountInfo) {
        // Only accounts of contact type 2 are matched, by account type against the installed
        // authenticators. The first match loads the icon and label from the authenticator's
        // package, falling back to the package name when it has no label id.
        if (accountInfo == null) {
            return;
        }
        ContextWrapper wrapper = HwBackupBaseApplication.getInstance();
        AuthenticatorDescription[] authenticatorTypes = AccountManager.get(wrapper).getAuthenticatorTypes();
        if (authenticatorTypes == null || authenticatorTypes.length <= 0) {
            return;
        }
        for (AuthenticatorDescription description : authenticatorTypes) {
            if (accountInfo.getContactType() == 2 && description != null
                && accountInfo.getAccountType().equals(description.type)) {
                try {
                    Context context = wrapper.createPackageContext(description.packageName, 0);
                    accountInfo.setIcon(context.getResources().getDrawable(description.iconId));
                    accountInfo.setSupported(isAccountSupported(accountInfo.getAccountName()));
                    if (description.labelId != 0) {
                        accountInfo.setLabel(context.getResources().getString(description.labelId));
                        return;
                    }
                    accountInfo.setLabel(description.packageName);
                    return;
                } catch (RuntimeException e) {
                    BackupLog.e("DataGridSelectOperation", "Runtime prepareInfoEx error.");
                    return;
                } catch (Exception e) {
                    BackupLog.e("DataGridSelectOperation", "prepareInfoEx error.");
                    return;
                }
            }
        }
    }

    /**
     * Reads the result on a copy of the message; the package name comes from the MsgData obj. The
     * real size is APK plus data plus twin data, for example 10 + 50 + 5 = 65; messages for
     * unknown packages are dropped.
     */
    @Override
    public void onMessage(Message message) {
        Message copy = Message.obtain(message);
        Bundle data = copy.getData();
        BackupConstant.MsgData msgData = (BackupConstant.MsgData) copy.obj;
        if (msgData != null && data != null) {
            AppModule module = getAppModule(msgData.getMessage());
            if (module == null) {
                return;
            }
            module.setSizeReady(true);
            long apkSize = data.getLong("apkSize");
            long dataSize = data.getLong("dataSize");
            long twinDataSize = data.getLong("twinDataSize");
            module.setApkSize(apkSize);
            module.setRealSize(apkSize + dataSize + twinDataSize);
        }
    }

    public AppModule getAppModule(String packageName) {
        // Linear search by package name; null for a null name or before the app list exists.
        if (appLeafModules == null) {
            return null;
        }
        if (packageName == null) {
            return null;
        }
        int size = appLeafModules.size();
        String name = null;
        for (int i = 0; i < size; i++) {
            AppModule module = appLeafModules.get(i);
            if (module != null) {
                name = module.getPackageName();
            }
            if (name != null && name.equals(packageName)) {
                return module;
            }
        }
        return null;
    }

    public boolean queryAppsSize(HashMap<String, PackageInfo> appInfoCache) {
        // Returns true only when the service accepts the request by returning 0; false with no
        // service, no package list or a remote error.
        IRemoteService service = remoteService;
        boolean result = false;
        if (service != null) {
            List<String> list = appPackageList;
            if (list != null) {
                try {
                    String[] packages = list.toArray(new String[list.size()]);
                    return remoteService.getAppsSize(taskId, packages) == 0 ? true : result;
                } catch (RemoteException e) {
                    BackupLog.e("DataGridSelectOperation", " queryAppsSize occur remote exceptions ");
                    return false;
                }
            }
        }
        return false;
    }

    public void loadSelectAppsInfo(String[] names) {
        // Entries are "package :type" and only the package is sent. With no names the whole
        // appPackageList is requested, so that list must then be non-null; remoteService must be
        // non-null in both cases.
        List<String> packages = new ArrayList<String>();
        String[] packageArray;
        if (names != null && names.length > 0) {
            List<String> nameList = ArrayUtils.toList(names);
            for (String name : nameList) {
                if (name != null) {
                    String[] arr = name.split(" :");
                    if (arr.length > 1) {
                        packages.add(arr[0]);
                    }
                }
            }
            packageArray = packages.toArray(new String[packages.size()]);
        } else {
            List<String> list = appPackageList;
            packageArray = list.toArray(new String[list.size()]);
        }
        try {
            remoteService.getAppsSize(taskId, packageArray);
        } catch (RemoteException e) {
            BackupLog.e("DataGridSelectOperation", " loadSelectAppsInfo :queryAppsSize occur remote exceptions ");
        }
    }

    /**
     * 柔性架构—增加UI页面初始化的显示状态为非初始状态的方法[非编码]
     */
    public void loadMediaModuleStatus() {
        // Every media name in moduleNames must have a grid module here. Totals come from the
        // shared worker, and the load is marked finished afterwards.
        MediaModuleWorker mediaWorker = MediaModuleWorker.getInstance();
        for (String moduleName : moduleNames) {
            if (!BackupObject.isMediaModule(moduleName)) {
                continue;
            } else {
                BaseModule module = getGridModuleByName(moduleName);
                module.setDataLoaded(true);
                BackupLog.i("DataGridSelectOperation", "setMediaModulesLoaded: setDataLoaded, logicName = " + moduleName);
                // 更新总数和勾选大小总数
                module.setTotalCount(mediaWorker.getTotalNum(module.getType()));
                module.setRealSize(mediaWorker.getRealSizeSum(module.getType()));
                module.setTotalSize(mediaWorker.getRealSizeSum(module.getType()));
            }
        }
        markLoadFinished();
    }

    public void setGridHandler(Handler handler) {
        this.gridHandler = handler;
    }

    public void setNotifyHandler(Handler handler) {
        this.notifyHandler = handler;
    }

    public void clearNotifyHandler() {
        this.notifyHandler = null;
    }

    public void setMediaAutoBackup(boolean autoBackup) {
        this.mediaAutoBackup = autoBackup;
    }

    public void setForceStopFlag(int forceStopFlag) {
        this.forceStopFlag = forceStopFlag;
    }

    /**
     * Either this or onFlagChanged can arrive last, so both check both flags. Apps are sorted
     * before the refresh message 3 goes to the notify handler (loadType 4) or to the grid handler.
     */
    public void setContactsLoaded(boolean loaded) {
        // The refresh fires only once both readiness flags are true.
        contactsLoaded = loaded;
        if (contactsLoaded && appsLoaded) {
            sortAppModules(appLeafModules);
            if (appLoadType == 4) {
                Handler handler = notifyHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            } else {
                Handler handler = gridHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }

    /**
     * Mirrors setContactsLoaded for the app side: stores the apps flag, and once contacts are also
     * ready it sorts the apps and sends message 3.
     */
    @Override
    public void onFlagChanged(boolean loaded) {
        appsLoaded = loaded;
        if (contactsLoaded && appsLoaded) {
            sortAppModules(appLeafModules);
            if (appLoadType == 4) {
                Handler handler = notifyHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            } else {
                Handler handler = gridHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }

    public void applyModuleSelection() {
        // Asks the service for counts and sizes of this instance's filtered module names.
        queryItemNumAndSizeOf(getModuleNamesForBackup());
    }

    public void setModuleNames(final String[] names) {
        // A null or empty array sends no request.
        if (names != null && names.length > 0) {
            queryItemNumAndSizeOf(names);
        }
    }

    public final void queryItemNumAndSizeOf(String[] names) {
        // ActionFlag 0 marks this as a backup query. The service's return value is only logged,
        // and a remote error is logged at debug level when error logging is on.
        try {
            Bundle extras = new Bundle();
            extras.putInt("ActionFlag", 0);
            if (null != remoteService) {
                BackupLog.i("DataGridSelectOperation", " result= " + remoteService.getBackupModuleInfo(taskId, names, extras));
            }
        } catch (RemoteException e) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.d("DataGridSelectOperation", " queryItemNumAndSize occur remote exceptions ");
            }
        }
    }

    /**
     * Orders strings with the shared collator; a null argument or missing collator makes them
     * compare equal.
     */
    static class NameComparator implements Comparator<String>, Serializable {
        public static final long serialVersionUID = -4186918497886201638L;

        public NameComparator() {
        }

        @Override
        public int compare(String lhs, String rhs) {
            if (collator == null || lhs == null || rhs == null) {
                BackupLog.e("DataGridSelectOperation", "collator , lhs or rhs is null,collator == null:  "
                    + (collator == null));
                return 0;
            }
            return collator.compare(lhs, rhs);
        }

    }

    /**
     * Sorts apps: different types go through compareDifferentType, same types through
     * compareSameType, and null modules compare equal.
     */
    static class AppModuleComparator implements Comparator<AppModule>, Serializable {
        public static final long serialVersionUID = 1L;

        public AppModuleComparator() {
        }

        @Override
        public int compare(AppModule ap1, AppModule ap2) {
            if (ap1 == null || ap2 == null) {
                return 0;
            }
            if (ap1.getType() != ap2.getType()) {
                return compareDifferentType(ap1, ap2);
            } else {
                return compareSameType(ap1, ap2);
            }

        }

        public final int compareDifferentType(AppModule ap1, AppModule ap2) {
            // A type 509 module titled not_installed sorts before any module of another type.
            // Otherwise the order depends on whether the other module is installed.
            if (ap1.getType() == 509) {
                if (ap1.getTitleResId() == StringIds2.not_installed) {
                    return -1;
                } else {
                    if (ap2.isInstalled()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            } else {
                if (ap2.getTitleResId() == StringIds2.not_installed) {
                    return 1;
                } else {
                    if (ap1.isInstalled()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
        }

        public final int compareSameType(AppModule ap1, AppModule ap2) {
            // ap1 和 ap2都为 未安装 APP
            if (ap1.getType() == 509) {
                if (ap1.getTitleResId() == ap2.getTitleResId()) {
                    return 0;
                } else {
                    if (ap1.getTitleResId() == StringIds2.not_installed) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }

            if (ap1.isInstalled() && (!ap2.isInstalled())) {
                return 1;
            }
            if (!ap1.isInstalled() && ap2.isInstalled()) {
                return -1;
            }
            String name1 = ap1.getAppName();
            String name2 = ap2.getAppName();

            if (collator == null || name1 == null || name2 == null) {
                BackupLog.e("DataGridSelectOperation", "collator , name1 or name2 is null,collator == null:  "
                    + (collator == null));
                return 0;
            }
            return collator.compare(name1, name2);
        }

    }

    /**
     * Runs one pass of loading off the main thread. Type 500 refreshes contact accounts, sets
     * allChecked and sends message 3 to gridHandler. Any other type fills app details, marks
     * contacts loaded, which may send the apps-ready refresh, and clears appLoading.
     */
    class LoadInfoThread extends Thread {

        /**
         * Volatile so a stopLoading call from another thread is seen by the run loop.
         */
        public volatile boolean stopped = false;
        /**
         * Per-thread package cache; the two-argument constructor copies the non-null keys of the
         * given map into it.
         */
        public HashMap<String, PackageInfo> appInfoCache = new HashMap<String, PackageInfo>();
        public int loadType;

        public LoadInfoThread(int type) {
            super();
            loadType = type;
            appInfoCache.clear();
        }

        public LoadInfoThread(int type, HashMap<String, PackageInfo> appInfos) {
            super();
            loadType = type;
            appInfoCache.clear();
            if (appInfos != null) {
                for (String key : appInfos.keySet()) {
                    if (key == null) {
                        continue;
                    }
                    appInfoCache.put(key, appInfos.get(key));
                }
            }
        }

        public void stopLoading() {
            stopped = true;
        }

        @Override
        public void run() {
            BackupLog.i("DataGridSelectOperation", "[TIME] LoadInfoThread start, loadType = " + loadType);

            // Both branches set stopped, so the loop does one pass. A stopLoading call before the
            // first check skips the work entirely.
            while (!stopped) {
                if (loadType == 500) {
                    updateContactAccountsOf(DataGridSelectOperation.this);
                    setAllChecked(true);
                    Handler handler = gridHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                    stopped = true;
                } else {
                    queryAppsOtherInfoOf(DataGridSelectOperation.this, appInfoCache);
                    setContactsLoaded(true);
                    appLoading = false;
                    stopped = true;
                }
            }
            BackupLog.i("DataGridSelectOperation", "[TIME] LoadInfoThread end.");
        }
    }

}
