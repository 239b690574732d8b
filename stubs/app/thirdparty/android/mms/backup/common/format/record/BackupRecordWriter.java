/*
 * Stand-in for the MMS library that the message modules name (no registry serves it): writes the
 * MMS backup index, an XML list with one <record> element per message.
 */
package app.thirdparty.android.mms.backup.common.format.record;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

public class BackupRecordWriter {
    static final String ROOT = "mms";
    static final String RECORD = "record";
    static final String[] ATTRS = {"filename", "read", "msgbox", "date", "size", "subid", "locked"};

    private StringWriter out;
    private XmlSerializer serializer;

    /** Opens the list; a list that cannot be opened has no content. */
    public void begin() {
        out = new StringWriter();
        serializer = Xml.newSerializer();
        try {
            serializer.setOutput(out);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, ROOT);
        } catch (IOException | RuntimeException e) {
            out = null;
        }
    }

    /** Adds one record; a write that fails leaves the index without content. */
    public void write(MmsEntity entity) {
        String[] values = {entity.getFileName(), entity.getRead(), entity.getMsgBox(), entity.getDate(),
            entity.getSize(), entity.getSubId(), entity.getLocked()};
        try {
            serializer.startTag(null, RECORD);
            for (int i = 0; i < ATTRS.length; i++) {
                if (values[i] != null) {
                    serializer.attribute(null, ATTRS[i], values[i]);
                }
            }
            serializer.endTag(null, RECORD);
        } catch (IOException | RuntimeException e) {
            out = null;
        }
    }

    /** Closes the list; getContent gives the whole index from then on. */
    public void finish() {
        try {
            serializer.endTag(null, ROOT);
            serializer.endDocument();
        } catch (IOException | RuntimeException e) {
            out = null;
        }
    }

    public String getContent() {
        return out == null ? null : out.toString();
    }

    public void close() {
        serializer = null;
    }
}
