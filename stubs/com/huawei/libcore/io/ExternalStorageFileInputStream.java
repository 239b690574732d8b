/*
 * Stand-in for the framework extension's input stream on external storage: reads the file
 * through java.io, as the volume is an ordinary folder on this host.
 */
package com.huawei.libcore.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reads a file on an external storage volume.
 */
public class ExternalStorageFileInputStream extends FileInputStream {
    public ExternalStorageFileInputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public ExternalStorageFileInputStream(String path) throws FileNotFoundException {
        super(path);
    }

    public ExternalStorageFileInputStream(FileDescriptor descriptor) {
        super(descriptor);
    }
}
