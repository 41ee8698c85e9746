/*
 * Wraps a handler that receives a certificate lookup and returns a TElX509Certificate as a
 * procedure value. The handler is bound through Callback by name and two parameter classes and
 * called through invoke.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCMSCertificateNeededEvent extends FpcBaseProcVarType
{
  public TSBCMSCertificateNeededEvent()
  {
    super();
  }

  public TSBCMSCertificateNeededEvent(Object pHandler, String pMethodAddress, Class[] pParams)
  {
    super(pHandler, pMethodAddress, pParams);
  }

  public TSBCMSCertificateNeededEvent(TMethod pMethod)
  {
    super(pMethod);
  }

  public TSBCMSCertificateNeededEvent(Callback pCallback)
  {
    // Only the two parameter classes are listed; the certificate return type is recovered by the
    // cast in invoke.
    FpcBaseProcVarType tmpCallback = new FpcBaseProcVarType(pCallback,
        "tsbcmsCertificateNeededEventCallback", new Class[] { TObject.class,
        TElCertificateLookup.class });
    tmpCallback.method.fpcDeepCopy(method);
  }

  public final TElX509Certificate invoke(TObject pSender, TElCertificateLookup pCertificateLookup)
  {
    // A null result comes back as null, and a result of another type throws ClassCastException.
    return (TElX509Certificate) invokeObjectFunc(new Object[] { pSender, pCertificateLookup });
  }

  public interface Callback
  {
    TElX509Certificate tsbcmsCertificateNeededEventCallback(TObject pSender,
        TElCertificateLookup pCertificateLookup);
  }
}
