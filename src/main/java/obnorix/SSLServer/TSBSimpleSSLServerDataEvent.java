/*
 * Binds a handler that receives a sender, a numeric client ID and a byte array, and calls it
 * through invoke. The client ID is a primitive long in the handler signature, so invoke boxes it
 * into the argument array. The Callback constructor rethrows a lookup failure undeclared rather
 * than adding a throws clause.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSimpleSSLServerDataEvent extends FpcBaseProcVarType {

  public TSBSimpleSSLServerDataEvent() {
    super();
  }

  public TSBSimpleSSLServerDataEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBSimpleSSLServerDataEvent(TMethod method) {
    super(method);
  }

  public TSBSimpleSSLServerDataEvent(Callback cb) {
    super();
    try {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbSimpleSSLServerDataEventCallback", 
            new Class [] { TObject.class, Long.TYPE, Class.forName("[B") });
      procVar.method.fpcDeepCopy(this.method);
    } catch (Throwable thrown) {
      // Errors, including the checked ClassNotFoundException, propagate as they are.
      throw rethrow(thrown);
    }
  }
  
  public final void invoke(TObject Sender, long ClientID, byte [] Data) {
    // Long.valueOf boxes ClientID because an Object array holds only references.
    invokeObjectFunc(new Object [] { Sender, Long.valueOf(ClientID), Data });
  }

  // Rethrows any exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Because T is inferred as RuntimeException where this is called, a checked exception passes
    // through unchanged; the return type only lets callers write throw.
    throw (T) thrown;
  }

  public static interface Callback {

    public void tsbSimpleSSLServerDataEventCallback(TObject Sender, long ClientID, byte [] Data);

  }
}
