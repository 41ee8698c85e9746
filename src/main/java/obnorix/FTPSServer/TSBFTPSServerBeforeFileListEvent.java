/*
 * Binds a handler that receives a sender, a path and a TSBInteger result holder, and forwards
 * calls to it through invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileListEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeFileListEvent() {}

  public TSBFTPSServerBeforeFileListEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerBeforeFileListEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerBeforeFileListEvent(
      TSBFTPSServerBeforeFileListEvent.Callback value) {
    // The string equals the Callback method name, and the classes follow its parameters: TObject,
    // String, TSBInteger.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeFileListEventCallback",
            new Class[] {TObject.class, String.class, TSBInteger.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TSBInteger resultCode) {
    // Arguments are packed in declaration order for invokeObjectFunc, and resultCode is passed as
    // the caller's own reference, not a copy.
    this.invokeObjectFunc(new Object[] {sender, path, resultCode});
  }

  public static interface Callback {
    void tsbftpsServerBeforeFileListEventCallback(TObject sender, String path, TSBInteger resultCode);
  }
}
