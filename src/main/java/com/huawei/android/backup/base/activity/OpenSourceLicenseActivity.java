/*
 * Shows the bundled open-source license. readLicenseHtml loads the HTML asset into a string, and
 * initData3 renders it as styled text with tappable links in a text view.
 */
package com.huawei.android.backup.base.activity;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;

import app.backup.storage.IoUtils;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.log.BackupLog;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenSourceLicenseActivity extends BaseActivity {
    private static final String TAG = "OpenSourceLicenseActivity";

    /**
     * Asset path relative to the assets folder, joined with the platform separator.
     */
    public static final String licenseHtmlPath = "html"
        + File.separatorChar + "HwKoBackup_open_source_license.html";

    public static String readLicenseHtml(Context context) {
        // Stays empty for a null context or any read failure, so the view then shows no text.
        String licenseHtml = "";
        if (context == null) {
            return licenseHtml;
        }

        InputStream is = null;
        InputStreamReader isReader = null;
        BufferedReader reader = null;

        try {
            is = context.getAssets().open(licenseHtmlPath);
            isReader = new InputStreamReader(is, "utf-8");
            reader = new BufferedReader(isReader);
            StringBuilder htmlStrBuilder = new StringBuilder();
            String htmlStr = "";
            // Each line gets the system line separator back, since readLine strips it.
            while ((htmlStr = reader.readLine()) != null) {
                htmlStrBuilder.append(htmlStr).append(System.lineSeparator());
            }
            licenseHtml = htmlStrBuilder.toString();
        } catch (FileNotFoundException e) {
            BackupLog.logError(TAG, "getStringFromOpenSourceHtml FileNotFoundException");
        } catch (Exception e) {
            BackupLog.logError(TAG, "getStringFromOpenSourceHtml fail");
        } finally {
            // Closed from the outermost reader down to the raw stream.
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(isReader);
            IoUtils.closeQuietly(is);
        }
        return licenseHtml;
    }

    @Override
    public String getCustomTitle() {
        return getString(StringIds2.open_source_license);
    }

    @Override
    public void onBackupAction(String action) {

    }

    @Override
    public void initViews() {
        isEmui30 = WidgetBuilder.isEmui30();
        actionBar = getActionBar();
        String title = getCustomTitle();

        if (title != null && actionBar != null) {
            actionBar.setTitle(title);

            if (UiUtil.isTvCharacteristic()) {
                actionBar.hide();
            }
        }
    }

    @Override
    public void initData3() {
        setContentView(LayoutRes.activity_open_source_license);

        HwTextView webView = findViewById(IdRes.web_text);
        webView.setText(Html.fromHtml(readLicenseHtml(this)));
        // LinkMovementMethod makes the links produced by Html.fromHtml respond to taps.
        webView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
