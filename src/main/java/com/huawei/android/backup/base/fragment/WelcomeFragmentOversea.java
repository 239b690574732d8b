/*
 * Shows the welcome page used outside the China region as two pages in one layout, switched by
 * toggling the visibility of each page's content and button row. Page one has cancel and next,
 * page two disagree and agree. Next and disagree get listener objects built from this fragment and
 * the page views, while cancel and agree go to onClick, which passes the view to a parent that
 * implements ViewCallback. pageIndex records the visible page so a parent can rebuild this
 * fragment on the same page. The two done flags limit the TV button adjustment to once per page.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.log.BackupLog;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.backup.ui.callback.OverseaPagerOneClickListener;
import app.backup.ui.callback.OverseaPagerTwoClickListener;
import app.ui.util.UiUtil;
import app.ui.util.ViewCallback;
import app.ui.util.ViewUtils;
import app.ui.widget.SpanLinkMovementMethod;
import app.sharefolder.UiBaseUtils;
import app.permission.ui.PermissionExplainSpan;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.uikit.hwbutton.widget.HwButton;

/**
 * Two-page welcome fragment shown outside the China version.
 */
public class WelcomeFragmentOversea extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView and used by the layout methods for the TV button adjustment.
     */
    public View rootView;

    /**
     * Set by the constructor and then by whichever layout method ran last; read by getPageIndex.
     */
    public int pageIndex = 1;
    /**
     * Each flag is set the first time its page is laid out on a TV device, so that page's button
     * row is adjusted at most once per instance.
     */
    public boolean pagerOneDone = false;
    public boolean pagerTwoDone = false;

    public WelcomeFragmentOversea() {
    }

    /**
     * onCreateView shows page one only when this is 1; any other value shows page two.
     */
    public WelcomeFragmentOversea(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Static entry points that forward to the instance layout methods with the page views found in
     * onCreateView.
     */
    public static void switchToPagerTwo(WelcomeFragmentOversea fragment, View pagerOneContent, View pagerTwoContent,
                                        View pagerOneButton, View pagerTwoButton, ImageView icYingsiIv) {
        fragment.applyPagerTwoLayout(pagerOneContent, pagerTwoContent, pagerOneButton, pagerTwoButton, icYingsiIv);
    }

    public static void switchToPagerOne(WelcomeFragmentOversea fragment, View pagerOneContent, View pagerTwoContent,
                                        View pagerOneButton, View pagerTwoButton, ImageView icYingsiIv) {
        fragment.applyPagerOneLayout(pagerOneContent, pagerTwoContent, pagerOneButton, pagerTwoButton, icYingsiIv);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        
        final int id = view.getId();

        // Cancel and agree both go to the parent unchanged, which tells them apart by view id;
        // without a ViewCallback parent the click is dropped.
        if (id == IdRes.cancel_button) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof ViewCallback) {
                ((ViewCallback) parentFragment).onViewReady(view);
            }
        } else if (id == IdRes.agree_button) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof ViewCallback) {
                ((ViewCallback) parentFragment).onViewReady(view);
            }
        } else {
            BackupLog.i("WelcomeFragment", "do nothing.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (inflater != null) {
            rootView = inflater.inflate(LayoutRes.fragment_welcome_oversea, null);
        }

        // The page views are looked up once here and passed to every layout switch, including the
        // copies held by the listeners.
        final View pagerOneContent = ViewUtils.findView(rootView, IdRes.pager_one_content);
        final View pagerTwoContent = ViewUtils.findView(rootView, IdRes.pager_two_content);
        final View pagerOneButton = ViewUtils.findView(rootView, IdRes.pager_one_button);
        final View pagerTwoButton = ViewUtils.findView(rootView, IdRes.pager_two_button);
        final ImageView icYingsiIv = (ImageView) ViewUtils.findView(rootView, IdRes.ic_yinsi_image_view);

        final HwButton cancelButton = (HwButton) ViewUtils.findView(rootView, IdRes.cancel_button);
        cancelButton.setOnClickListener(this);

        final HwButton nextButton = (HwButton) ViewUtils.findView(rootView, IdRes.next_button);
        nextButton.setOnClickListener(new OverseaPagerTwoClickListener(this, pagerOneContent, pagerTwoContent, pagerOneButton, pagerTwoButton, icYingsiIv));

        final HwButton disagreeButton = (HwButton) ViewUtils.findView(rootView, IdRes.disagree_button);
        disagreeButton.setOnClickListener(new OverseaPagerOneClickListener(this, pagerOneContent, pagerTwoContent, pagerOneButton, pagerTwoButton, icYingsiIv));

        final HwButton agreeButton = (HwButton) ViewUtils.findView(rootView, IdRes.agree_button);
        agreeButton.setOnClickListener(this);

        // Both pages' texts are filled before the visible page is chosen, so either page is ready
        // to show.
        setupUserAgreement(rootView);
        setPermissionTexts(rootView);

        // After a rotation on page two the parent builds this fragment with pageIndex 2, so the
        // else branch restores page two.
        if (pageIndex == 1) {
            applyPagerOneLayout(pagerOneContent, pagerTwoContent, pagerOneButton, pagerTwoButton, icYingsiIv);
        } else {
            applyPagerTwoLayout(pagerOneContent, pagerTwoContent, pagerOneButton, pagerTwoButton, icYingsiIv);
        }
        return rootView;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Shows page one's content, button row and image and hides page two; the visibility changes
     * happen on every call, the TV adjustment only once.
     */
    public final void applyPagerOneLayout(View pagerOneContent, View pagerTwoContent, View pagerOneButton, View pagerTwoButton,
                                     ImageView icYingsiIv) {
        ViewUtils.setVisibility(pagerOneContent, View.VISIBLE);
        ViewUtils.setVisibility(pagerOneButton, View.VISIBLE);
        ViewUtils.setVisibility(icYingsiIv, View.VISIBLE);
        ViewUtils.setVisibility(pagerTwoContent, View.GONE);
        ViewUtils.setVisibility(pagerTwoButton, View.GONE);

        pageIndex = 1;
        Activity activity = getActivity();
        // Skipped when not attached to an activity; pagerOneDone then stays false, so a later call
        // can still adjust.
        if (!pagerOneDone && activity != null && UiUtil.isTvDevice(getActivity())) {
            UiUtil.adjustButtonLayout(activity.getApplicationContext(), rootView, IdRes.pager_one_button, IdRes.cancel_button, IdRes.next_button);
            pagerOneDone = true;
        }
    }

    public final void applyPagerTwoLayout(View pagerOneContent, View pagerTwoContent, View pagerOneButton, View pagerTwoButton,
                                     ImageView icYingsiIv) {
        ViewUtils.setVisibility(pagerOneContent, View.GONE);
        ViewUtils.setVisibility(pagerOneButton, View.GONE);
        ViewUtils.setVisibility(icYingsiIv, View.GONE);
        ViewUtils.setVisibility(pagerTwoContent, View.VISIBLE);
        ViewUtils.setVisibility(pagerTwoButton, View.VISIBLE);
        // pageIndex is updated even when not attached, so getPageIndex reports the last page
        // shown.
        pageIndex = 2;
        Activity activity = getActivity();
        if (!pagerTwoDone && activity != null && UiUtil.isTvDevice(getActivity())) {
            UiUtil.adjustButtonLayout(activity.getApplicationContext(), rootView, IdRes.pager_two_button, IdRes.disagree_button, IdRes.agree_button);
            pagerTwoDone = true;
        }
    }

    /**
     * Fills the permission text views on page two; four take the string resource id directly, and
     * the last takes the resolved string.
     */
    public final void setPermissionTexts(View view) {
        final TextView dialogMessageLine1Tv = (TextView) ViewUtils.findView(view, IdRes.dialog_message_line1);
        dialogMessageLine1Tv.setText(StringIds2.user_permissions_privacy_tip);

        final TextView dialogMessageLine21Tv = (TextView) ViewUtils.findView(view, IdRes.dialog_message_line2_1);
        dialogMessageLine21Tv.setText(StringIds2.user_permissions_local_one_new2);

        final TextView dialogMessageLine22Tv = (TextView) ViewUtils.findView(view, IdRes.dialog_message_line2_2);
        dialogMessageLine22Tv.setText(StringIds2.user_permissions_local_two);

        final TextView dialogMessageLine23Tv = (TextView) ViewUtils.findView(view, IdRes.dialog_message_line2_3);
        dialogMessageLine23Tv.setText(StringIds2.user_permissions_local_three);

        final TextView dialogMessageLine51Tv = (TextView) ViewUtils.findView(view, IdRes.dialog_message_line5_1);
        dialogMessageLine51Tv.setText(getString(StringIds2.permissions_tips));
    }

    /**
     * Sets the first page-one line through UiBaseUtils, passing the same resource for both
     * variants, then builds the tip text with the click-here phrase inserted and covered by a
     * span.
     */
    public final void setupUserAgreement(View rootView) {
        TextView dialogMessageLine1TvPagerOne = (TextView) ViewUtils.findView(rootView, IdRes.dialog_message_line1_pager_one);

        Context appContext = HwBackupBaseApplication.getInstance().getApplicationContext();
        int fontString = StringIds2.user_agreement_oversea_wifi;
        UiBaseUtils.setTextForRom(appContext, dialogMessageLine1TvPagerOne, fontString, fontString);

        SpannableString hereSpan = new SpannableString(getString(StringIds2.click_here));
        SpannableString spannableStr = new SpannableString(getString(StringIds2.user_agreement_tip, hereSpan));

        String permissionDisString = getString(StringIds2.click_here);

        // Only the first occurrence of the phrase gets the span; if it is missing, the text is
        // shown without a link.
        int start = spannableStr.toString().indexOf(permissionDisString);
        if (start != -1) {
            spannableStr.setSpan(
                    new PermissionExplainSpan(getActivity(), false, 0), start,
                    start + permissionDisString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView dialogMessageLine5Tv = (TextView) ViewUtils.findView(rootView, IdRes.dialog_message_line5_1_pager_one);
        dialogMessageLine5Tv.setText(spannableStr);
        // A transparent highlight keeps a pressed link from showing a colored background.
        dialogMessageLine5Tv.setHighlightColor(getResources().getColor(
                android.R.color.transparent));
        // The movement method makes the span respond to touches.
        dialogMessageLine5Tv.setMovementMethod(new SpanLinkMovementMethod());
    }
}
