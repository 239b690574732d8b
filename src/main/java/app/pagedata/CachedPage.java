package app.pagedata;

/**
 * The content of one page that a cache entry holds.
 */
public class CachedPage {
}
