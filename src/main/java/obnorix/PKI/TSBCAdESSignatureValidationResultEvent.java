/*
 * Carries a handler given the result of validating a CAdES signature. It receives the signature,
 * its CAdES type, the flags isLongTermValidationValid and isTLevelTimestamp, tLevelValidity, and
 * an integer certificate-validation result. invoke forwards these seven values in order through
 * invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBCertificateValidity;

public final class TSBCAdESSignatureValidationResultEvent extends FpcBaseProcVarType
{
  public TSBCAdESSignatureValidationResultEvent()
  {
    super();
  }
  
  public TSBCAdESSignatureValidationResultEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESSignatureValidationResultEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESSignatureValidationResultEventCallback(
      TObject sender,
      TElCMSSignature signature,
      TSBCAdESSignatureType cAdESType,
      boolean isLongTermValidationValid,
      boolean isTLevelTimestamp,
      TSBCertificateValidity tLevelValidity,
      int certValidationResult
    );
  }
  
  public TSBCAdESSignatureValidationResultEvent(Callback callback)
  {
    // Seven classes, in the same order as invoke's array. The two Boolean.TYPE entries and
    // Integer.TYPE are the primitive classes for the boolean and int parameters.
    super(callback, "tsbcAdESSignatureValidationResultEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TSBCAdESSignatureType.class, Boolean.TYPE, Boolean.TYPE, TSBCertificateValidity.class, Integer.TYPE });
  }
  
  public final void invoke(
    TObject sender,
    TElCMSSignature signature,
    TSBCAdESSignatureType cAdESType,
    boolean isLongTermValidationValid,
    boolean isTLevelTimestamp,
    TSBCertificateValidity tLevelValidity,
    int certValidationResult
  )
  {
    invokeObjectFunc(new Object[]{ sender, signature, cAdESType, isLongTermValidationValid, isTLevelTimestamp, tLevelValidity, certValidationResult });
  }

}
