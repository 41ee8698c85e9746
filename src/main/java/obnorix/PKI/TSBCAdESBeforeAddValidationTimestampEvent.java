/*
 * Binds a handler run before a validation timestamp is added, giving it the signature, the kind of
 * timestamp and the TSP client. The Callback constructor registers the interface method by name
 * and parameter classes. invoke places its four arguments, in that same order, in an array for
 * invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomTSPClient;

public final class TSBCAdESBeforeAddValidationTimestampEvent extends FpcBaseProcVarType
{
  public TSBCAdESBeforeAddValidationTimestampEvent()
  {
    super();
  }
  
  public TSBCAdESBeforeAddValidationTimestampEvent(TMethod aMethod)
  {
    super(aMethod);
  }
  
  /**
   * The name and types here are plain values, so unlike the Callback constructor nothing checks at
   * compile time that the target has such a method.
   */
  public TSBCAdESBeforeAddValidationTimestampEvent(Object aTarget, String aFunctionName, Class[] aObjectsArray)
  {
    super(aTarget, aFunctionName, aObjectsArray);
  }
  
  public interface Callback
  {
    void tsbcAdESBeforeAddValidationTimestampEventCallback(
      TObject sender,
      TElCMSSignature signature,
      TSBCMSTimestampType timestampType,
      TElCustomTSPClient tspClient
    );
  }
  
  public TSBCAdESBeforeAddValidationTimestampEvent(Callback callback)
  {
    super(callback, "tsbcAdESBeforeAddValidationTimestampEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TSBCMSTimestampType.class, TElCustomTSPClient.class });
  }
  
  public final void invoke(
    TObject sender,
    TElCMSSignature signature,
    TSBCMSTimestampType timestampType,
    TElCustomTSPClient tspClient
  )
  {
    invokeObjectFunc(new Object[]{ sender, signature, timestampType, tspClient });
  }

}
