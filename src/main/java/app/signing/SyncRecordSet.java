/*
 * Keeps a list of timed entries guarded by a shared-resource write lock. updateRecord either
 * recycles the first flagged entry or appends a new one. It pairs beginWrite with endWrite through
 * try/finally, so the lock is released even when copying fails.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.TElSharedResource;

public class SyncRecordSet extends ManagedBase {
	protected ArrayList items;
	protected TElSharedResource lock;
	protected int capacity;
	protected void beginWrite() {
		lock.waitToWrite();
	}
	public void updateRecord(long timestamp, ClaimInfo claimInfo) {
		beginWrite();
		try {
			TimedEntry entry = null;
			int count = items.getCount();
			// reuse the first flagged entry, if there is one
			for (int i = 0; i < count; i++) {
				Object item = items.get(i);
				if ((!(item instanceof TimedEntry) ? null : (TimedEntry) item).isFlagged()) {
					Object found = items.get(i);
					if (found instanceof TimedEntry) {
						entry = (TimedEntry) found;
					}
					break;
				}
			}
			// A reused entry is unflagged and retimed. A null claimInfo drops its payload;
			// otherwise the payload is copied into the existing ClaimInfo or into a new one.
			if (entry != null) {
				entry.setFlagged(false);
				entry.setTimestamp(timestamp);
				if (claimInfo == null) {
					if (entry.getPayload() != null) {
						CoreUtils.ignore(entry.getPayload());
						entry.setPayload(((ClaimInfo) (null)));
					}
				}
				else {
					if (entry.getPayload() == null) entry.setPayload(new ClaimInfo());
					entry.getPayload().copyFrom(claimInfo);
				}
			}
			else {
				// A new entry always gets its payload through copyFrom, whose type check rejects a
				// null claimInfo.
				entry = new TimedEntry();
				entry.setParent(this);
				entry.setFlagged(false);
				entry.setTimestamp(timestamp);
				entry.setPayload(new ClaimInfo());
				entry.getPayload().copyFrom(claimInfo);
				items.add_2(entry);
			}
		} finally {
			endWrite();
		}
	}
	protected void endWrite() {
		lock.done();
	}
	public SyncRecordSet() {
		super();
		this.items = new ArrayList();
		this.lock = new TElSharedResource();
		this.capacity = 100;
	}
}
