/*
 * Loads, off the main thread, the file modules under one path for one user, split into groups, and
 * caches the last result so that a restart delivers it without reloading. Loading mode 113 splits
 * by sort mode through MediaModuleWorker, and any other mode goes to
 * MediaFileManager.splitExistingFiles with the category. A reset drops the cache and cancels any
 * running load.
 */
package app.backup.file;

import android.content.AsyncTaskLoader;
import android.content.Context;

import androidx.annotation.NonNull;

import app.backup.media.MediaFileManager;
import app.backup.media.load.MediaModuleWorker;
import app.cache.model.FileModule;
import app.cache.model.ModuleGroup;
import app.log.BackupLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多媒体叶子文件数据加载
 */
public class LeafMediaDataLoader extends AsyncTaskLoader<List<List<FileModule>>> {
    public int userId;
    public String path;
    public List<List<FileModule>> cachedData;
    public int category;
    /**
     * Defaults to 0 and is read in loadInBackground, so it must be set before loading starts.
     */
    public int loadMode;

    public LeafMediaDataLoader(@NonNull Context context, int userId, String path, int category) {
        super(context);
        this.userId = userId;
        this.path = path;
        this.category = category;
    }

    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
    }

    @Override
    public void onCanceled(List<List<FileModule>> data) {
        super.onCanceled(data);
        BackupLog.logInfo("LeafMediaDataLoader", " onCanceled");
    }

    @Override
    public void onReset() {
        super.onReset();
        BackupLog.logInfo("LeafMediaDataLoader", " onReset");
        onStopLoading();
        // Dropping the cache makes the next onStartLoading force a fresh load.
        this.cachedData = null;
    }

    @Override
    public void onStartLoading() {
        BackupLog.logInfo("LeafMediaDataLoader", " onStartLoading");
        if (cachedData != null) {
            deliverResult(cachedData);
        } else {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        BackupLog.logInfo("LeafMediaDataLoader", " onStopLoading");
        cancelLoad();
    }

    @Override
    public void deliverResult(List<List<FileModule>> data) {
        BackupLog.logInfo("LeafMediaDataLoader", " deliverResult ");
        // Cached even when the loader is stopped, so the data is handed over at the next start.
        cachedData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public List<List<FileModule>> loadInBackground() {
        BackupLog.logInfo("LeafMediaDataLoader", " loadInBackground");
        ModuleGroup moduleGroup = MediaModuleWorker.getInstance().findModuleByPath(userId, path);
        if (moduleGroup == null) {
            // An unknown path yields an empty result instead of null.
            return Collections.emptyList();
        }
        ArrayList<FileModule> finalFileModules = moduleGroup.getFiles();
        if (loadMode == 113) {
            return MediaModuleWorker.getInstance().splitBySortMode(finalFileModules);
        }
        return MediaFileManager.splitExistingFiles(getContext(), finalFileModules, userId, category);
    }
}
