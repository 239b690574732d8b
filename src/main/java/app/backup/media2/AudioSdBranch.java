/*
 * Answers the data-item total callback with the module bundle for audio_sd and code 513, ignoring
 * the passed totals.
 */
package app.backup.media2;

import android.content.Context;
import android.os.Bundle;

/**
 * AudioSD分支
 */
public class AudioSdBranch extends AudioBackupModule {
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalBytes, int totalCount) {
        return getModuleBundleByName(context, 513, "audio_sd");
    }
}
