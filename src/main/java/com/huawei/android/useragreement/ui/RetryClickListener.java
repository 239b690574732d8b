/*
 * Retry button handler that starts a new fetch for the activity's policy type and switches from
 * the retry layout back to the loading layout.
 */
package com.huawei.android.useragreement.ui;

import android.view.View;

import com.huawei.android.useragreement.AgreementFetcher;

class RetryClickListener implements View.OnClickListener {
    final PolicyActivity activity;

    RetryClickListener(PolicyActivity a) {
        this.activity = a;
    }

    public void onClick(View v) {
        // Reuses the activity's handler, so results arrive through the same message handling.
        final AgreementFetcher fetcher = new AgreementFetcher(activity.getApplicationContext(), activity.handler, "", this.activity.policyType);
        fetcher.start2();
        this.activity.loadingLayout.setVisibility(View.VISIBLE);
        this.activity.retryLayout.setVisibility(View.GONE);
    }
}
