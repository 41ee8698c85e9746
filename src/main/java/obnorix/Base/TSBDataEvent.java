package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Wraps a method pointer that receives a byte array from its sender.
 */
public final class TSBDataEvent extends FpcBaseProcVarType {

  public interface Callback {
    void tsbDataEventCallback(TObject Sender, byte[] Data);
  }
  
  // Constructors
  public TSBDataEvent() {
    super();
  }

  public TSBDataEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDataEvent(TMethod method) {
    super(method);
  }

  public TSBDataEvent(TSBDataEvent.Callback callback) {
    // "[B" names byte[]; its checked ClassNotFoundException is rethrown undeclared, so this
    // constructor needs no throws clause.
    try {
      // bind the callback in a temporary wrapper and copy its method into this instance
      FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbDataEventCallback", new Class[]{TObject.class, Class.forName("[B")});
      bound.method.fpcDeepCopy(method);
    }
    catch (ClassNotFoundException e) {
      // Rethrows the exception unchanged; the return value is never reached and only satisfies the
      // throw statement.
      throw sneakyThrow(e);
    }
  }

  // Methods
  public final void invoke(TObject Sender, byte[] Data) {
    super.invokeObjectFunc(new Object[]{Sender, Data});
  }

  // rethrows a checked exception unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
