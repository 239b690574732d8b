/*
 * Null-tolerant static wrappers that forward calls to modules, adapters, media load tasks and the
 * grid select operation, so callers need no null checks of their own. Getters return a fixed
 * fallback when their target is null, and setters then do nothing. getOperation returns null for a
 * null host, and that null can flow into the other operation wrappers, which then report their
 * defaults. setFuseEnabled, setExtras and setBackupFlag forward to static or singleton APIs
 * instead of a passed-in object.
 */
package com.huawei.android.common.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.common.media.MediaFileUtil;
import com.huawei.android.backup.common.module.BaseModule;
import com.huawei.android.backup.common.module.ExtendedModule;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.common.adapter.GridModuleAdapter;
import com.huawei.android.common.adapter.SelectableAdapter;
import com.huawei.android.common.callback.AppSelectCallback;
import com.huawei.android.common.callback.FragmentHost;
import com.huawei.android.common.config.BackupDataStore;
import com.huawei.android.common.backup.DataGridSelectOperation;
import com.huawei.android.common.backup.MediaFilesLoadTask;

import java.util.List;

public class FragmentHelper {
    public static void setFuseEnabled(boolean enabled) {
        MediaFileUtil.setFuseEnabled(enabled);
    }

    public static void setHideExtra(GridModuleAdapter adapter, boolean hidden) {
        if (adapter != null) {
            adapter.setHideExtra(hidden);
        }
    }

    /**
     * A null module yields -1 here, while getCategory falls back to 0, so the two fallbacks
     * differ.
     */
    public static int getModuleType(BaseModule module) {
        return module == null ? -1 : module.getType();
    }

    public static int getCategory(BaseModule module) {
        return module == null ? 0 : module.getCategory();
    }

    public static void setExpanded(BaseModule module, boolean expanded) {
        if (module != null) {
            module.setExpanded(expanded);
        }
    }

    /**
     * The storage argument is the value handed to setUserId. A null task leaves nothing
     * configured.
     */
    public static void configureLoadTask(MediaFilesLoadTask task,
            int type, String backupPath, int storage) {
        if (task != null) {
            task.setModuleType(type);
            task.setUserId(storage);
            task.setBackupPath(backupPath);
        }
    }

    public static void setSelectionListener(SelectableAdapter adapter,
            AppSelectCallback appSelectCallback) {
        if (adapter != null) {
            adapter.setSelectionListener(appSelectCallback);
        }

    }

    public static DataGridSelectOperation getOperation(FragmentHost fragmentHost) {
        return fragmentHost == null ? null : fragmentHost.getSelectOperation();
    }

    public static List<ExtendedModule> getAppLeafModules(
            DataGridSelectOperation operation) {
        return operation == null ? null : operation.getAppLeafModules();
    }

    /**
     * A null operation reports loaded (true), and isLoading reports false for it, so both checks
     * agree that no load is in progress.
     */
    public static boolean isLoadComplete(DataGridSelectOperation operation) {
        return operation == null ? true : operation.isLoadComplete();
    }

    public static boolean isAppDataFlag(DataGridSelectOperation operation) {
        return operation == null ? false : operation.isAppDataFlag();
    }

    public static boolean isLoading(DataGridSelectOperation operation) {
        return operation == null ? false : operation.isLoading();
    }

    /**
     * Both operation and handler must be non-null, so passing a null handler does not clear one
     * set earlier. setGridHandler follows the same rule.
     */
    public static void setUpdateHandler(DataGridSelectOperation operation,
            Handler handler) {
        if (operation != null && handler != null) {
            operation.setUpdateHandler(handler);
        }
    }

    public static void setForceStopFlag(DataGridSelectOperation operation, int flag) {
        if (operation != null) {
            operation.setForceStopFlag(flag);
        }
    }

    public static void setGridHandler(DataGridSelectOperation operation,
            Handler handler) {
        if (operation != null && handler != null) {
            operation.setGridHandler(handler);
        }
    }

    /**
     * A null module gives a size of 0, whereas getItemCount gives -1 instead of 0.
     */
    public static long getDataSize(ExtendedModule module) {
        return module == null ? 0 : module.getDataSize();
    }

    public static void setItemCount(ExtendedModule module, int count) {
        if (module != null) {
            module.setItemCount(count);
        }
    }

    public static int getItemCount(ExtendedModule module) {
        return module == null ? -1 : module.getItemCount();
    }

    /**
     * A null bundle is ignored, so the singleton store keeps whatever extras it already holds.
     */
    public static void setExtras(Bundle extras) {
        if (extras != null) {
            BackupDataStore.getInstance().setExtras(extras);
        }
    }

    public static void setBackupFlag(boolean flag) {
        BackupUtils.setBackupFlag(flag);
    }
}
