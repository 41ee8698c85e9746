/*
 * Wraps a callback receiving a sender, a certificate, its issuer and a
 * TElAfterCertificateValidationEventParams object. The Callback constructor binds it in a
 * temporary by method name and four parameter classes, then deep-copies the binding into this
 * object's method. invoke forwards the four arguments in declared order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBAfterCertificateValidationEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbAfterCertificateValidationEventCallback(org.freepascal.rtl.TObject sender, TElX509Certificate Cert, TElX509Certificate Issuer, TElAfterCertificateValidationEventParams Params);
  }

  public TSBAfterCertificateValidationEvent() {}
  public TSBAfterCertificateValidationEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBAfterCertificateValidationEvent(TMethod AMethod) { super(AMethod); }

  public TSBAfterCertificateValidationEvent(Callback AInstance)
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbAfterCertificateValidationEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, TElX509Certificate.class, TElX509Certificate.class, TElAfterCertificateValidationEventParams.class}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  /**
   * The argument array must follow the Callback parameter order. Cert and Issuer have the same
   * type, so swapping them would still match the bound parameter classes.
   */
  public final void invoke(org.freepascal.rtl.TObject sender, TElX509Certificate Cert, TElX509Certificate Issuer, TElAfterCertificateValidationEventParams Params)
  {
    super.invokeObjectFunc(new Object[]{sender, Cert, Issuer, Params});
  }
}
