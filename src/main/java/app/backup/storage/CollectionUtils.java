/*
 * Static helpers that test for null before asking a collection or map whether it is empty, so
 * callers need no separate null check.
 */
package app.backup.storage;

import java.util.Collection;
import java.util.Map;

/**
 * Empty checks on collections and maps; null counts as empty.
 */
public final class CollectionUtils {
    /**
     * The private constructor stops the class from being instantiated.
     */
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
