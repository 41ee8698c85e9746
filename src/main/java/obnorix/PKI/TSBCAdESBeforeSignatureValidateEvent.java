/*
 * Binds a handler run before a CAdES signature is validated. It receives the signature, its CAdES
 * type, the timestampChain and isLongTermSignature flags, and a flags object for the validation
 * routine. invoke boxes both booleans and forwards all six values in declared order through
 * invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCAdESBeforeSignatureValidateEvent extends FpcBaseProcVarType
{
  public TSBCAdESBeforeSignatureValidateEvent()
  {
    super();
  }
  
  public TSBCAdESBeforeSignatureValidateEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESBeforeSignatureValidateEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESBeforeSignatureValidateEventCallback(
      TObject sender,
      TElCMSSignature signature,
      TSBCAdESSignatureType cAdESType,
      boolean timestampChain,
      boolean isLongTermSignature,
      TElCAdESEventValidationFlags validateRoutineFlags
    );
  }
  
  public TSBCAdESBeforeSignatureValidateEvent(Callback callback)
  {
    // Six classes for six parameters. The two Boolean.TYPE entries must keep the order
    // timestampChain then isLongTermSignature, matching the array built in invoke.
    super(callback, "tsbcAdESBeforeSignatureValidateEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TSBCAdESSignatureType.class, Boolean.TYPE, Boolean.TYPE, TElCAdESEventValidationFlags.class });
  }
  
  public final void invoke(
    TObject sender,
    TElCMSSignature signature,
    TSBCAdESSignatureType cAdESType,
    boolean timestampChain,
    boolean isLongTermSignature,
    TElCAdESEventValidationFlags validateRoutineFlags
  )
  {
    invokeObjectFunc(new Object[]{ sender, signature, cAdESType, timestampChain, isLongTermSignature, validateRoutineFlags });
  }

}
