/*
 * Wraps a callback receiving a sender, a certificate, its issuer and a TElOCSPResponse. The
 * Callback constructor binds the implementation through a temporary by method name and parameter
 * classes, then copies the binding into this object's method. invoke forwards the four arguments
 * in that order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBAfterOCSPResponseUseEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbAfterOCSPResponseUseEventCallback(org.freepascal.rtl.TObject sender, TElX509Certificate Cert, TElX509Certificate Issuer, TElOCSPResponse Response);
  }

  public TSBAfterOCSPResponseUseEvent() {}
  public TSBAfterOCSPResponseUseEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBAfterOCSPResponseUseEvent(TMethod AMethod) { super(AMethod); }

  /**
   * The method name string must match the Callback interface method exactly, since binding is by
   * name and parameter classes.
   */
  public TSBAfterOCSPResponseUseEvent(Callback AInstance)
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbAfterOCSPResponseUseEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, TElX509Certificate.class, TElX509Certificate.class, TElOCSPResponse.class}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  public final void invoke(org.freepascal.rtl.TObject sender, TElX509Certificate Cert, TElX509Certificate Issuer, TElOCSPResponse Response)
  {
    super.invokeObjectFunc(new Object[]{sender, Cert, Issuer, Response});
  }
}
