/*
 * Fills an account preference row from the login state held by AccountInfo: the logged-in user's
 * name becomes the title, otherwise a login prompt and an introduction are shown. refreshContent
 * overrides CustomPreference and changes only the row whose key is "settings_set_account".
 */
package com.huawei.android.backup.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.KoBackup.HwBackupApplication;
import com.huawei.KoBackup.R;
import com.huawei.android.backup.base.widget.CustomPreference;
import com.huawei.android.backup.cloudservice.account.AccountInfo;

public class CloudCustomPreference extends CustomPreference {
    public CloudCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudCustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override // com.huawei.android.backup.base.widget.CustomPreference
    public void refreshContent() {
        // Rows with any other key keep whatever title and summary they already had.
        if (!"settings_set_account".equals(getKey())) {
            return;
        }
        String userName = AccountInfo.getInstance().getLoginUserName();
        if (!TextUtils.isEmpty(userName)) {
            setTitleText(userName);
            setSummaryText("");
            return;
        }
        setTitleText(HwBackupApplication.getInstance().getString(R.string.login_hwid));
        setSummaryText(HwBackupApplication.getInstance().getString(R.string.login_introduce));
    }
}
