/*
 * Keeps one handler for sign results and fires it through invoke with the sender and a
 * TElKMIPSignResponse.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPSignResponse;

public final class TSBKMIPSignCompletedEvent extends FpcBaseProcVarType{
  /**
   * Leaves the event unbound; the TMethod, Callback and class-name-types constructors each supply
   * a target.
   */
  public TSBKMIPSignCompletedEvent(){}
  public TSBKMIPSignCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPSignCompletedEvent(TMethod AData){
    super(AData);
  }
  public TSBKMIPSignCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmipSignCompletedEventCallback", new Class[]{TObject.class, TElKMIPSignResponse.class});
    Data.method.fpcDeepCopy(this.method);
  }
  public interface Callback {
    public void tsbkmipSignCompletedEventCallback(TObject Sender, TElKMIPSignResponse Response);
  }
  /**
   * Arguments are passed by position, sender first, matching the TObject then TElKMIPSignResponse
   * order given in the Callback constructor.
   */
  public final void invoke (TObject Sender, TElKMIPSignResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
