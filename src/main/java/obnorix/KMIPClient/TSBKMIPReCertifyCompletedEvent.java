/*
 * Carries one bound handler for re-certify results; invoke sends it the sender and a
 * TElKMIPReCertifyResponse, in the order the Callback interface declares them.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPReCertifyResponse;

public final class TSBKMIPReCertifyCompletedEvent extends FpcBaseProcVarType{
  public TSBKMIPReCertifyCompletedEvent(){}
  public TSBKMIPReCertifyCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  /**
   * Builds the event from an existing TMethod rather than from a Callback instance.
   */
  public TSBKMIPReCertifyCompletedEvent(TMethod AData){
    super(AData);
  }
  public TSBKMIPReCertifyCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmipReCertifyCompletedEventCallback", new Class[]{TObject.class, TElKMIPReCertifyResponse.class});
    Data.method.fpcDeepCopy(this.method);
  }
  /**
   * Implement this to receive results; its method name and parameter types are repeated as
   * literals in the constructor above, so renaming one requires changing the other.
   */
  public interface Callback {
    public void tsbkmipReCertifyCompletedEventCallback(TObject Sender, TElKMIPReCertifyResponse Response);
  }
  public final void invoke (TObject Sender, TElKMIPReCertifyResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
