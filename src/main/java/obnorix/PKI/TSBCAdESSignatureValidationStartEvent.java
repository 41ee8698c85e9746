/*
 * Binds a handler run when validation of a CAdES signature starts, with its CAdES type, a
 * long-term flag and a TSBBoolean named validationDenied. invoke forwards the five arguments in
 * order through invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBCAdESSignatureValidationStartEvent extends FpcBaseProcVarType
{
  public TSBCAdESSignatureValidationStartEvent()
  {
    super();
  }
  
  public TSBCAdESSignatureValidationStartEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESSignatureValidationStartEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESSignatureValidationStartEventCallback(
      TObject sender,
      TElCMSSignature signature,
      TSBCAdESSignatureType cAdESType,
      boolean isLongTermSignatureValidation,
      TSBBoolean validationDenied
    );
  }
  
  public TSBCAdESSignatureValidationStartEvent(Callback callback)
  {
    // validationDenied is listed as TSBBoolean.class, an object type, while the long-term flag
    // uses Boolean.TYPE. The two are distinct and must not be swapped.
    super(callback, "tsbcAdESSignatureValidationStartEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TSBCAdESSignatureType.class, Boolean.TYPE, TSBBoolean.class });
  }
  
  public final void invoke(
    TObject sender,
    TElCMSSignature signature,
    TSBCAdESSignatureType cAdESType,
    boolean isLongTermSignatureValidation,
    TSBBoolean validationDenied
  )
  {
    // The array holds the same validationDenied reference the caller passed in, so no copy is made
    // at this step.
    invokeObjectFunc(new Object[]{ sender, signature, cAdESType, isLongTermSignatureValidation, validationDenied });
  }

}
