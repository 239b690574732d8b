/*
 * Defines the callbacks an XML parser drives: document start and end, element start, the element's
 * attribute map, text and element end. It also declares file, version and compatibility checks and
 * a result accessor.
 */
package app.xml;

import android.content.Context;

import java.io.File;
import java.util.Map;

public interface XmlParserCallback {
    void startDocument();

    void endDocument();

    boolean checkFile(File file);

    int getVersion();

    boolean checkCompatible(Context context, String newVersion);

    void startElement(String tagName);

    void endElement(String tagName);

    void setAttributes(Map<String, String> attr);

    void text(String s);

    Object getResult();
}
