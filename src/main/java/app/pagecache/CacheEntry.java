/*
 * Immutable record tying a cached page to its page number and a timestamp, readable through the
 * public final fields or the matching getters.
 */
package app.pagecache;

import app.pagedata.CachedPage;

public final class CacheEntry {

	public final CachedPage data;
	public final int pageNumber;
	public final long timestamp;

	public CacheEntry(CachedPage data, int pageNumber, long timestamp) {
		this.pageNumber = pageNumber;
		this.data = data;
		this.timestamp = timestamp;
	}

	public int getPageNumber() {
		return this.pageNumber;
	}

	public CachedPage getData() {
		return this.data;
	}

	public long getTimestamp() {
		return this.timestamp;
	}
}
