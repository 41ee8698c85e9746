/*
 * Wraps a method reference that takes only the sender TObject. It can be built from a TMethod,
 * from raw target data, or from a Callback whose method is found by name, and it is called through
 * invoke.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHOpenConnectionEvent extends FpcBaseProcVarType
  {
  public TSSHOpenConnectionEvent()
    {
    }
  public TSSHOpenConnectionEvent(TMethod method)
    {
    super(method);
    }
  public TSSHOpenConnectionEvent(Object i_data, String i_tpinf, java.lang.Class[] i_tpctx)
    {
    super(i_data, i_tpinf, i_tpctx);
    }
  
  public static interface Callback
    {
    public void tsshOpenConnectionEventCallback(TObject Sender);
    }
  /**
   * The parameter list must match the Callback signature exactly, or the lookup by name cannot
   * bind it.
   */
  public TSSHOpenConnectionEvent(TSSHOpenConnectionEvent.Callback cb)
    {
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(cb, "tsshOpenConnectionEventCallback", new java.lang.Class[] { TObject.class});
    callbackProc.method.fpcDeepCopy(method);
    }
  public final void invoke(TObject Sender)
    {
    invokeObjectFunc(new Object[] { Sender});
    }
  }
