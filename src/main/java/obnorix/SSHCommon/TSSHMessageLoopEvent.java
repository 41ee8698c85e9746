/*
 * Wraps a method reference that takes no arguments and returns a boolean. It can be built from a
 * TMethod, from raw target data, or from a Callback that is looked up by name with an empty
 * parameter list.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSSHMessageLoopEvent extends FpcBaseProcVarType
  {
  public TSSHMessageLoopEvent()
    {
    }
  public TSSHMessageLoopEvent(TMethod method)
    {
    super(method);
    }
  public TSSHMessageLoopEvent(Object i_data, String i_tpinf, java.lang.Class[] i_tpctx)
    {
    super(i_data, i_tpinf, i_tpctx);
    }
  
  public static interface Callback
    {
    public boolean tsshMessageLoopEventCallback();
    }
  public TSSHMessageLoopEvent(TSSHMessageLoopEvent.Callback cb)
    {
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(cb, "tsshMessageLoopEventCallback", new java.lang.Class[] { });
    callbackProc.method.fpcDeepCopy(method);
    }
  /**
   * The invokeObjectFunc result is cast to Boolean and then unboxed, so a null result throws
   * NullPointerException.
   */
  public final boolean invoke()
    {
    return (Boolean)invokeObjectFunc(new Object[] { });
    }
  }
