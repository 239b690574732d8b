/*
 * Click listener that closes the given policy screen by finishing its activity when tapped.
 */
package com.huawei.android.useragreement.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final PolicyActivity activity;
	FinishClickListener(PolicyActivity a){
		this.activity = a;
	}
	@Override
	public void onClick(View v) {
        this.activity.finish();
	}
	
}
