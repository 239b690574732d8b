/*
 * Builds the China-region welcome page: a cancel and an agree button plus a declaration text whose
 * form depends on UiUtil.isTvCharacteristic. In that case the text is plain and a separate privacy
 * button gets a click listener. Otherwise the text gets clickable spans over the permission,
 * permission-notice and network phrases. A click listener is also put on the text when
 * accessibility is active, and the button row is rearranged on TV devices.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.backup.ui.callback.WelcomeActivityClickListener;
import app.backup.ui.callback.WelcomeParentCallbackClickListener;
import app.backup.ui.callback.WelcomeParentFragmentClickListener;
import app.backup.ui.callback.WelcomeStartClickListener;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.ui.widget.SpanLinkMovementMethod;
import app.permission.ui.PermissionExplainSpan;
import app.util.AppUtil;

import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwtextview.widget.HwTextView;

/**
 * Welcome fragment shown in the China version.
 */
public class WelcomeFragment extends Fragment {
    /**
     * Set only by createDeclarationText when the permission phrase is found in the formatted text;
     * null until then.
     */
    public PermissionExplainSpan declarationSpan;

    /**
     * Static accessor for a given fragment's span; it is null if createDeclarationText did not run
     * or did not find the phrase.
     */
    public static PermissionExplainSpan getDeclarationSpan(WelcomeFragment fragment) {
        return fragment.declarationSpan;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without an inflater no view is built and the fragment has no UI.
        if (inflater == null) {
            return null;
        }

        View rootView = inflater.inflate(LayoutRes.fragment_welcome_china, null);

        final HwButton cancelButton = (HwButton) ViewUtils.findView(rootView, IdRes.cancel_button);
        final HwButton agreeButton = (HwButton) ViewUtils.findView(rootView, IdRes.agree_button);
        bindButtons(cancelButton, agreeButton);
        
        /*
         * Build the declaration text depending on the device type
         */
        TextView textView = (HwTextView) ViewUtils.findView(rootView, IdRes.use_declaration_text_view);
        // This text carries no spans and gets no movement method; the privacy button wired in
        // setupPrivacyText takes the click instead.
        if (UiUtil.isTvCharacteristic()) {
            SpannableString spannableTvStr = setupPrivacyText(rootView);
            textView.setText(spannableTvStr);
        } else {
            // Set so the spans added in createDeclarationText respond to touches.
            textView.setMovementMethod(new SpanLinkMovementMethod());
            SpannableString spannableStr = createDeclarationText();
            textView.setText(spannableStr);
        }

        // With accessibility active, the whole text view also takes clicks.
        if (AppUtil.isAccessibilityActive(getContext())) {
            textView.setOnClickListener(new WelcomeStartClickListener(this));
        }

        Activity activity = getActivity(); 
        // Buttons are rearranged only when attached to an activity and on a TV device.
        if (activity != null && UiUtil.isTvDevice(getActivity())) {
            UiUtil.adjustButtonLayout(activity.getApplicationContext(), rootView, IdRes.button_layout, IdRes.cancel_button, IdRes.agree_button);
        }

        return rootView;
    }

    /**
     * Formats the declaration string with the three phrases inserted, then finds each phrase by
     * its first occurrence in the result and covers it with a PermissionExplainSpan; a phrase that
     * is not found gets no span. Only the span over the permission description is kept in
     * declarationSpan.
     */
    public final SpannableString createDeclarationText() {
        SpannableString permissionNoticeSpan = new SpannableString(getString(StringIds2.apply_permission_description_new));

        String permissionDisString = getString(StringIds2.permission_description);
        SpannableString permissionDesSpan = new SpannableString(permissionDisString);

        SpannableString connectNetworkSpan = new SpannableString(getString(StringIds2.connect_network));
        SpannableString spannableStr = new SpannableString(
            getString(StringIds2.backup_app_use_declaration2, connectNetworkSpan, permissionNoticeSpan, permissionDesSpan));
        int start = spannableStr.toString().indexOf(permissionDisString);
        if (start != -1) {
            declarationSpan = new PermissionExplainSpan(getActivity(), true, 8);
            // The span end is exclusive: a phrase of length 6 found at index 10 covers characters
            // 10 to 15.
            spannableStr.setSpan(declarationSpan, start, start + permissionDisString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The variable is reused for the next phrase; each search runs on the same formatted text,
        // which setSpan does not change.
        permissionDisString = getString(StringIds2.apply_permission_description_new);
        start = spannableStr.toString().indexOf(permissionDisString);
        if (start != -1) {
            spannableStr.setSpan(
                new PermissionExplainSpan(getActivity(), true, 2), start,
                start + permissionDisString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        permissionDisString = getString(StringIds2.connect_network);
        start = spannableStr.toString().indexOf(permissionDisString);
        if (start != -1) {
            spannableStr.setSpan(
                new PermissionExplainSpan(getActivity(), true, 2), start,
                start + permissionDisString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStr;
    }
    
    /**
     * Wires the privacy button and returns the TV text, formatted with the network and permission
     * phrases but with no spans.
     */
    public final SpannableString setupPrivacyText(View rootView) {
        HwButton privacyButton = (HwButton) ViewUtils.findView(rootView, IdRes.privacy_button);
        privacyButton.setOnClickListener(new WelcomeActivityClickListener(this));
        return new SpannableString(getString(StringIds2.permission_welcome_tv, getString(StringIds2.connect_network), getString(StringIds2.apply_permission_description_tv)));
    }

    /**
     * Cancel and agree get different listener classes, each built from this fragment.
     */
    public final void bindButtons(HwButton cancelButton, HwButton agreeButton) {        
        cancelButton.setOnClickListener(new WelcomeParentCallbackClickListener(this));
        agreeButton.setOnClickListener(new WelcomeParentFragmentClickListener(this));
    }
}
