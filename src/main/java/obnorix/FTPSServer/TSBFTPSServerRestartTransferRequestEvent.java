/*
 * Wraps a handler that receives a sender, a primitive long and a TSBBoolean, stored as a
 * procedure-variable object and called through invoke. It can be created from a Callback, from a
 * method name with types, or from a TMethod.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerRestartTransferRequestEvent extends FpcBaseProcVarType {
  public interface Callback {
     void tsbftpsServerRestartTransferRequestEventCallback(TObject sender, long marker, TSBBoolean accepted);
  }

  public TSBFTPSServerRestartTransferRequestEvent() {
    super();
  }

  public TSBFTPSServerRestartTransferRequestEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerRestartTransferRequestEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerRestartTransferRequestEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerRestartTransferRequestEventCallback", new Class[]{TObject.class, long.class, TSBBoolean.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, long marker, TSBBoolean accepted) {
    // The long marker is boxed to a Long when it is placed in the Object array, for example 1024
    // becomes Long.valueOf(1024).
    invokeObjectFunc(new Object[]{sender, marker, accepted});
  }
}
