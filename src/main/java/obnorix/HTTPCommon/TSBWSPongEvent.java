/*
 * Wraps a PONG handler that takes only the sender. It can be bound from a Callback, a TMethod or a
 * named method, and is fired through invoke.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

// Invoked when a PONG message is received
public final class TSBWSPongEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbwsPongEventCallback(TObject Sender);
  }

  public TSBWSPongEvent() {
  }

  public TSBWSPongEvent(Object data, String methodName,
                               Class<?>[] parameterTypes) {
    super(data, methodName, parameterTypes);
  }

  public TSBWSPongEvent(TMethod method) {
    super(method);
  }

  /**
   * The type list holds the single TObject parameter and must match the signature of
   * tsbwsPongEventCallback.
   */
  public TSBWSPongEvent(Callback callback) {
    // Wrap the callback and copy its method reference into this event
    FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callback, "tsbwsPongEventCallback",
                                                                new Class<?>[] { TObject.class });
    callbackProcVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject Sender) {
    // Even a single argument goes through invokeObjectFunc as an Object array.
    invokeObjectFunc(new Object[] { Sender });
  }
}
