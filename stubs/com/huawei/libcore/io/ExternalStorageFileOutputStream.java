/*
 * Stand-in for the framework extension's output stream on external storage: writes the file
 * through java.io, as the volume is an ordinary folder on this host.
 */
package com.huawei.libcore.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Writes a file on an external storage volume.
 */
public class ExternalStorageFileOutputStream extends FileOutputStream {
    public ExternalStorageFileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public ExternalStorageFileOutputStream(String path) throws FileNotFoundException {
        super(path);
    }

    public ExternalStorageFileOutputStream(FileDescriptor descriptor) {
        super(descriptor);
    }
}
