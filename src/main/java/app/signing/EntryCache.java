/*
 * Stores byte arrays in a list of reusable slots, each addressed by a numeric key plus a name. The
 * put methods either overwrite a live slot with the same key and name or recycle a free slot and
 * its buffer. getBytes hands back the stored array, and removeEntry marks a slot free. Every
 * public method runs between beginWrite and endWrite on one shared lock, records any throwable,
 * releases the lock in finally and only then rethrows it.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElSharedResource;

public class EntryCache
  extends ManagedBase
{
  protected TElSharedResource lock = new TElSharedResource();
  /**
   * removeEntry drops the slot it frees only while the list is longer than this; the put methods
   * append without checking it.
   */
  protected int maxEntries = 100;
  protected ArrayList entries = new ArrayList();
  

  protected void beginWrite()
  {
    lock.waitToWrite();
  }
  

  protected void endWrite()
  {
    lock.done();
  }
  

  // The entry in use with this key and name, or null.
  protected CacheEntry findInUse(long key, String name)
  {
    // Returns the first live match in list order; names are compared with SBStrUtils.stringEquals.
    int cnt = entries.getCount();
    for (int i = 0; i < cnt; i++) {
      CacheEntry current = !((entries.get(i) instanceof CacheEntry)) ? null : (CacheEntry)entries.get(i);
      if (!current.isFree() && (current.getKey() == key) && SBStrUtils.stringEquals(current.getName(), name))
        return current;
    }
    return null;
  }

  public byte[] getBytes(long key, String name)
  {
    beginWrite();
    
    Throwable error = null;
    byte[] result = null;
    try {
      CacheEntry entry = findInUse(key, name);
      
      // Hands out the slot's own array, not a copy: once the slot is freed, a later put of equal
      // length under any key copies into that same array in place. A missing entry yields
      // CoreUtils.emptyBytes().
      result = entry != null ? entry.getData() : CoreUtils.emptyBytes();
    } catch (Throwable caught) {
      error = caught;
    }
    finally
    {
      endWrite();
    }
    
    if (error != null) {
      throw rethrowUnchecked(error);
    }
    
    return result;
  }
  

  public void putBytes(long key, String name, byte[] data)
  {
    int dlen = data != null ? data.length : 0;
    
    beginWrite();
    
    Throwable error = null;
    try {
      CacheEntry entry = findInUse(key, name);
      int reuse = 0;
      
      // An entry in use with the same key and name is reused first. Otherwise picks the first
      // free entry of matching size, or the last free one seen (at most the 21st) when none matches.
      boolean live = entry != null;
      int cnt = entries.getCount();
      for (int i = 0; !live && (i < cnt); i++) {
        CacheEntry current = !((entries.get(i) instanceof CacheEntry)) ? null : (CacheEntry)entries.get(i);
        if (current.isFree()) {
          entry = (entries.get(i) instanceof CacheEntry) ? (CacheEntry)entries.get(i) : null;
          byte[] entryData = entry.getData();
          if (((entryData != null ? entryData.length : 0) == dlen) || (reuse >= 20))
            break;
          reuse++;
        }
      }
      


      // entry is null here only when there is no live match and no free slot in the list at all.
      if (entry != null)
      {
        entry.setFree(false);
        entry.setKey(key);
        entry.setName(name);
        
        byte[] entryData = entry.getData();
        // Equal lengths reuse the buffer in place, so storing 32 bytes into a freed 32-byte slot
        // allocates nothing; any other length replaces the buffer with a fresh copy.
        if ((entryData != null ? entryData.length : 0) == dlen) {
          CoreUtils.copyBytes(data, 0, entry.getData(), 0, dlen);
        } else {
          entry.setData(CoreUtils.copyOfBytes(data));
        }
      } else {
        // Only appended slots get this cache as owner; reused slots keep their earlier owner.
        entry = new CacheEntry();
        

        entry.setOwner(this);
        entry.setFree(false);
        entry.setKey(key);
        entry.setName(name);
        entry.setData(CoreUtils.copyOfBytes(data));
        

        entries.add_2(entry);
      }
    } catch (Throwable caught) {
      error = caught;
    } finally {
      endWrite();
    }
    
    if (error != null) {
      throw rethrowUnchecked(error);
    }
  }
  

  /**
   * Picks and fills a slot as putBytes does, but stores byteCount bytes of data from offset and
   * matches sizes against byteCount; offset 4 and byteCount 16 store data[4] through data[19].
   */
  public void putBytesRange(long key, String name, byte[] data, int offset, int byteCount)
  {
    beginWrite();
    
    Throwable error = null;
    try {
      CacheEntry entry = findInUse(key, name);
      int reuse = 0;
      
      boolean live = entry != null;
      int cnt = entries.getCount();
      for (int i = 0; !live && (i < cnt); i++) {
        CacheEntry current = !((entries.get(i) instanceof CacheEntry)) ? null : (CacheEntry)entries.get(i);
        if (current.isFree()) {
          entry = (entries.get(i) instanceof CacheEntry) ? (CacheEntry)entries.get(i) : null;
          byte[] entryData = entry.getData();
          if (((entryData != null ? entryData.length : 0) == byteCount) || (reuse >= 20))
            break;
          reuse++;
        }
      }
      


      if (entry != null)
      {
        entry.setFree(false);
        entry.setKey(key);
        entry.setName(name);
        
        byte[] entryData = entry.getData();
        if ((entryData != null ? entryData.length : 0) == byteCount) {
          CoreUtils.copyBytes(data, offset, entry.getData(), 0, byteCount);
        } else {
          entry.setData(CoreUtils.sliceBytes(data, offset, byteCount));
        }
      } else {
        entry = new CacheEntry();
        

        entry.setOwner(this);
        entry.setFree(false);
        entry.setKey(key);
        entry.setName(name);
        entry.setData(CoreUtils.sliceBytes(data, offset, byteCount));
        

        entries.add_2(entry);
      }
    } catch (Throwable caught) {
      error = caught;
    } finally {
      endWrite();
    }
    
    if (error != null) {
      throw rethrowUnchecked(error);
    }
  }
  

  public void removeEntry(long key, String name)
  {
    beginWrite();
    
    Throwable error = null;
    try {
      int cnt = entries.getCount();
      for (int i = 0; i < cnt; i++) {
        CacheEntry current = !((entries.get(i) instanceof CacheEntry)) ? null : (CacheEntry)entries.get(i);
        // Only the first live slot with this key and name is freed, since the loop breaks after
        // it; that break also keeps the loop from reading indexes shifted by removeAt.
        if (!current.isFree() && (current.getKey() == key)) {
          current = !((entries.get(i) instanceof CacheEntry)) ? null : (CacheEntry)entries.get(i);
          if (SBStrUtils.stringEquals(current.getName(), name))
          {

            current = !((entries.get(i) instanceof CacheEntry)) ? null : (CacheEntry)entries.get(i);
            current.setFree(true);
            // For example, with 101 slots the freed one is removed, leaving 100; with 100 slots it
            // stays in the list as a free slot for the put methods.
            if (entries.getCount() > maxEntries) {
              CacheEntry tempEntry = !((entries.get(i) instanceof CacheEntry)) ? null : (CacheEntry)entries.get(i);
              CoreUtils.ignore(tempEntry);
              entries.removeAt(i);
            }
            
            break;
          }
        }
      }
    } catch (Throwable caught) {
      error = caught;
    } finally {
      endWrite();
    }
    
    if (error != null) {
      throw rethrowUnchecked(error);
    }
  }
  
  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // The cast to the type parameter is erased, so the throwable leaves unchanged, checked or not;
    // callers write throw before the call so the compiler treats that path as ending.
    throw (T) thrown;
  }
}
