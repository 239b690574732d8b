/*
 * Runs the restore-side selection grid for one backup folder. The constructor loads item
 * configuration and reads the encryption flag and backup name from BackupConfig. rootPath and
 * folderName must be set before querying, because every service request and every icon path is
 * built from them. queryItemNumAndSize and queryAppsSizeEmpty ask the backup service, and the
 * overridden hooks and handleMessage copy the returned bundles into module, account and app items.
 * buildAppItems groups backed-up packages by install state, prepareAppInfo and prepareAccountInfo
 * load names, icons and versions from the backup files, and getExtraParams assembles the bundle
 * for the restore itself.
 */
package com.huawei.android.backup.base.restore;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.base.ui.BackupConfig;
import com.huawei.android.backup.base.ui.UiUtil;
import com.huawei.android.backup.core.model.AppItem;
import com.huawei.android.backup.core.model.BackupDataItem;
import com.huawei.android.backup.core.model.BackupItem;
import com.huawei.android.backup.core.model.BackupItem.AccountItem;
import com.huawei.android.common.config.BackupItemConfig;
import com.huawei.android.common.datagrid.DataGridSelectOperation;
import com.huawei.b.a.log.BackupLog;

import java.io.File;
import java.util.ArrayList;

public class RestoreGridSelectOperation extends DataGridSelectOperation {

    /**
     * Root of the backup location; sent with every service query and joined with folderName to
     * find account icon files.
     */
    protected String rootPath;
    
    protected String folderName;

    /**
     * Directory holding the backed-up APKs, taken from the app bundle in applyAppBundle;
     * prepareAppInfo reads appDir/package.apk from it.
     */
    protected String appDir;

    /**
     * Counts submodules reported as supported in applySubModuleInfo; this class only increments
     * it.
     */
    protected int supportedModuleCount;

    /**
     * Context from the constructor, used by prepareAppInfo to look up installed version codes;
     * package and icon lookups use the application context instead.
     */
    protected Context context;

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Whether the root path lies under the "/backup/Data" folder.
     * 
     * @return true if the root path is not empty and contains "/backup/Data", false otherwise.
     */
    public boolean sortAppItems() { return !TextUtils.isEmpty(rootPath) && rootPath.contains("/backup/Data"); }

    /**
     * 获取页面展示标题
     */
    @Override
    public String getDefaultTitle() {
        return folderName;
    }

    /**
     * 获取页面展示副标题
     */
    @Override
    public String getDefaultSubtitle() {
        return rootPath;
    }

    /**
     * Get number of modules with data in current backup.
     * 
     * @return number of modules with data.
     */
    @Override
    public int getModuleWithDataCount() {
        // A module counts only when it is enabled and holds at least one item, and a null
        // extraModules gives 0. For example, three enabled modules with item counts 4, 0 and 2
        // give 2.
        int count = 0;
        if (extraModules != null) {
            for (BackupItem one : extraModules) {
                if (one.isEnabled() && one.getItemCount() > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    public RestoreGridSelectOperation(Context context) {
        this.context = context;
        // Both config tables are initialized before BackupConfig is read, so item definitions
        // exist before any query runs.
        BackupItemConfig.getInstance().initBackupItems();
        BackupItemConfig.getInstance().initAppItems();

        // hasKeyWord comes from BackupConfig.isCancelled() and keyWord from the backup name.
        // prepareContactInfos sends the flag and getEncryptBundle sends the name.
        hasKeyWord = BackupConfig.getInstance().isCancelled();
        keyWord = BackupConfig.getInstance().getBackupName();
    }

    @Override
    public void queryItemNumAndSize() {
        try {
            // Nothing is returned here; counts and sizes arrive through callback. Any exception,
            // including one from a null backupService, is only logged, so the caller gets no
            // failure signal.
            backupService.getRestoreModulesInfo(callback, rootPath, folderName, prepareContactInfos());
        } catch (Exception e) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError("RestoreGridSelectOperation", " queryItemNumAndSize Exception");
            }
        }

    }

    /**
     * 查询app预估大小
     */
    @Override
    public boolean queryAppsSizeEmpty() {

        // With no service or no package list, no request is made and the result is false, the same
        // as a failed remote call.
        if (backupService == null || appPackageList == null) {
            return false;
        }

        try {
            String[] pkgNames = appPackageList.toArray(new String[0]);
            // True only when the service returns 0; any other value or a RemoteException gives
            // false.
            return backupService.getRestoreAppInfo(callback, rootPath, folderName, pkgNames, prepareContactInfos()) == 0;
        } catch (RemoteException e) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError("RestoreGridSelectOperation", e.toString());
            }
        }

        return false;
    }

    /**
     * 应用module bundle
     */
    @Override
    protected void applyModuleCountAndSize(Bundle bundle, BackupDataItem item) {
        super.applyModuleCountAndSize(bundle, item);

        // 判断是否支持
        if (bundle.containsKey("is_module_supported")) {
            // The supported flag changes only when the service sent it, so a missing key leaves
            // the item's current value.
            item.setModuleSupported(bundle.getBoolean("is_module_supported"));
        }

    }

    /**
     * 应用app属性
     */
    @Override
    protected void applyAppBundle(Bundle bundle, BackupDataItem item) {
        // appDir is captured before delegating, so prepareAppInfo can build APK paths; a bundle
        // without the key sets it to null.
        appDir = bundle.getString("backup_app_dir");
        super.applyAppBundle(bundle, item);
    }

    /**
     * 创建app列表项
     */
    @Override
    public void buildAppItems() {
        if (appPackageList != null) {
            if (appItems == null) {
                appItems = new ArrayList<>();
            }
            
            ArrayList<AppItem> installedList = new ArrayList<>();
            ArrayList<AppItem> uninstallList = new ArrayList<>();
            int size = appPackageList.size();
            for (int i = 0; i < size; i++) {
                String packageName = appPackageList.get(i);
                // Each package becomes one item marked by whether it is installed on this device,
                // and both groups keep appPackageList order.
                AppItem appItem = new AppItem(507, packageName);
                if (!UiUtil.isPackageInstalled(HwBackupBaseApplication.getAppContext(), packageName)) {
                    appItem.setInstalled(false);
                    uninstallList.add(appItem);
                } else {
                    appItem.setInstalled(true);
                    installedList.add(appItem);
                }
            }
            // Each non-empty group is preceded by a header item with a title string, with the
            // not-installed group first. For example, packages a, b and c with only b installed
            // give: header, a, c, header, b. An empty group gets no header.
            if (!uninstallList.isEmpty()) {
                AppItem appItem = new AppItem(509);
                appItem.setTitleResId(ResourceIds.String.not_installed);
                appItems.add(appItem);
                appItems.addAll(uninstallList);
            }
            if (!installedList.isEmpty()) {
                AppItem appItem = new AppItem(509);
                appItem.setTitleResId(ResourceIds.String.installed_apk_version);
                appItems.add(appItem);
                appItems.addAll(installedList);
            }
        }
    }
    
    /**
     * 账号对应的信息
     */
    @Override
    protected void applyAccountInfo(Bundle bundle, AccountItem item) {
        super.applyAccountInfo(bundle, item);

        // Reads the icon file name later used by prepareAccountInfo, plus the login state and app
        // name; missing strings become null and a missing login state false.
        item.iconFileName = bundle.getString("IconFileName");
        item.loggedIn = bundle.getBoolean("IsLogined");
        item.appName = bundle.getString("AppName");
    }

    /**
     * 应用子模块
     */
    @Override
    protected void applySubModuleInfo(Bundle bundle, BackupItem sub) {
        super.applySubModuleInfo(bundle, sub);
        // 判断是否支持
        if (bundle.containsKey("is_module_supported")) {
            boolean supported = bundle.getBoolean("is_module_supported");
            sub.setModuleSupported(supported);
            // Only submodules explicitly reported as supported raise supportedModuleCount;
            // unsupported or unreported ones leave it unchanged.
            if (supported) {
                supportedModuleCount++;
            }
        }
    }

    /**
     * Handle app size and risk info retrieved from backup.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // Each key is looked up with findAppItem; keys with no matching item or no nested bundle
        // are skipped.
        for (String key : data.keySet()) {

            AppItem item = findAppItem(key);

            if (item != null) {
                Bundle risk = data.getBundle(key);
                if (risk != null) {
                    item.setInfoReady(true);
                    // Missing sizes read as 0. The total is APK plus data size, so a 12 MB APK
                    // with 30 MB of data gives 42 MB.
                    long apkSize = risk.getLong("apkSize");
                    long dataSize = risk.getLong("dataSize");

                    item.setRiskLevel(risk.getInt("appRisk"));
                    item.setApkSize(apkSize);
                    item.setTotalSize(apkSize + dataSize);
                }
            }

        }
        // Ready is set after the loop even when no key matched, so the operation is marked ready
        // whatever the reply held.
        setReady(true);
    }

    /**
     * 获取账号的icon
     */
    @Override
    public void prepareAccountInfo(AccountItem item) {
        // An item with no backed-up icon file name keeps its current icon.
        if (item == null || item.iconFileName == null) {
            return;
        }
        // Account icon files sit directly in the backup folder: rootPath/folderName/iconFileName.
        String pathName = rootPath + File.separator + folderName + File.separator + item.iconFileName;
        Drawable iconDrawable = Drawable.createFromPath(pathName);
        if (iconDrawable == null) {
            // When the file is missing or cannot be decoded, the icon of the device's
            // authenticator for this account type is used; the icon can still end up null.
            iconDrawable = findAuthenticatorIcon(item.accountType);
        }

        item.icon = iconDrawable;
    }

    /**
     * Scans the authenticators registered on this device and loads the icon from the package of
     * one whose type matches. The loop stops at the first icon loaded; a failed load is logged and
     * the scan goes on, so null means no match or no load succeeded.
     */
    private Drawable findAuthenticatorIcon(String superAccType) {
        Context context = HwBackupBaseApplication.getAppContext();
        Drawable iconDrawable = null;

        AuthenticatorDescription[] accountInfos = AccountManager.get(context).getAuthenticatorTypes();
        if (accountInfos != null && accountInfos.length > 0) {
            int size = accountInfos.length;
            for (int index = 0; iconDrawable == null && index < size; index++) {
                AuthenticatorDescription desc = accountInfos[index];
                // Null entries are skipped.
                boolean found = desc != null && superAccType.equals(desc.type);
                if (found) {
                    try {
                        Context sourceContext = context.createPackageContext(desc.packageName, 0);
                        iconDrawable = sourceContext.getResources().getDrawable(desc.iconId);
                    } catch (Exception e) {
                        BackupLog.logErrorWithCause("RestoreGridSelectOperation", "prepareInfoEx error.", e);
                    }
                }
            }
        }

        return iconDrawable;
    }

    /**
     * 获取app的图像
     */
    @Override
    public void prepareAppInfo(AppItem item) {
        if (item == null) {
            return;
        }

        // These defaults stand if the archive cannot be read: package name as label, version code
        // 0 and an empty version name.
        Drawable appIcon = null;
        String appName = item.getPackageName();
        int appVersionCode = 0;
        String appVersionName = "";

        // This path depends on applyAppBundle having set appDir first.
        String apkPath = appDir + File.separator + item.getPackageName() + ".apk";
        
        try {
            Context sourceContext = HwBackupBaseApplication.getAppContext();
            PackageManager pm = sourceContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // 如果拿不到icon，appName等，就用包名索引显示
                if (appInfo != null) {
                    // Pointing the application info at the archive lets PackageManager read the
                    // label and icon from the APK file rather than from an installed package.
                    appInfo.publicSourceDir = apkPath;
                    appName = pm.getApplicationLabel(appInfo).toString();
                    appIcon = pm.getApplicationIcon(appInfo);
                }

                appVersionName = info.versionName;
                if (appVersionName == null || appVersionName.length() <= 0) {
                    appVersionName = "";
                }

                appVersionCode = info.versionCode;
            }
        } catch (Exception e) {
            // Any failure is logged and the defaults above are kept.
            BackupLog.logErrorWithCause("RestoreGridSelectOperation", "", e);
        }
        if (appIcon == null) {
            // A missing icon is replaced by the system default app icon.
            appIcon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
        }

        item.setIcon(appIcon);
        item.setVersionName(appVersionName);
        item.setAppName(appName);
        item.setVersionCode(appVersionCode);

        // Versions are compared only after handleMessage marked the item info-ready. Installed
        // code 5 against backup code 7 gives -1, equal codes give 0, and a higher installed code
        // gives 1.
        if (item.isInfoReady()) {
            int versionCode = UiUtil.getVersionCode(context, item.getPackageName());
            item.setInstalledVersionCode(versionCode);
            if (versionCode < appVersionCode) {
                item.setVersionCompare(-1);
            } else if (versionCode == appVersionCode) {
                item.setVersionCompare(0);
            } else {
                item.setVersionCompare(1);
            }
        }
    }

    public Bundle prepareContactInfos() {
        Bundle bundle = new Bundle();
        // Both service queries send this bundle: the hasKeyWord flag plus ActionFlag 1, the same
        // flag value getExtraParams sets.
        bundle.putBoolean("key_is_encrypt", hasKeyWord);
        bundle.putInt("ActionFlag", 1);
        return bundle;
    }

    /**
     * 构建联系人转账信息
     */
    private Bundle buildContactTransferItems() {
        return super.buildContactBundle();
    }
    
    /**
     * 获取app bundle
     */
    private Bundle getAppBundle() {
        return super.buildAppBundle();
    }

    private Bundle getEncryptBundle() {
        // With no keyWord this returns null, and getExtraParams then stores null under
        // key_encrypt.
        if (keyWord == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        if (keyWord != null) {
            bundle.putString("key_word", keyWord);
        }
        return bundle;
    }

    /**
     * 恢复操作额外参数
     */
    @Override
    public Bundle getExtraParams(int mediaRestoreLocation) {
        // Combines ActionFlag 1, the base class's contact and app bundles, the optional encryption
        // bundle, the media restore location and the names added by putMediaFileNames.
        Bundle bundle = new Bundle();
        bundle.putInt("ActionFlag", 1);
        bundle.putBundle("contact", buildContactTransferItems());
        bundle.putBundle("app", getAppBundle());
        bundle.putBundle("key_encrypt", getEncryptBundle());
        bundle.putInt("key_media_restore_location", mediaRestoreLocation);
        putMediaFileNames(bundle);
        return bundle;
    }

}
