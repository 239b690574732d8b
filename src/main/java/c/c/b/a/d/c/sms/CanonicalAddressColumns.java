/*
 * Names the canonical-addresses content URI and maps its two columns, _id and address, to the
 * numeric type codes these column tables share.
 */
package c.c.b.a.d.c.sms;

import android.net.Uri;

import java.util.HashMap;

public class CanonicalAddressColumns {
    public final static Uri canonicalAddressesUri = Uri.parse("content://mms-sms/canonical-addresses");
    // column name -> value type code
    public final static HashMap<String, Integer> columnTypes = new HashMap<>(2);
    static {
        columnTypes.put("_id", 3);
        columnTypes.put("address", 1);
    }
}
