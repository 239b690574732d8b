/*
 * Maps four per-message columns to type codes, and unlike the other tables it names no content
 * URI.
 */
package c.c.b.a.d.c.sms;

import java.util.HashMap;

public class MmsMessageColumns {
    // column name -> value type code
    public final static HashMap<String, Integer> columnTypes = new HashMap<>(4);
    static {
        columnTypes.put("msg_id", 8);
        columnTypes.put("address", 1);
        columnTypes.put("type", 8);
        columnTypes.put("charset", 8);
    }
}
