/*
 * Scans the connected Wi-Fi network for SMB (Samba) servers and shows each server as a group in an
 * expandable list, with its shared folders as children. It then logs on to a server, mounts the
 * chosen folder and opens BackupToNasActivity. Work runs through ShareFolderUtil.ensureCmdTask()
 * with taskCallback, which is built from scanHandler and deviceHolder. Results come back as
 * Messages, and the two preProcessScanMessage methods act on their what codes. deviceHolder is the
 * shared state: its connected list is copied into the scanned list that backs the adapter, and its
 * scanning and mounting flags block a second scan. Typical path: updateScanFootVisibility starts a
 * scan, code 258 asks for share lists, a group click logs on, a child click mounts, and code 273
 * moves to the next screen.
 */
package com.huawei.android.backup.base.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.backup.storage.CollectionUtils;
import app.backup.storage.WifiNetworkBinder;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.MenuIds;
import app.resource.drawable.StringIds2;
import app.backup.activity.listener.SambaLogOnListener;
import app.backup.activity.listener.ShareFolderAddListener;
import app.backup.activity.listener.ShareFolderConfirmListener;
import app.backup.activity.listener.ShareFolderDialogListener;
import app.backup.activity.listener.ShareFolderHelpListener;
import app.backup.activity.listener.ShareFolderScanHandler;
import backup.samba.SambaDeviceCache;
import backup.samba.callback.ShareFolderTaskCallback;
import app.security.token.TokenCrypto;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.ui.widget.SambaLoginDialog;
import app.sharefolder.ShareFolderUtil;
import app.sharefolder.UiBaseUtils;
import app.common.ui.DialogUtil;
import app.report.BiReportUtils;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;
import com.huawei.android.backup.base.widget.NestedExpandableListView;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.task.TaskDealCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

public class AddShareFolderActivity extends BaseActivity {
    private static final String TAG = "AddShareFolderActivity";

    /**
     * Serves groups and children from deviceHolder.getScannedDevices(). It stays null until
     * initViews2 runs, which is why several methods check it before calling refresh.
     */
    public ShareFolderAdapter shareFolderAdapter;

    /**
     * Holds the connected and scanned server lists plus the scanning and mounting flags. Every
     * method in this class and the task callback share this one instance.
     */
    public SambaDeviceCache deviceHolder = new SambaDeviceCache();

    public LinearLayout scrollView;

    public LinearLayout scanFootLayout;

    public ProgressBar scanProgressBar;

    public TextView scanStatusText;

    public TextView scanningText;

    public TextView stopScanText;

    /**
     * Folder name whose row gets the check mark in getChildView. initViews takes it from the
     * intent extra, a child click sets it, and code 514 clears it.
     */
    public String sharedFolderName;

    public NestedExpandableListView deviceListView;

    /**
     * When false, code 273 stays on this screen instead of opening BackupToNasActivity.
     * autoMountSavedFolder clears it and a child click sets it again.
     */
    public boolean autoMountEnabled = true;

    /**
     * Field initializers run in textual order, so scanHandler and deviceHolder already exist when
     * taskCallback is built from them on the next lines.
     */
    public Handler scanHandler = new ShareFolderScanHandler(this);

    /**
     * Passed to every scan, share-list, log-on and mount call, so all results go back through the
     * same handler.
     */
    public TaskDealCallback taskCallback = new ShareFolderTaskCallback(scanHandler, deviceHolder);

    /**
     * Allows automatic rescans when a server scan ends with no connected devices. onServerScanOk
     * decrements it, so a starting value of 1 gives at most one retry.
     */
    public int retryCount = 1;

    public SambaLoginDialog mountTask;

    /**
     * Created anew by each showConnectingProgress call. It is null before the first connection, so
     * dismissProgressDialog checks for null first.
     */
    public ProgressDialog progressDialog;

    /**
     * The log-on dialog of the share being mounted, or null when none is open.
     */
    public static SambaLoginDialog getMountTask(AddShareFolderActivity activity) {
        return activity.mountTask;
    }

    /**
     * Stores the dialog that releaseResources dismisses when the activity is destroyed.
     */
    public static void setMountTask(AddShareFolderActivity activity, SambaLoginDialog task) {
        activity.mountTask = task;
    }

    /**
     * Handles codes 258, 259, 273, 274, 514 and 515. It returns false for any other code so the
     * caller can try preProcessScanMessageSecond.
     */
    public final boolean preProcessScanMessageFirst(Message message) {
        int msgId = message.what;
        BackupLog.i(TAG, "Activity scanHandler receive preProcessScanMessageFirst--> ", msgId);
        boolean isHandledFlag = true;
        switch (msgId) {
            // server scan finished
            case 258:
                onServerScanOk();
                break;
            case 259:
                autoMountSavedFolder();
                break;
            // Code 273 opens BackupToNasActivity only when autoMountEnabled is true. A mount
            // started by autoMountSavedFolder has set it to false, so the user stays on the list.
            case 273:
                if (autoMountEnabled) {
                    jumpToBackupToNas();
                } else {
                    BackupLog.i(TAG, "auto mount share folder and not jump to backupToNasActivity");
                }
                break;
            case 274:
                dismissProgressDialog();
                showErrorMessage(666, getResourceString(
                        StringIds2.sharedfolder_not_exist));
                break;
            // login succeeded
            case 514:
                // After log-on, it requests the share list of the mount device, if one is set. It
                // then closes the spinner and expands the matching server group.
                if (ShareFolderUtil.getMountDevice() != null) {
                    BackupLog.i(TAG, "LOGIN_SUCCESS, will scan folder.");
                    ShareFolderUtil.ensureCmdTask().getSharelist(taskCallback, ShareFolderUtil
                        .getMountDevice());
                }
                dismissProgressDialog();
                expandConnectedDevice();
                // An empty name matches no folder, so the redraw below removes every check mark
                // until a new folder is picked.
                sharedFolderName = "";
                if (shareFolderAdapter != null) {
                    shareFolderAdapter.notifyDataSetChanged();
                }
                break;
            // login failed
            case 515:
                dismissProgressDialog();
                showErrorMessage(666, getResourceString(
                        StringIds2.login_fail));
                break;
            default:
                isHandledFlag = false;
                break;
        }
        return isHandledFlag;
    }

    /**
     * Handles codes 257, 275, 276, 277, 516 and 520. All three network codes show the same Wi-Fi
     * tip with source 667, and any other code returns false.
     */
    public final boolean preProcessScanMessageSecond(Message message) {
        int msgId = message.what;
        BackupLog.i(TAG, "Activity scanHandler receive preProcessScanMessageSecond--> ", msgId);
        boolean isHandledFlag = true;
        switch (msgId) {
            case 257:
                refreshDeviceList();
                break;
            case 275:
                dismissProgressDialog();
                showErrorMessage(666, getResourceString(
                        StringIds2.access_denied));
                break;
            // network errors
            case 276:
            case 277:
            case 516:
                dismissProgressDialog();
                showErrorMessage(667, getResourceString(
                        StringIds2.net_cannot_use_dialog_tips));
                break;
            case 520:
                dismissProgressDialog();
                showErrorMessage(666, getResourceString(
                        StringIds2.sharedfolder_not_exist));
                break;
            default:
                isHandledFlag = false;
                break;
        }
        return isHandledFlag;
    }

    /**
     * Share folders are listed only when a mount device is set and
     * ShareFolderUtil.isWifiBssidMatch passes. Otherwise scanning stops and, if nothing was found,
     * the scan may be retried.
     */
    public final void onServerScanOk() {
        if (ShareFolderUtil.getMountDevice() != null && ShareFolderUtil
            .isWifiBssidMatch(getApplicationContext())) {
            BackupLog.i(TAG, "Server Scan OK, will scan folder.");
            ShareFolderUtil.ensureCmdTask().getSharelist(taskCallback, ShareFolderUtil
                .getMountDevice());
        } else {
            BackupLog.e(TAG, "Server Scan OK, will not scan folder. newList.size = ",
                deviceHolder.getConnectedDevices().size());
            setScanningUi(false);

            // With retryCount at 1, the first empty result drops it to 0 and calls startScan2. A
            // second empty result finds 0, so no further scan starts.
            if (deviceHolder.getConnectedDevices().size() == 0 && retryCount > 0) {
                BackupLog.e(TAG, "try scan again, retryTime = ", retryCount);
                retryCount--;
                startScan2();
            }
        }
    }

    public final void onScanEnd() {}

    /**
     * Looks for the saved folder name among the mount device's share folders and calls doMount for
     * each entry with that name. setScanningUi(false) runs whether or not a match was found.
     */
    public final void autoMountSavedFolder() {
        if (ShareFolderUtil.ensureCmdTask() != null && ShareFolderUtil.getMountDevice() != null
            && !TextUtils.isEmpty(ShareFolderUtil.getFolderName())) {
            ArrayList<SambaFile> shareFolders = ShareFolderUtil.getMountDevice()
                .getShareFolders();
            int size = shareFolders.size();
            for (int i = 0; i < size; i++) {
                if (ShareFolderUtil.getFolderName().equals(shareFolders.get(i).getFileName())) {
                    // Cleared before mounting so the 273 message for this mount does not leave the
                    // screen.
                    autoMountEnabled = false;
                    ShareFolderUtil.ensureCmdTask().doMount(taskCallback, shareFolders.get(i));
                }
            }
        }
        setScanningUi(false);
    }

    /**
     * Passes device type 8 and the selected file's name, or an empty string when none is selected.
     * finish() removes this screen, so going back does not return to the scan list.
     */
    public final void jumpToBackupToNas() {
        Intent intent = new Intent();
        intent.setClass(this, BackupToNasActivity.class);
        intent.putExtra("outside_device_type", 8);
        intent.putExtra("outside_device_name", ShareFolderUtil.getSelectedFile() != null ? ShareFolderUtil
            .getSelectedFile().getFileName() : "");
        startActivity(intent);
        finish();
    }

    /**
     * The scanned list is cleared and refilled in place, so the adapter keeps reading the same
     * list object. Index i is also the group position in deviceListView.
     */
    public final void refreshDeviceList() {
        ArrayList<SambaDevice> newList = deviceHolder.getScannedDevices();
        newList.clear();
        newList.addAll(deviceHolder.getConnectedDevices());
        if (shareFolderAdapter != null) {
            int newListSize = newList.size();
            for (int i = 0; i < newListSize; i++) {
                // A group whose server reports an empty share list is collapsed, so no open group
                // is left without children.
                if (newList.get(i) != null && newList.get(i).getShareFolders() != null
                    && newList.get(i).getShareFolders().isEmpty()) {
                    deviceListView.collapseGroup(i);
                }
            }
            shareFolderAdapter.refresh();
        }
    }

    /**
     * Only a return value of 0 from initCmdTask shows the list and footer and starts the first
     * scan. Any other value hides both and disables ShareFolderUtil.
     */
    public final void updateScanFootVisibility() {
        if (ShareFolderUtil.initCmdTask() == 0) {
            ShareFolderUtil.setEnabled(true);
            scrollView.setVisibility(View.VISIBLE);
            scanFootLayout.setVisibility(View.VISIBLE);
            startScan2();
        } else {
            scrollView.setVisibility(View.GONE);
            scanFootLayout.setVisibility(View.GONE);
            ShareFolderUtil.setEnabled(false);
        }
    }

    /**
     * Inflates the layout, looks up every view, creates the adapter and attaches the click
     * listeners. The adapter must be created before updateScanFootVisibility, because startScan2
     * calls shareFolderAdapter.refresh() without a null check.
     */
    public final void initViews2() {
        View contentView = LayoutInflater.from(this).inflate(LayoutRes.add_share_folder, null);
        scrollView = (LinearLayout) ViewUtils.findView(contentView, IdRes.scroll_view_scan);
        scanFootLayout = (LinearLayout) ViewUtils.findView(contentView, IdRes.layout_scan_foot);
        deviceListView = (NestedExpandableListView) ViewUtils.findView(contentView,
                IdRes.exlv_share_folder_list);
        scanProgressBar = (ProgressBar) ViewUtils.findView(contentView, IdRes.pb_scan);
        scanStatusText = (TextView) ViewUtils.findView(contentView, IdRes.tv_scan);
        scanningText = (TextView) ViewUtils.findView(contentView, IdRes.add_share_tv_scanning);
        stopScanText = (TextView) ViewUtils.findView(contentView, IdRes.tv_stop_scan);
        TextView textLine = (TextView) ViewUtils.findView(contentView,
                IdRes.text_line);
        UiBaseUtils.setTextForRom(this, textLine, StringIds2.share_add_tips_wlan,
            StringIds2.share_add_tips);
        shareFolderAdapter = new ShareFolderAdapter();

        TextView textView = (TextView) ViewUtils.findView(contentView,
                IdRes.tv_how_add_share_folder);
        // Clicks on this text go to onClick, which drops rapid repeats before passing the click on
        // to BaseActivity.
        textView.setOnClickListener(this);

        deviceListView.setGroupIndicator(null);
        deviceListView.setAdapter(shareFolderAdapter);
        deviceListView.setOnGroupClickListener(new GroupClickListener());
        deviceListView.setOnChildClickListener(new ChildClickListener());

        LinearLayout howAddShareFolder = (LinearLayout) ViewUtils.findView(contentView,
                IdRes.layout_how_add_share_folder);
        howAddShareFolder.setOnClickListener(new ShareFolderHelpListener(this));

        scanStatusText.setOnClickListener(new ShareFolderAddListener(this));
        stopScanText.setOnClickListener(new ShareFolderConfirmListener(this));

        setContentView(contentView);
        updateScanFootVisibility();
    }

    /**
     * Starts a scan only on Wi-Fi and only when neither the scanning flag nor the mounting flag is
     * set; otherwise it shows the network tip dialog. Both lists are emptied first, so servers
     * from an earlier scan disappear.
     */
    public final void startScan2() {
        if (ShareFolderUtil.isWifiConnected(getApplicationContext())) {
            BackupLog.i(TAG, "Check ok, will startScan().");
            if (!deviceHolder.isScanning() && !deviceHolder.isMounting()) {
                // setScanningUi(true) also sets the mounting flag, so until setScanningUi(false)
                // runs, a second startScan2 or the scan menu item does nothing.
                setScanningUi(true);
                deviceHolder.getConnectedDevices().clear();
                deviceHolder.getScannedDevices().clear();
                shareFolderAdapter.refresh();
                ShareFolderUtil.ensureCmdTask().doScanTask(taskCallback, true);
                deviceHolder.setScanning(true);
                scanProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            showErrorMessage(667, getResourceString(
                    StringIds2.net_cannot_use_dialog_tips));
        }
    }

    /**
     * Resets the UI first, but the scanning flag is cleared only when a command task exists to
     * stop.
     */
    public final void stopScan() {
        setScanningUi(false);
        scanProgressBar.setVisibility(View.GONE);
        if (ShareFolderUtil.ensureCmdTask() != null) {
            ShareFolderUtil.ensureCmdTask().stopScanTask(taskCallback);
            deviceHolder.setScanning(false);
        }
        if (shareFolderAdapter != null) {
            shareFolderAdapter.refresh();
        }
    }

    /**
     * The mounting flag follows the scanning UI: it is set while progress is shown and cleared
     * when it is hidden. When scanning ends with no connected devices, the text is reused to show
     * the no-folder message.
     */
    public final void setScanningUi(boolean isScanning) {
        if (isScanning) {
            scanStatusText.setVisibility(View.GONE);
            stopScanText.setVisibility(View.GONE);
            scanProgressBar.setVisibility(View.VISIBLE);
            scanningText.setVisibility(View.VISIBLE);
            scanningText.setText(getString(StringIds2.scanning));
            deviceHolder.setMounting(true);
        } else {
            scanStatusText.setVisibility(View.GONE);
            stopScanText.setVisibility(View.GONE);
            scanProgressBar.setVisibility(View.GONE);
            if (CollectionUtils.isNotEmpty(deviceHolder.getConnectedDevices())) {
                scanningText.setVisibility(View.GONE);
            } else {
                scanningText.setVisibility(View.VISIBLE);
                scanningText.setText(getString(StringIds2.no_shared_folder));
            }
            deviceHolder.setMounting(false);
        }
    }

    /**
     * Every call site in this class passes 666 or 667 as msgSource, and this activity is passed as
     * the dialog's listener.
     */
    public final void showErrorMessage(int msgSource, String message) {
        DialogUtil.showDialog(this, null, message, this, msgSource,
            1, false, false);
    }

    public final DialogInterface.OnClickListener createRetryClickListener() {
        return new ShareFolderDialogListener(this);
    }

    public final DialogInterface.OnClickListener createConnectClickListener(SambaDevice dev) {
        return new SambaLogOnListener(this, dev);
    }

    /**
     * Does nothing unless the mount device has a non-empty server name. Each scanned device with
     * the same server name is marked connected and its group is expanded; index i equals the group
     * position.
     */
    public final void expandConnectedDevice() {
        boolean connectedFlag = ShareFolderUtil.getMountDevice() != null
            && !TextUtils.isEmpty(ShareFolderUtil.getMountDevice().getServerName());
        if (!connectedFlag) {
            return;
        }
        ArrayList<SambaDevice> deviceList = deviceHolder.getScannedDevices();
        if (CollectionUtils.isEmpty(deviceList)) {
            return;
        }
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            SambaDevice device = deviceList.get(i);
            boolean serverFlag = device != null && device.getServerName() != null
                && device.getServerName().equals(ShareFolderUtil.getMountDevice().getServerName());
            if (serverFlag) {
                device.setConnected(true);
                deviceListView.expandGroup(i);
            }
        }
    }

    /**
     * Loops over the view's item count and collapses each index, so after an unmount the list
     * shows only collapsed server rows.
     */
    public final void collapseAllGroups() {
        int count = deviceListView.getCount();
        for (int i = 0; i < count; i++) {
            deviceListView.collapseGroup(i);
        }
    }

    /**
     * Cancels the spinner only while it is on screen; a null or already hidden dialog is skipped.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Asks WifiNetworkBinder to bind to Wi-Fi only when Wi-Fi is connected. onCreate and the scan
     * menu item call it before a scan.
     */
    public final void bindWifiNetwork() {
        if (ShareFolderUtil.isWifiConnected(getApplicationContext())) {
            BackupLog.i(TAG, "Wifi is connected, will bind Network to wifi.");
            WifiNetworkBinder binder = new WifiNetworkBinder();
            binder.bindToWifi(getApplicationContext(), true);
        }
    }

    @Override
    public void onBackupAction(String action) {

    }

    /**
     * Null views are ignored, and rapid repeat taps on the help text are dropped. Every other
     * click goes to BaseActivity.onClick.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        int howAddShareFolderId = IdRes.tv_how_add_share_folder;
        if (viewId == howAddShareFolderId && UiUtil.isRapidClick(howAddShareFolderId)) {
            return;
        }
        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the Wi-Fi binding is requested before the base activity
        // sets up.
        bindWifiNetwork();
        super.onCreate(savedInstanceState);
        getWindow().addPrivateFlags(524288);
        // Locks the screen to portrait except on devices that UiUtil reports as TVs.
        if (!UiUtil.isTvCharacteristic()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.menu_scan, menu);
        return true;
    }

    /**
     * Stops any running scan, drops the handler reference, then dismisses the spinner, the log-on
     * dialog and any DialogUtil dialog. It also clears the input method reference to this
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearInputMethodLeak(this);
        if (ShareFolderUtil.ensureCmdTask() != null) {
            ShareFolderUtil.ensureCmdTask().stopScanTask(taskCallback);
        }
        if (scanHandler != null) {
            scanHandler = null;
        }
        releaseResources();
    }

    /**
     * The scan item is ignored while a scan or mount is running or on a rapid repeat tap. The
     * unmount item unmounts the mount device, deletes its stored user info and collapses all
     * groups. super.onOptionsItemSelected runs in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            BackupLog.i(TAG, "onOptionsItemSelected parameter is null");
            return false;
        }
        if (item.getItemId() == IdRes.menu_scan) {
            if (deviceHolder.isScanning() || UiUtil.isRapidClick(IdRes.menu_scan)
                || deviceHolder.isMounting()) {
                item.setCheckable(false);
            } else {
                bindWifiNetwork();
                startScan2();
            }
        } else if (item.getItemId() == IdRes.nas_unmount) {
            if (ShareFolderUtil.ensureCmdTask() == null || ShareFolderUtil.getMountDevice() == null) {
                BackupLog.i(TAG, "ShareFolderUtil.getCmdTaskPool() is null or ShareFolderUtil."
                    + "getAddSFSambaDevice() is null");
            } else {
                ArrayList<SambaDevice> unmountList = new ArrayList<>();
                unmountList.add(ShareFolderUtil.getMountDevice());
                ShareFolderUtil.ensureCmdTask().doUnMount(ShareFolderUtil
                    .newUnmountCallback(ShareFolderUtil.getMountDevice()), unmountList);
                SambaDevice sambaDevice = ShareFolderUtil.getMountDevice();
                if (sambaDevice != null) {
                    ShareFolderUtil.ensureCmdTask().delUsrInfo(ShareFolderUtil.newUnmountCallback(
                        sambaDevice), sambaDevice.getServerKey());
                    BackupLog.i(TAG, "doUnMount, delUsrInfo");
                }
                collapseAllGroups();
            }
        } else {
            BackupLog.i(TAG, "onOptionsItemSelected not process this option");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables the item at index 1 only when a token is stored. This relies on menu_scan holding at
     * least two items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        if (TextUtils.isEmpty(ShareFolderUtil.getToken())) {
            menu.getItem(1).setEnabled(false);
        } else {
            menu.getItem(1).setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void initViews() {
        actionBar = getActionBar();
        String title = getString(StringIds2.scan_outersharedfolder);
        Intent intent = getIntent();
        // A folder name passed by the caller is shown as already checked once its row is drawn.
        if (intent != null) {
            sharedFolderName = intent.getStringExtra("key_share_folder_name");
        }
        if (title != null && actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void initData3() {
        initViews2();
    }

    /**
     * Creates a fresh spinner each time and formats the server name into the message with
     * Locale.ROOT. Back cancels it, but a touch outside does not.
     */
    public final void showConnectingProgress(SambaDevice dev) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(String.format(Locale.ROOT,
                getString(StringIds2.conectting), dev.getServerName()));
        progressDialog.show();
    }

    /**
     * Closes every dialog this screen can own. Each step checks its own state first, so calling it
     * when nothing is open does nothing.
     */
    public final void releaseResources() {
        dismissProgressDialog();
        if (mountTask != null) {
            mountTask.dismiss();
        }
        DialogUtil.dismissDialog(this);
    }

    /**
     * Uses reflection to read the InputMethodManager field named in the array. If that field holds
     * a View, it is set to null, so the manager no longer keeps a destroyed activity's view.
     */
    public final void clearInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        String[] editViewArr = {
            "mLastSrvView"
        };
        Field templeField = null;
        for (String filedName : editViewArr) {
            try {
                templeField = inputMethodManager.getClass().getDeclaredField(filedName);
                if (!templeField.isAccessible()) {
                    templeField.setAccessible(true);
                }
                Object fieldValue = templeField.get(inputMethodManager);
                if (fieldValue != null && (fieldValue instanceof View)) {
                    View editView = (View) fieldValue;
                    // A view that belongs to another context is left alone, and the method returns
                    // without clearing anything.
                    if (editView.getContext() != context) {
                        BackupLog.i(TAG, "fixInputMethodManagerLeak break, context is not suitable, getContext=",
                            editView.getContext(), " context=", context);
                        return;
                    }
                    templeField.set(inputMethodManager, null);
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                BackupLog.e(TAG, "fixInputMethodManagerLeak IllegalArgumentException");
            } catch (Exception exception) {
                BackupLog.e(TAG, "fixInputMethodManagerLeak Exception");
            }
        }
    }

    /**
     * Always returns true, so the list never runs its own expand logic. This method alone decides
     * what a group tap does.
     */
    class GroupClickListener implements ExpandableListView.OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,
                long id) {
            if (parent == null) {
                return false;
            }

            // A tap on an expanded group only collapses it, with no log-on or mount.
            if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
                return true;
            }
            SambaDevice sambaDevice = null;
            boolean indexFlag = deviceHolder.getScannedDevices() != null && groupPosition >= 0
                && groupPosition < deviceHolder.getScannedDevices().size();
            if (indexFlag) {
                sambaDevice = deviceHolder.getScannedDevices().get(groupPosition);
                // isNull is true when both the scanned device and ShareFolderUtil.getDevice()
                // exist. If the stored token also equals the device's server key, the stored
                // device object is used instead.
                boolean isNull = sambaDevice != null && ShareFolderUtil.getDevice() != null;
                if (isNull && !TextUtils.isEmpty(ShareFolderUtil.getToken())
                    && sambaDevice.getServerKey().equals(ShareFolderUtil.getToken())) {
                    sambaDevice = ShareFolderUtil.getDevice();
                }
            }
            if (sambaDevice == null) {
                return true;
            }
            // A connected server is only expanded and made the mount device; no new log-on starts.
            if (sambaDevice.isConnected()) {
                parent.expandGroup(groupPosition);
                ShareFolderUtil.setMountDevice(sambaDevice);
                return true;
            }
            boolean autoLoginFlag = !TextUtils.isEmpty(ShareFolderUtil.getToken())
                && sambaDevice.getServerKey().equals(ShareFolderUtil.getToken());
            // With a remembered password and a token that matches this server, it logs on directly
            // using the decrypted saved token. Otherwise it opens a SambaLoginDialog unless the
            // tap is a rapid repeat.
            if (ShareFolderUtil.loadRememberPwd() && autoLoginFlag) {
                String userPwd = TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance()
                    .getApplicationContext(), ShareFolderUtil.getPrefs().getString(
                        "share_folder_auto_login_token", ""));
                ShareFolderUtil.ensureCmdTask().logOn(taskCallback, userPwd);
            } else {
                if (UiUtil.isRapidClick(deviceListView.getId())) {
                    return true;
                }
                mountTask = new SambaLoginDialog(sambaDevice, AddShareFolderActivity.this,
                    createConnectClickListener(sambaDevice), createRetryClickListener());
            }
            return true;
        }
    }

    /**
     * Mounts the tapped folder only when both positions fall inside the scanned lists. It always
     * returns true, and rapid repeat taps are dropped.
     */
    class ChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                int childPosition, long id) {
            if (UiUtil.isRapidClick(deviceListView.getId())) {
                return true;
            }
            boolean indexFlag = deviceHolder.getScannedDevices() != null
                && deviceHolder.getScannedDevices().size() > groupPosition;
            if (indexFlag
                && deviceHolder.getScannedDevices().get(groupPosition).getShareFolders() != null
                && deviceHolder.getScannedDevices().get(groupPosition).getShareFolders().size() > childPosition) {
                BiReportUtils.reportClickEvent(347);
                // Set to true so code 273 for this mount opens BackupToNasActivity.
                autoMountEnabled = true;
                SambaFile selectedFile = deviceHolder.getScannedDevices().get(groupPosition)
                    .getShareFolders().get(childPosition);
                ShareFolderUtil.ensureCmdTask().doMount(taskCallback, selectedFile);
                // Storing the name before the redraw moves the check mark to this folder.
                sharedFolderName = selectedFile.getFileName();
                shareFolderAdapter.notifyDataSetChanged();
            }
            return true;
        }
    }

    /**
     * Groups are scanned devices and children are their share folders; ids are plain positions and
     * hasStableIds is false. Each view reads the live list, so notifyDataSetChanged is enough to
     * show list changes.
     */
    private class ShareFolderAdapter extends BaseExpandableListAdapter {
        public ShareFolderAdapter() {
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (deviceHolder.getScannedDevices() == null) {
                return null;
            }
            if (groupPosition >= 0 && groupPosition < deviceHolder.getScannedDevices().size()) {
                return deviceHolder.getScannedDevices().get(groupPosition);
            } else {
                return null;
            }
        }

        @Override
        public int getGroupCount() {
            if (deviceHolder.getScannedDevices() == null) {
                return 0;
            }
            return deviceHolder.getScannedDevices().size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(LayoutRes.sambo_parent_item, null);
            }
            // Both tags record positions on the row. A child tag of -1 marks the row as a group.
            convertView.setTag(LayoutRes.sambo_parent_item, Integer.valueOf(groupPosition));
            convertView.setTag(LayoutRes.sambo_child_item, Integer.valueOf(-1));
            TextView txtDevName = (TextView) ViewUtils.findView(convertView, IdRes.tv_parent_name);
            View line = ViewUtils.findView(convertView, IdRes.ll_parent_line);

            ImageView arrowImage = (ImageView) ViewUtils.findView(convertView, IdRes.arrow);
            if (isExpanded) {
                arrowImage.setImageResource(DrawableRes.ic_arrow_up);
            } else {
                arrowImage.setImageResource(DrawableRes.ic_arrow_down);
            }

            int childrenCount = getChildrenCount(groupPosition);
            boolean groupExpanded = deviceListView.isGroupExpanded(groupPosition);
            // The divider is hidden on the last group when it is collapsed or has no children. For
            // example, with 3 groups, group 2 collapsed hides its line, but group 2 expanded with
            // 2 children shows it.
            boolean serviceFlag = groupPosition >= getGroupCount() - 1 && (childrenCount == 0
                || !groupExpanded);
            if (serviceFlag) {
                ViewUtils.setVisibility(line, View.GONE);
            } else {
                ViewUtils.setVisibility(line, View.VISIBLE);
            }
            txtDevName.setText(deviceHolder.getScannedDevices().get(groupPosition)
                .getServerName());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(LayoutRes.sambo_child_item, null);
            }
            convertView.setTag(LayoutRes.sambo_parent_item, Integer.valueOf(groupPosition));
            convertView.setTag(LayoutRes.sambo_child_item, Integer.valueOf(childPosition));

            TextView txtDevName = (TextView) ViewUtils.findView(convertView, IdRes.tv_name);

            View line = ViewUtils.findView(convertView, IdRes.ll_child_line);
            boolean indexFlag = deviceHolder.getScannedDevices() != null
                && deviceHolder.getScannedDevices().size() > groupPosition
                && deviceHolder.getScannedDevices().get(groupPosition) != null;
            boolean shareFolderFlag = indexFlag
                && deviceHolder.getScannedDevices().get(groupPosition).getShareFolders() != null
                && deviceHolder.getScannedDevices().get(groupPosition).getShareFolders().size()
                    > childPosition;
            if (shareFolderFlag) {
                String devName = deviceHolder.getScannedDevices().get(groupPosition).getShareFolders()
                    .get(childPosition).getFileName();
                txtDevName.setText(devName);
                ImageView checkBox = (ImageView) convertView.findViewById(
                        IdRes.iv_child_item_checked);
                // Only the row whose name equals sharedFolderName shows the check mark; a null
                // name never matches.
                boolean nameFlag = devName != null && devName.equals(sharedFolderName);
                if (nameFlag) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }

            // The divider is hidden only on the last child of the last group. With 3 groups and 2
            // children in group 2, only child 1 of group 2 hides it.
            boolean serviceFlag = groupPosition >= getGroupCount() - 1
                && childPosition >= getChildrenCount(groupPosition) - 1;
            if (serviceFlag) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition < 0
                || groupPosition >= deviceHolder.getScannedDevices().size() ||
                deviceHolder.getScannedDevices() == null ||
                deviceHolder.getScannedDevices().get(groupPosition) == null) {
                return 0;
            }
            return deviceHolder.getScannedDevices().get(groupPosition).getShareFolders().size();
        }

        @Override
        public SambaFile getChild(int groupPosition, int childPosition) {
            // An out-of-range position returns a new placeholder SambaFile with an empty name
            // instead of null.
            if (groupPosition >= 0 && groupPosition < deviceHolder.getScannedDevices().size()
                && childPosition >= 0 && childPosition < deviceHolder.getScannedDevices()
                .get(groupPosition).getShareFolders().size()) {
                return deviceHolder.getScannedDevices().get(groupPosition).getShareFolders().get(
                        childPosition);
            } else {
                return new SambaFile("", new SambaDevice(""));
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public void refresh() {
            notifyDataSetChanged();
        }
    }
}
