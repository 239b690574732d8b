/*
 * Mutable record of one scanned media file. The path is fixed at construction; name, mime type,
 * size, modification time, a status code, a changed flag and a new path are set afterwards.
 * getPath passes the path through ArrayUtils.checkNotNull before returning it.
 */
package app.backup.media;

import app.backup.file2.ArrayUtils;

public class MediaFile {
    public String mimeType;
    public String name;
    public String newPath;
    public String path;
    public boolean changed;
    public long dateModified;
    public long size;
    /**
     * fillMediaStatus examines only files whose status is -1 and sets 0, 1 or 4 from recorded
     * rows. It also builds the copy file name from getMimeType.
     */
    public int status;

    public MediaFile(String path) {
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public String getNewPath() {
        return this.newPath;
    }

    public String getPath() {
        String path2 = this.path;
        ArrayUtils.checkNotNull(path2);
        return path2;
    }

    public long getSize() {
        return this.size;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDateModified() {
        return this.dateModified;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }
}
