/*
 * Wraps a method reference taking a sender and a byte array. It can be built from a TMethod, from
 * raw target data or from a Callback, and it is called through invoke.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHSendEvent extends FpcBaseProcVarType
  {
  public TSSHSendEvent()
    {
    }
  public TSSHSendEvent(TMethod method)
    {
    super(method);
    }
  public TSSHSendEvent(Object i_data, String i_tpinf, java.lang.Class[] i_tpctx)
    {
    super(i_data, i_tpinf, i_tpctx);
    }
  
  public static interface Callback
    {
    public void tsshSendEventCallback(TObject Sender, byte[] Buffer);
    }
  /**
   * Resolves byte[] through Class.forName("[B"), which is why ClassNotFoundException is declared,
   * then copies the binding into this event.
   */
  public TSSHSendEvent(TSSHSendEvent.Callback cb) throws ClassNotFoundException
    {
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(cb, "tsshSendEventCallback", new java.lang.Class[] { TObject.class, Class.forName("[B")});
    callbackProc.method.fpcDeepCopy(method);
    }
  public final void invoke(TObject Sender, byte[] Buffer)
    {
    invokeObjectFunc(new Object[] { Sender, Buffer});
    }
  }
