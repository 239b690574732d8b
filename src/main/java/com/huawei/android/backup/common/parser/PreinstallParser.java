/*
 * Gathers package names into the PackageList handed over through setResult, driven by parse
 * callbacks in order. A start tag named "package" opens a new entry, its attributes fill in the
 * name, and the closing "package" tag appends the entry only if that name is non-empty. The
 * packages list must already be created by the caller, because the parser adds to it and never
 * creates it. Text callbacks and other tags change nothing except the remembered tag name.
 */
package com.huawei.android.backup.common.parser;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * PreinstallParser.
 *
 */
public class PreinstallParser extends DefaultParseListener<PreinstallParser.PackageList> {

    private PackageList result;
    private PackageEntry currentPackage;
    /**
     * Most recent non-null start tag, used by onAttributes to tell whether attributes belong to a
     * package element.
     */
    private String tagName;

    /**
     * PreinstallParser.
     *
     * @param result T
     */
    @Override
    public void setResult(PackageList result) {
        this.result = result;
    }

    /**
     * onStartTag
     *
     * @param tagName String
     */
    @Override
    public void onStartTag(String tagName) {
        // Null tags are skipped, so tagName keeps its earlier value.
        if (null != tagName) {
            this.tagName = tagName;
            if ("package".equals(tagName)) {
                currentPackage = new PackageEntry();
            }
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
        if ("package".equals(tagName) && attrs != null) {
            // Reads only the "name" attribute; when it is absent the name stays null.
            currentPackage.name = attrs.get("name");
        }
    }

    /**
     * onEndTag
     *
     * @param tagName String
     */
    @Override
    public void onEndTag(String tagName) {
        // For example, a package element with name="" or no name is not added.
        if ("package".equals(tagName) && !TextUtils.isEmpty(currentPackage.name)) {
            result.packages.add(currentPackage);
            currentPackage = null;
        }
    }

    /**
     * PackageList.
     *
     */
    public static class PackageList {
        public List<PackageEntry> packages;
    }

    /**
     * PackageEntry.
     *
     */
    public static class PackageEntry {
        public String name;
    }
}
