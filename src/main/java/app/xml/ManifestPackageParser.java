/*
 * Extracts the name attribute of each package element into the list held by the PackageList passed
 * to setResult. It follows the same start, attributes and end sequence as the other package
 * parsers. Unlike ConfigPackageParser, it does not skip empty tag names in endElement.
 */
package app.xml;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class ManifestPackageParser extends BaseXmlHandler<ManifestPackageParser.PackageList> {

    public String tagName;

    public PackageList result;

    public PackageItem currentItem;

    @Override
    public void setResult(PackageList result) {
        this.result = result;
    }

    @Override
    public void startElement(String tagName) {
        if (tagName == null) {
            return;
        }
        this.tagName = tagName;
        if ("package".equals(tagName)) {
            currentItem = new PackageItem();
        }
    }

    @Override
    public void endElement(String tagName) {
        if ("package".equals(tagName)) {
            // Only named items are appended and cleared; an unnamed one stays as currentItem until
            // the next package start.
            if (!TextUtils.isEmpty(currentItem.name)) {
                result.items.add(currentItem);
                currentItem = null;
            }
        }
    }

    @Override
    public void text(String s) {

    }

    @Override
    public void setAttributes(Map<String, String> attr) {
        // Reads name only while the most recent start tag is package. A null map leaves the item's
        // name unset, so the item is later skipped.
        if ("package".equals(tagName)) {
            if (attr != null) {
                currentItem.name = attr.get("name");
            }
        }
    }

    public static class PackageList {
        public List<PackageItem> items;
    }

    public static class PackageItem {
        public String name;
    }
}
