/*
 * Maps long keys to CertRequest copies under one exclusive lock held for every get, put and
 * remove. Entries live in one list; removal marks an entry stale so putValue can refill it, and
 * takes it out of the list only when the list holds more than capacity entries.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.TElSharedResource;

public class ValueCache extends ManagedBase {
	
	protected ArrayList entries;
	protected TElSharedResource lock;
	/**
	 * Set to 100: removing from a list of 101 entries drops the entry, while at 100 or fewer it
	 * stays as a stale slot.
	 */
	protected int capacity;

	public ValueCache() {
		super();
		entries = new ArrayList();
		lock = new TElSharedResource();
		capacity = 100;
	}

	/**
	 * Returns the CertRequest held by the first entry that is not stale and has the key, so the
	 * caller gets the cache's own object; returns null when no entry matches.
	 */
	public CertRequest getValue(long key) {
		CertRequest result = null;
		ValueEntry entry = null;

		acquireLock();
		try {
			int cnt = entries.getCount();
			for (int i = 0; i <= cnt - 1; i++) {
				ValueEntry current = null;
				Object item = entries.get(i);
				if (item instanceof ValueEntry) {
					current = (ValueEntry) item;
				}
				if (!current.isStale() && current.getKey() == key) {
					Object found = entries.get(i);
					if (!(found instanceof ValueEntry)) {
						break;
					}
					entry = (ValueEntry) found;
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
		// Lookups take the same write lock as changes, so no two calls overlap.
		lock.waitToWrite();
	}

	/**
	 * The value is copied into a CertRequest owned by the entry, not stored by reference.
	 */
	public void putValue(long key, CertRequest value) {
		acquireLock();
		try {
			ValueEntry entry = null;

			// reuse the first stale slot if there is one
			int cnt = entries.getCount();
			for (int i = 0; i <= cnt - 1; i++) {
				ValueEntry current = null;
				Object item = entries.get(i);
				if (item instanceof ValueEntry) {
					current = (ValueEntry) item;
				}
				if (current.isStale()) {
					Object found = entries.get(i);
					if (!(found instanceof ValueEntry)) {
						break;
					}
					entry = (ValueEntry) found;
					break;
				}
			}

			if (entry != null) {
				entry.setStale(false);
				entry.setKey(key);
				// Refilling a stale slot with null hands its old CertRequest to CoreUtils.ignore;
				// a non-null value reuses the existing CertRequest when there is one and copies
				// into it.
				if (value == null) {
					if (entry.getValue() != null) {
						CoreUtils.ignore(entry.getValue());
						entry.setValue(null);
					}
				} else {
					if (entry.getValue() == null) {
						entry.setValue(new CertRequest());
					}
					entry.getValue().copyFrom(value);
				}
			} else {
				entry = new ValueEntry();
				entry.setOwner(this);
				entry.setStale(false);
				entry.setKey(key);
				entry.setValue(new CertRequest());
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
				ValueEntry current = null;
				Object item = entries.get(i);
				if (item instanceof ValueEntry) {
					current = (ValueEntry) item;
				}
				// Matches on the key only, so the first entry with that key is marked stale even
				// if it already was.
				if (current.getKey() == key) {
					Object staleItem = entries.get(i);
					ValueEntry staleEntry = null;
					if (staleItem instanceof ValueEntry) {
						staleEntry = (ValueEntry) staleItem;
					}
					staleEntry.setStale(true);

					// entries are only dropped once the cache grows past its capacity
					if (entries.getCount() > capacity) {
						Object checkedItem = entries.get(i);
						ValueEntry checkedEntry = null;
						if (checkedItem instanceof ValueEntry) {
							checkedEntry = (ValueEntry) checkedItem;
						}
						if (checkedEntry.getValue() != null) {
							Object freedItem = entries.get(i);
							ValueEntry freedEntry = null;
							if (freedItem instanceof ValueEntry) {
								freedEntry = (ValueEntry) freedItem;
							}
							CoreUtils.ignore(freedEntry.getValue());
							Object clearedItem = entries.get(i);
							ValueEntry clearedEntry = null;
							if (clearedItem instanceof ValueEntry) {
								clearedEntry = (ValueEntry) clearedItem;
							}
							clearedEntry.setValue(null);
						}

						Object removedItem = entries.get(i);
						ValueEntry removedEntry = null;
						if (removedItem instanceof ValueEntry) {
							removedEntry = (ValueEntry) removedItem;
						}
						CoreUtils.ignore(removedEntry);
						// Removal shifts the later entries down; the break that follows ends the
						// loop before any shifted index is read.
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
