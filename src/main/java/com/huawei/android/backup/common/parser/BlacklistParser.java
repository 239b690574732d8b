/*
 * Collects package names from a sequence of parse callbacks into a caller-supplied PackageList. A
 * "package" start tag creates an entry, that element's attributes supply its name, and the
 * matching end tag appends the entry when the name is non-empty. setResult must be given a
 * PackageList whose packages list already exists before any end tag arrives, because the parser
 * only adds to it. Text and other tags are ignored, apart from remembering the latest tag name.
 */
package com.huawei.android.backup.common.parser;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * BlacklistParser.
 *
 */
public class BlacklistParser extends DefaultParseListener<BlacklistParser.PackageList> {
    private PackageList result;
    private PackageEntry currentPackage;
    /**
     * Last non-null start tag seen; onAttributes uses it to know which element the attributes
     * belong to.
     */
    private String tagName;

    /**
     * setResult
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
        // A null tag is ignored and keeps the previous tagName.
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
            // A missing name attribute leaves null here, which later stops the entry from being
            // added.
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
        // An entry with a null or empty name is dropped at this point, and a later package start
        // replaces it.
        if ("package".equals(tagName) && !TextUtils.isEmpty(currentPackage.name)) {
            result.packages.add(currentPackage);
            currentPackage = null;
        }
    }

    /**
     * Pkg list
     *
     */
    public static class PackageList {
        public List<PackageEntry> packages;
    }

    /**
     * Pkg entry
     *
     */
    public static class PackageEntry {
        public String name;
    }
}
