package app.backup.service.core.logic.modules.sms.contact.person;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import app.log.BackupLog;

import java.util.HashMap;

/**
 * Finds the contact that a message address belongs to, for the "person" column of restored
 * messages.
 */
public final class ContactPersonMapper {
    private static final String TAG = "ContactPersonMapper";

    private ContactPersonMapper() {
    }

    /**
     * Returns every phone number of the contacts, stripped of separators, with its contact id; null
     * when the contacts cannot be read.
     */
    public static HashMap<String, Long> loadPersonMap(Context context) {
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            if (cursor == null) {
                return null;
            }
            HashMap<String, Long> persons = new HashMap<>();
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null) {
                    persons.put(PhoneNumberUtils.stripSeparators(number), cursor.getLong(1));
                }
            }
            return persons;
        } catch (RuntimeException e) {
            BackupLog.logError(TAG, "load contacts fail");
            return null;
        }
    }

    /** Returns the contact id of the address, or null when no contact has it. */
    public static Long getPersonId(HashMap<String, Long> persons, String address) {
        if (persons == null || address == null) {
            return null;
        }
        return persons.get(PhoneNumberUtils.stripSeparators(address));
    }
}
