/*
 * Binds a handler taking a sender, a path and a TSBBoolean, with the same signature as the
 * directory-request event but its own Callback method name.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerBeforeFileRequestEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeFileRequestEvent() {}

  public TSBFTPSServerBeforeFileRequestEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerBeforeFileRequestEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerBeforeFileRequestEvent(
      TSBFTPSServerBeforeFileRequestEvent.Callback value) {
    // Only this name sets the binding apart from the directory-request one, since the parameter
    // classes are the same.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeFileRequestEventCallback",
            new Class[] {TObject.class, String.class, TSBBoolean.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TSBBoolean accept) {
    // The inherited invokeObjectFunc receives the three arguments as one Object array.
    this.invokeObjectFunc(new Object[] {sender, path, accept});
  }

  public static interface Callback {
    void tsbftpsServerBeforeFileRequestEventCallback(
        TObject sender, String path, TSBBoolean accept);
  }
}
