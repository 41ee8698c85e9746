/*
 * Wraps a handler for signature verification results; after a constructor fixes the target method,
 * invoke passes the sender and a TElKMIPSignatureVerifyResponse to it by way of invokeObjectFunc,
 * with no logic of its own.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;

/**
 * Extends FpcBaseProcVarType, which supplies the method field and invokeObjectFunc used below.
 */
public final class TSBKMIPSignatureVerifyCompletedEvent extends FpcBaseProcVarType{
  public TSBKMIPSignatureVerifyCompletedEvent(){}
  public TSBKMIPSignatureVerifyCompletedEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPSignatureVerifyCompletedEvent(TMethod AData){
    super(AData);
  }
  public TSBKMIPSignatureVerifyCompletedEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmipSignatureVerifyCompletedEventCallback", new Class[]{TObject.class, TElKMIPSignatureVerifyResponse.class});
    Data.method.fpcDeepCopy(this.method);
  }
  public interface Callback {
    public void tsbkmipSignatureVerifyCompletedEventCallback(TObject Sender, TElKMIPSignatureVerifyResponse Response);
  }
  /**
   * Neither argument is checked here; both are forwarded as given, in the order the Callback
   * method declares them.
   */
  public final void invoke (TObject Sender, TElKMIPSignatureVerifyResponse Response){
    this.invokeObjectFunc(new Object[]{Sender, Response});
  }
}
