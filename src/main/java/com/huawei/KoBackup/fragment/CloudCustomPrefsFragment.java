/*
 * Builds the cloud account section of a settings screen: an account row showing a nickname or name
 * with an avatar, and an exit button, both added to the container from CustomPrefsFragment. The
 * views are created in addAccountViews and onCreateView, then filled from AccountManager on each
 * resume or directly through updateAccountView. Tapping the row asks mAccountCallback to log in.
 * The exit button opens a confirmation dialog, and a positive answer goes through
 * AccountChecker.tryLogout, which on success resets the row and calls LogoutHelper. mIsLoggedIn,
 * read once from the callback, decides whether refreshes also lock or unlock the row.
 */
package com.huawei.KoBackup.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.KoBackup.R;
import com.huawei.KoBackup.base.dialog.DialogHelper;
import com.huawei.KoBackup.base.fragment.CustomPrefsFragment;
import com.huawei.KoBackup.cloudservice.account.AccountChecker;
import com.huawei.KoBackup.cloudservice.account.AccountChecker.LogoutHelper;
import com.huawei.KoBackup.cloudservice.account.AccountChecker.LogoutHelper.LogoutType;
import com.huawei.KoBackup.cloudservice.account.AccountHelper;
import com.huawei.KoBackup.cloudservice.account.AccountManager;
import com.huawei.cloudservice.CloudAccount;

public class CloudCustomPrefsFragment extends CustomPrefsFragment {
    private Button mExitButton;
    private View mLoginPref;
    private TextView mTitleView;
    private ImageView mArrowView;
    private ImageView mAvatarView;
    /**
     * Defaults to true until onCreateView reads it from mAccountCallback. While it is true,
     * refreshAccountInfo leaves the row's enabled state and arrow alone, and also the exit button
     * when a name is present.
     */
    private boolean mIsLoggedIn = true;

    public static CloudCustomPrefsFragment newInstance() {
        return new CloudCustomPrefsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        this.mIsLoggedIn = this.mAccountCallback.isLoggedIn();
        this.mExitButton = (Button) root.findViewById(R.id.exit_account);
        this.mExitButton.setOnClickListener(this);
        return root;
    }

    @Override
    protected void addAccountViews() {
        this.mContainer.addView(createHeaderView(getString(R.string.account)));
        // Id 3001 is what onPrefClick matches to start login; the row shows the login prompt until
        // a refresh supplies a name.
        this.mLoginPref = createPrefView(getString(R.string.click_to_login), null, 3001);
        this.mTitleView = (TextView) this.mLoginPref.findViewById(R.id.pref_title);
        this.mArrowView = (ImageView) this.mLoginPref.findViewById(R.id.right_arrow);
        this.mAvatarView = (ImageView) this.mLoginPref.findViewById(R.id.account_icon);
        // 0 is View.VISIBLE, so the avatar slot is shown from the start, with or without an
        // account.
        this.mAvatarView.setVisibility(0);
        this.mContainer.addView(this.mLoginPref);
        super.addAccountViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the account every time the fragment returns to the foreground, so changes made
        // elsewhere appear here.
        refreshAccountInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit_account:
                // Request code 1003 routes the dialog's answer back to onDialogResult, where only
                // the positive button logs out.
                DialogHelper.show(this.mActivity, this.mActivity.getString(R.string.dialog_title), this.mActivity.getString(R.string.logout_sure), this, 1003, 2, false, false);
                return;
            default:
                super.onClick(view);
                return;
        }
    }

    @Override
    protected void onPrefClick(int id) {
        switch (id) {
            case 3001:
                this.mAccountCallback.login();
                return;
            default:
                super.onPrefClick(id);
                return;
        }
    }

    /**
     * Pushes account data into the row directly and does nothing until addAccountViews has created
     * the title view. A null name resets the row to the login prompt with the default avatar, an
     * enabled row, a visible arrow and a hidden exit button. A non-null name is shown with the
     * given avatar or the default one, and the exit button follows shouldHideExit. Passing enable
     * false hides the arrow in both cases (8 is View.GONE).
     */
    public void updateAccountView(String name, Bitmap avatar, boolean enable) {
        if (this.mTitleView != null) {
            if (name != null) {
                this.mTitleView.setText(name);
                if (shouldHideExit()) {
                    this.mExitButton.setVisibility(8);
                } else {
                    this.mExitButton.setVisibility(0);
                }
                if (this.mAvatarView != null) {
                    if (avatar != null) {
                        this.mAvatarView.setImageDrawable(new BitmapDrawable(avatar));
                    } else {
                        this.mAvatarView.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
                    }
                }
            } else {
                this.mTitleView.setText(getString(R.string.click_to_login));
                if (this.mAvatarView != null) {
                    this.mAvatarView.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
                }
                this.mLoginPref.setEnabled(true);
                this.mArrowView.setVisibility(0);
                this.mExitButton.setVisibility(8);
            }
            if (!enable) {
                this.mArrowView.setVisibility(8);
            }
        }
    }

    /**
     * Rebuilds the row from AccountManager and is skipped while the views don't exist yet; a null
     * or empty name counts as no account.
     */
    private void refreshAccountInfo() {
        if (this.mTitleView != null) {
            String name = AccountManager.getInstance().getAccountName();
            String nickname = AccountManager.getInstance().getNickName();
            String image = AccountManager.getInstance().getAvatarPath();
            if (name == null || name.equals("")) {
                this.mTitleView.setText(getString(R.string.click_to_login));
                this.mExitButton.setVisibility(8);
                if (!this.mIsLoggedIn) {
                    this.mLoginPref.setEnabled(true);
                    this.mArrowView.setVisibility(0);
                    return;
                }
                return;
            }
            // The nickname wins when it is present: name "acct" with nickname "" shows "acct", and
            // with nickname "nick" it shows "nick".
            if (nickname == null || nickname.equals("")) {
                this.mTitleView.setText(name);
            } else {
                this.mTitleView.setText(nickname);
            }
            // With an account known and mIsLoggedIn false, the row is locked (disabled and without
            // an arrow), so tapping it can't start another login.
            if (!this.mIsLoggedIn) {
                this.mLoginPref.setEnabled(false);
                this.mArrowView.setVisibility(8);
                if (shouldHideExit()) {
                    this.mExitButton.setVisibility(8);
                } else {
                    this.mExitButton.setVisibility(0);
                }
            }
            AccountHelper helper = new AccountHelper(this.mActivity);
            Bitmap avatar = helper.loadAvatar(image);
            if (avatar == null || this.mAvatarView == null) {
                this.mAvatarView.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
            } else {
                this.mAvatarView.setImageDrawable(new BitmapDrawable(avatar));
            }
            // When AccountChecker reports pending data, the callback is asked to refresh the
            // backup state.
            if (new AccountChecker(this.mActivity).hasPendingData()) {
                this.mAccountCallback.refreshBackupState();
            }
        }
    }

    /**
     * Hides the exit button only when a backup account is set and the Huawei account app is not
     * installed; every other combination shows it.
     */
    private boolean shouldHideExit() {
        if (AccountChecker.isBackupAccountSet(this.mActivity) && !CloudAccount.checkIsInstallHuaweiAccount(this.mActivity)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDialogResult(int requestCode, View view, int which) {
        switch (requestCode) {
            case 1003:
                // -1 is DialogInterface.BUTTON_POSITIVE; any other button closes the dialog
                // without logging out.
                if (-1 == which) {
                    logout();
                    return;
                }
                return;
            default:
                super.onDialogResult(requestCode, view, which);
                return;
        }
    }

    @Override
    public void onDialogDismiss(int requestCode) {
    }

    /**
     * The row is reset and LogoutHelper runs only when tryLogout returns true; on false the screen
     * keeps showing the current account.
     */
    private void logout() {
        if (new AccountChecker(this.mActivity).tryLogout((Activity) this.mActivity)) {
            this.mExitButton.setVisibility(8);
            this.mLoginPref.setEnabled(true);
            this.mTitleView.setText(getString(R.string.click_to_login));
            this.mArrowView.setVisibility(0);
            clearAccountState();
        }
    }

    private void clearAccountState() {
        LogoutHelper.logout(this.mActivity, LogoutType.Normal);
    }
}
