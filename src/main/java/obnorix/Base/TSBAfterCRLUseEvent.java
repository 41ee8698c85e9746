/*
 * Wraps a callback receiving a sender, a certificate, its issuer and a TElAbstractCRL. The
 * Callback constructor binds the implementation in a temporary by method name and the four
 * parameter classes, then deep-copies that binding into this object's method. invoke forwards the
 * arguments in the same order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBAfterCRLUseEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbAfterCRLUseEventCallback(org.freepascal.rtl.TObject sender, TElX509Certificate Cert, TElX509Certificate Issuer, TElAbstractCRL CRL);
  }

  public TSBAfterCRLUseEvent() {}
  public TSBAfterCRLUseEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBAfterCRLUseEvent(TMethod AMethod) { super(AMethod); }

  /**
   * Cert and Issuer share one class, so only their position in the class array tells them apart.
   */
  public TSBAfterCRLUseEvent(Callback AInstance)
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbAfterCRLUseEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, TElX509Certificate.class, TElX509Certificate.class, TElAbstractCRL.class}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  public final void invoke(org.freepascal.rtl.TObject sender, TElX509Certificate Cert, TElX509Certificate Issuer, TElAbstractCRL CRL)
  {
    super.invokeObjectFunc(new Object[]{sender, Cert, Issuer, CRL});
  }
}
