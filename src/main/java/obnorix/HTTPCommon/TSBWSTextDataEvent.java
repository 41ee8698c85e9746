/*
 * Wraps a handler that receives a piece of web socket text and an End flag. It can be bound from a
 * Callback, a TMethod or a named method, and is fired through invoke.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

// Event handler type for web socket text data
public final class TSBWSTextDataEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbwsTextDataEventCallback(TObject Sender, String Data, boolean End);
  }

  public TSBWSTextDataEvent() {
  }

  public TSBWSTextDataEvent(Object data, String methodName,
                                   Class<?>[] parameterTypes) {
    super(data, methodName, parameterTypes);
  }

  public TSBWSTextDataEvent(TMethod method) {
    super(method);
  }

  /**
   * String.class and the primitive Boolean.TYPE must match the parameters of
   * tsbwsTextDataEventCallback in order; unlike the binary variant, no Class.forName lookup is
   * needed, so nothing is declared thrown.
   */
  public TSBWSTextDataEvent(Callback callback) {
    // Wrap the callback and copy its method reference into this event
    FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callback, "tsbwsTextDataEventCallback",
                                                                new Class<?>[] { TObject.class,
                                                                                 String.class,
                                                                                 Boolean.TYPE });
    callbackProcVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject Sender, String Data, boolean End) {
    // End is boxed for the Object array.
    invokeObjectFunc(new Object[] { Sender, Data, Boolean.valueOf(End) });
  }
}
