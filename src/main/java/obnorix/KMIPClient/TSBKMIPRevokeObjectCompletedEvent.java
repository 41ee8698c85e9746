/*
 * Represents a bindable handler for revoke results: a constructor sets which method to call, and
 * invoke later calls it with the sender and a TElKMIPRevokeResponse packed into an Object array.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPRevokeResponse;

public final class TSBKMIPRevokeObjectCompletedEvent extends FpcBaseProcVarType{
  public TSBKMIPRevokeObjectCompletedEvent(){}
  public TSBKMIPRevokeObjectCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPRevokeObjectCompletedEvent(TMethod AData){
    super(AData);
  }
  public TSBKMIPRevokeObjectCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmipRevokeObjectCompletedEventCallback", new Class[]{TObject.class, TElKMIPRevokeResponse.class});
    Data.method.fpcDeepCopy(this.method);
  }
  /**
   * The single method here is what the Callback constructor binds by name, so its name and two
   * parameters must stay in step with that constructor's literals.
   */
  public interface Callback {
    public void tsbkmipRevokeObjectCompletedEventCallback(TObject Sender, TElKMIPRevokeResponse Response);
  }
  public final void invoke (TObject Sender, TElKMIPRevokeResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
