/*
 * Wraps a callback receiving a sender, a certificate and a
 * TElAfterCertificateProcessingEventParams object. The Callback constructor binds it through a
 * temporary by method name and the three parameter classes, then copies that binding into this
 * object's method field. invoke forwards sender, certificate and params in that order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBAfterCertificateProcessingEvent extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbAfterCertificateProcessingEventCallback(org.freepascal.rtl.TObject sender, TElX509Certificate Cert, TElAfterCertificateProcessingEventParams Params);
  }

  public TSBAfterCertificateProcessingEvent() {}
  public TSBAfterCertificateProcessingEvent(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBAfterCertificateProcessingEvent(TMethod AMethod) { super(AMethod); }

  /**
   * All parameter types are plain class literals, so no checked exception can arise here.
   */
  public TSBAfterCertificateProcessingEvent(Callback AInstance)
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbAfterCertificateProcessingEventCallback",
      new Class[]{org.freepascal.rtl.TObject.class, TElX509Certificate.class, TElAfterCertificateProcessingEventParams.class}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  public final void invoke(org.freepascal.rtl.TObject sender, TElX509Certificate Cert, TElAfterCertificateProcessingEventParams Params)
  {
    super.invokeObjectFunc(new Object[]{sender, Cert, Params});
  }
}
