package app.backup.mms;

import android.net.Uri;

/**
 * MMS system provider uri.
 *
 */
public class MmsUri {
    /**
     * Root mms provider uri, used as the uri of the counted subkey.
     */
    public static final Uri mmsUri = Uri.parse("content://mms");
}
