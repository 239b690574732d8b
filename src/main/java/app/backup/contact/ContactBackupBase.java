package app.backup.contact;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Base of the contact modules that this device runs: the contacts of the phone's own accounts
 * (no account, the phone account and the cloud account).
 */
public abstract class ContactBackupBase extends CmccContactBackup {
    private static final String[] LOCAL_ACCOUNT_TYPES = {"com.android.huawei.phone", "com.huawei.hwid"};

    /**
     * Hashes of the contacts seen and still to write in the running backup.
     */
    public HashSet<Integer> existingKeys;

    public HashSet<Integer> pendingKeys;

    /**
     * Bytes written between two progress steps of one percent; 0 when the size is not known.
     */
    public long onePercentSizeInBytes;

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    /**
     * Returns false when the backup is cancelled before it starts.
     */
    public boolean prepareBackup(Handler.Callback callback, Object cookie) {
        return !isAbort();
    }

    /**
     * One percent of the module size that the command passed, or 0 without one.
     */
    public long getOnePercentSize(Bundle moduleBundle) {
        return moduleBundle == null ? 0L : moduleBundle.getLong("ModuleSize", 0L) / 100;
    }

    /**
     * The selection of the raw contacts to back up; its arguments are added to selectionArgs.
     */
    public String buildAccountSelection(Context context, ArrayList<String> selectionArgs) {
        StringBuilder selection = new StringBuilder("deleted = 0 AND (account_type IS NULL OR account_type IN (");
        for (int i = 0; i < LOCAL_ACCOUNT_TYPES.length; i++) {
            selection.append(i == 0 ? "?" : ", ?");
            selectionArgs.add(LOCAL_ACCOUNT_TYPES[i]);
        }
        return selection.append("))").toString();
    }

    /**
     * Hashes of the contacts on the device; the uri is the data table's when null.
     */
    public HashSet<Integer> buildContactHashSet(Context context, Uri uri) {
        return buildContactHashSet(context);
    }

    /**
     * Drops what the restore kept about the device's contacts.
     */
    public void finishRestore(Context context) {
        projection = null;
    }
}
