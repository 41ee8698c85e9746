/*
 * Wraps a handler that receives a chunk of binary web socket data and an End flag. It can be bound
 * from a Callback, a TMethod or a named method, and is fired through invoke.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

// Event handler type for web socket binary data
public final class TSBWSBinaryDataEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbwsBinaryDataEventCallback(TObject Sender, byte[] Data, boolean End);
  }

  public TSBWSBinaryDataEvent() {
  }

  public TSBWSBinaryDataEvent(Object data, String methodName,
                                    Class<?>[] parameterTypes) {
    super(data, methodName, parameterTypes);
  }

  public TSBWSBinaryDataEvent(TMethod method) {
    super(method);
  }

  /**
   * Class.forName("[B") is the JVM name for byte[] and is why this constructor declares
   * ClassNotFoundException; Boolean.TYPE is primitive boolean, which matches the interface's
   * parameter rather than the Boolean wrapper.
   */
  public TSBWSBinaryDataEvent(Callback callback) throws ClassNotFoundException {
    // Wrap the callback and copy its method reference into this event
    FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callback, "tsbwsBinaryDataEventCallback",
                                                                new Class<?>[] { TObject.class,
                                                                                 Class.forName("[B"),
                                                                                 Boolean.TYPE });
    callbackProcVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject Sender, byte[] Data, boolean End) {
    // End is boxed because the argument array holds only objects.
    invokeObjectFunc(new Object[] { Sender, Data, Boolean.valueOf(End) });
  }
}
