/*
 * Builds the settings list by hand: a login row at the top, then backup management, help, update
 * check and about rows, each an inflated view tagged with an int. Row clicks are routed by that
 * tag in handleItemClick, either to the host's ActivityCallBack or to a new activity. The host
 * calls updateLoginInfo and refreshLoginState to switch the login row between its prompt text and
 * the user's name and avatar, and to show or hide the exit button. Pressing exit opens a
 * confirmation through DialogUtil, and a positive answer logs out and announces an account exit
 * with the Normal reason.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.AppResources;
import com.huawei.android.backup.base.account.AccountAvatarLoader;
import com.huawei.android.backup.base.account.AccountHelper;
import com.huawei.android.backup.base.account.AccountLoginHelper;
import com.huawei.android.backup.base.account.AccountLoginHelper.AccountLogoutHelper;
import com.huawei.android.backup.base.account.AccountLoginHelper.AccountLogoutHelper.LoginType;
import com.huawei.android.backup.base.activity.AboutActivity;
import com.huawei.android.backup.base.activity.MediumSelectionRestoreActivity;
import com.huawei.android.backup.base.activity.TipsActivity;
import com.huawei.android.backup.base.uihelp.ActivityCallBack;
import com.huawei.android.backup.base.uihelp.LayoutUtil;
import com.huawei.android.backup.base.uihelp.ViewUtils;
import com.huawei.android.common.dialog.DialogUtil;
import com.huawei.android.statistics.StatisticsReporter;
import com.huawei.backup.filelogic.utils.LogUtil;

/**
 * Settings page fragment used on devices that are not EMUI 3.0
 *
 */
public class CustomPrefsFragment extends Fragment implements View.OnClickListener, DialogUtil.DialogCallback {

    /**
     * activity callback method
     */
    protected ActivityCallBack activityCallback;

    /**
     * fragment context
     */
    protected Context context;

    /**
     * login item top text
     */
    private TextView titleView;

    /**
     * login item bottom text
     */
    private TextView summaryView;

    /**
     * login item right arrow
     */
    private ImageView arrowView;

    /**
     * login item avatar
     */
    private ImageView avatarView;

    /**
     * first item container
     */
    private View loginItemView;

    /**
     * container of all pref items
     */
    protected LinearLayout prefsLayout;

    /**
     * Replaced in onCreateView by whether the account settings screen can be opened. showLoggedIn
     * reads it to choose between a disabled row with the exit button and a clickable row.
     */
    private boolean loggedIn = true;

    /**
     * Shown or hidden only by updateAvatar; its click opens the logout confirmation.
     */
    private Button exitButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        // context is the host activity, which logout later casts to Activity.
        context = getActivity();

        int layoutId = LayoutUtil.getLayoutId(context, "cp3_settings_fragment");
        View view = inflater.inflate(layoutId, null, false);
        prefsLayout = (LinearLayout) ViewUtils.findView(view, AppResources.id.prefs_layout);
        // Fills prefsLayout and caches the login row's child views, which later login updates
        // depend on.
        initPrefItems();

        // activityCallback is read without a null check, so the host must implement
        // ActivityCallBack; onAttach, which sets it, runs before onCreateView.
        loggedIn = activityCallback.isAccountSettingsAvailable();

        exitButton = (Button) ViewUtils.findView(view, AppResources.id.exit_account);
        exitButton.setOnClickListener(this);
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Because of the instanceof test, a host that does not implement ActivityCallBack
            // leaves activityCallback null instead of failing here.
            if (activity instanceof ActivityCallBack) {
                activityCallback = (ActivityCallBack) activity;
            }
        } catch (ClassCastException e) {
            if (LogUtil.isErrorEnabled()) {
                LogUtil.error("CustomPrefsFragment", activity.toString() + " must implement ActivityCallBack");
            }
            throw e;
        }
    }


    protected void initPrefItems() {
        // Tag 3001 marks the login row. Its title, summary, arrow and avatar views are kept in
        // fields so later updates can change them directly.
        loginItemView = createChildView(getString(AppResources.string.login_hwid),
            getString(AppResources.string.login_introduce), 3001);

        titleView = (TextView) ViewUtils.findView(loginItemView, AppResources.id.pref_title);
        summaryView = (TextView) ViewUtils.findView(loginItemView, AppResources.id.pref_summary);
        arrowView = (ImageView) ViewUtils.findView(loginItemView, AppResources.id.right_arrow);
        avatarView = (ImageView) ViewUtils.findView(loginItemView, AppResources.id.pref_icon);
        avatarView.setVisibility(View.VISIBLE);
        summaryView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        // The order of the addView calls is the order on screen; header views from createTitleView
        // get no tag or click listener.
        prefsLayout.addView(loginItemView);
        prefsLayout.addView(createTitleView(getString(AppResources.string.backup_settings)));
        prefsLayout.addView(createChildView(getString(AppResources.string.backup_management_activity_title),
                null, 3006));

        prefsLayout.addView(createTitleView(getString(AppResources.string.settings_others)));
        prefsLayout.addView(createChildView(getString(AppResources.string.help),
                null, 3008));
        prefsLayout.addView(createChildView(getString(AppResources.string.menu_check_update), null, 3003));
        prefsLayout.addView(createChildView(getString(AppResources.string.about), null, 3005));
    }


    /**
     * @param title title text
     * @return the title view
     */
    public View createTitleView(String title) {
        View view = LayoutInflater.from(context).inflate(
            LayoutUtil.getLayoutId(context, "cp3_fragment_title_view"),
            null);
        TextView titleText = (TextView) ViewUtils.findView(view, AppResources.id.title);
        titleText.setText(title);
        return view;
    }


    /**
     * create pref text item view image/large text/small text
     *
     * @param title top text
     * @param summary bottom text
     * @param tag item tag
     * @return the item view
     */
    public View createChildView(String title, String summary, int tag) {
        View view = LayoutInflater.from(context).inflate(
            LayoutUtil.getLayoutId(context, "cp3_fragment_child_view"),
            null);
        TextView titleText = (TextView) ViewUtils.findView(view, AppResources.id.pref_title);
        TextView summaryText = (TextView) ViewUtils.findView(view, AppResources.id.pref_summary);

        titleText.setText(title);
        // An empty or null summary hides the second line, so single-line rows pass null.
        if (TextUtils.isEmpty(summary)) {
            summaryText.setVisibility(View.GONE);
        } else {
            summaryText.setText(summary);
            summaryText.setVisibility(View.VISIBLE);
        }
        // The tag is boxed to an Integer, which onClick unboxes to choose the action in
        // handleItemClick.
        view.setTag(tag);
        view.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View view) {
        // The exit button and the rows share this listener. Rows are recognised by the id of their
        // inflated root, so a row layout without child_view as its id never reaches
        // handleItemClick.
        int viewId = view.getId();

        if (AppResources.id.exit_account == viewId && context != null) {
            // Dialog type 1003 is matched in processDialog, which logs out only on the positive
            // button.
            DialogUtil.showConfirmDialog(context, null, context.getString(AppResources.string.logout_sure),
                this, null, 1003,
                context.getString(AppResources.string.btn_ok), context.getString(AppResources.string.cancel), null,
                false, false);
        } else if (viewId == AppResources.id.child_view) {
            handleItemClick(((Integer) view.getTag()).intValue());
        }

    }

    /**
     * process click event
     *
     * @param tag the tag of view
     */
    protected void handleItemClick(int tag) {
        // Tags come from initPrefItems: 3001 is the account row, 3003 the update check, 3008 help,
        // 3006 backup management and 3005 about. Unknown tags do nothing.
        switch (tag) {
            case 3001:
                activityCallback.onAccountItemClick();
                break;
            case 3003:
                // No update check starts when activityCallback is null or LayoutUtil.isFastClick
                // returns true.
                if (activityCallback != null && !LayoutUtil.isFastClick()) {
                    activityCallback.checkUpdate();
                }
                break;

            case 3008:
                Activity activity = getActivity();
                // getActivity returns null once the fragment is detached, and the launch is then
                // skipped.
                if (activity != null) {
                    startActivity(new Intent(activity, TipsActivity.class));
                }
                break;
            case 3006:
                activity = getActivity();
                if (activity != null) {
                    // The statistic is reported before the restore activity starts with its two
                    // extras.
                    StatisticsReporter.report(317);

                    Intent intent = new Intent(activity, MediumSelectionRestoreActivity.class);
                    intent.putExtra("key_action", 113);
                    intent.putExtra("key_is_dbank_version", false);
                    startActivity(intent);
                }
                break;
            case 3005:
                activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, AboutActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void processDialog(int dialogType, View dialog, int which) {
        if (dialogType == 1003) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                logout();
            }
        }
    }

    private void logout() {
        AccountLoginHelper logoutHelper = new AccountLoginHelper(context);
        // finishLogout runs only when logout returns true; otherwise the row is left unchanged.
        if (logoutHelper.logout((Activity) context)) {
            finishLogout();
        }
    }
    private void finishLogout() {
        // Normal is the only exit reason that the receiver in SettingsActivity acts on.
        AccountLogoutHelper.notifyAccountExit(context, LoginType.Normal);
    }

    @Override
    public void onDismiss(int type) {
    }


    /**
     * update login information
     *
     * @param loginUserName the id of login user
     * @param avatarBitmap avatar of the login user
     */
    public void updateLoginInfo(String loginUserName, Bitmap avatarBitmap) {
        // titleView is null until onCreateView builds the rows, so calls arriving earlier are
        // ignored.
        if (titleView == null) {
            return;
        }
        if (!TextUtils.isEmpty(loginUserName)) {
            showLoggedIn(loginUserName, avatarBitmap);
        } else {
            // getString needs the fragment attached to an activity, so the prompt text is set only
            // while isAdded is true.
            if (isAdded()) {
                titleView.setText(getString(AppResources.string.login_hwid));
                summaryView.setText(getString(AppResources.string.login_introduce));
                summaryView.setVisibility(View.VISIBLE);
                updateAvatar(false, avatarBitmap);
            }

        }
    }

    private void showLoggedIn(String loginUserName, Bitmap avatarBitmap) {
        titleView.setText(loginUserName);
        summaryView.setVisibility(View.GONE);
        // With loggedIn false, the row is disabled, its arrow hidden and the exit button shown.
        // Otherwise the row stays clickable with its arrow and no exit button; for example, where
        // account settings resolve, loggedIn is true and a signed-in user can still tap the row to
        // open them.
        if (!loggedIn) {
            updateAvatar(true, avatarBitmap);
        } else {
            updateAvatar(false, avatarBitmap);
        }
    }

    private void updateAvatar(boolean isLoged, Bitmap avatarBitmap) {
        if (avatarView != null) {
            // A null bitmap falls back to the default ic_avatar drawable.
            if (avatarBitmap != null) {
                Drawable drawable = new BitmapDrawable(avatarBitmap);
                avatarView.setImageDrawable(drawable);
            } else {
                avatarView.setImageDrawable(context.getResources().getDrawable(AppResources.drawable.ic_avatar));
            }
        }

        if (isLoged) {
            loginItemView.setEnabled(false);
            arrowView.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);
        } else {
            loginItemView.setEnabled(true);
            arrowView.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.GONE);
        }
    }

    public void refreshLoginState() {
        if (titleView == null) {
            return;
        }
        // Reads the stored account and its cached avatar, which may be null and then shows the
        // default image.
        String loginUserName = AccountHelper.getInstance().getLoginUserName();
        String avatarUrl = AccountHelper.getInstance().getAvatarUrl();
        AccountAvatarLoader avatarLoader = new com.huawei.android.backup.base.account.AccountAvatarLoader(
            context);
        Bitmap avatarBitmap = avatarLoader.getCachedAvatar(avatarUrl);
        if (!TextUtils.isEmpty(loginUserName)) {
            showLoggedIn(loginUserName, avatarBitmap);
            // With a stored name, a new login is requested through the host when canLogin allows.
            // Otherwise the stored account info is cleared and the row reset, so a stale name does
            // not stay on screen.
            if (AccountLoginHelper.canLogin(context)) {
                activityCallback.loginAccount();
            } else {
               AccountHelper.getInstance().clearAccountInfo();
                showLoggedOut();
            }

        } else {
           showLoggedOut();
        }
    }

    private void showLoggedOut() {
        // Also resets the avatar to the default and hides the exit button through
        // updateAvatar(false, null).
        summaryView.setVisibility(View.VISIBLE);
        titleView.setText(getString(AppResources.string.login_hwid));
        summaryView.setText(getString(AppResources.string.login_introduce));
        updateAvatar(false, null);
    }
    /**
     * create CustomPrefsFragment instance
     *
     * @return CustomPrefsFragment
     */
    public static CustomPrefsFragment newInstance() {
        // No arguments are set, so each instance starts with its field defaults.
        CustomPrefsFragment fragment = new CustomPrefsFragment();
        return fragment;
    }
}
