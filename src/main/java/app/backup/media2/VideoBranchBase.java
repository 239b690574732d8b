package app.backup.media2;

/**
 * Video backup and restore module; the SD branch reports under its own id. It takes the document
 * module's steps with the video type, name, folder and extensions.
 */
public class VideoBranchBase extends BaseBackupModule {
    /**
     * Only these extensions are counted in a backup folder.
     */
    public static String[] videoExtensions = {".mp4", ".3gp", ".mkv"};

    public VideoBranchBase() {
        super(505, "video", videoExtensions);
    }
}
