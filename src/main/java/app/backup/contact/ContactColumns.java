package app.backup.contact;

import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;

/**
 * The contacts provider's tables that the contacts module reads.
 */
public final class ContactColumns {
    private ContactColumns() {
    }

    /**
     * The columns of a data row that a contact backup keeps, with their types (1 text, 2 int,
     * 3 long, 4 blob).
     */
    public static final class ColumnMap {
        public static final HashMap<String, Integer> columnTypes = new HashMap<>();

        static {
            columnTypes.put(ContactsContract.Data._ID, 3);
            columnTypes.put(ContactsContract.Data.RAW_CONTACT_ID, 3);
            columnTypes.put(ContactsContract.Data.MIMETYPE, 1);
            columnTypes.put(ContactsContract.Data.IS_PRIMARY, 2);
            columnTypes.put(ContactsContract.Data.IS_SUPER_PRIMARY, 2);
            for (int i = 1; i <= 14; i++) {
                columnTypes.put("data" + i, 1);
            }
            columnTypes.put("data15", 4);
        }

        private ColumnMap() {
        }
    }

    /**
     * The raw contacts table.
     */
    public static final class RawContactUris {
        public static final Uri contentUri = ContactsContract.RawContacts.CONTENT_URI;

        private RawContactUris() {
        }
    }
}
