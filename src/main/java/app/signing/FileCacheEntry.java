/*
 * Holds one cache slot: a key, its record, the owning cache, and a flag that FileCache sets in
 * remove and clears in store, marking the slot free for reuse.
 */
package app.signing;

class FileCacheEntry
{
    protected FileCache owner;
    protected long key;
    protected TransferRecord record;
    protected boolean pinned;
    
    public FileCacheEntry()
    {
        super();
    }
    
    public long getKey()
    {
        return key;
    }
    
    public void setKey(long argValue)
    {
        key = argValue;
    }
    
    public void setOwner(FileCache argValue)
    {
        owner = argValue;
    }
    
    public void setRecord(TransferRecord argValue)
    {
        record = argValue;
    }
    
    public void setPinned(boolean argValue)
    {
        pinned = argValue;
    }
    
    public TransferRecord getRecord()
    {
        return record;
    }
    
    public boolean isPinned()
    {
        return pinned;
    }
}
