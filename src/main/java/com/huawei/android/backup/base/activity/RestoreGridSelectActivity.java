/*
 * Shows the selectable grid of data in one backup record before a restore, and holds it back until
 * several checks pass. readIntentExtras loads the record's path, file name and encryption details
 * and starts a background existence check. onServiceReady waits on that check through the
 * checkingFileExist and fileCheckPassed flags before loading. For an encrypted record,
 * processControlState opens a password dialog whose failures are counted by a shared TimeKeeper,
 * which locks the input and reports back through onTimeLeft and onReset. Back presses step out of
 * module sub-screens, and storage removal, record deletion or an error dialog end the activity
 * through finish, which closes storageManager.
 */
package com.huawei.android.backup.base.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.backup.storage.StorageVolumeUtil;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.MenuIds;
import app.resource.drawable.StringIds;
import app.resource.drawable.StringIds2;
import app.backup.activity.listener.RestoreGridSelectClearTask;
import app.backup.activity.listener.RestoreGridSelectClickListener;
import app.backup.activity.listener.RestoreGridSelectDismissListener;
import app.backup.activity.listener.RestoreGridSelectFileCheckTask;
import app.backup.activity.listener.RestoreGridSelectHandler;
import app.backup.activity.listener.RestoreGridSelectShowKeyboardTask;
import app.backup.file.RestoreGridSelectOperation;
import app.backup.file.RestoreModuleRespondHandler;
import backup.prefs.BackupPrefs;
import app.ui.util.MaskConfig;
import app.ui.util.NumberFormatUtil;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.core.backup.base.ui.widget.SelectionModeBlocker;
import app.backup.crypto.EncryptManager;
import app.observer.RemoteObserver;
import app.timekeeper.TimeKeeper;
import app.timekeeper.TimeLeft;
import app.timekeeper.TimeObserver;
import app.util.AppUtil;
import app.common.ui.DialogUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.fragment.RestoreAppModuleSelectFragment;
import com.huawei.android.backup.base.fragment.RestoreDbModuleSelectFragment;
import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;
import com.huawei.android.bi.bopd.CompleteBopdRestoreXmlInfo;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.android.common.fragment.BackHandledFragment;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.uikit.hwedittext.widget.HwErrorTipTextLayout;

import java.io.Serializable;
import java.util.Timer;

/**
 * Implements TimeObserver so the shared TimeKeeper can report the remaining lockout time and the
 * end of a lockout to the password dialog.
 */
public class RestoreGridSelectActivity extends GridSelectDataActivity implements TimeObserver {

    private static final String TAG = "RestoreGridSelectActivity";

    /**
     * Directory of the backup record, read from the intent; when it or fileName is empty the file
     * check is skipped and the empty-data dialog opens.
     */
    public String savePath;

    public int softVersion;

    public String fileName;

    public String backupTime;

    public boolean encrypted;

    /**
     * Verifier passed with the typed password to EncryptManager.verifyPassword, used only when
     * pwKeySalt is empty.
     */
    public String passwordCheck;

    public int encryptType;

    public HwDialogInterface passwordDialog;

    public String passwordPromptMsg;

    public EditText passwordEdit;

    public HwErrorTipTextLayout passwordTipLayout;

    public Button positiveButton;

    public TextView passwordHintView;

    public EditText lockEdit;

    public ImageButton displayPassButton;

    /**
     * Remaining tries shown in the error text; showPasswordDialog sets it to 5 and doCheckFail
     * replaces it with the count from the TimeKeeper.
     */
    public int retryCount;

    /**
     * Shared lockout tracker; stays null when the application context is missing, and every use
     * here checks for that.
     */
    public TimeKeeper backupManager;

    /**
     * Set when RestoreActivityCallback.handleMessageFlagged runs.
     */
    public boolean dataLoaded = false;

    /**
     * Read together with deleteMediaData to decide whether the flagged message finishes the
     * screen.
     */
    public boolean restoreCancelled = false;

    /**
     * Once true, processControlState refreshes the grid without asking for the password again.
     */
    public boolean passwordVerified = false;

    public boolean deleteMediaData;

    /**
     * When non-empty, the password is checked against perBackupKey with this salt instead of
     * against passwordCheck.
     */
    public String pwKeySalt;

    public String perBackupKey;

    public boolean bopdRecord;

    public CompleteBopdRestoreXmlInfo restoreInfo;

    public Handler uiHandler = new RestoreGridSelectHandler(this);

    public boolean passwordVisible = false;

    /**
     * True from showPasswordDialog until a correct password or a cancel; setPasswordLocked and
     * onTimeLeft touch the dialog views only while it holds.
     */
    public boolean dialogShowing = false;

    /**
     * Set by onBackupAction when storage changes while the app is in the background, so onRestart
     * can leave this screen later.
     */
    public boolean returnFromBackground = false;

    /**
     * True while the background file check runs; volatile because the check runs on its own thread
     * while onServiceReady reads the flag on the main one.
     */
    public volatile boolean checkingFileExist = false;

    /**
     * Starts true, so with a null intent loading goes ahead; set false when the path or name is
     * missing.
     */
    public volatile boolean fileCheckPassed = true;

    /**
     * Set by onServiceReady even when loading is held back by the file check.
     */
    public boolean serviceReady = false;

    /**
     * Hides every menu item while set; back clears it.
     */
    public boolean menuHidden = false;

    /**
     * Static accessors over the activity's public state, each taking the activity as an explicit
     * argument.
     */
    public static String getSavePath(RestoreGridSelectActivity activity) {
        return activity.savePath;
    }

    public static String getFileName(RestoreGridSelectActivity activity) {
        return activity.fileName;
    }

    public static Handler getUiHandler(RestoreGridSelectActivity activity) {
        return activity.uiHandler;
    }

    public static EditText getPasswordEdit(RestoreGridSelectActivity activity) {
        return activity.passwordEdit;
    }

    public static boolean isDataLoaded(RestoreGridSelectActivity activity) {
        return activity.dataLoaded;
    }

    public static boolean isServiceReady(RestoreGridSelectActivity activity) {
        return activity.serviceReady;
    }

    public static void setRestoreCancelled(RestoreGridSelectActivity activity, boolean cancelled) {
        activity.restoreCancelled = cancelled;
    }

    public static void setCheckingFileExist(RestoreGridSelectActivity activity, boolean checking) {
        activity.checkingFileExist = checking;
    }

    public static void setFileCheckPassed(RestoreGridSelectActivity activity, boolean passed) {
        activity.fileCheckPassed = passed;
    }

    /**
     * Ends the screen the same way as a finished deletion, returning result 34.
     */
    public static void confirmDelete(RestoreGridSelectActivity activity) {
        activity.finishAfterDelete();
    }

    /**
     * A tap on the password field clears a shown error together with the wrong input.
     */
    public static void scheduleFocusClear(RestoreGridSelectActivity activity) {
        activity.cleanPasswordInput();
    }

    /**
     * Clears only the text and leaves any shown error in place, unlike cleanPasswordInput.
     */
    public static void clearPasswordField(RestoreGridSelectActivity activity) {
        activity.passwordEdit.setText("");
    }

    /**
     * The file check ended after the service was bound, so the binding step held back then runs
     * now.
     */
    public void onFileCheckFinished() {
        onServiceReady();
    }

    /**
     * Flips the password between shown and hidden, keeping the eye icon, the transformation method
     * and the input type in step.
     */
    class PasswordVisibilityToggleListener implements View.OnClickListener {
        public PasswordVisibilityToggleListener() {
        }

        @Override
        public void onClick(View view) {
            passwordVisible = !passwordVisible;
            applyDisplayIcon(displayPassButton, passwordVisible);
            applyPasswordVisibility(passwordEdit, passwordVisible);
            // visible password input type / hidden password input type
            if (passwordVisible) {
                passwordEdit.setInputType(145);
            } else {
                passwordEdit.setInputType(129);
            }
        }
    }

    /**
     * The intent is read before the session is built so storageManager receives the path and name;
     * the observer registration makes this activity receive lockout callbacks until onDestroy
     * removes it.
     */
    @Override
    public void initData2() {
        readIntentExtras();
        initBackupSession();
        if (getApplicationContext() != null) {
            backupManager = TimeKeeper.getInstance(getApplicationContext(), "com.huawei.KoBackup", 0);
            backupManager.registerObserver(this);
        }
        getWindow().addPrivateFlags(524288);
    }

    /**
     * Sets the action code and copies every record detail from the intent; a null intent leaves
     * all fields at their defaults, including fileCheckPassed as true.
     */
    public void readIntentExtras() {
        action = 114;
        Intent intent = getIntent();
        if (intent != null) {
            storageType = intent.getIntExtra("key_storage", 2);
            savePath = intent.getStringExtra("key_save_path");
            fileName = intent.getStringExtra("key_file_name");
            backupTime = intent.getStringExtra("key_backup_time");
            deleteMediaData = intent.getBooleanExtra("key_is_delete_mediadata", false);
            encrypted = intent.getBooleanExtra("key_is_encrypt", false);
            passwordCheck = intent.getStringExtra("key_password_check");
            encryptType = intent.getIntExtra("key_encrypt_type", 0);
            passwordCheck = intent.getStringExtra("key_password_check");
            softVersion = intent.getIntExtra("key_softversion", 7001000);
            passwordPromptMsg = intent.getStringExtra("key_password_promptmsg");
            pwKeySalt = intent.getStringExtra("key_pwkeysalt");
            perBackupKey = intent.getStringExtra("key_perbackupkey");
            bopdRecord = intent.getBooleanExtra("key_bopd_record", false);
            // The restore info is kept only when the extra has the expected type; otherwise
            // restoreInfo stays null and the grid fragment receives null.
            Serializable serInfo = intent.getSerializableExtra("key_restoreinfo");
            if (serInfo instanceof CompleteBopdRestoreXmlInfo) {
                restoreInfo = (CompleteBopdRestoreXmlInfo) serInfo;
            }

            // checkingFileExist is raised before the thread starts, so an onServiceReady that
            // arrives first waits for the check instead of loading.
            if (!TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(fileName)) {
                checkingFileExist = true;
                Thread thread = new Thread(new RestoreGridSelectFileCheckTask(this), "checkRestoreFileExistThread");
                thread.start();
            } else {
                // Without both values nothing can be checked, so the record counts as failed and
                // the empty-data dialog (id 3) opens; its OK button finishes the activity through
                // onDeleteConfirmed.
                fileCheckPassed = false;
                handleMissingBackup();
            }
        }
    }

    /**
     * Must run after readIntentExtras, since the path and file name handed to the new storage
     * operation come from there.
     */
    public void initBackupSession() {
        storageManager = new RestoreGridSelectOperation(getApplicationContext());
        storageManager.onLoadError(savePath);
        storageManager.onLoadStart(fileName);
    }

    public final void handleMissingBackup() {
        showDataEmptyDialog();
    }

    /**
     * Unencrypted records hide the mask and refresh at once; encrypted ones refresh only after
     * passwordVerified, and otherwise open the password dialog unless one is already on screen.
     */
    public void processControlState() {
        if (encrypted) {
            if (passwordVerified) {
                gridFragment.onDataRefreshed();
            } else if (passwordDialog == null || !passwordDialog.isShowing()) {
                showPasswordDialog();
            }
        } else {
            MaskConfig.getInstance().setVisible(false);
            gridFragment.onDataRefreshed();
        }
    }

    public final void showPasswordDialog() {
        passwordDialog = WidgetBuilder.createDialog(this);
        passwordDialog.setTitle(StringIds2.encryption_password);
        View view = createPasswordView();
        passwordDialog.setCustomContentView(view);
        passwordDialog.setShowingOnClick(true);
        passwordDialog.setCancelable(true);

        passwordEdit = (EditText) ViewUtils.findView(view, IdRes.encryption_password);
        // Text selection, long press and the selection action mode are all turned off on the
        // password field.
        passwordEdit.setTextIsSelectable(false);
        passwordEdit.setLongClickable(false);
        passwordEdit.setCustomSelectionActionModeCallback(new SelectionModeBlocker());
        lockEdit = (EditText) ViewUtils.findView(view, IdRes.decrypt_lock_edit);
        displayPassButton = (ImageButton) ViewUtils.findView(view, IdRes.display_pass_first);
        passwordHintView = (TextView) ViewUtils.findView(view, IdRes.decrypt_pwd_hint);
        bindPasswordReminderListener();
        showPasswordHint(passwordPromptMsg);
        retryCount = 5;
        passwordDialog.setPositiveButton(StringIds2.btn_ok, new PasswordConfirmListener());
        passwordDialog.setNegativeButton(StringIds2.cancel, new PasswordCancelListener());
        displayPassButton.setOnClickListener(new PasswordVisibilityToggleListener());
        bindDialogDismissListener();
        // dialogShowing is raised before show so that the setPasswordLocked call at the end of
        // this method takes effect.
        dialogShowing = true;
        passwordDialog.show();

        // On TV the focus chain is set by hand: the field goes down to cancel and right to the eye
        // button, the eye button goes down to OK and right to cancel, and both buttons go up to
        // the field.
        if (UiUtil.isTvCharacteristic()) {
            Button okButton = passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancelButton = passwordDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            displayPassButton.setImageResource(DrawableRes.ic_pass_can_not_see);
            displayPassButton.setNextFocusDownId(okButton.getId());
            displayPassButton.setNextFocusRightId(cancelButton.getId());
            cancelButton.setNextFocusUpId(passwordEdit.getId());
            okButton.setNextFocusUpId(passwordEdit.getId());
            passwordEdit.setNextFocusDownId(cancelButton.getId());
            passwordEdit.setNextFocusRightId(IdRes.display_pass_first);
            displayPassButton.setNextFocusLeftId(IdRes.encryption_password);
        }

        forceDialogWindowFlags();
        requestPasswordInputFocus();
        // Fetched after show; setPasswordLocked enables or disables this button.
        positiveButton = passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (backupManager == null) {
            return;
        }
        // If the chances already ran out, the dialog opens locked and shows the remaining wait at
        // once.
        if (backupManager.getRemainingChances() <= 0) {
            setPasswordLocked(true);
            onTimeLeft(backupManager.getTimeLeft());
        }
    }

    /**
     * Schedules RestoreGridSelectShowKeyboardTask 200 ms later on a java.util.Timer thread, with a
     * new Timer created on each call.
     */
    public final void requestPasswordInputFocus() {
        new Timer().schedule(new RestoreGridSelectShowKeyboardTask(this), 200L);
    }

    /**
     * Checks the typed password on OK, then either opens the data or counts a failure.
     */
    class PasswordConfirmListener implements DialogInterface.OnClickListener {
        public PasswordConfirmListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String pwd = passwordEdit.getText().toString();
            boolean isPasswordVerify;
            // Records without a salt are checked against passwordCheck; the typed password becomes
            // the mask banner text whether or not the check passes.
            if (TextUtils.isEmpty(pwKeySalt)) {
                isPasswordVerify = EncryptManager.verifyPassword(pwd, passwordCheck, encryptType, softVersion);
                MaskConfig.getInstance().setBannerText(pwd);
            } else {
                // Salted records derive a key from the password; null means a wrong password, and
                // on success the key and two values built from the password and salt are stored in
                // MaskConfig.
                String pwdKey = EncryptManager.checkPerBackupKey(pwd, pwKeySalt, perBackupKey);
                if (pwdKey != null) {
                    MaskConfig.getInstance().setBannerText(pwdKey);
                    MaskConfig.getInstance().setSubtitleText(EncryptManager.buildDecryptPassword(pwd, pwKeySalt));
                    MaskConfig.getInstance().setCaptionText(
                        EncryptManager.buildEncryptPassword(pwd, pwKeySalt));
                    isPasswordVerify = true;
                } else {
                    isPasswordVerify = false;
                }
            }

            if (isPasswordVerify) {
                InputMethodManager imm = (InputMethodManager) RestoreGridSelectActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                }

                // dialogShowing is cleared so later setPasswordLocked and onTimeLeft calls do
                // nothing, and passwordVerified lets processControlState skip the dialog from now
                // on.
                passwordDialog.setShowingOnClick(false);
                passwordVerified = true;
                MaskConfig.getInstance().setVisible(true);
                dialogShowing = false;
                if (backupManager != null) {
                    backupManager.reset(RestoreGridSelectActivity.this.getApplicationContext());
                }
                refreshAfterPasswordVerified();
                gridFragment.onDataRefreshed();
                passwordDialog.dismiss();
            } else {
                doCheckFail();
            }
        }
    }

    /**
     * The menu can change once the password is known, so it is built again.
     */
    public final void refreshAfterPasswordVerified() {
        invalidateOptionsMenu();
    }

    /**
     * Counts a wrong password: the result of addErrorCount becomes the remaining tries, and zero
     * or less locks the dialog. Example: a result of 3 selects the plural form of pwd_error for 3.
     * Without a TimeKeeper, retryCount keeps the 5 set when the dialog opened.
     */
    public final void doCheckFail() {
        passwordDialog.setShowingOnClick(true);

        try {
            if (backupManager != null) {
                retryCount = backupManager.addErrorCount();
            }
        } catch (IllegalStateException e) {
            BackupLog.logError(TAG, "doCheckFail IllegalStateException");
        }
        if (retryCount <= 0) {
            setPasswordLocked(true);
        } else {
            String message = getResources().getQuantityString(StringIds.pwd_error, retryCount,
                NumberFormatUtil.formatNumber(retryCount));
            // On SDK 24+ with the tip layout, the error shows under the field; other layouts use
            // the EditText's own error popup.
            if (UiUtil.IS_SDK_AT_LEAST_24 && passwordTipLayout != null) {
                passwordTipLayout.setErrorMessage(message);
                if (UiUtil.isTvCharacteristic()) {
                    passwordEdit.setText("");
                }
            } else {
                passwordEdit.setError(message);
            }
            passwordEdit.requestFocus();
        }
    }

    /**
     * Closes the dialog without verifying; passwordVerified stays false, so a later
     * processControlState opens a new dialog.
     */
    class PasswordCancelListener implements DialogInterface.OnClickListener {
        public PasswordCancelListener() {
        }

        /**
         * onClick
         *
         * @param dialog dialog
         * @param which  which button is clicked
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogShowing = false;
            passwordDialog.setShowingOnClick(false);
            passwordDialog.dismiss();
        }
    }

    /**
     * Wipes the typed text only while an error is shown, in whichever place doCheckFail put it;
     * with no error, a tap leaves the text alone.
     */
    public final void cleanPasswordInput() {
        if (UiUtil.IS_SDK_AT_LEAST_24 && passwordTipLayout != null) {
            if (!TextUtils.isEmpty(passwordTipLayout.getErrorText().toString())) {
                passwordTipLayout.setErrorMessage("");
                passwordEdit.setText("");
            }
        } else {
            if (passwordEdit.getError() != null) {
                if (!TextUtils.isEmpty(passwordEdit.getError().toString())) {
                    passwordEdit.setError(null);
                    passwordEdit.setText("");
                }
            }
        }
    }

    public final void bindPasswordReminderListener() {
        passwordEdit.setOnClickListener(new RestoreGridSelectClickListener(this));
    }

    public final void bindDialogDismissListener() {
        passwordDialog.setOnDismissListener(new RestoreGridSelectDismissListener(this));
    }

    /**
     * Runs after show, when the dialog window exists; a null window skips both flags.
     */
    public final void forceDialogWindowFlags() {
        Window window = passwordDialog.getDialogWindow();
        if (window != null) {
            UiUtil.setWindowHwFlags(window, false);
            // FLAG_SECURE: keep the password dialog out of screenshots
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Picks one of three layouts; only the SDK 24+ branch assigns passwordTipLayout, so the other
     * layouts report errors on the EditText.
     */
    public final View createPasswordView() {
        View view = null;
        if (isEmui50) {
            if (UiUtil.IS_SDK_AT_LEAST_24) {
                view = LayoutInflater.from(this).inflate(LayoutRes.dialog_decrypt_new, null);
                passwordTipLayout = (HwErrorTipTextLayout) ViewUtils.findView(view, IdRes.input_password_frist);
                configureErrorTip(passwordTipLayout);
            } else {
                view = LayoutInflater.from(this).inflate(LayoutRes.dialog_decrypt, null);
            }
        } else {
            view = LayoutInflater.from(this).inflate(LayoutRes.dialog_decrypt_emui4, null);
        }
        return view;
    }

    /**
     * Dialog id 3, handled in onButtonClick, where its positive button finishes the activity.
     */
    public void showDataEmptyDialog() {
        DialogUtil.showDialog(this, null, getResourceString(StringIds2.data_is_empty), this,
            3, 1, false, false);
    }

    /**
     * Dialog id 8, handled the same way as id 3.
     */
    public void showStorageReadErrorDialog() {
        DialogUtil.showDialog(this, null, getResourceString(StringIds2.read_storage_error), this,
            8, 1, false, false);
    }

    /**
     * Each call creates a new RestoreModuleRespondHandler and stores it in responseHandler.
     */
    @Override
    public RemoteObserver getResponseHandler() {
        responseHandler = new RestoreModuleRespondHandler();
        return responseHandler;
    }

    /**
     * The fragment takes the values read from the intent, so readIntentExtras must have run first;
     * on TV it also gets the title view.
     */
    @Override
    public Fragment createGridFragment() {
        gridFragment = RestoreGridSelectFragment.newInstance(action, storageType, savePath, bopdRecord, restoreInfo);
        gridFragment.setActionBar(actionBar);
        if (UiUtil.isTvCharacteristic()) {
            gridFragment.setTitleView(titleView);
        }
        return gridFragment;
    }

    /**
     * Loading starts only after both the service bind and the file check. While the check runs,
     * this returns with serviceReady set, and onFileCheckFinished calls back in. Example: bind
     * first, then the check passes, so the second call reaches super.onServiceReady; if the check
     * fails, the empty-data dialog opens instead.
     */
    @Override
    public void onServiceReady() {
        BackupLog.logInfo(TAG, "doOnServiceBindSuccess");
        serviceReady = true;
        if (checkingFileExist) {
            BackupLog.logInfo(TAG, " isCheckingBackupFileExist is true");
            return;
        }
        if (!fileCheckPassed) {
            handleMissingBackup();
        } else {
            super.onServiceReady();
        }
    }

    @Override
    public void finish() {
        // Every exit closes storageManager first, including finishes triggered by dialogs and
        // storage changes.
        storageManager.close();
        super.finish();
    }

    @Override
    public void createListener() {
        listener = new RestoreActivityCallback();
    }

    /**
     * Hooks called by the base class; resume shows the storage read error dialog (id 8), and stop
     * refreshes the selection state and marks all data ready.
     */
    public class RestoreActivityCallback extends GridSelectDataActivity.ControlListener {
        public RestoreActivityCallback() {
            super();
        }

        @Override
        public void handleResume() {
            showStorageReadErrorDialog();
        }

        @Override
        public void handleStop() {
            gridFragment.updateSelectionState();
            gridFragment.onAllDataReady();
        }

        /**
         * trigBack is false only when media deletion was requested and the restore was not
         * cancelled. Example: deleteMediaData true and restoreCancelled false give false, so the
         * screen stays; any other combination finishes with result 34 when isActivity is true.
         */
        @Override
        public void handleMessageFlagged(Message msg, boolean isActivity) {
            dataLoaded = true;
            boolean trigBack = !(deleteMediaData && !restoreCancelled) ? true : false;
            if (isActivity && trigBack) {
                finishAfterDelete();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back always restores a hidden menu first. With a module sub-screen open and not in selection
     * mode, it pops the back stack and returns to fragmentType 1, or releases storageManager and
     * leaves if nothing is stacked. While the sub-screen is selecting, the press does nothing more
     * here.
     */
    @Override
    public void onBackPressed() {
        if (menuHidden) {
            menuHidden = false;
            invalidateOptionsMenu();
        }
        if (backListFragment != null) {
            if (!backListFragment.isSelectionEnabled()) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    releaseBackupOperation();
                    super.onBackPressed();
                } else {
                    getFragmentManager().popBackStack();
                    updateFragmentState();
                    backListFragment = null;
                    fragmentType = 1;
                }
            }
        } else {
            releaseBackupOperation();
            super.onBackPressed();
        }
    }

    public final void releaseBackupOperation() {
        storageManager.release();
    }

    /**
     * Phones are locked to portrait; on TV the orientation is left unchanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UiUtil.isTvCharacteristic()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.restore_title_bar_menu, menu);
        return true;
    }

    /**
     * The dialog is dismissed so it does not outlive the activity window.
     */
    @Override
    public void onDestroy() {
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
        if (backupManager != null) {
            // The shared TimeKeeper outlives this screen, so the observer added in initData2 is removed.
            backupManager.observers.unregisterObserver(this);
        }
        super.onDestroy();
    }

    /**
     * The delete item asks the grid fragment, cast to RestoreGridSelectFragment, to show its
     * delete dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == IdRes.delete_backup_record) {
            ((RestoreGridSelectFragment) gridFragment).showDeleteDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every item is shown and enabled together, or hidden and disabled together, following
     * menuHidden; invalidateOptionsMenu in onBackPressed and refreshAfterPasswordVerified runs
     * this again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }

        boolean isMenuItemVisible = !menuHidden ? true : false;
        for (int i = 0, cnt = menu.size(); i < cnt; i++) {
            menu.getItem(i).setVisible(isMenuItemVisible);
            menu.getItem(i).setEnabled(isMenuItemVisible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Completes a storage change that onBackupAction saw while in the background: the flag is
     * cleared, the medium selection screen opens and this one finishes.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (returnFromBackground) {
            returnFromBackground = false;
            startActivity(new Intent(getApplicationContext(), OuterMediumSelectionActivity.class));
            finish();
        }
    }

    /**
     * Dismisses the dialog that DialogUtil shows for this activity, before the screen closes.
     */
    public void showDeleteConfirm() {
        DialogUtil.dismissDialog(this);
    }

    /**
     * Returns result 34 with the record's file name, path and storage type, then finishes, which
     * also closes storageManager.
     */
    public final void finishAfterDelete() {
        showDeleteConfirm();
        BackupLog.logInfo(TAG, "Confirm delete, delete end.");
        Intent intent = new Intent();
        intent.putExtra("key_file_name", fileName);
        intent.putExtra("key_save_path", savePath);
        intent.putExtra("key_storage", storageType);
        setResult(34, intent);
        finish();
    }

    public String getBackupTime() {
        return backupTime;
    }

    /**
     * Does nothing unless the intent asked for media deletion; otherwise the clear task runs on a
     * thread named DeleteAllMediaThread.
     */
    public void deleteAllMedia() {
        if (deleteMediaData) {
            Thread thread = new Thread(new RestoreGridSelectClearTask(this), "DeleteAllMediaThread");
            thread.start();
        }
    }

    /**
     * A RemoteException from refreshRemote is logged, and the method returns normally.
     */
    public void deleteBackupFiles() {
        try {
            storageManager.refreshRemote();
        } catch (RemoteException ex) {
            BackupLog.logError(TAG, "deleteBackupFiles RemoteException");
        }
    }

    /**
     * Types 500, 502 and 508 get a database module fragment and 507 an app module fragment; any
     * other type leaves backListFragment unchanged and returns it. fragmentType takes the type in
     * every case.
     */
    @Override
    public BackHandledFragment createBackFragment(int type) {
        fragmentType = type;
        switch (type) {
            case 507:
                backListFragment = RestoreAppModuleSelectFragment.newInstance(type);
                backListFragment.setActionBar(actionBar);
                break;
            case 500:
            case 502:
                backListFragment = RestoreDbModuleSelectFragment.newInstance(type);
                backListFragment.setActionBar(actionBar);
                break;
            case 508:
                backListFragment = RestoreDbModuleSelectFragment.newInstance(type);
                backListFragment.setActionBar(actionBar);
                break;
            default:
                break;
        }
        if (UiUtil.isTvCharacteristic()) {
            backListFragment.setTitleView(titleView);
        }
        return backListFragment;
    }

    /**
     * Both handled ids come from this class, 3 from showDataEmptyDialog and 8 from
     * showStorageReadErrorDialog; other ids go to the base class.
     */
    @Override
    public void onButtonClick(int dialogId, View contentView, int which) {
        switch (dialogId) {
            case 8:
            case 3:
                onDeleteConfirmed(which);
                break;
            default:
                super.onButtonClick(dialogId, contentView, which);
        }
    }

    /**
     * Only the positive button closes the screen; other buttons leave it open.
     */
    public final void onDeleteConfirmed(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            showDeleteConfirm();
            finish();
        }
    }

    /**
     * TimeKeeper callback for the end of a lockout; unlocking does nothing if the dialog is not
     * showing.
     */
    @Override
    public void onReset() {
        setPasswordLocked(false);
    }

    /**
     * Swaps the transformation method, then puts the cursor at the end of the text.
     */
    public final void applyPasswordVisibility(EditText editView, boolean isVisible) {
        if (isVisible) {
            editView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editView.setSelection(editView.length());
    }

    /**
     * TV sets the image and other devices set the background, so each device type changes only its
     * own drawable slot.
     */
    public final void applyDisplayIcon(ImageButton displayPassButton, boolean isDisplay) {
        if (isDisplay) {
            if (UiUtil.isTvCharacteristic()) {
                displayPassButton.setImageResource(DrawableRes.ic_pass_can_see);
            } else {
                displayPassButton.setBackgroundResource(DrawableRes.pass_undisplay);
            }
        } else {
            if (UiUtil.isTvCharacteristic()) {
                displayPassButton.setImageResource(DrawableRes.ic_pass_can_not_see);
            } else {
                displayPassButton.setBackgroundResource(DrawableRes.pass_display);
            }
        }
    }

    /**
     * Acts only when the storage for storageType no longer has a path and this activity is on top.
     * If the saved current backup storage type matches, the screen just finishes. Otherwise it
     * opens medium selection now (not on TV), or, when in the background, sets
     * returnFromBackground so onRestart does it.
     */
    @Override
    public void onBackupAction(String packageName) {
        if (StorageVolumeUtil.hasStoragePath(this, storageType)) {
            return;
        }
        if (!HwBackupBaseApplication.getInstance().isTopActivity(this)) {
            return;
        }
        BackupPrefs backupPrefs = new BackupPrefs(this, "config_info");
        int preStorageType = backupPrefs.getInt("cur_backupstoragetype");
        if (storageType == preStorageType) {
            finish();
        } else {
            if (AppUtil.isAppOnForeground(getApplicationContext())) {
                returnFromBackground = false;
                if (!UiUtil.isTvCharacteristic()) {
                    startActivity(new Intent(getApplicationContext(), OuterMediumSelectionActivity.class));
                }
                finish();
            } else {
                BackupLog.logInfo(TAG, "Backup on Background, goto OmsaActivity when onRestart.");
                returnFromBackground = true;
            }
        }
    }

    /**
     * A null view returns early; an empty hint hides the view, and a non-empty one is formatted
     * into password_hint.
     */
    public final void showPasswordHint(String hintMsg) {
        if (passwordHintView == null) {
            return;
        }
        if (TextUtils.isEmpty(hintMsg)) {
            passwordHintView.setVisibility(View.GONE);
        } else {
            passwordHintView.setText(getString(StringIds2.password_hint, hintMsg));
        }
    }

    /**
     * Gives the tip layout's EditText a plain AccessibilityDelegate and marks it unimportant for
     * accessibility; if the masked bit is set in its IME options, all IME options are cleared to
     * zero.
     */
    public final void configureErrorTip(HwErrorTipTextLayout errorTipTextLayout) {
        if (errorTipTextLayout == null) {
            return;
        }
        EditText editText = errorTipTextLayout.getEditText();
        if (editText == null) {
            return;
        }
        View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate();
        editText.setAccessibilityDelegate(accessibilityDelegate);
        editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if ((editText.getImeOptions() & 33554432) != 0) {
            editText.setImeOptions(0);
        }
    }

    /**
     * Switches the dialog between the locked view, where lockEdit carries the countdown and OK is
     * disabled, and the normal input view. It returns at once unless dialogShowing, so lockout
     * callbacks after the dialog closed change nothing.
     */
    public final void setPasswordLocked(boolean locked) {
        if (!dialogShowing) {
            return;
        }
        try {
            passwordEdit.setText("");
            if (UiUtil.IS_SDK_AT_LEAST_24 && passwordTipLayout != null) {
                passwordTipLayout.setErrorMessage("");
            } else {
                passwordEdit.setError(null);
            }
            // The field is hidden in both branches first, and the unlock branch shows it again.
            passwordEdit.setVisibility(View.GONE);
            positiveButton.setEnabled(!locked);
            // lock
            if (locked) {
                if (passwordTipLayout != null) {
                    passwordTipLayout.setVisibility(View.GONE);
                }
                displayPassButton.setVisibility(View.GONE);
                lockEdit.setVisibility(View.VISIBLE);
                lockEdit.setFocusable(false);
                passwordEdit.setEnabled(false);
                if (UiUtil.isTvCharacteristic()) {
                    passwordDialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
                }
                // unlock
            } else {
                if (passwordTipLayout != null) {
                    passwordTipLayout.setVisibility(View.VISIBLE);
                }
                displayPassButton.setVisibility(View.VISIBLE);
                passwordEdit.setVisibility(View.VISIBLE);
                lockEdit.setVisibility(View.GONE);
                passwordEdit.setFocusable(true);
                passwordEdit.setEnabled(true);
                requestPasswordInputFocus();
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "handleLockView IllegalArgumentException");
        } catch (Exception e) {
            BackupLog.logError(TAG, "handleLockView Exception");
        }
    }

    /**
     * Turns the remaining lockout time into a message. Example: 3,725,000 ms gives minute 62 and
     * hour 1, so the hour string shows 1 and 2 (62 % 60); 150,000 ms gives minute 2; 45,000 ms
     * gives minute 0 and second 45. second counts total seconds but is used only when minute is 0,
     * so it stays below 60.
     */
    @Override
    public void onTimeLeft(TimeLeft timeLeft) {
        if (timeLeft == null) {
            return;
        }
        long leftTime = timeLeft.getLeftMillis();
        int minute = (int) (leftTime / 60000L);
        int second = (int) (leftTime / 1000L);
        int hour = minute / 60;
        String message = "";
        if (hour > 0) {
            message = getString(StringIds2.pwd_input_retry_hour, NumberFormatUtil.formatNumber(hour),
                NumberFormatUtil.formatNumber(minute % 60));
        } else if (minute > 0) {
            message = getResources().getQuantityString(StringIds.pwd_input_retry_min, minute, minute);
        } else {
            message = getResources().getQuantityString(StringIds.pwd_input_retry_second, second, second);
        }
        // The text reaches lockEdit only while the dialog is open.
        if (dialogShowing && lockEdit != null) {
            lockEdit.setText(message);
        }
    }

    @Override
    public void onDismiss(int dialogId) {
    }
}
