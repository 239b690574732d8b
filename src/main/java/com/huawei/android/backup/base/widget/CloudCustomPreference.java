/*
 * For the account key only, shows the stored account name with an empty summary, or the login
 * title and introduction text when no name is stored; other keys leave the text unchanged.
 */
package com.huawei.android.backup.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.android.backup.base.AppResources;
import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.account.AccountHelper;

public class CloudCustomPreference extends CustomPreference {

    public CloudCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudCustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateAccountSummary() {
        String key = getKey();
        if ("settings_set_account".equals(key)) {
            String loginName = AccountHelper.getInstance().getAccountName();
            if (!TextUtils.isEmpty(loginName)) {
                setTitleText(loginName);
                setSummaryText("");
            } else {
                setTitleText(HwBackupBaseApplication.getInstance().getString(
                        AppResources.string.login_hwid));
                setSummaryText(HwBackupBaseApplication.getInstance().getString(
                        AppResources.string.login_introduce));
            }
        }
    }
}
