/*
 * Stand-in for the MMS library that the message modules name (no registry serves it): writes a
 * message in the binary MMS encapsulation (WAP-209 headers, WSP multipart body).
 */
package app.thirdparty.android.mms.backup.common.format.record.pdu;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class PduComposer {
    static final int MESSAGE_TYPE = 0x8C;
    static final int TRANSACTION_ID = 0x98;
    static final int MMS_VERSION = 0x8D;
    static final int DATE = 0x85;
    static final int FROM = 0x89;
    static final int TO = 0x97;
    static final int SUBJECT = 0x96;
    static final int CONTENT_TYPE = 0x84;
    static final int PART_CONTENT_LOCATION = 0x8E;
    static final int PART_CONTENT_ID = 0xC0;
    static final int PARAM_CHARSET = 0x81;
    static final int PARAM_NAME = 0x85;
    static final int ADDRESS_PRESENT = 0x80;
    static final int VERSION_1_2 = 0x92;
    static final int UTF_8 = 106;

    private final MmsPdu pdu;

    public PduComposer(Context context, MmsPdu pdu) {
        this.pdu = pdu;
    }

    /** Returns the encoded message, or null without one. */
    public byte[] compose() {
        if (pdu == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MESSAGE_TYPE);
        out.write(pdu.getMessageType());
        if (pdu.transactionId != null) {
            out.write(TRANSACTION_ID);
            writeText(out, pdu.transactionId);
        }
        out.write(MMS_VERSION);
        out.write(VERSION_1_2);
        out.write(DATE);
        writeLong(out, pdu.date);
        if (pdu.from != null) {
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            value.write(ADDRESS_PRESENT);
            writeText(value, pdu.from);
            out.write(FROM);
            writeValue(out, value.toByteArray());
        }
        for (String to : pdu.to) {
            out.write(TO);
            writeText(out, to);
        }
        if (pdu.subject != null) {
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            value.write(0x80 | UTF_8);
            writeText(value, pdu.subject);
            out.write(SUBJECT);
            writeValue(out, value.toByteArray());
        }
        out.write(CONTENT_TYPE);
        writeText(out, pdu.contentType);
        writeUintvar(out, pdu.parts.size());
        for (MmsPdu.Part part : pdu.parts) {
            byte[] headers = partHeaders(part);
            byte[] data = part.data == null ? new byte[0] : part.data;
            writeUintvar(out, headers.length);
            writeUintvar(out, data.length);
            out.write(headers, 0, headers.length);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    private static byte[] partHeaders(MmsPdu.Part part) {
        ByteArrayOutputStream type = new ByteArrayOutputStream();
        writeText(type, part.contentType == null ? "application/octet-stream" : part.contentType);
        if (part.charset != 0) {
            type.write(PARAM_CHARSET);
            writeInteger(type, part.charset);
        }
        if (part.name != null) {
            type.write(PARAM_NAME);
            writeText(type, part.name);
        }
        ByteArrayOutputStream headers = new ByteArrayOutputStream();
        writeValue(headers, type.toByteArray());
        if (part.contentLocation != null) {
            headers.write(PART_CONTENT_LOCATION);
            writeText(headers, part.contentLocation);
        }
        if (part.contentId != null) {
            headers.write(PART_CONTENT_ID);
            headers.write('"');
            writeText(headers, part.contentId);
        }
        return headers.toByteArray();
    }

    /** Text-string: the bytes and a 0; a first byte of 0x80 or more is quoted with 0x7F. */
    static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0 && (bytes[0] & 0x80) != 0) {
            out.write(0x7F);
        }
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    /** Value-length (short length up to 30, else 31 and a uintvar) followed by the value. */
    static void writeValue(ByteArrayOutputStream out, byte[] value) {
        if (value.length <= 30) {
            out.write(value.length);
        } else {
            out.write(31);
            writeUintvar(out, value.length);
        }
        out.write(value, 0, value.length);
    }

    /** Short-integer for values under 128, else long-integer. */
    static void writeInteger(ByteArrayOutputStream out, long value) {
        if (value < 0x80) {
            out.write((int) (0x80 | value));
        } else {
            writeLong(out, value);
        }
    }

    /** Long-integer: the number of octets, then the value big-endian. */
    static void writeLong(ByteArrayOutputStream out, long value) {
        int size = 1;
        while (size < 8 && (value >>> (8 * size)) != 0) {
            size++;
        }
        out.write(size);
        for (int i = size - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    /** Unsigned integer, seven bits an octet, high bit set on all but the last. */
    static void writeUintvar(ByteArrayOutputStream out, long value) {
        int shift = 28;
        while (shift > 0 && (value >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write((int) (0x80 | ((value >>> shift) & 0x7F)));
        }
        out.write((int) (value & 0x7F));
    }
}
