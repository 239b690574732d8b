/*
 * Names the pending-messages content URI and maps its ten columns to type codes.
 */
package c.c.b.a.d.c.sms;

import android.net.Uri;

import java.util.HashMap;

public class PendingMessageColumns {
    public final static Uri pendingUri = Uri.parse("content://mms-sms/pending");
    // column name -> value type code
    public final static HashMap<String, Integer> columnTypes = new HashMap<>(10);
    static {
        columnTypes.put("_id", 3);
        columnTypes.put("proto_type", 3);
        columnTypes.put("msg_id", 3);
        columnTypes.put("msg_type", 3);
        columnTypes.put("err_type", 3);
        columnTypes.put("err_code", 3);
        // Only retry_index and sub_id use code 7 here, while the other eight columns all use 3.
        columnTypes.put("retry_index", 7);
        columnTypes.put("due_time", 3);
        columnTypes.put("sub_id", 7);
        columnTypes.put("last_try", 3);
    }
}
