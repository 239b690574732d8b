package app.archive.tar;

import android.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of files packed into one tar. The size fields stay zero until setSizes runs when the
 * batch is closed.
 */
public class TarBatch implements Comparable<TarBatch> {
    public long fileSize = 0L;
    public long fileCount = 0L;
    public long packageSize = 0L;
    public List<File> files = new ArrayList<File>();

    // method to add file
    public void addFile(File file) {
        this.files.add(file);
    }

    // method to get file
    public List<File> getFiles() {
        return this.files;
    }

    // method to get file size
    public long getFileSize() {
        return fileSize;
    }

    // method to get package size
    public long getPackageSize() {
        return packageSize;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    // setter method to set size
    public void setSizes(long fileSize, long fileCount, long packageSize) {
        this.fileSize = fileSize;
        this.fileCount = fileCount;
        this.packageSize = packageSize;
    }
    // method to get file count
    public long getFileCount() {
        return this.fileCount;
    }
    /**
     * Orders batches by file count, so completedBatches stays sorted with the fewest files first.
     * A null batch compares as equal.
     */
    @Override
    public int compareTo(@NonNull TarBatch batch) {
        // 确保不会空指针异常
        if (batch == null) {
            return 0;
        }
        return (int) (this.fileCount - batch.getFileCount());
    }
}
