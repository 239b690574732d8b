/*
 * Stand-in for the vCard library that the contacts module names (no registry serves it under
 * these names): one contact read from a vCard, as the contacts provider's data rows, and the
 * operations that insert it.
 */
package app.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactEntry {
    public static final String NAME = "vnd.android.cursor.item/name";
    public static final String PHONE = "vnd.android.cursor.item/phone_v2";
    public static final String EMAIL = "vnd.android.cursor.item/email_v2";
    public static final String ORGANIZATION = "vnd.android.cursor.item/organization";
    public static final String POSTAL = "vnd.android.cursor.item/postal-address_v2";
    public static final String NOTE = "vnd.android.cursor.item/note";
    public static final String WEBSITE = "vnd.android.cursor.item/website";
    public static final String NICKNAME = "vnd.android.cursor.item/nickname";
    public static final String EVENT = "vnd.android.cursor.item/contact_event";

    private static final List<String> HASHED = java.util.Arrays.asList(NAME, ORGANIZATION, EMAIL, PHONE, WEBSITE);

    private final Account account;

    private final List<ContentValues> rows = new ArrayList<>();

    public ContactEntry(Account account) {
        this.account = account;
    }

    /** The data rows, each with its mimetype and data columns. */
    public List<ContentValues> getRows() {
        return rows;
    }

    /**
     * Adds the operations that insert this contact to operations (a new list when it is null):
     * its raw contact, then each data row tied to it. Returns the list.
     */
    public ArrayList<ContentProviderOperation> buildOperations(ContentResolver resolver,
        ArrayList<ContentProviderOperation> operations) {
        ArrayList<ContentProviderOperation> list = operations == null ? new ArrayList<>() : operations;
        if (rows.isEmpty()) {
            return list;
        }
        int rawIndex = list.size();
        list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account == null ? null : account.name)
            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account == null ? null : account.type)
            .build());
        for (ContentValues row : rows) {
            list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(row)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIndex).build());
        }
        return list;
    }

    /**
     * The text that tells a contact: its name, organization, e-mail, phone and web rows, each as
     * mimetype and data1, sorted. Two contacts with the same text are taken as one.
     */
    public static String hashSource(List<ContentValues> rows) {
        List<String> keys = new ArrayList<>();
        for (ContentValues row : rows) {
            String mimetype = row.getAsString("mimetype");
            if (HASHED.contains(mimetype)) {
                keys.add(mimetype + "|" + row.getAsString("data1"));
            }
        }
        Collections.sort(keys);
        return String.join("\n", keys);
    }

    /** Builds the data rows of one card from its properties. */
    public static ContactEntry fromProperties(Account account, List<VCardProperty> properties) {
        ContactEntry entry = new ContactEntry(account);
        String displayName = null;
        ContentValues name = null;
        for (VCardProperty p : properties) {
            List<String> types = p.types();
            switch (p.name) {
                case "FN":
                    displayName = p.value(0);
                    break;
                case "N":
                    name = row(NAME);
                    put(name, "data3", p.value(0));
                    put(name, "data2", p.value(1));
                    put(name, "data5", p.value(2));
                    put(name, "data4", p.value(3));
                    put(name, "data6", p.value(4));
                    break;
                case "TEL":
                    ContentValues phone = entry.add(PHONE, p.value(0));
                    phone.put("data2", phoneType(types));
                    break;
                case "EMAIL":
                    ContentValues email = entry.add(EMAIL, p.value(0));
                    email.put("data2", types.contains("HOME") ? 1 : types.contains("WORK") ? 2
                        : types.contains("CELL") ? 4 : 3);
                    break;
                case "ORG":
                    entry.add(ORGANIZATION, p.value(0));
                    break;
                case "TITLE":
                    ContentValues org = entry.find(ORGANIZATION);
                    (org == null ? entry.add(ORGANIZATION, null) : org).put("data4", p.value(0));
                    break;
                case "ADR":
                    ContentValues postal = entry.add(POSTAL, null);
                    postal.remove("data1");
                    postal.put("data2", types.contains("HOME") ? 1 : types.contains("WORK") ? 2 : 3);
                    String[] columns = {"data5", "data6", "data4", "data7", "data8", "data9", "data10"};
                    for (int i = 0; i < columns.length; i++) {
                        put(postal, columns[i], p.value(i));
                    }
                    break;
                case "NOTE":
                    entry.add(NOTE, p.value(0));
                    break;
                case "URL":
                    entry.add(WEBSITE, p.value(0));
                    break;
                case "NICKNAME":
                    entry.add(NICKNAME, p.value(0));
                    break;
                case "BDAY":
                    entry.add(EVENT, p.value(0)).put("data2", 3);
                    break;
                default:
                    break;
            }
        }
        if (name != null || displayName != null) {
            if (name == null) {
                name = row(NAME);
            }
            put(name, "data1", displayName);
            entry.rows.add(0, name);
        }
        return entry;
    }

    private static int phoneType(List<String> types) {
        if (types.contains("FAX")) {
            return types.contains("WORK") ? 4 : 5;
        }
        if (types.contains("CELL")) {
            return 2;
        }
        if (types.contains("PAGER")) {
            return 6;
        }
        return types.contains("HOME") ? 1 : types.contains("WORK") ? 3 : 7;
    }

    private ContentValues add(String mimetype, String data1) {
        ContentValues values = row(mimetype);
        put(values, "data1", data1);
        rows.add(values);
        return values;
    }

    private ContentValues find(String mimetype) {
        for (ContentValues row : rows) {
            if (mimetype.equals(row.getAsString("mimetype"))) {
                return row;
            }
        }
        return null;
    }

    private static ContentValues row(String mimetype) {
        ContentValues values = new ContentValues();
        values.put("mimetype", mimetype);
        return values;
    }

    private static void put(ContentValues values, String column, String value) {
        if (value != null && !value.isEmpty()) {
            values.put(column, value);
        }
    }
}
