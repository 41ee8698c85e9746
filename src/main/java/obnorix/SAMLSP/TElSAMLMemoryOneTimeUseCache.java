/*
 * Keeps an in-memory list of seen assertions, each stored as a TElSAMLOneTimeUseRecord with the
 * assertion ID and issue instant. clear, add and find touch the list only between lock and unlock.
 * Those two wrap the FMtx write lock with per-thread nesting, so these methods can be called by a
 * thread that already holds the lock. Destroy takes the write lock directly, then frees every
 * record, the list and finally the mutex.
 */
package obnorix.SAMLSP;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.SAMLCommon.TElSAMLAssertionElement;

public class TElSAMLMemoryOneTimeUseCache extends TElSAMLCustomOneTimeUseCache {

  static {
    TElSAMLMemoryOneTimeUseCache.fpc_init_typed_consts_helper();
  }

  protected TElSharedResource FMtx;
  /**
   * Volatile so that owner checks made by other threads in lock and unlock see the current holder.
   * FLockDepth is only changed by the owning thread.
   */
  private volatile Thread FLockOwner;
  private int FLockDepth;

  protected ArrayList FList;

  /**
   * A repeated lock() by the thread that holds the mutex only counts the nesting, so waitToWrite
   * is taken once per owning thread.
   */
  @Override
  public void lock() {
    if (FLockOwner != Thread.currentThread()) {
      FMtx.waitToWrite();
      FLockOwner = Thread.currentThread();
      FLocked = true;
    }
    // Example: lock, lock, unlock, unlock on one thread moves FLockDepth through 1, 2, 1, 0, and
    // only the last call releases FMtx.
    FLockDepth++;
  }

  /**
   * Only the owning thread's outermost unlock releases the mutex.
   */
  @Override
  public void unlock() {
    // An unlock from a thread that does not own the lock changes nothing.
    if (FLockOwner == Thread.currentThread() && --FLockDepth == 0) {
      FLockOwner = null;
      FLocked = false;
      FMtx.done();
    }
  }

  @Override
  public void clear() {
    lock();
    try {
      for (int i = 0, last = (FList.getCount() - 1); i <= last; i++) {
        TElSAMLOneTimeUseRecord rec = (TElSAMLOneTimeUseRecord)(FList.getItem(i));
        SBUtils.freeAndNil(new Object[] { rec });
      }
      FList.clear();
    }
    finally {
      unlock();
    }
  }

  @Override
  public int add(TElSAMLAssertionElement assertion) {
    int result = 0;
    // The record is built outside the lock, and only the list insertion is guarded. There is no
    // duplicate check, so adding the same assertion twice stores two records.
    TElSAMLOneTimeUseRecord rec = new TElSAMLOneTimeUseRecord();
    rec.setID(SBStrUtils.stringSubstring(assertion.getID(), 1));
    rec.setIssueInstant(assertion.getIssueInstant());
    lock();
    try {
      result = FList.add_2(rec);
    }
    finally {
      unlock();
    }
    return result;
  }

  @Override
  public boolean find(TElSAMLAssertionElement assertion) {
    boolean result = false;
    lock();
    try {
      for (int i = 0, last = (FList.getCount() - 1); i <= last; i++) {
        // A match needs equal ID strings and an issue-instant comparison of 0, and the scan stops
        // at the first hit. On an empty list last is -1, so the loop does not run and false is
        // returned.
        if (SBStrUtils.stringEquals(assertion.getID(), ((TElSAMLOneTimeUseRecord)(FList.getItem(i))).getID()) && SBDateUtils.dateTimeCompare(assertion.getIssueInstant(), ((TElSAMLOneTimeUseRecord)(FList.getItem(i))).getIssueInstant()) == 0) {
          result = true;
          break;
        }
      }
    }
    finally {
      unlock();
    }
    return result;
  }

  @Override
  public void Destroy() {
    FMtx.waitToWrite();
    try {
      for (int i = 0, last = (FList.getCount() - 1); i <= last; i++) {
        TElSAMLOneTimeUseRecord rec = (TElSAMLOneTimeUseRecord)(FList.getItem(i));
        SBUtils.freeAndNil(new Object[] { rec });
      }
      Object[] list = { FList };
      SBUtils.freeAndNil(list);
      FList = (ArrayList) list[0];
    }
    finally {
      Object[] mtx = { FMtx };
      SBUtils.freeAndNil(mtx);
      FMtx = (TElSharedResource) mtx[0];
    }
    super.Destroy();
  }

  public TElSAMLMemoryOneTimeUseCache() {
    FMtx = new TElSharedResource();
    FList = new ArrayList();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
