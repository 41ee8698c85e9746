/*
 * Wraps a handler that takes a sender, a resource String, a TElWebDAVPrincipal, an ArrayList
 * result and a TSBBoolean cancel flag in a procedure-variable object. The handler can be bound
 * from a Callback, a TMethod, or a target object plus a method name and parameter classes, and
 * invoke forwards all five arguments.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.TSBBoolean;

public final class TSBWebDAVGetACLEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    void tsbWebDAVGetACLEventCallback(TObject Sender, java.lang.String Resource, TElWebDAVPrincipal Principal, ArrayList Result, TSBBoolean Cancel);
  }

  public TSBWebDAVGetACLEvent()
  {
    super();
  }

  public TSBWebDAVGetACLEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVGetACLEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  /**
   * ArrayList here is obnorix.Base.ArrayList, as the import shows, not java.util.ArrayList, and
   * the class array must use that same type.
   */
  public TSBWebDAVGetACLEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVGetACLEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, java.lang.String.class, TElWebDAVPrincipal.class, ArrayList.class, TSBBoolean.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  public final void invoke(TObject Sender, java.lang.String Resource, TElWebDAVPrincipal Principal, ArrayList Result, TSBBoolean Cancel)
  {
    this.invokeObjectFunc(new java.lang.Object[] { Sender, Resource, Principal, Result, Cancel });
  }
}
