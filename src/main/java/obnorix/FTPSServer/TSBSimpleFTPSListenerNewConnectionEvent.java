/*
 * Binds a handler taking a sender, a TElSocket and a TSBBoolean into a procedure-variable object,
 * to be run through invoke with those values. TElSocket comes from the Base package. The handler
 * can be supplied as a Callback, a named method with types, or a TMethod.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;

public final class TSBSimpleFTPSListenerNewConnectionEvent extends FpcBaseProcVarType {
  public interface Callback {
     void tsbSimpleFTPSListenerNewConnectionEventCallback(TObject sender, TElSocket clientSocket, TSBBoolean acceptConnection);
  }

  public TSBSimpleFTPSListenerNewConnectionEvent() {
    super();
  }

  public TSBSimpleFTPSListenerNewConnectionEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBSimpleFTPSListenerNewConnectionEvent(TMethod method_) {
    super(method_);
  }

  public TSBSimpleFTPSListenerNewConnectionEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSimpleFTPSListenerNewConnectionEventCallback", new Class[]{TObject.class, TElSocket.class, TSBBoolean.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TElSocket clientSocket, TSBBoolean acceptConnection) {
    // The socket and the TSBBoolean go into the array as the caller's own references.
    invokeObjectFunc(new Object[]{sender, clientSocket, acceptConnection});
  }
}
