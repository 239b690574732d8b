/*
 * Reuses PhotoBackupModule's photo backup and restore unchanged, but reports restore totals under
 * module id 512 and the key photo_sd.
 */
package com.huawei.android.backup.service.logic.media;

import android.content.Context;
import android.os.Bundle;

public class PhotoSdBackupModule extends PhotoBackupModule {
    @Override
    protected Bundle onBackupModulesDataItemTotal(Context context, long usedSpace, int logicMaskCode) {
        return getRestoreBundle(context, 512, "photo_sd");
    }
}
