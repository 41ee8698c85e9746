/*
 * Stores a handler for key-pair rekey results and forwards them through invoke, which builds a
 * two-element argument array of the sender and a TElKMIPRekeyKeyPairResponse for the base class to
 * call.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPRekeyKeyPairResponse;

public final class TSBKMIPRekeyKeyPairCompletedEvent extends FpcBaseProcVarType{
  public TSBKMIPRekeyKeyPairCompletedEvent(){}
  /**
   * The three arguments go unchanged to the base constructor; AParamTypes must describe the target
   * method's parameters in order for that method to be bound.
   */
  public TSBKMIPRekeyKeyPairCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPRekeyKeyPairCompletedEvent(TMethod AData){
    super(AData);
  }
  public TSBKMIPRekeyKeyPairCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmipRekeyKeyPairCompletedEventCallback", new Class[]{TObject.class, TElKMIPRekeyKeyPairResponse.class});
    Data.method.fpcDeepCopy(this.method);
  }
  public interface Callback {
    public void tsbkmipRekeyKeyPairCompletedEventCallback(TObject Sender, TElKMIPRekeyKeyPairResponse Response);
  }
  public final void invoke (TObject Sender, TElKMIPRekeyKeyPairResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
