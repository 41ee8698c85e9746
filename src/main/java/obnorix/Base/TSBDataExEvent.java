/*
 * Wraps a bound method whose listener receives a sender, a byte array, an integer Offset and an
 * integer Count. The last constructor binds a Callback, resolving the byte[] class through its
 * descriptor "[B", and so declares ClassNotFoundException. invoke boxes the two ints and forwards
 * all four arguments in declared order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDataExEvent extends FpcBaseProcVarType {

  public interface Callback {
    void tsbDataExEventCallback(TObject Sender, byte[] Data, int Offset, int Count);
  }
  
  // Constructors
  public TSBDataExEvent() {
    super();
  }

  public TSBDataExEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDataExEvent(TMethod method) {
    super(method);
  }

  public TSBDataExEvent(TSBDataExEvent.Callback callback) throws ClassNotFoundException {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbDataExEventCallback", new Class[]{TObject.class, Class.forName("[B"), int.class, int.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, byte[] Data, int Offset, int Count) {
    super.invokeObjectFunc(new Object[]{Sender, Data, Offset, Count});
  }
}
