/*
 * Clickable text span that opens PolicyActivity for its policy type and draws in the link color
 * without an underline.
 */
package com.huawei.android.useragreement.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.huawei.android.backup.base.ResourceIds;

public class PolicySpan extends ClickableSpan {
    private Context context;
    private int policyType = 0;

    public PolicySpan(Context context, int policytype) {
        this.policyType = policytype;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // policy type 0: final agreement, 3: privacy policy
        if (policyType == 0) {
            // Only types 0 and 3 open the screen; any other type makes the click do nothing.
            startPolicyActivity(this.policyType);
        } else if (3 == policyType) {
            startPolicyActivity(this.policyType);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after the default state is applied, so the color and underline settings override
        // it.
        ds.setColor(context.getResources().getColor(ResourceIds.Color.autolink_color));
        ds.setUnderlineText(false);
    }

    private void startPolicyActivity(int policytype) {
        Intent intent = new Intent(context, PolicyActivity.class);
        // The key must match the extra PolicyActivity reads in loadData.
        intent.putExtra("policytype", policytype);
        this.context.startActivity(intent);
    }
}
