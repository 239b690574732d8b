/*
 * Fills a restore selection grid from one backup record and talks to a remote backup service about
 * it. onLoadStart and onLoadError store backupTime and backupName, which every remote call, label
 * and account icon path then uses. onResult hands each known module to restoreModule, which
 * removes parsed entries from the bundle, and then builds otherItems from the system module names.
 * App entries follow their own path: mBackupAppDir is taken from the "app" bundle,
 * createPackageInfoMap reads each backed-up apk in parallel chunks, queryAppsSize sends that map
 * to the service, and onMessage stores the returned sizes. keyWordSet and keyWord come from
 * MaskConfig and feed buildStorageBundle and getKeyEncryptBundle.
 */
package app.backup.file;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import app.resource.drawable.StringIds2;
import app.backup.storage.VersionInfo;
import app.backup.file2.BackupRetryPolicy;
import app.common.ui.DialogConfig;
import app.backup.media.load.DataGridSelectOperation;
import app.log.BackupLog;
import app.ui.util.MaskConfig;
import app.ui.util.UiUtil;
import app.backup.install.BundleAppBackupUtils;
import app.cache.model.AppModule;
import app.cache.model.BaseModule;
import app.cache.model.SortableModule;
import app.cache.model.SortableModule.ModuleInfo;
import app.backup.file2.ArrayUtils;
import app.backup.client.common.model.BackupItemInfo;
import com.zenvevia.common.utils.app.AppDataUtils;

import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.HwBackupBaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Restore-side grid for the backup set named by backupName and backupTime. Some BaseModule fields
 * are set here with restore data: totalSize takes updateMediaItemInfo's imageNum and checkedSize the
 * recorder size. Check the setters here before reading such a field elsewhere.
 */
public class RestoreGridSelectOperation extends DataGridSelectOperation {
    private static final String TAG = "RestoreGridSelectOperation";

    /**
     * Package names handled by each GetInfoFromApkTask. For example, 40 packages give 40 / 15 + 1
     * = 3 tasks, covering indices 0–15, 15–30 and 30–40.
     */
    private static final int COLLECT_APKS_COUNT_PER_TASK = 15;

    /**
     * Set by onLoadError. It is passed to every remote call, returned by getSecondLabel, and is
     * the first segment of the account icon path in prepareAccountInfo.
     */
    public String backupName;

    /**
     * Directory of the backed-up apks, read from "backup_app_dir" by parseAppInfo or
     * parseAppPackageInfo. Apk paths in GetInfoFromApkTask and getAppArchivePath are built from
     * it, so it has to be set before either runs.
     */
    public String mBackupAppDir;

    /**
     * Set by onLoadStart. It is sent with backupName to the remote service, returned by
     * getFirstLabel, and is the middle segment of the account icon path.
     */
    public String backupTime;

    /**
     * Used for the installed-package check in getProgress and the installed version lookup in
     * setAppVersionStatus. saveGridItems stops early when it is null.
     */
    public Context context;

    /**
     * The mask state is read here and read again in onResume, so keyWordSet and keyWord follow
     * MaskConfig each time the screen returns.
     */
    public RestoreGridSelectOperation(Context context) {
        this.context = context;
        // The shared DialogConfig instance gets its category info and then its setting info before
        // the grid is used; saveGridItems later reads its item list.
        DialogConfig.getInstance().initCategoryInfo();
        DialogConfig.getInstance().initSettingInfo();
        this.keyWordSet = MaskConfig.getInstance().isVisible();
        this.keyWord = MaskConfig.getInstance().getBannerText();
    }

    /**
     * Applies one named entry of the record bundle to the grid module of that name, and ignores
     * names with no grid module. Every branch that reaches a module marks it deleted. sms and
     * recorder go to their own parsers and return at once, and their entry is dropped only when
     * the parser reports success. Every other entry that is parsed is removed from the bundle, so
     * the bundle onResult later hands to createSystemModule holds only entries not yet handled.
     */
    public final void restoreModule(String name, Bundle data) {
        BaseModule module = super.getGridModuleByName(name);
        if (module == null) {
            return;
        }
        Bundle moduleData = null;
        if ("sms".equals(name)) {
            module.setDeleted(true);
            if (parseSmsBundle(data, module)) {
                // The message kinds of the record become the module's items, which are restored.
                parseSmsModules(data);
                data.remove(name);
            }
            return;
        } else if ("recorder".equals(name)) {
            module.setDeleted(true);
            if (parseRecorderBundle(data, module)) {
                data.remove(name);
            }
            return;
        } else if (data.containsKey(name)) {
            moduleData = data.getBundle(name);
        }

        if (moduleData == null) {
            // 设置备份项数量为0，并设置备份项不可用
            module.setTotalNum(0);
            module.setDeleted(true);
            // A type 507 module still calls markLoadComplete even when it has no data to parse,
            // and tells the grid that the apps are loaded.
            if (507 == module.getType()) {
                markLoadComplete();
                // notifyHandler is copied to a local variable, so the null check and the send act
                // on the same reference.
                Handler handler = notifyHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }
        } else {
            // A module with data is marked loaded and parsed by name. Only the app parser also
            // receives the whole record bundle.
            module.setDeleted(true);
            module.setDataLoaded(true);
            if ("contact".equals(name)) {
                parseContactModule(moduleData, module);
            } else if ("app".equals(name)) {
                parseAppPackageInfo(data, moduleData, module);
            } else if ("wechat_record".equals(name)) {
                fillWechatInfo(moduleData, module);
            } else {
                parseModuleCountAndSize(moduleData, module);
            }
            data.remove(name);
        }
    }

    @Override
    public void parseModuleCountAndSize(Bundle moduleData, BaseModule module) {
        if (moduleData == null) {
            return;
        }
        if (module == null) {
            return;
        }

        super.parseModuleCountAndSize(moduleData, module);
        if (moduleData.containsKey("is_module_supported")) {
            module.setVisible(moduleData.getBoolean("is_module_supported"));
        }
    }

    /**
     * A missing "ModuleCount" or "ModuleSize" reads as 0. The values are read before the module
     * null check, but they are only applied to a non-null module.
     */
    public final void fillWechatInfo(Bundle moduleData, BaseModule module) {
        if (moduleData == null) {
            return;
        }
        int moduleCount = moduleData.getInt("ModuleCount", 0);
        long moduleSize = moduleData.getLong("ModuleSize", 0L);

        if (module == null) {
            return;
        }
        module.setTotalNum(moduleCount);
        module.setRealSize(moduleSize);
    }

    @Override
    public int getProgress() {
        // Returns the WeChat restore tip type. It is 1 when a com.tencent.mm leaf has check type 2 or 3
        // and that package is installed on this device, and 0 otherwise. When there are several
        // matches, the last one decides.
        int wechatRestoreTipsType = 0;
        // With no app list yet, the result is 0 and nothing is checked.
        if (appLeafModules == null) {
            BackupLog.logError(TAG, "getWechatRestoreTipsType: appLeafModules == null");
            return wechatRestoreTipsType;
        }
        for (AppModule appModule : appLeafModules) {
            if (appModule != null && appModule.getPackageName() != null) {
                if ("com.tencent.mm".equals(appModule.getPackageName())
                    && (appModule.getAppCheckType() == 2
                        || appModule.getAppCheckType() == 3)) {
                    if (AppDataUtils.isPackageInstalled(context, "com.tencent.mm")) {
                        wechatRestoreTipsType = 1;
                    } else {
                        wechatRestoreTipsType = 0;
                    }
                }
            }
        }
        return wechatRestoreTipsType;
    }

    @Override
    public void refreshRemote() throws RemoteException {
        String[] backupNames = new String[] {backupName};
        String[] backupTimes = new String[] {backupTime};
        boolean[] encrypts = new boolean[] {keyWordSet};
        if (remoteService == null) {
            BackupLog.logWarn(TAG, "deleteFile: mService is null.");
        } else {
            remoteService.deleteBackupFiles(taskId, backupNames, backupTimes, encrypts);
        }
    }


    @Override
    public void applyModuleSelection() {
        try {
            Bundle storageBundle = buildStorageBundle();
            remoteService.getRestoreModulesInfo(taskId, backupName, backupTime, storageBundle);
        } catch (RemoteException e) {
            BackupLog.logError(TAG, " queryItemNumAndSize RemoteException");
        } catch (Exception e1) {
            BackupLog.logError(TAG, " queryItemNumAndSize Exception");
        }
    }

    @Override
    public void onResume() {
        this.keyWordSet = MaskConfig.getInstance().isVisible();
        this.keyWord = MaskConfig.getInstance().getBannerText();
    }

    @Override
    public void onResult(Bundle allModuleData) {
        if (allModuleData == null) {
            return;
        }
        int bundleCount = allModuleData.size();
        if (bundleCount > 0) {
            for (String name : moduleNames) {
                restoreModule(name, allModuleData);
            }
            if (otherItems == null) {
                otherItems = new ArrayList<>(bundleCount);
            }
            sortSystemModules();
            // System module names are read only after sortSystemModules, so createSystemModule
            // visits them in sorted order, and a null result adds no entry.
            final String[] moreModuleNames = getSystemModuleNames();
            BackupLog.logInfo(TAG, "allModuleData.size = ", bundleCount,
                    " moreModuleLogicNames.length = ", moreModuleNames.length);
            for (String moduleName : moreModuleNames) {
                SortableModule sortableModule = createSystemModule(moduleName, allModuleData);
                if (sortableModule != null) {
                    otherItems.add(sortableModule);
                    BackupLog.logInfo(TAG, "moreModuleLogicName = ", moduleName);
                }
            }
        }
        if (otherItems != null) {
            BaseModule module = super.getGridModuleByName("other");
            if (module != null) {
                module.setDeleted(true);
                // The "other" grid module's count is the number of collected system modules,
                // visible or not. Its size then comes from updateOtherTotalSize.
                this.setModuleCount(module, otherItems.size());
                updateOtherTotalSize(module);
            }
        }
    }

    @Override
    public void saveGridItems() {
        super.saveGridItems();
        if (context == null) {
            BackupLog.logInfo(TAG, "cacheCheckedExeItems: mContext is null.");
            return;
        }

        if (!VersionInfo.isPresetVersion()) {
            return;
        }
        List<BackupItemInfo> itemList = DialogConfig.getInstance().getItemList();

        if (itemList != null && !itemList.isEmpty()) {
            Iterator<BackupItemInfo> iterator = itemList.iterator();
            while (iterator.hasNext()) {
                BackupItemInfo item = iterator.next();
                if (item.getType() == 507) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public String getFirstLabel() {
        // The backup time is the first label.
        return backupTime;
    }

    @Override
    public String getSecondLabel() {
        // The backup name is the second label.
        return backupName;
    }

    @Override
    public String getTitleText() {
        // The title is the apk directory of the record.
        return mBackupAppDir;
    }

    @Override
    public void setRecorderItemsChecked(boolean lockExpanded) {
        if (recorderItems == null || recorderItems.isEmpty()) {
            return;
        }
        for (SortableModule sortableModule : recorderItems) {
            if (sortableModule.getRealSize() > 0L) {
                sortableModule.setReadOnly(lockExpanded);
            }
        }
    }


    @Override
    public HashMap<String, PackageInfo> createPackageInfoMap() {
        BackupLog.logInfo(TAG, "preparePackageArchiveInfoMap start, FLAG1;");
        int srcFileSetSize = appPackageList.size();
        HashMap<String, PackageInfo> ret = new HashMap<>(srcFileSetSize);
        int taskNum = srcFileSetSize / COLLECT_APKS_COUNT_PER_TASK + 1;
        List<FutureTask<HashMap>> futures = new ArrayList<>(taskNum);
        for (int idx = 0; idx < taskNum; idx++) {
            BackupLog.logInfo(TAG, "start a GetInfoFromApkTask, with startIndex = ", idx,
                ", with srcFileSetSize = ", srcFileSetSize);
            int from = idx * COLLECT_APKS_COUNT_PER_TASK;
            int to = (idx + 1) * COLLECT_APKS_COUNT_PER_TASK;
            if (srcFileSetSize <= to) { // to is illegal, change to srcFile.size()
                to = srcFileSetSize;
            }
            GetInfoFromApkTask getInfoFromApkTask =
                new GetInfoFromApkTask(appPackageList.subList(from, to));
            FutureTask<HashMap> future = new FutureTask<HashMap>(getInfoFromApkTask);
            // Tasks are handed to the BackupRetryPolicy instance to run. The futures are kept in
            // creation order for the merge below.
            BackupRetryPolicy.getInstance().execute(future);
            futures.add(future);
        }
        try {
            for (FutureTask<HashMap> future : futures) {
                if (future != null) {
                    ret.putAll(future.get());
                    BackupLog.logInfo(TAG, "do a GetInfoFromApkTask.get(), adding to retList.");
                }
            }
        } catch (InterruptedException e) {
            BackupLog.logError(TAG, "InterruptedException");
        } catch (ExecutionException e) {
            BackupLog.logError(TAG, "ExecutionException");
        }
        BackupLog.logInfo(TAG, "preparePackageArchiveInfoMap start, FLAG2; ret.size = ",
            ret.size());
        return ret;
    }

    /**
     * Reads PackageInfo for one slice of package names from the apk files under mBackupAppDir,
     * keyed by package name.
     */
    private class GetInfoFromApkTask implements Callable<HashMap> {
        public List<String> packageNameList = new ArrayList<>(COLLECT_APKS_COUNT_PER_TASK);

        public GetInfoFromApkTask(List<String> packageNameList) {
            this.packageNameList.clear();
            if (packageNameList != null) {
                this.packageNameList.addAll(packageNameList);
            }
        }

        @Override
        public HashMap<String, PackageInfo> call() {
            // An empty slice, such as the last slice when the size is a multiple of 15, gives an
            // empty map.
            if (packageNameList == null || packageNameList.size() <= 0) {
                BackupLog.logError(TAG, "packageNameList is empty.");
                return new HashMap<>(0);
            }

            HashMap<String, PackageInfo> ret = new HashMap<>(packageNameList.size());
            PackageManager pm = HwBackupBaseApplication.getInstance().getPackageManager();
            for (String name : packageNameList) {
                // Thread.interrupted also clears the flag. An interrupted task returns an empty
                // map and drops what it has read so far.
                if (Thread.interrupted()) {
                    return new HashMap<>(0);
                }

                if (ArrayUtils.isEmpty(new String[] {name})) {
                    continue;
                }

                String apkFilePath = mBackupAppDir + File.separator + name + ".apk";
                // getPackageArchiveInfo returns null when the apk can't be parsed. The null is
                // still stored, and setAppOtherInfo then keeps its default values for that app.
                PackageInfo retInfo =
                    pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_CONFIGURATIONS);
                ret.put(name, retInfo);
            }
            BackupLog.logInfo(TAG, "this GetInfoFromApkTask end, now ret.size = ", ret.size());
            return ret;
        }
    }

    /**
     * Finds the icon of a system account authenticator whose type equals iconName. It uses the
     * application context, not the context field. If there are no authenticator types, or iconName
     * is empty, the result is null. A match whose package or resources fail to load is logged, and
     * the search goes on to later matches.
     */
    public final Drawable getCurrentSystemSyncIcon(String iconName) {
        ContextWrapper context = HwBackupBaseApplication.getInstance();
        AccountManager accountManager = AccountManager.get(context);
        AuthenticatorDescription[] authenticatorTypes = accountManager.getAuthenticatorTypes();
        if (authenticatorTypes != null && authenticatorTypes.length > 0) {
            if (TextUtils.isEmpty(iconName)) {
                return null;
            }

            for (AuthenticatorDescription description : authenticatorTypes) {
                if (description != null && iconName.equals(description.type)) {
                    try {
                        Context packageContext =
                            context.createPackageContext(description.packageName, 0);
                        Resources res = packageContext.getResources();
                        return res.getDrawable(description.iconId);
                    } catch (PackageManager.NameNotFoundException nameException) {
                        BackupLog.logError(TAG, "getCurrentSystemSyncIcon NameNotFoundException.");
                    } catch (Exception e) {
                        BackupLog.logError(TAG, "getCurrentSystemSyncIcon error.");
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void parseAppPackageInfo(Bundle allModulesData, Bundle moduleData, BaseModule module) {
        if (moduleData == null) {
            return;
        }

        mBackupAppDir = moduleData.getString("backup_app_dir");
        super.parseAppPackageInfo(allModulesData, moduleData, module);
    }

    /**
     * Keeps the record's app directory before onResult parses the modules, so apk paths can be
     * built as soon as the app list arrives.
     */
    public void parseAppInfo(Bundle allModulesData) {
        // A null record or a missing "app" entry leaves mBackupAppDir unchanged.
        Bundle appData = allModulesData == null ? null : allModulesData.getBundle("app");
        if (appData != null) {
            mBackupAppDir = appData.getString("backup_app_dir");
        }
    }

    /**
     * Reads again whether chat records can be restored here, before onResult fills their module.
     */
    public void parseExtraInfo(Bundle allModulesData) {
        initWechatSupport();
    }

    /**
     * Once the app sizes are in, the app module is checked when it has entries.
     */
    public void updateAllAppsState() {
        setAllAppChecked();
    }

    @Override
    public void parseAccountInfo(Bundle accountData, ModuleInfo accountInfo) {
        if (accountData == null) {
            return;
        }
        if (accountInfo == null) {
            return;
        }
        super.parseAccountInfo(accountData, accountInfo);
        accountInfo.setExtension(accountData.getString("IconFileName"));
        accountInfo.setVisible(accountData.getBoolean("IsLogined"));
        String appName = accountData.getString("AppName");
        accountInfo.setPath(appName);
    }

    @Override
    public boolean queryAppsSize(HashMap<String, PackageInfo> appInfos) {
        boolean flag = false;
        if (remoteService != null && appPackageList != null) {
            try {
                String[] packageNames = appPackageList.toArray(new String[0]);
                Bundle bundle = buildStorageBundle();
                bundle.putSerializable("PackageArchiveInfoMap", appInfos);
                int ret = remoteService.getRestoreAppInfo(taskId, backupName, backupTime,
                    packageNames, bundle);
                if (ret == 0) {
                    flag = true;
                }
            } catch (RemoteException ex) {
                BackupLog.logError(TAG, " queryAppsSize Exception");
            }
        }
        return flag;
    }

    @Override
    public void parseOtherInfo(Bundle otherData, SortableModule sortableModule) {
        if (otherData == null) {
            return;
        }
        if (sortableModule == null) {
            return;
        }
        super.parseOtherInfo(otherData, sortableModule);
        if (otherData.containsKey("is_module_supported")) {
            sortableModule.setVisible(otherData.getBoolean("is_module_supported"));
        }
        if (sortableModule.getRealSize() > 0L && sortableModule.getTotalNum() <= 0) {
            sortableModule.setLoaded(true);
        }
    }

    @Override
    public void initAppLeafModules(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (appPackageList == null) {
            return;
        }
        int packageSize = appPackageList.size();
        if (appLeafModules == null) {
            appLeafModules = new ArrayList<>(packageSize);
        }
        List<AppModule> alreadyInstalledList = new ArrayList<>(packageSize);
        List<AppModule> notYetInstalledList = new ArrayList<>(packageSize);
        for (String packageName : appPackageList) {
            AppModule appModule = new AppModule(507, packageName);
            // A missing per-package bundle leaves that module's bundle-app, CPU, density and
            // language fields unset.
            Bundle otherBundle = bundle.getBundle(packageName);
            if (otherBundle != null) {
                appModule.setEnabled(otherBundle.getBoolean("isBundleApp"));
                appModule.setSubtitle(otherBundle.getString("deviceCpuArchType"));
                appModule.setWeight(otherBundle.getInt("deviceDensityDpi"));
                appModule.setTitle(otherBundle.getString("deviceAllLanguage"));
            }
            if (UiUtil.isPackageInstalled(HwBackupBaseApplication.getInstance(), packageName)) {
                appModule.setInstalled(true);
                alreadyInstalledList.add(appModule);
            } else {
                appModule.setInstalled(false);
                notYetInstalledList.add(appModule);
            }
        }
        if (!notYetInstalledList.isEmpty()) {
            AppModule notInstalled = new AppModule(509);
            notInstalled.setTitleResId(StringIds2.not_installed);
            appLeafModules.add(notInstalled);
            appLeafModules.addAll(notYetInstalledList);
        }
        if (!alreadyInstalledList.isEmpty()) {
            AppModule notInstalled = new AppModule(509);
            notInstalled.setTitleResId(StringIds2.installed_apk_version);
            appLeafModules.add(notInstalled);
            appLeafModules.addAll(alreadyInstalledList);
        }
    }

    @Override
    public void onMessage(Message what) {
        if (what == null) {
            return;
        }
        Bundle allAppsSizeData = what.getData();
        if (allAppsSizeData == null) {
            return;
        }
        Set<String> keys = allAppsSizeData.keySet();
        // Keys with no matching app module or no size bundle are skipped, and missing sizes read
        // as 0. realSize is the sum of the three sizes, e.g. 10 + 200 + 5 = 215. apkSize keeps
        // the APK size alone, and appRisk keeps the appRisk value.
        for (String name : keys) {
            AppModule appModule = getAppModule(name);
            if (appModule == null) {
                continue;
            }
            Bundle sizeData = null;
            if (allAppsSizeData.containsKey(name)) {
                sizeData = allAppsSizeData.getBundle(name);
            }
            if (sizeData == null) {
                continue;
            }
            // The module is marked cached once its size bundle has been applied. The loop after
            // this line explains the rest of the handling.
            appModule.setCached(true);
            long apkSize = sizeData.getLong("apkSize");
            long dataSize = sizeData.getLong("dataSize");
            long twinDataSize = sizeData.getLong("twinDataSize");
            appModule.setAppRisk(sizeData.getInt("appRisk"));
            appModule.setApkSize(apkSize);
            appModule.setRealSize(apkSize + dataSize + twinDataSize);
        }
        // The flag change is signalled once after all keys, even when no module was updated.
        onFlagChanged(true);
    }

    @Override
    public void prepareAccountInfo(ModuleInfo sortableModule) {
        if (sortableModule == null) {
            return;
        }
        String extension = sortableModule.getExtension();
        if (extension == null) {
            return;
        }
        String filePath =
            backupName + File.separator + backupTime + File.separator + extension;
        Drawable drawable = Drawable.createFromPath(filePath);
        if (drawable == null) {
            drawable = getCurrentSystemSyncIcon(sortableModule.getSummary());
        }
        if (drawable != null) {
            sortableModule.setIcon(drawable);
        }
    }

    @Override
    public void setAppOtherInfo(AppModule app, HashMap<String, PackageInfo> map,
        PackageManager pm) {
        if (app == null || map == null || map.isEmpty() || pm == null) {
            return;
        }
        // If there is no archive info or loading fails, the defaults stay: the package name as app name,
        // an empty version name, version code 0 and no icon.
        String appName = app.getPackageName();
        String value = "";
        int copy = 0;
        Drawable icon = null;
        String moduleArchivePath = getAppArchivePath(app);
        try {
            PackageInfo pInfo = map.get(appName);
            if (pInfo != null) {
                ApplicationInfo aInfo = pInfo.applicationInfo;
                if (aInfo != null) {
                    // The archive path is set as both source directories, so loadLabel and
                    // loadIcon read the label and icon from the backed-up apk rather than from an
                    // installed package.
                    aInfo.publicSourceDir = moduleArchivePath;
                    aInfo.sourceDir = moduleArchivePath;
                    appName = aInfo.loadLabel(pm).toString();
                    icon = aInfo.loadIcon(pm);
                }
                if (pInfo.versionName != null && pInfo.versionName.length() > 0) {
                    value = pInfo.versionName;
                }
                copy = pInfo.versionCode;
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "setAppOtherInfo error, IllegalArgumentException");
        } catch (Exception e2) {
            BackupLog.logError(TAG, "setAppOtherInfo error.");
        }
        app.setIcon(icon);
        app.setVersionName(value);
        app.setAppName(appName);
        app.setVersionCode(copy);
        // Only installed apps, as initAppLeafModules marks them, are compared
        // against the installed version.
        if (app.isInstalled()) {
            setAppVersionStatus(app, copy);
        }
    }

    /**
     * Sets each app leaf's name from the "apkName" bundle, which is keyed by package name. A
     * package missing from that bundle gets a null name. Nothing changes when the list, the
     * message or the bundle is missing, or when the list is empty.
     */
    public void queryAllAppsOtherInfo(Message what) {
        if (appLeafModules == null || what == null) {
            BackupLog.logError(TAG,
                " queryAllAppsOtherInfo: appLeafModules == null or message == null");
            return;
        }
        int appCount = appLeafModules.size();
        Bundle data = what.getData();
        Bundle appInfoBundle = null;
        if (data != null && data.containsKey("apkName")) {
            appInfoBundle = data.getBundle("apkName");
        }
        if (appInfoBundle == null) {
            BackupLog.logError(TAG, "appData.getBundle is null.");
            return;
        }
        if (appCount <= 0) {
            BackupLog.logError(TAG, " queryAllAppsOtherInfo: size = ", appCount);
            return;
        }
        for (AppModule appModule : appLeafModules) {
            // Type 509 entries are group headers with no package name, so they get no app name.
            if (appModule.getType() != 509) {
                appModule.setAppName(appInfoBundle.getString(appModule.getPackageName()));
            }
        }
    }

    /**
     * For an app with split apks, it marks the app checked and stores the ABI bitness, density and
     * primary locale. The density replaces realSize, including any size sum onMessage stored. The
     * installed version code is then stored as the size and compared with the backup's code. For
     * example, installed 120 against backup 118 gives 1, and 118 against 120 gives -1.
     */
    public final void setAppVersionStatus(AppModule app, int copy) {
        if (BundleAppBackupUtils
                .hasSplitApks(HwBackupBaseApplication.getInstance(), app.getPackageName())) {
            app.setChecked(true);
            app.setDescription(BundleAppBackupUtils.getAbiBitness());
            app.setRealSize(BundleAppBackupUtils
                    .getDensityDpi(HwBackupBaseApplication.getInstance()));
            app.setLabel(BundleAppBackupUtils.getPrimaryLocale());
        }
        int appVersionCode = UiUtil.getAppVersionCode(context, app.getPackageName());
        app.setSize(appVersionCode);
        if (appVersionCode < copy) {
            app.setVersionStatus(-1); // old
            // 判断相应的应用版本，如果应用版本小于备份APK版本
        } else if (appVersionCode == copy) {
            app.setVersionStatus(0); // same
            // 应用版本等于备份APK版本
        } else {
            app.setVersionStatus(1); // new
            // 应用版本大于备份APK版本
        }
    }

    /**
     * A null app gives "". Otherwise the path has the same form that GetInfoFromApkTask parsed, so
     * labels and icons load from the same apk file.
     */
    public final String getAppArchivePath(AppModule app) {
        if (app == null) {
            return "";
        }
        return mBackupAppDir + File.separator + app.getPackageName() + ".apk";
    }

    public final Bundle getKeyEncryptBundle() {
        // Without a keyword there is no bundle, and getExtraBundle then stores null under
        // "key_encrypt". The media keywords are read from MaskConfig at call time, while keyWord
        // is the value cached at construction or onResume.
        if (keyWord == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("key_word", keyWord);
        bundle.putString("key_word_for_media", MaskConfig.getInstance().getSubtitleText());
        bundle.putString("key_word_for_media_more",
            MaskConfig.getInstance().getCaptionText());
        return bundle;
    }

    public final Bundle getContactBundle() {
        return super.getCheckedContactAccounts();
    }

    public final Bundle getAppBundle() {
        return super.getCheckedAppsBundle();
    }

    public final Bundle buildStorageBundle() {
        // A new bundle is built on each call, so a caller such as queryAppsSize can add entries
        // without affecting other requests.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_is_encrypt", keyWordSet);
        bundle.putInt("ActionFlag", 1);
        return bundle;
    }

    @Override
    public Bundle getExtraBundle(int sdCardPathSelect) {
        Bundle extraBundle = new Bundle();
        extraBundle.putInt("ActionFlag", 1);
        extraBundle.putBundle("contact", getContactBundle());
        extraBundle.putBundle("app", getAppBundle());
        extraBundle.putBundle("key_encrypt", getKeyEncryptBundle());
        extraBundle.putInt("key_media_restore_location", sdCardPathSelect);
        putMediaFileNames(extraBundle);
        return extraBundle;
    }

    @Override
    public void onLoadStart(String backupTime) {
        // The given value becomes backupTime, which later remote calls and getFirstLabel use.
        this.backupTime = backupTime;
    }

    @Override
    public void onLoadError(String backupName) {
        // The given value becomes backupName, which later remote calls and getSecondLabel use.
        this.backupName = backupName;
    }

    @Override
    public void updateMediaItemInfo(BaseModule bigModule, int type, long videoNum,
        long imageNum, long audioNum) {
        if (bigModule != null) {
            // The image count is stored in totalSize before the base update runs.
            bigModule.setTotalSize(imageNum);
        }
        super.updateMediaItemInfo(bigModule, type, videoNum, imageNum, audioNum);
    }

    @Override
    public void updateRecorderItemInfo(BaseModule bigModule, List<SortableModule> recorderDbModules, boolean isRecoderRoot) {
        // A null module or an empty list leaves the module unchanged. The summed size goes to
        // checkedSize, and the module is read-only only when it has data and isRecoderRoot is true.
        if (bigModule == null || recorderDbModules == null || recorderDbModules.isEmpty()) {
            BackupLog.logError(TAG, "updateRecorderItemInfo: module or recorderDbModules is empty.");
            return;
        }
        // For example, recorder entries of 100 and 0 bytes sum to 100. With isRecoderRoot true the
        // module becomes read-only, and with 0 bytes in total it stays editable.
        long dataSize = 0L;
        for (SortableModule item : recorderDbModules) {
            dataSize += item.getRealSize();
        }
        bigModule.setCheckedSize(dataSize);
        if (dataSize > 0 && isRecoderRoot) {
            bigModule.setReadOnly(true);
        } else {
            bigModule.setReadOnly(false);
        }
    }

    @Override
    public int getSmsModuleCount() {
        int count = 0;
        if (smsItems != null && !smsItems.isEmpty()) {
            for (SortableModule item : smsItems) {
                if (item.isVisible() && (item.getTotalNum() > 0 || item.isLoaded())) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int getMoreModuleCount() {
        int count = 0;
        if (otherItems == null) {
            return count;
        }

        for (SortableModule item : otherItems) {
            if (item.isVisible() && (item.getTotalNum() > 0 || item.isLoaded())) {
                count++;
            }
        }
        return count;
    }
}
