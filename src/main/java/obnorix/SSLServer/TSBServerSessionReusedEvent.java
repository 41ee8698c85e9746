/*
 * Binds a handler that receives a sender, a session ID as bytes and a single TObject, and calls it
 * through invoke without using any result. The Callback constructor resolves the handler method by
 * name using these three parameter types.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBServerSessionReusedEvent extends FpcBaseProcVarType {

  public TSBServerSessionReusedEvent() {
    super();
  }

  public TSBServerSessionReusedEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBServerSessionReusedEvent(TMethod method) {
    super(method);
  }

  public TSBServerSessionReusedEvent(Callback cb) throws ClassNotFoundException {
    super();
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbServerSessionReusedEventCallback", 
          new Class [] { TObject.class, Class.forName("[B"), TObject.class });
    procVar.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, byte [] sessionID, TObject sessionInfo) {
    // Arguments are packed in the order given by the parameter types above.
    invokeObjectFunc(new Object [] { sender, sessionID, sessionInfo });
  }

  public static interface Callback {

    public void tsbServerSessionReusedEventCallback(TObject sender, byte [] sessionID, TObject sessionInfo);

  }
}
