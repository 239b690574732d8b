/*
 * Stand-in for the framework extension's file on external storage (memory card, USB drive):
 * on this host such a volume is an ordinary folder, so a plain java.io.File does the work.
 */
package com.huawei.libcore.io;

import java.io.File;

/**
 * A file on an external storage volume.
 */
public class ExternalStorageFile extends File {
    public ExternalStorageFile(String pathname) {
        super(pathname);
    }

    public ExternalStorageFile(String parent, String child) {
        super(parent, child);
    }

    public ExternalStorageFile(File parent, String child) {
        super(parent, child);
    }
}
