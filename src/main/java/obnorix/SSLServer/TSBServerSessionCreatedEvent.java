/*
 * Binds a handler that receives a sender, a session ID, an array of TObject and a TSBBoolean, and
 * calls it through invoke. The TObject array is handed on as the same reference, so any element
 * the handler stores is visible to the caller after invoke returns.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBServerSessionCreatedEvent extends FpcBaseProcVarType {

  public TSBServerSessionCreatedEvent() {
    super();
  }

  public TSBServerSessionCreatedEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBServerSessionCreatedEvent(TMethod method) {
    super(method);
  }

  public TSBServerSessionCreatedEvent(Callback cb) throws ClassNotFoundException {
    super();
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbServerSessionCreatedEventCallback", 
          new Class [] { TObject.class, Class.forName("[B"), Class.forName("[Lorg.freepascal.rtl.TObject;"), TSBBoolean.class });
    procVar.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, byte [] sessionID, TObject [] sessionInfo, TSBBoolean finalResult) {
    // sessionInfo and finalResult are passed through, not copied, so changes the handler makes to
    // them reach the caller.
    invokeObjectFunc(new Object [] { sender, sessionID, sessionInfo, finalResult });
  }

  public static interface Callback {

    public void tsbServerSessionCreatedEventCallback(TObject sender, byte []sessionID, TObject [] sessionInfo, TSBBoolean finalResult);

  }
}
