/*
 * Stores the success count from a backup callback into the module info under "notes", releases the
 * store handler when the resulting record total is below one, and returns that total.
 */
package backup.module;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import c.c.c.b.backup.store.StoreHandler;

public class BackupRecordCounter
{
  public static int applyBackupResult(BackupFileModuleInfo info, BackupObject.ObjectCallbackData callbackData, StoreHandler storeHandler)
  {
    // A null info returns 0 and leaves the handler untouched.
    if (info == null) {
      return 0;
    }
    int i;
    if (callbackData != null) {
      i = callbackData.getSuccessMessageNum();
    } else {
      i = 0;
    }
    info.setBackupModuleInfo(i, 8, "notes");
    if ((info.getRecordTotal() < 1) && (storeHandler != null)) {
      storeHandler.release();
    }
    return info.getRecordTotal();
  }
}
