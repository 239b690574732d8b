/*
 * Stand-in for the MMS library that the message modules name (no registry serves it): loads a
 * message from the MMS provider (its pdu row, addr rows and part rows) and writes one back.
 */
package app.thirdparty.android.mms.backup.common.format.record.pdu;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.thirdparty.android.mms.backup.common.format.record.MmsException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PduPersister {
    private static final Uri MMS = Uri.parse("content://mms");
    private static final Uri PARTS = Uri.parse("content://mms/part");

    private final ContentResolver resolver;

    private PduPersister(Context context) {
        resolver = context.getContentResolver();
    }

    public static PduPersister getInstance(Context context) {
        return new PduPersister(context);
    }

    /**
     * Loads the message at content://mms/ID: a received one as MmsInboxPdu, any other as
     * MmsSentPdu.
     */
    public MmsPdu load(Uri uri) throws MmsException {
        String id = uri.getLastPathSegment();
        MmsPdu pdu;
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            if (row == null || !row.moveToFirst()) {
                throw new MmsException("no message at " + uri);
            }
            pdu = row.getInt(row.getColumnIndexOrThrow("msg_box")) == 1 ? new MmsInboxPdu() : new MmsSentPdu();
            pdu.transactionId = row.getString(row.getColumnIndexOrThrow("tr_id"));
            pdu.date = row.getLong(row.getColumnIndexOrThrow("date"));
            pdu.subject = row.getString(row.getColumnIndexOrThrow("sub"));
            String contentType = row.getString(row.getColumnIndexOrThrow("ct_t"));
            if (contentType != null) {
                pdu.contentType = contentType;
            }
        }
        try (Cursor addr = resolver.query(MMS.buildUpon().appendPath(id).appendPath("addr").build(),
                null, null, null, null)) {
            while (addr != null && addr.moveToNext()) {
                String address = addr.getString(addr.getColumnIndexOrThrow("address"));
                if (addr.getInt(addr.getColumnIndexOrThrow("type")) == MmsPdu.ADDR_FROM) {
                    pdu.from = address;
                } else {
                    pdu.to.add(address);
                }
            }
        }
        try (Cursor parts = resolver.query(MMS.buildUpon().appendPath(id).appendPath("part").build(),
                null, null, null, "seq")) {
            while (parts != null && parts.moveToNext()) {
                pdu.parts.add(loadPart(parts));
            }
        } catch (IOException e) {
            throw new MmsException("cannot read a part of " + uri, e);
        }
        return pdu;
    }

    private MmsPdu.Part loadPart(Cursor parts) throws IOException {
        MmsPdu.Part part = new MmsPdu.Part();
        part.contentType = parts.getString(parts.getColumnIndexOrThrow("ct"));
        part.name = parts.getString(parts.getColumnIndexOrThrow("name"));
        part.contentLocation = parts.getString(parts.getColumnIndexOrThrow("cl"));
        part.contentId = parts.getString(parts.getColumnIndexOrThrow("cid"));
        part.charset = parts.getInt(parts.getColumnIndexOrThrow("chset"));
        String text = parts.getString(parts.getColumnIndexOrThrow("text"));
        if (text != null) {
            part.data = text.getBytes(StandardCharsets.UTF_8);
            return part;
        }
        Uri partUri = PARTS.buildUpon().appendPath(parts.getString(parts.getColumnIndexOrThrow("_id"))).build();
        try (InputStream in = resolver.openInputStream(partUri)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(data);
            }
            part.data = data.toByteArray();
        }
        return part;
    }

    /**
     * Inserts the message into the box uri with the given extra values, then its addresses and
     * parts. Returns the new message's uri.
     */
    public Uri persist(MmsPdu pdu, Uri uri, ContentValues values) throws MmsException {
        ContentValues row = new ContentValues(values);
        row.put("m_type", pdu.getMessageType());
        row.put("tr_id", pdu.transactionId);
        row.put("sub", pdu.subject);
        row.put("ct_t", pdu.contentType);
        if (!row.containsKey("date")) {
            row.put("date", pdu.date);
        }
        Uri message = resolver.insert(uri, row);
        if (message == null) {
            throw new MmsException("cannot insert into " + uri);
        }
        Uri base = MMS.buildUpon().appendPath(message.getLastPathSegment()).build();
        if (pdu.from != null) {
            insertAddress(base, pdu.from, MmsPdu.ADDR_FROM);
        }
        for (String to : pdu.to) {
            insertAddress(base, to, MmsPdu.ADDR_TO);
        }
        int seq = 0;
        for (MmsPdu.Part part : pdu.parts) {
            persistPart(base, part, seq++);
        }
        return message;
    }

    private void insertAddress(Uri message, String address, int type) {
        ContentValues addr = new ContentValues();
        addr.put("address", address);
        addr.put("type", type);
        addr.put("charset", PduComposer.UTF_8);
        resolver.insert(message.buildUpon().appendPath("addr").build(), addr);
    }

    private void persistPart(Uri message, MmsPdu.Part part, int seq) throws MmsException {
        ContentValues values = new ContentValues();
        values.put("seq", seq);
        values.put("ct", part.contentType);
        values.put("name", part.name);
        values.put("cl", part.contentLocation);
        values.put("cid", part.contentId);
        values.put("chset", part.charset);
        boolean isText = part.contentType != null && part.contentType.startsWith("text/");
        if (isText) {
            values.put("text", new String(part.data, StandardCharsets.UTF_8));
        }
        Uri partUri = resolver.insert(message.buildUpon().appendPath("part").build(), values);
        if (partUri == null) {
            throw new MmsException("cannot insert a part of " + message);
        }
        if (isText) {
            return;
        }
        try (OutputStream out = resolver.openOutputStream(partUri)) {
            out.write(part.data);
        } catch (IOException | RuntimeException e) {
            throw new MmsException("cannot write a part of " + message, e);
        }
    }
}
