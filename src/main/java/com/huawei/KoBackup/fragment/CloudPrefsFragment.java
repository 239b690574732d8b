/*
 * Shows the cloud account in a preference screen. A custom AccountPreference is added to the
 * "settings_account" category and shows the account nickname or name with an avatar. The row's
 * icon view exists only once the preference is bound, so onBindView captures it and triggers
 * refreshAccountInfo, and onResume refreshes only after that has happened. Clicks on the row's key
 * start login through mAccountCallback, and updateAccountView lets a caller push a name and avatar
 * directly.
 */
package com.huawei.KoBackup.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;

import com.huawei.KoBackup.R;
import com.huawei.KoBackup.base.fragment.PrefsFragment;
import com.huawei.KoBackup.cloudservice.account.AccountChecker;
import com.huawei.KoBackup.cloudservice.account.AccountHelper;
import com.huawei.KoBackup.cloudservice.account.AccountManager;

public class CloudPrefsFragment extends PrefsFragment {
    private PreferenceCategory mAccountCategory;
    private AccountPreference mAccountPref;
    /**
     * Read from mAccountCallback in initAccountPref; only when it is false do refreshes and
     * updateAccountView change whether the row is enabled and selectable.
     */
    private boolean mIsLoggedIn = true;

    private static class AccountPreference extends CustomPreference {
        private CloudPrefsFragment mFragment;
        private ImageView mIconView;
        /**
         * Remembers the requested visibility, so a call made before binding still takes effect
         * when onBindView finds the icon view.
         */
        private boolean mIsIconVisible;

        public AccountPreference(Context context, String title, String summary, boolean selectable, CloudPrefsFragment cloudPrefsFragment) {
            super(context, title, summary, selectable);
            this.mFragment = cloudPrefsFragment;
        }

        public void setIconVisible(boolean visible) {
            this.mIsIconVisible = visible;
            if (this.mIconView != null) {
                if (visible) {
                    this.mIconView.setVisibility(0);
                } else {
                    this.mIconView.setVisibility(8);
                }
            }
        }

        /**
         * A null bitmap shows the default avatar. Before binding the call is dropped, and the
         * refresh in onBindView makes up for that.
         */
        public void setIcon(Bitmap icon) {
            if (this.mIconView != null) {
                if (icon != null) {
                    this.mIconView.setImageBitmap(icon);
                } else {
                    this.mIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_avatar));
                }
            }
        }

        @Override
        protected void onBindView(View view) {
            super.onBindView(view);
            this.mIconView = (ImageView) view.findViewById(R.id.account_icon);
            // Only makes the icon visible here; a false flag leaves the layout's own visibility as
            // it is.
            if (this.mIsIconVisible) {
                this.mIconView.setVisibility(0);
            }
            // Refreshing on every bind applies the name, icon and state to the newly bound view,
            // since earlier setIcon calls had no view to act on.
            this.mFragment.refreshAccountInfo();
        }

        public boolean hasIconView() {
            if (this.mIconView != null) {
                return true;
            }
            return false;
        }
    }

    public static CloudPrefsFragment newInstance() {
        return new CloudPrefsFragment();
    }

    @Override
    protected void initAccountPref() {
        super.initAccountPref();
        this.mAccountCategory = (PreferenceCategory) findPreference("settings_account");
        this.mAccountPref = createAccountPref();
        this.mIsLoggedIn = this.mAccountCallback.isLoggedIn();
        this.mAccountPref.setIconVisible(true);
        this.mAccountCategory.addPreference(this.mAccountPref);
    }

    @Override
    protected void loadPreferences() {
        addPreferencesFromResource(R.xml.cloud_preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing before the first bind is skipped because the icon can't be set without its
        // view; onBindView covers that case.
        if (this.mAccountPref != null && this.mAccountPref.hasIconView()) {
            refreshAccountInfo();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The key is set in createAccountPref; login starts and the click is still passed on to
        // super.
        if ("settings_set_account".equals(preference.getKey())) {
            this.mAccountCallback.login();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * This has no null guard, so initAccountPref must have created mAccountPref first. A null
     * avatar falls back to the default icon through setIcon.
     */
    public void updateAccountView(String name, Bitmap avatar, boolean enable) {
        if (name != null) {
            this.mAccountPref.setAccountName(name);
        } else {
            this.mAccountPref.setAccountName(getString(R.string.click_to_login));
        }
        if (avatar != null) {
            this.mAccountPref.setIcon(avatar);
        } else {
            this.mAccountPref.setIcon((Bitmap) null);
        }
        if (!this.mIsLoggedIn) {
            this.mAccountPref.setAccountEnabled(enable);
            this.mAccountPref.setSelectable(enable);
        }
    }

    private AccountPreference createAccountPref() {
        AccountPreference accountPref = new AccountPreference(this.mActivity, getString(R.string.click_to_login), null, false, this);
        accountPref.setKey("settings_set_account");
        return accountPref;
    }

    private void refreshAccountInfo() {
        String name = AccountManager.getInstance().getAccountName();
        String nickname = AccountManager.getInstance().getNickName();
        String image = AccountManager.getInstance().getAvatarPath();
        // A null or empty name means no account: the row shows the login prompt and, when
        // mIsLoggedIn is false, becomes tappable again. The icon keeps whatever it showed before.
        if (name == null || name.equals("")) {
            this.mAccountPref.setAccountName(getString(R.string.click_to_login));
            if (!this.mIsLoggedIn) {
                this.mAccountPref.setSelectable(true);
                this.mAccountPref.setAccountEnabled(true);
                return;
            }
            return;
        }
        if (nickname == null || nickname.equals("")) {
            this.mAccountPref.setAccountName(name);
        } else {
            this.mAccountPref.setAccountName(nickname);
        }
        if (!this.mIsLoggedIn) {
            this.mAccountPref.setAccountEnabled(false);
            this.mAccountPref.setSelectable(false);
        }
        // A null path and a null bitmap from loadAvatar both end in the default avatar, because
        // setIcon treats a null bitmap that way.
        if (image != null) {
            Bitmap picture = new AccountHelper(this.mActivity).loadAvatar(image);
            this.mAccountPref.setIcon(picture);
        } else {
            this.mAccountPref.setIcon((Bitmap) null);
        }
        if (new AccountChecker(this.mActivity).hasPendingData()) {
            this.mAccountCallback.refreshBackupState();
        }
    }
}
