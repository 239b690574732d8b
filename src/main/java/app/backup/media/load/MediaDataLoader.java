/*
 * Loads a list of ModuleGroup media categories on a background thread for the Android loader
 * framework and caches the last result. Callers set loadType and subType before loading starts.
 * loadType 113 queries device media on the storage volume chosen by subType, 114 and 115 read the
 * categories recorded in a backup file, and 106 queries media by type. Any other loadType gives a
 * null result. onStartLoading delivers the cached list if one exists and otherwise forces a new
 * load.
 */
package app.backup.media.load;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

import app.backup.media.BackedMediaFileManager;
import app.backup.media.MediaFileManager;
import app.backup.storage.StorageVolumeUtil;
import app.cache.model.ModuleGroup;
import app.log.BackupLog;
import app.log.LogUtils;

/**
 * Loads media category info, either from the device or from a backup file.
 */
public class MediaDataLoader extends AsyncTaskLoader<List<ModuleGroup>> {
    public int moduleId;

    public String path;

    /**
     * Passed as needCalSize to getBackedMediaFiles, and used only by the backup branches.
     */
    public boolean flag;

    /**
     * Holds the last delivered result, which is kept while the loader is stopped so that a restart
     * can deliver it without reloading; onReset clears it.
     */
    public List<ModuleGroup> loadedData;

    public int subType;

    public int loadType;

    public MediaDataLoader(Context context, int moduleId, String backupFileName, boolean needCalSize) {
        super(context);
        this.moduleId = moduleId;
        this.path = backupFileName;
        this.flag = needCalSize;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
    public void onReset() {
        super.onReset();
        // Reset first cancels any running load through onStopLoading, then drops the cache so that
        // the next start loads again.
        onStopLoading();

        if (loadedData != null) {
            loadedData = null;
        }
    }

    @Override
    public void onStartLoading() {
        BackupLog.logInfo("MediaDataLoader", " onStartLoading");
        if (loadedData != null) {
            deliverResult(loadedData);
        } else {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        BackupLog.logInfo("MediaDataLoader", " onStopLoading");
        cancelLoad();
    }

    @Override
    public void deliverResult(List<ModuleGroup> data) {
        BackupLog.logInfo("MediaDataLoader", " deliverResult files ");

        // The result is cached before the started check, so data that arrives while the loader is
        // stopped is still kept for the next onStartLoading.
        loadedData = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public List<ModuleGroup> loadInBackground() {
        BackupLog.logInfo("MediaDataLoader", " loadInBackground");
        List<ModuleGroup> groups = null;

        switch (loadType) {
            case 113:
                // Here subType picks the storage volume; in the backup branch it is passed on as
                // the backup sub type.
                String storagePath = StorageVolumeUtil.getStoragePath(getContext(), subType);
                groups = MediaFileManager.queryMediaCategories(getContext(), moduleId, path, storagePath);
                LogUtils.logList(groups);
                break;

            case 114:
            case 115:
                // Media categories stored in the backup
                groups = BackedMediaFileManager.getBackedMediaFiles(getContext(),
                        moduleId,
                        subType,
                        path,
                        flag,
                        null);
                LogUtils.logList(groups);
                break;

            case 106:
                groups = MediaFileManager.queryMediaByType(getContext(), moduleId, path);
                LogUtils.logList(groups);
                break;

            default:
                break;
        }

        return groups;
    }

}
