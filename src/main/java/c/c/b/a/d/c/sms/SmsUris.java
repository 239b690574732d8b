/*
 * Names the SMS provider's content uri and maps each of its 18 column names to a type code. The
 * map is filled once, in the static block, when the class loads.
 */
package c.c.b.a.d.c.sms;

import android.net.Uri;

import java.util.HashMap;

/**
 * The SMS provider's uri and the types of its columns (1 text, 2 int, 3 long).
 */
public class SmsUris {
    public static final Uri contentUri = Uri.parse("content://sms");

    /**
     * With the default load factor, a capacity of 20 gives a 32-slot table whose threshold of 24
     * holds all 18 entries without resizing.
     */
    public static final HashMap<String, Integer> columnMap = new HashMap<>(20);

    static {
        columnMap.put("_id", 3);
        columnMap.put("thread_id", 3);
        columnMap.put("address", 1);
        columnMap.put("person", 3);
        columnMap.put("date", 3);
        columnMap.put("date_sent", 3);
        columnMap.put("protocol", 2);
        columnMap.put("read", 2);
        columnMap.put("status", 2);
        columnMap.put("type", 2);
        columnMap.put("reply_path_present", 2);
        columnMap.put("subject", 1);
        columnMap.put("body", 1);
        columnMap.put("service_center", 1);
        columnMap.put("locked", 2);
        columnMap.put("sub_id", 2);
        columnMap.put("error_code", 2);
        columnMap.put("seen", 2);
    }
}
