/*
 * Holds a handler called when a certificate validator has been prepared for a target certificate.
 * Unlike a void event, it returns a TElX509CertificateValidator. invoke forwards sender, caller
 * validator and certificate through invokeObjectFunc and casts the result back to that type.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBCAdESCertValidatorPreparedEvent extends FpcBaseProcVarType
{
  public TSBCAdESCertValidatorPreparedEvent()
  {
    super();
  }
  
  public TSBCAdESCertValidatorPreparedEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESCertValidatorPreparedEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    TElX509CertificateValidator tsbcAdESCertValidatorPreparedEventCallback(
      TObject sender,
      TElX509CertificateValidator callerValidator,
      TElX509Certificate targetCertificate
    );
  }
  
  public TSBCAdESCertValidatorPreparedEvent(Callback callback)
  {
    super(callback, "tsbcAdESCertValidatorPreparedEventCallback", new Class[] { TObject.class, TElX509CertificateValidator.class, TElX509Certificate.class });
  }
  
  public final TElX509CertificateValidator invoke(
    TObject sender,
    TElX509CertificateValidator callerValidator,
    TElX509Certificate targetCertificate
  )
  {
    // The cast passes a null result through unchanged but throws ClassCastException if the handler
    // yields some other type.
    return (TElX509CertificateValidator) ( invokeObjectFunc(new Object[]{ sender, callerValidator, targetCertificate }) );
  }

}
