/*
 * Wraps a before-send handler taking (Sender, Msg) in the runtime's procedure-variable base type.
 * It can be bound from a Callback, a TMethod or an object plus method name, and is fired through
 * invoke.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

// Invoked before sending a web socket message
public final class TSBWSBeforeMsgSendEvent extends FpcBaseProcVarType {
  /**
   * Has one abstract method, so a lambda or method reference can be passed to the Callback
   * constructor.
   */
  public interface Callback {
    void tsbwsBeforeMsgSendEventCallback(TObject Sender, TElWebSocketMessage Msg);
  }

  public TSBWSBeforeMsgSendEvent() {
  }

  public TSBWSBeforeMsgSendEvent(Object data, String methodName,
                                Class<?>[] parameterTypes) {
    super(data, methodName, parameterTypes);
  }

  public TSBWSBeforeMsgSendEvent(TMethod method) {
    super(method);
  }

  public TSBWSBeforeMsgSendEvent(Callback callback) {
    // Wrap the callback and copy its method reference into this event
    FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callback, "tsbwsBeforeMsgSendEventCallback",
                                                                new Class<?>[] { TObject.class,
                                                                                 TElWebSocketMessage.class });
    callbackProcVar.method.fpcDeepCopy(method);
  }

  /**
   * Packs the arguments in declared order for invokeObjectFunc; any return value is discarded.
   */
  public final void invoke(TObject Sender, TElWebSocketMessage Msg) {
    invokeObjectFunc(new Object[] { Sender, Msg });
  }
}
