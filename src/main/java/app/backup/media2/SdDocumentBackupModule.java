/*
 * Reports documents under module code 515 with the name doc_sd; everything else comes from
 * BaseBackupModule.
 */
package app.backup.media2;

import android.content.Context;
import android.os.Bundle;

public class SdDocumentBackupModule extends BaseBackupModule {
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize, int count) {
        return getModuleBundleByName(context, 515, "doc_sd");
    }
}
