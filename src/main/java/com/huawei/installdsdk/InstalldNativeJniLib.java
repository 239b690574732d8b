package com.huawei.installdsdk;

import c.c.c.b.c.i;

public class InstalldNativeJniLib {

    /**
     * Load failures are only logged, so construction succeeds but unPackTarOrSplit then throws
     * UnsatisfiedLinkError.
     */
    public InstalldNativeJniLib() {
        try {
            i.b("InstalldNativeJniLib", "AudioJniLib is native-lib");
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            i.b("InstalldNativeJniLib", "AudioJniLib-Could not load lib");
        } catch (Exception e) {
            i.b("InstalldNativeJniLib", "AudioJniLib-Could not load lib1");
        }
    }

    public native int unPackTarOrSplit(String pkgPath, int flag);
}
