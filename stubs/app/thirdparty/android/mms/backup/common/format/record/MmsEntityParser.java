/*
 * Stand-in for the MMS library that the message modules name (no registry serves it): reads the
 * MMS backup index that BackupRecordWriter writes.
 */
package app.thirdparty.android.mms.backup.common.format.record;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public final class MmsEntityParser {
    private MmsEntityParser() {
    }

    public static ArrayList<MmsEntity> parse(String xml) throws XmlPullParserException, IOException {
        ArrayList<MmsEntity> entities = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || !BackupRecordWriter.RECORD.equals(parser.getName())) {
                continue;
            }
            MmsEntity entity = new MmsEntity();
            entity.setFileName(parser.getAttributeValue(null, "filename"));
            entity.setRead(parser.getAttributeValue(null, "read"));
            entity.setMsgBox(parser.getAttributeValue(null, "msgbox"));
            entity.setDate(parser.getAttributeValue(null, "date"));
            entity.setSize(parser.getAttributeValue(null, "size"));
            entity.setSubId(parser.getAttributeValue(null, "subid"));
            entity.setLocked(parser.getAttributeValue(null, "locked"));
            entities.add(entity);
        }
        return entities;
    }
}
