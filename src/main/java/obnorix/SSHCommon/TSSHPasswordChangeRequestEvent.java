/*
 * Wraps a method reference that takes a sender, a user name, a TSBString and a TSBBoolean. The
 * last two are objects, so the invoke caller and the callback receive the same instances. It can
 * be built from a TMethod, from raw target data or from a Callback.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSSHPasswordChangeRequestEvent extends FpcBaseProcVarType
  {
  public TSSHPasswordChangeRequestEvent()
    {
    }
  public TSSHPasswordChangeRequestEvent(TMethod method)
    {
    super(method);
    }
  public TSSHPasswordChangeRequestEvent(Object i_data, String i_tpinf, java.lang.Class[] i_tpctx)
    {
    super(i_data, i_tpinf, i_tpctx);
    }
  
  public static interface Callback
    {
    public void tsshPasswordChangeRequestEventCallback(TObject Sender, String Username, TSBString NewPassword, TSBBoolean PasswordChanged);
    }
  /**
   * The parameter types listed here, in this order, must match
   * tsshPasswordChangeRequestEventCallback, or binding by name fails.
   */
  public TSSHPasswordChangeRequestEvent(TSSHPasswordChangeRequestEvent.Callback cb)
    {
    FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(cb, "tsshPasswordChangeRequestEventCallback", new java.lang.Class[] { TObject.class, String.class, TSBString.class, TSBBoolean.class});
    callbackProc.method.fpcDeepCopy(method);
    }
  /**
   * Username is passed as a plain String value, while NewPassword and PasswordChanged are passed
   * as the caller's own object instances.
   */
  public final void invoke(TObject Sender, String Username, TSBString NewPassword, TSBBoolean PasswordChanged)
    {
    invokeObjectFunc(new Object[] { Sender, Username, NewPassword, PasswordChanged});
    }
  }
