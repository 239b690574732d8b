/*
 * Names the MMS part content URI and maps its part columns, from _id and mid through text and
 * name, to type codes.
 */
package c.c.b.a.d.c.sms;

import android.net.Uri;

import java.util.HashMap;

public class MmsPartColumns {
    public final static Uri partUri = Uri.parse("content://mms/part");
    // column name -> value type code
    public final static HashMap<String, Integer> columnTypes = new HashMap<>(11);
    static {
        // Lookup is by exact key, so _data must keep its leading underscore to match.
        columnTypes.put("_id", 3);
        columnTypes.put("mid", 3);
        columnTypes.put("seq", 2);
        columnTypes.put("ct", 1);
        columnTypes.put("chset", 7);
        columnTypes.put("fn", 1);
        columnTypes.put("cid", 1);
        columnTypes.put("cl", 1);
        columnTypes.put("_data", 1);
        columnTypes.put("text", 1);
        columnTypes.put("name", 1);
    }
}
