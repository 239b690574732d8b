/*
 * Stand-in for the MMS library that the message modules name (no registry serves it): a sent
 * message (m-send-req).
 */
package app.thirdparty.android.mms.backup.common.format.record.pdu;

public class MmsSentPdu extends MmsPdu {
    public static final int TYPE = 128;

    @Override
    public int getMessageType() {
        return TYPE;
    }
}
