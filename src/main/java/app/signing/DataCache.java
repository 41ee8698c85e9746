/*
 * Keeps a list of entries, each pairing a long key with a CertificateWrapper, and serves get, put
 * and remove calls. Each call takes the same lock before walking the list and releases it in a
 * finally block. A lookup returns the first entry that is not stale and has the key. A put fills
 * the first stale entry or appends a new one, and a remove marks an entry stale before it is ever
 * taken out of the list.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.TElSharedResource;

/**
 * Maps long keys to CertificateWrapper copies under one exclusive lock; removed entries turn stale and
 * are reused before the list grows.
 */
public class DataCache extends ManagedBase {

	/**
	 * Holds DataCacheEntry objects in insertion order; stale ones stay in place until putValue
	 * refills them or removeValue drops them.
	 */
	protected ArrayList entries;
	protected TElSharedResource lock;
	/**
	 * Set to 100 in the constructor: removing from a list of 101 entries takes the entry out,
	 * while with 100 or fewer it stays behind as a stale slot for reuse.
	 */
	protected int capacity;

	public DataCache() {
		super();
		entries = new ArrayList();
		lock = new TElSharedResource();
		capacity = 100;
	}

	/**
	 * Returns the wrapper held by the first live entry with the key, not a fresh copy, or null
	 * when no live entry has it; stale entries are skipped even when their key matches.
	 */
	public CertificateWrapper getValue(long key) {
		CertificateWrapper result = null;
		DataCacheEntry entry = null;

		acquireLock();
		try {
			int cnt = entries.getCount();
			for (int i = 0; i <= cnt - 1; i++) {
				DataCacheEntry current = null;
				Object item = entries.get(i);
				if (item instanceof DataCacheEntry) {
					current = (DataCacheEntry) item;
				}
				if (!current.isStale() && current.getKey() == key) {
					Object found = entries.get(i);
					if (!(found instanceof DataCacheEntry)) {
						break;
					}
					entry = (DataCacheEntry) found;
					break;
				}
			}

			if (entry != null) {
				result = entry.getValue();
			}
		} finally {
			releaseLock();
		}

		return result;
	}

	protected void acquireLock() {
		// getValue takes this same write lock as putValue and removeValue, so no two calls on the
		// cache overlap.
		lock.waitToWrite();
	}

	/**
	 * The value is copied into a CertificateWrapper owned by the cache, so later changes by the caller
	 * do not reach the entry.
	 */
	public void putValue(long key, CertificateWrapper value) {
		acquireLock();
		try {
			DataCacheEntry entry = null;

			// reuse the first stale slot if there is one
			int cnt = entries.getCount();
			for (int i = 0; i <= cnt - 1; i++) {
				DataCacheEntry current = null;
				Object item = entries.get(i);
				if (item instanceof DataCacheEntry) {
					current = (DataCacheEntry) item;
				}
				if (current.isStale()) {
					Object found = entries.get(i);
					if (!(found instanceof DataCacheEntry)) {
						break;
					}
					entry = (DataCacheEntry) found;
					break;
				}
			}

			// A reused slot keeps its existing wrapper for a non-null value and copies into it,
			// creating one only if the slot has none; a null value hands the old wrapper to
			// CoreUtils.ignore and leaves the slot empty.
			if (entry != null) {
				entry.setStale(false);
				entry.setKey(key);
				if (value == null) {
					if (entry.getValue() != null) {
						CoreUtils.ignore(entry.getValue());
						entry.setValue(null);
					}
				} else {
					if (entry.getValue() == null) {
						entry.setValue(new CertificateWrapper());
					}
					entry.getValue().copyFrom(value);
				}
			} else {
				entry = new DataCacheEntry();
				entry.setOwner(this);
				entry.setStale(false);
				entry.setKey(key);
				entry.setValue(new CertificateWrapper());
				entry.getValue().copyFrom(value);
				entries.add_2(entry);
			}
		} finally {
			releaseLock();
		}
	}

	protected void releaseLock() {
		lock.done();
	}

	public void removeValue(long key) {
		acquireLock();
		try {
			int cnt = entries.getCount();
			for (int i = 0; i <= cnt - 1; i++) {
				DataCacheEntry current = null;
				Object item = entries.get(i);
				if (item instanceof DataCacheEntry) {
					current = (DataCacheEntry) item;
				}
				// Matches on the key alone, so the first entry with that key is marked stale
				// whether or not it already was.
				if (current.getKey() == key) {
					Object staleItem = entries.get(i);
					DataCacheEntry staleEntry = null;
					if (staleItem instanceof DataCacheEntry) {
						staleEntry = (DataCacheEntry) staleItem;
					}
					staleEntry.setStale(true);

					// entries are only dropped once the cache grows past its capacity
					if (entries.getCount() > capacity) {
						Object checkedItem = entries.get(i);
						DataCacheEntry checkedEntry = null;
						if (checkedItem instanceof DataCacheEntry) {
							checkedEntry = (DataCacheEntry) checkedItem;
						}
						if (checkedEntry.getValue() != null) {
							Object freedItem = entries.get(i);
							DataCacheEntry freedEntry = null;
							if (freedItem instanceof DataCacheEntry) {
								freedEntry = (DataCacheEntry) freedItem;
							}
							CoreUtils.ignore(freedEntry.getValue());
							Object clearedItem = entries.get(i);
							DataCacheEntry clearedEntry = null;
							if (clearedItem instanceof DataCacheEntry) {
								clearedEntry = (DataCacheEntry) clearedItem;
							}
							clearedEntry.setValue(null);
						}

						Object removeLookup = entries.get(i);
						DataCacheEntry removedEntry = null;
						if (removeLookup instanceof DataCacheEntry) {
							removedEntry = (DataCacheEntry) removeLookup;
						}
						CoreUtils.ignore(removedEntry);
						// Removal shifts the later entries down, and the break right after ends
						// the loop before any shifted index is read.
						entries.removeAt(i);
					}
					break;
				}
			}
		} finally {
			releaseLock();
		}
	}

}
