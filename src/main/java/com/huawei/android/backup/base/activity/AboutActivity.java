package com.huawei.android.backup.base.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.resource.drawable.StringIds2;
import app.ui.widget.SpanLinkMovementMethod;
import app.backup.file2.BackupFileHelper;
import app.permission.ui.PermissionExplainSpan;
import app.util.AppUtil;
import app.log.BackupLog;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.tv.hwbutton.widget.HwButton;

import java.util.Locale;

/**
 * 关于界面，包含软件版本，版权信息
 * <p>
 *
 */
public class AboutActivity extends BaseActivity {
    public HwTextView policyTextView;
    public PermissionExplainSpan privacySpan;
    public HwButton openSourceButton;
    public HwTextView openSourceTextView;
    public PermissionExplainSpan openSourceSpan;

    /**
     * Picks the privacy string by BackupFileHelper.isDbank and makes the whole string one
     * clickable span; the text view is set to GONE before the text is filled in.
     */
    public final void initPolicyView() {
        policyTextView = (HwTextView) ViewUtils.findActivityView(this, IdRes.policy_tv);
        policyTextView.setVisibility(View.GONE);
        boolean isDbank = BackupFileHelper.isDbank(this);
        String hwprivacy;
        SpannableString hwprivacySpannable;
        if (isDbank) {
            hwprivacy = getString(StringIds2.notice_header_privacy);
            hwprivacySpannable = new SpannableString(getString(StringIds2.notice_header_privacy));
        } else {
            hwprivacy = getString(StringIds2.hw_privacy_new);
            hwprivacySpannable = new SpannableString(getString(StringIds2.hw_privacy_new));
        }
        // The string is searched for within itself, so the index is 0 and the span covers the full
        // text, for example 0 to 12 for a 12-character string.
        int startTitleIndex = hwprivacySpannable.toString().indexOf(hwprivacy);
        if (startTitleIndex < 0) {
            return;
        }

        privacySpan = new PermissionExplainSpan(this, isDbank, 1);
        hwprivacySpannable.setSpan(privacySpan, startTitleIndex, startTitleIndex + hwprivacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyTextView.setText(hwprivacySpannable);
        // Without SpanLinkMovementMethod, taps on the span would not reach its click handler.
        policyTextView.setMovementMethod(new SpanLinkMovementMethod());
        policyTextView.setOnClickListener(this);
    }

    public final void initOpenSourceView() {
        openSourceTextView = (HwTextView) ViewUtils.findActivityView(this, IdRes.open_source_license);
        // A transparent highlight stops the pressed link from being tinted.
        openSourceTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        openSourceTextView.setVisibility(View.VISIBLE);

        String title = getString(StringIds2.open_source_license);
        SpannableString noticeString = new SpannableString(title);
        int startIndexContinue = noticeString.toString().indexOf(title);
        // The span is created before the index check, so on non-TV devices openSourceSpan is
        // non-null and onClick goes to the span.
        openSourceSpan = new PermissionExplainSpan(this, true, 6);
        if (startIndexContinue != -1) {
            noticeString.setSpan(openSourceSpan, startIndexContinue, startIndexContinue + title.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        openSourceTextView.setText(noticeString);
        openSourceTextView.setMovementMethod(new SpanLinkMovementMethod());
        openSourceTextView.setOnClickListener(this);
    }

    public final void initOpenSourceButton() {
        // Reuses the id open_source_license, so the layout used on TV must place a HwButton under
        // that id.
        openSourceButton = (HwButton) ViewUtils.findActivityView(this, IdRes.open_source_license);
        openSourceButton.setOnClickListener(this);
    }

    @Override
    public String getCustomTitle() {
        return getString(StringIds2.about);
    }

    @Override
    public void onBackupAction(String type) {
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == IdRes.open_source_license) {
            // A null span means the TV path ran, so the license page is started directly.
            if (openSourceSpan == null) {
                Intent openSourceLicenseIntent = new Intent(this, OpenSourceLicenseActivity.class);
                startActivity(openSourceLicenseIntent);
            } else {
                openSourceSpan.onClick(openSourceTextView);
            }
        } else {
            BackupLog.logError("AboutActivity", "no view id");
        }
    }

    /**
     * initView
     */
    @Override
    public void initViews() {
        // Sets the base-class fields and hides the action bar on TV after its title has been set.
        isEmui30 = WidgetBuilder.isEmui30();
        actionBar = getActionBar();
        String customTitle = getCustomTitle();
        if (customTitle != null && actionBar != null) {
            actionBar.setTitle(customTitle);
            if (UiUtil.isTvCharacteristic()) {
                actionBar.hide();
            }
        }
    }

    @Override
    public void initData3() {
        // Must run before any findActivityView call, because the views only exist after the layout
        // is inflated.
        setContentView(LayoutRes.about);
        ImageView imageView = (ImageView) ViewUtils.findActivityView(this, IdRes.imageView);
        AppUtil.flipViewHorizontally(imageView);
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError("AboutActivity", "initView NameNotFoundException");
        }

        // The version label stays empty if the package lookup fails.
        String apkVersionName = "";
        if (packageInfo != null) {
            apkVersionName = packageInfo.versionName;
        }

        HwTextView apkVersionNumber = (HwTextView) ViewUtils.findActivityView(this, IdRes.version_number);
        apkVersionNumber.setText(apkVersionName);

        HwTextView copyRightMessage = (HwTextView) ViewUtils.findActivityView(this, IdRes.copyright_label);

        // Formatting with the default locale makes the year digits follow the user's number
        // system.
        String startTime = String.format(Locale.getDefault(), "%d", 2010);
        String endTime = String.format(Locale.getDefault(), "%d", 2021);
        String copyrightLabel = getString(StringIds2.backup_copyright, startTime, endTime);
        try {
            copyRightMessage.setText(copyrightLabel);
        } catch (IndexOutOfBoundsException e) {
            BackupLog.logError("AboutActivity", "endTimeIndex out of bounds");
        }

        // On TV only the button is set up; the policy and open-source text views are not touched.
        if (UiUtil.isTvCharacteristic()) {
            initOpenSourceButton();
        } else {
            initPolicyView();
            getWindow().getDecorView().setContentDescription(getCustomTitle());
            initOpenSourceView();
        }
    }
}
