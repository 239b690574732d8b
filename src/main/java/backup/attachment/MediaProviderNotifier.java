package backup.attachment;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;

import c.c.c.b.backup.store.StoreHandler;

import java.util.List;

/**
 * Tells the media store about files a restore wrote, so the gallery and players list them.
 */
public class MediaProviderNotifier {
    private final Handler.Callback callback;

    public MediaProviderNotifier(Handler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Has the media scanner read each file; the module, folder and store name where they came
     * from.
     */
    public void notifyFiles(Context context, String module, List<String> files, String path, StoreHandler handler) {
        if (context == null || files == null || files.isEmpty()) {
            return;
        }
        MediaScannerConnection.scanFile(context, files.toArray(new String[0]), null, null);
    }
}
