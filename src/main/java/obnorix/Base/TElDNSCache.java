/*
 * Keeps DNS response messages in a cache, with each message held in a TElDNSCacheEntry. Each entry
 * is keyed by its question name, compared without case, and its 16-bit resource code. Every entry
 * sits both in FEntries, which findEntry binary-searches, and in a doubly linked queue running
 * from FQueueHead, the least recently stored or looked up, to FQueueTail, the most recent. add and
 * find purge entries older than FValidSeconds from the head. Under FRespectTTL they also drop
 * responses whose record TTLs are zero or have run out, and add evicts the head once the count
 * passes FCapacity. The cache owns its entries and their messages and frees them when they leave;
 * add, find, clear, purge and setCapacity run under FLock.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElDNSCache extends TSBBaseObject
{
  protected boolean FEnabled;
  /**
   * Sorted by name, then by unsigned resource code, with no duplicate keys, because add replaces
   * the message of an existing key instead of inserting a second entry.
   */
  protected ArrayList FEntries;
  protected TElCriticalSection FLock;
  /**
   * Head of the recency queue: the entry stored or touched longest ago, which deleteOldest and
   * purge take first.
   */
  protected TObject FQueueHead;
  protected TObject FQueueTail;
  /**
   * Maximum age used by purge; enable sets it to 120, and 0 or less turns age purging off.
   */
  protected int FValidSeconds;
  /**
   * Field initializers set this before the constructor runs, so enable sizes the first list with
   * it; add evicts one head entry when the count goes above it.
   */
  protected int FCapacity = 100;
  protected boolean FRespectTTL = true;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElDNSCache()
  {
    // The cache starts enabled, so the lock and list exist and FValidSeconds is 120 from the
    // start.
    enable();
  }

  @Override
  public void Destroy()
  {
    // A disabled cache has already freed its lock and list, so there is nothing to clear or
    // release.
    if (FLock == null) {
      super.Destroy();
      return;
    }
    FLock.acquire();
    try {
      clear();

      Object[] entries = {FEntries};
      SBUtils.freeAndNil(entries);
      FEntries = (ArrayList) entries[0];
    } finally {
      FLock.release();
      Object[] lock = {FLock};
      SBUtils.freeAndNil(lock);
      FLock = (TElCriticalSection) lock[0];
    }
    super.Destroy();
  }

  /**
   * Stores the message under its first question's name and code, takes ownership of it and returns
   * true; the message needs at least one question. It returns false, and the message is not
   * stored, when the cache is disabled or, under FRespectTTL, when any checked record has a TTL of
   * 0. A message for an existing key replaces and frees the old one, restarts its age and moves
   * the entry to the queue tail.
   */
  public final boolean add(TElDNSMessage answer)
  {
    if (!FEnabled)
      return false;

    if (FRespectTTL) {
      // for response code ordinal 1 the answers are checked, otherwise the authorities
      if (answer.getResponseCode().fpcOrdinal() != 1) {
        for (int index = 0; index < answer.getAuthorities().getCount(); index++)
          if (answer.getAuthorities().getItem(index).getTimeToLive() == 0)
            return false;
      } else {
        for (int index = 0; index < answer.getAnswers().getCount(); index++)
          if (answer.getAnswers().getItem(index).getTimeToLive() == 0)
            return false;
      }
    }

    FLock.acquire();
    try {
      String name = answer.getQuestions().getItem(0).getName();
      short resCode = (short) (answer.getQuestions().getItem(0).getResourceCode() & 0xFFFF);
      int[] index = new int[1];

      if (!findEntry(name, resCode, index)) {
        TElDNSCacheEntry entry = new TElDNSCacheEntry(answer);
        // index[0] is the insertion point from findEntry, which keeps FEntries sorted; the new
        // entry is then linked after the old queue tail.
        FEntries.insert(index[0], entry);
        entry.setPrev((TElDNSCacheEntry) FQueueTail);
        if (FQueueHead == null)
          FQueueHead = entry;
        if (FQueueTail != null)
          ((TElDNSCacheEntry) FQueueTail).setNext(entry);
        FQueueTail = entry;
        // Purging before the capacity check drops expired entries first, so no live entry is
        // evicted to make room when expired ones could go instead.
        purge();

        // Each add inserts at most one entry, so one eviction brings the count back to FCapacity:
        // with capacity 100, the 101st entry causes the head to be removed.
        if (FEntries.getCount() > FCapacity)
          deleteOldest();
      } else {
        TElDNSCacheEntry entry = (TElDNSCacheEntry) FEntries.getItem(index[0]);
        TElDNSMessage tmp = entry.getValue();
        // Storing the same message object again changes nothing, since freeing tmp would otherwise
        // free the message just stored.
        if (answer != tmp) {
          entry.setValue(answer);
          entry.setAdded(SBDateUtils.dateTimeUtcNow());
          touch(entry);
          // the replaced message is owned by the cache
          Object[] old = {tmp};
          SBUtils.freeAndNil(old);
        }
      }
    } finally {
      FLock.release();
    }
    return true;
  }

  public final void clear()
  {
    if (!FEnabled)
      return;

    FLock.acquire();
    try {
      FQueueHead = null;
      FQueueTail = null;

      // Walks back from the last slot, nilling each one before freeing its entry; the queue ends
      // are dropped first because every entry linked in the queue is freed here.
      int i = FEntries.getCount();
      while (i > 0) {
        i--;
        TObject item = (TObject) FEntries.getItem(i);
        if (item != null) {
          FEntries.setItem(i, null);
          // the entries are owned by the cache
          Object[] obj = {item};
          SBUtils.freeAndNil(obj);
        }
      }

      FEntries.clear();
    } finally {
      FLock.release();
    }
  }

  /**
   * Evicts and frees the queue head; returns false when the queue is empty, which ends the
   * eviction loops in purge and setCapacity.
   */
  protected final boolean deleteOldest()
  {
    boolean result = FQueueHead != null;
    if (result) {
      TElDNSCacheEntry entry = (TElDNSCacheEntry) FQueueHead;
      remove(entry);
      Object[] obj = {entry};
      SBUtils.freeAndNil(obj);
    }
    return result;
  }

  /**
   * Frees every entry, the list and the lock, and resets FCapacity to 100, so the next enable
   * starts with a fresh lock, an empty list of that size and FValidSeconds back at 120.
   */
  protected final void disable()
  {
    if (!FEnabled)
      return;

    FLock.acquire();
    try {
      clear();

      Object[] entries = {FEntries};
      SBUtils.freeAndNil(entries);
      FEntries = (ArrayList) entries[0];
      FCapacity = 100;
      FEnabled = false;
    } finally {
      FLock.release();
      Object[] lock = {FLock};
      SBUtils.freeAndNil(lock);
      FLock = (TElCriticalSection) lock[0];
    }
  }

  protected final void enable()
  {
    if (FEnabled)
      return;

    FLock = new TElCriticalSection();
    FEntries = new ArrayList(FCapacity);
    FValidSeconds = 120;
    FEnabled = true;
  }

  /**
   * Returns the cached message, or null when the cache is disabled, has no such key, lost the
   * entry to age purging or, under FRespectTTL, holds a record past its TTL. TTLs count from the
   * entry's added time: an entry added at 10:00:00 with a 30-second record is removed and freed
   * just after 10:00:30. A hit moves the entry to the queue tail, and the returned message stays
   * owned by the cache until its entry is evicted or replaced.
   */
  public final TElDNSMessage find(String name, TSBDNSResourceType resourceType)
  {
    if (!FEnabled)
      return null;

    short resCode = (short) (SBDNSSECUtils.resourceTypeToCode(resourceType) & 0xFFFF);

    FLock.acquire();
    try {
      // this will also clear entries older than FValidSeconds
      purge();

      int[] index = new int[1];
      if (findEntry(name, resCode, index)) {
        TElDNSCacheEntry entry = (TElDNSCacheEntry) FEntries.getItem(index[0]);
        if (FRespectTTL) {
          // The same response-code rule as in add picks which records are checked; any one record
          // past its TTL expires the whole entry.
          if (entry.getValue().getResponseCode().fpcOrdinal() != 1) {
            for (int ind = 0; ind < entry.getValue().getAuthorities().getCount(); ind++) {
              if (SBDateUtils.dateTimeBefore(SBDateUtils.dateTimeAddSeconds(entry.getAdded(),
                  entry.getValue().getAuthorities().getItem(ind).getTimeToLive()), SBDateUtils.dateTimeUtcNow())) {
                remove(entry);
                Object[] obj = {entry};
                SBUtils.freeAndNil(obj);
                return null;
              }
            }
          } else {
            for (int ind = 0; ind < entry.getValue().getAnswers().getCount(); ind++) {
              if (SBDateUtils.dateTimeBefore(SBDateUtils.dateTimeAddSeconds(entry.getAdded(),
                  entry.getValue().getAnswers().getItem(ind).getTimeToLive()), SBDateUtils.dateTimeUtcNow())) {
                remove(entry);
                Object[] obj = {entry};
                SBUtils.freeAndNil(obj);
                return null;
              }
            }
          }
        }

        touch(entry);
        return entry.getValue();
      }
    } finally {
      FLock.release();
    }
    return null;
  }

  /**
   * Binary search over FEntries that puts the matching position, or otherwise the insertion point
   * that keeps the order, into index[0]. On a match r moves left of mid and l stays on it, so the
   * loop ends at the match. With keys a, b, d, looking up b ends with l=1, r=0 and gives index 1;
   * looking up c ends with l=2, before d.
   */
  protected final boolean findEntry(String name, short resourceCode, int[] index)
  {
    index[0] = 0;
    boolean result = false;
    int l = 0;
    int r = FEntries.getCount() - 1;
    while (r >= l) {
      int mid = (l + r) >>> 1;
      int cmp = ((TElDNSCacheEntry) FEntries.getItem(mid)).compare(name, resourceCode);
      if (cmp < 0)
        l = mid + 1;
      else {
        r = mid - 1;
        if (cmp == 0) {
          l = mid;
          result = true;
        }
      }
    }

    index[0] = l;
    return result;
  }

  /**
   * Deletes head entries while the head is older than FValidSeconds and stops at the first head
   * that is not.
   */
  public final void purge()
  {
    if (!FEnabled)
      return;

    FLock.acquire();
    try {
      if (FValidSeconds > 0)
        while (FQueueHead != null && ((TElDNSCacheEntry) FQueueHead).isOlder(FValidSeconds))
          deleteOldest();
    } finally {
      FLock.release();
    }
  }

  /**
   * Unlinks an entry from the list and the queue without freeing it. The list slot is found by the
   * entry's name and code, so an entry whose key is not found stays linked in the queue.
   */
  protected final void remove(TObject entry)
  {
    if (entry == null)
      return;

    TElDNSCacheEntry tEntry = (TElDNSCacheEntry) entry;

    String name = tEntry.getName();
    short resCode = (short) (tEntry.getResourceCode() & 0xFFFF);
    int[] index = new int[1];
    if (findEntry(name, resCode, index)) {
      FEntries.removeAt(index[0]);

      if (tEntry.getNext() != null)
        tEntry.getNext().setPrev(tEntry.getPrev());
      if (tEntry.getPrev() != null)
        tEntry.getPrev().setNext(tEntry.getNext());
      if (FQueueHead == entry)
        FQueueHead = tEntry.getNext();
      if (FQueueTail == entry)
        FQueueTail = tEntry.getPrev();

      tEntry.setNext(null);
      tEntry.setPrev(null);
    }
  }

  /**
   * While the cache is disabled only the stored value changes, and 0 means 100. While it is
   * enabled, shrinking below the current count first evicts from the queue head: capacity 50 with
   * 80 entries frees the 30 least recent. In that branch 0 is taken as given and empties the
   * cache.
   */
  public final void setCapacity(int value)
  {
    if (!FEnabled) {
      if (value != 0)
        FCapacity = value;
      else
        FCapacity = 100;
    } else {
      FLock.acquire();
      try {
        if (value != FCapacity) {
          if (FCapacity < value || FEntries.getCount() <= value)
            FEntries.ensureCapacity(value);
          else {
            while (FEntries.getCount() > value)
              deleteOldest();
            FEntries.ensureCapacity(value);
          }

          FCapacity = value;
        }
      } finally {
        FLock.release();
      }
    }
  }

  public final void setEnabled(boolean value)
  {
    if (FEnabled != value) {
      if (!value)
        disable();
      else
        enable();
    }
  }

  /**
   * Marks an entry most recent by unlinking it from its neighbours and relinking it after the old
   * tail; an entry already at the tail is left in place.
   */
  protected final void touch(TObject entry)
  {
    if (FQueueTail == entry)
      return;

    TElDNSCacheEntry tEntry = (TElDNSCacheEntry) entry;

    // remove from current position
    if (tEntry.getNext() != null)
      tEntry.getNext().setPrev(tEntry.getPrev());
    if (tEntry.getPrev() != null)
      tEntry.getPrev().setNext(tEntry.getNext());
    // The entry is not the tail here, so when it was the head, its successor is not null and
    // becomes the new head.
    if (FQueueHead == entry)
      FQueueHead = tEntry.getNext();

    // move to the tail
    if (FQueueTail != null)
      ((TElDNSCacheEntry) FQueueTail).setNext(tEntry);
    tEntry.setPrev((TElDNSCacheEntry) FQueueTail);
    tEntry.setNext(null);
    FQueueTail = entry;
  }

  public static void fpc_init_typed_consts_helper() {}

  public int getCapacity(){return FCapacity;}
  public boolean getEnabled(){return FEnabled;}
  public boolean getRespectTTL(){return FRespectTTL;}
  public int getValidSeconds(){return FValidSeconds;}
  public void setRespectTTL(boolean value){FRespectTTL = value;}
  public void setValidSeconds(int value){FValidSeconds = value;}
}
