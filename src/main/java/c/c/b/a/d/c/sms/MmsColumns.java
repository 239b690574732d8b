/*
 * Names the MMS content URI, maps each MMS column to a numeric type code, and tests a message-type
 * value against two fixed values.
 */
package c.c.b.a.d.c.sms;

import android.net.Uri;

import java.util.HashMap;

public class MmsColumns {
    public final static Uri mmsUri = Uri.parse("content://mms");
    // column name -> value type code
    public final static HashMap<String, Integer> columnTypes = new HashMap<>(35);
    static {
        // The capacity given to the map is only a sizing hint, since HashMap grows as entries are
        // added. Adding a column therefore needs no change to that number.
        columnTypes.put("_id", 3);
        columnTypes.put("thread_id", 3);
        columnTypes.put("date", 3);
        columnTypes.put("date_sent", 3);
        columnTypes.put("msg_box", 2);
        columnTypes.put("read", 2);
        columnTypes.put("m_id", 1);
        columnTypes.put("sub", 1);
        columnTypes.put("sub_cs", 2);
        columnTypes.put("ct_t", 1);
        columnTypes.put("ct_l", 1);
        columnTypes.put("exp", 2);
        columnTypes.put("m_cls", 1);
        columnTypes.put("creator", 1);
        columnTypes.put("m_type", 2);
        columnTypes.put("v", 2);
        // Each key is put once. A second put with the same name would replace the earlier code
        // rather than add a new entry.
        columnTypes.put("m_size", 7);
        columnTypes.put("pri", 8);
        columnTypes.put("rr", 8);
        columnTypes.put("rpt_a", 8);
        columnTypes.put("resp_st", 8);
        columnTypes.put("st", 7);
        columnTypes.put("tr_id", 1);
        columnTypes.put("retr_st", 8);
        columnTypes.put("retr_txt", 1);
        columnTypes.put("retr_txt_cs", 8);
        columnTypes.put("read_status", 8);
        columnTypes.put("ct_cls", 8);
        columnTypes.put("resp_txt", 1);
        columnTypes.put("d_tm", 8);
        columnTypes.put("d_rpt", 8);
        columnTypes.put("locked", 2);
        columnTypes.put("seen", 2);
        columnTypes.put("sub_id", 2);
        columnTypes.put("phone_id", 2);
        columnTypes.put("network_type", 8);
    }

    /**
     * Returns true for exactly two values, 132 and 128. For example, 130 or 0 gives false.
     */
    public static boolean isSendOrRetrieve(int messageType)
    {
        return messageType == 132 || messageType == 128;
    }
}
