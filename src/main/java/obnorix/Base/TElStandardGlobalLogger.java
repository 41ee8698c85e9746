/*
 * Queues log entries in a list guarded by FListLock and can switch on a worker thread.
 * internalLogEntry appends under the lock. safelyPickLastEntries moves every queued entry into the
 * caller's list and empties the queue under the same lock, so an entry logged during the move is
 * neither lost nor handed out twice. Enabling starts the thread and disabling stops it. Destroy
 * stops the thread, frees the queued entries, then frees the list and the lock.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElStandardGlobalLogger extends TElCustomGlobalLogger {
  protected TSBTraceDestination FDestination;
  protected String FFilename;
  /**
   * Starts at 5000; this class only stores it.
   */
  protected int FUpdateTime;
  protected TObject FThread;
  protected ArrayList FList;
  protected TObject FListLock;

  @Override
  public void Destroy() {
    // The thread is stopped without waiting before the list it may read is cleared and freed.
    stopThread(false);
    clearList();
    Object[] list_ref = new Object[]{(Object) FList};
    SBUtils.freeAndNil(list_ref);
    FList = (ArrayList) list_ref[0];
    Object[] lock_ref = new Object[]{FListLock};
    SBUtils.freeAndNil(lock_ref);
    FListLock = (TObject) lock_ref[0];
    super.Destroy();
  }

  @Override
  protected void internalLogEntry(TSBGlobalLoggerLevel aLevel, String aCategory, String aLine) {
    TElStandardGlobalLoggerEntry Entry = new TElStandardGlobalLoggerEntry(aLevel, aCategory, aLine);
    ((TElSharedResource) FListLock).waitToWrite();
    try {
      FList.add_2(Entry);
    } finally {
      ((TElSharedResource) FListLock).done();
    }
  }

  protected final void safelyPickLastEntries(ArrayList aList) {
    ((TElSharedResource) FListLock).waitToWrite();
    try {
      {
        final int stop = FList.getCount() - 1;
        int i = 0;
        if (i <= stop) {
          do {
            // Entries move by reference and are not freed here; after FList.clear the caller's
            // list holds the only references.
            aList.add_2(FList.getItem(i));
          } while (!((i++) == stop));
        }
      }
      FList.clear();
    } finally {
      ((TElSharedResource) FListLock).done();
    }
  }

  @Override
  public void setEnabled(boolean value) {
    // Acts only on a real change, and FEnabled is updated only after the thread has been started
    // or stopped.
    if (FEnabled != value) {
      if (!value) {
        stopThread(false);
      } else {
        startThread();
      }
      FEnabled = value;
    }
  }

  protected final void startThread() {
    // An existing thread is stopped first, so the logger never references two threads.
    if (FThread != null) {
      stopThread(false);
    }
    FThread = new TElStandardGlobalLoggerThread(this);
    ((TElStandardGlobalLoggerThread) FThread).setFreeOnTerminate(true);
    ((TElStandardGlobalLoggerThread) FThread).resume();
  }

  protected final void stopThread(boolean waitFor) {
    if (FThread != null) {
      try {
        ((TElStandardGlobalLoggerThread) FThread).stopAndTerminate();
        if (waitFor) {
          ((TElStandardGlobalLoggerThread) FThread).waitFor();
        }
      } finally {
        // The reference is dropped in finally, so a failing stop still allows a later startThread.
        FThread = null;
      }
    }
  }

  protected final void clearList() {
    ((TElSharedResource) FListLock).waitToWrite();
    try {
      {
        final int stop = FList.getCount() - 1;
        int i = 0;
        if (i <= stop) {
          do {
            ((TElStandardGlobalLoggerEntry) FList.getItem(i)).Free();
          } while (!((i++) == stop));
        }
      }
      FList.clear();
    } finally {
      ((TElSharedResource) FListLock).done();
    }
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TSBTraceDestination getDestination() {
    TSBTraceDestination result = TSBTraceDestination.tdDefault;
    result = FDestination;
    return result;
  }

  public String getFilename() {
    return FFilename;
  }

  public int getUpdateTime() {
    return FUpdateTime;
  }

  public void setDestination(TSBTraceDestination value) {
    FDestination = value;
  }

  public void setFilename(String value) {
    FFilename = value;
  }

  public void setUpdateTime(int value) {
    FUpdateTime = value;
  }

  public TElStandardGlobalLogger() {
    super();
    FList = new ArrayList();
    // Every method that casts FListLock to TElSharedResource relies on this type.
    FListLock = new TElSharedResource();
    FUpdateTime = 5000;
    FDestination = TSBTraceDestination.tdDefault;
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
