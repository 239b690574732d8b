/*
 * Stores values in a HashMap, each wrapped in a holder entry, capped at 500 entries; get and
 * remove unwrap the holder and return null for a missing key.
 */
package app.pagecache;

import java.util.HashMap;

public abstract class BoundedCache<K, V> {

	private static class Entry<V> {

		public V value;

		private Entry() {
		}
	}

	public final HashMap<K, Entry<V>> entries = new HashMap<K, Entry<V>>();

	public void clear() {
		entries.clear();
	}

	public V remove(K key) {
		Entry<V> entry = entries.remove(key);
		if (entry != null) {
			return entry.value;
		}
		return null;
	}

	/**
	 * Stores the value unless the cache already holds 500 entries or the key
	 * is null.
	 */
	public boolean put(K key, V value) {
		// Checked before the key, so at the cap even replacing an existing key is refused.
		if (entries.size() >= 500) {
			return false;
		}
		if (key != null) {
			Entry<V> entry = new Entry<V>();
			entry.value = value;
			entries.put(key, entry);
			return true;
		}

		return false;
	}

	public V get(K key) {
		if (key != null) {
			Entry<V> entry = entries.get(key);
			if (entry != null) {
				return entry.value;
			}
		}
		return null;
	}
}
