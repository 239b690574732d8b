package app.backup.media;

import app.backup.file2.ArrayUtils;

/**
 * Scanned file matched against media.db rows. fillMediaStatus only handles status -1 and sets 0, 1
 * or 4. getValuesForMedia uses name for operation 0 and path for 1. mimeType forms the alternate
 * "Copy <mimeType>" name.
 */
public class MediaFile {
    public String mimeType;
    public String name;
    public String newPath;
    public String path;
    public boolean changed;
    public long dateModified;
    public long size;
    public int status;

    public MediaFile(String path2) {
        this.path = path2;
    }

    public String getName() {
        return this.name;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setNewPath(String newPath2) {
        this.newPath = newPath2;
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

    public void setName(String name2) {
        this.name = name2;
    }

    public void setMimeType(String mimeType2) {
        this.mimeType = mimeType2;
    }

    public long getDateModified() {
        return this.dateModified;
    }

    public void setStatus(int status2) {
        this.status = status2;
    }

    public void setSize(long size2) {
        this.size = size2;
    }

    public void setChanged(boolean changed1) {
        this.changed = changed1;
    }

    public void setDateModified(long dateModified2) {
        this.dateModified = dateModified2;
    }
}
