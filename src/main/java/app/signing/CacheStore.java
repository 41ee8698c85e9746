/*
 * Keeps SftpFileInfo values per pair of client id and string key in a list of CacheStoreEntry
 * slots, and get, put and removeEntry each hold the one shared lock in write mode. put fills the
 * first released slot or appends a new one, and get returns the value of the first live match.
 * removeEntry marks a match released and only takes it out of the list once the list holds more
 * than capacity slots. Each method saves any failure, releases the lock in finally and only then
 * rethrows it.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElSharedResource;

public class CacheStore extends ManagedBase  {

	public CacheStore() {

		entries = new ArrayList();
		lock = new TElSharedResource();
		capacity = 100;
	}
	/**
	 * Finds the first entry matching both clientId and key, and returns its stored copy or null.
	 * Released entries are skipped. This method takes the write lock, not a shared read lock.
	 */
	public SftpFileInfo get(long clientId, String key) {
		try {
		SftpFileInfo result = null;
		acquireWriteLock();
		{
			CacheStoreEntry entry = null;
			// Holding the failure here lets the finally block release the lock before it is
			// rethrown, so a failed lookup never leaves the lock held.
			Throwable e = null;
			try {
			{
				int entrycnt = entries.getCount();
				// The count check keeps the do-while from reading slot 0 of an empty list.
				if( entrycnt - 1 >= 0 )
				{
				int i = 0;
do
{
					Object item = entries.get(i);
					CacheStoreEntry current = (!(item == null) && (item instanceof CacheStoreEntry)) ? (CacheStoreEntry)item : null;
					// put never looks for an existing live slot with the same id and key, so
					// several may exist; the earliest one in the list wins here.
					if( !current.isDirty() && current.getId() == clientId )
					{
						Object item1 = entries.get(i);
						if( SBStrUtils.stringEquals(((!(item1 == null) && (item1 instanceof CacheStoreEntry)) ? (CacheStoreEntry)item1 : null).getKey(), key) )
						{
							Object item2 = entries.get(i);
							entry = (!(item2 == null) && (item2 instanceof CacheStoreEntry)) ? (CacheStoreEntry)item2 : null;
							break;
						}

					}

i++;
}
while(i != entrycnt);
				}

				if( entry != null )
				{
					// The slot's own SftpFileInfo instance is returned, so changes the caller
					// makes to it show up in the cache.
					result = entry.getValue();
				}

			}
		} catch (Throwable t) {
			e = t;
		} finally {			releaseWriteLock();
			}
if( e != null )
{
throw e;
}
		}
		return result;
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}
	protected void releaseWriteLock() {
		lock.done();
	}
	protected void acquireWriteLock() {
		lock.waitToWrite();
	}
	public void put(long clientId, String key, SftpFileInfo value) {
		try {
		acquireWriteLock();
		{
			CacheStoreEntry entry = null;
			Throwable e = null;
			try {
			{

				// reusing the first released entry, if any
				int entrycnt = entries.getCount();
				if( entrycnt - 1 >= 0 )
				{
				int i = 0;
do
{
					Object item = entries.get(i);
					CacheStoreEntry current = (!(item == null) && (item instanceof CacheStoreEntry)) ? (CacheStoreEntry)item : null;
					// Any released slot is taken over, whatever id and key it last held.
					if( current.isDirty() )
					{
						Object item1 = entries.get(i);
						entry = (!(item1 == null) && (item1 instanceof CacheStoreEntry)) ? (CacheStoreEntry)item1 : null;
						break;
					}

i++;
}
while(i != entrycnt);
				}

				if( entry != null )
				{
					entry.setDirty(false);
					entry.setId(clientId);
					entry.setKey(key);
					// A null value empties the slot: its old object is passed to CoreUtils.ignore
					// and the reference is cleared.
					if( value == null )
					{
						if( entry.getValue() != null )
						{
							CoreUtils.ignore(entry.getValue());
							entry.setValue(null);
						}
					}
					else
					{
						// An existing value object is refilled with copyFrom rather than replaced,
						// so the slot never stores the caller's instance.
						if( entry.getValue() == null )
						{
							entry.setValue(new SftpFileInfo());
						}
						entry.getValue().copyFrom(value);
					}
				}
				else
				{
					entry = new CacheStoreEntry();
					entry.setCache(this);
					entry.setDirty(false);
					entry.setId(clientId);
					entry.setKey(key);
					entry.setValue(new SftpFileInfo());
					entry.getValue().copyFrom(value);
					entries.add_2(entry);
				}

		}
		} catch (Throwable t) {
			e = t;
		} finally {			releaseWriteLock();
			}
if( e != null )
{
throw e;
}
		}
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}
	protected ArrayList entries;
	public void removeEntry(long clientId, String key) {
		try {
		acquireWriteLock();
		{
			CacheStoreEntry entry = null;
			Throwable e = null;
			try {
			{
				int entrycnt = entries.getCount();
				if( entrycnt - 1 >= 0 )
				{
				int i = 0;
do
{
					Object item = entries.get(i);
					entry = (!(item == null) && (item instanceof CacheStoreEntry)) ? (CacheStoreEntry)item : null;
					// Unlike get, this match ignores the dirty flag, so a slot that is already
					// released but has the same id and key is matched again.
					if( entry.getId() == clientId )
					{
						Object item1 = entries.get(i);
						if( SBStrUtils.stringEquals(((!(item1 == null) && (item1 instanceof CacheStoreEntry)) ? (CacheStoreEntry)item1 : null).getKey(), key) )
						{
							Object item2 = entries.get(i);
							entry = (!(item2 == null) && (item2 instanceof CacheStoreEntry)) ? (CacheStoreEntry)item2 : null;
							entry.setDirty(true);

							// the entry is only dropped once the cache grows beyond its capacity
							if( entries.getCount() > capacity )
							{
								// With capacity 100, a matched slot in a list of 101 is dropped,
								// leaving 100; in a list of 100 or fewer it is only marked
								// released.
								Object item3 = entries.get(i);
								entry = (!(item3 == null) && (item3 instanceof CacheStoreEntry)) ? (CacheStoreEntry)item3 : null;
								if( entry.getValue() != null )
								{Object item4 = entries.get(i);
									CoreUtils.ignore(((!(item4 == null) && (item4 instanceof CacheStoreEntry)) ? (CacheStoreEntry)item4 : null).getValue());

									Object item5 = entries.get(i);
									((!(item5 == null) && (item5 instanceof CacheStoreEntry)) ? (CacheStoreEntry)item5 : null).setValue(null);
								}

								Object item6 = entries.get(i);
								CoreUtils.ignore(!(item6 == null) && (item6 instanceof CacheStoreEntry) ? (CacheStoreEntry)item6 : null);
								entries.removeAt(i);
							}
							// Stopping at the first match also keeps removeAt from shifting slots
							// under the running loop.
							break;
						}

					}

i++;
}
while(i != entrycnt);
				}

		}
		} catch (Throwable t) {
			e = t;
		} finally {			releaseWriteLock();
			}
if( e != null )
{
throw e;
}
		}
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}
	protected TElSharedResource lock;
	protected int capacity;

	/**
	 * Throws the given Throwable as it is; the unchecked cast lets checked exceptions pass through
	 * methods that declare none, and the RuntimeException return type lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
