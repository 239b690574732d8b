/*
 * Shows an about screen with the app's version name, read from the package manager, and a
 * terms-and-privacy line whose two titles become clickable AgreementSpan links. initViews puts the
 * title on the action bar through ActionBarHelper, and initData inflates the layout and fills the
 * views. A configuration change calls initData again so the whole content is rebuilt.
 */
package com.huawei.KoBackup.base.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.android.useragreement.ui.AgreementSpan;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.log.Logger;

public class AboutActivity extends BaseActivity
{
	@Override
	protected String getTitleText()
	{
		return getString(com.huawei.KoBackup.base.R2.string.about_title);
	}
	
	@Override
	protected void onInit() {}
	
	@Override
	protected void initData()
	{
		setContentView(com.huawei.KoBackup.base.R2.layout.about);
        
		TextView versionTextView = (TextView)findViewById(com.huawei.KoBackup.base.R2.id.version_label);
        PackageInfo packageInfo = null;
        try {
        	packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex)
        {
            if(Logger.isLoggable())
            {
			Logger.e("AboutActivity", "initView NameNotFoundException");
            }
        }

        // If the package lookup failed, packageInfo is still null and the version placeholder gets
        // an empty string.
        String version = packageInfo != null ? packageInfo.versionName : "";
        versionTextView.setText(getString(com.huawei.KoBackup.base.R2.string.update_version, version));
        
        getWindow().getDecorView().setContentDescription(getTitleText());  
        
        policyView = (TextView) findViewById(com.huawei.KoBackup.base.R2.id.policy_tv);
        TextView copyrightView = (TextView) findViewById(com.huawei.KoBackup.base.R2.id.copyright_label);

        policyView.setVisibility(View.VISIBLE);
        copyrightView.setVisibility(View.VISIBLE);
        
        SpannableString policy = new SpannableString(getString(com.huawei.KoBackup.base.R2.string.terms_and_policy,
                getString(com.huawei.KoBackup.base.R2.string.terms_title),
                getString(com.huawei.KoBackup.base.R2.string.hw_privacy)));
        String termsTitle = getString(com.huawei.KoBackup.base.R2.string.terms_title);
        String policyTitle = getString(com.huawei.KoBackup.base.R2.string.hw_privacy);
        // The link range is the first occurrence of the title in the formatted text, so a title of
        // length 5 found at index 10 covers indices 10 to 15.
        int startLocation = policy.toString().indexOf(termsTitle);
        // The second AgreementSpan argument tells the two links apart: 0 here and 3 for the
        // privacy title.
        policy.setSpan(new AgreementSpan(this, 0), startLocation, startLocation
                + termsTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startLocation = policy.toString().indexOf(policyTitle);
        policy.setSpan(new AgreementSpan(this, 3), startLocation, startLocation
                + policyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyView.setText(policy);
        // Without LinkMovementMethod the spans are drawn, but taps never reach them.
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	protected void onSetupComplete()
	{
		
	}
	
	private TextView policyView;
	
     @Override
     protected void onTitleChanged(String title) {}
    
	@Override 
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the layout and applies the version text and policy spans again.
        initData();
    }
	

    private ActionBarHelper titleHelper;
    
    
   
    @Override
    protected void initViews()
    {
		// isEmuiTheme and actionBar are not declared here, so they are inherited fields that this
		// method fills in.
		isEmuiTheme = ThemeUtil.isEmuiTheme();
		
		actionBar = getActionBar();
		
		String title = getTitleText(); 
		
		// The helper is built only when there is both a title and an action bar, so titleHelper
		// can stay null.
		if(title != null && actionBar != null)
		{
			titleHelper = new ActionBarHelper(actionBar,this);
			titleHelper.setTitle(title);
		}
    }
   
}
