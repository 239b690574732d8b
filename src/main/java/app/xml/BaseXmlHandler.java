/*
 * Gives typed handlers no-op document callbacks and fixed defaults: checkFile and checkCompatible
 * report false, getVersion reports -1 and getResult reports null. Subclasses supply setResult and
 * the element callbacks.
 */
package app.xml;

import android.content.Context;

import java.io.File;

public abstract class BaseXmlHandler<T> implements XmlParserCallback {

    public abstract void setResult(T result);

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public boolean checkFile(File file) {
        return false;
    }

    @Override
    public int getVersion() {
        return -1;
    }

    @Override
    public boolean checkCompatible(Context context, String newVersion) {
        return false;
    }

    @Override
    public Object getResult() {
        return null;
    }
}
