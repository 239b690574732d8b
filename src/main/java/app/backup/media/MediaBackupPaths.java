/*
 * Holds the fixed locations under which backed-up media are filed by type. Seven absolute
 * directory strings are built on the backup root returned by BackupConstant.BackupPath. Two rule
 * lists, each with seven MediaPathRule entries, pair a media type code with a relative folder path
 * and a boolean flag. Both lists are filled once by the static initializer when the class first
 * loads. They are public, mutable ArrayLists, so every caller shares and sees the same instances.
 */
package app.backup.media;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.ArrayList;

/**
 * Only static members are declared here, so no instance is needed.
 */
public class MediaBackupPaths {

    /**
     * 图片的备份目录
     */
    public static final String picturesDirPath =
            BackupConstant.BackupPath.getHuaweiBackupDirP()
                    + "/media/pictures";

    /**
     * 照片的备份目录
     */
    public static final String photoDirPath =
            BackupConstant.BackupPath.getHuaweiBackupDirP()
                    + "/media/photo";

    /**
     * 影片的备份目录
     */
    public static final String moviesDirPath =
            BackupConstant.BackupPath.getHuaweiBackupDirP()
                    + "/media/movies";

    /**
     * 视频的备份目录
     */
    public static final String videoDirPath =
            BackupConstant.BackupPath.getHuaweiBackupDirP()
                    + "/media/video";

    /**
     * 音频的备份目录
     */
    public static final String audiosDirPath =
            BackupConstant.BackupPath.getHuaweiBackupDirP()
                    + "/media/audios";

    /**
     * 录音的备份目录
     */
    public static final String recordingDirPath =
            BackupConstant.BackupPath.getHuaweiBackupDirP()
                    + "/media/recording";

    /**
     * 文档的备份目录
     */
    public static final String docDirPath =
            BackupConstant.BackupPath.getHuaweiBackupDirP()
                    + "/media/doc";

    /**
     * 媒体类型与备份路径的规则
     */
    public static final ArrayList<MediaPathRule> defaultBackupRules = new ArrayList<MediaPathRule>(7);

    /**
     * 另一种目录结构下的媒体类型与备份路径的规则
     */
    public static final ArrayList<MediaPathRule> alternateBackupRules = new ArrayList<MediaPathRule>(7);

    // 类型：503 图片，504 音频，505 视频，506 文档
    static {
        // The entries follow the order of the directory constants above. Each type code gets two
        // entries, the first flagged true and the second false, except 506, which has only a true
        // entry. What the flag means is decided by MediaPathRule and its users.
        defaultBackupRules.add(new MediaPathRule(
                503,
                "/VendorBackup/media/pictures",
                true
        ));

        defaultBackupRules.add(new MediaPathRule(
                503,
                "/VendorBackup/media/photo",
                false
        ));

        defaultBackupRules.add(new MediaPathRule(
                505,
                "/VendorBackup/media/movies",
                true
        ));

        defaultBackupRules.add(new MediaPathRule(
                505,
                "/VendorBackup/media/video",
                false
        ));

        defaultBackupRules.add(new MediaPathRule(
                504,
                "/VendorBackup/media/audios",
                true
        ));

        defaultBackupRules.add(new MediaPathRule(
                504,
                "/VendorBackup/media/recording",
                false
        ));

        defaultBackupRules.add(new MediaPathRule(
                506,
                "/VendorBackup/media/doc",
                true
        ));

        // These are the same seven type-and-flag pairs in the same order as the default list. Only
        // the root segment of each path differs, so index i in one list matches index i in the
        // other.
        alternateBackupRules.add(new MediaPathRule(
                503,
                "/Vendor/Backup/media/pictures",
                true
        ));

        alternateBackupRules.add(new MediaPathRule(
                503,
                "/Vendor/Backup/media/photo",
                false
        ));

        alternateBackupRules.add(new MediaPathRule(
                505,
                "/Vendor/Backup/media/movies",
                true
        ));

        alternateBackupRules.add(new MediaPathRule(
                505,
                "/Vendor/Backup/media/video",
                false
        ));

        alternateBackupRules.add(new MediaPathRule(
                504,
                "/Vendor/Backup/media/audios",
                true
        ));

        alternateBackupRules.add(new MediaPathRule(
                504,
                "/Vendor/Backup/media/recording",
                false
        ));

        alternateBackupRules.add(new MediaPathRule(
                506,
                "/Vendor/Backup/media/doc",
                true
        ));
    }
}
