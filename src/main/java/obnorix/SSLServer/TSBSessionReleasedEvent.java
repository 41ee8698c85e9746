/*
 * Binds a handler that receives a sender, a session ID as bytes and a TObject, and calls it
 * through invoke without using a result. Apart from its method name, the Callback constructor uses
 * the same parameter types as the session-reused event.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSessionReleasedEvent extends FpcBaseProcVarType {

  public TSBSessionReleasedEvent() {
    super();
  }

  public TSBSessionReleasedEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBSessionReleasedEvent(TMethod method) {
    super(method);
  }

  public TSBSessionReleasedEvent(Callback cb) throws ClassNotFoundException {
    super();
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbSessionReleasedEventCallback", 
          new Class [] { TObject.class, Class.forName("[B"), TObject.class });
    procVar.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, byte [] sessionID, TObject sessionInfo) {
    // Arguments are passed in the same order as the declared parameter types.
    invokeObjectFunc(new Object [] { sender, sessionID, sessionInfo });
  }

  public static interface Callback {

    public void tsbSessionReleasedEventCallback(TObject sender, byte [] sessionID, TObject sessionInfo);

  }
}
