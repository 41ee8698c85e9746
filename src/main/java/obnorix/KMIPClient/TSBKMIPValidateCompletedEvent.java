/*
 * Holds a handler for validate results and calls it through invoke, which forwards the sender and
 * a TElKMIPValidateResponse in the order the Callback interface declares.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPValidateResponse;

public final class TSBKMIPValidateCompletedEvent extends FpcBaseProcVarType{
  /**
   * This constructor binds no handler.
   */
  public TSBKMIPValidateCompletedEvent(){}
  public TSBKMIPValidateCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPValidateCompletedEvent(TMethod AData){
    super(AData);
  }
  /**
   * The Class array must list TObject and TElKMIPValidateResponse in that order to match the
   * Callback method bound here by name.
   */
  public TSBKMIPValidateCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmipValidateCompletedEventCallback", new Class[]{TObject.class, TElKMIPValidateResponse.class});
    Data.method.fpcDeepCopy(this.method);
  }
  public interface Callback {
    public void tsbkmipValidateCompletedEventCallback(TObject Sender, TElKMIPValidateResponse Response);
  }
  public final void invoke (TObject Sender, TElKMIPValidateResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
