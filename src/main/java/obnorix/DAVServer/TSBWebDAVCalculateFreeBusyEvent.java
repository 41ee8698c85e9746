package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.DAVCommon.TElVCalendar;

/**
 * Use this event to calculate free/busy on the fly.
 *
 */
public final class TSBWebDAVCalculateFreeBusyEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    /**
     * The only return value is the calendar; the event passes no holder for it.
     */
    TElVCalendar tsbWebDAVCalculateFreeBusyEventCallback(TObject Sender, java.lang.String Resource, java.util.Date From, java.util.Date Until);
  }

  public TSBWebDAVCalculateFreeBusyEvent()
  {
    super();
  }

  public TSBWebDAVCalculateFreeBusyEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVCalculateFreeBusyEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  public TSBWebDAVCalculateFreeBusyEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVCalculateFreeBusyEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, java.lang.String.class, java.util.Date.class, java.util.Date.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  /**
   * Use this event to calculate free/busy on the fly.
   * 
   */
  public final TElVCalendar invoke(TObject Sender, java.lang.String Resource, java.util.Date From, java.util.Date Until)
  {
    // The untyped result is cast to TElVCalendar; a handler returning another type would fail here
    // with ClassCastException.
    return (TElVCalendar)this.invokeObjectFunc(new java.lang.Object[] { Sender, Resource, From, Until });
  }
}
