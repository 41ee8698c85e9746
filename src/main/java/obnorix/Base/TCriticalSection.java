/*
 * Provides mutual exclusion over one ReentrantLock: enter blocks until the lock is held, and leave
 * releases it.
 */
package obnorix.Base;

import java.util.concurrent.locks.ReentrantLock;

import org.freepascal.rtl.TObject;

public class TCriticalSection extends TObject
{
  ReentrantLock FLock = new ReentrantLock();


  public final void enter()
  {
    FLock.lock();
  }


  /**
   * Each enter needs a matching leave on the same thread, since nested enters count. Calling leave
   * without holding the lock throws IllegalMonitorStateException.
   */
  public final void leave()
  {
    FLock.unlock();
  }


  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
