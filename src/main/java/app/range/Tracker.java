package app.range;

/**
 * The type that a range tracker is handed on as.
 */
public interface Tracker {
}
