/*
 * Answers the data-item total callback with the module bundle for video_sd and code 514, ignoring
 * the passed totals.
 */
package app.backup.media2;

import android.content.Context;
import android.os.Bundle;

/**
 * VideoSD分支
 */
public class VideoSdBranch extends VideoBranchBase {
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalBytes, int totalCount) {
        return getModuleBundleByName(context, 514, "video_sd");
    }
}
