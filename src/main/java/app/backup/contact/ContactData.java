package app.backup.contact;

import android.content.ContentValues;

import app.vcard.ContactEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The data rows of one contact, gathered to tell whether the contact is already on the device.
 */
public class ContactData {
    private final List<ContentValues> rows = new ArrayList<>();

    public void addValues(ContentValues values) {
        if (values != null) {
            rows.add(values);
        }
    }

    /**
     * The text that tells the contact, the same that the vCard reader compares a restored card by.
     */
    public static String getHashSource(ContactData contact) {
        return ContactEntry.hashSource(contact.rows);
    }
}
