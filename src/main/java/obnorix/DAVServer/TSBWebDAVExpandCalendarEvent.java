/*
 * Wraps a handler in a procedure-variable object; the handler takes a sender, a resource String, a
 * TElVCalendar, a TElWebDAVExpand and an int range start and end, and returns a TElVCalendar.
 * invoke forwards the six arguments and hands back the handler's result.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.DAVCommon.TElVCalendar;

public final class TSBWebDAVExpandCalendarEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    TElVCalendar tsbWebDAVExpandCalendarEventCallback(TObject Sender, java.lang.String Resource, TElVCalendar Calendar, TElWebDAVExpand Expander, int RangeStart, int RangeEnd);
  }

  public TSBWebDAVExpandCalendarEvent()
  {
    super();
  }

  public TSBWebDAVExpandCalendarEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVExpandCalendarEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  public TSBWebDAVExpandCalendarEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVExpandCalendarEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, java.lang.String.class, TElVCalendar.class, TElWebDAVExpand.class, int.class, int.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  public final TElVCalendar invoke(TObject Sender, java.lang.String Resource, TElVCalendar Calendar, TElWebDAVExpand Expander, int RangeStart, int RangeEnd)
  {
    // RangeStart and RangeEnd are boxed to Integer. A returned object of any type other than
    // TElVCalendar makes this cast throw ClassCastException, while null passes through.
    return (TElVCalendar)this.invokeObjectFunc(new java.lang.Object[] { Sender, Resource, Calendar, Expander, RangeStart, RangeEnd });
  }
}
