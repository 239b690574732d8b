/*
 * Asks for the backup password before the user can continue to ModuleMenuActivity. onInit reads
 * the stored password, hint and encryption mode from SettingsManager and takes the soft version
 * and file name from the launching intent. The entry is checked with PasswordValidator.verify when
 * the encrypt menu item or the ok button is pressed. Every fifth wrong entry starts a lockout:
 * CountDownThread lowers the shared lockCountdown once a second and posts each value to
 * DecryptHandler, whose onCountdownTick calls update the lock dialog and unlock the input at zero.
 * A lockCountdown of -1 means unlocked, and several methods check for that value.
 */
package com.huawei.KoBackup.base.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.DialogHelper.DialogListener;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.service.security.PasswordValidator;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.dialog.alert.AlertDialog;
import com.huawei.log.Logger;

import java.lang.ref.WeakReference;

public class BackupDecryptActivity extends BaseActivity implements View.OnClickListener, DialogListener
{
	/**
	 * 30s
	 */
	private static final int COUNT_DOWN_MILLION_SCECOND = 30;
	/**
	 * A copy of the launching intent, which navigateToModuleMenu later points at
	 * ModuleMenuActivity and starts.
	 */
	protected Intent intent;
	protected EditText passwordEdit;
	private TextView passwordAlert;

	private TextView displayPassView;

	private LinearLayout displayPassLayout;

	/**
	 * encryptionMode and softVersion are used only when they are passed to
	 * PasswordValidator.verify.
	 */
	private int encryptionMode = 0;

	private int softVersion = 0;
	
	/**
	 * 密码提示
	 */
	private String passwordHint;

	/**
	 * 正确备份密码
	 */
	private String backupPassword;

	private MenuItem encryptMenuItem;
	private HwCustomMenuItem okMenuItem;

	@Override
	protected void onInit()
	{
		Intent intent = getIntent();
		passwordHint = SettingsManager.getInstance().getPasswordHint();
		backupPassword = SettingsManager.getInstance().getPassword();

		encryptionMode = SettingsManager.getInstance().getEncryptionMode();
		// 获取软件版本号
		softVersion = intent.getIntExtra("softVersion", 0);

		String backupFileName = intent.getStringExtra("fileName");
		// The clone is the intent sent onward, so the file name read here goes with it.
		this.intent = (Intent) intent.clone();
		this.intent.putExtra("fileName", backupFileName);
	}

	@Override
	protected void initData()
	{
		setContentView(ResourceUtil.getLayoutId(this, "backup_decrypt_activity", com.huawei.KoBackup.base.R2.layout.backup_decrypt_activity));

		okMenuItem = (HwCustomMenuItem) findViewById(com.huawei.KoBackup.base.R2.id.ok_menu);
		passwordAlert = (TextView) findViewById(com.huawei.KoBackup.base.R2.id.password_alert);
		passwordEdit = (EditText) findViewById(com.huawei.KoBackup.base.R2.id.encryption_re_password);

		displayPassView = (TextView) findViewById(com.huawei.KoBackup.base.R2.id.display_pass);
		displayPassLayout = (LinearLayout) findViewById(com.huawei.KoBackup.base.R2.id.display_pass_layout);

		// The hint line is shown only for a non-null, non-empty hint; otherwise the view is
		// hidden.
		if ((null != passwordHint) && (!passwordHint.equals("")))
		{
			passwordAlert.setText(getString(com.huawei.KoBackup.base.R2.string.password_hint, passwordHint));
		}
		else
		{
			passwordAlert.setVisibility(View.GONE);
		}

		getWindow().getDecorView().setContentDescription(getTitleText());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is inflated only under the EMUI theme; otherwise encryptMenuItem stays null,
		// which is why every use of it checks for null.
		if (isEmuiTheme)
		{
			getMenuInflater().inflate(com.huawei.KoBackup.base.R2.menu.encrypt_menu, menu);
			encryptMenuItem = menu.findItem(com.huawei.KoBackup.base.R2.id.encrypt_btn);
			cacheContactModules();
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void cacheContactModules()
	{
		// Both confirm controls are on only while the field holds at least one character, so an
		// empty field leaves them disabled.
		if (passwordEdit.length() >= 1)
		{
			if (null != encryptMenuItem)
			{
				encryptMenuItem.setEnabled(true);
			}
			if (okMenuItem != null)
			{
				okMenuItem.setMenuEnabled(true);
			}
		}
		else
		{
			if (null != encryptMenuItem)
			{
				encryptMenuItem.setEnabled(false);
			}
			if (okMenuItem != null)
			{
				okMenuItem.setMenuEnabled(false);
			}
		}
	}

	private void cacheMessageModules()
	{
		((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

		// Empty input stops here with an error, before any verification or counting.
		if (cacheMediaModules())
		{
			String modulesNames = passwordEdit.getText().toString();
			if (PasswordValidator.verify(modulesNames, backupPassword, encryptionMode, softVersion))
			{
				navigateToModuleMenu();
				// wrongCount is reset only after a correct entry.
				wrongCount = 0;
			}
			else
			{
				wrongCount++;
				// 每输错5次锁定输入
				if (wrongCount % 5 == 0)
				{
					// pendingPassword is cleared so the field is empty when the unlock later puts
					// this value back.
					pendingPassword = "";
					passwordEdit.setText(pendingPassword);
					passwordEdit.requestFocus();
					incrementRef();
				}
				else
				{
					passwordEdit.setText("");
					passwordEdit.requestFocus();
					passwordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.string.pass_wrong));
					decrementRef();
				}
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		if (item.getItemId() == com.huawei.KoBackup.base.R2.id.encrypt_btn)
		{
			cacheMessageModules();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onSetupComplete()
	{
		// Applies the current visibility state and registers the click and text listeners.
		// onConfigurationChanged calls this again after it re-inflates the views.
		setPasswordVisible(passwordVisible);
		displayPassLayout.setOnClickListener(this);
		passwordEdit.addTextChangedListener(new PasswordTextWatcher(this, 1));
		if (null != okMenuItem)
		{
			okMenuItem.setOnClickListener(this);
			cacheContactModules();
		}
	}

	/**
	 * True between onResume and onPause; onTitleChanged uses it to choose between a dialog and
	 * finishing at once.
	 */
	private boolean resumed2;

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed2 = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		resumed2 = false;

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SettingsManager.removeActivity(this);
		// Ends the countdown thread and dismisses the lock dialog together with the activity.
		stopLock();
	}

	@Override
	public void onDialogClicked(int dialogId, View content, int which)
	{
		switch (dialogId)
		{
		case 1058:
			// -1 is the value of DialogInterface.BUTTON_POSITIVE, so only the positive button
			// finishes the screen.
			if (-1 == which)
			{
				finish();
			}
		default:
			break;
		}
	}

	@Override
	public void onDialogDismissed(int dialogId)
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 32 from the child is passed on to this activity's caller before finishing, and 33
		// just finishes. Any other result keeps the password screen open.
		if (32 == resultCode)
		{
			setResult(resultCode);
			finish();
		}
		else if (33 == resultCode)
		{
			finish();
		}
	}

	private boolean passwordVisible = false;
	/**
	 * Holds the activity only through a weak reference, so messages still queued do not keep a
	 * finished activity alive.
	 */
	private DecryptHandler handler = new DecryptHandler(this);

	/**
	 * Swaps only the eye icon; setPasswordVisible is what changes how the field shows its text.
	 */
	private void updatePasswordVisibility(boolean isVisible)
	{
		if (!isVisible)
		{
			displayPassView.setBackgroundResource(com.huawei.KoBackup.base.R2.drawable.pass_display);
		}
		else
		{
			displayPassView.setBackgroundResource(com.huawei.KoBackup.base.R2.drawable.pass_undisplay);
		}
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		if (viewId == com.huawei.KoBackup.base.R2.id.display_pass_layout)
		{
			if (passwordVisible)
			{
				passwordVisible = false;
			}
			else
			{
				passwordVisible = true;
			}
			updatePasswordVisibility(passwordVisible);
			setPasswordVisible(passwordVisible);
			// Once the password is shown, its text is also sent to accessibility services.
			if (passwordVisible)
			{
				initModuleNames();
			}
		}
		else if (viewId == com.huawei.KoBackup.base.R2.id.ok_menu)
		{
			cacheMessageModules();
		}
		else
		{
			// Any other clicked view id closes the screen.
			finish();
		}
	}

	private ActionBarHelper titleHelper;

	@Override
	protected void initViews()
	{
		isEmuiTheme = ThemeUtil.isEmuiTheme();

		actionBar = getActionBar();

		String title = getString(com.huawei.KoBackup.base.R2.string.encryption_password);

		if (title != null && actionBar != null)
		{
			titleHelper = new ActionBarHelper(actionBar, this);
			titleHelper.setTitle(title);
		}
	}

	@Override
	protected void onTitleChanged(String newTitleText)
	{
		// While resumed, dialog 1058 is shown, and its positive button finishes the screen through
		// onDialogClicked. Otherwise the activity finishes directly.
		if (resumed2)
		{
			DialogHelper.showDialog(BackupDecryptActivity.this, getResString(com.huawei.KoBackup.base.R2.string.dialog_title),
					getResString(com.huawei.KoBackup.base.R2.string.storage_changed), BackupDecryptActivity.this, 1058, 1,
					false, false);
		}
		else
		{
			finish();
		}
	}

	/**
	 * Returns false and puts an error on the field when the text is empty; otherwise returns true.
	 */
	private boolean cacheMediaModules()
	{
		boolean isValid = true;
		String md5 = passwordEdit.getText().toString();
		if (md5 == null || md5.equals(""))
		{
			isValid = false;
			passwordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.string.not_null));
		}

		return isValid;
	}

	/**
	 * 设置密码是否可见
	 *
	 * @param visible
	 */
	private void setPasswordVisible(boolean visible)
	{
		if (visible)
		{
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else
		{
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// Puts the cursor back at the end of the text after the switch.
		passwordEdit.setSelection(passwordEdit.length());
	}

	private void initModuleNames()
	{

		// With accessibility enabled, sends a window-state event that carries the field's current
		// text.
		AccessibilityManager manager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
		if (manager.isEnabled())
		{
			String recText = passwordEdit.getText().toString();
			AccessibilityEvent accessEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
			accessEvent.setClassName(getClass().getName());
			accessEvent.setPackageName(getPackageName());
			accessEvent.getText().add(recText);
			accessEvent.setAddedCount(recText.length());
			manager.sendAccessibilityEvent(accessEvent);
		}
	}

	/**
	 * Same kind of accessibility event as initModuleNames, but it carries the wrong-password
	 * message.
	 */
	private void decrementRef()
	{

		AccessibilityManager manager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
		if (manager.isEnabled())
		{
			String recText = getResources().getString(com.huawei.KoBackup.base.R2.string.pass_wrong);
			AccessibilityEvent accessEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
			accessEvent.setClassName(getClass().getName());
			accessEvent.setPackageName(getPackageName());
			accessEvent.getText().add(recText);
			accessEvent.setAddedCount(recText.length());
			manager.sendAccessibilityEvent(accessEvent);
		}
	}

	/**
	 * Marks the backup as encrypted and stores the typed password in SettingsManager before the
	 * start. Request code 1 brings the child's result back to onActivityResult.
	 */
	protected void navigateToModuleMenu()
	{
		intent.setClass(this, ModuleMenuActivity.class);
		SettingsManager.getInstance().setEncrypted(true);
		SettingsManager.getInstance().setInputPassword(passwordEdit.getText().toString());
		startActivityForResult(intent, 1);
	}

	private AlertDialog passwordDialog;
	private boolean locked = false;

	private int wrongCount = 0;

	private String pendingPassword = "";

	/**
	 * Does nothing during a lockout (lockCountdown not -1), so input at that time cannot re-enable
	 * the buttons or change pendingPassword.
	 */
	void applyPendingState(String pendingPassword, boolean enabled)
	{
		if (-1 == lockCountdown)
		{
			this.pendingPassword = pendingPassword;

			if (null != encryptMenuItem)
			{
				encryptMenuItem.setEnabled(enabled);
			}
			if (okMenuItem != null)
			{
				okMenuItem.setMenuEnabled(enabled);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 锁定倒计时期间屏蔽返回键
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (-1 != lockCountdown))
			return false;

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Re-inflates the layout and finds its views again, then restores the locked or unlocked
		// look from lockCountdown. onSetupComplete then wires the new views.
		setContentView(com.huawei.KoBackup.base.R2.layout.backup_decrypt_activity);
		passwordAlert = (TextView) findViewById(com.huawei.KoBackup.base.R2.id.password_alert);
		passwordEdit = (EditText) findViewById(com.huawei.KoBackup.base.R2.id.encryption_re_password);

		displayPassView = (TextView) findViewById(com.huawei.KoBackup.base.R2.id.display_pass);
		displayPassLayout = (LinearLayout) findViewById(com.huawei.KoBackup.base.R2.id.display_pass_layout);

		if ((null != passwordHint) && (!passwordHint.equals("")))
		{
			passwordAlert.setText(getString(com.huawei.KoBackup.base.R2.string.password_hint, passwordHint));
		}
		else
		{
			passwordAlert.setVisibility(View.GONE);
		}
		try
		{
			if (-1 == lockCountdown)
			{
				setUnLockView(pendingPassword);
			}
			else
			{
				setLockView();
			}
		}
		catch (Exception e)
		{
	            if (Logger.isLoggable())
	            {
				Logger.e("BackupDecryptActivity", "setUnLockView or setLockView error.");
	            }
		}
		onSetupComplete();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 开锁倒计时
	 */
	private int lockCountdown = -1;

	/**
	 * Sets the countdown to 30 and starts a thread only if none exists; if one is already running,
	 * resetting the value simply starts its count again from 30.
	 */
	private void incrementRef()
	{
		this.lockCountdown = COUNT_DOWN_MILLION_SCECOND;

		if (null == countDownThread)
		{
			countDownThread = new CountDownThread();
			countDownThread.start();
		}

		locked = true;
		showLockDialog();
	}

	private void stopLock()
	{
		try
		{
			// Reset first, so applyPendingState and the back-key check see the screen as unlocked.
			lockCountdown = -1;

			if (null != countDownThread)
			{
				countDownThread.stopCountdown();
				countDownThread = null;
			}

			if (locked)
			{
				// The dialog is dismissed here, also while the activity is finishing.
				if (passwordDialog != null)
				{
					passwordDialog.dismiss();
					passwordDialog = null;
				}
				locked = false;
			}
		}
		catch (Exception e)
		{
	            if (Logger.isLoggable())
	            {
			Logger.e("BackupDecryptActivity", "endLock failed.");
	            }
		}
	}

	/**
	 * The dialog is built once, with the wrong count and 30 seconds. It cannot be cancelled, and a
	 * failure to show it is only logged.
	 */
	private void showLockDialog()
	{
		if (locked)
		{
			if (passwordDialog == null)
			{
				String lockMsg = getString(com.huawei.KoBackup.base.R2.string.password_check_failed_excess_msg, wrongCount, COUNT_DOWN_MILLION_SCECOND);
				passwordDialog = ThemeUtil.createDialog(this);
				passwordDialog.setTitleText(getResources().getString(com.huawei.KoBackup.base.R2.string.dialog_title)).setMessageText(lockMsg);
				passwordDialog.setCancelable(false);
			}
			try
			{
				passwordDialog.show();
			}
			catch (Exception e)
			{
	                    if (Logger.isLoggable())
	                    {
				Logger.e("BackupDecryptActivity", " showLockDialog BadTokenException: Unable to add window");
	                    }
			}
		}
	}

	/**
	 * Enables the input again and sets the buttons from the text length, as cacheContactModules
	 * does.
	 */
	private void setUnLockView(String text) throws Exception
	{
		displayPassLayout.setEnabled(true);
		updatePasswordVisibility(passwordVisible);
		setPasswordVisible(passwordVisible);
		passwordEdit.setEnabled(true);
		passwordEdit.setText(text);
		passwordEdit.setSelection(text.length());
		passwordEdit.requestFocus();
		if (text.length() >= 1)
		{
			if (null != encryptMenuItem)
			{
				encryptMenuItem.setEnabled(true);
			}
			if (null != okMenuItem)
			{
				okMenuItem.setMenuEnabled(true);
			}
		}
		else
		{
			if (null != encryptMenuItem)
			{
				encryptMenuItem.setEnabled(false);
			}
			if (null != okMenuItem)
			{
				okMenuItem.setMenuEnabled(false);
			}
		}
	}

	private void setLockView() throws Exception
	{
		displayPassLayout.setEnabled(false);
		updatePasswordVisibility(passwordVisible);
		passwordEdit.setEnabled(false);
		if (null != encryptMenuItem)
		{
			encryptMenuItem.setEnabled(false);
		}
		if (null != okMenuItem)
		{
			okMenuItem.setMenuEnabled(false);
		}
	}

    /**
     * what is the number of seconds left. The first tick (30) locks the views, ticks 29 to 1
     * rewrite the dialog message, and a tick of 0 or below restores the field and ends the lock
     * through stopLock.
     */
    private void onCountdownTick(int what, boolean isLocked)
    {
        if (!isLocked)
        {
		try
		{
			setUnLockView(pendingPassword);
		}
		catch (Exception e)
		{
            if (Logger.isLoggable())
            {
			Logger.e("BackupDecryptActivity", "setUnLockView error.");
            }
		}
		stopLock();
        }
        else
        {
		String lockMsg = getString(com.huawei.KoBackup.base.R2.string.password_check_failed_excess_msg, wrongCount, what);
            if (COUNT_DOWN_MILLION_SCECOND == what)
            {
			try
			{
				setLockView();
			}
			catch (Exception e)
			{
                if (Logger.isLoggable())
                {
				Logger.e("BackupDecryptActivity", "setLockView error.");
                }
			}
            }
            else
            {
                if (null != passwordDialog)
                {
				passwordDialog.setMessageText(lockMsg);
                }
            }
        }
    }

	private class CountDownThread extends Thread
	{
		private volatile boolean toRun = true;

		public void stopCountdown()
		{
			toRun = false;
		}

		@Override
		public void run()
		{
			// Posts the current value and, while it is between 1 and 30, lowers it and sleeps one
			// second. It stops after posting a value outside that range, so one lockout posts 30,
			// 29, …, 1, 0, which is 31 messages over about 30 seconds.
			while (toRun)
			{
				handler.sendEmptyMessage(lockCountdown);

				if (lockCountdown > 0 && lockCountdown <= COUNT_DOWN_MILLION_SCECOND)
				{
					lockCountdown--;
					try
					{
						Thread.sleep(1000);
					}
					catch (Exception e)
					{
						// If the sleep fails, 0 is posted at once so the screen unlocks instead of
						// staying locked.
						lockCountdown = 0;
						handler.sendEmptyMessage(lockCountdown);
                        if (Logger.isLoggable())
                        {
						Logger.e("BackupDecryptActivity", "CountDownThread error.");
                        }
						break;
					}
				}
				else
				{
					break;
				}

			}
		}
	}

	private static class DecryptHandler extends Handler
	{
		private WeakReference activityRef;

		public DecryptHandler(BackupDecryptActivity activity)
		{
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (null != msg)
			{
				BackupDecryptActivity activity = (BackupDecryptActivity) activityRef.get();
				if (null == activity)
				{
					return;
				}

				// Values of 0 or below unlock and 1 to 30 are lock ticks; anything above 30 is
				// ignored.
				if (msg.what <= 0)
				{
					activity.onCountdownTick(msg.what, false);
				}
				else if ((msg.what > 0) && (msg.what <= COUNT_DOWN_MILLION_SCECOND))
				{
					activity.onCountdownTick(msg.what, true);
				}
			}
		}
	}

	private CountDownThread countDownThread;
}
