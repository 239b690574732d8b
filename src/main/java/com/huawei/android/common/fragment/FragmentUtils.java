/*
 * Null-tolerant static wrappers forward calls to backup modules, adapters, the media load task,
 * the selection operation and app leaf items, so fragment code can call them without checking for
 * null first. Getters fall back to fixed defaults when their target is null, and setters do
 * nothing. Some setters also skip a null handler or listener. getRecorderItems and getBackupItems
 * chain: a provider yields the selection operation, whose app leaf items can then be read, with
 * null passing through both steps. Two methods set global flags on MediaFileUtil and
 * AppFilterUtils, and persistBundle stores saved state in the BackupItemConfig singleton.
 */
package com.huawei.android.common.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.common.mediafile.MediaFileUtil;
import com.huawei.android.backup.common.model.AppLeafItem;
import com.huawei.android.backup.common.model.BackupModule;
import com.huawei.android.backup.service.utils.AppFilterUtils;
import com.huawei.android.common.adapter.GridModuleAdapter;
import com.huawei.android.common.adapter.SelectableAdapter;
import com.huawei.android.common.callback.SelectOperationProvider;
import com.huawei.android.common.callback.SelectionListener;
import com.huawei.android.common.control.BackupSelectOperation;
import com.huawei.android.common.control.MediaFilesLoadTask;
import com.huawei.android.common.util.BackupItemConfig;

import java.util.List;

public class FragmentUtils {
    public static void setMediaScanEnabled(boolean enabled) {
        MediaFileUtil.setEnabled(enabled);
    }

    public static void setItemEnabled(GridModuleAdapter obj, boolean enabled) {
        if (obj != null) {
            obj.setIncludeRcsItems(enabled);
        }
    }

    public static int getBackupModuleType(BackupModule obj) {
        // A null module yields -1 instead of throwing.
        return (obj == null) ? -1 : obj.getModuleType();
    }

    public static int getTotalCount(BackupModule obj) {
        return (obj == null) ? 0 : obj.getTotalNum();
    }

    public static void setItemChecked(BackupModule obj, boolean checked) {
        if (obj != null) {
            obj.setChecked(checked);
        }
    }

    /**
     * Sets user id, task type and backup path in that order; a null task leaves all three unset.
     */
    public static void configureHolder(MediaFilesLoadTask obj, int userId, String backupPath, int taskType) {
        if (obj != null) {
            obj.setUserId(userId);
            obj.setTaskType(taskType);
            obj.setBackupPath(backupPath);
        }
    }

    public static void bindListener(SelectableAdapter obj, SelectionListener listener) {
        // A null listener is ignored, so this method never passes null to setSelectionListener.
        if (obj != null && listener != null) {
            obj.setSelectionListener(listener);
        }
    }

    public static BackupSelectOperation getRecorderItems(SelectOperationProvider obj) {
        return (obj == null) ? null : obj.getSelectOperation();
    }

    /**
     * Null in, null out: callers chaining getRecorderItems into this must still check the returned
     * list for null.
     */
    public static List<AppLeafItem> getBackupItems(BackupSelectOperation obj) {
        return (obj == null) ? null : obj.getAppLeafModules();
    }

    /**
     * A null operation counts as loaded, so callers waiting on the load are not held up when no
     * operation exists, while the running and paused checks below report false for it.
     */
    public static boolean isLoadComplete(BackupSelectOperation obj) {
        return (obj == null) ? true : obj.isLoadComplete();
    }

    public static boolean isSessionRunning(BackupSelectOperation obj) {
        return (obj == null) ? false : obj.isRunning();
    }

    public static boolean isSessionPaused(BackupSelectOperation obj) {
        return (obj == null) ? false : obj.isPaused();
    }

    public static void setSessionHandler(BackupSelectOperation obj, Handler handler) {
        if (obj != null && handler != null) {
            obj.setBackupHandler(handler);
        }
    }

    /**
     * The int state is handed to the operation as its force-stop-background flag.
     */
    public static void setSessionState(BackupSelectOperation obj, int state) {
        if (obj != null) {
            obj.setForceStopBackgroundFlag(state);
        }
    }

    /**
     * Installs the given handler through setGridHandler; a null handler is skipped, so nothing is
     * set to null here.
     */
    public static void clearSessionHandler(BackupSelectOperation obj, Handler handler) {
        if (obj != null && handler != null) {
            obj.setGridHandler(handler);
        }
    }

    /**
     * A null item reports 0L, so summing sizes over items that include nulls adds nothing for
     * them.
     */
    public static long getItemSize(AppLeafItem obj) {
        return (obj == null) ? 0L : obj.getSize();
    }

    public static void setItemProgress(AppLeafItem obj, int progress) {
        if (obj != null) {
            obj.setProgress(progress);
        }
    }

    public static int getItemStatus(AppLeafItem obj) {
        return (obj == null) ? -1 : obj.getStatus();
    }

    public static void persistBundle(Bundle savedState) {
        // A null bundle is skipped, leaving whatever bundle the config singleton already holds.
        if (savedState != null) {
            BackupItemConfig.getInstance().setBundle(savedState);
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        AppFilterUtils.setDebugEnabled(enabled);
    }
}
