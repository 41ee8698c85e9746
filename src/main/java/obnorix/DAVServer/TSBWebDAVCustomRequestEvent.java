/*
 * Wraps a handler that takes a sender, a verb String, a resource String and a TSBInteger result in
 * a procedure-variable object. The handler can be bound from a Callback, a TMethod, or a target
 * object plus a method name and parameter classes, and invoke forwards the four arguments in that
 * order.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVCustomRequestEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    void tsbWebDAVCustomRequestEventCallback(TObject Sender, java.lang.String Verb, java.lang.String Resource, TSBInteger Result);
  }

  public TSBWebDAVCustomRequestEvent()
  {
    super();
  }

  public TSBWebDAVCustomRequestEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVCustomRequestEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  public TSBWebDAVCustomRequestEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVCustomRequestEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, java.lang.String.class, java.lang.String.class, TSBInteger.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  /**
   * Verb and Resource are both String, so only their position in the array tells them apart; keep
   * that position matching Callback.
   */
  public final void invoke(TObject Sender, java.lang.String Verb, java.lang.String Resource, TSBInteger Result)
  {
    this.invokeObjectFunc(new java.lang.Object[] { Sender, Verb, Resource, Result });
  }
}
