/*
 * Stand-in for the vCard library that the contacts module names (no registry serves it under
 * these names): writes the device's contacts as vCard 2.1 text, one card per raw contact, from
 * the contacts provider's data rows. Values that are not plain ASCII go quoted-printable in UTF-8.
 */
package c.a.a.a.a.a.b.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.vcard.ContactEntry;

import java.nio.charset.StandardCharsets;

public class f {
    private static final String[] PHONE_TYPES = {"VOICE", "HOME", "CELL", "WORK", "WORK;FAX", "HOME;FAX",
        "PAGER", "VOICE"};

    private static final String[] EMAIL_TYPES = {"INTERNET", "HOME", "WORK", "INTERNET", "CELL"};

    private static final String[] POSTAL_TYPES = {"", "HOME", "WORK", ""};

    private final Context context;

    private Cursor cursor;

    public f(Context context, int vcardType, boolean careHandlerErrors) {
        this.context = context;
    }

    /**
     * Selects the raw contacts to write. Returns false when there is none or they cannot be read.
     */
    public boolean a(Uri contentUri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder, Uri dataUri) {
        cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);
        return cursor != null && cursor.moveToFirst();
    }

    /** True when every selected raw contact has been written. */
    public boolean e() {
        return cursor == null || cursor.isAfterLast();
    }

    /**
     * The card of the current raw contact; the next call gives the next one.
     */
    public String b() {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID));
        cursor.moveToNext();
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        try (Cursor data = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
            ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] {String.valueOf(id)}, null)) {
            while (data != null && data.moveToNext()) {
                appendRow(card, data);
            }
        }
        return card.append("END:VCARD\r\n").toString();
    }

    /** Releases the selection; nothing more is written. */
    public void f() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    private static void appendRow(StringBuilder card, Cursor data) {
        String mimetype = column(data, "mimetype");
        if (mimetype == null) {
            return;
        }
        switch (mimetype) {
            case ContactEntry.NAME:
                line(card, "N", column(data, "data3"), column(data, "data2"), column(data, "data5"),
                    column(data, "data4"), column(data, "data6"));
                line(card, "FN", column(data, "data1"));
                break;
            case ContactEntry.PHONE:
                line(card, "TEL;" + PHONE_TYPES[type(data, PHONE_TYPES.length)], column(data, "data1"));
                break;
            case ContactEntry.EMAIL:
                line(card, "EMAIL;" + EMAIL_TYPES[type(data, EMAIL_TYPES.length)], column(data, "data1"));
                break;
            case ContactEntry.ORGANIZATION:
                line(card, "ORG", column(data, "data1"));
                line(card, "TITLE", column(data, "data4"));
                break;
            case ContactEntry.POSTAL:
                String type = POSTAL_TYPES[type(data, POSTAL_TYPES.length)];
                line(card, type.isEmpty() ? "ADR" : "ADR;" + type, column(data, "data5"), column(data, "data6"),
                    column(data, "data4"), column(data, "data7"), column(data, "data8"), column(data, "data9"),
                    column(data, "data10"));
                break;
            case ContactEntry.NOTE:
                line(card, "NOTE", column(data, "data1"));
                break;
            case ContactEntry.WEBSITE:
                line(card, "URL", column(data, "data1"));
                break;
            case ContactEntry.NICKNAME:
                line(card, "NICKNAME", column(data, "data1"));
                break;
            case ContactEntry.EVENT:
                if ("3".equals(column(data, "data2"))) {
                    line(card, "BDAY", column(data, "data1"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes one property; nothing when every value is empty.
     */
    private static void line(StringBuilder card, String head, String... values) {
        StringBuilder value = new StringBuilder();
        boolean empty = true;
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                value.append(';');
            }
            if (values[i] != null && !values[i].isEmpty()) {
                empty = false;
                value.append(values[i].replace("\\", "\\\\").replace(";", "\\;"));
            }
        }
        if (empty) {
            return;
        }
        String text = value.toString();
        if (isPlain(text)) {
            card.append(head).append(':').append(text).append("\r\n");
        } else {
            card.append(head).append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:").append(encode(text)).append("\r\n");
        }
    }

    private static boolean isPlain(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < ' ' || c > '~') {
                return false;
            }
        }
        return true;
    }

    private static String encode(String text) {
        StringBuilder builder = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c >= ' ' && c < 127 && c != '=') {
                builder.append((char) c);
            } else {
                builder.append(String.format("=%02X", c));
            }
        }
        return builder.toString();
    }

    private static int type(Cursor data, int count) {
        String value = column(data, "data2");
        try {
            int type = value == null ? 0 : Integer.parseInt(value);
            return type > 0 && type < count ? type : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String column(Cursor data, String name) {
        int index = data.getColumnIndex(name);
        return index < 0 ? null : data.getString(index);
    }
}
