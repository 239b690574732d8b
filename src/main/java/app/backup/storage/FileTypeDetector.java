/*
 * Maps a file to a numeric type code from its name alone. It takes the text after the last dot,
 * lower-cases it and looks it up in a table of extension groups, where each group starts with its
 * code. The file itself is never opened.
 */
package app.backup.storage;

import java.io.File;
import java.util.Locale;

/**
 * Tells a media file's type from its name: 503 image, 504 audio, 505 video, and documents as
 * 5061 text, 5062 word, 5063 sheet, 5064 slides, 5065 pdf or 506 another document; -1 for
 * anything else.
 */
public final class FileTypeDetector {
    /**
     * Each row's first entry is its code as text, which getFileType turns into a number with
     * Integer.parseInt, so every code must stay a decimal int. Rows are searched top to bottom, so
     * an extension listed twice takes the first row's code.
     */
    private static final String[][] EXTENSIONS = {
        {"503", "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "dng"},
        {"504", "mp3", "aac", "amr", "m4a", "ogg", "wav", "flac", "mid", "awb", "3ga"},
        {"505", "mp4", "3gp", "mkv", "avi", "mov", "webm", "ts", "m4v", "wmv", "flv"},
        {"5061", "txt"},
        {"5062", "doc", "docx", "wps", "rtf"},
        {"5063", "xls", "xlsx", "et", "csv"},
        {"5064", "ppt", "pptx", "dps"},
        {"5065", "pdf"},
        {"506", "epub", "chm", "odt", "ods", "odp", "xml", "htm", "html"}
    };

    private FileTypeDetector() {
    }

    public static int getFileType(File file) {
        if (file == null) {
            return -1;
        }
        String name = file.getName();
        // Only the last dot counts, so "clip.mp4.txt" gives "txt" and then 5061. A name that ends
        // in a dot yields an empty extension, which matches no row.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return -1;
        }
        // Locale.ROOT makes case folding the same on every device, so "PHOTO.JPG" becomes "jpg"
        // and then 503.
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String[] group : EXTENSIONS) {
            for (int i = 1; i < group.length; i++) {
                if (group[i].equals(extension)) {
                    return Integer.parseInt(group[0]);
                }
            }
        }
        return -1;
    }
}
