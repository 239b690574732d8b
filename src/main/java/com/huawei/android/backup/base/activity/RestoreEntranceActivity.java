/*
 * Entry screen for restoring from storage type 3. It stores the launch intent's entrance type in
 * application state, inflates the layout and checks whether a storage path exists. If one does, it
 * hands off to FileListActivity and finishes; otherwise it shows a no-SD panel whose retry button
 * repeats the check. Media mount or eject broadcasts rerun the check, and configuration changes
 * rebuild the whole view through initData.
 */
package com.huawei.android.backup.base.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.storage.StorageVolumeUtil;
import app.log.BackupLog;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.activity.BaseActivity;

public class RestoreEntranceActivity extends BaseActivity {
    private static final String TAG = "RestoreEntranceActivity";

    /**
     * Bound in initData and rebound after each configuration change; showProgressLayout and
     * showNoSdLayout toggle these two panels so that only one is visible.
     */
    public LinearLayout progressLayout;

    public LinearLayout noSdLayout;

    @Override
    public String getCustomTitle() {
        return getString(StringIds2.list_fromSDcard);
    }

    @Override
    public void onConfigurationUpdated(Configuration newConfig) {
        super.onConfigurationUpdated(newConfig);
        // Rebuilds the content view, which rebinds the layout fields and reruns the storage check.
        initData();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        super.onClick(v);
        if (v.getId() == IdRes.retry) {
            refreshEntranceView();
        }
    }

    @Override
    public void initViews() {
        String title = getCustomTitle();
        if (title != null && actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void initData() {
        loadEntranceType();
        setContentView(LayoutRes.restore_entrance_activity);
        progressLayout = ViewUtils.findActivityView(this, IdRes.progress_layout);
        noSdLayout = ViewUtils.findActivityView(this, IdRes.nosd_layout);
        TextView retryTextView = ViewUtils.findActivityView(this, IdRes.retry);
        if (retryTextView != null) {
            retryTextView.setOnClickListener(this);
        }
        refreshEntranceView();
        // Acts only if the refresh just above left the no-SD panel visible rather than handing off
        // to FileListActivity.
        hideNoSdLayoutAnimated();
    }

    /*
     * 外部存储挂载或弹出时刷新界面
     */
    @Override
    public void onBackupAction(String intentAction) {
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intentAction)
                || Intent.ACTION_MEDIA_EJECT.equals(intentAction)) {
            BackupLog.logInfo(TAG, "Receive broadcast:", intentAction);
            refreshEntranceView();
        }
    }

    /**
     * A missing key gives 3, while a BadParcelableException leaves the value at 0, which is still
     * stored. Nothing is stored when the intent or its extras are null.
     */
    public void loadEntranceType() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int entranceType = 0;
                try {
                    entranceType = bundle.getInt("entrance_type", 3);
                } catch (BadParcelableException e) {
                    BackupLog.logError(TAG, "get data error");
                }
                HwBackupBaseApplication.getInstance().setState(entranceType);
            }
        }
    }

    /**
     * Acts only when the no-SD panel is visible and the screen is in portrait, setting the panel's
     * height to 30 percent through UiUtil.
     */
    public void hideNoSdLayoutAnimated() {
        if (noSdLayout == null || noSdLayout.getVisibility() != View.VISIBLE
                || !UiUtil.isPortrait(this)) {
            return;
        }

        UiUtil.setViewHeightByPercent(this, noSdLayout, 0.3f);
    }

    public final void refreshEntranceView() {
        // The progress panel is shown first, so it is visible while the storage check for type 3
        // runs.
        showProgressLayout();
        if (StorageVolumeUtil.hasStoragePath(this, 3)) {
            openFileListActivity();
        } else {
            showNoSdLayout();
        }
    }

    public final void openFileListActivity() {
        Intent intent = new Intent(this, FileListActivity.class);
        // The extras tell FileListActivity which storage (3) and action code (114) to use. This
        // activity then finishes, so it is removed from the back stack.
        intent.putExtra("key_storage", 3);
        intent.putExtra("key_action", 114);
        startActivity(intent);
        finish();
    }

    public void showProgressLayout() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (noSdLayout != null) {
            noSdLayout.setVisibility(View.GONE);
        }
    }

    public final void showNoSdLayout() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        if (noSdLayout != null) {
            noSdLayout.setVisibility(View.VISIBLE);
        }
    }
}
