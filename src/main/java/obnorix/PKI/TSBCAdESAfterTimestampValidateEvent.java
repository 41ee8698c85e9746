/*
 * Binds a handler called after a CAdES timestamp has been validated, carrying the signature, the
 * timestamp and two result flags. The Callback constructor names the interface method and its
 * parameter classes to the base class. invoke boxes the flags and forwards all five values in
 * order through invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCAdESAfterTimestampValidateEvent extends FpcBaseProcVarType
{
  public TSBCAdESAfterTimestampValidateEvent()
  {
    super();
  }
  
  public TSBCAdESAfterTimestampValidateEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  public TSBCAdESAfterTimestampValidateEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESAfterTimestampValidateEventCallback(
      TObject sender,
      TElCMSSignature signature,
      TElCMSTimestamp timestamp,
      boolean timestampValid,
      boolean timestampRevocationCheckValid
    );
  }
  
  public TSBCAdESAfterTimestampValidateEvent(Callback callback)
  {
    // Both Boolean.TYPE entries stand for the two primitive boolean flags, in the same order as
    // the Callback parameters.
    super(callback, "tsbcAdESAfterTimestampValidateEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TElCMSTimestamp.class, Boolean.TYPE, Boolean.TYPE });
  }
  
  public final void invoke(
    TObject sender,
    TElCMSSignature signature,
    TElCMSTimestamp timestamp,
    boolean timestampValid,
    boolean timestampRevocationCheckValid
  )
  {
    invokeObjectFunc(new Object[]{ sender, signature, timestamp, timestampValid, timestampRevocationCheckValid });
  }

}
