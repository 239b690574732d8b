/*
 * Runs the base restore and, only when it returns 4, makes sure each listed directory holds a
 * ".nomedia" file, creating an empty one where it is missing. Creation failures are logged, not
 * raised, and the base result is always returned unchanged.
 */
package backup.soundrecorder;

import android.content.Context;
import android.os.Handler;

import app.backup.file2.ArrayUtils;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;

import backup.attachment.BaseModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NoMediaModule extends BaseModule {
    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        int result = super.onRestore(context, storeHandler, callback, obj);
        if (result != 4) {
            return result;
        }
        // A null or empty list leaves nothing to mark, so the base result is returned as is.
        ArrayList<String> fileList = this.fileList;
        if (fileList == null || fileList.size() == 0) {
            return result;
        }
        int size = this.fileList.size();
        for (int i = 0; i < size; i++) {
            if (!ArrayUtils.isEmpty(new String[]{this.fileList.get(i)})) {
                // The entry is joined with the separator and ".nomedia", so "Sounds" becomes
                // "Sounds/.nomedia" before the storage lookup.
                File sdCardFile = SdCardFileUtils.getSdCardFile(new StringBuilder(this.fileList.get(i)).append(File.separator).append(".nomedia").toString());
                // An existing marker is left untouched.
                if (!sdCardFile.exists()) {
                    try {
                        // createNewFile returns false when the file already exists at that moment,
                        // which is logged rather than treated as an error.
                        if (!sdCardFile.createNewFile()) {
                            BackupLog.logError("UncoupledModuleBase", "noMedia createNewFile false.");
                        }
                    } catch (IOException e) {
                        BackupLog.logError("UncoupledModuleBase", "noMedia createNewFile failed, IOException.");
                    }
                }
            }
        }
        return result;
    }
}
