/*
 * Reports restore totals for the doc_sd module under module id 515 and inherits all backup and
 * restore work from BaseBackupModule.
 */
package com.huawei.android.backup.service.logic.media;

import android.content.Context;
import android.os.Bundle;

public class DocSdBackupModule extends BaseBackupModule {
    @Override
    protected Bundle onBackupModulesDataItemTotal(Context context, long usedSpace, int logicMaskCode) {
        return getRestoreBundle(context, 515, "doc_sd");
    }
}
