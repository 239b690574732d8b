package app.backup.contact;

import android.content.Context;
import android.os.Bundle;

import app.log.BackupLog;

/**
 * Estimates what a contact backup takes.
 */
public final class ContactSizeHelper {
    private ContactSizeHelper() {
    }

    /**
     * The module's count and estimated size (count times the size of one contact).
     */
    public static Bundle buildDataItemTotal(Context context, int count, long sizeOfOne, long availableSpace) {
        Bundle bundle = new Bundle();
        long size = count * sizeOfOne;
        if (size > availableSpace) {
            BackupLog.logWarn("ContactSizeHelper", "contacts need more space than is free.");
        }
        bundle.putInt("contact", count);
        bundle.putInt("ModuleCount", count);
        bundle.putLong("ModuleSize", size);
        return bundle;
    }

    /**
     * The free bytes of the app's data folder.
     */
    public static long getAvailableSpace(Context context) {
        return context.getFilesDir().getUsableSpace();
    }
}
