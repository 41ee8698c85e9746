/*
 * Wraps a two-argument handler, a sender and a TSBInteger, as a procedure-variable object that
 * invoke runs with an array of those two values. It can be created from a Callback, from a method
 * name with types, or from an existing TMethod.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerTransferCompletedEvent extends FpcBaseProcVarType {
  public interface Callback {
     void tsbftpsServerTransferCompletedEventCallback(TObject sender, TSBInteger errorCode);
  }

  public TSBFTPSServerTransferCompletedEvent() {
    super();
  }

  public TSBFTPSServerTransferCompletedEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerTransferCompletedEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerTransferCompletedEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerTransferCompletedEventCallback", new Class[]{TObject.class, TSBInteger.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TSBInteger errorCode) {
    // The TSBInteger reference goes into the array unchanged.
    invokeObjectFunc(new Object[]{sender, errorCode});
  }
}
