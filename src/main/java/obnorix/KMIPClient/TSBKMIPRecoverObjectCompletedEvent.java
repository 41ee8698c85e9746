/*
 * Wraps a callable reference that takes a sender and a TElKMIPRecoverResponse; it is created from
 * a Callback, a TMethod or a class, name and type list, and is fired by invoke.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPRecoverResponse;

public final class TSBKMIPRecoverObjectCompletedEvent extends FpcBaseProcVarType{
  public TSBKMIPRecoverObjectCompletedEvent(){}
  public TSBKMIPRecoverObjectCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPRecoverObjectCompletedEvent(TMethod AData){
    super(AData);
  }
  /**
   * The Class array lists TObject then TElKMIPRecoverResponse, mirroring the Callback method, so
   * the bound method has exactly two parameters.
   */
  public TSBKMIPRecoverObjectCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmipRecoverObjectCompletedEventCallback", new Class[]{TObject.class, TElKMIPRecoverResponse.class});
    Data.method.fpcDeepCopy(this.method);
  }
  public interface Callback {
    public void tsbkmipRecoverObjectCompletedEventCallback(TObject Sender, TElKMIPRecoverResponse Response);
  }
  public final void invoke (TObject Sender, TElKMIPRecoverResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
