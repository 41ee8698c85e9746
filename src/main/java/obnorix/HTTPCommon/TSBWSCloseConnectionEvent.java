/*
 * Wraps a handler for a closed web socket connection, with a flag for whether data was received
 * and an int status. It can be bound from a Callback, a TMethod or a named method, and is fired
 * through invoke.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

// Event handler type for closing a web socket connection
public final class TSBWSCloseConnectionEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbwsCloseConnectionEventCallback(TObject Sender, boolean ReceivedData, int Status);
  }

  public TSBWSCloseConnectionEvent() {
  }

  public TSBWSCloseConnectionEvent(Object data, String methodName,
                                          Class<?>[] parameterTypes) {
    super(data, methodName, parameterTypes);
  }

  public TSBWSCloseConnectionEvent(TMethod method) {
    super(method);
  }

  /**
   * Boolean.TYPE and Integer.TYPE name the primitive boolean and int, so the type list matches the
   * primitive parameters of tsbwsCloseConnectionEventCallback in the same order.
   */
  public TSBWSCloseConnectionEvent(Callback callback) {
    // Wrap the callback and copy its method reference into this event
    FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callback, "tsbwsCloseConnectionEventCallback",
                                                                new Class<?>[] { TObject.class,
                                                                                 Boolean.TYPE,
                                                                                 Integer.TYPE });
    callbackProcVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject Sender, boolean ReceivedData, int Status) {
    // Both primitives are boxed with valueOf to fit the Object array.
    invokeObjectFunc(new Object[] { Sender, Boolean.valueOf(ReceivedData), Integer.valueOf(Status) });
  }
}
