/*
 * Holds a handler that takes only the sender, as a procedure-variable object; invoke hands it a
 * one-element array. It can be built from a Callback, from a method name with types, or from a
 * TMethod.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerTransferCompletedResultEvent extends FpcBaseProcVarType {
  public interface Callback {
     void tsbftpsServerTransferCompletedResultEventCallback(TObject sender);
  }

  public TSBFTPSServerTransferCompletedResultEvent() {
    super();
  }

  public TSBFTPSServerTransferCompletedResultEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerTransferCompletedResultEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerTransferCompletedResultEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerTransferCompletedResultEventCallback", new Class[]{TObject.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender) {
    // The array has exactly one element even if sender is null, so the argument count still
    // matches the one-parameter handler.
    invokeObjectFunc(new Object[]{sender});
  }
}
