package crypto.aes.cipher;

import android.content.Intent;
import b.n.a.b_2;
import backup.service.BackupServiceContext;

public class ProgressBroadcaster {
    public static int count;

    public static void reportProgress(int decryptedSize, String filePath) {
        count++;
        if (count >= 64) {
            count = 0;

            Intent intent = new Intent();
            intent.setAction("DecryptProgressBroadcast");
            intent.putExtra("KeyDecryptedSize", decryptedSize);
            intent.putExtra("KeyFilePath", filePath);
            b_2 bm = b_2.a(BackupServiceContext.getContext());
            if (bm != null) {
                bm.a(intent);
            }
        }
    }
}
