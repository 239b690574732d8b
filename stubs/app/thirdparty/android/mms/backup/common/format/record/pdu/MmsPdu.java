/*
 * Stand-in for the MMS library that the message modules name (no registry serves it): the headers
 * and parts of one multimedia message.
 */
package app.thirdparty.android.mms.backup.common.format.record.pdu;

import java.util.ArrayList;
import java.util.List;

public abstract class MmsPdu {
    /** Address type of the sender and of a recipient in the provider's addr table. */
    public static final int ADDR_FROM = 137;
    public static final int ADDR_TO = 151;

    public String transactionId;
    /** Seconds since the epoch. */
    public long date;
    public String from;
    public final List<String> to = new ArrayList<>();
    public String subject;
    public String contentType = "application/vnd.wap.multipart.related";
    public final List<Part> parts = new ArrayList<>();

    /** The message type header value: 128 for a sent message, 132 for a received one. */
    public abstract int getMessageType();

    /** One body part. */
    public static class Part {
        public String contentType;
        public String name;
        public String contentLocation;
        public String contentId;
        /** IANA charset number, 0 when none is given. */
        public int charset;
        public byte[] data;
    }
}
