/*
 * Holds the content URIs for three cell broadcast tables, plus one column-to-type-code map that
 * serves all three URIs.
 */
package c.c.b.a.d.c.sms;

import android.net.Uri;

import java.util.HashMap;

public class CellBroadcastColumns {
    public final static Uri cbsChannelUri = Uri.parse("content://com.android.huawei.cbs/cbsChannel/0");
    public final static Uri cmasUri = Uri.parse("content://com.android.huawei.cbs/cmas");
    public final static Uri etwsUri = Uri.parse("content://com.android.huawei.cbs/etws");
    // column name -> value type code
    public final static HashMap<String, Integer> columnTypes = new HashMap<>(16);
    static {
        // Lookups match the exact key string, so a caller must use the provider's column name
        // exactly as written here, and get returns null for any name not listed.
        columnTypes.put("_id", 3);
        columnTypes.put("type", 2);
        columnTypes.put("priority", 2);
        columnTypes.put("date", 3);
        columnTypes.put("read", 2);
        columnTypes.put("channel_id", 3);
        columnTypes.put("serial_num", 2);
        columnTypes.put("body", 1);
        columnTypes.put("expire_time", 3);
        columnTypes.put("language", 2);
        // This key must be looked up with exactly this spelling to find its code.
        columnTypes.put("categroy", 2);
        columnTypes.put("response_type", 2);
        columnTypes.put("severity", 2);
        columnTypes.put("urgency", 2);
        columnTypes.put("certainty", 2);
        columnTypes.put("locked", 2);
    }
}
