package backup.service.cloud.request;

/**
 * To download parameters
 *
 */
public class DownloadParams {
    /**
     * CloudThread.getBuilder uses this as the builder key, and the request stores it as userId.
     */
    public int type;

    public String path;

    public String folder;

    /**
     * This is passed unchanged to the download and contact icon processors.
     */
    public boolean selected;

    /**
     * Construction method for processor parameters
     *
     * @param type     Type used to pick the processor builder
     * @param path     Path passed to the processor
     * @param folder   Folder passed to the processor
     * @param selected Selection flag passed to the processor
     */
    public DownloadParams(int type, String path, String folder, boolean selected) {
        this.type = type;
        this.path = path;
        this.folder = folder;
        this.selected = selected;
    }

    public String getFolder() {
        return this.folder;
    }

    public int getType() {
        return this.type;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
