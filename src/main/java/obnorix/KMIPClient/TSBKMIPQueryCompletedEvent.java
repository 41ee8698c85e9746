/*
 * Holds a bound handler for query responses: a constructor fixes the target method, and invoke
 * later packs the sender and the TElKMIPQueryResponse into an array and calls that method through
 * the base class.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPQueryResponse;

public final class TSBKMIPQueryCompletedEvent extends FpcBaseProcVarType{
  public TSBKMIPQueryCompletedEvent(){}
  public TSBKMIPQueryCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPQueryCompletedEvent(TMethod AData){
    super(AData);
  }
  public TSBKMIPQueryCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmipQueryCompletedEventCallback", new Class[]{TObject.class, TElKMIPQueryResponse.class});
    Data.method.fpcDeepCopy(this.method);
  }
  public interface Callback {
    public void tsbkmipQueryCompletedEventCallback(TObject Sender, TElKMIPQueryResponse Response);
  }
  /**
   * Argument order in the array must follow the Callback signature, sender first and response
   * second.
   */
  public final void invoke (TObject Sender, TElKMIPQueryResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
