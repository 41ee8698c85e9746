/*
 * Binds a handler told when a certificate validator has finished. It receives the calling
 * validator, the certificate it checked, the resulting validity and an integer reason. invoke
 * forwards the five values in order through invokeObjectFunc and returns nothing.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

public final class TSBCAdESCertValidatorFinishedEvent extends FpcBaseProcVarType
{
  public TSBCAdESCertValidatorFinishedEvent()
  {
    super();
  }
  
  public TSBCAdESCertValidatorFinishedEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESCertValidatorFinishedEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESCertValidatorFinishedEventCallback(
      TObject sender,
      TElX509CertificateValidator callerValidator,
      TElX509Certificate validatedCertificate,
      TSBCertificateValidity validity,
      int reason
    );
  }
  
  public TSBCAdESCertValidatorFinishedEvent(Callback callback)
  {
    // Integer.TYPE stands for the primitive int reason. The name literal must equal the Callback
    // method name, or the two fall out of step.
    super(callback, "tsbcAdESCertValidatorFinishedEventCallback", new Class[] { TObject.class, TElX509CertificateValidator.class, TElX509Certificate.class, TSBCertificateValidity.class, Integer.TYPE });
  }
  
  public final void invoke(
    TObject sender,
    TElX509CertificateValidator callerValidator,
    TElX509Certificate validatedCertificate,
    TSBCertificateValidity validity,
    int reason
  )
  {
    // reason is autoboxed to Integer and the boolean-free argument list keeps the same order as
    // the Callback parameters.
    invokeObjectFunc(new Object[]{ sender, callerValidator, validatedCertificate, validity, reason });
  }

}
