/*
 * Mutable record of one media entry with plain accessors. writeStorageDeviceRecords reads it to
 * build media_config_v2 rows.
 */
package app.backup.media;

public class MediaRecord {
    /**
     * writeStorageDeviceRecords writes this to doc_mime_type, storing 0 as null.
     */
    public int status;
    public int mediaType;
    /**
     * Stored in the media_backup_timestamp column.
     */
    public String path;
    public long size;
    public String fileName;
    public String storePrefix;
    /**
     * writeStorageDeviceRecords cuts this value at /media/ on the first record to locate media.db,
     * so it must contain that segment.
     */
    public String backupTimestamp;

    public void setSize(long size) {
        this.size = size;
    }

    public void setBackupTimestamp(String backupTimestamp) {
        this.backupTimestamp = backupTimestamp;
    }

    public String getBackupTimestamp() {
        return this.backupTimestamp;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public int getStatus() {
        return this.status;
    }

    public String getStorePrefix() {
        return this.storePrefix;
    }

    public String getPath() {
        return this.path;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getSize() {
        return this.size;
    }

    public void setStorePrefix(String storePrefix) {
        this.storePrefix = storePrefix;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
