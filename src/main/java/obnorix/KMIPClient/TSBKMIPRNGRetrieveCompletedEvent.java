/*
 * Stores a method reference that receives a TElKMIPRNGRetrieveResponse; a caller builds the event
 * from a Callback, a TMethod or a class, name and parameter list, then calls invoke to deliver the
 * sender and response.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse;

public final class TSBKMIPRNGRetrieveCompletedEvent extends FpcBaseProcVarType{
  /**
   * Binds no handler; only the other three constructors supply a method to call.
   */
  public TSBKMIPRNGRetrieveCompletedEvent(){}
  public TSBKMIPRNGRetrieveCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPRNGRetrieveCompletedEvent(TMethod AData){
    super(AData);
  }
  /**
   * The string literal must match the Callback method name character for character.
   */
  public TSBKMIPRNGRetrieveCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmiprngRetrieveCompletedEventCallback", new Class[]{TObject.class, TElKMIPRNGRetrieveResponse.class});
    Data.method.fpcDeepCopy(this.method);
  }
  public interface Callback {
    public void tsbkmiprngRetrieveCompletedEventCallback(TObject Sender, TElKMIPRNGRetrieveResponse Response);
  }
  public final void invoke (TObject Sender, TElKMIPRNGRetrieveResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
