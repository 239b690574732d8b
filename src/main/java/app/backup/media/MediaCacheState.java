package app.backup.media;

/**
 * Whether the media pages work on the SD card's media (types 512 to 515) rather than the
 * phone's.
 */
public final class MediaCacheState {
    public static boolean sdCardMode = false;

    private MediaCacheState() {
    }

    public static boolean isSdCardMode() {
        return sdCardMode;
    }
}
