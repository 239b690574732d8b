/*
 * Turns package elements into PackageItem entries of the supplied PackageList, keeping only those
 * with a non-empty name attribute. It differs from the sibling parsers in its null handling.
 * startElement accepts a null tag, which clears tagName, and endElement also tolerates a null
 * currentItem.
 */
package app.xml;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class PackageListParser extends BaseXmlHandler<PackageListParser.PackageList> {

    public String tagName;

    public PackageList result;

    public PackageItem currentItem;

    @Override
    public void setResult(PackageList result) {
        this.result = result;
    }

    @Override
    public void startElement(String tagName) {
        // A null tag is stored as well, so a later setAttributes call finds no package tag and
        // does nothing.
        this.tagName = tagName;
        if ("package".equals(tagName)) {
            currentItem = new PackageItem();
        }
    }

    @Override
    public void endElement(String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            return;
        }
        if ("package".equals(tagName)) {
            // Returns without appending when no item is open or its name is empty, so a close tag
            // without a matching start is skipped.
            if (currentItem == null || TextUtils.isEmpty(currentItem.name)) {
                return;
            }
            result.items.add(currentItem);
            currentItem = null;
        }
    }

    @Override
    public void text(String s) {

    }

    @Override
    public void setAttributes(Map<String, String> attr) {
        if (attr == null) {
            return;
        }
        if ("package".equals(tagName)) {
            currentItem.name = attr.get("name");
        }
    }

    public static class PackageList {
        public List<PackageItem> items;
    }

    public static class PackageItem {
        public String name;
    }
}
