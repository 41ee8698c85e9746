/*
 * Holds a rekey result handler as a method reference and calls it through invoke with the sender
 * and the TElKMIPRekeyResponse, in that order.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPRekeyResponse;

public final class TSBKMIPRekeyCompletedEvent extends FpcBaseProcVarType{
  public TSBKMIPRekeyCompletedEvent(){}
  public TSBKMIPRekeyCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPRekeyCompletedEvent(TMethod AData){
    super(AData);
  }
  public TSBKMIPRekeyCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmipRekeyCompletedEventCallback", new Class[]{TObject.class, TElKMIPRekeyResponse.class});
    // Data is a local wrapper and is not kept in any field once the constructor returns.
    Data.method.fpcDeepCopy(this.method);
  }
  public interface Callback {
    public void tsbkmipRekeyCompletedEventCallback(TObject Sender, TElKMIPRekeyResponse Response);
  }
  /**
   * invoke adds no checks of its own; it only wraps its two arguments in an array and calls
   * invokeObjectFunc.
   */
  public final void invoke (TObject Sender, TElKMIPRekeyResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
