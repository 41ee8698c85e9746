/*
 * Wraps a received-message handler taking (Sender, Msg). It can be bound from a Callback, a
 * TMethod or a named method, and is fired through invoke; it has the same shape as
 * TSBWSBeforeMsgSendEvent but a distinct callback name.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

// Invoked when a websocket message is received
public final class TSBWSMsgReceivedEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbwsMsgReceivedEventCallback(TObject Sender, TElWebSocketMessage Msg);
  }

  public TSBWSMsgReceivedEvent() {
  }

  public TSBWSMsgReceivedEvent(Object data, String methodName,
                                    Class<?>[] parameterTypes) {
    super(data, methodName, parameterTypes);
  }

  public TSBWSMsgReceivedEvent(TMethod method) {
    super(method);
  }

  /**
   * The name string and type list are what the base class is given to find the method, so they
   * must stay in step with the Callback declaration above.
   */
  public TSBWSMsgReceivedEvent(Callback callback) {
    // Wrap the callback and copy its method reference into this event
    FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callback, "tsbwsMsgReceivedEventCallback",
                                                                new Class<?>[] { TObject.class,
                                                                                 TElWebSocketMessage.class });
    callbackProcVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject Sender, TElWebSocketMessage Msg) {
    invokeObjectFunc(new Object[] { Sender, Msg });
  }
}
