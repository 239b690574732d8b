/*
 * Throttles decryption progress into local broadcasts: only every 64th call sends the running size
 * and file path to receivers in the same app.
 */
package crypto.aes.cipher;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backup.service.BackupServiceContext;

public class ProgressBroadcaster {
    public static int count;

    public static void reportProgress(int decryptedSize, String filePath) {
        count++;
        // count is static and never reset between files, so a new file's first broadcast may come
        // after fewer than 64 of its own calls.
        if (count >= 64) {
            count = 0;

            Intent intent = new Intent();
            intent.setAction("DecryptProgressBroadcast");
            intent.putExtra("KeyDecryptedSize", decryptedSize);
            intent.putExtra("KeyFilePath", filePath);
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(BackupServiceContext.getContext());
            if (bm != null) {
                bm.sendBroadcast(intent);
            }
        }
    }
}
