/*
 * Carries the arguments of one media backup or restore task as one object that can be handed to
 * methods such as restoreEncryptedMedia. These are the file name, module type, location, mode,
 * path, callback, an opaque extra object, the StoreHandler and an enabled flag. Four constructors
 * fill different subsets, and any field a constructor skips keeps the Java default of null, 0 or
 * false. Fields are public and only path has a setter, so callers may also read or change them
 * directly.
 */
package app.backup.media2;

import android.os.Handler;

import c.c.c.b.backup.store.StoreHandler;

public class BackupTaskParams {
    public Handler.Callback callback;
    public boolean enabled;
    public String fileName;
    public Object extra;
    public int location;
    public int moduleType;
    public String path;
    /**
     * Holds the StoreHandler given to the module's onRestore; getRequest returns it.
     */
    public StoreHandler request;
    /**
     * In the module onRestore methods this is 1 when the source name comes from the execution
     * parameters and 0 when it comes from the StoreHandler path.
     */
    public int mode;

    public BackupTaskParams(String fileName, int moduleType, int location, int mode, String path, Handler.Callback callback, Object extra, StoreHandler request) {
        this.fileName = fileName;
        this.moduleType = moduleType;
        this.location = location;
        this.mode = mode;
        this.path = path;
        this.callback = callback;
        this.extra = extra;
        this.request = request;
    }

    /**
     * Leaves fileName null, mode 0 and enabled false.
     */
    public BackupTaskParams(int moduleType, int location, String path, Handler.Callback callback, Object extra, StoreHandler request) {
        this.moduleType = moduleType;
        this.location = location;
        this.path = path;
        this.callback = callback;
        this.extra = extra;
        this.request = request;
    }

    public BackupTaskParams(String fileName, int moduleType, int location, int mode, String path, Handler.Callback callback, Object extra, StoreHandler request, boolean enabled) {
        this.fileName = fileName;
        this.moduleType = moduleType;
        this.location = location;
        this.mode = mode;
        this.path = path;
        this.callback = callback;
        this.extra = extra;
        this.request = request;
        this.enabled = enabled;
    }

    /**
     * Sets only path, callback, enabled and extra; moduleType and location stay 0 and fileName and
     * request stay null.
     */
    public BackupTaskParams(String path, Handler.Callback callback, boolean enabled, Object extra) {
        this.path = path;
        this.callback = callback;
        this.extra = extra;
        this.enabled = enabled;
    }

    public int getMode() {
        return this.mode;
    }

    public Handler.Callback getCallback() {
        return this.callback;
    }

    public Object getExtra() {
        return this.extra;
    }

    public int getLocation() {
        return this.location;
    }

    public int getModuleType() {
        return this.moduleType;
    }

    public String getPath() {
        return this.path;
    }

    public String getFileName() {
        return this.fileName;
    }

    public StoreHandler getRequest() {
        return this.request;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
