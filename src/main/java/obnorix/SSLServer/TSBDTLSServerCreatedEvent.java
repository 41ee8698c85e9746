/*
 * Binds a handler that receives a sender, the TElDTLSServer instance and a byte array, and calls
 * it through invoke. The Callback constructor resolves the handler method by name with parameter
 * types matching invoke's argument order.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDTLSServerCreatedEvent extends FpcBaseProcVarType {

  public TSBDTLSServerCreatedEvent() {
    super();
  }

  public TSBDTLSServerCreatedEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBDTLSServerCreatedEvent(TMethod method) {
    super(method);
  }

  public TSBDTLSServerCreatedEvent(Callback cb) throws ClassNotFoundException {
    super();
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbdtlsServerCreatedEventCallback", 
          new Class [] { TObject.class, TElDTLSServer.class, Class.forName("[B") });
    procVar.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, TElDTLSServer server, byte [] data) {
    // The handler's return value is discarded.
    invokeObjectFunc(new Object [] { sender, server, data });
  }

  public static interface Callback {

    public void tsbdtlsServerCreatedEventCallback(TObject sender, TElDTLSServer server, byte [] data);

  }
}
