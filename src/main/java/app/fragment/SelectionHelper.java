/*
 * Static wrappers that forward one call each to adapters, modules, selection operations, a load
 * task or global switches. Every method that takes a target object checks it for null first;
 * applyResult is the only one that makes more than one delegate call. On null, setters do nothing
 * and getters return a neutral value: -1 for type and status, 0 for counts and sizes, null for
 * lists and operations, and false for the boolean checks. isTaskFinished is the exception and
 * returns true.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;

import app.backup.execute.GridModuleAdapter;
import app.backup.execute.RecyclerSelectionAdapter;
import app.backup.execute.SelectableAdapter;
import app.backup.file2.ArrayUtils;
import app.backup.media.MediaFileUtil;
import app.backup.media.load.DataGridSelectOperation;
import app.backup.media.load.MediaFilesLoadTask;
import app.cache.model.AppModule;
import app.cache.model.BaseModule;
import app.callback.IndexCallback;
import app.callback.SelectionCallback;
import app.common.ui.DialogConfig;

import java.util.List;

public class SelectionHelper {
    public static void setShowHiddenTypes(GridModuleAdapter adapter, boolean value) {
        if (adapter == null) {
            return;
        }
        adapter.setShowHiddenTypes(value);
    }

    /**
     * Has no target to check; it only passes the flag to MediaFileUtil.setEnabled.
     */
    public static void setLogEnabled(boolean value) {
        MediaFileUtil.setEnabled(value);
    }

    /**
     * True only for a non-null operation whose isKeyWordSet returns true.
     */
    public static boolean isTaskRunning(DataGridSelectOperation op) {
        return op != null && op.isKeyWordSet();
    }

    /**
     * True only for a non-null operation whose isContactsAndAppsReady returns true.
     */
    public static boolean isTaskPaused(DataGridSelectOperation op) {
        return op != null && op.isContactsAndAppsReady();
    }

    public static int getModuleType(BaseModule module) {
        if (module == null) {
            return -1;
        }
        return module.getType();
    }

    /**
     * Reads getCheckedCount, so the value is the number of checked entries the module reports.
     */
    public static int getTotalCount(BaseModule module) {
        if (module == null) {
            return 0;
        }
        return module.getCheckedCount();
    }

    /**
     * Forwards the flag to the module's setReadOnly.
     */
    public static void setAllChecked(BaseModule module, boolean value) {
        if (module == null) {
            return;
        }
        module.setReadOnly(value);
    }

    /**
     * A missing operation counts as finished; otherwise isAllChecked decides.
     */
    public static boolean isTaskFinished(DataGridSelectOperation op) {
        return op == null || op.isAllChecked();
    }

    /**
     * Sets the type, then the progress, then the backup path on the load task, in that order.
     */
    public static void applyResult(MediaFilesLoadTask task, int type, String path, int progress) {
        if (task == null) {
            return;
        }
        task.setTaskType(type);
        task.setProgress(progress);
        task.setBackupPath(path);
    }

    /**
     * Both the operation and the handler must be non-null; a null handler is ignored rather than
     * clearing the current one.
     */
    public static void setNotifyHandler(DataGridSelectOperation op, Handler handler) {
        if (op == null || handler == null) {
            return;
        }
        op.setNotifyHandler(handler);
    }

    public static int getItemStatus(AppModule module) {
        if (module == null) {
            return -1;
        }
        return module.getAppCheckType();
    }

    /**
     * A null listener is still passed through to the adapter; only a null adapter is skipped.
     */
    public static void addOnSelectListener(SelectableAdapter adapter, IndexCallback listener) {
        if (adapter == null) {
            return;
        }
        adapter.setListener(listener);
    }

    public static void addOnIndexListener(RecyclerSelectionAdapter adapter, IndexCallback listener) {
        if (adapter == null) {
            return;
        }
        adapter.setListener(listener);
    }

    /**
     * Returns null for a missing callback, so callers must still check the result.
     */
    public static DataGridSelectOperation getSelectionOperation(SelectionCallback callback) {
        if (callback == null) {
            return null;
        }
        return callback.getSelection();
    }

    public static List<AppModule> getItemList(DataGridSelectOperation op) {
        if (op == null) {
            return null;
        }
        return op.getAppLeafModules();
    }

    /**
     * Uses the same guard as setNotifyHandler, but installs the grid handler instead.
     */
    public static void addHandler(DataGridSelectOperation op, Handler handler) {
        if (op == null || handler == null) {
            return;
        }
        op.setGridHandler(handler);
    }

    /**
     * The status value is stored as the operation's force-stop flag.
     */
    public static void setTaskStatus(DataGridSelectOperation op, int status) {
        if (op == null) {
            return;
        }
        op.setForceStopFlag(status);
    }

    public static long getItemSize(AppModule module) {
        if (module == null) {
            return 0L;
        }
        return module.getApkSize();
    }

    public static void setItemSelected(AppModule module, boolean selected) {
        if (module == null) {
            return;
        }
        module.setChecked(selected);
    }

    public static void setItemStatus(AppModule module, int status) {
        if (module == null) {
            return;
        }
        module.setAppCheckType(status);
    }

    /**
     * Stores the bundle as extras on the DialogConfig singleton; a null bundle leaves the previous
     * extras in place.
     */
    public static void saveBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        DialogConfig.getInstance().setExtras(bundle);
    }

    /**
     * Passes the flag to ArrayUtils.setEnabled; along with setLogEnabled, this is one of the two
     * global switches in this class.
     */
    public static void setVerbose(boolean value) {
        ArrayUtils.setEnabled(value);
    }
}
