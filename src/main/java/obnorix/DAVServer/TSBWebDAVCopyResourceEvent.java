/*
 * Wraps a handler that takes a sender, source and destination Strings, an overwrite flag, a
 * TSBWebDAVDepth and a TSBInteger result in a procedure-variable object. The handler binds from a
 * Callback, a TMethod, or a target object with a method name and parameter classes, and invoke
 * forwards all six arguments.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.DAVCommon.TSBWebDAVDepth;

public final class TSBWebDAVCopyResourceEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    void tsbWebDAVCopyResourceEventCallback(TObject Sender, java.lang.String Source, java.lang.String Destination, boolean Overwrite, TSBWebDAVDepth Depth, TSBInteger Result);
  }

  public TSBWebDAVCopyResourceEvent()
  {
    super();
  }

  public TSBWebDAVCopyResourceEvent(java.lang.Object callback, java.lang.String method, java.lang.Class[] args)
  {
    super(callback, method, args);
  }

  public TSBWebDAVCopyResourceEvent(org.freepascal.rtl.TMethod method)
  {
    super(method);
  }

  /**
   * Overwrite is declared with boolean.class, the primitive type, to match the Callback parameter.
   */
  public TSBWebDAVCopyResourceEvent(Callback callback)
  {
    super();
    // bind the callback in a temporary proc var and copy its method into this one
    org.freepascal.rtl.FpcBaseProcVarType  procVar = new org.freepascal.rtl.FpcBaseProcVarType(callback, "tsbWebDAVCopyResourceEventCallback", new java.lang.Class[] { org.freepascal.rtl.TObject.class, java.lang.String.class, java.lang.String.class, boolean.class, TSBWebDAVDepth.class, TSBInteger.class });
    procVar.method.fpcDeepCopy(this.method);
  }

  public final void invoke(TObject Sender, java.lang.String Source, java.lang.String Destination, boolean Overwrite, TSBWebDAVDepth Depth, TSBInteger Result)
  {
    // Overwrite is autoboxed to Boolean here because the argument array holds only objects.
    this.invokeObjectFunc(new java.lang.Object[] { Sender, Source, Destination, Overwrite, Depth, Result });
  }
}
