/*
 * Stand-in for the MMS library that the message modules name (no registry serves it): reads a
 * message in the binary MMS encapsulation that PduComposer writes.
 */
package app.thirdparty.android.mms.backup.common.format.record.pdu;

import app.thirdparty.android.mms.backup.common.format.record.MmsException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class PduParser {
    private final byte[] data;
    private int pos;

    public PduParser(byte[] data) {
        this.data = data;
    }

    /**
     * Returns an MmsInboxPdu for a received message and an MmsSentPdu for a sent one.
     */
    public MmsPdu parse() throws MmsException {
        try {
            return parseMessage();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new MmsException("truncated pdu", e);
        }
    }

    private MmsPdu parseMessage() throws MmsException {
        if (next() != PduComposer.MESSAGE_TYPE) {
            throw new MmsException("pdu does not start with its message type");
        }
        int type = next();
        MmsPdu pdu;
        if (type == MmsInboxPdu.TYPE) {
            pdu = new MmsInboxPdu();
        } else if (type == MmsSentPdu.TYPE) {
            pdu = new MmsSentPdu();
        } else {
            throw new MmsException("unsupported message type " + type);
        }
        while (true) {
            int header = next();
            switch (header) {
                case PduComposer.TRANSACTION_ID:
                    pdu.transactionId = readText();
                    break;
                case PduComposer.MMS_VERSION:
                    next();
                    break;
                case PduComposer.DATE:
                    pdu.date = readLong();
                    break;
                case PduComposer.FROM:
                    readValueLength();
                    pdu.from = next() == PduComposer.ADDRESS_PRESENT ? readText() : null;
                    break;
                case PduComposer.TO:
                    pdu.to.add(readText());
                    break;
                case PduComposer.SUBJECT:
                    readValueLength();
                    next();
                    pdu.subject = readText();
                    break;
                case PduComposer.CONTENT_TYPE:
                    pdu.contentType = readText();
                    readBody(pdu);
                    return pdu;
                default:
                    throw new MmsException("unknown header " + header);
            }
        }
    }

    private void readBody(MmsPdu pdu) {
        long count = readUintvar();
        for (long i = 0; i < count; i++) {
            int headersLength = (int) readUintvar();
            int dataLength = (int) readUintvar();
            int headersEnd = pos + headersLength;
            MmsPdu.Part part = new MmsPdu.Part();
            int typeEnd = readValueLength();
            typeEnd += pos;
            part.contentType = readText();
            while (pos < typeEnd) {
                int param = next();
                if (param == PduComposer.PARAM_CHARSET) {
                    part.charset = (int) readInteger();
                } else {
                    part.name = readText();
                }
            }
            while (pos < headersEnd) {
                int header = next();
                if (header == PduComposer.PART_CONTENT_LOCATION) {
                    part.contentLocation = readText();
                } else {
                    next();
                    part.contentId = readText();
                }
            }
            part.data = new byte[dataLength];
            System.arraycopy(data, pos, part.data, 0, dataLength);
            pos += dataLength;
            pdu.parts.add(part);
        }
    }

    private int next() {
        return data[pos++] & 0xFF;
    }

    private String readText() {
        if ((data[pos] & 0xFF) == 0x7F) {
            pos++;
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int b = next(); b != 0; b = next()) {
            text.write(b);
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    private int readValueLength() {
        int first = next();
        return first < 31 ? first : (int) readUintvar();
    }

    private long readInteger() {
        int first = data[pos] & 0xFF;
        if ((first & 0x80) != 0) {
            pos++;
            return first & 0x7F;
        }
        return readLong();
    }

    private long readLong() {
        int size = next();
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | next();
        }
        return value;
    }

    private long readUintvar() {
        long value = 0;
        int b;
        do {
            b = next();
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }
}
