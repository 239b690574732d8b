/*
 * Reuses all photo backup and restore logic but reports item totals under code 512 as photo_sd.
 */
package app.backup.media2;

import android.content.Context;
import android.os.Bundle;

public class SdPhotoBackupModule extends PhotoBackupModule {
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize, int count) {
        return getModuleBundleByName(context, 512, "photo_sd");
    }
}
