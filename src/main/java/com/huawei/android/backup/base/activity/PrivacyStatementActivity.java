/*
 * Shows a privacy statement screen. onCreate inflates the layout, turns the background black in
 * full-screen or night mode, and fills the icon, title, effective date (statement type 3) and body
 * (type 2 in full-screen style, otherwise 1). loadStatementText reads each text, drops its head
 * block and parses the HTML into a spannable builder. applyLinkSpans then replaces every link span
 * in the body and shows the result.
 */
package com.huawei.android.backup.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.kit.backup.base.ui.DrawableResources;
import app.kit.backup.base.ui.LayoutResources;
import app.kit.backup.base.ui.ResourceIds;
import app.kit.backup.base.ui.ViewIds;
import app.kit.backup.base.ui.util.ActivityUtils;
import app.kit.backup.base.ui.util.ViewUtils;
import app.kit.backup.text.span.UrlClickSpan;
import app.backup.crypto.PrivacyStatementUtils;
import app.kit.framework.common.log.Logger;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;

public class PrivacyStatementActivity extends BaseActivity {
    private static final String TAG = "PrivacyStatementActivity";

    public final void applyLinkSpans(TextView content, SpannableStringBuilder builder) {
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // getSpans returns an array, so removing spans inside the loop does not change the list
        // being walked.
        URLSpan[] spans = builder.getSpans(0, builder.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            // The old span is removed before the new one is set, so each link range carries only
            // the UrlClickSpan, at the same start and end.
            builder.removeSpan(span);
            builder.setSpan(new UrlClickSpan(span.getURL()), start, end, 0);
        }
        // Auto-link detection is switched off so that setting the text does not add its own link
        // spans next to the rewritten ones.
        content.setAutoLinkMask(0);
        content.setText(builder);
    }

    /**
     * Null or empty text skips the stripping and goes straight to parsing. If either head tag is
     * missing, the result is a single space.
     */
    public final SpannableStringBuilder loadStatementText(int type) {
        String statementText = PrivacyStatementUtils.readPrivacyStatement(this, type);
        try {
            if (!TextUtils.isEmpty(statementText)) {
                // Strip the <head> section before rendering the HTML
                int headStar = statementText.indexOf("<head>");
                int headEnd = statementText.indexOf("</head>");
                if (headStar == -1 || headEnd == -1) {
                    return new SpannableStringBuilder(" ");
                }
                // The 7 is the length of "</head>". For example, "<head>x</head><p>Hi</p>" gives
                // headStar 0 and headEnd 7, so substring(0, 14) is removed and " <p>Hi</p>" is
                // left.
                statementText = statementText.replace(statementText.substring(headStar, headEnd + 7), " ");
            }
        } catch (StringIndexOutOfBoundsException e) {
            Logger.logError(TAG, "getStatementText error");
        } catch (Exception ex) {
            Logger.logError(TAG, "getStatementText exception");
        }
        return new SpannableStringBuilder(Html.fromHtml(statementText));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo(TAG, "locale = ", getResources().getConfiguration().locale);
        setContentView(LayoutResources.privacy_statement);
        if (ActivityUtils.isFullScreenStyle() || ActivityUtils.isNightMode()) {
            ScrollView layout = (ScrollView) ViewUtils.findView(this, ViewIds.privacy_statement_layout);
            layout.setBackgroundColor(Color.BLACK);
        }

        ImageView icon = (ImageView) ViewUtils.findView(this, ViewIds.privacy_icon);
        TextView title = (TextView) ViewUtils.findView(this, ViewIds.privacy_title);
        TextView effectiveDate = (TextView) ViewUtils.findView(this, ViewIds.privacy_date);
        TextView content = (TextView) ViewUtils.findView(this, ViewIds.privacy_content);
        icon.setImageResource(DrawableResources.ic_yinsi);
        title.setText(PrivacyStatementUtils.getLocalizedString(this, ResourceIds.privacy_title_text));
        // Type 3 is the text for the effective date line.
        SpannableStringBuilder effectiveDateString = loadStatementText(3);
        effectiveDate.setText(effectiveDateString);
        SpannableStringBuilder contentString = ActivityUtils.isFullScreenStyle()
                ? loadStatementText(2) : loadStatementText(1);
        content.setText(contentString);
        // The body is set once, and applyLinkSpans sets it again once its spans have been
        // rewritten.
        applyLinkSpans(content, contentString);
    }

    @Override
    public void onStringAction(String action) {
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initLayout() {
        isEmui30 = WidgetBuilder.isEmui30();
        this.actionBar = getActionBar();
        String subtitle = getSubtitle();
        // getSubtitle returns an empty string, never null. So whenever an action bar exists, its
        // title is cleared, and it is hidden in full-screen style.
        if (subtitle != null && this.actionBar != null) {
            this.actionBar.setTitle(subtitle);
            if (ActivityUtils.isFullScreenStyle()) {
                this.actionBar.hide();
            }
        }
    }

    @Override
    public void initData2() {
    }
}
