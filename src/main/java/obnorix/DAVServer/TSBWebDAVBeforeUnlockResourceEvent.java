/*
 * Wraps a handler that takes a sender, a String resource and a TSBInteger result in a
 * procedure-variable object. The handler can be bound from a Callback, a TMethod, or a target
 * object plus a method name and parameter classes, and invoke forwards the three arguments to
 * whichever handler is bound.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeUnlockResourceEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    void tsbWebDAVBeforeUnlockResourceEventCallback(TObject Sender, java.lang.String Resource, TSBInteger Result);
  }

  public TSBWebDAVBeforeUnlockResourceEvent()
  {
    super();
  }

  public TSBWebDAVBeforeUnlockResourceEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVBeforeUnlockResourceEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  /**
   * The method name string and the class array below must stay identical to the declaration in
   * Callback.
   */
  public TSBWebDAVBeforeUnlockResourceEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVBeforeUnlockResourceEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, java.lang.String.class, TSBInteger.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  public final void invoke(TObject Sender, java.lang.String Resource, TSBInteger Result)
  {
    this.invokeObjectFunc(new java.lang.Object[] { Sender, Resource, Result });
  }
}
