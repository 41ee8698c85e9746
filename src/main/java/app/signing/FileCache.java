/*
 * Keeps a lock-guarded list of key-to-record entries that are recycled rather than freed. store
 * reuses the first entry that remove has flagged, and otherwise appends a new one. findRecord
 * looks only at unflagged entries. remove flags an entry, and takes it out of the list only while
 * the list holds more than capacity entries. Every public method takes the write lock through
 * acquire and releases it in a finally block, so operations run one at a time.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.TElSharedResource;

public class FileCache 
    extends ManagedBase
{
    /**
     * Holds FileCacheEntry objects; flagged (pinned) entries stay here as free slots for later
     * stores.
     */
    protected ArrayList entries;
    protected TElSharedResource lock;
    /**
     * Entry count that remove compares against before it drops an entry; the constructor sets it
     * to 100.
     */
    protected int capacity;
    
    public FileCache()
    {
        super();
        entries = new ArrayList();
        lock = new TElSharedResource();
        capacity = 100;
    }
    
    /**
     * Returns the record of the first entry whose key matches and that is not flagged. Returns
     * null when no entry matches or when the matching entry holds no record. The result is the
     * cached instance itself, not a copy.
     */
    public TransferRecord findRecord(long key)
    {
        TransferRecord result;
        acquire();
        try
        {
            int n;
            int count;
            FileCacheEntry entry;
            Object obj;

            entry = null;
            count = entries.getCount();
            for (n = 0; n < count; n++)
            {
                obj = entries.get(n);
                if ((((obj instanceof FileCacheEntry) ? (FileCacheEntry) obj : null).getKey() == key) && !((FileCacheEntry) obj).isPinned())
                {
                    entry = (FileCacheEntry) obj;
                    break;
                }
            }
            
            result = (entry != null) ? entry.getRecord() : null;
        }
        finally
        {
            releaseLock();
        }
        
        return result;
    }
    
    protected void acquire()
    {
        // A write lock is taken even for lookups, so findRecord calls also exclude each other.
        lock.waitToWrite();
    }
    
    /**
     * Copies the given record's fields into the cache under key. No existing entry with the same
     * key is looked for, so a duplicate key adds another entry, and findRecord returns whichever
     * unflagged match comes first.
     */
    public void store(long key, TransferRecord record)
    {
        acquire();
        try
        {
            int n;
            int count;
            FileCacheEntry entry;
            Object obj;
            
            // entries flagged by remove() are reused first
            entry = null;
            count = entries.getCount();
            for (n = 0; n < count; n++)
            {
                obj = entries.get(n);
                if (((obj instanceof FileCacheEntry) ? (FileCacheEntry) obj : null).isPinned())
                {
                    entry = (FileCacheEntry) obj;
                    break;
                }
            }
            
            if (entry != null)
            {
                entry.setPinned(false);
                entry.setKey(key);
                // A null record on a reused entry drops that entry's old record, so findRecord
                // later returns null for this key.
                if (record == null)
                {
                    if (entry.getRecord() != null)
                    {
                        CoreUtils.ignore(entry.getRecord());
                        entry.setRecord(null);
                    }
                } else
                {
                    if (entry.getRecord() == null)
                        entry.setRecord(new TransferRecord());
                    
                    entry.getRecord().copyFrom(record);
                }
            } else
            {
                // A new entry always gets its own TransferRecord, filled from the caller's record
                // by copyFrom.
                entry = new FileCacheEntry();
                entry.setOwner(this);
                entry.setPinned(false);
                entry.setKey(key);
                entry.setRecord(new TransferRecord());
                entry.getRecord().copyFrom(record);
                entries.add_2(entry);
            }
        }
        finally
        {
            releaseLock();
        }
    }
    
    protected void releaseLock()
    {
        lock.done();
    }
    
    /**
     * Flags only the first entry with this key. Example with capacity 100: at 100 entries the
     * flagged entry stays in the list as a free slot; at 101 it is freed and removed, which leaves
     * 100.
     */
    public void remove(long key)
    {
        acquire();
        try
        {
            int n;
            int count;
            FileCacheEntry entry;
            Object obj;

            count = entries.getCount();
            for (n = 0; n < count; n++)
            {
                obj = entries.get(n);
                entry = (obj instanceof FileCacheEntry) ? (FileCacheEntry) obj : null;
                if (entry.getKey() == key)
                {
                    entry.setPinned(true);
                    
                    // the entry is only dropped once the cache is over capacity
                    if (entries.getCount() > capacity)
                    {
                        if (entry.getRecord() != null)
                        {
                            CoreUtils.ignore(entry.getRecord());
                            entry.setRecord(null);
                        }
                        
                        CoreUtils.ignore(entry);
                        // The break that follows at once means removing at index n cannot upset
                        // the loop.
                        entries.removeAt(n);
                    }
                    break;
                }
            }
        }
        finally
        {
            releaseLock();
        }
    }
}
