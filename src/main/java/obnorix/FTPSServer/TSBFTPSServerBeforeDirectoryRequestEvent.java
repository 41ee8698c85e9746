/*
 * Wraps a handler taking a sender, a path and a TSBBoolean so it can be bound from a Callback, a
 * TMethod or raw data, then fired through invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerBeforeDirectoryRequestEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeDirectoryRequestEvent() {}

  public TSBFTPSServerBeforeDirectoryRequestEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerBeforeDirectoryRequestEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerBeforeDirectoryRequestEvent(
      TSBFTPSServerBeforeDirectoryRequestEvent.Callback value) {
    // The name and the Class array mirror Callback's method and its parameter order, so change
    // them together with the interface.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeDirectoryRequestEventCallback",
            new Class[] {TObject.class, String.class, TSBBoolean.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    // fpcDeepCopy is called on the local wrapper's method with this event's inherited method field
    // as argument; the wrapper is then dropped.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String path, TSBBoolean accept) {
    this.invokeObjectFunc(new Object[] {sender, path, accept});
  }

  public static interface Callback {
    void tsbftpsServerBeforeDirectoryRequestEventCallback(
        TObject sender, String path, TSBBoolean accept);
  }
}
