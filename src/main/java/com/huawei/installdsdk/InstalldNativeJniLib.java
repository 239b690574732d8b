package com.huawei.installdsdk;

import app.log.BackupLog;

public class InstalldNativeJniLib {

    /**
     * Load failures are only logged, so construction succeeds but unPackTarOrSplit then throws
     * UnsatisfiedLinkError.
     */
    public InstalldNativeJniLib() {
        try {
            BackupLog.i("InstalldNativeJniLib", "AudioJniLib is native-lib");
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            BackupLog.i("InstalldNativeJniLib", "AudioJniLib-Could not load lib");
        } catch (Exception e) {
            BackupLog.i("InstalldNativeJniLib", "AudioJniLib-Could not load lib1");
        }
    }

    public native int unPackTarOrSplit(String pkgPath, int flag);
}
