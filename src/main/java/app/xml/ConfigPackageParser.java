/*
 * Collects the name attribute of each package element into the PackageList given to setResult.
 * startElement records the tag and opens an item, setAttributes fills it while that tag is
 * current, and endElement appends it. The callbacks must therefore arrive in that order, and
 * result.items must already be a list.
 */
package app.xml;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class ConfigPackageParser extends BaseXmlHandler<ConfigPackageParser.PackageList> {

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
        if (TextUtils.isEmpty(tagName)) {
            return;
        }
        if ("package".equals(tagName)) {
            // A package without a name is dropped, and currentItem stays in place until the next
            // package start replaces it.
            if (TextUtils.isEmpty(currentItem.name)) {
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
        // Keys off the last tag seen by startElement, so attributes that arrive after the start of
        // a nested non-package tag are ignored.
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
