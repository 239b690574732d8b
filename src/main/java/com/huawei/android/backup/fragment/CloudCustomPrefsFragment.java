/*
 * Builds a custom-layout settings page whose first row is an account login entry, with an exit
 * button in the content view. onCreateView reads whether the callback is running and wires the
 * exit button. addPrefItems creates the login row and caches its title, summary, arrow and avatar
 * views, then defers to the base class. onResume re-reads the running flag and calls
 * refreshAccount, which reads the stored account name and photo, loads the avatar and switches the
 * row between signed-in and signed-out states. The exit button opens a confirm dialog with action
 * 1003; a positive answer invalidates the token and may send an exit broadcast.
 */
package com.huawei.android.backup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.activity.CloudMediumSelectionRestoreActivity;
import com.huawei.android.backup.activity.CloudTipsActivity;
import com.huawei.android.backup.base.fragment.CustomPrefsFragment;
import com.huawei.android.backup.cloudservice.account.AccountInfo;
import com.huawei.android.backup.cloudservice.account.AvatarLoader;
import com.huawei.android.backup.cloudservice.account.CloudAccountManager;
import com.huawei.android.common.config.DialogHelper;

public class CloudCustomPrefsFragment extends CustomPrefsFragment {
    private View loginItem;

    /**
     * Copy of callback.isRunning(). showLoggedIn locks the login row and shows the exit button
     * only when this is false, so the true default keeps the row clickable until a real value is
     * read.
     */
    private boolean loggedIn = true;

    private Button exitBtn;

    private TextView titleView;

    private TextView summaryView;

    private ImageView arrowView;

    private ImageView avatarView;

    /*
     * Description: creates a new instance of this fragment
     */
    public static CloudCustomPrefsFragment newInstance() {
        return new CloudCustomPrefsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);

        // Read before any refresh so that showLoggedIn picks the state that matches the callback.
        loggedIn = callback.isRunning();

        exitBtn = (Button) content.findViewById(R.id.exit_account);
        // This fragment handles the click itself: onClick matches the exit button by id and passes
        // other views to the base class.
        exitBtn.setOnClickListener(this);

        return content;
    }

    @Override
    protected void addPrefItems() {
        // 3001 is the child id that onChildClick maps to callback.onStart().
        loginItem = createChildView(getString(R.string.login_hwid),
                getString(R.string.login_introduce),
                3001);
        // These cached views must exist before showAccount or refreshAccount can change anything;
        // both do nothing while titleView is still null.
        titleView = (TextView) loginItem.findViewById(R.id.pref_title);
        summaryView = (TextView) loginItem.findViewById(R.id.pref_summary);
        arrowView = (ImageView) loginItem.findViewById(R.id.right_arrow);
        avatarView = (ImageView) loginItem.findViewById(R.id.pref_icon);

        avatarView.setVisibility(View.VISIBLE);
        summaryView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        prefsLayout.addView(loginItem);

        super.addPrefItems();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on each resume so that refreshAccount decides the exit-button state from the
        // current value.
        loggedIn = callback.isRunning();

        refreshAccount();
    }

    @Override
    public void onClick(View v) {
        // When context is null, even the exit button's click falls through to super.onClick, so no
        // dialog is built for a detached fragment.
        if (R.id.exit_account == v.getId() && context != null) {
            // Action id 1003 brings the user's answer back to onDialogResult on this fragment.
            DialogHelper.showConfirmDialog(context, context
                            .getString(R.string.dialog_title), context
                            .getString(R.string.logout_sure), this, null,
                    1003, context
                            .getString(R.string.btn_ok), context
                            .getString(R.string.cancel), null, false,
                    false);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onChildClick(int id) {
        // 3001 starts the login flow through the callback, 3006 opens the cloud restore record
        // list with key_action 113, and 3008 opens the tips screen; any other id goes to the base
        // class.
        switch (id) {
            case 3001:
                callback.onStart();
                break;
            case 3006:
                Activity activity = getActivity();
                // getActivity() returns null once the fragment is detached, so no intent is built
                // in that case.
                if (activity != null) {
                    Intent intent = new Intent(activity, CloudMediumSelectionRestoreActivity.class);
                    intent.putExtra("key_action", 113);
                    startActivity(intent);
                }
                break;
            case 3008:
                Activity hostActivity = getActivity();
                if (hostActivity != null) {
                    Intent intent = new Intent(hostActivity, CloudTipsActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                super.onChildClick(id);
                break;
        }

    }

    /**
     * A null or empty name resets the row to the signed-out texts with the given bitmap or the
     * default avatar. That branch also requires isAdded(), because getString needs an attached
     * fragment. Nothing happens before addPrefItems has run.
     */
    public void showAccount(String name, Bitmap bitmap) {
        if (titleView != null) {
            if (!TextUtils.isEmpty(name)) {
                showLoggedIn(name, bitmap);
            } else {
                if (isAdded()) {
                    titleView.setText(getString(R.string.login_hwid));
                    summaryView.setText(getString(R.string.login_introduce));
                    summaryView.setVisibility(View.VISIBLE);
                    updateAvatarState(false, bitmap);
                }
            }
        }
    }

    /**
     * visible true means signed in with an exit option: the row is disabled, the arrow is hidden
     * and the exit button is shown; false reverses all three. A null bitmap gives the default
     * avatar, but only while the fragment is attached.
     */
    private void updateAvatarState(boolean visible, Bitmap bitmap) {
        if (avatarView != null) {
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                avatarView.setImageDrawable(drawable);
            } else {
                if (isAdded()) {
                    Drawable defaultdrawable = getResources().getDrawable(R.drawable.ic_avatar);
                    avatarView.setImageDrawable(defaultdrawable);
                }
            }
        }

        // Relies on exitBtn from onCreateView and on loginItem and arrowView from addPrefItems, so
        // both must have run first.
        if (visible) {
            loginItem.setEnabled(false);
            arrowView.setVisibility(View.GONE);
            exitBtn.setVisibility(View.VISIBLE);
        } else {
            loginItem.setEnabled(true);
            arrowView.setVisibility(View.VISIBLE);
            exitBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the name and photo URL from the AccountInfo singleton and loads the avatar on the
     * calling thread, since loadBitmap returns the bitmap directly. A non-empty name is kept only
     * if CloudAccountManager still reports a login account, in which case callback.onFinish() is
     * called.
     */
    private void refreshAccount() {
        if (titleView != null) {
            String loginUserName = AccountInfo.getInstance().getLoginUserName();
            String imageUrl = AccountInfo.getInstance().getAccountPhotoUrl();
            AvatarLoader imageLoader = new AvatarLoader(context);

            Bitmap bitmap = imageLoader.loadBitmap(imageUrl);

            if (!TextUtils.isEmpty(loginUserName)) {
                showLoggedIn(loginUserName, bitmap);
                // Example: a name is stored but the system account is gone. showLoggedIn runs
                // first, showLoggedOut then overrides it, and logout() clears AccountInfo, so the
                // next refresh takes the empty-name path.
                CloudAccountManager accountMgr = new CloudAccountManager(context);
                if (accountMgr.hasLoginAccount()) {
                    callback.onFinish();
                } else {
                    showLoggedOut();
                    AccountInfo.getInstance().logout();
                }
            } else {
                showLoggedOut();
            }
        }
    }

    /**
     * Calls getString without an isAdded() check; its only caller, refreshAccount, runs from
     * onResume while the fragment is attached.
     */
    private void showLoggedOut() {
        summaryView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.login_hwid));
        summaryView.setText(getString(R.string.login_introduce));

        updateAvatarState(false, null);
    }

    /**
     * Hides the summary so that only the name shows; the exit button follows the loggedIn flag.
     */
    private void showLoggedIn(String name, Bitmap bitmap) {
        titleView.setText(name);
        summaryView.setVisibility(View.GONE);

        if (!loggedIn) {
            updateAvatarState(true, bitmap);
        } else {
            updateAvatarState(false, bitmap);
        }

    }

    @Override
    public void onDialogResult(int actionId, View actionData, int result) {
        switch (actionId) {
            case 1003:
                // -1 is DialogInterface.BUTTON_POSITIVE; any other result leaves the account
                // untouched.
                if (-1 == result) {
                    checkLogout();
                }
                break;
            default:
                super.onDialogResult(actionId, actionData, result);
                break;
        }
    }

    @Override
    public void onDialogCancel(int actionId) {
        /* default empty implement */
    }

    /**
     * Casts context to Activity for invalidateAuthToken, so the fragment must be hosted by an
     * Activity. The exit broadcast is sent only when that call returns true.
     */
    private void checkLogout() {
        /* logout */
        CloudAccountManager accountMgr = new CloudAccountManager(context);
        boolean needDelay = accountMgr
                .invalidateAuthToken((Activity) context);
        if (needDelay) {
            launchLogin();
        }
    }

    /**
     * Sends the exit broadcast with the Normal reason; no login screen is started here.
     */
    private void launchLogin() {
        CloudAccountManager.ExitBroadcaster
                .sendExitBroadcast(context,
                        CloudAccountManager.ExitBroadcaster.ExitReason.Normal);
    }
}
