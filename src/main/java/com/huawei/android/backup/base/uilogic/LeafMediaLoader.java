/*
 * Loads the media modules for one user and category on a background thread, delivers them as a
 * list of module groups and caches the result. Starting delivers the cache when one exists and
 * otherwise forces a load; stopping cancels any load in progress; resetting stops the loader and
 * drops the cache, so the next start loads again. The media type chooses how modules are split and
 * is read each time a load runs.
 */
package com.huawei.android.backup.base.uilogic;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.huawei.android.backup.common.media.MediaFileManager;
import com.huawei.android.backup.common.module.LocalizedModule;
import com.huawei.android.backup.common.module.ModuleGroup;
import com.huawei.android.common.backup.MediaModuleWorker;
import com.huawei.archive.tar.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AsyncTask Loader to loader backup files info.
 *
 */
public class LeafMediaLoader extends AsyncTaskLoader<List<List<LocalizedModule>>> {
    private static final String TAG = "LeafMediaDataLoader";

    /**
     * Last result, kept even while the loader is stopped so a restart can deliver it without
     * loading again.
     */
    private List<List<LocalizedModule>> cachedResult;
    private int userId;
    private String category;
    private int extra;
    private int mediaType;

    // This loader will call MediaFileManager to get backup files info and load data in background thread.
    public LeafMediaLoader(@NonNull Context context, int userId, String category, int extra) {
        super(context);
        this.userId = userId;
        this.category = category;
        this.extra = extra;
    }

    public void setMediaType(int type) {
        mediaType = type;
    }

    @Override
    protected void onStartLoading() {
        LogUtil.logInfo(TAG, " onStartLoading");
        if (cachedResult != null) {
            setResult(cachedResult);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        LogUtil.logInfo(TAG, " onStopLoading");
        cancelLoad();
    }

    @Override
    public void onCanceled(List<List<LocalizedModule>> data) {
        super.onCanceled(data);
        LogUtil.logInfo(TAG, " onCanceled");
    }

    @Override
    protected void onReset() {
        super.onReset();
        LogUtil.logInfo(TAG, " onReset");
        // make sure the loader is stopped
        onStopLoading();
        cachedResult = null;
    }

    @Override
    public List<List<LocalizedModule>> loadInBackground() {
        LogUtil.logInfo(TAG, " loadInBackground");
        ModuleGroup group = MediaModuleWorker.getInstance().findModule(userId, category);
        // An unknown user and category combination yields an empty list, not null.
        if (group == null) {
            return Collections.emptyList();
        }
        ArrayList<LocalizedModule> modules = group.getModules();
        // Type 113 splits the modules by file type; any other value, including the unset 0, splits
        // them by which files exist, using the context, user and extra.
        return mediaType == 113
            ? MediaModuleWorker.getInstance().splitByFileType(modules)
            : MediaFileManager.splitExistingFiles(getContext(), modules, userId, extra);
    }

    @Override
    public void deliverResult(List<List<LocalizedModule>> result) {
        setResult(result);
    }

    /**
     * The result is cached before the started check, so a result that arrives while stopped is
     * still delivered on the next onStartLoading.
     */
    public void setResult(List<List<LocalizedModule>> result) {
        LogUtil.logInfo(TAG, " deliverResult ");
        cachedResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }
}
