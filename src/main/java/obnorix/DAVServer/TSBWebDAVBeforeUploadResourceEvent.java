/*
 * Wraps a handler that takes a sender, a TSBString resource and a TSBInteger result in a
 * procedure-variable object. The handler can be bound from a Callback, a TMethod, or a target
 * object plus a method name and parameter classes, and invoke passes the three arguments on in
 * that order.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBWebDAVBeforeUploadResourceEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    void tsbWebDAVBeforeUploadResourceEventCallback(TObject Sender, TSBString Resource, TSBInteger Result);
  }

  public TSBWebDAVBeforeUploadResourceEvent()
  {
    super();
  }

  public TSBWebDAVBeforeUploadResourceEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVBeforeUploadResourceEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  /**
   * The class array names TSBString, not String, for the resource, and it must mirror the Callback
   * signature exactly.
   */
  public TSBWebDAVBeforeUploadResourceEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVBeforeUploadResourceEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, TSBString.class, TSBInteger.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  public final void invoke(TObject Sender, TSBString Resource, TSBInteger Result)
  {
    this.invokeObjectFunc(new java.lang.Object[] { Sender, Resource, Result });
  }
}
