/*
 * Stand-in for the MMS library that the message modules name (no registry serves it): a received
 * message (m-retrieve-conf).
 */
package app.thirdparty.android.mms.backup.common.format.record.pdu;

public class MmsInboxPdu extends MmsPdu {
    public static final int TYPE = 132;

    @Override
    public int getMessageType() {
        return TYPE;
    }
}
