/*
 * Carries a handler run before a CMS timestamp on a signature is validated, with a long-term flag
 * and a validation-flags object. It is built from a Callback, a TMethod, or a target with method
 * name and types. invoke then forwards the five arguments in order through invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCAdESBeforeTimestampValidateEvent extends FpcBaseProcVarType
{
  public TSBCAdESBeforeTimestampValidateEvent()
  {
    super();
  }
  
  public TSBCAdESBeforeTimestampValidateEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESBeforeTimestampValidateEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESBeforeTimestampValidateEventCallback(
      TObject sender,
      TElCMSSignature signature,
      TElCMSTimestamp timestamp,
      boolean isLongTermSignature,
      TElCAdESEventValidationFlags validateRoutineFlags
    );
  }
  
  public TSBCAdESBeforeTimestampValidateEvent(Callback callback)
  {
    super(callback, "tsbcAdESBeforeTimestampValidateEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TElCMSTimestamp.class, Boolean.TYPE, TElCAdESEventValidationFlags.class });
  }
  
  public final void invoke(
    TObject sender,
    TElCMSSignature signature,
    TElCMSTimestamp timestamp,
    boolean isLongTermSignature,
    TElCAdESEventValidationFlags validateRoutineFlags
  )
  {
    // isLongTermSignature is autoboxed to Boolean when placed in the Object array, at the position
    // of the Boolean.TYPE entry.
    invokeObjectFunc(new Object[]{ sender, signature, timestamp, isLongTermSignature, validateRoutineFlags });
  }

}
