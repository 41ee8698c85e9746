package obnorix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;

// Event handler type for a block of HTTP headers (prepared for sending or just received)
public final class TSBHTTPHeadersEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbhttpHeadersEventCallback(TObject Sender, TElStringList Headers);
  }

  public TSBHTTPHeadersEvent() {
  }

  public TSBHTTPHeadersEvent(Object data, String methodName, Class<?>[] parameterTypes) {
    super(data, methodName, parameterTypes);
  }

  public TSBHTTPHeadersEvent(TMethod method) {
    super(method);
  }

  /**
   * The name and parameter classes below must match Callback exactly, because the handler is
   * looked up by that name.
   */
  public TSBHTTPHeadersEvent(Callback callback) {
    // Wrap the callback and copy its method reference into this event
    FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callback, "tsbhttpHeadersEventCallback",
                                                                new Class<?>[] { TObject.class, TElStringList.class });
    callbackProcVar.method.fpcDeepCopy(method);
  }

  /**
   * Arguments are passed in the declared order, Sender first.
   */
  public final void invoke(TObject Sender, TElStringList Headers) {
    invokeObjectFunc(new Object[] { Sender, Headers });
  }
}
