/*
 * Binds a handler that receives a sender, a connection object, a session ID, an array of TObject
 * and a TSBBoolean, and calls it through invoke. The array and the TSBBoolean are passed through
 * as references, so values the handler stores in them reach the caller.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSessionCreatedEvent extends FpcBaseProcVarType {

  public TSBSessionCreatedEvent() {
    super();
  }

  public TSBSessionCreatedEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBSessionCreatedEvent(TMethod method) {
    super(method);
  }

  public TSBSessionCreatedEvent(Callback cb) throws ClassNotFoundException {
    super();
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbSessionCreatedEventCallback", 
          new Class [] { TObject.class, TObject.class, 
                         Class.forName("[B"), Class.forName("[Lorg.freepascal.rtl.TObject;"), TSBBoolean.class });
    procVar.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, TObject connection, byte [] sessionID, TObject [] sessionInfo, TSBBoolean finalResult) {
    // The five arguments go into the array in declaration order, and any handler result is
    // ignored.
    invokeObjectFunc(new Object [] { sender, connection, sessionID, sessionInfo, finalResult });
  }

  public static interface Callback {

    public void tsbSessionCreatedEventCallback(TObject sender, TObject connection, byte []sessionID, TObject [] sessionInfo, TSBBoolean finalResult);

  }
}
