/*
 * Fills a shared media-module cache with photo, audio, video and document groups, then notifies a
 * Handler with message 12. run picks the work from taskType: 106 queries all four categories in
 * turn on this thread, while 113 and 114 hand four child runnables to TaskExecutor that either
 * scan device storage or read a backup at backupPath. Each child stores its list in
 * MediaModuleWorker, sets its own loaded flag and calls checkInnerMediaLoadOk, which posts the
 * message once all four flags are set. setTaskType, setProgress and setBackupPath must be called
 * before start, since run and the children read them. abortLoad raises a flag that each path
 * checks after querying.
 */
package app.backup.media.load;

import android.os.Handler;

import com.huawei.android.backup.base.HwBackupBaseApplication;

import app.backup.file2.ArrayUtils;
import app.backup.media.BackedMediaFileManager;
import app.backup.media.MediaCacheHelper;
import app.backup.media.MediaFileManager;
import app.backup.media.MediaFileUtil;
import app.backup.storage.StorageVolumeUtil;
import app.cache.model.FileModule;
import app.cache.model.ModuleGroup;
import app.cache.task.TaskExecutor;
import app.log.BackupLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the photo, audio, video and document modules, either from the device or from a backup.
 */
public class MediaFilesLoadTask extends Thread {
    private static final String TAG = "MediaFilesLoadTask";

    /**
     * Receives message 12 when loading finishes; it is never sent for a load that saw the abort
     * flag before finishing.
     */
    private Handler handler;

    /**
     * Singleton taken in the constructor; photos go to the first slot, audio to the second, video
     * to the third and documents to the fourth.
     */
    private MediaModuleWorker cacheManager;

    /**
     * Passed unchanged to StorageVolumeUtil.getStoragePath for device scans and to
     * getBackedMediaFiles for backup reads.
     */
    private int progress;

    /**
     * Any value other than 106, 113 or 114 makes run return without doing anything.
     */
    private int taskType;

    /**
     * Each category has one flag, set only by its own child task after that task has stored its
     * list.
     */
    private AtomicBoolean photoLoaded = new AtomicBoolean(false);

    private AtomicBoolean audioLoaded = new AtomicBoolean(false);

    private AtomicBoolean videoLoaded = new AtomicBoolean(false);

    private AtomicBoolean docLoaded = new AtomicBoolean(false);

    /**
     * Makes sure message 12 is posted at most once per batch, even if two children finish together
     * and both see all four flags set.
     */
    private AtomicBoolean completionSent = new AtomicBoolean(false);

    /**
     * MediaFileUtil's enabled state as captured at batch start; it is written back when the batch
     * completes.
     */
    private boolean mediaInitState;

    /**
     * Derived from backupPath in startRestoreTasks and passed to every backup read.
     */
    private boolean inHuaweiBackup;

    private String backupPath = "";

    /**
     * Never reset, so once abortLoad is called this instance stays aborted for every later run.
     */
    private AtomicBoolean aborted = new AtomicBoolean(false);

    /**
     * MediaFilesLoadTask
     *
     * @param handler handler
     */
    public MediaFilesLoadTask(Handler handler) {
        this.handler = handler;
        cacheManager = MediaModuleWorker.getInstance();
    }

    @Override
    public void run() {
        // Picks the work for this thread; each case returns at once, and the child tasks keep
        // running on TaskExecutor after run has ended.
        switch (taskType) {
            case 106: {
                loadAllModules();
                return;
            }
            case 113:
                startBackupTasks();
                return;
            case 114:
                startRestoreTasks();
                return;
            default:
        }
    }

    /**
     * setProgress
     *
     * @param progress progress
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Clearing completionSent as well lets a new batch on the same instance post its own
     * completion message.
     */
    private void resetLoadFlags() {
        this.photoLoaded.set(false);
        this.audioLoaded.set(false);
        this.videoLoaded.set(false);
        this.docLoaded.set(false);
        this.completionSent.set(false);
    }

    private boolean isAborted() {
        return this.aborted.get();
    }

    private void startBackupTasks() {
        // Captures the enabled state before switching MediaFileUtil off for the device scan;
        // checkInnerMediaLoadOk restores the captured value once all four children are done.
        mediaInitState = MediaFileUtil.isEnabled();
        MediaFileUtil.setEnabled(false);
        resetLoadFlags();

        // The four children run concurrently and finish in no fixed order; whichever sets the last
        // flag triggers completion.
        TaskExecutor.execute(new LoadPicChildTask(true));
        TaskExecutor.execute(new LoadAudioChildTask(true));
        TaskExecutor.execute(new LoadVideoChildTask(true));
        TaskExecutor.execute(new LoadDocChildTask(true));
    }

    private void loadAllModules() {
        HwBackupBaseApplication context = HwBackupBaseApplication.getInstance();
        // The four queries run one after another on this thread; a null result leaves that cache
        // slot as it was.
        ArrayList<ModuleGroup> pictures = (ArrayList<ModuleGroup>) MediaFileManager.queryMediaByType(
                context, 503, "photo");
        if (pictures != null) {
            // Photo, audio and video lists are sorted by ModuleGroup's natural order; the document
            // list is stored in query order.
            Collections.sort(pictures);
            cacheManager.setFirstModules(pictures);
        }
        ArrayList<ModuleGroup> audios = (ArrayList<ModuleGroup>) MediaFileManager.queryMediaByType(
                context, 504, "audio");
        if (audios != null) {
            Collections.sort(audios);
            cacheManager.setSecondModules(audios);
        }
        ArrayList<ModuleGroup> videos = (ArrayList<ModuleGroup>) MediaFileManager.queryMediaByType(
                context, 505, "video");
        if (videos != null) {
            Collections.sort(videos);
            cacheManager.setThirdModules(videos);
        }
        ArrayList<ModuleGroup> docs = (ArrayList<ModuleGroup>) MediaFileManager.queryMediaByType(
                context, 506, "doc");
        if (docs != null) {
            cacheManager.setFourthModules(docs);
        }
        // Abort is checked only after all four queries, so the cache may already hold new lists;
        // only the message is skipped.
        if (isAborted()) {
            BackupLog.logInfo(TAG, "loadAllBackupModules Abort success");
        } else {
            handler.sendEmptyMessage(12);
        }
    }

    private void startRestoreTasks() {
        // For example, a backupPath of "/storage/emulated/0/Huawei/Backup/x" gives true, while
        // null or "" gives false.
        inHuaweiBackup = backupPath != null && backupPath.contains("/Huawei/Backup");
        // Here the state is only captured, not changed, so the restore at completion writes back
        // the same value.
        mediaInitState = MediaFileUtil.isEnabled();
        resetLoadFlags();
        TaskExecutor.execute(new LoadPicChildTask(false));
        TaskExecutor.execute(new LoadAudioChildTask(false));
        TaskExecutor.execute(new LoadVideoChildTask(false));
        TaskExecutor.execute(new LoadDocChildTask(false));
    }

    /**
     * set the task type
     *
     * @param taskType int
     */
    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    /**
     * compareAndSet comes last, so the guard flips only once all four flags are set. For example,
     * after photo, audio and video finish, the call logs "not all"; when doc finishes, it restores
     * MediaFileUtil and sends the message.
     */
    private void checkInnerMediaLoadOk() {
        if (photoLoaded.get() && audioLoaded.get() && videoLoaded.get() && docLoaded.get()
                && completionSent.compareAndSet(false, true)) {
            BackupLog.logInfo(TAG, "checkInnerMediaLoadOk, all loadOk.");
            MediaFileUtil.setEnabled(mediaInitState);
            handler.sendEmptyMessage(12);
        } else {
            BackupLog.logInfo(TAG, "checkInnerMediaLoadOk, not all loadOk.");
        }
    }

    /**
     * abort the task
     */
    public void abortLoad() {
        BackupLog.logInfo(TAG, "Will abort, Pls check next to see isSuccess.");
        // Queries already running are not interrupted; the flag takes effect at the next isAborted
        // check.
        aborted.compareAndSet(false, true);
    }

    /**
     * set backup path
     *
     * @param path path
     */
    public void setBackupPath(String path) {
        this.backupPath = path;
    }

    /**
     * Builds a map from each file's full path to its file path across all groups, then stores it
     * as the MediaCacheHelper diff map for the named category.
     */
    private void saveMediaStateToCache(List<ModuleGroup> mediaModules, String BackupModuleName) {
        BackupLog.logInfo(TAG, "saveMediaStateToCache start, BackupModuleName = ", BackupModuleName);

        // On an empty list or empty name the method returns early, so the helper keeps whatever
        // map it held before.
        if (mediaModules == null || mediaModules.size() <= 0 || ArrayUtils.isAnyEmpty(new String[]{BackupModuleName})) {
            BackupLog.logError(TAG, "mediaModules or name is null");
            return;
        }
        // Capacity is sized from the group count, not the file count, so the map simply grows as
        // files are added.
        Map<String, String> oldFileMap = new HashMap<>(mediaModules.size());
        oldFileMap.clear();
        for (ModuleGroup mgs : mediaModules) {
            if (mgs == null) {
                continue;
            }
            List<FileModule> filesIn = mgs.getFiles();
            if (filesIn == null || filesIn.isEmpty()) {
                continue;
            }
            for (FileModule mi : filesIn) {
                if (mi == null) {
                    continue;
                }
                // If two files share a full path, the later one's file path wins.
                oldFileMap.put(mi.getFullPath(), mi.getFilePath());
            }
        }

        // The name is mapped to a category and the category to a setter; an unrecognised name logs
        // an error and the built map is dropped.
        int category = -1;
        switch (BackupModuleName) {
            case "video":
                category = 0;
                break;
            case "photo":
                category = 1;
                break;
            case "audio":
                category = 2;
                break;
            case "doc":
                category = 3;
                break;
            default:
        }

        switch (category) {
            case 0:
                MediaCacheHelper.getInstance().setMoviesDiffMap(oldFileMap);
                break;
            case 1:
                MediaCacheHelper.getInstance().setPicturesDiffMap(oldFileMap);
                break;
            case 2:
                MediaCacheHelper.getInstance().setAudiosDiffMap(oldFileMap);
                break;
            case 3:
                MediaCacheHelper.getInstance().setDocDiffMap(oldFileMap);
                break;
            default:
                BackupLog.logError(TAG, "[careful]BackupModuleName is not support with ", BackupModuleName);
        }
        BackupLog.logInfo(TAG, "saveMediaStateToCache end.");
    }

    /**
     * Loads photos either by scanning device storage at the path chosen by progress (isBackup
     * true) or by reading them from the backup at backupPath.
     */
    private class LoadPicChildTask implements Runnable {
        private boolean isBackup;

        LoadPicChildTask(boolean isBackup) {
            this.isBackup = isBackup;
        }

        @Override
        public void run() {
            BackupLog.logInfo(TAG, "[TIME] LoadPicChildTask start. isBackup = ", isBackup);
            HwBackupBaseApplication context = HwBackupBaseApplication.getInstance();
            ArrayList<ModuleGroup> pictures;
            if (isBackup) {
                pictures = (ArrayList<ModuleGroup>) MediaFileManager.queryMediaCategories(context,
                        503, "photo",
                        StorageVolumeUtil.getStoragePath(context, progress));
                // The path map is saved before the abort check, so even an aborted scan updates
                // MediaCacheHelper.
                saveMediaStateToCache(pictures, "photo");
            } else {
                pictures = (ArrayList<ModuleGroup>) BackedMediaFileManager.getBackedMediaFiles(context,
                        503, progress, "photo", inHuaweiBackup, backupPath);
            }
            // Returning before photoLoaded is set means this batch can never reach all four flags,
            // so no completion message follows.
            if (isAborted()) {
                BackupLog.logInfo(TAG, "LoadPicChildTask Abort success");
                return;
            }
            if (pictures != null) {
                MediaFilesLoadTask.this.cacheManager.setFirstModules(pictures);
            }
            // The flag is set even when the query returned null, so a failed query still counts as
            // loaded and does not hold up completion.
            photoLoaded.compareAndSet(false, true);
            MediaFilesLoadTask.this.checkInnerMediaLoadOk();
            BackupLog.logInfo(TAG, "[TIME] LoadPicChildTask end.");
        }
    }

    /**
     * Same flow as the photo task, using 504, the "audio" name and the cache's second slot.
     */
    private class LoadAudioChildTask implements Runnable {
        private boolean isBackup;

        LoadAudioChildTask(boolean isBackup) {
            this.isBackup = isBackup;
        }

        @Override
        public void run() {
            BackupLog.logInfo(TAG, "[TIME] LoadAudioChildTask start. isBackup = ", isBackup);
            HwBackupBaseApplication context = HwBackupBaseApplication.getInstance();
            ArrayList<ModuleGroup> audios;
            if (isBackup) {
                audios = (ArrayList<ModuleGroup>) MediaFileManager.queryMediaCategories(context,
                        504, "audio",
                        StorageVolumeUtil.getStoragePath(context, progress));
                saveMediaStateToCache(audios, "audio");
            } else {
                audios = (ArrayList<ModuleGroup>) BackedMediaFileManager.getBackedMediaFiles(context,
                        504, progress, "audio", inHuaweiBackup, backupPath);
            }
            // As with photos, an abort leaves audioLoaded unset and blocks completion for this
            // batch.
            if (isAborted()) {
                BackupLog.logInfo(TAG, "LoadAudioChildTask Abort success");
                return;
            }
            if (audios != null) {
                MediaFilesLoadTask.this.cacheManager.setSecondModules(audios);
            }
            audioLoaded.compareAndSet(false, true);
            MediaFilesLoadTask.this.checkInnerMediaLoadOk();
            BackupLog.logInfo(TAG, "[TIME] LoadAudioChildTask end.");
        }
    }

    /**
     * Same flow as the photo task, using 505, the "video" name and the cache's third slot.
     */
    private class LoadVideoChildTask implements Runnable {
        private boolean isBackup;

        LoadVideoChildTask(boolean isBackup) {
            this.isBackup = isBackup;
        }

        @Override
        public void run() {
            BackupLog.logInfo(TAG, "[TIME] LoadVideoChildTask start. isBackup = ", isBackup);
            HwBackupBaseApplication context = HwBackupBaseApplication.getInstance();
            ArrayList<ModuleGroup> videos;
            if (isBackup) {
                videos = (ArrayList<ModuleGroup>) MediaFileManager.queryMediaCategories(context,
                        505, "video",
                        StorageVolumeUtil.getStoragePath(context, progress));
                saveMediaStateToCache(videos, "video");
            } else {
                videos = (ArrayList<ModuleGroup>) BackedMediaFileManager.getBackedMediaFiles(context,
                        505, progress, "video", inHuaweiBackup, backupPath);
            }
            if (isAborted()) {
                BackupLog.logInfo(TAG, "LoadVideoChildTask Abort success");
                return;
            }
            if (videos != null) {
                MediaFilesLoadTask.this.cacheManager.setThirdModules(videos);
            }
            // Set even for a null result, so the missing list does not stop completion.
            videoLoaded.compareAndSet(false, true);
            MediaFilesLoadTask.this.checkInnerMediaLoadOk();
            BackupLog.logInfo(TAG, "[TIME] LoadVideoChildTask end.");
        }
    }

    /**
     * Same flow as the photo task, using 506, the "doc" name and the cache's fourth slot.
     */
    private class LoadDocChildTask implements Runnable {
        private boolean isBackup;

        LoadDocChildTask(boolean isBackup) {
            this.isBackup = isBackup;
        }

        @Override
        public void run() {
            BackupLog.logInfo(TAG, "[TIME] LoadDocChildTask start. isBackup = ", isBackup);
            HwBackupBaseApplication context = HwBackupBaseApplication.getInstance();
            ArrayList<ModuleGroup> docs;
            if (isBackup) {
                docs = (ArrayList<ModuleGroup>) MediaFileManager.queryMediaCategories(context, 506, "doc",
                        StorageVolumeUtil.getStoragePath(context, progress));
                // The document path map is stored through setDocDiffMap, before the abort check.
                saveMediaStateToCache(docs, "doc");
            } else {
                docs = (ArrayList<ModuleGroup>) BackedMediaFileManager.getBackedMediaFiles(context,
                        506, progress, "doc", inHuaweiBackup, backupPath);
            }
            if (isAborted()) {
                BackupLog.logInfo(TAG, "LoadDocChildTask Abort success");
                return;
            }
            if (docs != null) {
                MediaFilesLoadTask.this.cacheManager.setFourthModules(docs);
            }
            // The doc flag is often the last one set, and then the following check posts the
            // completion message.
            docLoaded.compareAndSet(false, true);
            MediaFilesLoadTask.this.checkInnerMediaLoadOk();
            BackupLog.logInfo(TAG, "[TIME] LoadDocChildTask end.");
        }
    }
}
