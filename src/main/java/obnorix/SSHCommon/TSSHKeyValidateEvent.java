/*
 * Wraps a method reference with the signature (TObject, TElSSHKey, TSBBoolean) so it can be stored
 * and called later through invoke. It can be built empty, from a TMethod, from raw target data
 * with a method name and parameter types, or from a Callback.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSSHKeyValidateEvent extends FpcBaseProcVarType
  {
  public TSSHKeyValidateEvent()
    {
    }
  public TSSHKeyValidateEvent(TMethod method)
    {
    super(method);
    }
  public TSSHKeyValidateEvent(Object i_data, String i_tpinf, java.lang.Class[] i_tpctx)
    {
    super(i_data, i_tpinf, i_tpctx);
    }
  
  public static interface Callback
    {
    public void tsshKeyValidateEventCallback(TObject Sender, TElSSHKey ServerPublicKey, TSBBoolean Validate);
    }
  /**
   * Binds the Callback method by its exact name and parameter types, then deep-copies that binding
   * into this event's own method.
   */
  public TSSHKeyValidateEvent(TSSHKeyValidateEvent.Callback cb)
    {
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(cb, "tsshKeyValidateEventCallback", new java.lang.Class[] { TObject.class, TElSSHKey.class, TSBBoolean.class});
    callbackProc.method.fpcDeepCopy(method);
    }
  /**
   * Passes the arguments to invokeObjectFunc in declaration order and discards any result.
   */
  public final void invoke(TObject Sender, TElSSHKey ServerPublicKey, TSBBoolean Validate)
    {
    invokeObjectFunc(new Object[] { Sender, ServerPublicKey, Validate});
    }
  }
