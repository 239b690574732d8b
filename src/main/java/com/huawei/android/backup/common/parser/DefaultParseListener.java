package com.huawei.android.backup.common.parser;

import android.content.Context;

import java.io.File;

/**
 * DefaultParseListener
 *
 */
public abstract class DefaultParseListener<T> implements ParseListener {
    /**
     * Called when start parse.
     */
    @Override
    public void onStart() {
    }

    /**
     * Called when end parse.
     */
    @Override
    public void onEnd() {

    }

    /**
     * getResult.
     *
     * @return Object
     */
    @Override
    public Object getResult() {
        return null;
    }

    /**
     * setResult.
     *
     * @param result T
     */
    public abstract void setResult(T result);

    /**
     * getErrorCode.
     *
     * @return int
     */
    @Override
    public int getErrorCode() {
        // -1 is reported unless a subclass overrides this.
        return -1;
    }

    /**
     * checkPackage.
     *
     * @param context Context
     * @param packageName String
     * @return boolean
     */
    @Override
    public boolean checkPackage(Context context, String packageName) {
        // By default every package and file check fails, so callers see a rejection until a
        // subclass overrides these.
        return false;
    }

    /**
     * checkFile.
     *
     * @param file File
     * @return boolean
     */
    @Override
    public boolean checkFile(File file) {
        return false;
    }
}
