/*
 * Shows a policy document chosen by the policytype extra, with an action bar title based on that
 * type. Setup builds a handler and the views, shows only the loading layout, then starts an
 * AgreementFetcher with the handler and the type. Messages that reach the handler go through
 * handleUiMessage, which swaps the loading layout for either the web view with its file or the
 * retry layout. The retry button, the OK button and the action bar start icon drive reloading,
 * closing and going back.
 */
package com.huawei.android.useragreement.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.base.widget.ActionBarHelper;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.useragreement.AgreementFetcher;

import java.lang.ref.WeakReference;

public class PolicyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initViews. It must exist before initData hands it to the fetcher, and the retry
     * listener reuses it.
     */
    PolicyHandler handler;

    LinearLayout loadingLayout = null;

    LinearLayout retryLayout = null;

    private LinearLayout webLayout = null;

    private Button retryButton = null;

    private Button okButton = null;

    private WebView webView = null;

    private ActionBarHelper actionBarHelper;

    /**
     * Read from the launching intent. Only 0 and 3 get titles, and the value is passed to both
     * fetchers.
     */
    int policyType = 0;

    @Override
    protected void initViews() {
        handler = new PolicyHandler(this);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // A missing extra falls back to 0, the final agreement.
        policyType = intent.getIntExtra("policytype", 0);
        // set action bar title
        String title = "";
        // Any type other than 0 or 3 leaves the title empty.
        if (policyType == 0) {
            title = getString(ResourceIds.String.final_agreement);
        } else if (3 == policyType) {
            title = getString(ResourceIds.String.hw_privacy);
        }
        actionBar = getActionBar();
        if (title != null && actionBar != null) {
            // Action bar helper functions
            actionBarHelper = new ActionBarHelper(actionBar, this);
            actionBarHelper.setStartIcon(true, null, this);
            actionBarHelper.setTitle(title);
        }
    }

    @Override
    protected void initData() {
        // Set background color to white
        getWindow().setBackgroundDrawableResource(ResourceIds.Color.white);
        setContentView(ResourceIds.Layout.policy_activity);
        loadingLayout = (LinearLayout) findViewById(ResourceIds.Id.layout_loading);
        retryLayout = (LinearLayout) findViewById(ResourceIds.Id.layout_retry);
        webLayout = (LinearLayout) findViewById(ResourceIds.Id.layout_webview);

        // Start in the loading state until a message switches the layouts.
        loadingLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        webLayout.setVisibility(View.GONE);

        webView = (WebView) findViewById(ResourceIds.Id.webview);
        WebSettings settings = webView.getSettings();
        // Script is off, and a cached copy is used before the network.
        settings.setJavaScriptEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        retryButton = (Button) findViewById(ResourceIds.Id.retry);
        retryButton.setOnClickListener(new RetryClickListener(this));

        okButton = (Button) findViewById(ResourceIds.Id.ok_btn);
        // Hidden until a document has loaded.
        okButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new FinishClickListener(this));

        final AgreementFetcher fetcher = new AgreementFetcher(getApplicationContext(), handler, "", policyType);
        fetcher.start2();
    }

    @Override
    protected void setTitleText(String text) {
    }

    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 563079:
                okButton.setText(ResourceIds.String.know_btn);
                okButton.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                webLayout.setVisibility(View.VISIBLE);
                webView.loadUrl("file:///" + msg.obj.toString());
                break;
            // This code shows the retry layout so the user can fetch again.
            case 563081:
                loadingLayout.setVisibility(View.GONE);
                webLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Matches the action bar start icon, whose listener was set to this activity in loadData.
        if (id == android.R.id.icon1 || id == ResourceIds.Id.left_icon) {
            onBackPressed();
        }
    }

    /**
     * Handler that holds the activity only weakly, so pending messages do not keep a closed screen
     * alive. Messages are dropped once the activity is collected or finishing.
     */
    static class PolicyHandler extends Handler {
        private WeakReference<PolicyActivity> activityRef;

        public PolicyHandler(PolicyActivity activity) {
            this.activityRef = new WeakReference<PolicyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.activityRef != null) {
                PolicyActivity activity = this.activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.handleUiMessage(msg);
                }
            }
        }
    }
}
