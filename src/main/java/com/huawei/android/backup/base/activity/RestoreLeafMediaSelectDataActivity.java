/*
 * Hosts a MediaLeafSelectFragment for one module and directory, and reports the selection back to
 * the caller when the screen closes. initData reads the module, action, storage, document type and
 * directory from the intent. initTitleView inflates a custom action bar view whose title and
 * number views createFragment hands to the fragment, so those views must exist before initView
 * calls createFragment. finish calls returnResult, which sets result 31 with the counts only when
 * the fragment reports a change.
 */
package com.huawei.android.backup.base.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.backup.base.AppResources;
import com.huawei.android.backup.base.uihelp.LayoutUtil;
import com.huawei.android.backup.base.uihelp.ViewUtils;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.fragment.MediaLeafSelectFragment;
import com.huawei.android.common.manager.MediaDataManager;

/**
 * Real file category leaf level file selection
 *
 */
public class RestoreLeafMediaSelectDataActivity extends BaseActivity {
    protected MediaLeafSelectFragment fragment;

    protected int moduleType;

    protected int docType;

    protected String dirPath;

    protected int storageType;

    protected int action;

    private View actionBarView;

    protected TextView titleView;

    protected TextView numberView;

    protected MediaDataManager mediaManager;

    public MediaLeafSelectFragment createFragment() {
        // Module 506 builds the document variant, which also takes docType; any other module uses
        // newInstance without it.
        if (moduleType == 506) {
            fragment = MediaLeafSelectFragment.newDocumentInstance(moduleType, docType, action, dirPath);
        } else {
            fragment = MediaLeafSelectFragment.newInstance(moduleType, action, dirPath);
        }

        fragment.setActionBarViews(mActionBar, actionBarView, titleView, numberView);
        return fragment;
    }

    @Override
    protected void initData() {
        mediaManager = MediaDataManager.getInstance();

        Intent intent = getIntent();
        if (intent != null) {
            // Each missing extra takes its default: action 113, storage 2 and module 503; without
            // an intent every field keeps 0 or null.
            action = intent.getIntExtra("key_action", 113);
            storageType = intent.getIntExtra("key_storage", 2);
            moduleType = intent.getIntExtra("key_module_type", 503);
            // docType is read only for module 506, the one case where createFragment uses it; for
            // other modules it stays 0.
            if (moduleType == 506) {
                docType = intent.getIntExtra("key_doc_type", 5062);
            }
            dirPath = intent.getStringExtra("key_dir_path");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setAttribute() {
    }

    @Override
    protected void initTitleView() {
        // Split-mode tablets are checked first, then cp3, and the standard layout covers the rest.
        if (LayoutUtil.isSplitMode(this.getApplicationContext()) && LayoutUtil.isTablet(this)) {
            actionBarView = LayoutInflater.from(this).inflate(AppResources.layout.actionbar_number_title_spitmode, null);
        } else if (LayoutUtil.isCp3()) {
            actionBarView = LayoutInflater.from(this).inflate(AppResources.layout.actionbar_number_title_cp3, null);
        } else {
            actionBarView = LayoutInflater.from(this).inflate(AppResources.layout.actionbar_number_title, null);
        }

        titleView = (TextView) ViewUtils.findView(actionBarView, AppResources.id.action_bar_title);
        numberView = (TextView) ViewUtils.findView(actionBarView, AppResources.id.action_bar_number);

        // The number badge starts hidden.
        numberView.setVisibility(View.GONE);
        if (LayoutUtil.isPadDevice()) {
            // setTextSize(float) takes the size in scaled pixels.
            titleView.setTextSize(15.0F);
            numberView.setTextSize(10.0F);
            numberView.setBackground(getResources().getDrawable(AppResources.drawable.pic_ab_number));
            titleView.setTextColor(getResources().getColor(AppResources.color.white));
        } else {
            numberView.setBackground(getResources().getDrawable(AppResources.drawable.actionbar_title_shape));
        }
    }

    @Override
    protected void initView() {
        setContentView(AppResources.layout.act_grid_all_select);

        // Replaces whatever the content container holds; commit schedules the transaction rather
        // than running it at once.
        getFragmentManager().beginTransaction().replace(AppResources.id.content, createFragment()).commit();
    }

    @Override
    public void finish() {
        // returnResult must run before super.finish, because a result set with setResult only
        // reaches the caller if it is set before the activity finishes.
        returnResult();

        super.finish();
    }

    protected void returnResult() {
        // The fragment's selection state is refreshed before isSelectionChanged and the counts are
        // read.
        fragment.refreshSelectedState();

        // When nothing changed no result is set here, so the caller gets whatever was set earlier,
        // RESULT_CANCELED by default.
        if (fragment.isSelectionChanged()) {
            Intent intent = new Intent();
            intent.putExtra("key_module_type", moduleType);
            intent.putExtra("key_dir_path", dirPath);
            intent.putExtra("key_module_checked_num", fragment.getCheckedCount());
            // Only action 115 also gets key_module_total_num.
            if (action == 115) {
                intent.putExtra("key_module_total_num", fragment.getTotalCount());
            }
            setResult(31, intent);
        }
    }

    @Override
    protected void doWithSDCardStateChange(String state) {
        // The state string is ignored; every change goes to the base class's
        // procSDCardStateChange.
        procSDCardStateChange();
    }
}
