/*
 * Hosts a MediaModuleSelectFragment for picking the media of one module and passes the chosen
 * totals back to the caller. onUiReady reads the action, storage, module type and two flags from
 * the Intent, with defaults 113, 2, 503, false and false, and takes the shared MediaModuleWorker.
 * initData3 builds the fragment from those fields, so they must be read first, and puts it in
 * IdRes.content; it finishes the activity when no fragment results. returnResult copies the
 * module's sizes and count from the worker into a result Intent with code 30, but only once the
 * fragment reports the selection as confirmed.
 */
package com.huawei.android.common.activity;

import android.app.Fragment;
import android.content.Intent;

import app.backup.media.load.MediaModuleWorker;
import app.log.BackupLog;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;

import com.huawei.android.common.fragment.MediaModuleSelectFragment;

public class MediaSelectDataActivity extends BaseActivity {
    /**
     * Set only by buildParentFragment; it is null until then, or when the action matches no case.
     */
    public MediaModuleSelectFragment parentFragment;
    public int action;
    public int moduleType;
    public boolean newPath;
    public int storage;
    public MediaModuleWorker dataManager;
    public boolean autoBackup;

    @Override
    public void initViews() {
        BackupLog.logInfo("MediaSelectDataActivity", "initTitleView");
    }

    /**
     * Actions 113, 114, 115 and 106 each create the same fragment, configured the same way. Any
     * other action leaves parentFragment as it was, so a first call with action 200 returns null
     * and initData3 finishes the activity.
     */
    public Fragment buildParentFragment() {
        switch (action) {
            case 113:
            case 114:
            case 115:
                parentFragment = MediaModuleSelectFragment.newInstance(moduleType, action, storage, newPath);
                parentFragment.setActionBar(actionBar);
                parentFragment.setPickMode(autoBackup);
                break;
            case 106:
                parentFragment = MediaModuleSelectFragment.newInstance(moduleType, action, storage, newPath);
                parentFragment.setActionBar(actionBar);
                parentFragment.setPickMode(autoBackup);
                break;
            default:
                break;
        }
        return parentFragment;
    }

    /**
     * Without confirmation no result is set here, so the caller receives whatever result was set
     * earlier, or the platform's default canceled result.
     */
    public void returnResult() {
        if (parentFragment.isSelectionConfirmed()) {
            Intent intent = new Intent();
            intent.putExtra("key_module_type", moduleType);
            intent.putExtra("key_module_estimate_size", dataManager.sumModuleSelectedSize(moduleType));
            intent.putExtra("key_module_checked_size", dataManager.sumModuleCheckedSize(moduleType));
            intent.putExtra("key_module_real_size", dataManager.getRealSizeSum(moduleType));
            intent.putExtra("key_module_total_num", dataManager.getTotalNum(moduleType));
            // Result code 30 carries five values for moduleType, all read from the worker when
            // this method is called.
            this.setResult(30, intent);
        } else {
            BackupLog.logInfo("MediaSelectDataActivity", "mParentFragment.getIsClickOkMenu() is false");
        }
    }

    @Override
    public void onUiReady() {
        // Each missing extra takes its default. With no Intent at all, the fields keep their Java
        // defaults (0 and false) and only an error is logged.
        dataManager = MediaModuleWorker.getInstance();
        Intent intent = this.getIntent();
        if (null != intent) {
            action = intent.getIntExtra("key_action", 113);
            storage = intent.getIntExtra("key_storage", 2);
            moduleType = intent.getIntExtra("key_module_type", 503);
            newPath = intent.getBooleanExtra("key_is_newpath", false);
            autoBackup = intent.getBooleanExtra("key_autobackup", false);
        } else {
            BackupLog.logError("MediaSelectDataActivity", "init data fail because of intent is null");
        }
    }

    @Override
    public void onBackupAction(String moduleId) {
        // Every backup action, whatever its moduleId, leads to the storage-change check.
        onBackupActionDone();
    }

    /**
     * A storage change while media are chosen: the page asks before closing when on top, else it
     * closes at once.
     */
    public void onBackupActionDone() {
        checkStorageChanged();
    }

    @Override
    public void initData3() {
        // The layout must be set before the replace, because IdRes.content is the container inside
        // it.
        setContentView(LayoutRes.act_grid_all_select);
        Fragment fragment = buildParentFragment();
        if (fragment != null) {
            getFragmentManager().beginTransaction().replace(IdRes.content, fragment).commit();
        } else {
            BackupLog.logError("MediaSelectDataActivity", "buildParentFragment() is null,invalid...");
            finish();
        }
    }
}
