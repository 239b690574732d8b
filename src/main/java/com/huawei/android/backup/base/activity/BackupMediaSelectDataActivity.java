/*
 * Lets the user pick individual media files or documents of one module for backup. onUiReady reads
 * the action, storage, module type, doc type and folder path from the Intent, and initData3 puts a
 * BackupMediaLeafSelectFragment in place. onStartupReady starts loader 2, whose
 * LeafMediaDataLoader returns a checked list and an unchecked list. These are stored in
 * ModuleRegistry and given to the fragment, or cached and sent 500 ms later through
 * BackupMediaSelectHandler if the fragment is not ready. finishWithSelection returns the module's
 * item count as result 0x1F.
 */
package com.huawei.android.backup.base.activity;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;

import app.backup.activity.listener.BackupMediaSelectHandler;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.backup.file.LeafMediaDataLoader;
import app.cache.model.FileModule;
import app.callback.PairCallback;
import app.backup.media.load.ModuleRegistry;

import com.huawei.android.backup.base.fragment.BackupMediaLeafSelectFragment;
import com.huawei.android.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义选择界面，选择照片或文档
 *
 */
public class BackupMediaSelectDataActivity extends BaseActivity
        implements PairCallback, LoaderManager.LoaderCallbacks<List<List<FileModule>>> {
    /**
     * Holds the loaded items until the handler can give them to a fragment that is not ready yet.
     */
    public ArrayList<FileModule> selectedItems = new ArrayList<FileModule>();
    public ArrayList<FileModule> deselectedItems = new ArrayList<FileModule>();
    public BackupMediaLeafSelectFragment leafFragment;
    public Handler handler;

    public int action;
    public int storage;
    public int moduleType;
    public int docType;
    public String dirPath;

    public ModuleRegistry dataManager;

    /**
     * Construction method
     */
    public BackupMediaSelectDataActivity() {
        // Created in the constructor, so the handler exists before any lifecycle callback can post
        // to it.
        handler = new BackupMediaSelectHandler(this);
    }

    /**
     * Initialization data
     */
    @Override
    public void onUiReady() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Each key has a default, so a missing extra still gives a usable value.
        action = intent.getIntExtra("key_action", 113);
        storage = intent.getIntExtra("key_storage", 2);
        moduleType = intent.getIntExtra("key_module_type", 503);
        docType = intent.getIntExtra("key_doc_type", 5062);
        dirPath = intent.getStringExtra("key_dir_path");
        dataManager = ModuleRegistry.getInstance();
    }

    @Override
    public void onStartupReady() {
        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses loader 2 if it exists, and otherwise calls onCreateLoader.
        loaderManager.initLoader(2, null, this);
    }

    @Override
    public void initData3() {
        setContentView(LayoutRes.act_grid_all_select);
        Fragment fragment = createLeafFragment();
        getFragmentManager().beginTransaction().replace(IdRes.content, fragment).commit();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onBackupAction(String type) {
        handleBackupAction();
    }

    /**
     * A storage change while media are chosen: the page asks before closing when on top, else it
     * closes at once.
     */
    public void handleBackupAction() {
        checkStorageChanged();
    }

    /**
     * on Create Loader
     *
     * @param id     Loader's id
     * @param bundle Bundle
     * @return Loader
     */
    @Override
    public Loader<List<List<FileModule>>> onCreateLoader(int id, Bundle bundle) {
        LeafMediaDataLoader loader = new LeafMediaDataLoader(this, moduleType, dirPath, storage);
        // The action read from the Intent picks the loader's load mode.
        loader.setLoadMode(action);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<List<FileModule>>> loader, List<List<FileModule>> data) {
        // Exactly two lists are expected: index 0 holds the checked items and index 1 the
        // unchecked ones.
        if (data == null || data.size() != 2) {
            return;
        }
        // The casts need the loader to return ArrayList instances.
        ArrayList<FileModule> checkedList = (ArrayList<FileModule>) data.get(0);
        ArrayList<FileModule> uncheckedList = (ArrayList<FileModule>) data.get(1);

        ArrayList<FileModule> totalModules = new ArrayList<FileModule>();
        totalModules.addAll(checkedList);
        totalModules.addAll(uncheckedList);

        // ModuleRegistry keeps state 2 for checked items and state 1 for unchecked items, which is
        // what finishWithSelection later counts.
        dataManager.setModuleList(moduleType, 2, checkedList);
        dataManager.setModuleList(moduleType, 1, uncheckedList);

        boolean isActivityCreated = leafFragment.isActivityCreated();
        if (isActivityCreated) {
            leafFragment.handleData(totalModules);
        } else {
            selectedItems.clear();
            selectedItems.addAll(checkedList);
            selectedItems.addAll(uncheckedList);
        }
        // the fragment is not ready yet, deliver the cached items later
        if (!isActivityCreated) {
            // Clears any earlier pending retry, so only one delayed message 0 is queued.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<List<FileModule>>> loader) {
        // Clears the lists stored for this module when the loader's data goes away.
        dataManager.setModuleList(moduleType, 2, null);
        dataManager.setModuleList(moduleType, 1, null);
    }

    @Override
    public void onPairChanged(int first, int second) {
    }

    public Fragment createLeafFragment() {
        Bundle arguments = new Bundle();
        arguments.putInt("key_module_type", this.moduleType);
        // The doc type is passed only for module types 506 and 515.
        if (moduleType == 506 || moduleType == 515) {
            arguments.putInt("key_doc_type", this.docType);
        }

        arguments.putInt("key_action", this.action);
        arguments.putString("key_dir_path", dirPath);
        arguments.putInt("key_backup_state", 0x0002);

        leafFragment = new BackupMediaLeafSelectFragment();
        leafFragment.setActionBar(actionBar);
        leafFragment.readArguments(arguments);
        return leafFragment;
    }

    public void finishWithSelection() {
        // Does nothing unless the fragment is in delete mode; in that case no result is set.
        if (!leafFragment.isDeleteMode()) {
            return;
        }
        leafFragment.resetItemStates();

        Intent intent = new Intent();
        intent.putExtra("key_module_type", this.moduleType);
        intent.putExtra("key_dir_path", dirPath);

        int unCheckedNum = dataManager.countModule(moduleType, 1);
        int checkedNum = dataManager.countModule(moduleType, 2);
        // The total of both states is returned; for example, 3 unchecked and 5 checked give 8.
        intent.putExtra("key_module_checked_num", unCheckedNum + checkedNum);
        setResult(0x1F, intent);
    }

    /**
     * Empty and does not call super, so no state is saved for this activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        // Removes the pending retry so it does not run after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Static accessors give BackupMediaSelectHandler and others access to this activity's cache
     * and handler.
     */
    public static ArrayList getSelectedItems(BackupMediaSelectDataActivity activity) {
        return activity.selectedItems;
    }

    public static ArrayList getDeselectedItems(BackupMediaSelectDataActivity activity) {
        return activity.deselectedItems;
    }

    public static Handler getHandler(BackupMediaSelectDataActivity activity) {
        return activity.handler;
    }
}
