package app.backup.common.base.task;

import android.content.Context;
import android.os.Handler;

import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.logic.BackupObject;

/**
 * Base of the tasks that move one app's data: the context, the module's store, the progress
 * callback, the app's package name and the object handed back with each message.
 */
public class BackupTask {
    protected final Context context;

    protected final StoreHandler store;

    protected final Handler.Callback callback;

    protected final String apkPkgName;

    protected final Object callbackData;

    public BackupTask(Context context, StoreHandler storeHandler, Handler.Callback callback, String apkPkgName,
        Object callbackData) {
        this.context = context;
        this.store = storeHandler;
        this.callback = callback;
        this.apkPkgName = apkPkgName;
        this.callbackData = callbackData;
    }

    /**
     * True once the running backup or restore was stopped.
     */
    public static boolean isAborted() {
        return BackupObject.isAbort();
    }
}
