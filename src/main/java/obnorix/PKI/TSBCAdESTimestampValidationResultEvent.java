/*
 * Holds a handler given the result of validating a CMS timestamp. It receives the timestamp, a
 * long-term flag, an isLevel0Timestamp flag, the timestamp's certificate validity and an integer
 * result. It carries no signature object, and invoke forwards these six values in order through
 * invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBCertificateValidity;

public final class TSBCAdESTimestampValidationResultEvent extends FpcBaseProcVarType
{
  public TSBCAdESTimestampValidationResultEvent()
  {
    super();
  }
  
  public TSBCAdESTimestampValidationResultEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESTimestampValidationResultEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESTimestampValidationResultEventCallback(
      TObject sender,
      TElCMSTimestamp timestamp,
      boolean isLongTermSignatureValidation,
      boolean isLevel0Timestamp,
      TSBCertificateValidity tsvalidity,
      int certValidationResult
    );
  }
  
  public TSBCAdESTimestampValidationResultEvent(Callback callback)
  {
    // Two Boolean.TYPE entries, then TSBCertificateValidity.class and Integer.TYPE, matching the
    // Callback parameters one for one.
    super(callback, "tsbcAdESTimestampValidationResultEventCallback", new Class[] { TObject.class, TElCMSTimestamp.class, Boolean.TYPE, Boolean.TYPE, TSBCertificateValidity.class, Integer.TYPE });
  }
  
  public final void invoke(
    TObject sender,
    TElCMSTimestamp timestamp,
    boolean isLongTermSignatureValidation,
    boolean isLevel0Timestamp,
    TSBCertificateValidity tsvalidity,
    int certValidationResult
  )
  {
    invokeObjectFunc(new Object[]{ sender, timestamp, isLongTermSignatureValidation, isLevel0Timestamp, tsvalidity, certValidationResult });
  }

}
