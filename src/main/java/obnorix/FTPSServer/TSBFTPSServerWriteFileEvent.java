/*
 * Wraps a handler that receives a sender, a byte array and a TSBInteger as a procedure-variable
 * object. invoke passes these three on as an object array, and the handler can come from a
 * Callback, a method name with types, or a TMethod.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerWriteFileEvent extends FpcBaseProcVarType {
  public interface Callback {
     void tsbftpsServerWriteFileEventCallback(TObject sender, byte [] block, TSBInteger errorCode);
  }

  public TSBFTPSServerWriteFileEvent() {
    super();
  }

  public TSBFTPSServerWriteFileEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerWriteFileEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerWriteFileEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerWriteFileEventCallback", new Class[]{TObject.class, byte [].class, TSBInteger.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, byte [] block, TSBInteger errorCode) {
    // The block stays a single element of the Object array, not spread out, and the handler gets
    // the same array, not a copy.
    invokeObjectFunc(new Object[]{sender, block, errorCode});
  }
}
