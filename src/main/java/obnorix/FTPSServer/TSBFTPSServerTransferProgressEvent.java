/*
 * Wraps a handler for a sender, two primitive longs and a TSBBoolean in a procedure-variable
 * object. invoke boxes the two longs and passes all four values on as an array, and the handler
 * can be set from a Callback, a named method with types, or a TMethod.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerTransferProgressEvent extends FpcBaseProcVarType {
  public interface Callback {
     void tsbftpsServerTransferProgressEventCallback(TObject sender, long transferredSize, long totalSize, TSBBoolean abort);
  }

  public TSBFTPSServerTransferProgressEvent() {
    super();
  }

  public TSBFTPSServerTransferProgressEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerTransferProgressEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerTransferProgressEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerTransferProgressEventCallback", new Class[]{TObject.class, long.class, long.class, TSBBoolean.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, long transferredSize, long totalSize, TSBBoolean abort) {
    // Both longs are boxed in this array; for example, 500 and 2000 become two Long objects in the
    // second and third places.
    invokeObjectFunc(new Object[]{sender, transferredSize, totalSize, abort});
  }
}
