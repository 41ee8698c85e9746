/*
 * Wraps a handler that takes a sender, a String resource and a TSBInteger result in a
 * procedure-variable object. The handler can be bound from a Callback, a TMethod, or a target
 * object plus a method name and parameter classes, and invoke forwards the three arguments
 * unchanged.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVDownloadResourceCompletedEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    void tsbWebDAVDownloadResourceCompletedEventCallback(TObject Sender, java.lang.String Resource, TSBInteger Result);
  }

  public TSBWebDAVDownloadResourceCompletedEvent()
  {
    super();
  }

  public TSBWebDAVDownloadResourceCompletedEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVDownloadResourceCompletedEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  /**
   * The three classes listed below match the Callback parameters one for one, so any change to the
   * interface method needs the same change to this list and to the name string.
   */
  public TSBWebDAVDownloadResourceCompletedEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVDownloadResourceCompletedEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, java.lang.String.class, TSBInteger.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  public final void invoke(TObject Sender, java.lang.String Resource, TSBInteger Result)
  {
    this.invokeObjectFunc(new java.lang.Object[] { Sender, Resource, Result });
  }
}
