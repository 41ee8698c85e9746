/*
 * Holds a handler that takes a sender, an old name, a new name and a TSBInteger, reachable from a
 * Callback, a TMethod or a triple of data, name and parameter classes.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileRenameEvent extends FpcBaseProcVarType {
  public TSBFTPSServerBeforeFileRenameEvent() {}

  public TSBFTPSServerBeforeFileRenameEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  public TSBFTPSServerBeforeFileRenameEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerBeforeFileRenameEvent(
      TSBFTPSServerBeforeFileRenameEvent.Callback value) {
    // Both String.class entries are positional: the first matches oldName and the second matches
    // newName, as in Callback.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerBeforeFileRenameEventCallback",
            new Class[] {TObject.class, String.class, String.class, TSBInteger.class});
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String oldName, String newName, TSBInteger resultCode) {
    // The order of this array must match the Class array used above.
    this.invokeObjectFunc(new Object[] {sender, oldName, newName, resultCode});
  }

  public static interface Callback {
    void tsbftpsServerBeforeFileRenameEventCallback(
        TObject sender, String oldName, String newName, TSBInteger resultCode);
  }
}
