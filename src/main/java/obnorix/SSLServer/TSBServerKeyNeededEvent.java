/*
 * Binds a handler that takes a sender, a byte array and a TSBInteger and returns a byte array, and
 * calls it through invoke. Unlike the other Callback constructors, this one catches the
 * Class.forName failure and rethrows it undeclared, so callers need no throws clause.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBServerKeyNeededEvent extends FpcBaseProcVarType {

  public TSBServerKeyNeededEvent() {
    super();
  }

  public TSBServerKeyNeededEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBServerKeyNeededEvent(TMethod method) {
    super(method);
  }

  public TSBServerKeyNeededEvent(Callback cb) {
    super();
    try {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbServerKeyNeededEventCallback", 
            new Class [] { TObject.class, Class.forName("[B"), TSBInteger.class });
      procVar.method.fpcDeepCopy(this.method);
    } catch (Throwable thrown) {
      // Any Throwable, including the checked ClassNotFoundException, leaves the constructor
      // unchanged and unwrapped.
      throw rethrow(thrown);
    }
  }
  
  public final byte [] invoke(TObject sender, byte [] data, TSBInteger value) {
    // The handler's result is cast to byte[]: a null result passes through as null, and a result
    // of any other type fails with ClassCastException.
    return (byte [])  invokeObjectFunc(new Object [] { sender, data, value });
  }

  // Rethrows any exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so a checked exception escapes without
    // being declared; the RuntimeException return type lets callers write throw rethrow(...) so
    // the compiler sees that path end.
    throw (T) thrown;
  }

  public static interface Callback {

    public byte [] tsbServerKeyNeededEventCallback(TObject sender, byte [] data, TSBInteger value);

  }
}
