package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

/**
 * Use this event to check if a resource is a calendar.
 *
 */
public final class TSBWebDAVCheckIfCalendarEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    /**
     * Like the address book check, the handler sets the TSBBoolean holder instead of returning a
     * value.
     */
    void tsbWebDAVCheckIfCalendarEventCallback(TObject Sender, java.lang.String Resource, TSBBoolean Result);
  }

  public TSBWebDAVCheckIfCalendarEvent()
  {
    super();
  }

  public TSBWebDAVCheckIfCalendarEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVCheckIfCalendarEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  public TSBWebDAVCheckIfCalendarEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVCheckIfCalendarEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, java.lang.String.class, TSBBoolean.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  /**
   * Use this event to check if a resource is a calendar.
   * 
   */
  public final void invoke(TObject Sender, java.lang.String Resource, TSBBoolean Result)
  {
    // The caller sees the handler's answer only through the Result holder passed in.
    this.invokeObjectFunc(new java.lang.Object[] { Sender, Resource, Result });
  }
}
