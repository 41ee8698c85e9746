/*
 * Wraps a handler taking a sender, a path and a TSBInteger so it can be called later through
 * invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/**
 * The method field and invokeObjectFunc used below are not declared here; they come from
 * FpcBaseProcVarType.
 */
public final class TSBFTPSServerBeforeRemoveFileEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeRemoveFileEvent() {}

  public TSBFTPSServerBeforeRemoveFileEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerBeforeRemoveFileEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerBeforeRemoveFileEvent(
      TSBFTPSServerBeforeRemoveFileEvent.Callback value) {
    // The name string and the parameter classes match Callback's method, with the three classes in
    // its order.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeRemoveFileEventCallback",
            new Class[] {TObject.class, String.class, TSBInteger.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TSBInteger resultCode) {
    // Wraps sender, path and resultCode in one array for the inherited dispatch.
    this.invokeObjectFunc(new Object[] {sender, path, resultCode});
  }

  public static interface Callback {
    void tsbftpsServerBeforeRemoveFileEventCallback(
        TObject sender, String path, TSBInteger resultCode);
  }
}
