/*
 * Wraps a method reference taking a sender, a TElCustomSSHTunnel and a TSBBoolean. It can be built
 * from a TMethod, from raw target data or from a Callback found by name, and it is called through
 * invoke.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSSHTunnelRequestEvent extends FpcBaseProcVarType
  {
  public TSSHTunnelRequestEvent()
    {
    }
  public TSSHTunnelRequestEvent(TMethod method)
    {
    super(method);
    }
  public TSSHTunnelRequestEvent(Object i_data, String i_tpinf, java.lang.Class[] i_tpctx)
    {
    super(i_data, i_tpinf, i_tpctx);
    }
  
  public static interface Callback
    {
    public void tsshTunnelRequestEventCallback(TObject Sender, TElCustomSSHTunnel Tunnel, TSBBoolean Accept);
    }
  /**
   * Binds the Callback method using these three parameter types, then deep-copies that binding
   * into this event's method.
   */
  public TSSHTunnelRequestEvent(TSSHTunnelRequestEvent.Callback cb)
    {
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(cb, "tsshTunnelRequestEventCallback", new java.lang.Class[] { TObject.class, TElCustomSSHTunnel.class, TSBBoolean.class});
    callbackProc.method.fpcDeepCopy(method);
    }
  /**
   * Arguments are passed to invokeObjectFunc in declaration order, and any return value is
   * discarded.
   */
  public final void invoke(TObject Sender, TElCustomSSHTunnel Tunnel, TSBBoolean Accept)
    {
    invokeObjectFunc(new Object[] { Sender, Tunnel, Accept});
    }
  }
