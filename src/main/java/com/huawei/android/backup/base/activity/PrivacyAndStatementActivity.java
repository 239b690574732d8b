/*
 * Shows the privacy statement screen: initData3 inflates the layout, fills the numbered headings
 * and section ranges with locale-formatted numbers and a locale-formatted fixed date, then builds
 * clickable spans for the contact, question, know-more and privacy-policy lines. Each span setter
 * first checks device_provisioned. After setup, spans get a link movement method and, under
 * accessibility, whole-view click listeners; during setup they get neither, and immersive flags
 * hide navigation. Every setter replaces the shared clickableSpan field, and onClick routes view
 * clicks through it using the isDbank flag stored in initData3.
 */
package com.huawei.android.backup.base.activity;

import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.backup.file2.BackupFileHelper;
import app.common.ui.LocaleUtil;
import app.log.BackupLog;
import app.permission.ui.PermissionExplainSpan;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.sharefolder.UrlConfigUtils;
import app.ui.util.NumberFormatUtil;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.ui.widget.SpanLinkMovementMethod;
import app.util.AppUtil;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrivacyAndStatementActivity extends BaseActivity {
    private static final String TAG = "PrivacyAndStatementActivity";

    /**
     * Shared by every span setter; each one reassigns it, so it keeps only the last span built,
     * and onClick calls its open methods.
     */
    public PermissionExplainSpan clickableSpan;

    /**
     * Set from BackupFileHelper.isDbank during initData3 and false until then, which makes onClick
     * open the privacy statement for any view.
     */
    public boolean isDbank = false;

    /**
     * Read once when the class loads; only the setup-time branch of setPrivacyText appends it, in
     * parentheses, after the policy name.
     */
    public static final String versionName = UrlConfigUtils.getPrivacyUrl();

    /**
     * 声明中可点击文本的点击处理
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored until a span has been built and while setup is unfinished; the
        // listeners themselves are attached only after setup, and only under accessibility.
        if (v == null || clickableSpan == null || !isDeviceProvisioned()) {
            return;
        }
        super.onClick(v);
        int id = v.getId();
        // Without the isDbank flag the view id is not consulted, so every clicked view opens the
        // privacy statement. With the flag, the id selects the page to open, and unknown ids are
        // only logged.
        if (!isDbank) {
            clickableSpan.openPrivacyStatement(this);
        } else if (id == IdRes.text_known_more) {
            clickableSpan.openDataPrivacyCenter();
        } else if (id == IdRes.statement_title_four) {
            clickableSpan.openPrivacyPolicy(this);
        } else if (id == IdRes.statement_title_five) {
            clickableSpan.openUserAgreement(this);
        } else if (id == IdRes.statement_bottom_title) {
            clickableSpan.openPrivacyStatement(this);
        } else {
            BackupLog.logError(TAG, "error id");
        }
    }

    @Override
    public void initViews() {
        // The title is set to an empty string, and on TV-class devices the action bar is hidden
        // entirely.
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            if (UiUtil.isTvCharacteristic()) {
                actionBar.hide();
            }

        }
    }

    @Override
    public void initData3() {
        // The layout must be set before the findActivityView lookups below so that they can find
        // its views.
        setContentView(LayoutRes.statement_activity);
        HwTextView statementFiveContentThreeTextView = ViewUtils
                .findActivityView(this, IdRes.statement_five_content_three);
        // Substituted into the section-five text; it is an empty string if parsing failed.
        String lastDate = getFormattedDate();
        statementFiveContentThreeTextView
                .setText(getString(StringIds2.statement_five_content_three_oobe, lastDate));
        HwTextView statementOneTitleTextView = ViewUtils.findActivityView(this, IdRes.statement_one_title);
        statementOneTitleTextView.setText(getString(StringIds2.statement_one_title, ""));
        HwTextView statementOneTitlePointTextView = ViewUtils
                .findActivityView(this, IdRes.statement_one_title_point);
        // The numbers passed to getUserAgreementText run 1, 3, 2, 4, 5, 6 in layout order, so the
        // new second heading shows 2 while the original second heading shows 3.
        statementOneTitlePointTextView.setText(getUserAgreementText(1));
        HwTextView statementTwoTitleTextView = ViewUtils.findActivityView(this, IdRes.statement_two_title);
        statementTwoTitleTextView.setText(getString(StringIds2.statement_two_title, ""));
        HwTextView statementTwoTitlePointTextView = ViewUtils
                .findActivityView(this, IdRes.statement_two_title_point);
        statementTwoTitlePointTextView.setText(getUserAgreementText(3));
        TextView statementTwoTitleNewTextView = ViewUtils.findActivityView(this, IdRes.statement_two_title_new);
        statementTwoTitleNewTextView.setText(getString(StringIds2.statement_two_title_new, ""));
        TextView statementTwoTitlePointNewTextView = ViewUtils
                .findActivityView(this, IdRes.statement_two_title_point_new);
        statementTwoTitlePointNewTextView.setText(getUserAgreementText(2));
        HwTextView statementThreeTitleTextView = ViewUtils.findActivityView(this, IdRes.statement_three_title);
        statementThreeTitleTextView.setText(getString(StringIds2.statement_three_title, ""));
        HwTextView statementThreeTitlePointTextView = ViewUtils
                .findActivityView(this, IdRes.statement_three_title_point);
        statementThreeTitlePointTextView.setText(getUserAgreementText(4));
        HwTextView statementFourTitleTextView = ViewUtils.findActivityView(this, IdRes.statement_four_title);
        statementFourTitleTextView.setText(getString(StringIds2.statement_four_title, ""));
        HwTextView statementFourTitlePointTextView = ViewUtils
                .findActivityView(this, IdRes.statement_four_title_point);
        statementFourTitlePointTextView.setText(getUserAgreementText(5));
        HwTextView statementFiveTitleTextView = ViewUtils.findActivityView(this, IdRes.statement_five_title);
        statementFiveTitleTextView.setText(getString(StringIds2.statement_five_title, ""));
        HwTextView statementFiveTitlePointTextView = ViewUtils
                .findActivityView(this, IdRes.statement_five_title_point);
        statementFiveTitlePointTextView.setText(getUserAgreementText(6));
        HwTextView statementOneTitleContentTextView = ViewUtils
                .findActivityView(this, IdRes.statement_one_title_content_title);
        // formatRange(1, 1) joins the two numbers with a hyphen, giving 1-1; the later calls give
        // 3-1, 4-1 and 4-2.
        statementOneTitleContentTextView
                .setText(getString(StringIds2.statement_one_title_content_title, formatRange(1, 1)));
        HwTextView statementTwoTitleContentTextView = ViewUtils
                .findActivityView(this, IdRes.statement_two_title_content_title);
        statementTwoTitleContentTextView
                .setText(getString(StringIds2.statement_two_title_content_title, formatRange(3, 1)));
        HwTextView statementThreeContentOneTextView = ViewUtils
                .findActivityView(this, IdRes.statement_three_content_one);
        statementThreeContentOneTextView
                .setText(getString(StringIds2.statement_three_content_one, formatRange(4, 1)));
        HwTextView statementThreeContentThreeTextView = ViewUtils
                .findActivityView(this, IdRes.statement_three_content_three);
        statementThreeContentThreeTextView
                .setText(getString(StringIds2.statement_three_content_three, formatRange(4, 2)));
        // Stored in the field before the setters run, so onClick works with the same value the
        // spans were built with.
        boolean isDatabank = BackupFileHelper.isDbank(this);
        this.isDbank = isDatabank;
        // 1. 隐私信息管理中心
        HwTextView contactTextView = ViewUtils.findActivityView(this, IdRes.statement_title_four);
        // Each of the four span setters overwrites clickableSpan. setPrivacyText runs last, after
        // setKnownMoreText, so its span is the one onClick uses.
        setContactText(contactTextView, isDatabank);
        // 2. 个人信息清单问题点击
        HwTextView questionTv = ViewUtils.findActivityView(this, IdRes.statement_title_five);
        setQuestionText(questionTv, isDatabank);
        // 3.隐私管理界面：隐私政策
        HwTextView bottomTitleTv = ViewUtils.findActivityView(this, IdRes.statement_bottom_title);
        // 4.了解更多
        setKnownMoreText(isDatabank);
        // 5.隐私政策处理
        setPrivacyText(bottomTitleTv, isDatabank);
        // 对于开机向导，让back键不可用
        if (!isDeviceProvisioned()) {
            // Applied only during setup; once the device is provisioned, this screen leaves the
            // window flags unchanged.
            applyImmersiveFlags();
        }
    }

    /**
     * Formats the version into the contact template and makes the embedded contact phrase
     * clickable. After setup the span gets type 3, a SpanLinkMovementMethod and, under
     * accessibility, a whole-view click listener. During setup the span gets type 2 and no
     * movement method or listener.
     */
    public final void setContactText(HwTextView statementFourTitleTextView, boolean isDbank) {
        SpannableString statementContact = new SpannableString(getString(StringIds2.statement_contact));
        SpannableString allStatementContactPoint = new SpannableString(
                getString(StringIds2.statement_title_four_new_third, getFormattedVersion(), statementContact));
        String statementContactString = getString(StringIds2.statement_contact);
        // The span range depends on finding the contact phrase inside the full formatted string:
        // it starts at the first occurrence. For example, a 6-character phrase found at index 12
        // gives an exclusive range of 12 to 18.
        int startPosition = allStatementContactPoint.toString().indexOf(statementContactString);
        if (isDeviceProvisioned()) {
            clickableSpan = new PermissionExplainSpan(this, isDbank, 3);
            allStatementContactPoint.setSpan(clickableSpan, startPosition,
                    startPosition + statementContactString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            statementFourTitleTextView.setText(allStatementContactPoint);
            statementFourTitleTextView.setMovementMethod(new SpanLinkMovementMethod());// 加上这句文本中的url才能够将文本点击事件抛出
            if (AppUtil.isAccessibilityActive(this)) {
                statementFourTitleTextView.setOnClickListener(this);
            }
        } else {
            clickableSpan = new PermissionExplainSpan(this, isDbank, 2);
            allStatementContactPoint.setSpan(clickableSpan, startPosition,
                    startPosition + statementContactString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            statementFourTitleTextView.setText(allStatementContactPoint);
        }

    }

    /**
     * Follows the same pattern as setContactText for the question line: span type 4 after setup
     * and type 2 during setup. The template takes only the question phrase.
     */
    public final void setQuestionText(HwTextView statementFiveTitleTextView, boolean isDbank) {
        SpannableString statementQuestion = new SpannableString(getString(StringIds2.statement_question));
        SpannableString allStatementQuestionPoint = new SpannableString(
                getString(StringIds2.statement_title_five, statementQuestion));
        String statementQuestionString = getString(StringIds2.statement_question);
        int startPosition = allStatementQuestionPoint.toString().indexOf(statementQuestionString);

        if (isDeviceProvisioned()) {
            clickableSpan = new PermissionExplainSpan(this, isDbank, 4);
            allStatementQuestionPoint.setSpan(clickableSpan, startPosition,
                    startPosition + statementQuestionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            statementFiveTitleTextView.setText(allStatementQuestionPoint);
            statementFiveTitleTextView.setMovementMethod(new SpanLinkMovementMethod());// 加上这句文本中的url才能够将文本点击事件抛出
            if (AppUtil.isAccessibilityActive(this)) {
                statementFiveTitleTextView.setOnClickListener(this);
            }
        } else {
            clickableSpan = new PermissionExplainSpan(this, isDbank, 2);
            allStatementQuestionPoint.setSpan(clickableSpan, startPosition,
                    startPosition + statementQuestionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            statementFiveTitleTextView.setText(allStatementQuestionPoint);
        }
    }

    /**
     * Formats a fixed build number with formatNumber and, for the four languages isRtlLanguage
     * accepts, wraps it in directional control characters.
     */
    public final String getFormattedVersion() {
        String backupVersionName = formatNumber(950800);
        // 阿拉伯数字添加\u202D Unicode，防止display在rtl和ltr语言下错乱
        if (isRtlLanguage()) {
            backupVersionName = "\u202d" + backupVersionName + "\u202c";
        }
        return backupVersionName;
    }

    /**
     * Uses the default locale, so locales with their own numerals get their own digits; %d adds no
     * grouping separators.
     */
    public final String formatNumber(int number) {
        return String.format(Locale.getDefault(), "%d", number);
    }

    /**
     * Matches only these four codes exactly; any other code, including null, returns false.
     */
    public final boolean isRtlLanguage() {
        String language = LocaleUtil.getCurrentLanguage();
        return "ug".equals(language) || "ur".equals(language) || "fa".equals(language) || "ar".equals(language);
    }

    /**
     * Parses a fixed MM/dd/yyyy string and renders it through DateUtils as a date with abbreviated
     * month and year in the user's locale. A ParseException is logged and yields an empty string.
     */
    public final String getFormattedDate() {
        String dateString = "02/28/2020";
        SimpleDateFormat dateFormat = null;
        Date date = null;
        try {
            dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            BackupLog.logError(TAG, "data parse error");
            return "";
        }
        return DateUtils.formatDateTime(this, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    // 设置沉浸式
    public final void applyImmersiveFlags() {
        // When there is no window, nothing changes.
        Window window = getWindow();
        if (window != null) {
            // The existing visibility bits are kept and the new ones are ORed in, so flags set
            // elsewhere are not cleared.
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            // 0x00400000：禁用返回键
            int flags = systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | 0x00400000;
            window.getDecorView().setSystemUiVisibility(flags);
            UiUtil.setRootViewPadding(this);
        }
    }

    /**
     * Reads the global setting and logs it on every call. A missing setting defaults to 0, so only
     * an exact value of 1 counts as provisioned; onClick and each span setter call this
     * separately.
     */
    public final boolean isDeviceProvisioned() {
        // 判断是否已完成开机向导，开机向导时为0
        int deviceProvisioned = Settings.Global.getInt(getContentResolver(), "device_provisioned", 0);
        BackupLog.logInfo(TAG, "deviceProvisioned = ", deviceProvisioned);
        return deviceProvisioned == 1;
    }

    /**
     * After setup, only the policy name is clickable, with span type 5, the movement method and
     * the accessibility listener. During setup the name is wrapped in bracket characters and
     * followed by versionName in parentheses, and the type-2 span covers that suffix too. For
     * example, a 4-character name and 3-character version give a 6-character bracketed name and an
     * 11-character span.
     */
    public final void setPrivacyText(HwTextView bottomTitleTextView, boolean isDbank) {
        if (isDeviceProvisioned()) {
            String privacyString = getString(StringIds2.hw_privacy_new);
            SpannableString privacySS = new SpannableString(privacyString);
            SpannableString allPrivacy = new SpannableString(
                    getString(StringIds2.statement_bottom_title, privacySS));

            int startPosition = allPrivacy.toString().indexOf(privacyString);

            clickableSpan = new PermissionExplainSpan(this, isDbank, 5);
            allPrivacy.setSpan(clickableSpan, startPosition, startPosition + privacyString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            bottomTitleTextView.setText(allPrivacy);
            bottomTitleTextView.setMovementMethod(new SpanLinkMovementMethod());// 加上这句文本中的url才能够将文本点击事件抛出
            if (AppUtil.isAccessibilityActive(this)) {
                bottomTitleTextView.setOnClickListener(this);
            }
        } else {
            String privacyString = "\u300A" + getString(StringIds2.hw_privacy_new) + "\u300B";
            String privacyStringWithVersion = privacyString + "(" + versionName + ")";
            SpannableString privacySS = new SpannableString(privacyStringWithVersion);

            SpannableString allPrivacy = new SpannableString(
                    getString(StringIds2.statement_bottom_title, privacySS));

            int startPosition = allPrivacy.toString().indexOf(privacyString);
            clickableSpan = new PermissionExplainSpan(this, isDbank, 2);
            allPrivacy.setSpan(clickableSpan, startPosition, startPosition + privacyStringWithVersion.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            bottomTitleTextView.setText(allPrivacy);
        }

    }

    /**
     * The view is visible only on API level Q or higher after setup, and is GONE otherwise. The
     * type-7 span starts at index 0 and covers the whole label, whose string is read twice: once
     * for the text and once for its length.
     */
    public final void setKnownMoreText(boolean isDbank) {
        HwTextView textKnowMore = ViewUtils.findActivityView(this, IdRes.text_known_more);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isDeviceProvisioned()) {
            textKnowMore.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(getString(StringIds2.known_more));
            clickableSpan = new PermissionExplainSpan(this, isDbank, 7);
            spannableString.setSpan(clickableSpan, 0, getString(StringIds2.known_more).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textKnowMore.setText(spannableString);
            textKnowMore.setMovementMethod(new SpanLinkMovementMethod());
            if (AppUtil.isAccessibilityActive(this)) {
                textKnowMore.setOnClickListener(this);
            }
        } else {
            textKnowMore.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the useragreement_num resource with the given number through
     * UiUtil.getFormattedString.
     */
    public final String getUserAgreementText(int count) {
        return UiUtil.getFormattedString(this, StringIds2.useragreement_num, count);
    }

    /**
     * Broadcast actions need no handling on this screen.
     */
    @Override
    public void onBackupAction(String intentAction) {

    }

    /**
     * Each end is formatted by NumberFormatUtil and the two are joined with a hyphen, so (4, 2)
     * gives 4-2. The builder starts with room for three characters and grows for longer text.
     */
    public final String formatRange(int start, int end) {
        StringBuilder builder = new StringBuilder(3);
        builder.append(NumberFormatUtil.formatNumber(start)).append("-").append(NumberFormatUtil.formatNumber(end));
        return builder.toString();
    }
}
