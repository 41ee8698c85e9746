/*
 * Binds a handler with the signature sender, String, TSBInteger to a procedure-variable object;
 * invoke later packs those three arguments into an array and passes it to invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRemoveFileEvent extends FpcBaseProcVarType {
  public interface Callback {
     /**
      * This parameter order fixes both the Class array in the Callback constructor and the element
      * order in invoke.
      */
     void tsbftpsServerRemoveFileEventCallback(TObject sender, String path, TSBInteger errorCode);
  }

  public TSBFTPSServerRemoveFileEvent() {
    super();
  }

  public TSBFTPSServerRemoveFileEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerRemoveFileEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerRemoveFileEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerRemoveFileEventCallback", new Class[]{TObject.class, String.class, TSBInteger.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TSBInteger errorCode) {
    invokeObjectFunc(new Object[]{sender, path, errorCode});
  }
}
