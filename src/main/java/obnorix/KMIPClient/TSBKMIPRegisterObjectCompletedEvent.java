/*
 * Binds one handler for register results and calls it on demand: invoke puts the sender and the
 * TElKMIPRegisterResponse in an Object array and passes that to invokeObjectFunc.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPRegisterResponse;

/**
 * Declared final, so this event cannot be subclassed; a different event shape needs its own class
 * like this one.
 */
public final class TSBKMIPRegisterObjectCompletedEvent extends FpcBaseProcVarType{
  public TSBKMIPRegisterObjectCompletedEvent(){}
  public TSBKMIPRegisterObjectCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPRegisterObjectCompletedEvent(TMethod AData){
    super(AData);
  }
  /**
   * AData is handed to the wrapper as the target object, so its
   * tsbkmipRegisterObjectCompletedEventCallback method is the one that gets bound.
   */
  public TSBKMIPRegisterObjectCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmipRegisterObjectCompletedEventCallback", new Class[]{TObject.class, TElKMIPRegisterResponse.class});
    Data.method.fpcDeepCopy(this.method);
  }
  public interface Callback {
    public void tsbkmipRegisterObjectCompletedEventCallback(TObject Sender, TElKMIPRegisterResponse Response);
  }
  public final void invoke (TObject Sender, TElKMIPRegisterResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
