/*
 * Holds what one pass over grouped contact values needs. The constructor sets an id set, a map of
 * ContentValues keyed by Long id, a Handler callback and an opaque tag. setState later records an
 * iterator over Long-keyed groups of ContentValues, together with a position and a group id.
 * Fields are public, and each getter returns the stored reference itself.
 */
package app.backup.contact;

import android.content.ContentValues;
import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public class EntryBatch {
    public HashSet<Integer> ids = null;

    /**
     * Stays null until setState is called, and getIterator returns it as it is.
     */
    public Iterator<Map.Entry<Long, LinkedHashSet<ContentValues>>> iterator = null;

    public HashMap<Long, ContentValues> valuesById = null;

    public int position = 0;

    public Long groupId = null;

    public Handler.Callback callback = null;

    public Object tag = null;

    public EntryBatch(HashSet<Integer> ids, HashMap<Long, ContentValues> valuesById, Handler.Callback callback, Object tag) {
        this.ids = ids;
        this.valuesById = valuesById;
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Sets the iterator, position and groupId in one call; until then the constructor leaves them
     * null, 0 and null.
     */
    public void setState(int position, Long groupId, Iterator<Map.Entry<Long, LinkedHashSet<ContentValues>>> iterator) {
        this.iterator = iterator;
        this.position = position;
        this.groupId = groupId;
    }

    public Iterator<Map.Entry<Long, LinkedHashSet<ContentValues>>> getIterator() {
        return iterator;
    }

    public Object getTag() {
        return tag;
    }

    public HashSet<Integer> getIds() {
        return ids;
    }

    public HashMap<Long, ContentValues> getValuesById() {
        return valuesById;
    }

    public int getPosition() {
        return position;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Handler.Callback getCallback() {
        return callback;
    }
}
