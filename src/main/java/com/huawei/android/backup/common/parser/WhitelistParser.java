package com.huawei.android.backup.common.parser;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * WhitelistParser.
 *
 */
public class WhitelistParser extends DefaultParseListener<WhitelistParser.PackageList> {
    /**
     * Holds the most recent start tag, which onAttributes uses to decide whether the attributes
     * belong to a package element.
     */
    private String tagName;
    private PackageList result;
    private PackageEntry currentPackage;

    /**
     * @param result PackageList
     */
    @Override
    public void setResult(PackageList result) {
        // Must be given a PackageList whose packages list is already created, because parsed
        // entries are appended to it directly.
        this.result = result;
    }

    /**
     * Called when start an element parse such as "Start Element".
     *
     * @param tagName
     *            The tag that is start.
     */
    @Override
    public void onStartTag(String tagName) {
        this.tagName = tagName;
        if ("package".equals(tagName)) {
            // Each package start tag begins a new entry and drops any earlier one that was never
            // added.
            currentPackage = new PackageEntry();
        }
    }

    /**
     * onText
     *
     * @param text String
     */
    @Override
    public void onText(String text) {
    }

    /**
     * onAttributes
     *
     * @param attrs Map<String, String>
     */
    @Override
    public void onAttributes(Map<String, String> attrs) {
        if (attrs != null) {
            if ("package".equals(tagName)) {
                // Relies on onStartTag having just created currentPackage. A missing name
                // attribute leaves the name null.
                currentPackage.name = attrs.get("name");
            }
        }
    }

    /**
     * Called when end parse an element such as "End Element".
     *
     * @param tagName
     *            The tag that is end.
     */
    @Override
    public void onEndTag(String tagName) {
        if ("package".equals(tagName)) {
            // Entries without a name are skipped. Duplicate names are all kept, because the target
            // is a plain list.
            if (currentPackage != null && !TextUtils.isEmpty(currentPackage.name)) {
                result.packages.add(currentPackage);
                currentPackage = null;
            }
        }
    }

    /**
     * PackageList
     *
     */
    public static class PackageList {
        public List<PackageEntry> packages;
    }

    /**
     * PackageEntry
     *
     */
    public static class PackageEntry {
        public String name;
    }
}
