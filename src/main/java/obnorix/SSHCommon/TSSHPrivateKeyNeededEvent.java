/*
 * Wraps a method reference taking (TObject, TElSSHKey, TSBBoolean) so it can be stored and called
 * later through invoke. It can be built from a TMethod, from raw target data or from a Callback.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSSHPrivateKeyNeededEvent extends FpcBaseProcVarType
  {
  public TSSHPrivateKeyNeededEvent()
    {
    }
  public TSSHPrivateKeyNeededEvent(TMethod method)
    {
    super(method);
    }
  public TSSHPrivateKeyNeededEvent(Object i_data, String i_tpinf, java.lang.Class[] i_tpctx)
    {
    super(i_data, i_tpinf, i_tpctx);
    }
  
  public static interface Callback
    {
    public void tsshPrivateKeyNeededEventCallback(TObject Sender, TElSSHKey Key, TSBBoolean Handled);
    }
  /**
   * Binds the Callback method by name and parameter types, then deep-copies that binding into this
   * event's method.
   */
  public TSSHPrivateKeyNeededEvent(TSSHPrivateKeyNeededEvent.Callback cb)
    {
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(cb, "tsshPrivateKeyNeededEventCallback", new java.lang.Class[] { TObject.class, TElSSHKey.class, TSBBoolean.class});
    callbackProc.method.fpcDeepCopy(method);
    }
  /**
   * Sender, Key and Handled are packed into an array in this order, and any result is dropped.
   */
  public final void invoke(TObject Sender, TElSSHKey Key, TSBBoolean Handled)
    {
    invokeObjectFunc(new Object[] { Sender, Key, Handled});
    }
  }
