package com.huawei.android.backup.common.parser;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * ParseListener.
 *
 */
public interface ParseListener {
    /**
     * Called when start parse.
     */
    void onStart();

    /**
     * Called when start an element parse such as "Start Element".
     *
     * @param tagName
     *            The tag that is start.
     */
    void onStartTag(String tagName);

    /**
     * onAttributes
     *
     * @param attrs Map<String, String>
     */
    void onAttributes(Map<String, String> attrs);

    /**
     * checkPackage.
     *
     * @param context Context
     * @param packageName String
     * @return boolean
     */
    boolean checkPackage(Context context, String packageName);

    /**
     * checkFile.
     *
     * @param file File
     * @return boolean
     */
    boolean checkFile(File file);

    /**
     * Called when end parse.
     */
    void onEnd();

    /**
     * onText.
     * @param text String
     */
    void onText(String text);

    /**
     * getResult.
     *
     * @return Object
     */
    Object getResult();

    /**
     * onEndTag.
     *
     * @param tagName String
     */
    void onEndTag(String tagName);

    /**
     * getErrorCode.
     *
     * @return int
     */
    int getErrorCode();
}
