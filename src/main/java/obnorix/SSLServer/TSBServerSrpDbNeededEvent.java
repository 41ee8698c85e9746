/*
 * Binds a handler that receives a sender, a user name and four byte arrays and returns a boolean,
 * and calls it through invoke. The Callback constructor looks up the handler with a String
 * followed by four byte[] parameter types, matching invoke's argument order.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBServerSrpDbNeededEvent extends FpcBaseProcVarType {

  public TSBServerSrpDbNeededEvent() {
    super();
  }

  public TSBServerSrpDbNeededEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBServerSrpDbNeededEvent(TMethod method) {
    super(method);
  }

  public TSBServerSrpDbNeededEvent(Callback cb) throws ClassNotFoundException {
    super();
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbServerSrpDbNeededEventCallback", 
          new Class [] { TObject.class, String.class, Class.forName("[B"), 
                         Class.forName("[B"), Class.forName("[B"), Class.forName("[B") });
    procVar.method.fpcDeepCopy(this.method);
  }
  
  public final boolean invoke(TObject sender, String username, byte [] salt, byte [] verifier, byte [] generator, byte [] prime) {
    // The boxed result is cast to Boolean and unboxed: a null result makes booleanValue throw
    // NullPointerException, and a non-Boolean result throws ClassCastException.
    return ((Boolean) invokeObjectFunc(new Object [] { sender, username, salt, verifier, generator, prime })).booleanValue();
  }

  public static interface Callback {

    public boolean tsbServerSrpDbNeededEventCallback(TObject sender, String username, byte [] salt, byte [] verifier, byte [] generator, byte [] prime);

  }
}
