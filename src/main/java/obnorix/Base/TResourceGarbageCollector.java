/*
 * Runs a list of registered callbacks over and over on one background thread while a nonzero
 * timeout is set. Callers add or remove callbacks, matched by their method's code reference, and
 * call activate to create or resume the thread. dispose stops the thread through the shared
 * fTerminated flag, and set_TimeOut restarts the thread when the timeout drops or stops it when
 * the timeout becomes 0. Destroy disposes of the thread before the base teardown.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TResourceGarbageCollector extends TObject
 {
  protected TOnResourceGarbageCollector[] fOnResourceGarbageCollectors;
  /**
   * Written by the owner and read by the worker thread, so it is volatile to make a stop request
   * visible inside the loop.
   */
  protected volatile boolean fTerminated;
  protected TElThread fGarbageThread;
  protected int fTimeout;
  protected Date fZeroSystemTime;
  
  public int getTimeOut()
  {
    return fTimeout;
  }
  
  public final void set_TimeOut(int value)
  {
    int oldTimeout;
    
    // Store old timeout
    oldTimeout = fTimeout;
    // Set timeout
    fTimeout = value;
    // If garbage thread is active
    if (fGarbageThread != null)
    {
      // XOR with the minimum int makes the signed comparisons act as unsigned ones, so this holds
      // for any value except 0; for example, -1 counts as the largest unsigned timeout.
      if (((value ^ -2147483648) > -2147483648))
      {
        // Restarts only when the new value is smaller as an unsigned number: for example, 60000
        // after the default 1020000 restarts, while 2000000 leaves the thread running.
        if (((value ^ -2147483648) < (oldTimeout ^ -2147483648)))
        {
          // Restart it if timeout value is less then old one
          dispose();
          activate();
        }
      }
      else
      {
        // Disable it
        dispose();
      }
    }
  }
  
  public final void dispose()
  {
    if (fGarbageThread != null)
    {
      // The flag must be set before resume, so the woken thread sees it and leaves its loop;
      // otherwise waitFor would never return.
      fTerminated = true;
      fGarbageThread.resume();
      fGarbageThread.waitFor();
      // freeAndNil takes its target through a one-element array, and the field is read back from
      // it afterwards.
      Object[] garbageThreadRef = {fGarbageThread};
      SBUtils.freeAndNil(garbageThreadRef);
      fGarbageThread = (TElThread)garbageThreadRef[0];
      // Clearing the flag lets a later activate start a new thread that does not stop at once.
      fTerminated = false;
    }
  }
  
  @Override
  public void Destroy()
  {
    dispose();
    super.Destroy();
  }
  
  public final void addOnResourceGarbageCollector(TOnResourceGarbageCollector garbageCollector)
  {
    TOnResourceGarbageCollector[] newCollection = null;
    TOnResourceGarbageCollector addedCollector = new TOnResourceGarbageCollector();
    
    // The caller's callback is deep-copied, so the list never holds the caller's own object.
    garbageCollector.fpcDeepCopy(addedCollector);
    int collectorsCount = 0, i = 0;
    
    if (fOnResourceGarbageCollectors != null)
    {
      // A callback whose method code is the same reference as one already listed is ignored, so
      // adding it twice leaves the list unchanged.
      for (i = 0, collectorsCount = fOnResourceGarbageCollectors.length; i < collectorsCount; i++)
        if (fOnResourceGarbageCollectors[i].method.code == addedCollector.method.code)
        {
          return;
        }
    }
    else
    {
      collectorsCount = 0;
    }
    // Add collector
    newCollection = new TOnResourceGarbageCollector[collectorsCount + 1];
    system.fpc_initialize_array_procvar(newCollection, 0, new TOnResourceGarbageCollector());
    // Grows the list by one slot; the new last slot at index collectorsCount then receives the
    // copy.
    fOnResourceGarbageCollectors = (TOnResourceGarbageCollector[])system.fpc_setlength_dynarr_generic(fOnResourceGarbageCollectors, (Object)newCollection, 
                                                                                                             (TOnResourceGarbageCollector[].class.getComponentType().isPrimitive()) || 
                                                                                                             (TOnResourceGarbageCollector[].class.getComponentType().isEnum()), true);
    addedCollector.fpcDeepCopy(fOnResourceGarbageCollectors[collectorsCount]);
  }
  
  public final void delOnResourceGarbageCollector(TOnResourceGarbageCollector garbageCollector)
  {
    TOnResourceGarbageCollector[] newCollection = null;
    TOnResourceGarbageCollector addedCollector = new TOnResourceGarbageCollector();
    
    garbageCollector.fpcDeepCopy(addedCollector);
    int collectorsCount = 0, i = 0;
    
    if (fOnResourceGarbageCollectors != null)
    {
      collectorsCount = fOnResourceGarbageCollectors.length;
    }
    else
    {
      collectorsCount = 0;
    }
    // Only the first match is removed: with three entries and a match at 0, the entries at 1 and 2
    // move down to 0 and 1, and the list is cut to length 2.
    for (i = 0; i < collectorsCount; i++)
    {
      if (fOnResourceGarbageCollectors[i].method.code == addedCollector.method.code)
      {
        // Collector is found, so delete it:
        // move all following collectors down by one
        if (collectorsCount > (i + 1))
        {
          SBBufferUtils.sbMove(fOnResourceGarbageCollectors, i + 1, fOnResourceGarbageCollectors, i, collectorsCount - i - 1);
        }
        // Truncate list
        newCollection = new TOnResourceGarbageCollector[collectorsCount - 1];
        system.fpc_initialize_array_procvar(newCollection, 0, new TOnResourceGarbageCollector());
        fOnResourceGarbageCollectors = (TOnResourceGarbageCollector[])system.fpc_setlength_dynarr_generic(fOnResourceGarbageCollectors, (Object)newCollection, 
                                                                                                                 (TOnResourceGarbageCollector[].class.getComponentType().isPrimitive()) || 
                                                                                                                 (TOnResourceGarbageCollector[].class.getComponentType().isEnum()), true);
        return;
      }
    }
  }
  
  public final void activate()
  {
    // Uses the same unsigned test as set_TimeOut, so a timeout of 0 means the thread is never
    // started.
    if (((fTimeout ^ -2147483648) > -2147483648))
    {
      if (fGarbageThread == null)
      {
        // The new thread was created suspended, so it only starts running here.
        fGarbageThread = (TElThread)new TResGarbColThread(this);
        fGarbageThread.resume();
      }
      else
      {
        fGarbageThread.resume();
      }
    }
  }
  
  protected final void threadProc()
  {
    TOnResourceGarbageCollector proc = new TOnResourceGarbageCollector();
    
    int collectorsCount = 0, i = 0;
    
    // Each pass re-reads the list and its length, so callbacks added or removed between passes are
    // picked up on the next pass.
    while (!fTerminated)
    {
      try
      {
        if (fOnResourceGarbageCollectors != null)
        {
          collectorsCount = fOnResourceGarbageCollectors.length;
        }
        else
        {
          collectorsCount = 0;
        }
        for (i = 0; i < collectorsCount; i++)
        {
          // Each callback is copied into one reused local before being invoked, and a stop request
          // is checked after each call.
          fOnResourceGarbageCollectors[i].fpcDeepCopy(proc);
          proc.invoke(this);
          if (fTerminated)
          {
            break;
          }
        }
      }
      catch (java.lang.Exception ex)
      {
        // The exception is rethrown, ending the thread, only when the default handler returns
        // true; otherwise the loop carries on.
        if (SBBaseClasses.defaultExceptionHandler(ex, ""))
          throw ex;
      }
    }
  }
  
  public TResourceGarbageCollector()
  {
    // The default timeout is 17 * 60 * 1000 = 1020000.
    fTimeout = 17 * 60 * 1000;
    fZeroSystemTime = new Date();
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
   * Plain alias for set_TimeOut, with the same restart and stop rules.
   */
  public final void setTimeOut(int i)
  {
    this.set_TimeOut(i);
  }
  
 }
