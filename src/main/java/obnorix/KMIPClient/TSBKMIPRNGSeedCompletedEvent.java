/*
 * Lets a handler be attached and later fired with a TElKMIPRNGSeedResponse: the constructors fix
 * the target method, and invoke hands the sender and response on to it through invokeObjectFunc.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPRNGSeedResponse;

public final class TSBKMIPRNGSeedCompletedEvent extends FpcBaseProcVarType{
  public TSBKMIPRNGSeedCompletedEvent(){}
  /**
   * Passes the target object, method name and parameter type list unchanged to the base class
   * constructor, which binds the target from them.
   */
  public TSBKMIPRNGSeedCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPRNGSeedCompletedEvent(TMethod AData){
    super(AData);
  }
  public TSBKMIPRNGSeedCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmiprngSeedCompletedEventCallback", new Class[]{TObject.class, TElKMIPRNGSeedResponse.class});
    Data.method.fpcDeepCopy(this.method);
  }
  public interface Callback {
    public void tsbkmiprngSeedCompletedEventCallback(TObject Sender, TElKMIPRNGSeedResponse Response);
  }
  public final void invoke (TObject Sender, TElKMIPRNGSeedResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
