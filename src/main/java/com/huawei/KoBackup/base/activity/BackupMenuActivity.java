/*
 * Shows the local backup selection screen: an expandable list of backup groups and their children,
 * a badge with the selected count, a storage tip and a backup action. The activity answers the
 * list's group and child callbacks itself, while ModuleAdapter is built around it and
 * ModuleSelectionHelper keeps each group's check state. Service events arrive through
 * BackupCallback. Once onVolumeReceived has set dataLoaded, cacheMediaModules builds the list and
 * asks remoteService for app sizes, which come back into sizeMap. Every selection change or size
 * update recomputes the selected total, which drives the storage tip, the spaceInsufficient flag
 * and whether the backup controls are enabled. Pressing backup checks the selection, the file name
 * and the space, then passes the selection in intent extras to the encryption activity or to a
 * class resolved at runtime.
 */
package com.huawei.KoBackup.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.KoBackup.base.KoBackupBaseApplication;
import com.huawei.KoBackup.base.R;
import com.huawei.KoBackup.base.adapter.ModuleAdapter;
import com.huawei.KoBackup.base.controller.BackupModel;
import com.huawei.KoBackup.base.controller.BackupSelection;
import com.huawei.KoBackup.base.controller.CloudBackupSource;
import com.huawei.KoBackup.base.controller.ServiceCallback;
import com.huawei.KoBackup.base.model.AppItem;
import com.huawei.KoBackup.base.model.BackupItem;
import com.huawei.KoBackup.base.model.ContactNetItem;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.DialogMessageUtils;
import com.huawei.KoBackup.base.util.ModuleSelectionHelper;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.util.prefs.PrefsStore;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.base.widget.HwMenuLayout;
import com.huawei.KoBackup.service.utils.BackupConstant;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.common.CommonUtils;
import com.huawei.common.Logger;
import com.huawei.common.reflect.ClassNameResolver;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.dialog.progress.HwProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本地备份主界面
 */
public class BackupMenuActivity extends BaseActivity
        implements OnClickListener, OnChildClickListener, ModuleAdapter.SelectionListener,
        DialogHelper.DialogListener {
    /**
     * 一个备份选项的容器
     * 用来保存所有备份选项
     */

    protected ArrayList groupList;

    /**
     * 存放应用程序大小
     */
    private Map sizeMap;

    /**
     * list适配器
     */
    protected ModuleAdapter adapter;

    /**
     * 选中备份选项管理器
     */
    protected ModuleSelectionHelper selectionManager = new ModuleSelectionHelper();
    // 可滚动列表
    protected ExpandableListView listView;

    /**
     * Set in onInit; every child and group row below is inflated through it, so it must exist
     * before the list gets its adapter.
     */
    protected LayoutInflater inflater;
    /**
     * Created in onInit; only the "encrypt_settings" flag is read from it here, and it defaults to
     * true when the key is unset.
     */
    protected PrefsStore settings;
    /**
     * 备份加密选项
     */
    protected boolean encryptEnabled;

    /**
     * 是否取消备份
     */
    protected boolean abortRequested = false;
    /**
     * 列表文字颜色
     */
    protected int primaryTextColor;
    /**
     * Disabled variants of the row colors, applied by setPrimaryTextColor and setSubTextColor only
     * when an item's count is exactly zero.
     */
    protected int primaryTextDisabledColor;
    protected int subTextColor;
    protected int subTextDisabledColor;


    /**
     * 列表是否已加载显示
     */
    protected boolean listReady = false;
    /**
     * 备份的模型
     */
    protected BackupSelection backupModel;
    protected boolean checkPending = false;

    /**
     * Cached in onInit and used by the media and setting row bindings for drawables and for the
     * app_size format string.
     */
    protected Resources resources;

    /**
     * 备份菜单按钮
     */
    protected HwCustomMenuItem backupMenuView;

    /**
     * 空间足够备份时为true
     */
    protected boolean spaceInsufficient = false;
    /**
     * 备份默认名称
     */
    protected String fileName;

    /**
     * Custom menu panel made visible in onCreateOptionsMenu when the theme is not EMUI, in place
     * of the inflated options menu.
     */
    protected HwMenuLayout menuLayout;

    /**
     * 标题控件
     */
    protected TextView titleText;
    /**
     * 已经选择的条目控件
     */
    protected TextView countText;
    /**
     * actionbar
     */
    protected ActionBarHelper actionBarHelper;
    /**
     * 备份类型
     */
    protected boolean isOtg;

    /**
     * 存储空间
     */
    protected long availableVolume = -1;
    /**
     * 空间阈值
     */
    protected final static String thresholdSizeText = Formatter.formatFileSize(KoBackupBaseApplication.getInstance(),
            10485760L);

    /**
     * 数据加载进度条
     */
    protected LinearLayout progressLayout;

    /**
     * 备份回调类
     */
    protected ServiceCallback serviceCallback;


    /**
     * 存储空间不足提示
     */
    protected TextView storageTipView;


    /**
     * 确认取消对话框内容
     */
    protected TextView dialogMsgView;

    /**
     * 菜单按钮
     */
    protected MenuItem backupMenuItem;

    private static final String TAG = "BackupMenuActivity";

    /**
     * Dismissed and cleared by cacheContactModules when a backup finishes, fails or is cancelled,
     * unless the activity is already finishing.
     */
    protected HwProgressDialog progressDialog;

    protected boolean initialized = false;

    /**
     * 是否已获取可用空间
     */
    protected boolean dataLoaded = false;

    @Override
    protected void initViews() {
        isEmuiTheme = ThemeUtil.isEmui();
        actionBar = getActionBar();
        String title = getTitleText();
        // The custom action bar view holds both the title and the count badge that
        // updateSelectedCount later shows or hides.
        View actionBarTitle = LayoutInflater.from(this).inflate(R.layout.actionbar_number_title, null);
        titleText = (TextView) actionBarTitle.findViewById(R.id.action_bar_title);
        countText = (TextView) actionBarTitle.findViewById(R.id.action_bar_number);
        // Titles longer than 36 characters get 12dip text and all others 14dip; for example a
        // 40-character title gets 12dip and a 20-character one 14dip.
        if (title.toString().length() > 36) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        titleText.setText(title);
        // Any failure while installing the custom view is caught and logged; if the helper was
        // already built, a plain title is set on it instead.
        try {
            actionBarHelper = new ActionBarHelper(actionBar, this);
            actionBarHelper.setCustomView(actionBarTitle);
            actionBarHelper.setHomeAsUp(true, null, this);
        } catch (Throwable th) {
            if (actionBarHelper != null) {
                actionBarHelper.setTitle(title);
            }
            if (Logger.isErrorEnabled()) {
                Logger.e(TAG, "initTitleView error.");
            }
        }
    }

    @Override
    protected String getTitleText() {
        // isOtg is updated only for non-internal save paths; for an internal path it keeps its
        // previous value, which is false unless an earlier call set it.
        String saveType = getSaveType();
        if (!ResourceUtil.isInternalPath(saveType)) {
            if (ResourceUtil.isOtgPath(saveType)) {
                isOtg = true;
            } else {
                isOtg = false;
            }
        }
        // OTG paths use the media backup string with the OTG name inserted; otherwise the SD card
        // flag from SettingsManager picks between the SD and internal backup strings.
        String title = isOtg ? getString(com.huawei.KoBackup.base.R.string.mediaQ_backup_btn_new,
                getString(com.huawei.KoBackup.base.R.string.otg)) : SettingsManager.getInstance().isSdCardSelected()
                ? getString(com.huawei.KoBackup.base.R.string.local_backup_btn_new)
                : getString(com.huawei.KoBackup.base.R.string.local_backup_intra);
        return title;
    }

    @Override
    protected void initData() {
        setContentView(ResourceUtil.getLayoutId(this, "backup_activity",
                com.huawei.KoBackup.base.R.layout.backup_activity));
        // resumed is set here as well as in onResume, so a title change that arrives before the
        // first resume shows the dialog instead of finishing.
        resumed = true;
        // Of the views looked up here, only menuLayout and backupMenuView are null-checked where
        // they are used later; the others are used directly.
        listView = (ExpandableListView) findViewById(com.huawei.KoBackup.base.R.id.list_lv);
        storageTipView = (TextView) findViewById(com.huawei.KoBackup.base.R.id.storage_tip);
        progressLayout = (LinearLayout) findViewById(com.huawei.KoBackup.base.R.id.search_ProgressBar);
        dialogMsgView = (TextView) findViewById(com.huawei.KoBackup.base.R.id.dialog_msg_tv);
        menuLayout = (HwMenuLayout) findViewById(com.huawei.KoBackup.base.R.id.menu_layout);
        backupMenuView = (HwCustomMenuItem) findViewById(com.huawei.KoBackup.base.R.id.backup_menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With immersion on, the badge and title follow the suggested foreground style for the
        // primary color: style 0 uses the light badge drawable and 1 the regular one. Any other
        // value keeps the current background but is still passed to getThemeColor for the text
        // colors.
        if (immersionEnabled) {
            int result = ImmersionStyle
                    .getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(BackupMenuActivity.this));
            switch (result) {
                case 0:
                    countText.setBackground(getResources().getDrawable(R.drawable.pic_ab_number_light));
                    break;
                case 1:
                    countText.setBackground(getResources().getDrawable(R.drawable.pic_ab_number));
                    break;
                default:
                    break;
            }
            titleText.setTextColor(ResourceUtil.getThemeColor(BackupMenuActivity.this, result));
            countText.setTextColor(ResourceUtil.getThemeColor(BackupMenuActivity.this, result));
        }
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While resumed is false, onTitleChanged finishes the activity directly instead of showing
        // the storage dialog.
        resumed = false;
    }

    @Override
    protected void onInit() {
        inflater = LayoutInflater.from(this);
        resources = getResources();
        // 初始化控件颜色
        primaryTextColor = resources.getColor(com.huawei.KoBackup.base.R.color.first_tx_color);
        primaryTextDisabledColor = resources.getColor(com.huawei.KoBackup.base.R.color.first_tx_disable_color);
        subTextColor = resources.getColor(com.huawei.KoBackup.base.R.color.sub_tx_color);
        subTextDisabledColor = resources.getColor(com.huawei.KoBackup.base.R.color.sub_tx_disable_color);
        settings = new PrefsStore(this);
        // 从配置文件中读取加密配置
        encryptEnabled = settings.getBoolean("encrypt_settings", true);
        // incrementRef checks this default name before any backup starts; a blank or invalid name
        // blocks the backup with an alert.
        fileName = ResourceUtil.getDefaultFileName();
        // The adapter receives this activity; the group and child callbacks overridden below
        // answer its data and view queries.
        adapter = new ModuleAdapter(this);
    }

    @Override
    protected void onBindReady() {
        // 初始化备份模型
        backupModel = new BackupSelection(getSaveType(), null,null);
        // Both objects reach the listener before the base implementation runs; BackupCallback's
        // handlers read backupModel, so it has to be set before any service event is handled.
        serviceCallback = new BackupCallback();
        if (null != listener) {
            listener.setBackupSelection(backupModel);
            listener.setServiceCallback(serviceCallback);
        }
        super.onBindReady();
    }

    @Override
    protected void onSetupComplete() {
        // The list stays hidden and the backup button disabled until cacheMediaModules has the
        // data and updateSelectedCount finds a selection. The built-in group indicator is removed
        // because getGroupView shows expansion through its own indicator checkbox.
        listView.setVisibility(View.GONE);
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(this);
        if (backupMenuView != null) {
            backupMenuView.setOnClickListener(this);
            backupMenuView.setMenuEnabled(false);
        }
    }

    @Override
    protected void onConfigChange(Configuration newConfig) {
        // do nothing
    }


    /**
     * Called by BackupCallback when a backup finishes, fails or is cancelled. It dismisses the
     * dialog only while the activity is not finishing, and clears the reference so a second call
     * does nothing.
     */
    public void cacheContactModules() {
        if (progressDialog != null && !this.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    // 初始化menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is built until listReady is true; cacheMediaModules calls invalidateOptionsMenu
        // once the list is shown, which runs this method again.
        if (!listReady) {
            return super.onCreateOptionsMenu(menu);
        }
        // EMUI themes use the inflated menu_backup item, kept in backupMenuItem so
        // updateSelectedCount can enable it; other themes show the custom menuLayout instead.
        if (isEmuiTheme) {
            getMenuInflater().inflate(com.huawei.KoBackup.base.R.menu.backup_menu, menu);
            backupMenuItem = menu.findItem(com.huawei.KoBackup.base.R.id.menu_backup);
        } else {
            if (menuLayout != null) {
                menuLayout.setVisibility(View.VISIBLE);
            }
        }
        // Refreshes the count badge and the enabled state of whichever backup control now exists.
        initModuleNames();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 菜单项点击处理
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        // Home acts like the back key and returns abortOrExit's result without calling the base
        // handler. The backup item starts the backup checks, and any other item finishes the
        // screen; both then fall through to the base handler.
        if (itemId == android.R.id.home) {
            result = abortOrExit();
        } else {
            if (itemId == com.huawei.KoBackup.base.R.id.menu_backup) {
                onBackupClicked();
            } else {
                finish();
            }
            result = super.onMenuItemSelected(featureId, item);
        }

        return result;
    }

    /**
     * Called when the service reports that progress has started. Only if an abort was requested
     * while the loading panel is still visible, an AbortCheckTask is scheduled 500 ms later.
     */
    public void cacheMessageModules() {
        if ((abortRequested) && progressLayout.getVisibility() == View.VISIBLE) {
            runOnceLater(new AbortCheckTask(BackupMenuActivity.this), 500);
        }
    }

    /**
     * Builds the list only once: it runs while listReady is false and after onVolumeReceived has
     * set dataLoaded. Either the volume callback or the module-list callback can trigger it,
     * whichever finds both conditions true.
     */
    public void cacheMediaModules() {
        if (!listReady && dataLoaded) {
            // Each group's check state is seeded from its children: a group with no selected child
            // is marked unselected, and any other group is marked selected.
            groupList = backupModel.getSelectedItems();
            if (groupList != null) {
                int nCount = groupList.size();
                for (int i = 0; i < nCount; i++) {
                    if (((BackupItem) groupList.get(i)).isNoneSelected()) {
                        selectionManager.setSelected(false, groupList.get(i));
                    } else {
                        selectionManager.setSelected(true, groupList.get(i));
                    }
                }

                listView.setAdapter(adapter);

                // If an abort was requested during loading, the list and tip stay hidden and
                // listReady stays false. Otherwise the list replaces the progress panel, the menu
                // is rebuilt and the storage tip is computed from the current selection.
                if (!abortRequested) {
                    listView.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    listReady = true;
                    invalidateOptionsMenu();
                    updateStorageTip(availableVolume, getTotalSelectedSize());
                } else {
                    listView.setVisibility(View.GONE);
                    storageTipView.setVisibility(View.GONE);
                }
                if (null == backupModel) {
                    return;
                }
                // App sizes are requested only when the model reports package names; with none,
                // the list is shown without any size request.
                List packageNamesList = backupModel.getPackageNames();
                if (null == packageNamesList || packageNamesList.size() == 0) {
                    return;
                }
                String[] packageNames = (String[]) packageNamesList.toArray(new String[packageNamesList.size()]);
                // Every package starts with an empty string, which app rows show as the
                // calculating text until updateSizeFromMessage stores a formatted size for it.
                if (null == sizeMap) {
                    sizeMap = new HashMap();
                }

                for (String pkg : packageNames) {
                    sizeMap.put(pkg, "");
                }

                // If the request fails with RemoteException, sizes are marked as calculated so
                // pending rows fall back to each item's own sizeText, and the UI is refreshed at
                // once; with no service bound, nothing is requested.
                try {
                    if (null != remoteService) {
                        remoteService.getAppsSize(packageNames);
                    }
                } catch (RemoteException e) {
                    Logger.w(TAG, "request apps size error.");
                    setSizeCalculated(true);
                    refreshUi();
                }
            }
        }
    }

    /**
     * Sums the count field of every non-null group, and a negative total is clamped to zero. At
     * zero the badge is hidden and both backup controls are disabled. Otherwise the badge shows
     * the total (groups with counts 3, 0 and 5 show 8), and the controls are enabled only while
     * allSizesKnown is true, so they keep their previous state while some app size is unknown.
     */
    private void updateSelectedCount() {
        int count = 0;
        if (groupList != null) {
            for (Object obj : groupList) {
                BackupItem item = (BackupItem) obj;
                if (item != null) {
                    count += item.count;
                }
            }
        }
        if (count < 0) {
            count = 0;
        }
        if (count == 0) {
            countText.setVisibility(View.GONE);
            if (backupMenuItem != null) {
                backupMenuItem.setEnabled(false);
            }
            if (backupMenuView != null) {
                backupMenuView.setMenuEnabled(false);
            }
        } else {
            if (allSizesKnown) {
                if (backupMenuItem != null) {
                    backupMenuItem.setEnabled(true);
                }
                if (backupMenuView != null) {
                    backupMenuView.setMenuEnabled(true);
                }
            }
            countText.setVisibility(View.VISIBLE);
            countText.setText(count + "");
        }
    }

    /**
     * 更新已选条目数量
     */
    protected void initModuleNames() {
        updateSelectedCount();
    }

    @Override
    protected BackupModel getListener() {
        // Each call creates a new CloudBackupSource and stores it in listener, the field that
        // onBindReady and launchBackupActivity use.
        listener = new CloudBackupSource();
        return listener;
    }

    @Override
    protected void clearCallback() {
        // Replaces callback with a new RemoteCallback bound to this activity.
        callback = new RemoteCallback(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 32 from a started activity closes this screen as well. This matters on
        // the encrypted path, which starts its activity for a result and does not finish this
        // screen itself.
        if (32 == resultCode) {
            finish();
        }
    }

    /**
     * 确认操作对话框
     *
     * @param title   标题
     * @param message 信息
     */
    public void showConfirmDialog(String title, String message) {
        // Dialog id 3 is handled in onDialogResult, which finishes the activity on the positive
        // button; onModuleListFailed shows it.
        DialogHelper.show(this, title, message, this, 3, 1, true, true);

    }

    public void showAlertDialog(String title, String message) {
        // Dialog id 10 has no case in onDialogResult, so it only informs; incrementRef uses it for
        // file name errors.
        DialogHelper.show(this, title, message, this, 10, 1, true, true);
    }

    /**
     * Returns true when anything is selected. Either the selection helper counts at least one
     * selected group, or, failing that, some group has a non-empty list of selected children. With
     * groupList null and no selected group it returns false, so onBackupClicked does nothing.
     */
    public boolean decrementRef() {
        boolean result = false;
        if (selectionManager.getSelectedCount() > 0) {
            result = true;
        } else if (groupList != null) {
            for (Object item : groupList) {
                BackupItem baseInfo = (BackupItem) item;
                if (baseInfo != null) {
                    ArrayList cList = baseInfo.getSelectedChildren();
                    if (cList != null && cList.size() > 0) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    protected void startBackup() {
        if (incrementRef()) {
            // Available space below the 10485760-byte threshold stops the backup with dialog id
            // -1, whatever is selected. An availableVolume of -1, its value before
            // onVolumeReceived, also lands here.
            if (availableVolume < 10485760L) {
                DialogHelper.show(BackupMenuActivity.this,
                        getStringRes(com.huawei.KoBackup.base.R.string.dialog_title),
                        getString(com.huawei.KoBackup.base.R.string.noEnoughSpace_reSelect), BackupMenuActivity.this, -1,
                        1, false, false);
            } else {
                // Otherwise the backup starts only if updateStorageTip last set spaceInsufficient
                // to true, which happens only when the selected size fits the available space.
                // When it is false, dialog id 40 is shown instead.
                if (spaceInsufficient) {
                    launchBackupActivity(encryptEnabled);
                } else {
                    DialogHelper.show(this, getStringRes(com.huawei.KoBackup.base.R.string.dialog_title),
                            getString(com.huawei.KoBackup.base.R.string.noEnoughSpace_reSelect), this,
                            40, 1, false, false);
                }
            }
        }
    }

    /**
     * 引入进度显示Activity启动备份
     */
    protected void launchBackupActivity(boolean encryptEnabled) {
        listener.setActive(false);// 设置备份为非主动
        // 停掉正在备份或者恢复中的service
        if (null != remoteService) {
            try {
                remoteService.abortDoing();
            } catch (RemoteException e) {
                Logger.e(TAG, "abort Service error !");
            }
        }
        // The target is the encrypt activity when encryption is on, and otherwise a class name
        // resolved at runtime; if that class is not found, the error is only logged.
        Intent intent = new Intent();
        if (encryptEnabled) {
            intent.setClass(this, BackupEncryptActivity.class);
        } else {
            try {
                intent.setClass(this, Class.forName(ClassNameResolver.resolve(ClassNameResolver.CLASS_KEY)));
            } catch (ClassNotFoundException e) {
                Logger.e(TAG, "jump ClassNotFoundException");
            }
        }
        // buildExtras receives the intent and returns a list whose first element holds the logic
        // names and whose second element holds the module names; each is copied into its own
        // extra.
        ArrayList allList = backupModel.buildExtras(intent);
        intent.putExtra("action", 1);
        intent.putExtra("fileName", ResourceUtil.toDisplayFileName(fileName));
        intent.putStringArrayListExtra("logicNames", (ArrayList) allList.get(0));
        intent.putStringArrayListExtra("modules", (ArrayList) allList.get(1));

        // With encryption, a save path ending in /backupFiles is replaced by the resolved default
        // path from SettingsManager. The encrypt activity is then started for a result and this
        // screen stays open; the other path finishes this screen right after starting its
        // activity.
        String saveType = getSaveType();
        if (encryptEnabled) {
            if (saveType.endsWith("/backupFiles")) {
                saveType = SettingsManager.getInstance().resolvePath(SettingsManager.getInstance().getDefaultPath());
            }
            intent.putExtra("saveType", saveType);
            startActivityForResult(intent, 0);
        } else {
            intent.putExtra("saveType", saveType);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Validates fileName in order: null or blank shows the empty-name alert, a name that
     * CommonUtils.isValidFileName rejects shows the special-character alert, and only a name that
     * passes both returns true.
     */
    public boolean incrementRef() {
        boolean result = false;
        // 判空操作
        if (fileName == null || fileName.trim().equals("")) {
            // 文件名为空
            showAlertDialog(getResources().getString(com.huawei.KoBackup.base.R.string.dialog_title),
                    getResources().getString(com.huawei.KoBackup.base.R.string.filename_is_empty));
        } else if (!CommonUtils.isValidFileName(fileName)) {
            // 文件名非法
            showAlertDialog(getResources().getString(com.huawei.KoBackup.base.R.string.dialog_title),
                    getResources().getString(com.huawei.KoBackup.base.R.string.special_character));
        } else {
            result = true;
        }
        return result;

    }

    /**
     * 点击备份按钮
     */
    protected void onBackupClicked() {
        // The selection check comes first; only then does startBackup look at the file name and
        // the free space.
        if (decrementRef()) {
            startBackup();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and abortOrExit always returns true, so back presses
        // never reach the base handler.
        return (KeyEvent.KEYCODE_BACK == event.getKeyCode()) ? abortOrExit() : super.onKeyDown(keyCode, event);
    }

    /**
     * Without a bound service the screen just closes. Otherwise the service is asked to abort its
     * current work, and the screen closes if that call fails. While the loading panel is still
     * visible, the screen stays open, sets abortRequested and shows the aborting message, which
     * cacheMediaModules and cacheMessageModules check; after loading it closes.
     */
    private boolean abortOrExit() {
        if (null == remoteService) {
            finish();
        } else {
            try {
                remoteService.abortDoing();
            } catch (RemoteException e) {
                finish();
                return true;
            }
            if (progressLayout.getVisibility() == View.VISIBLE) {
                abortRequested = true;
                dialogMsgView.setText(getString(com.huawei.KoBackup.base.R.string.dialog_aborting));
                storageTipView.setVisibility(View.INVISIBLE);
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onTitleChanged(String title) {
        // When resumed, a storage-changed dialog with id 1058 is shown, and onDialogResult
        // finishes the activity on its positive button; when not resumed, the activity finishes
        // without asking.
        if (resumed) {
            DialogHelper.show(BackupMenuActivity.this,
                    getStringRes(com.huawei.KoBackup.base.R.string.dialog_title),
                    getStringRes(com.huawei.KoBackup.base.R.string.storage_changed), BackupMenuActivity.this,
                    1058, 1, false, false);
        } else {
            finish();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * 设置条目图标
     *
     * @param iconResId is the icon of the item
     */
    private void setIconResource(int iconResId, ImageView iconImageView, int sizeValue) {
        // A non-positive id keeps whatever image the inflated or recycled view already shows.
        if (iconResId > 0) {
            iconImageView.setImageDrawable(getResources().getDrawable(iconResId));
        }
    }

    /**
     * Positive counts get the normal color and zero gets the disabled color; a negative count
     * leaves the current color, which on a recycled row is the color from its previous binding.
     */
    private void setPrimaryTextColor(TextView primaryTextView, int count) {
        if (count > 0) {
            primaryTextView.setTextColor(primaryTextColor);
        } else if (count == 0) {
            primaryTextView.setTextColor(primaryTextDisabledColor);
        }
    }

    private void setSubTextColor(TextView subTextView, int count) {
        // Same rule for secondary text: positive is normal, zero is disabled and negative changes
        // nothing.
        if (count > 0) {
            subTextView.setTextColor(subTextColor);
        } else if (count == 0) {
            subTextView.setTextColor(subTextDisabledColor);
        }
    }

    /**
     * set the checkbox of item to be enable or disable
     *
     * @param count    is the itemCount of each item
     */
    private void setItemEnabled(CheckBox checkBox, View view, int count) {
        // Counts of zero or below disable both the row and its checkbox, so unlike in the color
        // helpers a negative count such as -1 also shows as disabled.
        if (count <= 0) {
            view.setEnabled(false);
            checkBox.setEnabled(false);
        } else {
            view.setEnabled(true);
            checkBox.setEnabled(true);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing list or a position at or past the end gives zero children instead of an
        // exception.
        if (groupList == null || groupList.size() <= groupPosition) {
            return 0;
        }
        ArrayList children = ((BackupItem) groupList.get(groupPosition)).getChildren();
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Null when no groups are loaded or the group has no child list; an out-of-range position
        // still throws from ArrayList.get.
        if (groupList == null) {
            return null;
        }
        BackupItem groupItem = (BackupItem) groupList.get(groupPosition);
        if (groupItem != null) {
            ArrayList children = groupItem.getChildren();
            if (children != null) {
                return children.get(childPosition);
            }
        }
        return null;
    }

    /**
     * 生成子对象的文本信息
     *
     * @param dataItem 子对象
     * @return 新数据数量及已备份数量的说明文本
     */
    private String buildSizeText(BackupItem dataItem) {
        // For count 12, sizeText "3 MB", 7 backed-up items and a backed-up size of 0, the result
        // is the new_data_count text for 12, then " ( 3 MB )", then ", " and the backed_up_count
        // text for 7 with no trailing size. A count of zero or below leaves out the first bracket.
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append(getString(com.huawei.KoBackup.base.R.string.new_data_count, dataItem.count + ""));
        if (dataItem.count > 0) {
            textBuilder.append(" ( ").append(dataItem.sizeText).append(" )");
        }
        textBuilder.append(", ").append(getString(com.huawei.KoBackup.base.R.string.backed_up_count,
                dataItem.getBackedUpCount()));
        if (dataItem.getBackedUpSize() > 0) {
            textBuilder.append(" ( ")
                    .append(Formatter.formatFileSize(BackupMenuActivity.this, dataItem.getBackedUpSize())).append(" )");
        }
        return textBuilder.toString();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just the child positions, so they are unique only within one group.
        return childPosition;
    }

    public int getChildType(int groupPosition, int childPosition) {
        // The child from getChild is used without a null check, so the positions must point into a
        // loaded group that has children.
        BackupItem item = (BackupItem) getChild(groupPosition, childPosition);
        return item.getChildType();
    }


    /**
     * Widgets for contact, media and setting rows. Each branch fills only the fields its layout
     * has; media rows, for example, leave lockIcon, accountText and hintText null.
     */
    private static class ChildViewHolder {
        ImageView appIcon;
        ImageView lockIcon;
        CheckBox checkBox;
        TextView itemText;
        TextView sizeText;
        TextView accountText;
        TextView hintText;
    }

    /**
     * Widgets of an app row, bound from an AppItem.
     */
    private static class AppViewHolder {
        TextView appLabel;
        TextView appVersion;
        TextView appSize;
        ImageView appIcon;
        CheckBox checkBox;
        ImageView lockIcon;
    }

    /**
     * Widgets of a group header, kept in the plain view tag by getGroupView.
     */
    private static class GroupViewHolder {
        CheckBox indicator;
        TextView groupName;
        TextView selectedText;
        CheckBox multiCheck;
        ImageView lockIcon;
    }

    /**
     * create view for child
     */
    private View createChildView(int groupPosition, int childPosition) {
        // Inflates and binds a new row for the child's type. The holder is stored as a tag keyed
        // by the child type, so getChildView can recognise a recycled view of the same kind and
        // rebind it.
        View result = null;
        final BackupItem groupItem = (BackupItem) getGroup(groupPosition);
        final BackupItem childItem = (BackupItem) getChild(groupPosition, childPosition);
        int childType = getChildType(groupPosition, childPosition);
        if (childType == BackupItem.TYPE_CONTACT) {
            result = inflater.inflate(com.huawei.KoBackup.base.R.layout.address_book_list_item, null);
            ChildViewHolder holder = new ChildViewHolder();
            holder.appIcon = (ImageView) result.findViewById(com.huawei.KoBackup.base.R.id.sys_app_icon);
            holder.lockIcon = (ImageView) result.findViewById(com.huawei.KoBackup.base.R.id.lock_icon);
            holder.checkBox = (CheckBox) result.findViewById(com.huawei.KoBackup.base.R.id.expend_cb);
            holder.itemText = (TextView) result.findViewById(com.huawei.KoBackup.base.R.id.expend_child_text);
            holder.accountText = (TextView) result.findViewById(com.huawei.KoBackup.base.R.id.expend_child_acount_text);
            holder.sizeText = (TextView) result.findViewById(com.huawei.KoBackup.base.R.id.module_size_tx);
            result.setTag(childType, holder);
            if (encryptEnabled) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
            // 手机联系人
            String itemName = null;
            Drawable icon = null;
            String account = null;
            int count = 0;
            // Children whose key starts with contact_net are cast to ContactNetItem and show their
            // own icon, name and account; other contact rows use the item's icon resource and
            // title and hide the account line.
            if (childItem.key.startsWith("contact_net")) {
                ContactNetItem netItem = (ContactNetItem) childItem;
                icon = netItem.getIcon();
                itemName = netItem.getName();
                account = netItem.getAccount();
                holder.accountText.setVisibility(View.VISIBLE);
                holder.accountText.setText(account);
                count = netItem.count;
            } else {
                icon = getResources().getDrawable(childItem.getIconRes());
                holder.accountText.setVisibility(View.GONE);
                itemName = childItem.title;
                count = childItem.count;
            }
            holder.itemText.setText(itemName);
            if (count < 0) {
                // 个数为负时不显示数字
                holder.sizeText.setVisibility(View.GONE);
            } else {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(count + "");
            }
            if (icon != null) {
                holder.appIcon.setImageDrawable(icon);
            }
            // The check state comes from the group, which tracks its children's selection, not
            // from the child item.
            holder.checkBox.setChecked(groupItem.isChildChecked(childPosition));
            // 修改字体颜色
            setPrimaryTextColor(holder.itemText, count);
            setSubTextColor(holder.accountText, count);
            setSubTextColor(holder.sizeText, count);
            // 修改选择框按钮
            setItemEnabled(holder.checkBox, result, childItem.count);
        } else if (childType == BackupItem.TYPE_MEDIA) {// 媒体
            result = inflater.inflate(com.huawei.KoBackup.base.R.layout.meida_list_item, null);
            ChildViewHolder holder = new ChildViewHolder();
            holder.appIcon = (ImageView) result.findViewById(com.huawei.KoBackup.base.R.id.sys_app_icon);
            holder.checkBox = (CheckBox) result.findViewById(com.huawei.KoBackup.base.R.id.expend_cb);
            holder.itemText = (TextView) result.findViewById(com.huawei.KoBackup.base.R.id.expend_child_text);
            holder.sizeText = (TextView) result.findViewById(com.huawei.KoBackup.base.R.id.module_size_tx);
            result.setTag(childType, holder);
            holder.itemText.setText(childItem.title);
            // The size line is hidden when the count is -1 or sizeText is the string "-1"; any
            // other pair shows the combined new and backed-up text from buildSizeText.
            if ((childItem.count != -1) && !childItem.sizeText.equals("-1")) {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(buildSizeText(childItem));
            } else {
                holder.sizeText.setVisibility(View.GONE);
            }
            int iconResId = childItem.getIconRes();
            if (iconResId > 0) {
                holder.appIcon.setImageDrawable(getResources().getDrawable(iconResId));
            }
            holder.checkBox.setChecked(groupItem.isChildChecked(childPosition));
            setPrimaryTextColor(holder.itemText, childItem.count);
            setSubTextColor(holder.sizeText, childItem.count);
            setItemEnabled(holder.checkBox, result, childItem.count);
        } else if (childType == BackupItem.TYPE_APP) {// 应用程序
            AppItem appChild = (AppItem) childItem;
            result = inflater.inflate(com.huawei.KoBackup.base.R.layout.backup_app_item, null);
            AppViewHolder holder = new AppViewHolder();
            holder.appLabel = (TextView) result.findViewById(com.huawei.KoBackup.base.R.id.apk_label);
            holder.appVersion = (TextView) result.findViewById(com.huawei.KoBackup.base.R.id.apk_version);
            holder.appSize = (TextView) result.findViewById(com.huawei.KoBackup.base.R.id.apk_size);
            holder.appIcon = (ImageView) result.findViewById(com.huawei.KoBackup.base.R.id.apk_icon);
            holder.checkBox = (CheckBox) result.findViewById(com.huawei.KoBackup.base.R.id.apk_item_cb);
            holder.lockIcon = (ImageView) result.findViewById(com.huawei.KoBackup.base.R.id.lock_icon);
            result.setTag(childType, holder);
            holder.appLabel.setText(appChild.getLabel());
            if (encryptEnabled) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
            // A null or blank version hides the version line.
            if (appChild.getVersion() == null || "".equals(appChild.getVersion().trim())) {
                holder.appVersion.setVisibility(View.GONE);
            } else {
                holder.appVersion.setText(appChild.getVersion());
            }
            holder.appIcon.setImageDrawable(appChild.getIcon());
            // getPackageSize gives null before any size was requested (the size view keeps its
            // layout text) and an empty string while a size is pending (the calculating text, or
            // the item's sizeText once sizeCalculated is set). Otherwise it gives the formatted
            // size that updateSizeFromMessage stored.
            String size = getPackageSize(appChild.getPackageName());
            if (size != null) {
                if (!size.equals("")) {
                    holder.appSize.setText(size);
                } else {
                    holder.appSize.setText(com.huawei.KoBackup.base.R.string.calculate_size);
                    if (sizeCalculated) {
                        holder.appSize.setText(childItem.sizeText);
                    }
                }
            }
            holder.checkBox.setChecked(groupItem.isChildChecked(childPosition));
        } else if (childType == BackupItem.TYPE_SETTING) {// 设置相关项目
            result = (RelativeLayout) inflater.inflate(com.huawei.KoBackup.base.R.layout.expend_child_item, null);
            ChildViewHolder holder = new ChildViewHolder();
            holder.appIcon = (ImageView) result.findViewById(com.huawei.KoBackup.base.R.id.sys_app_icon);
            holder.checkBox = (CheckBox) result.findViewById(com.huawei.KoBackup.base.R.id.expend_cb);
            holder.itemText = (TextView) result.findViewById(com.huawei.KoBackup.base.R.id.expend_child_text);
            holder.sizeText = (TextView) result.findViewById(com.huawei.KoBackup.base.R.id.module_size_tx);
            holder.hintText = (TextView) result.findViewById(com.huawei.KoBackup.base.R.id.hint_tv);
            holder.lockIcon = (ImageView) result.findViewById(com.huawei.KoBackup.base.R.id.lock_icon);
            result.setTag(childType, holder);
            if (encryptEnabled) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
            // Only the wifiConfig row shows a hint. It inserts the wlan word when the region is
            // China or the default language is German, and the wifi word everywhere else.
            if (childItem.key.equals("wifiConfig")) {
                holder.hintText.setVisibility(View.VISIBLE);
                boolean isInternational = CommonUtils.isChinaRegion() || Locale.getDefault().getLanguage().equals("de")
                        ? false
                        : true;
                String hintText = isInternational
                        ? getString(com.huawei.KoBackup.base.R.string.wifi_open_hint,
                        getString(com.huawei.KoBackup.base.R.string.wifi))
                        : getString(com.huawei.KoBackup.base.R.string.wifi_open_hint,
                        getString(com.huawei.KoBackup.base.R.string.wlan));
                holder.hintText.setText(hintText);
                setSubTextColor(holder.hintText, childItem.count);
            } else {
                holder.hintText.setVisibility(View.GONE);
            }
            holder.itemText.setText(childItem.title);
            setPrimaryTextColor(holder.itemText, childItem.count);
            // 仅指定的数据项显示大小
            if ((childItem.count != -1) && sizeCalculatedKeys().contains(childItem.key)) {
                // The count itself, for example 4, is passed to the app_size format string; the
                // keys that get a size line come from sizeCalculatedKeys.
                holder.sizeText.setVisibility(View.VISIBLE);
                String size = String.format(resources.getString(R.string.app_size), childItem.count);
                holder.sizeText.setText(size);
                setSubTextColor(holder.sizeText, childItem.count);
            } else {
                holder.sizeText.setVisibility(View.GONE);
            }
            setIconResource(childItem.getIconRes(), holder.appIcon, childItem.count);
            holder.checkBox.setChecked(groupItem.isChildChecked(childPosition));
            setItemEnabled(holder.checkBox, result, childItem.count);
        } else {
            // An unknown child type gets an empty TextView with no holder, so getChildView always
            // rebuilds such a row instead of rebinding it.
            result = new TextView(this);
        }
        return result;
    }

    /**
     * 获取子条目视图，可复用时更新已有视图
     *
     * @return View
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // convertView is reused only when it carries a holder under the current child type's tag
        // key; otherwise a new row is built. The rebind branches apply the same rules as
        // createChildView and also reset visibilities that an earlier binding may have changed,
        // such as showing the version line again.
        View result = convertView;
        if (convertView == null) {
            result = createChildView(groupPosition, childPosition);
        } else {
            final BackupItem groupItem = (BackupItem) getGroup(groupPosition);
            final BackupItem childItem = (BackupItem) getChild(groupPosition, childPosition);
            int childType = getChildType(groupPosition, childPosition);
            Object holderObj = (Object) convertView.getTag(childType);
            if (holderObj != null) {
                if (childType == BackupItem.TYPE_CONTACT) {
                    ChildViewHolder holder = (ChildViewHolder) holderObj;
                    // 手机联系人
                    String itemName = null;
                    Drawable icon = null;
                    String account = null;
                    int count = 0;
                    if (childItem.key.startsWith("contact_net")) {
                        ContactNetItem netItem = (ContactNetItem) childItem;
                        icon = netItem.getIcon();
                        itemName = netItem.getName();
                        account = netItem.getAccount();
                        holder.accountText.setVisibility(View.VISIBLE);
                        holder.accountText.setText(account);
                        count = netItem.count;
                    } else {
                        icon = getResources().getDrawable(childItem.getIconRes());
                        holder.accountText.setVisibility(View.GONE);
                        itemName = childItem.title;
                        count = childItem.count;
                    }
                    holder.itemText.setText(itemName);
                    if (count < 0) {
                        // 个数为负时不显示数字
                        holder.sizeText.setVisibility(View.GONE);
                    } else {
                        holder.sizeText.setVisibility(View.VISIBLE);
                        holder.sizeText.setText(count + "");
                    }
                    if (encryptEnabled) {
                        holder.lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockIcon.setVisibility(View.GONE);
                    }

                    if (icon != null) {
                        holder.appIcon.setImageDrawable(icon);
                    }
                    holder.checkBox.setChecked(groupItem.isChildChecked(childPosition));
                    // 修改字体颜色
                    setPrimaryTextColor(holder.itemText, count);
                    setSubTextColor(holder.accountText, count);
                    setSubTextColor(holder.sizeText, count);
                    // 修改选择框按钮
                    setItemEnabled(holder.checkBox, convertView, count);
                } else if (childType == BackupItem.TYPE_MEDIA) {
                    ChildViewHolder holder = (ChildViewHolder) holderObj;
                    holder.itemText.setText(childItem.title);
                    // This test is the inverse of the one in createChildView and has the same
                    // outcome.
                    if ((childItem.count == -1) || childItem.sizeText.equals("-1")) {
                        holder.sizeText.setVisibility(View.GONE);
                    } else {
                        holder.sizeText.setVisibility(View.VISIBLE);
                        holder.sizeText.setText(buildSizeText(childItem));
                    }
                    int iconResId = childItem.getIconRes();
                    if (iconResId > 0) {
                        holder.appIcon.setImageDrawable(resources.getDrawable(iconResId));
                    }
                    holder.checkBox.setChecked(groupItem.isChildChecked(childPosition));
                    setPrimaryTextColor(holder.itemText, childItem.count);
                    setSubTextColor(holder.sizeText, childItem.count);
                    setItemEnabled(holder.checkBox, convertView, childItem.count);
                } else if (childType == BackupItem.TYPE_APP) {
                    AppItem appChild = (AppItem) childItem;
                    AppViewHolder holder = (AppViewHolder) holderObj;
                    holder.appLabel.setText(appChild.getLabel());
                    // A null size leaves the size text as the recycled row last showed it.
                    String size = getPackageSize(appChild.getPackageName());
                    if (size != null) {
                        if (!size.equals("")) {
                            holder.appSize.setText(size);
                        } else {
                            holder.appSize.setText(com.huawei.KoBackup.base.R.string.calculate_size);
                            if (sizeCalculated) {
                                holder.appSize.setText(childItem.sizeText);
                            }
                        }
                    }
                    if (encryptEnabled) {
                        holder.lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockIcon.setVisibility(View.GONE);
                    }
                    if (appChild.getVersion() == null || "".equals(appChild.getVersion().trim())) {
                        holder.appVersion.setVisibility(View.GONE);
                    } else {
                        holder.appVersion.setVisibility(View.VISIBLE);
                        holder.appVersion.setText(appChild.getVersion());
                    }
                    holder.appIcon.setImageDrawable(appChild.getIcon());
                    holder.checkBox.setChecked(groupItem.isChildChecked(childPosition));
                } else if (childType == BackupItem.TYPE_SETTING) {
                    ChildViewHolder holder = (ChildViewHolder) holderObj;
                    holder.itemText.setText(childItem.title);
                    if (encryptEnabled) {
                        holder.lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockIcon.setVisibility(View.GONE);
                    }
                    if (childItem.key.equals("wifiConfig")) {
                        holder.hintText.setVisibility(View.VISIBLE);
                        boolean isInternational = CommonUtils.isChinaRegion()
                                || Locale.getDefault().getLanguage().equals("de") ? false : true;
                        String hintText = isInternational
                                ? getString(com.huawei.KoBackup.base.R.string.wifi_open_hint,
                                getString(com.huawei.KoBackup.base.R.string.wifi))
                                : getString(com.huawei.KoBackup.base.R.string.wifi_open_hint,
                                getString(com.huawei.KoBackup.base.R.string.wlan));
                        holder.hintText.setText(hintText);
                        setSubTextColor(holder.hintText, childItem.count);
                    } else {
                        holder.hintText.setVisibility(View.GONE);
                    }
                    setPrimaryTextColor(holder.itemText, childItem.count);
                    // 仅指定的数据项显示大小
                    if ((childItem.count != -1) && sizeCalculatedKeys().contains(childItem.key)) {
                        holder.sizeText.setVisibility(View.VISIBLE);
                        String size = String.format(resources.getString(R.string.app_size), childItem.count);
                        holder.sizeText.setText(size);
                        setSubTextColor(holder.sizeText, childItem.count);
                    } else {
                        holder.sizeText.setVisibility(View.GONE);
                    }
                    setIconResource(childItem.getIconRes(), holder.appIcon, childItem.count);
                    holder.checkBox.setChecked(groupItem.isChildChecked(childPosition));
                    setItemEnabled(holder.checkBox, convertView, childItem.count);

                } else {
                    result = createChildView(groupPosition, childPosition);
                }
            } else {
                result = createChildView(groupPosition, childPosition);
            }
        }
        return result;
    }

    /**
     * Name shown in the storage tip, chosen with the same OTG and SD card tests as the title.
     */
    protected String getStorageName() {
        return isOtg ? getString(com.huawei.KoBackup.base.R.string.otg)
                : (SettingsManager.getInstance().isSdCardSelected()
                ? getString(com.huawei.KoBackup.base.R.string.sd_card_item)
                : getString(com.huawei.KoBackup.base.R.string.internal_storage));
    }

    /*
     * get the required total size of selected items
     * and compare the required volume to available volume
     * if not enough then show a red string
     */
    public void updateStorageTip(long availableVolume, long requiredVolume) {
        String storageName = getStorageName();
        String availableText = Formatter.formatFileSize(BackupMenuActivity.this, availableVolume);
        storageTipView.setVisibility(View.VISIBLE);
        // While any checked app size is unknown, the tip shows only the calculating text, and
        // spaceInsufficient keeps its last value.
        if (allSizesKnown) {
            String tip = null;
            // A required size above zero but below the threshold is shown as the threshold text;
            // for example 3,000,000 selected bytes still show thresholdSizeText, while zero or any
            // larger size is formatted as it is.
            if (requiredVolume > 0 && requiredVolume < 10485760L) {
                tip = getString(com.huawei.KoBackup.base.R.string.backup_storage_tips, storageName, availableText,
                        thresholdSizeText);
            } else {
                tip = getString(com.huawei.KoBackup.base.R.string.backup_storage_tips, storageName, availableText,
                        Formatter.formatFileSize(BackupMenuActivity.this, requiredVolume));
            }

            storageTipView.setTextColor(getResources().getColor(com.huawei.KoBackup.base.R.color.sub_tx_color));
            storageTipView.setText(tip);
            // Below the threshold the flag is always set false. With nothing selected, only the
            // available amount is colored red, through a span found by indexOf on the tip; with a
            // selection, the whole tip turns red.
            if (availableVolume < 10485760L) {
                if (requiredVolume == 0) {
                    SpannableString spanString = new SpannableString(tip);
                    int index = spanString.toString().indexOf(availableText);
                    storageTipView.setTextColor(getResources().getColor(com.huawei.KoBackup.base.R.color.sub_tx_color));
                    spanString.setSpan(new ForegroundColorSpan(Color.RED), index, index + availableText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    storageTipView.setText(spanString);
                } else {
                    storageTipView.setTextColor(Color.RED);
                    storageTipView.setText(tip);
                }
                spaceInsufficient = false;
            } else {
                // With enough free space, the flag becomes true only when the selection fits:
                // 50,000,000 available and 20,000,000 required keep the normal color and set it
                // true, while 60,000,000 required turns the tip red and sets it false.
                if (requiredVolume > availableVolume) {
                    storageTipView.setTextColor(Color.RED);
                    storageTipView.setText(tip);
                    spaceInsufficient = false;
                } else {
                    storageTipView
                            .setTextColor(getResources().getColor(com.huawei.KoBackup.base.R.color.sub_tx_color));
                    storageTipView.setText(tip);
                    spaceInsufficient = true;
                }
            }
        } else {
            storageTipView.setTextColor(getResources().getColor(com.huawei.KoBackup.base.R.color.sub_tx_color));
            storageTipView.setText(getString(com.huawei.KoBackup.base.R.string.calculate_size));
        }
    }

    /**
     * 获得当前选中的空间大小
     *
     * @return long 获得空间大小
     */
    final long getTotalSelectedSize() {
        // Adds getGroupSelectedSize over every group. As a side effect, the app group can clear
        // allSizesKnown, and because this sum is computed as an argument, updateStorageTip already
        // sees the cleared flag.
        int nCount = getGroupCount();
        int i;
        long result = 0;
        for (i = 0; i < nCount; i++) {
            result += getGroupSelectedSize(i);
        }

        return result;
    }

    /**
     * Position 2 is handled apart only when the model reports package names: its children are then
     * cast to AppItem and sized from the model's own size map instead of from each child. Every
     * other group, and position 2 without package names, adds getSelectedSize of each checked
     * child.
     */
    private long getGroupSelectedSize(int groupPosition) {
        long result = 0;
        BackupItem groupItem = (BackupItem) getGroup(groupPosition);
        if (groupItem == null) {
            return result;
        }
        int count = getChildrenCount(groupPosition);
        List pkgNameList = backupModel.getPackageNames();
        if (groupPosition != 2 || (pkgNameList == null || pkgNameList.size() == 0)) {
            for (int i = 0; i < count; i++) {
                BackupItem childItem = (BackupItem) getChild(groupPosition, i);
                if (childItem != null && groupItem.isChildChecked(i)) {
                    result += childItem.getSelectedSize();
                }
            }
        } else {
            // This local map hides the field of the same name: it holds Long byte counts, while
            // the field holds display strings. A null map makes the whole group count as zero.
            Map sizeMap = backupModel.getSizeMap();
            if (null == sizeMap) {
                return 0;
            }
            // 应用程序包名到应用程序包大小的键-值对。
            for (int i = 0; i < count; i++) {
                long size = 0;
                AppItem childItem = (AppItem) getChild(groupPosition, i);
                if (childItem != null && groupItem.isChildChecked(i)) {
                    String pkgName = childItem.getPackageName();
                    // A package missing from the map, or stored with size 0, adds zero bytes and
                    // clears allSizesKnown; for example a checked 0-byte app beside a
                    // 5,000,000-byte one gives 5,000,000 and clears the flag.
                    if (sizeMap.keySet().contains(pkgName)) {
                        size = (Long) sizeMap.get(pkgName);
                    }
                    if (size == 0) {
                        // 某个应用大小未知
                        allSizesKnown = false;
                    }
                    result += size;
                }
            }
        }
        return result;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return childId;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Null only when no groups are loaded; a position past the end throws from ArrayList.get.
        return groupList == null ? null : (BackupItem) groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * getGroupView tags each group checkbox with its group position as an Integer before attaching
     * this one shared listener.
     */
    private OnClickListener groupCheckListener = new GroupCheckListener(this);

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows use the plain view tag, separate from the keyed tags that child rows use.
        GroupViewHolder holder = null;
        final BackupItem item = (BackupItem) getGroup(groupPosition);
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(com.huawei.KoBackup.base.R.layout.expend_group_item, null);
            holder.indicator = (CheckBox) convertView.findViewById(com.huawei.KoBackup.base.R.id.indicator);
            holder.groupName = (TextView) convertView.findViewById(com.huawei.KoBackup.base.R.id.expend_text);
            holder.selectedText = (TextView) convertView.findViewById(com.huawei.KoBackup.base.R.id.selected_text);
            holder.multiCheck = (CheckBox) convertView.findViewById(com.huawei.KoBackup.base.R.id.multi_check);
            holder.lockIcon = (ImageView) convertView.findViewById(com.huawei.KoBackup.base.R.id.lock_icon);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The lock icon marks groups while encryption is on, except the group keyed media, which
        // never shows it.
        if (encryptEnabled && !item.key.equals("media")) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }
        holder.multiCheck.setTag(Integer.valueOf(groupPosition));
        // A non-selectable group gets a disabled checkbox, and the listener is attached only for
        // selectable groups.
        if (item.isSelectable()) {
            holder.multiCheck.setEnabled(true);
            holder.multiCheck.setOnClickListener(groupCheckListener);
        } else {
            holder.multiCheck.setEnabled(false);
        }
        // The checkbox shows the state that selectionManager holds, which onChildClick updates, so
        // the header follows child toggles once the adapter redraws.
        int groupStatus = selectionManager.getGroupState(groupPosition);
        DialogMessageUtils.applyCheckState(holder.multiCheck, groupStatus);

        holder.indicator.setChecked(listView.isGroupExpanded(groupPosition));
        holder.groupName.setText(item.title.toString());
        // The status text from ResourceUtil is shown when it is present and hidden when it is
        // null.
        String status = ResourceUtil.getGroupStatus(this, item);
        if (status != null) {
            holder.selectedText.setVisibility(View.VISIBLE);
            holder.selectedText.setText(status);
        } else {
            holder.selectedText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Delegates to isSelectableItem, which rules out zero-count setting, media and contact
        // rows.
        return isSelectableItem(groupPosition, childPosition);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void onClick(View view) {
        // The home icons run abortOrExit and then always finish, so unlike the back key they close
        // the screen even while an abort is pending. The backup_menu view takes the same path as
        // the backup menu item.
        int id = view.getId();
        if (id == android.R.id.icon1 || id == com.huawei.KoBackup.base.R.id.left_icon) {
            abortOrExit();
            finish();
        } else if (id == com.huawei.KoBackup.base.R.id.backup_menu) {
            onBackupClicked();
        }
    }

    /**
     * check if this item can check
     *
     * @return boolean
     */
    private boolean isSelectableItem(int groupPosition, int childPosition) {
        // Zero-count setting, media and contact children cannot be selected. App children always
        // can, and so can other types or rows with negative counts such as -1.
        BackupItem dataItem = (BackupItem) getChild(groupPosition, childPosition);
        int childType = getChildType(groupPosition, childPosition);
        return (((childType == BackupItem.TYPE_SETTING || childType == BackupItem.TYPE_MEDIA
                || childType == BackupItem.TYPE_CONTACT) && (dataItem.count == 0)) ? false : true);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Flips the child in its group, then copies the result into selectionManager: all children
        // selected marks the group selected, none marks it unselected, and any mix sets state 2.
        // For example, turning on one of three children in an empty group gives state 2.
        BackupItem dataItem = (BackupItem) getGroup(groupPosition);
        dataItem.toggleChild(childPosition);
        if (dataItem.isAllSelected()) {
            selectionManager.setGroupSelected(groupPosition, true);
        } else if (dataItem.isNoneSelected()) {
            selectionManager.setGroupSelected(groupPosition, false);
        } else {
            selectionManager.setGroupState(groupPosition, 2);
        }
        // The selection is saved and the list redrawn before the tip and count are recomputed;
        // allSizesKnown is reset to true afterwards so the next computation starts fresh.
        // Returning true tells the list the click was handled.
        selectionManager.save();
        adapter.notifyDataSetChanged();
        ResourceUtil.getGroupStatus(this, dataItem);
        updateStorageTip(availableVolume, getTotalSelectedSize());
        initModuleNames();
        allSizesKnown = true;
        return true;
    }


    @Override
    public void onDialogResult(int dialogId, View view, int which) {
        // Only dialogs 1058 and 3 act here, each finishing the activity on the positive button;
        // the other ids shown in this activity, such as 10, 40 and -1, need no follow-up.
        switch (dialogId) {
            case 1058:
                if (Dialog.BUTTON_POSITIVE == which) {
                    finish();
                }
                break;
            case 3:
                if (Dialog.BUTTON_POSITIVE == which) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and stops any service work still running; a failed call is
        // only logged.
        if (null != remoteService) {
            try {
                // 停掉正在备份或者恢复中的service
                remoteService.abortDoing();
            } catch (RemoteException e) {
                Logger.e(TAG, "Service abort error:" + e.toString());
            }
        }
    }


    /**
     * Returns null while the map is absent or empty, and the app rows then leave their size text
     * as it is. Otherwise it returns the stored display string, which is empty while pending and
     * null for a package never added.
     */
    private String getPackageSize(String packageName) {
        if (sizeMap == null || sizeMap.size() == 0) {
            return null;
        }
        return (String) sizeMap.get(packageName);
    }


    // 应用大小是否已计算完成
    private boolean sizeCalculated = false;
    // 当所有选项大小已知时，此项为true；当有项大小未知时，置为false
    boolean allSizesKnown = true;

    public void setSizeCalculated(boolean isCalculated) {
        sizeCalculated = isCalculated;
    }

    /**
     * Reads one app size result: the package name comes from MsgData's obj field, and the bundle
     * maps that name to a Long byte count. A missing entry or a null value stores the formatted
     * zero size. Nothing is stored when the field map was never created or the message has no
     * MsgData or bundle.
     */
    private void updateSizeFromMessage(Message succMsg) {
        // The handler reads from a copy taken from the message pool, not from the delivered
        // message.
        Message message = Message.obtain(succMsg);
        Bundle bundle = message.getData();
        BackupConstant.MsgData msgData = (BackupConstant.MsgData) message.obj;
        long updateSize = 0;
        String pkgName = "";
        if (null != msgData && null != bundle) {
            pkgName = msgData.obj;
            if (bundle.containsKey(pkgName)) {
                Long preCalculateSize = (Long) bundle.get(pkgName);
                if (preCalculateSize != null) {
                    updateSize = preCalculateSize;
                }
            }
            if (null != sizeMap) {
                sizeMap.put(pkgName, Formatter.formatFileSize(this, updateSize));
            }
        }
    }

    /**
     * Redraws the list and recomputes the total, which may clear allSizesKnown. It then updates
     * the tip and the controls with that flag and resets it to true for the next pass.
     */
    private void refreshUi() {
        adapter.notifyDataSetChanged();
        updateStorageTip(availableVolume, getTotalSelectedSize());
        initModuleNames();
        allSizesKnown = true;
    }

    /**
     * Routes service events into the activity. Backup end events dismiss the progress dialog and
     * then call the matching action method; list and volume events drive cacheMediaModules; size
     * events update sizeMap.
     */
    private class BackupCallback extends ServiceCallback {
        /**
         * Counts size messages for as long as this callback lives; refreshUi runs on every fifth
         * one.
         */
        private int messageCount = 0;

        @Override
        public void onProgressStarted() {
            cacheMessageModules();
        }

        @Override
        public void onBackupFinished() {
            cacheContactModules();
            onBackupFinishedAction();
        }

        @Override
        public void onBackupFailed() {
            cacheContactModules();
            onBackupFailedAction();
        }

        @Override
        public void onBackupCancelled() {
            cacheContactModules();
            onBackupCancelledAction();
        }

        @Override
        public void onModuleListReady() {
            cacheMediaModules();
        }

        @Override
        public void onModuleListFailed() {
            // Shows dialog 3, whose positive button finishes the screen.
            showConfirmDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.get_modulelist_fail));
        }

        @Override
        public void onVolumeReceived(Message msg) {
            // Reads the AvailableVolume key, which Bundle.getLong gives as 0 when it is missing,
            // and marks the data as loaded so cacheMediaModules can build the list.
            Bundle bundle = msg.getData();
            availableVolume = bundle.getLong("AvailableVolume");
            dataLoaded = true;
            cacheMediaModules();
        }

        @Override
        public void onItemProgress(Message succMsg) {
            // Every message updates sizeMap, but the UI refreshes only on each fifth one, for
            // example after messages 5, 10 and 15; sizes that arrive after the last multiple are
            // shown by onBackupComplete's refresh.
            messageCount++;
            updateSizeFromMessage(succMsg);
            if (messageCount % 5 == 0) {
                refreshUi();
            }
        }

        @Override
        public void onBackupComplete(Message succMsg) {
            // Marks sizes as calculated so pending rows show their own sizeText, then refreshes
            // once.
            setSizeCalculated(true);
            refreshUi();
        }
    }
}
